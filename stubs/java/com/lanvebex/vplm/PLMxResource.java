// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.stub.PlatformData;

import java.util.List;

public class PLMxResource implements IResourceDataAccess {
	private final PlatformData _data = PlatformData.get();

	public PLMxEntityDef openEntity(String plmid) {
		return _data.entity(plmid);
	}

	public PLMxEntityDef openReferenceWithAllExtensions(PLMxReferenceEntity reference) {
		PLMxEntityDef held = _data.entity(reference.getPLMIdentifier());
		return held instanceof PLMxReferenceEntity ? held : null;
	}

	public PLMxRefInstanceEntity openInstanceWithAllExtensions(PLMxRefInstanceEntity instance) {
		PLMxEntityDef held = _data.entity(instance.getPLMIdentifier());
		return held instanceof PLMxRefInstanceEntity ? (PLMxRefInstanceEntity) held : null;
	}

	public PLMxConnectionEntity[] getImplementLinks(PLMxReferenceEntity reference) {
		return _data.connections(reference.getPLMIdentifier(), "implement");
	}

	public String getWhoResourceInstanceFromPort(String portPlmid) {
		List<String> instances = _data.linked("port", portPlmid);
		return instances.isEmpty() ? null : instances.get(0);
	}

	public String[] getScopeResources(String systemPlmid) {
		return PlatformData.arrayOrNull(_data.linked("scope", systemPlmid));
	}
}
