/*
 * Encodes and decodes Base64, choosing a backend on every call: the sun.misc encoder first, then
 * commons-codec. If neither class can be loaded and instantiated, it throws a RuntimeException.
 */
package com.syvotia.swing;

class Codec {

	/**
	 * Any exception while loading or constructing the class counts as unsupported.
	 */
	private static boolean isSunBASE64Supported() {
		try {
			Class.forName("sun.misc.BASE64Encoder").newInstance();
			return true;
		} catch (Exception e) {
			// ingore
		}
		return false;
	}

	private static boolean isCommonsBASE64Supported() {
		try {
			Class.forName("org.apache.commons.codec.binary.Base64")
					.newInstance();
			return true;
		} catch (Exception e) {
			// ingore
		}
		return false;
	}

	public static String encodeBase64(byte[] bytes) {
		if (isSunBASE64Supported()) {
			return SunBASE64.encodeBase64(bytes);
		} else if (isCommonsBASE64Supported()) {
			return CommonsCodec.encodeBase64(bytes);
		}
		throw new RuntimeException("cannot found Base64 encoder");
	}

	public static byte[] decodeBase64(String string) {
		if (isSunBASE64Supported()) {
			return SunBASE64.decodeBase64(string);
		} else if (isCommonsBASE64Supported()) {
			return CommonsCodec.decodeBase64(string);
		}
		throw new RuntimeException("cannot found Base64 decoder");
	}
}
