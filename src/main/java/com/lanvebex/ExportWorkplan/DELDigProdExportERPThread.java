package com.lanvebex.ExportWorkplan;

import com.lanvebex.ExportPPRServices.FTPService;
import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.ExportPPRServices.LogService;
import com.lanvebex.ExportPPRServices.SessionService;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.service.PLMKeyServices;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Service to execute with a thread :
 * call ExportWorkplan with the given parameters
 * and then 
 * upload the files to the ERP via FTP
 * then delete the files
 * 
 *
 */
public class DELDigProdExportERPThread implements Runnable {

	private final static String _file_version = "2013/10/23";

	private String 		  	_PLMKeyAccess;
	private String  		_JobID;
	private String   		_Articles[];
	private String   		_ArticlesToMerge[];
	private String         	_UnitNames[];
	private String		  	_ProductionSystemFilters[];
	private String         	_ModelNames[];
	private String		  	_Maturities[];
	private long 		  	_DateLastExport;
	private boolean		  	_bDelta;
	private String  		_FtpHost;
	private Integer 		_FtpPort;
	private String  		_FtpUser;
	private String  		_FtpPwd;
	private String  		_FtpDir;

	

	/**
	 * Arrays are stored by reference, so later changes by the caller show up when run() executes.
	 */
	public DELDigProdExportERPThread( String PLMKeyAccess,
			 						  String JobID,			 	
			 						  String Articles[],
			 						  String ArticlesToMerge[],
			 						  String UnitNames[],
			 						  String ProductionSystemFilters[],
			 						  String ModelNames[],
			 						  String Maturities[],
			 						  long DateLastExport,
			 						  boolean bDelta,
			 						  String FtpHost,
			 						  Integer FtpPort,
			 						  String FtpUser,
			 						  String FtpPwd,
			 						  String FtpDir) {
		this._PLMKeyAccess 		 = PLMKeyAccess;
		this._JobID 		 	 = JobID;
		this._Articles       	 = Articles;
		this._ArticlesToMerge 	 = ArticlesToMerge;
		this._UnitNames        	 = UnitNames;
		this._ProductionSystemFilters = ProductionSystemFilters;
		this._ModelNames       	 = ModelNames;
		this._Maturities     	 = Maturities;
		this._DateLastExport     = DateLastExport;
		this._bDelta 		 	 = bDelta;
		this._FtpHost 			 = FtpHost;
		this._FtpPort 			 = FtpPort;
		this._FtpUser 			 = FtpUser;
		this._FtpPwd  			 = FtpPwd;
		this._FtpDir  			 = FtpDir;
		
	}
	
	/*
	 * execute in a thread, 
	 * with the PLMKeyAccess
	 * the Articles IDs to export from the MBOM
	 * the Unit Names
	 * the Production system Filters
	 */
	public void run() {

		// start is only used by logEnd at the end of run(), which is skipped when an exception is
		// caught.
		long start = LogService.logStart("DELDigProdExportERPThread (version="+_file_version+")");


		try {
			//---------------------------------------------------------------------------------------
			//                  P L M     S E S S I O N
			//---------------------------------------------------------------------------------------
			
			// lecture du alias file           
			// create a Hashtable for the PLM ID and PLM Pass
			Hashtable plmKeyInfos = PLMKeyServices.getPLMKeyInfos(_PLMKeyAccess);
			
			LogService.log("Logon Credentials:");
			
			// Every key from the PLM key infos is logged, but only the key "passwd" has its value
			// masked.
			for (Enumeration e = plmKeyInfos.keys(); e.hasMoreElements();) {
				String key  = (String) e.nextElement();
				String val  = (String) plmKeyInfos.get(key);
				// never write the password to the log
				LogService.log(key + "=" + ("passwd".equals(key) ? "********" : val));
			}
			
			// Session V6
			PLMCoreModelerSession plmCoreModelerSession = 
										PLMCoreModelerSession.getPLMCoreModelerSession((String) plmKeyInfos.get("user"), 
																					   (String) plmKeyInfos.get("passwd"), 
																					   (String) plmKeyInfos.get("context"));
				

			// Open the session
			plmCoreModelerSession.openSession();
			

			
			//------------------------------------------------------------------------------------
			// call the ExportWorkplan
			//-----------------------------------------------------------------------------------
			
			VPLMJExportWorkplan vplmJExportWorkplan = new VPLMJExportWorkplan(null);
			
			int exportResult = vplmJExportWorkplan.ExportWorkplan(plmCoreModelerSession,
					_PLMKeyAccess, _Articles, _ArticlesToMerge, _Maturities, _DateLastExport, 
					_UnitNames, _ProductionSystemFilters, _ModelNames, _bDelta,	_JobID);

			// Close session
			SessionService.closeSession(plmCoreModelerSession);
			
			// 0 and 999 are both treated as success. Any other value is logged as an error count,
			// but the job still goes on to upload.
			if (exportResult != 0 && 
				exportResult != 999)  {
				
				LogService.writeError(FileService.getLogFileName(_JobID), "ExportWorkplan returned "+exportResult+" errors");
				
			}
			
			//------------------------------------------------------------------------------------
			// uploads the files
			//-----------------------------------------------------------------------------------
			// upload to the ERP server via FTP
			// then delete the temp files
			
			if (_FtpHost 	!=null &&
				!_FtpHost.equals("")) {
				
				UploadAndDeleteFiles(_bDelta);
				
				
			}
			else {
				
				LogService.writeStatus(FileService.getLogFileName(_JobID), LogService.Status.COMPLETED);
				
			}
		}
		catch(Exception ex) {
			// Failures are also recorded with status COMPLETED, along with the exception. The
			// early return skips logEnd and the finish banner.
			try {
				LogService.writeStatus(FileService.getLogFileName(_JobID), LogService.Status.COMPLETED, ex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			return;
		}
		
		LogService.logEnd(start,"DELDigProdExportERPThread (version="+_file_version+")");
		
		// The banner is printed only when run() ends without an exception.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		System.out.println(	" _________________________________________________"); 
		System.out.println(	"|                                                 |"); 
		System.out.println(	"|   E X P O R T   W O R K P L A N                 |"); 
		System.out.println(	"|   Finished at " + dateFormat.format(new Date()) + "               |"); 
		System.out.println(	"|_________________________________________________|"); 


	}

	
	
	//------------------------------------------------------------------------------------
	// uploads the files
	//-----------------------------------------------------------------------------------
	// upload to the ERP server via FTP
	// then delete the temp files
	
	private void UploadAndDeleteFiles(boolean bDelta) {
		
		// Each file is deleted only after its upload returns. An exception stops the sequence, and
		// the files not yet handled stay on disk.
		long start = LogService.logStart("UploadAndDeleteFiles (version="+_file_version+")");

		try {
			int nbBytes;
			String OnServerName;
			
			// upload the XML WORKPLAN to the ERP FTP server
			String FileName = FileService.getWorkplanFileName(_JobID);
			// The server name is built from the job ID, for example JobID "J42" gives
			// "J42_WORKPLAN.xml".
			OnServerName    = _JobID+"_WORKPLAN.xml";
			
			nbBytes = FTPService.uploadFile(_FtpHost, _FtpPort, _FtpUser, _FtpPwd, _FtpDir, FileName, OnServerName);
			
			LogService.log(OnServerName + " uploaded on "+_FtpHost+": "+nbBytes+" bytes");

			FileService.deleteFile(FileName);
			

			// upload the XML RESOURCE to the ERP FTP server
			FileName = FileService.getResourceFileName(_JobID);
			OnServerName = _JobID+"_RESOURCE.xml";

			nbBytes = FTPService.uploadFile(_FtpHost, _FtpPort, _FtpUser, _FtpPwd, _FtpDir, FileName, OnServerName);
			
			LogService.log(OnServerName + " uploaded on "+_FtpHost+": "+nbBytes+" bytes");

			FileService.deleteFile(FileName);
			
			// The WPARTICLES file is uploaded only in delta mode.
			if (bDelta) {
			
				// upload the XML WPARTICLES to the ERP FTP server
				FileName = FileService.getWorkplanArticleFileName(_JobID);
				OnServerName = _JobID+"_WPARTICLES.xml";

				nbBytes = FTPService.uploadFile(_FtpHost, _FtpPort, _FtpUser, _FtpPwd, _FtpDir, FileName, OnServerName);
				
				LogService.log(OnServerName + " uploaded on "+_FtpHost+": "+nbBytes+" bytes");
	
				FileService.deleteFile(FileName);
				
			}
			
			// The final status is written before the log is uploaded, so the copy sent over FTP
			// already holds it.
			LogService.writeStatus(FileService.getLogFileName(_JobID), LogService.Status.COMPLETED);

			
			// upload the LOG to the ERP FTP server
			FileName = FileService.getLogFileName(_JobID);
			OnServerName = _JobID+"_LOG.xml";
			
			// The log file is uploaded but, unlike the others, never deleted.
			nbBytes = FTPService.uploadFile(_FtpHost, _FtpPort, _FtpUser, _FtpPwd, _FtpDir, FileName, OnServerName);
			
			LogService.log(OnServerName + " uploaded on "+_FtpHost+": "+nbBytes+" bytes");
	
			
		}
		catch(Exception ex) {
			try {
				LogService.writeStatus(FileService.getLogFileName(_JobID), LogService.Status.COMPLETED, ex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			return;
		}

		
		LogService.logEnd(start,"UploadAndDeleteFiles (version="+_file_version+")");

		
	}


}
