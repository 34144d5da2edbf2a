/*
 * Errors are thrown, not caught: bad Base64, a key that is not 8 bytes, or bad padding reach the
 * caller. PublicUtils.getJsonString and RegisterPhoneActivity turn these into failure results.
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Decrypt_Utils {

	/**
	 * 服务器的应答是 DES 密文（CBC，向量即密钥）的 Base64，key 为 8 字节
	 */
	public static String decode(String key, String data) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"),
				new IvParameterSpec(keyBytes));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)),
				"UTF-8");
	}
}
