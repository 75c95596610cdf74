/*
 * Returns the MD5 digest of str's UTF-8 bytes as lowercase hex, always 32 characters.
 */
package com.brivelor.ibb.tools.encrypt;

import java.security.MessageDigest;

/** MD5，小写十六进制 */
public class MD5 {

	public String encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
