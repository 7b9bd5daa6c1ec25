// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
// The M1 id of a PLMID is its physical id, when an m1 record of the data has that id.
package com.lanvebex.vplm.modeler.dmt.implementation;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.stub.PlatformData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import matrix.db.Context;

public class PLMxDMT implements IDMTOperations {
	private final PlatformData _data = PlatformData.get();

	public List<String> getPointedDocs(PLMxReferenceEntity reference) {
		List<String> docs = _data.linked("doc", reference.getPLMIdentifier());
		return docs.isEmpty() ? null : docs;
	}

	public HashMap<String, List<String>> getPointedDocs(Context context, HashSet<String> referencePlmids) {
		HashMap<String, List<String>> result = new HashMap<String, List<String>>();
		for (String id : referencePlmids) {
			List<String> docs = _data.linked("doc", id);
			if (!docs.isEmpty()) {
				result.put(id, docs);
			}
		}
		return result;
	}

	public String[] convertPLMID2M1ID(ArrayList<String> plmids) {
		String[] result = new String[plmids.size()];
		for (int i = 0; i < result.length; i++) {
			String pid = PLMIDAnalyser.getPhysicalID(plmids.get(i));
			result[i] = _data.m1Basics(pid) == null ? null : pid;
		}
		return result;
	}
}
