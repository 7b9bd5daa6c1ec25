// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.entity;

public class PLMxReferenceEntity extends PLMxEntityDef {
	public PLMxReferenceEntity(String plmid) {
		super(plmid);
	}
}
