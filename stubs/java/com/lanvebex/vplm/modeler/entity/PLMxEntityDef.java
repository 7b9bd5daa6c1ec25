// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.entity;

import java.util.Hashtable;

public class PLMxEntityDef {
	private final String _plmid;
	private final Hashtable<String, Object> _attributes = new Hashtable<String, Object>();

	public PLMxEntityDef(String plmid) {
		_plmid = plmid;
	}

	public String getPLMIdentifier() {
		return _plmid;
	}

	public Hashtable<String, Object> getAttributes() {
		return _attributes;
	}
}
