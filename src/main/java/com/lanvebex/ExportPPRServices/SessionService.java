/*
 * Closes a platform modeler session by handing the call to the session.
 */
package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

public class SessionService {

	public static void closeSession(PLMCoreModelerSession session) throws Exception {
		session.closeSession();
	}
}
