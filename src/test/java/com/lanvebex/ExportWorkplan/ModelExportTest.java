/*
 * Runs an export job for one model in a fresh temporary folder and checks the WORKPLAN entity set
 * it produces. It also checks that an empty or a two-name ModelNames value ends the job with a
 * logged exception.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The export for a model: the compiled effectivity decides what is exported. */
public class ModelExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every call takes a new folder from tmp, so runs never share output. The environment map is
	 * empty and the parameter string is fixed apart from ModelNames, so the models argument is the
	 * only thing that varies.
	 */
	private ExportJob run(String models) throws Exception {
		return new ExportJob(tmp.newFolder(), Collections.<String, String>emptyMap(),
				"PLMKeyAccess=K JobID=J Articles=" + ExportJob.ART + " ModelNames=" + models);
	}

	@Test
	public void keepsTheInstancesWhoseEffectivityCoversUnitsOfTheModel() throws Exception {
		// Both sides are TreeSets, so the order in which entries are exported does not matter, but
		// any extra or missing entry fails the test.
		assertEquals(new TreeSet<String>(Arrays.asList(
				"Reference PL SystemRef", "Reference S1 StationRef",
				"Reference O1 OperationRef", "Reference O2 OperationRef",
				"Instance PL.S1 SystemInst PL S1 MA/V1:1-3,9-10 MA/V2:1-1",
				"Instance S1.O1 OperationInst S1 O1 MA/V1:2-3,9-9",
				"Instance S1.O2 OperationInst S1 O2 MA/V2:1-1")), run("MA").entities("WORKPLAN"));
	}

	@Test
	public void takesExactlyOneModel() throws Exception {
		// The job reports these errors in its log rather than by throwing, so the test searches
		// the log text. An empty ModelNames gives the first message; "MA,MB" has two
		// comma-separated names and gives the second.
		assertTrue(run("").log().contains("Exception: java.lang.Exception: No model specified as parameter"));
		assertTrue(run("MA,MB").log().contains("Exception: java.lang.Exception: Only one model should be specified as parameter"));
	}
}
