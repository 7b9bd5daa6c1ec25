// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.ProductionSystemNav.interfaces;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.HashMap;
import java.util.List;

import matrix.db.Context;

/** Navigation of production systems. Open calls map the held ids to entities; others are absent. */
public interface IVPLMProductionSystemNav {
	Context getM1ContextFromVPLMSession(String sessionId) throws Exception;

	PLMxEntityDef openEntity(String plmid) throws Exception;

	HashMap<String, PLMxEntityDef> openEntities(List<String> plmids) throws Exception;

	HashMap<String, PLMxEntityDef> openReferencesWithAllExtensions(List<String> plmids) throws Exception;

	HashMap<String, PLMxEntityDef> openInstancesWithAllExtensions(List<String> plmids) throws Exception;

	HashMap<String, PLMxEntityDef> openConnectionsWithAllExtensions(List<String> plmids) throws Exception;

	/** Instances of a reference; null when none. */
	String[] getInstancesByPLMID(String referencePlmid) throws Exception;

	/** Processes that a system implements; null when none. */
	String[] getImplementedProcesses(String systemPlmid) throws Exception;

	/** Systems that implement a process (or article); null when none. */
	String[] getImplementingSystems(String processPlmid) throws Exception;

	/** Held reference id to {maturity, modification date}. */
	HashMap<String, String[]> getMaturitiesAndDates(Context context, List<String> plmids) throws Exception;

	/** Id to the attribute's value, for the held ids of that type that carry it. */
	HashMap<String, String> getAttribMulti(List<String> plmids, String attribute, String type) throws Exception;

	PLMxConnectionEntity[] getImplementLinks(PLMxReferenceEntity reference) throws Exception;

	PLMxReferenceEntity[] getImplementedObjects(PLMxReferenceEntity reference) throws Exception;

	/** The discipline of a process instance's reference; null when unknown. */
	String getDiscipline(String processInstancePlmid) throws Exception;

	PLMxConnectionEntity[] getTimeConstraintConnections(PLMxReferenceEntity reference) throws Exception;

	PLMxConnectionEntity[] getCandidateResourcesConnections(PLMxReferenceEntity reference) throws Exception;

	/** The expand filters that apply to a system or process (none: an empty array). */
	IPLMExpandFilter[] getApplicableFilters(String plmid) throws Exception;
}
