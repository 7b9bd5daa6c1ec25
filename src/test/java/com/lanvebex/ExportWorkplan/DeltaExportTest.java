/*
 * Runs the delta export with four articles and one article to merge. It checks which production
 * systems reach the workplan file and which processes the article file lists. A second run adds
 * EWP_SIBLINGS and expects the owner's whole tree.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The delta export: production systems as articles, their processes in the article file. */
public class DeltaExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The arguments are fixed. Only the environment map varies, and each call gets its own temp
	 * folder.
	 */
	private ExportJob run(Map<String, String> env) throws Exception {
		return new ExportJob(tmp.newFolder(), env, "PLMKeyAccess=K JobID=J Delta=true"
				+ " Articles=Sys/PLMCoreReference/S1,Op/PLMCoreReference/O1,Sys/PLMCoreReference/S5,Sys/PLMCoreReference/S6 ArticlesToMerge=Proc/PLMCoreReference/ASM"
				+ " UnitNames=a1 ProductionSystemFilters=FX");
	}

	@Test
	public void exportsTheArticlesUnderTheirOwnerOrTheWholeOwnerWithSiblings() throws Exception {
		ExportJob job = run(Collections.<String, String>emptyMap());
		// The second article and a system whose identifying attributes are not unique are reported
		// on the job output and skipped, without failing the run.
		assertTrue(job.output.contains("Warning: workplan reference #2 is not a production system => skipping"));
		assertTrue(job.output.contains("PLM_ExternalID=\"Plant2\" V_version=\"2\" is not unique => skipping"));
		assertEquals(new TreeSet<String>(Arrays.asList(
				"Reference PL SystemRef", "Reference S1 StationRef",
				"Reference O1 OperationRef", "Reference O2 OperationRef",
				"Instance PL.S1 SystemInst PL S1",
				"Instance S1.O1 OperationInst S1 O1",
				"Instance S1.O2 OperationInst S1 O2")), job.entities("WORKPLAN"));
		TreeSet<String> processes = new TreeSet<String>();
		NodeList list = job.xml("WPARTICLES").getElementsByTagName("Process");
		for (int i = 0; i < list.getLength(); i++) {
			Element p = (Element) list.item(i);
			// The wsi attribute is Base64 text. It is decoded as UTF-8 and paired with the
			// process's physical id, so both the merged article and ASM can be compared by
			// identity.
			processes.add(new String(Base64.getDecoder().decode(p.getAttribute("wsi")), "UTF-8") + " " + p.getAttribute("physicalid"));
		}
		assertEquals(new TreeSet<String>(Arrays.asList("Proc/PLMCoreReference/ART ART", "Proc/PLMCoreReference/ASM ASM")), processes);

		TreeSet<String> siblings = run(Collections.singletonMap("EWP_SIBLINGS", "1")).entities("WORKPLAN");
		// With siblings the whole owner is exported: 11 entities, among them S2 and its operation
		// O3.
		assertEquals(11, siblings.size());
		assertTrue(siblings.contains("Instance PL.S2 SystemInst PL S2"));
		assertTrue(siblings.contains("Instance S2.O3 OperationInst S2 O3"));
	}
}
