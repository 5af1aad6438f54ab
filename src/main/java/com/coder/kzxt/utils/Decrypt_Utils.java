/*
 * Decodes Base64 text and decrypts it with DES/CBC/PKCS5Padding, using the key's UTF-8 bytes both
 * as the key material and, from the first 8 bytes, as the IV. Every failure returns "", so callers
 * never handle exceptions.
 */
package com.coder.kzxt.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * 服务器返回的数据是DES加密后再Base64编码的文本，这里解密
 * DES/CBC/PKCS5Padding，密钥与向量都是key的8个字节
 */
public class Decrypt_Utils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 解密
	 * @param key 密钥（8个字节）
	 * @param text Base64编码的密文
	 * @return 明文；text为空或解密失败时返回""
	 */
	public static String decode(String key, String text) {
		if (key == null || text == null || text.trim().length() == 0) {
			return "";
		}
		try {
			byte[] keyBytes = key.getBytes(UTF_8);
			// DESKeySpec reads the first 8 bytes and throws for fewer than 8; the catch below
			// turns that into "".
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// This also needs at least 8 bytes from offset 0, so a short key fails here too.
			IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(keySpec), iv);
			byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
			// doFinal throws when the padding does not check out, as happens with a wrong key;
			// that failure also returns "".
			return new String(cipher.doFinal(data), UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
