package com.lanvebex.ExportPPRServices;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The local temp files of an export job: <java.io.tmpdir>/<job id><suffix>, with the suffixes
 * that the files get on the ERP server.
 */
public class FileService {

	public static String getLogFileName(String jobId) {
		return getTempFileName(jobId, "_LOG.xml");
	}

	public static String getWorkplanFileName(String jobId) {
		return getTempFileName(jobId, "_WORKPLAN.xml");
	}

	public static String getResourceFileName(String jobId) {
		return getTempFileName(jobId, "_RESOURCE.xml");
	}

	public static String getWorkplanArticleFileName(String jobId) {
		return getTempFileName(jobId, "_WPARTICLES.xml");
	}

	/**
	 * Throws when the file cannot be deleted, for example when it does not exist.
	 */
	public static void deleteFile(String fileName) throws Exception {
		Files.delete(Paths.get(fileName));
	}

	private static String getTempFileName(String jobId, String suffix) {
		return new File(System.getProperty("java.io.tmpdir"), jobId + suffix).getPath();
	}
}
