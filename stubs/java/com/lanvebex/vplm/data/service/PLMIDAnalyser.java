// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
// A PLMID here reads <vplmType>/<core type name>/<physical id>.
package com.lanvebex.vplm.data.service;

public class PLMIDAnalyser {
	/** "<vplmType>/<core type name>" of any PLMID, held or not. */
	public static String getTypeName(String plmid) {
		return plmid.substring(0, plmid.lastIndexOf('/'));
	}

	public static String getPhysicalID(String plmid) {
		return plmid.substring(plmid.lastIndexOf('/') + 1);
	}
}
