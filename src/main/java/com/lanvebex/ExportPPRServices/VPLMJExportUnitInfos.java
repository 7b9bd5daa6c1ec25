package com.lanvebex.ExportPPRServices;

/**
 * One unit: family, version and rank. Sorted by family, then version, then rank as a number, the
 * order in which the writer merges consecutive ranks into intervals.
 */
public class VPLMJExportUnitInfos implements Comparable<VPLMJExportUnitInfos> {
	public String unitFamilly;
	public String unitVersion;
	public String unitRank;

	public VPLMJExportUnitInfos(String family, String version, String rank) {
		unitFamilly = family;
		unitVersion = version;
		unitRank = rank;
	}

	public int compareTo(VPLMJExportUnitInfos other) {
		int c = unitFamilly.compareTo(other.unitFamilly);
		if (c == 0) {
			c = unitVersion.compareTo(other.unitVersion);
		}
		if (c == 0) {
			c = Integer.compare(Integer.parseInt(unitRank), Integer.parseInt(other.unitRank));
		}
		return c;
	}
}
