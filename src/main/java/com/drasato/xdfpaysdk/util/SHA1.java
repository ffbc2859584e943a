/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as a single "Signature" header.
 */
package com.drasato.xdfpaysdk.util;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.security.MessageDigest;

/**
 * 请求签名头: 值的SHA-1小写十六进制.
 */
public class SHA1 {

	public static Header[] getSQBSha(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking and %02x give two hex digits per byte, 40 characters for the 20-byte
				// digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return new Header[]{new BasicHeader("Signature", sb.toString())};
		} catch (Exception e) {
			// Any failure, including a null value, yields no headers rather than an exception.
			return new Header[0];
		}
	}
}
