// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.interfaces.access;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

public interface IPLMxCoreAccess {
	/** The held entity, null when the platform holds none. */
	PLMxEntityDef openEntity(String plmid) throws Exception;

	/** The instances that a reference aggregates (none: an empty array). */
	String[] getChildInstances(String referencePlmid) throws Exception;
}
