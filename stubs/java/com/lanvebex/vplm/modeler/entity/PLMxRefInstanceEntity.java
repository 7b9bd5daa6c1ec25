// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.entity;

public class PLMxRefInstanceEntity extends PLMxEntityDef {
	private final String _owner;
	private final String _ref;

	public PLMxRefInstanceEntity(String plmid, String owner, String ref) {
		super(plmid);
		_owner = owner;
		_ref = ref;
	}

	public String getOwnerPLMIdentifier() {
		return _owner;
	}

	public String getRefPLMIdentifier() {
		return _ref;
	}
}
