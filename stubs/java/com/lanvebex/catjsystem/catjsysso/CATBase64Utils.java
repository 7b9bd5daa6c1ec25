// Stand-in for the PLM platform (stubs/, see README.md): hands on to java.util.Base64.
package com.lanvebex.catjsystem.catjsysso;

import java.util.Base64;

public class CATBase64Utils {
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
