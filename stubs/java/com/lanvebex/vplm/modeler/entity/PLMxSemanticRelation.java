// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.entity;

public class PLMxSemanticRelation {
	private final String _role;
	private final String _semantic;
	private final PLMxEntityDef[] _path;

	public PLMxSemanticRelation(String role, String semantic, PLMxEntityDef[] path) {
		_role = role;
		_semantic = semantic;
		_path = path;
	}

	public String getRole() {
		return _role;
	}

	public String getSemantic() {
		return _semantic;
	}

	public PLMxEntityDef[] getPath() {
		return _path;
	}
}
