// Stand-in for the PLM platform's job runner (stubs/, see README.md): does the host's part of
// starting the export job and no more.
package com.lanvebex.vplm.stub;

import com.lanvebex.ExportWorkplan.DELDigProdExportERPThread;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the job's fifteen values as Name=value arguments, named as the thread's constructor names
 * them (lists comma-separated; a list left out is null, one given empty is an empty array), runs
 * the thread and waits for it.
 */
public class ExportJobLauncher {
	private static final List<String> NAMES = Arrays.asList("PLMKeyAccess", "JobID", "Articles", "ArticlesToMerge",
			"UnitNames", "ProductionSystemFilters", "ModelNames", "Maturities", "DateLastExport", "Delta",
			"FtpHost", "FtpPort", "FtpUser", "FtpPwd", "FtpDir");

	public static void main(String[] args) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq < 0 || !NAMES.contains(arg.substring(0, eq))) {
				throw new IllegalArgumentException("Name=value expected, with a name of " + NAMES + ": " + arg);
			}
			values.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		String date = values.get("DateLastExport");
		String port = values.get("FtpPort");
		Thread job = new Thread(new DELDigProdExportERPThread(values.get("PLMKeyAccess"), values.get("JobID"),
				list(values, "Articles"), list(values, "ArticlesToMerge"), list(values, "UnitNames"),
				list(values, "ProductionSystemFilters"), list(values, "ModelNames"), list(values, "Maturities"),
				date == null ? 0 : Long.parseLong(date), Boolean.parseBoolean(values.get("Delta")),
				values.get("FtpHost"), port == null ? null : Integer.valueOf(port),
				values.get("FtpUser"), values.get("FtpPwd"), values.get("FtpDir")));
		job.start();
		job.join();
	}

	private static String[] list(Map<String, String> values, String name) {
		String value = values.get(name);
		return value == null ? null : value.isEmpty() ? new String[0] : value.split(",", -1);
	}
}
