// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.dictionary;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.stub.PlatformData;

public class PLMDictionaryServices {
	public static boolean isSpecializationOf(PLMxEntityDef entity, String parent) {
		String type = PLMIDAnalyser.getTypeName(entity.getPLMIdentifier());
		return isSpecializationOf(type.substring(0, type.indexOf('/')), parent);
	}

	/** Whether type is parent or derives from it through the data's type records. */
	public static boolean isSpecializationOf(String type, String parent) {
		return PlatformData.get().isSpecializationOf(type, parent);
	}

	/** The number of the core type named after the slash of "<vplmType>/<core type name>". */
	public static int getCoreType(String typeName) {
		return PlatformData.get().coreTypeOf(typeName);
	}

	/** The PLM type that the type record names (plm=), else the vplm type itself. */
	public static String getPLMType(String vplmType, int coreType) {
		String plm = PlatformData.get().typeSetting(vplmType, "plm");
		return plm == null ? vplmType : plm;
	}
}
