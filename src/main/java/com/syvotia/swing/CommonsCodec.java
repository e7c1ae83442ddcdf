/*
 * Base64 through commons-codec, converting between bytes and text as ASCII and wrapping failures
 * in RuntimeException.
 */
package com.syvotia.swing;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

class CommonsCodec {

	public static String encodeBase64(byte[] bytes) {
		try {
			return new String(new Base64().encode(bytes), "ASCII");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("CommonsCodec encodeBase64 failed", ex);
		}
	}

	/**
	 * Catches every exception, so a null string surfaces as a wrapped NullPointerException.
	 */
	public static byte[] decodeBase64(String string) {
		try {
			return new Base64().decode(string.getBytes("ASCII"));
		} catch (Exception e) {
			throw new RuntimeException("CommonsCodec decodeBase64 failed", e);
		}
	}
}
