package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Expands several root systems at once through the core access. An instance that the filter (null:
 * none) does not keep is left out with its subtree, as in the single-root expand.
 */
public class ExpandAndNavigateMultiRoot {

	/**
	 * One path [root, instance, reference, instance, reference, ...] per leaf of each root's tree,
	 * so that the paths together reach every node.
	 */
	public static List<String[]> expandSystemsDeep(IPLMxCoreAccess coreAccess, IPLMExpandFilter filter, HashSet<String> roots) throws Exception {
		List<String[]> paths = new ArrayList<String[]>();
		for (String root : roots) {
			collectPaths(coreAccess, filter, new ArrayList<String>(Arrays.asList(root)), paths);
		}
		return paths;
	}

	/**
	 * Every reference reached, roots included, into systems; every instance reached into
	 * instances. A reference reached twice is expanded once.
	 */
	public static void expandSystemsFlat(IPLMxCoreAccess coreAccess, IPLMExpandFilter filter, HashSet<String> roots, HashSet<String> systems, HashSet<String> instances) throws Exception {
		HashSet<String> reached = new HashSet<String>();
		List<String> toExpand = new ArrayList<String>(roots);
		while (!toExpand.isEmpty()) {
			String reference = toExpand.remove(toExpand.size() - 1);
			if (reached.add(reference)) {
				for (String[] child : getChildren(coreAccess, filter, reference)) {
					instances.add(child[0]);
					toExpand.add(child[1]);
				}
			}
		}
		systems.addAll(reached);
	}

	private static void collectPaths(IPLMxCoreAccess coreAccess, IPLMExpandFilter filter, List<String> path, List<String[]> paths) throws Exception {
		List<String[]> children = getChildren(coreAccess, filter, path.get(path.size() - 1));
		if (children.isEmpty()) {
			paths.add(path.toArray(new String[0]));
		}
		for (String[] child : children) {
			path.addAll(Arrays.asList(child));
			collectPaths(coreAccess, filter, path, paths);
			path.subList(path.size() - 2, path.size()).clear();
		}
	}

	/**
	 * The {instance, reference} pairs below a reference that the filter keeps.
	 */
	private static List<String[]> getChildren(IPLMxCoreAccess coreAccess, IPLMExpandFilter filter, String reference) throws Exception {
		List<String[]> children = new ArrayList<String[]>();
		for (String instance : coreAccess.getChildInstances(reference)) {
			PLMxRefInstanceEntity entity = (PLMxRefInstanceEntity) coreAccess.openEntity(instance);
			if (entity != null && (filter == null || filter.keeps(instance))) {
				children.add(new String[] {instance, entity.getRefPLMIdentifier()});
			}
		}
		return children;
	}
}
