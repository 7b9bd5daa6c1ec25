/*
 * Runs the export job launcher in a child JVM with the given command-line arguments and
 * environment. The child's temp directory is a test folder and its platform data is the test plant
 * file, and construction fails unless the process exits with 0. Afterwards, file, log and xml read
 * the job's outputs named J_<suffix>.xml. entities and connections reduce that XML to sorted
 * strings that tests compare, and both use pid to turn XML ids into physical ids.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the export job from the README's start (the stand-in's launcher) in a child JVM, with
 * environment switches, on the test plant, its temp folder a folder of the test's.
 */
class ExportJob {
	/**
	 * Used by most tests. FILTERED pairs six unit names with six filter names, one filter per
	 * unit: five FX, then FY.
	 */
	static final String ART = "Proc/PLMCoreReference/ART";
	static final String FILTERED = "PLMKeyAccess=K JobID=J Articles=" + ART
			+ " UnitNames=a1,a2,a9,a10,b1,a3 ProductionSystemFilters=FX,FX,FX,FX,FX,FY";

	final File dir;
	/**
	 * Standard output and error of the child merged into one string, used for the job's warnings
	 * and its finish message.
	 */
	final String output;

	ExportJob(File dir, Map<String, String> env, String args) throws Exception {
		this.dir = dir;
		// The child uses the same JRE and class path as the test run, so the launcher and the
		// exporter classes resolve as they do in the tests.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.io.tmpdir=" + dir, "-Dplm.data=src/test/resources/plant.plm",
				"com.lanvebex.vplm.stub.ExportJobLauncher"));
		// Arguments are split on single spaces, so no value may contain a space. An empty value
		// such as "ProductionSystemFilters=" still stays one argument.
		command.addAll(Arrays.asList(args.split(" ")));
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		// Adds the switches to the inherited environment instead of replacing it.
		pb.environment().putAll(env);
		Process process = pb.start();
		// Reads all output before waitFor, so a child that fills the pipe is not left waiting for
		// a reader.
		try (InputStream in = process.getInputStream()) {
			output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The output is the assertion message, so a non-zero exit shows what the child printed.
		assertEquals(output, 0, process.waitFor());
	}

	File file(String suffix) {
		// Assumes job id J. The name matches the temp-file names that the export writes, for
		// example J_WORKPLAN.xml.
		return new File(dir, "J_" + suffix + ".xml");
	}

	String log() throws Exception {
		return new String(Files.readAllBytes(file("LOG").toPath()), StandardCharsets.UTF_8);
	}

	Document xml(String suffix) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(suffix));
	}

	/**
	 * A file's references and instances, ids replaced by physical ids, with the owner, reference
	 * and Range/Interval of each instance: "Instance S1.O1 S1 O1 V1:1-3,9-10".
	 */
	TreeSet<String> entities(String suffix) throws Exception {
		Document doc = xml(suffix);
		TreeSet<String> result = new TreeSet<String>();
		// Example: an instance S1.O1 of type OperationInst with one Range of family MA, version V1
		// and intervals 1-3 and 9-10 becomes "Instance S1.O1 OperationInst S1 O1 MA/V1:1-3,9-10".
		for (String kind : new String[] {"Reference", "Instance"}) {
			NodeList list = doc.getElementsByTagName(kind);
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				StringBuilder s = new StringBuilder(kind + " " + e.getAttribute("physicalid") + " " + e.getAttribute("type"));
				if (kind.equals("Instance")) {
					// Owner and reference are XML ids resolved through pid, which falls back to
					// the raw id when no element matches.
					s.append(" " + pid(doc, e.getAttribute("IsAggregatedBy")) + " " + pid(doc, e.getAttribute("IsInstanceOf")));
				}
				NodeList ranges = e.getElementsByTagName("Range");
				for (int r = 0; r < ranges.getLength(); r++) {
					Element range = (Element) ranges.item(r);
					s.append(" " + range.getAttribute("Family") + "/" + range.getAttribute("Version") + ":");
					NodeList intervals = range.getElementsByTagName("Interval");
					for (int k = 0; k < intervals.getLength(); k++) {
						Element in = (Element) intervals.item(k);
						s.append((k > 0 ? "," : "") + in.getAttribute("FirstRank") + "-" + in.getAttribute("LastRank"));
					}
				}
				result.add(s.toString());
			}
		}
		return result;
	}

	/**
	 * A file's connections by physical id (XML id where it has none), each as its semantic
	 * relations "Role:element,…;…", an element being the physical id of the workplan or resource
	 * element that it names, "pid=<physical id>" or "idset=<name>=<value>,…".
	 */
	TreeMap<String, String> connections(String suffix) throws Exception {
		Document doc = xml(suffix);
		// Both trees are parsed so that an id element can name an element of either file,
		// whichever file's connections are read.
		Document[] trees = {xml("WORKPLAN"), xml("RESOURCE")};
		TreeMap<String, String> result = new TreeMap<String, String>();
		NodeList list = doc.getElementsByTagName("Connection");
		for (int i = 0; i < list.getLength(); i++) {
			Element c = (Element) list.item(i);
			StringBuilder s = new StringBuilder();
			NodeList relations = c.getElementsByTagName("SemanticRelation");
			for (int r = 0; r < relations.getLength(); r++) {
				Element relation = (Element) relations.item(r);
				s.append((r > 0 ? ";" : "") + relation.getAttribute("Role") + ":");
				NodeList elements = relation.getChildNodes();
				String separator = "";
				for (int k = 0; k < elements.getLength(); k++) {
					// Skips non-element children such as the whitespace text between tags.
					if (elements.item(k) instanceof Element) {
						Element e = (Element) elements.item(k);
						String text = e.getTextContent().trim();
						if (e.getTagName().equals("id")) {
							// Looks in the workplan first. If pid returns the id unchanged, it was
							// not found there and the resource file is tried, which again returns
							// the id itself when nothing matches.
							text = pid(trees[0], text).equals(text) ? pid(trees[1], text) : pid(trees[0], text);
						} else if (e.getTagName().equals("physicalid")) {
							text = "pid=" + text;
						} else {
							// Any other element is taken as an identifier set, and its Attributes
							// become idset=Name=Value,Name=Value, for example
							// idset=PLM_ExternalID=X9,Seq=90.
							NodeList attributes = e.getElementsByTagName("Attribute");
							text = "idset";
							for (int a = 0; a < attributes.getLength(); a++) {
								Element attribute = (Element) attributes.item(a);
								text += (a > 0 ? "," : "=") + attribute.getAttribute("Name") + "=" + attribute.getAttribute("Value");
							}
						}
						s.append(separator + text);
						separator = ",";
					}
				}
			}
			// Keyed by physical id, else by XML id. When two connections share a key, only the
			// last one is kept.
			result.put(c.hasAttribute("physicalid") ? c.getAttribute("physicalid") : c.getAttribute("id"), s.toString());
		}
		return result;
	}

	/** The physical id of the element with an XML id, in the same file. */
	static String pid(Document doc, String id) {
		// Searches Reference, then Instance, then Connection elements and returns the physicalid
		// of the first match, which is empty when that element has none.
		for (String kind : new String[] {"Reference", "Instance", "Connection"}) {
			NodeList list = doc.getElementsByTagName(kind);
			for (int i = 0; i < list.getLength(); i++) {
				if (((Element) list.item(i)).getAttribute("id").equals(id)) {
					return ((Element) list.item(i)).getAttribute("physicalid");
				}
			}
		}
		// An unknown id comes back unchanged, and connections relies on that to detect a miss.
		return id;
	}
}
