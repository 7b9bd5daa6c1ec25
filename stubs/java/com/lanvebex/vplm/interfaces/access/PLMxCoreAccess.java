// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.interfaces.access;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.stub.PlatformData;

public class PLMxCoreAccess implements IPLMxCoreAccess {
	public PLMxEntityDef openEntity(String plmid) {
		return PlatformData.get().entity(plmid);
	}

	public String[] getChildInstances(String referencePlmid) {
		return PlatformData.get().instances(referencePlmid, true).toArray(new String[0]);
	}
}
