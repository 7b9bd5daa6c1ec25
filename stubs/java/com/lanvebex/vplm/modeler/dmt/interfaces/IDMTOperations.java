// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler.dmt.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import matrix.db.Context;

/** Documents pointed to by references. */
public interface IDMTOperations {
	/** The documents a reference points to; null when none. */
	List<String> getPointedDocs(PLMxReferenceEntity reference) throws Exception;

	/** Reference id to its documents, for the references that point to documents. */
	HashMap<String, List<String>> getPointedDocs(Context context, HashSet<String> referencePlmids) throws Exception;

	/** The M1 id of each PLMID, null where the platform holds no M1 object for it. */
	String[] convertPLMID2M1ID(ArrayList<String> plmids) throws Exception;
}
