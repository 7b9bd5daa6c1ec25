/*
 * Runs the filtered export job in a child JVM and checks three things: the Connection elements of
 * the workplan and resource files, the count lines that the log keeps for connections that could
 * not be written or resolved, and the Document elements attached to references. Each test starts
 * one or more jobs through run, each with its own environment switches and a fresh folder from the
 * TemporaryFolder rule. It then reads the produced files back through the helpers of ExportJob.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The connections and documents of the exported trees. */
public class ConnectionsAndDocumentsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Splits each "NAME=value" argument at its first '=', so a value may itself contain '='. An
	 * argument with no '=' makes indexOf return -1, and substring(0, -1) then throws
	 * StringIndexOutOfBoundsException.
	 */
	private ExportJob run(String... env) throws Exception {
		Map<String, String> variables = new HashMap<String, String>();
		for (String e : env) {
			variables.put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
		}
		// Every run passes the FILTERED arguments, so only the environment differs between the
		// runs of this class.
		return new ExportJob(tmp.newFolder(), variables, ExportJob.FILTERED);
	}

	@Test
	public void writesImplementLinksTimeConstraintsAndCandidateResources() throws Exception {
		ExportJob job = run();
		// Keys are the connections' physical ids. Each value lists the semantic relations as
		// Role:elements, in the format that ExportJob.connections builds.
		TreeMap<String, String> expected = new TreeMap<String, String>();
		expected.put("ASM", "PLM_ImplementLink_Source:S1.O1;PLM_ImplementLink_Target:pid=ART.ASM");
		expected.put("FAS", "PLM_ImplementLink_Target:pid=ART.FAS");
		// Two elements in one relation are joined by a comma, so the From side names both S1.O1
		// and O2.
		expected.put("TC", "PLM_TimeConstraint_From:S1.O1,O2;PLM_TimeConstraint_To:pid=X.O9");
		expected.put("CAND", "PLM_CandidateResource_Target:JIG");
		assertEquals(expected, job.connections("WORKPLAN"));
		// The resource file holds exactly one connection, and its target resolves to an instance
		// of the workplan file.
		assertEquals(Collections.singletonMap("RP", "PLM_ImplementLink_Source:R.ARM;PLM_ImplementLink_Target:S1.O1"),
				job.connections("RESOURCE"));
		assertTrue(job.entities("RESOURCE").contains("Reference JIG Res"));
		String log = job.log();
		// Each check pins one count line by its exact text, since contains compares characters, so
		// any change to the log wording breaks it.
		assertTrue(log.contains("Number of corrupt implement link connections: 1"));
		assertTrue(log.contains("Number of corrupt connections with type: Link, role: PLM_TimeConstraint_From, semantic: Ref: 1"));
		assertTrue(log.contains("Number of unresolved connections with type: Link, role: PLM_ImplementLink_Target, semantic: Ref: 1"));
	}

	@Test
	public void fastenLinksAndPathElementsInNoTreeFollowTheSwitches() throws Exception {
		// With EPF_NO_FASTEN set, the FAS connection is absent from the workplan.
		assertFalse(run("EPF_NO_FASTEN=1").connections("WORKPLAN").containsKey("FAS"));
		TreeMap<String, String> provided = run("EPF_ENABLE_FASTEN_COMPO_ON_ATTR=yes", "EPF_FASTEN_PROVIDE=prov").connections("WORKPLAN");
		// The TreeMap's key set is sorted, so the list comparison holds only if exactly ASM, CAND
		// and TC remain.
		assertEquals(Arrays.asList("ASM", "CAND", "TC"), Arrays.asList(provided.keySet().toArray()));

		// With EPF_NO_PID set, connection elements are named by identifier sets instead of
		// physical ids, as the following assertions show.
		ExportJob noPid = run("EPF_NO_PID=1");
		TreeMap<String, String> connections = noPid.connections("WORKPLAN");
		// The same four connections as in the default run are still written.
		assertEquals(4, connections.size());
		// the element's type names its identifier set, else PLM_ExternalID
		assertTrue(connections.containsValue("PLM_ImplementLink_Source:;PLM_ImplementLink_Target:idset=PLM_ExternalID=ArtAsm"));
		// The From relation holds two elements whose text is empty, so nothing stands around its
		// comma.
		assertTrue(connections.containsValue("PLM_TimeConstraint_From:,;PLM_TimeConstraint_To:idset=PLM_ExternalID=X9,Seq=90"));
		assertTrue(noPid.log().contains("corrupt connections with type: Link, role: PLM_TimeConstraint_From, semantic: Ref: 1"));
	}

	@Test
	public void writesTheDocumentsOfTheReferencesOnceEach() throws Exception {
		ExportJob job = run();
		Document doc = job.xml("WORKPLAN");
		Map<String, String> attached = new TreeMap<String, String>();
		// For each Reference, collects the ids of its AttachedDocuments and maps the reference's
		// physical id to the described documents, joined by a space when one reference has
		// several.
		NodeList references = doc.getElementsByTagName("Reference");
		for (int i = 0; i < references.getLength(); i++) {
			Element reference = (Element) references.item(i);
			NodeList ids = reference.getElementsByTagName("AttachedDocument");
			for (int k = 0; k < ids.getLength(); k++) {
				String id = ((Element) ids.item(k)).getAttribute("id");
				attached.merge(reference.getAttribute("physicalid"), document(doc, id), (a, b) -> a + " " + b);
			}
		}
		// O1 carries two documents and S1 one, yet only two Document elements exist, so the
		// Drawing shared by both references is written once.
		assertEquals("{O1=Doc/Doc[Title=Drawing] Cbp/Cbp[Lang=de,name=Sheet,revision=B,type=Document], S1=Doc/Doc[Title=Drawing]}",
				attached.toString());
		assertEquals(2, doc.getElementsByTagName("Document").getLength());

		// With EWP_OLD_DOC_API set, the workplan file must be text-identical to the one from the
		// default run.
		ExportJob old = run("EWP_OLD_DOC_API=1");
		assertEquals(new String(Files.readAllBytes(job.file("WORKPLAN").toPath()), "UTF-8"),
				new String(Files.readAllBytes(old.file("WORKPLAN").toPath()), "UTF-8"));
	}

	/** The type and sorted attributes of the Document element with an id. */
	private static String document(Document doc, String id) {
		// Finds the Document with the id and returns its type followed by its Name/Value
		// attributes in sorted order. Example: type Cbp with name=Sheet and Lang=de gives TreeMap
		// text {Lang=de, name=Sheet}, which becomes Cbp[Lang=de,name=Sheet] once the braces are
		// swapped and the space after each comma is removed.
		NodeList documents = doc.getElementsByTagName("Document");
		for (int i = 0; i < documents.getLength(); i++) {
			Element d = (Element) documents.item(i);
			if (d.getAttribute("id").equals(id)) {
				TreeMap<String, String> attributes = new TreeMap<String, String>();
				NodeList list = d.getElementsByTagName("Attribute");
				for (int k = 0; k < list.getLength(); k++) {
					attributes.put(((Element) list.item(k)).getAttribute("Name"), ((Element) list.item(k)).getAttribute("Value"));
				}
				return d.getAttribute("type") + attributes.toString().replace('{', '[').replace('}', ']').replace(", ", ",");
			}
		}
		// A null result would make the caller's Map.merge throw NullPointerException.
		return null;
	}
}
