/*
 * Builds export jobs from ExportJob.FILTERED with a second article added and compares the WORKPLAN
 * entity sets with and without EPF_EXPAND_MULTI_ROOT. The same Maturities and DateLastExport
 * parameters must give equal sets and equal entry counts in both environments.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The multi-root expand (EPF_EXPAND_MULTI_ROOT), and the maturity and date filters of both expands. */
public class MultiRootExpandTest {
	/**
	 * An empty map leaves EPF_EXPAND_MULTI_ROOT unset, which selects the single-root expand.
	 */
	private static final Map<String, String> SINGLE = Collections.emptyMap();
	private static final Map<String, String> MULTI = Collections.singletonMap("EPF_EXPAND_MULTI_ROOT", "1");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * For example, "=" + ART becomes "=" + ART + ",Proc/PLMCoreReference/ASM". The extra
	 * parameters are appended directly, so more must start with a space, as " Maturities=REL"
	 * does.
	 */
	private TreeSet<String> workplan(Map<String, String> env, String more) throws Exception {
		// two articles: the filters are read from the first, for every system
		return new ExportJob(tmp.newFolder(), env, ExportJob.FILTERED.replace("=" + ExportJob.ART,
				"=" + ExportJob.ART + ",Proc/PLMCoreReference/ASM") + more).entities("WORKPLAN");
	}

	@Test
	public void exportsWhatTheSingleRootExpandExports() throws Exception {
		TreeSet<String> flat = workplan(MULTI, "");
		// The unfiltered sets must match first; the contains check then makes sure the set is not
		// trivially empty on both sides.
		assertEquals(workplan(SINGLE, ""), flat);
		assertTrue(flat.contains("Instance PL.S2 SystemInst PL S2 MA/V1:3-3"));
		String filters = " Maturities=REL,OK DateLastExport=1400000000";
		TreeSet<String> deep = workplan(MULTI, filters);
		assertEquals(workplan(SINGLE, filters), deep);
		assertTrue(deep.contains("Instance S1.O1 OperationInst S1 O1 MA/V1:1-3,9-10 MA/V2:1-1"));
	}

	@Test
	public void maturityAndDateDropAReferenceWithItsInstanceAndSubtree() throws Exception {
		// Both environments face the same counts, so neither expand may drop or keep more than the
		// other.
		for (Map<String, String> env : Arrays.asList(SINGLE, MULTI)) {
			TreeSet<String> maturity = workplan(env, " Maturities=REL");
			assertFalse(maturity.contains("Reference O2 OperationRef"));
			assertFalse(maturity.toString().contains("S1.O2"));
			// Keeping only REL removes reference O2 together with instance S1.O2, leaving 9
			// entries.
			assertEquals(9, maturity.size());

			TreeSet<String> date = workplan(env, " DateLastExport=1600000000");
			assertEquals(7, date.size());
			assertFalse(date.toString().contains("S2"));

			// An empty Maturities value and an earlier DateLastExport leave 11 entries, two more
			// than with Maturities=REL.
			assertEquals(11, workplan(env, " Maturities= DateLastExport=999999999").size());
		}
	}
}
