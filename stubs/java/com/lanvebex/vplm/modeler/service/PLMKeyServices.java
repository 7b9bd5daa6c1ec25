// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.service;

import com.lanvebex.vplm.stub.PlatformData;

import java.util.Hashtable;

public class PLMKeyServices {
	/** user, passwd and context of a key alias; an unknown alias throws. */
	public static Hashtable getPLMKeyInfos(String key) throws Exception {
		Hashtable<String, String> infos = PlatformData.get().key(key);
		if (infos == null) {
			throw new Exception("Unknown PLM key alias: " + key);
		}
		return new Hashtable<String, String>(infos);
	}
}
