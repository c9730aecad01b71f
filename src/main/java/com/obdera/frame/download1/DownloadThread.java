/*
 * Downloads one block of a file into a shared local file with an HTTP Range request, so several
 * threads can fill disjoint parts of it. Thread n, counting from 1, owns bytes block*(n-1) to
 * block*n-1 and resumes from downloadedLength within its block. Progress is reported to the
 * FileDownloader after every write, and the outcome is read back by polling isFinish and isError.
 */
package com.obdera.frame.download1;

import com.android.volley.toolbox.Volley;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	private File saveFile;
	private URL downUrl;
	private int block;
	private int threadId = -1;
	private int downloadedLength;
	private boolean isFinish = false;
	/** 自己定义是否发生异常 */
	private boolean isError = false;
	private FileDownloader downloader;
	private String domain = "";

	public DownloadThread(FileDownloader downloader, URL downUrl, String saveDir, String fileName, int block, int downloadedLength, int threadId, String domain) {
		this.downUrl = downUrl;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downloadedLength = downloadedLength;
		this.domain = domain;
		saveFile = new File(saveDir, fileName);
	}

	@Override
	public void run() {
		// If the block is already complete, the thread returns without setting either flag.
		if (downloadedLength < block) {// 未下载完成

			// With block=1000, threadId=2 and downloadedLength=300, the request starts at byte
			// 1300.
			int threadDownloadedPosition = block * (threadId - 1) + downloadedLength;// 该线程下载的开始位置
			HttpURLConnection http ;
			try {
				http = (HttpURLConnection) downUrl.openConnection();
				http.setConnectTimeout(10000);
				http.setRequestMethod("GET");

				http.setRequestProperty("Accept", "*/*");

				http.setRequestProperty("Accept-Language", "zh-CN");

				http.setRequestProperty("Referer", downUrl.toString());

				http.setRequestProperty("Charset", "UTF-8");
				// 构造每个线程下载的结束和开始位置
				int downloadedPosition = block * threadId - 1;
				if (downloadedPosition > downloader.getFileSize()) {
					downloadedPosition = downloader.getFileSize();
				}
				http.setRequestProperty("Range", "bytes=" + threadDownloadedPosition + "-" + downloadedPosition);
				http.setRequestProperty("User-Agent", Volley.UserAgent);
				http.setRequestProperty("Connection", "Keep-Alive");
				if(StringUtil.isNotNull(domain)){
					http.setRequestProperty("Host", domain);
				}
				Logger.i(TAG, "线程id"+threadId + "开始位置" +threadDownloadedPosition  + "，结束位置" + downloadedPosition);
				http.connect();
			} catch (IOException e1) {
				e1.printStackTrace();
				isError = true;
				return;
			}

			InputStream inStream;
			try {
				int responseCode = http.getResponseCode();
				Logger.i(TAG,"线程id" +  threadId +  "，响应码=" + responseCode);
				// Only a partial response is accepted. Any other code, including a full 200
				// response, marks the thread as failed.
				if (responseCode == 206) {// 206：响应部分内容
					inStream = http.getInputStream();
					byte[] buffer = new byte[1024 * 100];
					int offset = 0;
					// Each thread seeks to its own offset, so writes to the shared file don't
					// overlap. rwd mode writes content to the device synchronously.
					RandomAccessFile threadfile = new RandomAccessFile(this.saveFile, "rwd");
					threadfile.seek(threadDownloadedPosition);
					while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
						// On pause the chunk just read is not written, and the loop exit still
						// leads to isFinish being set.
						if (downloader.isPause()) {// 判断是否停止
							break;
						}
						threadfile.write(buffer, 0, offset);
						downloadedLength += offset;
						// update receives this thread's running total, while append receives only
						// the bytes just written.
						downloader.update(this.threadId, downloadedLength);
						downloader.append(offset);
					}
					threadfile.close();
					inStream.close();
					isFinish = true;
					return;
				}
				Logger.w(TAG,"线程id" +  threadId + "，异常状态码" + responseCode);
				isError = true;
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				Logger.e(TAG,"线程id" + threadId + "，异常" + e.toString());
				return;
			}
		}
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

}
