// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

/** Access to resources. Opening returns null for what the platform does not hold. */
public interface IResourceDataAccess {
	PLMxEntityDef openEntity(String plmid) throws Exception;

	PLMxEntityDef openReferenceWithAllExtensions(PLMxReferenceEntity reference) throws Exception;

	PLMxRefInstanceEntity openInstanceWithAllExtensions(PLMxRefInstanceEntity instance) throws Exception;

	PLMxConnectionEntity[] getImplementLinks(PLMxReferenceEntity reference) throws Exception;

	/** The resource instance that a port belongs to; null when none. */
	String getWhoResourceInstanceFromPort(String portPlmid) throws Exception;

	/** The resources in the scope of a system; null when none. */
	String[] getScopeResources(String systemPlmid) throws Exception;
}
