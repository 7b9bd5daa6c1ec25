package com.lanvebex.ExportPPRServices;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log, logStart and logEnd print to the console. The write methods append lines to a job's log
 * file; appending to a file that does not exist yet creates it.
 */
public class LogService {

	public enum Status {
		RUNNING, COMPLETED
	}

	/**
	 * Prints the start of an operation and returns the start time in milliseconds.
	 */
	public static long logStart(String operation) {
		log("Start " + operation);
		return System.currentTimeMillis();
	}

	public static void log(String message) {
		System.out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ").format(new Date()) + message);
	}

	public static void logEnd(long start, String operation) {
		log("End " + operation + " (" + (System.currentTimeMillis() - start) + " ms)");
	}

	/**
	 * Creates the log file, or empties it when it exists.
	 */
	public static void createLogFile(String logFile) throws Exception {
		new FileOutputStream(logFile, false).close();
	}

	public static synchronized void writeLine(String logFile, String line) throws Exception {
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))) {
			writer.println(line);
		}
	}

	/**
	 * Writes the label with the milliseconds since the given time and returns the current time,
	 * so that calls can be chained.
	 */
	public static long writeDuration(String logFile, String label, long since) throws Exception {
		long now = System.currentTimeMillis();
		writeLine(logFile, label + " = " + (now - since) + " ms");
		return now;
	}

	public static void writeStatus(String logFile, Status status) throws Exception {
		writeLine(logFile, "Status: " + status);
	}

	/**
	 * Records the status with the exception and its stack trace.
	 */
	public static void writeStatus(String logFile, Status status, Exception exception) throws Exception {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		writeLine(logFile, "Exception: " + trace.toString().trim());
		writeStatus(logFile, status);
	}

	public static void writeError(String logFile, String message) throws Exception {
		writeLine(logFile, "Error: " + message);
	}
}
