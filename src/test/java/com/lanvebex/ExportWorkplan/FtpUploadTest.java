/*
 * Starts an in-memory FTP server with one user whose home holds an inbox directory. It runs a
 * delta export that uploads into that inbox, then checks the files received and the files left in
 * the local temp folder. A fresh server is started before each test and stopped after it.
 */
package com.lanvebex.ExportWorkplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** The upload of the export files to the ERP's FTP server. */
public class FtpUploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FakeFtpServer server = new FakeFtpServer();
	private final UnixFakeFileSystem files = new UnixFakeFileSystem();

	@Before
	public void startServer() {
		files.add(new DirectoryEntry("/erp/inbox"));
		server.setFileSystem(files);
		server.addUserAccount(new UserAccount("erp", "secret", "/erp"));
		// Port 0 lets the server pick a free port, which run reads back after start.
		server.setServerControlPort(0);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Only the password varies. FtpDir is relative, so it resolves from the user's home /erp to
	 * /erp/inbox.
	 */
	private ExportJob run(String password) throws Exception {
		return new ExportJob(tmp.newFolder(), Collections.<String, String>emptyMap(),
				"PLMKeyAccess=K JobID=J Delta=true Articles=Sys/PLMCoreReference/S1 UnitNames=a1 ProductionSystemFilters=FX"
				+ " FtpHost=localhost FtpPort=" + server.getServerControlPort() + " FtpUser=erp FtpPwd=" + password + " FtpDir=inbox");
	}

	private String received(String name) throws Exception {
		try (InputStream in = ((FileEntry) files.getEntry("/erp/inbox/" + name)).createInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void uploadsTheFilesDeletesThemAndKeepsTheLog() throws Exception {
		ExportJob job = run("secret");
		assertEquals(new TreeSet<String>(Arrays.asList("J_LOG.xml", "J_RESOURCE.xml", "J_WORKPLAN.xml", "J_WPARTICLES.xml")),
				new TreeSet<String>(files.listNames("/erp/inbox")));
		// After a successful upload only the log stays in the temp folder, and the three export
		// files are deleted.
		assertEquals(Collections.singletonList("J_LOG.xml"), Arrays.asList(job.dir.list()));
		assertTrue(received("J_WORKPLAN.xml").contains("physicalid=\"S1.O1\""));
		assertTrue(received("J_WPARTICLES.xml").contains("physicalid=\"ART\""));
		// The uploaded log equals the local one, so nothing was written to the log after its
		// upload.
		assertEquals(job.log(), received("J_LOG.xml"));
		assertTrue(job.log().endsWith("Status: COMPLETED" + System.lineSeparator()));
		assertTrue(job.output.contains("Finished at"));
	}

	@Test
	public void aRefusedLoginIsRecordedAndLeavesTheFiles() throws Exception {
		ExportJob job = run("wrong");
		// A refused login leaves the inbox empty and keeps the three export files locally.
		assertTrue(files.listNames("/erp/inbox").isEmpty());
		assertTrue(job.file("WORKPLAN").exists() && job.file("RESOURCE").exists() && job.file("WPARTICLES").exists());
		// The exception and its trace are logged, yet the status is still COMPLETED and the output
		// still shows that the job finished.
		assertTrue(job.log().matches("(?s).*Exception: java.io.IOException: FTP login of erp on localhost refused.*Status: COMPLETED\\s*"));
		assertTrue(job.output.contains("Finished at"));
	}
}
