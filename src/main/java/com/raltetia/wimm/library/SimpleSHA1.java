package com.raltetia.wimm.library;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives the SHA-1 of a text's UTF-8 bytes as 40 lower-case hex digits.
 */
public class SimpleSHA1 {
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// getBytes with a charset name throws the checked UnsupportedEncodingException, which this
		// method passes on.
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			// "& 0xff" turns the signed byte into 0 to 255, so each byte gives exactly two hex
			// digits; the 20 bytes of a SHA-1 give 40 digits.
			result.append(String.format("%02x", hash[i] & 0xff));
		}
		return result.toString();
	}
}
