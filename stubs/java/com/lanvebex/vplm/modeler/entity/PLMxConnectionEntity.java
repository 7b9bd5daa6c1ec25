// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.entity;

import java.util.ArrayList;
import java.util.List;

public class PLMxConnectionEntity extends PLMxEntityDef {
	private final String _owner;
	private final List<PLMxSemanticRelation> _relations = new ArrayList<PLMxSemanticRelation>();

	public PLMxConnectionEntity(String plmid, String owner) {
		super(plmid);
		_owner = owner;
	}

	public void addRelation(PLMxSemanticRelation relation) {
		_relations.add(relation);
	}

	public PLMxSemanticRelation[] getRelations() {
		return _relations.toArray(new PLMxSemanticRelation[0]);
	}

	public String getOwner() {
		return _owner;
	}
}
