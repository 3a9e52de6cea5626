/*
 * Hashes a byte array with MD5 and returns 32 lower-case hex characters, two per digest byte; any
 * exception gives null instead.
 */
package com.seltezo.ausunandroid;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex.
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
