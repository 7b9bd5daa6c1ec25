// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
// A core type's attribute names come from its coretype record (maturity=, modification=).
package com.lanvebex.vplmcoredictionaryinterfaces;

import com.lanvebex.vplm.stub.PlatformData;

import matrix.db.Context;

public class VPLMCoreDictionaryFactory {
	public static VPLMCoreDictionaryFactory createInstance() {
		return new VPLMCoreDictionaryFactory();
	}

	public VPLMCoreDictionaryFactory getDictionary() {
		return this;
	}

	public IVPLMCoreDictionaryType getType(Context context, final String coreType) {
		final PlatformData data = PlatformData.get();
		return new IVPLMCoreDictionaryType() {
			public String getMaturityAttributeName(Context c) {
				return data.coreTypeSetting(coreType, "maturity");
			}

			public String getModificationAttributeName(Context c) {
				return data.coreTypeSetting(coreType, "modification");
			}
		};
	}
}
