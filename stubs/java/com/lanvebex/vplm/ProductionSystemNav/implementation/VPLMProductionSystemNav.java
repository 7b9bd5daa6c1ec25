// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.ProductionSystemNav.implementation;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.stub.PlatformData;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import matrix.db.Context;

public class VPLMProductionSystemNav implements IVPLMProductionSystemNav {
	private final PlatformData _data = PlatformData.get();

	public Context getM1ContextFromVPLMSession(String sessionId) {
		return new Context();
	}

	public PLMxEntityDef openEntity(String plmid) {
		return _data.entity(plmid);
	}

	public HashMap<String, PLMxEntityDef> openEntities(List<String> plmids) {
		return _data.open(plmids, PLMxEntityDef.class);
	}

	public HashMap<String, PLMxEntityDef> openReferencesWithAllExtensions(List<String> plmids) {
		return _data.open(plmids, PLMxReferenceEntity.class);
	}

	public HashMap<String, PLMxEntityDef> openInstancesWithAllExtensions(List<String> plmids) {
		return _data.open(plmids, PLMxRefInstanceEntity.class);
	}

	public HashMap<String, PLMxEntityDef> openConnectionsWithAllExtensions(List<String> plmids) {
		return _data.open(plmids, PLMxConnectionEntity.class);
	}

	public String[] getInstancesByPLMID(String referencePlmid) {
		return PlatformData.arrayOrNull(_data.instances(referencePlmid, false));
	}

	public String[] getImplementedProcesses(String systemPlmid) {
		return PlatformData.arrayOrNull(_data.linked("implements", systemPlmid));
	}

	public String[] getImplementingSystems(String processPlmid) {
		return PlatformData.arrayOrNull(_data.linkedTo("implements", processPlmid));
	}

	public HashMap<String, String[]> getMaturitiesAndDates(Context context, List<String> plmids) {
		IVPLMCoreDictionaryType reference = VPLMCoreDictionaryFactory.createInstance().getDictionary().getType(context, "PLMCoreReference");
		String maturity = reference.getMaturityAttributeName(context);
		String modified = reference.getModificationAttributeName(context);
		HashMap<String, String[]> result = new HashMap<String, String[]>();
		for (PLMxEntityDef e : openReferencesWithAllExtensions(plmids).values()) {
			Object m = e.getAttributes().get(maturity);
			Object d = e.getAttributes().get(modified);
			result.put(e.getPLMIdentifier(), new String[] {m == null ? null : m.toString(), d == null ? null : d.toString()});
		}
		return result;
	}

	public HashMap<String, String> getAttribMulti(List<String> plmids, String attribute, String type) {
		String coreTypeName = type.substring(type.indexOf('/') + 1);
		HashMap<String, String> result = new HashMap<String, String>();
		for (PLMxEntityDef e : openEntities(plmids).values()) {
			String typeName = PLMIDAnalyser.getTypeName(e.getPLMIdentifier());
			Object value = e.getAttributes().get(attribute);
			if (typeName.endsWith("/" + coreTypeName) && value != null) {
				result.put(e.getPLMIdentifier(), value.toString());
			}
		}
		return result;
	}

	public PLMxConnectionEntity[] getImplementLinks(PLMxReferenceEntity reference) {
		return _data.connections(reference.getPLMIdentifier(), "implement");
	}

	/** The references that the implement links of a reference point to (an instance: its reference). */
	public PLMxReferenceEntity[] getImplementedObjects(PLMxReferenceEntity reference) {
		List<PLMxReferenceEntity> result = new ArrayList<PLMxReferenceEntity>();
		PLMxConnectionEntity[] links = getImplementLinks(reference);
		for (int i = 0; links != null && i < links.length; i++) {
			for (PLMxSemanticRelation relation : links[i].getRelations()) {
				PLMxEntityDef[] path = relation.getPath();
				if (relation.getRole().equals("PLM_ImplementLink_Target") && path.length > 0) {
					PLMxEntityDef target = path[path.length - 1];
					if (target instanceof PLMxRefInstanceEntity) {
						target = _data.entity(((PLMxRefInstanceEntity) target).getRefPLMIdentifier());
					}
					if (target instanceof PLMxReferenceEntity) {
						result.add((PLMxReferenceEntity) target);
					}
				}
			}
		}
		return result.toArray(new PLMxReferenceEntity[0]);
	}

	public String getDiscipline(String processInstancePlmid) {
		PLMxEntityDef instance = _data.entity(processInstancePlmid);
		if (!(instance instanceof PLMxRefInstanceEntity)) {
			return null;
		}
		PLMxEntityDef reference = _data.entity(((PLMxRefInstanceEntity) instance).getRefPLMIdentifier());
		Object discipline = reference == null ? null : reference.getAttributes().get("V_discipline");
		return discipline == null ? null : discipline.toString();
	}

	public PLMxConnectionEntity[] getTimeConstraintConnections(PLMxReferenceEntity reference) {
		return _data.connections(reference.getPLMIdentifier(), "timeconstraint");
	}

	public PLMxConnectionEntity[] getCandidateResourcesConnections(PLMxReferenceEntity reference) {
		return _data.connections(reference.getPLMIdentifier(), "candidate");
	}

	public IPLMExpandFilter[] getApplicableFilters(String plmid) {
		return _data.filters(plmid).toArray(new IPLMExpandFilter[0]);
	}
}
