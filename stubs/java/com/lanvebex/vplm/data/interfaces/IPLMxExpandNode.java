// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode {
	String getPLMID();

	String getInstPLMID();

	/** Null on a leaf. */
	Enumeration<IPLMxExpandNode> getChildren();
}
