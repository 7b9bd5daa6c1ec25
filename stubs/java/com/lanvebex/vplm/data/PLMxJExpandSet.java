// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.data;

import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** The tree of an expand: a root node for a reference, each child an instance with its reference. */
public class PLMxJExpandSet {
	private final IPLMxExpandNode _root;

	public PLMxJExpandSet(IPLMxExpandNode root) {
		_root = root;
	}

	public IPLMxExpandNode getRoot() {
		return _root;
	}

	public static class Node implements IPLMxExpandNode {
		private final String _plmid;
		private final String _instPlmid;
		private final List<IPLMxExpandNode> _children;

		public Node(String plmid, String instPlmid, List<IPLMxExpandNode> children) {
			_plmid = plmid;
			_instPlmid = instPlmid;
			_children = children;
		}

		public String getPLMID() {
			return _plmid;
		}

		public String getInstPLMID() {
			return _instPlmid;
		}

		public Enumeration<IPLMxExpandNode> getChildren() {
			return _children.isEmpty() ? null : Collections.enumeration(_children);
		}
	}
}
