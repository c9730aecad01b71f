package com.obdera.lib.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密(课件包中的配置文件)
 */
public class DES {

	/**
	 * 无填充解密: Base64文本 -> DES/ECB/NoPadding(密钥取key的前8个字节) -> UTF-8, 去掉末尾补的0
	 */
	public static String decryptWithNo(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		int len = bytes.length;
		while (len > 0 && bytes[len - 1] == 0) {
			len--;
		}
		return new String(bytes, 0, len, "UTF-8");
	}
}
