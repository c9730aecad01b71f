package com.obdera.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.lib.crypto.AES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建目录(含上级目录), 目录已存在或创建成功返回true
	 */
	public static boolean createFolder(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean hasFolder(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * 删除文件或目录(连同目录下所有文件)
	 */
	public static void delete(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 清空文件内容
	 */
	public static void resetFile(String path) {
		try {
			new FileOutputStream(path).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 保存文本, key不为空时先用AES加密
	 */
	public static boolean writeFile(String path, String content, String key) {
		OutputStream out = null;
		try {
			if (StringUtil.isNotNull(key)) {
				content = AES.encrypt(key, content);
			}
			File file = new File(path);
			createFolder(file.getParent());
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 修改文件权限, 如chmod("777", path)
	 */
	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按扩展名(如".zip")过滤文件
	 */
	public static FilenameFilter getFileExtensionFilter(final String extension) {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(extension.toLowerCase());
			}
		};
	}

	/**
	 * 通知媒体库扫描目录下的文件
	 */
	public static void scanFolder(Context context, String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanFolder(context, file.getAbsolutePath());
			} else {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
