package com.lanvebex.ExportPPRServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads to the ERP's FTP server.
 */
public class FTPService {

	/**
	 * Uploads one local file, in binary and passive mode, into dir on the server under remoteName,
	 * and returns the number of bytes sent. A null port is the FTP default. Any failure throws.
	 */
	public static int uploadFile(String host, Integer port, String user, String pwd, String dir, String localFile, String remoteName) throws Exception {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(host, port == null ? FTP.DEFAULT_PORT : port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				throw new IOException("FTP server " + host + " refused the connection: " + ftp.getReplyString());
			}
			if (!ftp.login(user, pwd)) {
				throw new IOException("FTP login of " + user + " on " + host + " refused: " + ftp.getReplyString());
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			if (dir != null && !dir.isEmpty() && !ftp.changeWorkingDirectory(dir)) {
				throw new IOException("FTP directory " + dir + " on " + host + " not found: " + ftp.getReplyString());
			}
			File file = new File(localFile);
			try (InputStream in = new FileInputStream(file)) {
				if (!ftp.storeFile(remoteName, in)) {
					throw new IOException("FTP upload of " + remoteName + " to " + host + " failed: " + ftp.getReplyString());
				}
			}
			ftp.logout();
			return (int) file.length();
		} finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}
}
