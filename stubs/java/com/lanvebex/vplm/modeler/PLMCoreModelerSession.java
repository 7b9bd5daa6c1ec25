// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.PLMxResource;
import com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.interfaces.access.PLMxCoreAccess;
import com.lanvebex.vplm.modeler.dmt.implementation.PLMxDMT;
import com.lanvebex.vplm.stub.PlatformData;

import java.util.Hashtable;

public class PLMCoreModelerSession {
	private final String _user;
	private final String _passwd;
	private final String _context;
	private boolean _open;

	private PLMCoreModelerSession(String user, String passwd, String context) {
		_user = user;
		_passwd = passwd;
		_context = context;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSession(String user, String passwd, String context) {
		return new PLMCoreModelerSession(user, passwd, context);
	}

	/** Opens when a key record of the data holds this user, password and context. */
	public void openSession() throws Exception {
		for (Hashtable<String, String> key : PlatformData.get().keys.values()) {
			if (_user != null && _user.equals(key.get("user")) && _passwd != null && _passwd.equals(key.get("passwd"))
					&& _context != null && _context.equals(key.get("context"))) {
				_open = true;
				return;
			}
		}
		throw new Exception("Login refused for user " + _user + " in context " + _context);
	}

	public void closeSession() {
		_open = false;
	}

	public Object getModeler(String className) throws Exception {
		checkOpen();
		if (className.equals("com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav")) {
			return new VPLMProductionSystemNav();
		} else if (className.equals("com.lanvebex.vplm.PLMxResource")) {
			return new PLMxResource();
		} else if (className.equals("com.lanvebex.vplm.modeler.dmt.implementation.PLMxDMT")) {
			return new PLMxDMT();
		}
		throw new Exception("No modeler " + className);
	}

	public IPLMxCoreAccess getVPLMAccess() throws Exception {
		checkOpen();
		return new PLMxCoreAccess();
	}

	private void checkOpen() throws Exception {
		if (!_open) {
			throw new Exception("Session is not open");
		}
	}
}
