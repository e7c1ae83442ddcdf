package com.syvotia.swing;

import java.util.Base64;

class SunBASE64 {

	/**
	 * Lines of 76 characters, as the old sun.misc encoder wrote them.
	 */
	public static String encodeBase64(byte[] bytes) {
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	public static byte[] decodeBase64(String string) {
		return Base64.getMimeDecoder().decode(string);
	}
}
