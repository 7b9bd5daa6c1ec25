/*
 * Plain data holder: an attribute table, a list of unit-info filters, and three package-visible
 * string fields.
 */
package com.lanvebex.ExportWorkplan;

import com.lanvebex.ExportPPRServices.VPLMJExportUnitInfos;

import java.util.Hashtable;
import java.util.List;

public class Entity {
	Hashtable attributes;
	List <VPLMJExportUnitInfos> filters;
	String aggregatedBy;
	String instanceOf;
	String thisXMLID;
	
}
