/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes the 16-byte digest as hex, two
 * characters per byte, 32 in all.
 */
package com.talbevel.inshare.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 32位小写十六进制
 */
public class MD5 {

	public static String md5_string(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as ff rather than a sign-extended
				// value. %02x pads to two digits, so 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked; MD5 and UTF-8 are required on every
			// Java platform.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
