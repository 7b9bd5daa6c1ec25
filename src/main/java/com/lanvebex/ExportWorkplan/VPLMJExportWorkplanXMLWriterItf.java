/*
 * Contract for writers that output the export XML under a named root.
 */
package com.lanvebex.ExportWorkplan;

public interface VPLMJExportWorkplanXMLWriterItf {

	public void writeXML(String rootElement) throws Exception;
}
