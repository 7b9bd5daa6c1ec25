// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
// A public (PLM) type's identifier set comes from the idset= of the type record naming it.
package com.lanvebex.vplmpublicdictionaryitf;

import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.stub.PlatformData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

public class VPLMPublicDictionaryFactory {
	public static VPLMPublicDictionaryFactory createInstance() {
		return new VPLMPublicDictionaryFactory();
	}

	public VPLMPublicDictionaryFactory getDictionary() {
		return this;
	}

	public PublicType getPublicType(Context context, String type) {
		PlatformData data = PlatformData.get();
		for (String vplmType : data.typeNames()) {
			String idset = data.typeSetting(vplmType, "idset");
			if (idset != null && PLMDictionaryServices.getPLMType(vplmType, 0).equals(type)) {
				return new PublicType(Arrays.asList(idset.split(",")));
			}
		}
		return new PublicType(new ArrayList<String>());
	}

	public static class PublicType {
		private final List<String> _identifierSet;

		PublicType(List<String> identifierSet) {
			_identifierSet = identifierSet;
		}

		/** A new list that the caller may change. */
		public List<String> getIdentifierSetAttributeNames(Context context) {
			return new ArrayList<String>(_identifierSet);
		}
	}
}
