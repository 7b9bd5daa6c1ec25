// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm;

import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.stub.PlatformData;

import java.util.ArrayList;
import java.util.List;

public class DELJPPRServicesNav {
	/**
	 * The tree under a root reference, depth levels deep (-1: all). An instance that one of the
	 * filters does not keep is left out with its subtree. Null when the platform holds no such root.
	 */
	public static PLMxJExpandSet expandProdSysStructure(PLMCoreModelerSession session, String root, IPLMExpandFilter[] filters, Integer depth, boolean plmidOnly) throws Exception {
		if (!(PlatformData.get().entity(root) instanceof PLMxReferenceEntity)) {
			return null;
		}
		return new PLMxJExpandSet(node(root, null, filters, depth));
	}

	public static PLMxJExpandSet expandResourceStructure(PLMCoreModelerSession session, String root, Integer depth, boolean plmidOnly) throws Exception {
		return expandProdSysStructure(session, root, null, depth, plmidOnly);
	}

	private static IPLMxExpandNode node(String ref, String inst, IPLMExpandFilter[] filters, int depth) {
		List<IPLMxExpandNode> children = new ArrayList<IPLMxExpandNode>();
		if (depth != 0) {
			PlatformData data = PlatformData.get();
			for (String child : data.instances(ref, true)) {
				if (kept(child, filters)) {
					PLMxRefInstanceEntity instance = (PLMxRefInstanceEntity) data.entity(child);
					children.add(node(instance.getRefPLMIdentifier(), child, filters, depth - 1));
				}
			}
		}
		return new PLMxJExpandSet.Node(ref, inst, children);
	}

	private static boolean kept(String inst, IPLMExpandFilter[] filters) {
		if (filters != null) {
			for (IPLMExpandFilter f : filters) {
				if (!f.keeps(inst)) {
					return false;
				}
			}
		}
		return true;
	}
}
