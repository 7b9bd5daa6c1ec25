/*
 * Runs the export by articles with filters and units, without them, and with bad arguments. It
 * checks the workplan entities, a resource instance, and what the log and output record for each
 * case.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The full export by articles, with production-system filters and their units. */
public class FullExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ExportJob run(String args) throws Exception {
		return new ExportJob(tmp.newFolder(), Collections.<String, String>emptyMap(), args);
	}

	@Test
	public void exportsEachSystemOncePerFilterWithTheFilterUnitsMergedIntoIntervals() throws Exception {
		// Each instance lists the units that its filter keeps, merged into rank intervals per
		// family and version: ranks 1, 2, 3, 9 and 10 of MA/V1 become 1-3,9-10.
		ExportJob job = run(ExportJob.FILTERED);
		assertEquals(new TreeSet<String>(Arrays.asList(
				"Reference PL SystemRef", "Reference S1 StationRef", "Reference S2 StationRef",
				"Reference O1 OperationRef", "Reference O2 OperationRef", "Reference O3 OperationRef",
				"Instance PL.S1 SystemInst PL S1 MA/V1:1-3,9-10 MA/V2:1-1",
				"Instance S1.O1 OperationInst S1 O1 MA/V1:1-3,9-10 MA/V2:1-1",
				"Instance S1.O2 OperationInst S1 O2 MA/V1:1-2,9-10 MA/V2:1-1",
				"Instance PL.S2 SystemInst PL S2 MA/V1:3-3",
				"Instance S2.O3 OperationInst S2 O3 MA/V1:3-3")), job.entities("WORKPLAN"));
		assertTrue(job.entities("RESOURCE").contains("Instance R.ARM ResI R ARM"));
		assertTrue(job.log().endsWith("Status: COMPLETED" + System.lineSeparator()));
		assertTrue(job.output.contains("Finished at"));
		String xml = new String(java.nio.file.Files.readAllBytes(job.file("WORKPLAN").toPath()), "UTF-8");
		// Checks that &, <, > and ' in an attribute value are escaped in the written XML.
		assertTrue(xml.contains("Value=\"a&amp;b&lt;c&gt;&apos;d\""));
	}

	@Test
	public void exportsEveryObjectWithoutFiltersOrModel() throws Exception {
		// Without UnitNames or filters, instances carry no ranges and all 11 entities are written,
		// S2's subtree included.
		TreeSet<String> all = run("PLMKeyAccess=K JobID=J Articles=" + ExportJob.ART).entities("WORKPLAN");
		assertEquals(11, all.size());
		assertTrue(all.contains("Instance S2.O3 OperationInst S2 O3"));
	}

	@Test
	public void errorPathsAreRecordedInTheLog() throws Exception {
		// Two units but one filter name: the job logs the mismatch and writes no workplan file.
		ExportJob counts = run("PLMKeyAccess=K JobID=J Articles=" + ExportJob.ART + " UnitNames=a1,a2 ProductionSystemFilters=FX");
		assertTrue(counts.log().contains("Number of units (2) != number of filter names (1)"));
		assertFalse(counts.file("WORKPLAN").exists());

		// Filter FZ is not applicable, so one error is logged and only the root reference is
		// written.
		ExportJob notApplicable = run("PLMKeyAccess=K JobID=J Articles=" + ExportJob.ART + " UnitNames=a1,a2 ProductionSystemFilters=FX,FZ");
		assertTrue(notApplicable.log().contains("Error: ExportWorkplan returned 1 errors"));
		assertEquals(Collections.singleton("Reference PL SystemRef"), notApplicable.entities("WORKPLAN"));

		// ASM with an empty filter list exports nothing: the output shows a warning, no workplan
		// file is written, and the status is still COMPLETED.
		ExportJob nothing = run("PLMKeyAccess=K JobID=J Articles=Proc/PLMCoreReference/ASM ProductionSystemFilters=");
		assertTrue(nothing.output.contains("Warning: nothing to export"));
		assertFalse(nothing.file("WORKPLAN").exists());
		assertTrue(nothing.log().endsWith("Status: COMPLETED" + System.lineSeparator()));

		// An unknown key alias fills the log with the exception followed by COMPLETED, while the
		// output lacks the finish message.
		ExportJob unknownKey = run("PLMKeyAccess=NOPE JobID=J Articles=" + ExportJob.ART);
		assertTrue(unknownKey.log().matches("(?s)Exception: java.lang.Exception: Unknown PLM key alias: NOPE.*Status: COMPLETED\\s*"));
		assertFalse(unknownKey.output.contains("Finished at"));
	}
}
