/*
 * Downloads one course video or zip file and reports to a Handler through Message objects. The
 * `what` codes are 5 for progress, -1 for a stall and 6 once all bytes have arrived, followed by 8
 * or 7 depending on whether the import step worked. The superclass supplies the download state
 * (downloadSize, percent, saveFile, pause flags) and calls the two overridden hooks. This class
 * adds a stall counter, a database size update and the post-download processing. A finished zip is
 * unpacked through ZipActivateUtil, while any other file is AES-encrypted into videofile.dat
 * beside it and the original is reset.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.cwarepackage.activate.ZipActivateUtil;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.download1.FileDownloader;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频下载器
 */
public class CwareFileDownloader extends FileDownloader {

	/**
	 * Counted in stalled calls of doBusinessAndUpdatePercent, not in seconds.
	 */
	private static final int TIMEOUT = 50;

	private String cwareID;
	private DownloadBaseService downloadDBService;
	private int index;
	private Handler handler;
	private Map<String, Object> msgMap = null;
	private boolean isImportSuccess = false;
	public String videoId;
	/**
	 * time counts calls since bytes last grew; lastDownloadSize and lastPercent hold the state at
	 * that growth.
	 */
	private int time = 0;
	private int lastPercent = 0;
	private int lastDownloadSize = 0;

	public CwareFileDownloader(int index, String cwareID, String videoId, String downloadUrl, String saveDir, String filename, int threadNum,
			Handler handler, Context context, String android_id, DownloadBaseService downloadDBService) {
		this.context = context;
		this.index = index;
		this.cwareID = cwareID;
		this.videoId = videoId;
		this.handler = handler;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.filename = filename;
		this.threadNum = threadNum;
		this.android_id = android_id;
		this.downloadDBService = downloadDBService;
	}

	/**
	 * Leaves handler, database service and cwareID unset; reDownloadEncryptFile reads only the
	 * fields set here plus the connection.
	 */
	public CwareFileDownloader(String downloadUrl, String saveDir, String android_id) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.android_id = android_id;
	}

	public String getCwareID() {
		return cwareID;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void saveLengthAndUpdate() {
		downloadDBService.updateSize(cwareID, videoId, fileSize);
		// A type-5 message still queued means the Handler has not caught up, so no second progress
		// message is posted.
		if (!handler.hasMessages(5)) {
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			msgMap.put("percent", percent);
			sendMessage(msgMap, 5);
		}
	}

	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		// 如果下载大小没有发生改变 计时
		if (downloadSize > lastDownloadSize) {
			time = 0;
			lastDownloadSize = downloadSize;
			lastPercent = percent;
		}
		if (!isPause) {
			// While a type-5 message is queued, time does not rise either, which slows the count
			// toward the stall.
			if (!handler.hasMessages(5) && percent < 100) {
				time++;
				msgMap = new HashMap<String, Object>();
				// Example: once bytes stop arriving, the 51st counted call with an unchanged
				// percent posts -1 and pauses the download.
				if (lastPercent == percent && time > TIMEOUT) {
					sendMessage(msgMap, -1);
					isContinueDownload = false;
					setPause(true);
				} else {
					msgMap.put("downloadSize", downloadSize);
					msgMap.put("size", getFileSize());
					msgMap.put("percent", percent);
					sendMessage(msgMap, 5);
				}
			}
		} else {
			isContinueDownload = false;
		}
		// Checked even when paused, so a download that reached its full size is still processed.
		if (downloadSize >= getFileSize()) {
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			sendMessage(msgMap, 6);
			boolean isSuccess = false;
			if (downloadUrl.contains(".zip")) {
				String zipFilePath = saveFile.getAbsolutePath();
				isImportSuccess = ZipActivateUtil.upZip(zipFilePath, cwareID, android_id);
			} else {
				// The encrypted copy goes into the same directory as saveFile under a fixed name.
				File file = new File(saveFile.getParent(), "videofile.dat");
				try {
					InputStream in = new FileInputStream(saveFile);
					isSuccess = AES.encryptFileWithDownload(in, file, android_id);
					// 文件加密后记录视频加解密的固定串
					if (isSuccess) {
						DownloadPreference.getInstance().write(cwareID + StringUtil.formatVid(videoId), android_id);
					}
					in.close();
					// 置空CC文件
					if (isSuccess) {
						// Reached only after encryption succeeded, so a failed encryption leaves
						// the downloaded file as it was.
						FileUtil.resetFile(saveFile.getAbsolutePath());
						isImportSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both outcomes stop further downloading and pause; they differ only in the message
			// code, 8 or 7.
			if (isImportSuccess) {
				this.msgMap = new HashMap<String, Object>();
				sendMessage(this.msgMap, 8);
				isContinueDownload = false;
				setPause(true);
			} else {
				this.msgMap = new HashMap<String, Object>();
				sendMessage(this.msgMap, 7);
				isContinueDownload = false;
				setPause(true);
			}

		}

	}

	private void sendMessage(Map<String, Object> map, int eventType) {
		// A null map sends nothing; otherwise the identifying keys are added so the Handler can
		// tell downloads apart.
		if (map != null) {
			Message message = new Message();
			message.what = eventType;
			map.put("cwareID", cwareID);
			map.put("index", index);
			map.put("videoId", videoId);
			message.obj = map;
			handler.sendMessage(message);
		}
	}

	public boolean isImportSuccess() {
		return isImportSuccess;
	}

	public void setImportSuccess(boolean isImportSuccess) {
		this.isImportSuccess = isImportSuccess;
	}

	public boolean reDownloadEncryptFile() throws Exception {
		boolean isSuccess = false;
		// Encrypts the response stream straight into videofile.dat without writing saveFile;
		// returns false if connecting fails or no stream is returned.
		if (connect(downloadUrl)) {
			File file = new File(saveDir, "videofile.dat");
			InputStream in = conn.getInputStream();
			if (in != null) {
				isSuccess = AES.encryptFileWithDownload(in, file, android_id);
				in.close();
			}
		}
		return isSuccess;
	}
}
