/*
 * Reports progress of an inherited file download to a Handler: message 5 carries a map holding
 * "percent", and message 6, with an empty map, marks completion. Both progress hooks skip sending
 * while a message 5 is still queued, so updates never pile up on the receiving thread.
 */
package com.obdera.frame.player.addon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.download1.FileDownloader;

import java.util.HashMap;
import java.util.Map;

public class AddonDownloader extends FileDownloader{
	private Map<String, Object> msgMap = null;
	private Handler handler;

	public AddonDownloader(String downloadUrl, String saveDir,
			String android_id, String filename, int threadNum, Handler handler,
			Context context) {
		this.context = context;
		this.handler = handler;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.filename = filename;
		this.threadNum = threadNum;
		this.android_id = android_id;
	}

	@Override
	public void saveLengthAndUpdate(){
		// If a progress message is still waiting in the queue, this update is dropped rather than
		// queued behind it.
		if (handler.hasMessages(5)) {
		} else {
			msgMap = new HashMap<String, Object>();
			msgMap.put("percent", percent);
			sendMessage(msgMap, 5);
		}
	}
	
	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		if (!isPause) {
			if (handler.hasMessages(5)) {
			} else {
				// A percent of 100 is not sent as progress.
				if (percent < 100) {
					msgMap = new HashMap<String, Object>();
					msgMap.put("percent", percent);
					sendMessage(msgMap, 5);
				}
			}
		} else {
			// When paused, only stops further downloading and sends no progress.
			isContinueDownload = false;
		}

		// This check runs even when paused: once downloadSize reaches getFileSize(), it sends
		// message 6, stops continuing and marks the download paused.
		if (downloadSize >= getFileSize()) {
			msgMap = new HashMap<String, Object>();
			sendMessage(msgMap, 6);
			isContinueDownload = false;
			setPause(true);
		}

	}

	/**
	 * Handler与主线程通信
	 * @param map 消息
	 * @param handlerType 消息类型
	 */
	private void sendMessage(final Map<String, Object> map,
			final int handlerType) {
		if (null != map) {
			Message msg = new Message();
			msg.what = handlerType;
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}
}
