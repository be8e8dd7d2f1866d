/*
 * Encrypts bytes to a lowercase hex string and decrypts such a string back to UTF-8 text with one
 * fixed built-in key. encrypt throws IllegalStateException on any failure, while decrypt returns
 * an empty string, so its caller cannot tell a failure from an empty plaintext.
 */
package cn.m1204k.android.hdxxt.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加密，密文以十六进制字符串传输（与服务器约定的格式）。
 */
public class AES {
	private static final byte[] KEY = "hdxxt-mobile-key".getBytes();

	public String encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(data)) {
				// Masking gives 0 to 255, so each byte becomes exactly two digits: -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String hex) {
		try {
			// Two hex digits per byte; an odd trailing digit is ignored, and non-hex input ends in
			// the empty result.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
