package com.obdera.lib.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(AES/ECB/PKCS5Padding), 128位密钥取自key的UTF-8字节的MD5摘要.
 * 字符串结果为Base64文本(单行)
 */
public class AES {

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	/**
	 * 加密字符串
	 */
	public static String encrypt(String key, String text) throws Exception {
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密字符串, 密钥不对时抛出BadPaddingException
	 */
	public static String decrypt(String key, String text) throws Exception {
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(bytes, "UTF-8");
	}

	/**
	 * 将下载的文件流加密保存
	 */
	public static boolean encryptFileWithDownload(InputStream in, File saveFile, String key) throws Exception {
		OutputStream out = new FileOutputStream(saveFile);
		try {
			crypt(getCipher(Cipher.ENCRYPT_MODE, key), in, out);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * 导入的文件用课件key解密后再用本机key加密保存, 失败返回false
	 */
	public static boolean encryptFileWithImport(File importFile, File saveFile, String importKey, String key) {
		File tmp = new File(saveFile.getPath() + ".tmp");
		try {
			InputStream in = new FileInputStream(importFile);
			OutputStream out = new FileOutputStream(tmp);
			try {
				crypt(getCipher(Cipher.DECRYPT_MODE, importKey), in, out);
			} finally {
				in.close();
				out.close();
			}
			in = new FileInputStream(tmp);
			try {
				return encryptFileWithDownload(in, saveFile, key);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			tmp.delete();
		}
	}

	/**
	 * 解密文件写入output(从头写, 写完关闭). 先用androidId解密, 失败时用key解密
	 */
	public static boolean decryptFile(File encryptFile, final RandomAccessFile output, String key, String androidId)
			throws Exception {
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				output.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				output.write(b, off, len);
			}
		};
		try {
			try {
				decryptTo(encryptFile, output, out, androidId);
			} catch (BadPaddingException e) {
				decryptTo(encryptFile, output, out, key);
			}
		} finally {
			output.close();
		}
		return true;
	}

	private static void decryptTo(File encryptFile, RandomAccessFile output, OutputStream out, String key)
			throws Exception {
		output.seek(0);
		InputStream in = new FileInputStream(encryptFile);
		try {
			crypt(getCipher(Cipher.DECRYPT_MODE, key), in, out);
		} finally {
			in.close();
		}
		output.setLength(output.getFilePointer());
	}

	private static void crypt(Cipher cipher, InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			byte[] b = cipher.update(buffer, 0, len);
			if (b != null) {
				out.write(b);
			}
		}
		out.write(cipher.doFinal());
	}
}
