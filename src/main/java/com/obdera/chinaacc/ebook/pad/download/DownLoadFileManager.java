/*
 * Holds one zip being downloaded into a fixed folder on external storage. The constructor creates
 * the folder, opens the file for read/write and presizes it. write sends bytes through the file
 * channel at its current position and adds them to downLoadSize, and release closes the file. If
 * opening fails, the exception is printed, randomFile stays null and later writes are ignored.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.os.Environment;

import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 下载zip保存的文件
 */
public class DownLoadFileManager {
	
	private RandomAccessFile randomFile;
	private File zipFile;
	
	
	private long downLoadSize;
	private long fileSize;
	public DownLoadFileManager(String fileName, long fileSize) {
		try {
			File dir = createDownLoadDir();
			zipFile = new File(dir, fileName);
			randomFile = new RandomAccessFile(zipFile, "rw");
			// With fileSize 1000 the file is 1000 bytes long before any data arrives. The position
			// stays 0, so writes fill it from the start.
			randomFile.setLength(fileSize);
			this.fileSize = fileSize;
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void write(byte[] buff, int len) {
		try {
			if (randomFile == null) {
				return;
			}
			randomFile.getChannel().write(ByteBuffer.wrap(buff, 0, len));
			downLoadSize += len;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 创建下载zip文件夹
	 * 
	 * @return
	 */
	private File createDownLoadDir() {
		String cachePath = Environment.getExternalStorageDirectory().getPath();
		File dir = new File(cachePath + File.separator+ PathUtil.getPathBookDownload());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long totalSize) {
		this.fileSize = totalSize;
	}
	
	public long getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(long downLoadSize) {
		this.downLoadSize = downLoadSize;
	}
	
	/**
	 * Nulling randomFile afterwards turns later write calls into no-ops.
	 */
	public void release(){
		try {
			if (randomFile != null) {
				randomFile.close();
			}
			randomFile = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public RandomAccessFile getRandomFile(){
		return randomFile;
	}
	
	public File getZipFile(){
		return zipFile;
	}
	
	
}
