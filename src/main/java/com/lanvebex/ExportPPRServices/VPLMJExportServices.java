package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.matrixone.apps.domain.DomainObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class VPLMJExportServices {

	private static final String PROD_SYS_MODELER = "com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav";

	/**
	 * The expand filters applicable to a production system or process, keyed by filter name.
	 */
	public static Hashtable getApplicableFilters(PLMCoreModelerSession session, Context context, String sessionId, String plmId) throws Exception {
		IVPLMProductionSystemNav prodSysModeler = (IVPLMProductionSystemNav) session.getModeler(PROD_SYS_MODELER);
		Hashtable<String, IPLMExpandFilter> filters = new Hashtable<String, IPLMExpandFilter>();
		for (IPLMExpandFilter filter : prodSysModeler.getApplicableFilters(plmId)) {
			filters.put(filter.getName(), filter);
		}
		return filters;
	}

	/**
	 * Family (the unit's model), version and rank of a unit, read from its M1 object of type Unit.
	 * An unknown unit throws.
	 */
	public static VPLMJExportUnitInfos getUnitInfos(String unit, Context context) throws Exception {
		List<String> ids = DomainObject.findObjects(context, "Unit", unit);
		if (ids.isEmpty()) {
			throw new Exception("Unit " + unit + " not found");
		}
		Map attributes = new DomainObject(ids.get(0)).getAttributeMap(context);
		return new VPLMJExportUnitInfos((String) attributes.get("Model"), (String) attributes.get("Version"), (String) attributes.get("Rank"));
	}

	/**
	 * The process instance that an implement link target instance stands for: the instance itself
	 * when the platform holds it as an instance, else null.
	 */
	public static String getProcessInstanceOf(IPLMxCoreAccess coreAccess, String instId, Context context) throws Exception {
		return coreAccess.openEntity(instId) instanceof PLMxRefInstanceEntity ? instId : null;
	}

	public static String getPhysicalID(String plmid) {
		return PLMIDAnalyser.getPhysicalID(plmid);
	}

	/**
	 * Whether the platform holds the object.
	 */
	public static boolean isValidPLMID(IPLMxCoreAccess coreAccess, String plmid, Context context) throws Exception {
		return coreAccess.openEntity(plmid) != null;
	}

	public static String escapeXml(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
