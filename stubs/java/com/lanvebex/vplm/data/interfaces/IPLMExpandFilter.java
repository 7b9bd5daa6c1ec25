// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.data.interfaces;

/** A named expand filter: an instance it does not keep is left out with its subtree. */
public interface IPLMExpandFilter {
	String getName();

	boolean keeps(String instancePLMID);
}
