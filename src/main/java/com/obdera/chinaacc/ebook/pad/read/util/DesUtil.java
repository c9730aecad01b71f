package com.obdera.chinaacc.ebook.pad.read.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 书内容的DES加解密: Base64(DES/ECB/PKCS5Padding(UTF-8)), 密钥取key的前8个字节
 */
public class DesUtil {

	private static final String CHARSET = "UTF-8";

	private static Cipher getCipher(int mode, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(CHARSET)));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}

	/**
	 * 加密
	 * 
	 * @return Base64文本(单行)
	 */
	public static String encrypt(String data, String key) throws Exception {
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(CHARSET));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密(忽略Base64文本中的换行)
	 */
	public static String decrypt(String data, String key) throws Exception {
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(bytes, CHARSET);
	}
}
