/*
 * Downloads one HTTP resource with several threads into a preallocated local file and keeps each
 * thread's progress in FileService records so an interrupted download can resume. download() first
 * runs connectAndGetFileSize(), which opens the connection (retrying through a resolved IP if
 * needed), reads the length, drops records that no longer match the local file, restores
 * per-thread progress and computes the block size. It then starts a DownloadThread for each
 * unfinished block and polls them, restarting failed ones and reporting progress through the two
 * abstract hooks. Subclasses must set context, android_id, downloadUrl, threadNum, filename and a
 * save directory before calling download().
 */
package com.obdera.frame.download1;

import android.content.Context;

import com.android.volley.ex.IpGetter;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载器
 */

public abstract class FileDownloader {
	private static final String TAG = "FileDownloader";
	protected String android_id;// 设备标识码
	protected Context context;// 上下文
	private FileService fileService;// 本地数据库的业务Bean
	private String domain = ""; // 解析出的域名
	private String ip = ""; // 解析出的IP
	protected String downloadUrl; // 下载路径
	/**
	 * Key for the FileService records; left unchanged if AES.encrypt throws.
	 */
	private String encryptDownloadUrl = ""; // 加密的下载路径
	protected int threadNum;// 线程数
	/**
	 * Created in connectAndGetFileSize(), so getThreadSize() only works once download() has begun.
	 */
	private DownloadThread[] threads;// 根据线程数设置下载线程池
	protected String filename;// 保存到本地的文件名
	protected String saveDir;// 保存路径
	protected int percent;// 百分比
	protected File saveFile;// 下载的文件

	@Deprecated
	// 已经由saveDir代替
	protected File fileSaveDir;// 下载路径

	protected HttpURLConnection conn = null;// 链接

	/**
	 * Sum of restored per-thread lengths plus everything passed to append().
	 */
	protected int downloadSize = 0;// 下载的总大小
	/**
	 * Bytes per thread, the ceiling of fileSize / threadNum.
	 */
	protected int block;// 下载块大小
	protected int fileSize = 0;// 文件总大小

	/** 缓存各线程下载的长度 */
	protected Map<Integer, Integer> threadidAndLength = new ConcurrentHashMap<Integer, Integer>();

	/** 下载是否暂停 */
	protected boolean isPause = false;
	/** 是否继续下载(通过循环) */
	protected boolean isContinueDownload = true;

	/** 每轮循环的间隔 */
	protected int updateFrequency = 1000;

	/** 是否暂停 */
	public boolean isPause() {
		return isPause;
	}

	/** 暂停 */
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * 获取线程数
	 * 
	 * @return
	 */
	public int getThreadSize() {
		return threads.length;
	}

	/** 获取文件大小 */
	public int getFileSize() {
		return fileSize;
	}

	/** 累计已下载大小 */
	protected synchronized void append(int size) {
		// Synchronized so concurrent callers do not lose increments.
		downloadSize += size;
	}

	/** 更新指定线程最后下载的位置 */
	protected synchronized void update(int threadId, int pos) {
		// The in-memory value and the persisted record are updated together; the persisted one is
		// what the next run restores.
		this.threadidAndLength.put(threadId, pos);
		this.fileService.update(encryptDownloadUrl, threadId, pos);
	}

	/**
	 * 连接文件测试http访问
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 * @throws Exception
	 */
	public boolean connect(String path) throws Exception {
		URL url = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", path);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", Volley.UserAgent);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			// Any status other than 200, including 206, counts as a failure and triggers the IP
			// retry below.
			int code = conn.getResponseCode();
			Logger.i(TAG, "响应码" + code);
			if (code != 200) {
				throw new Exception("responseCode not equal 200 ");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "换IP重试连接");
			// Fallback: resolve the host to IPs, rewrite the URL to the first IP and send the
			// original domain in the Host header so the server still sees the host name.
			// downloadUrl is overwritten here, so download() and every DownloadThread then use the
			// IP form.
			IpGetter ipGetter = new IpGetter();
			// 获取域名
			domain = url.getHost();
			// 根据域名获取ip
			List<String> ips = ipGetter.getIPs(domain);
			if (ips == null || ips.size() == 0) {
				throw new RuntimeException("未获取到ip列表");
			}
			ip = ips.get(0);
			downloadUrl = StringUtil.getIPUrlByDomain(path, ip);
			Logger.i(TAG, "ip地址=" + downloadUrl);
			try {
				url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();

				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", downloadUrl);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("User-Agent", Volley.UserAgent);
				conn.setRequestProperty("Connection", "Keep-Alive");
				// 设置请求头的域名
				conn.setRequestProperty("Host", domain);
				conn.connect();
				int code = conn.getResponseCode();
				Logger.i(TAG, "响应码" + code);
				if (code != 200) {
					throw new Exception("responseCode not equal 200 ");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// When both attempts fail, only this generic RuntimeException reaches the caller;
				// the causes are just printed.
				throw new RuntimeException("ip重试连接失败");
			}
		}
		// Either returns true or throws, never false.
		return true;
	}

	/**
	 * 链接并获取文件大小
	 * 
	 * @throws Exception
	 */
	private void connectAndGetFileSize() throws Exception {
		// 加密下载url
		try {
			// Computed before connect() may rewrite downloadUrl, so records stay keyed by the
			// original URL.
			encryptDownloadUrl = AES.encrypt(android_id, downloadUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// threadNum must be positive; with 0 the block computation below throws
		// ArithmeticException.
		threads = new DownloadThread[threadNum];

		if (connect(downloadUrl)) { // 纯粹是获取文件大小
			// getContentLength() gives -1 when the length is unknown or too large for an int,
			// which the check below rejects.
			fileSize = conn.getContentLength();// 根据响应获取文件大小
			if (fileSize <= 0)
				throw new RuntimeException("Unkown file size ");

			// saveDir takes precedence over the deprecated fileSaveDir; one of them must be set or
			// saveFile may be null below.
			if (StringUtil.isNotNull(saveDir)) {
				FileUtil.createFolder(saveDir);
				saveFile = new File(saveDir, filename);// 保存文件
			} else if (fileSaveDir != null) {
				saveDir = fileSaveDir.getPath();
				saveFile = new File(fileSaveDir, filename);// 保存文件
			}

			fileService = new FileService(context);

			// 判断文件大小是否有变化
			if (saveFile.exists()) { // 判断文件存不存在
				// download() preallocates the file to fileSize, so a file with the same length is
				// taken as the same download; a different length restarts from scratch.
				if (saveFile.length() != fileSize) { // 判断长度一致不一致
					final long fileSizetemp = saveFile.length();
					Logger.w(TAG, "文件大小变化，上次%", fileSizetemp);
					saveFile.delete();
					fileService.delete(encryptDownloadUrl);// 删除临时记录
				}
			} else {
				// With no local file, any old records are useless and are removed.
				fileService.delete(encryptDownloadUrl);// 删除临时记录
			}

			// 读取临时记录信息
			Map<Integer, Integer> logdata = fileService
					.getData(encryptDownloadUrl);
			if (logdata.size() > 0) {// 有数据说明临时记录存在
				for (Map.Entry<Integer, Integer> entry : logdata.entrySet())
					threadidAndLength.put(entry.getKey(), entry.getValue());
			}

			// Progress is restored only when there is one record per thread (ids 1..n); otherwise
			// download() starts over from zero.
			if (threadidAndLength.size() == threads.length) {
				for (int i = 0; i < threads.length; i++) {
					downloadSize += threadidAndLength.get(i + 1); // 实际已下载的大小
				}
			}

			// 初始化每个线程下载字节长度
			// 每个线程应该下载字节数，不能整除时块大小为文件大小/线程数+1
			block = (fileSize % threads.length) == 0 ? fileSize / threads.length
					: fileSize / threads.length + 1;
			// 文件下载百分比
			percent = (int) (((float) downloadSize / (float) getFileSize()) * 100);
			// Example: fileSize 10 with 3 threads gives 10 % 3 = 1, so block is 3 + 1 = 4 and the
			// blocks cover 12 bytes, at least the whole file. Percent: 250 of 1000 bytes gives 25.
			Logger.i(TAG, "文件总大小" + fileSize + "，下载块大小" + block);
			// Subclass hook, called once size, block and percent are known.
			saveLengthAndUpdate();
		}
	}

	public abstract void saveLengthAndUpdate();

	public abstract void doBusinessAndUpdatePercent() throws Exception;

	public int download() throws Exception {
		connectAndGetFileSize();

		// 将文件长度设置为fileSize
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
		// Always true here, because connectAndGetFileSize() throws on a non-positive size.
		if (fileSize > 0)
			randOut.setLength(fileSize);
		randOut.close();
		URL url = new URL(downloadUrl);

		// Restored data does not cover every thread, so each thread starts at 0.
		if (threadidAndLength.size() != threads.length) {
			// 正常下载
			threadidAndLength.clear();
			for (int i = 0; i < threads.length; i++) { // 初始化每条线程已经下载的数据长度
				threadidAndLength.put(i + 1, 0);
			}

			// 从头开始下载
			downloadSize = 0;
		}

		// 开始下载
		for (int i = 0; i < threads.length; i++) {// 建立线程并执行,i的线程id都从1开始
			int downLength = threadidAndLength.get(i + 1);// 线程i下载的长度
			// Threads whose block is done, or all threads once the file is complete, get a null
			// slot and are skipped by the poll loop.
			if (downLength < block && downloadSize < fileSize) { // 文件还有未下载完毕的

				// 初始化特定id的线程
				threads[i] = new DownloadThread(this, url, saveDir, filename,
						block, threadidAndLength.get(i + 1), i + 1, domain);
				// 设置优先级
				threads[i].setPriority(7);
				// 启动线程下载文件
				threads[i].start();

			} else {
				// 线程不需要下载
				threads[i] = null;
			}
		}

		// 先删除临时记录
		fileService.delete(encryptDownloadUrl);
		// 将初始化的各线程长度与下载url保存到数据库中
		fileService.save(encryptDownloadUrl, threadidAndLength);
		// 循环判断所有线程是否完成下载
		while (isContinueDownload) {
			// Sleeps first, so at least one interval passes before the first check.
			Thread.sleep(updateFrequency);
			// Cleared, then set again if any started thread is unfinished; the loop ends when all
			// non-null threads report finished.
			isContinueDownload = false;// 先把标志位设置为false，等待下面判断

			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null && !threads[i].isFinish()) {// 如果发现线程未完成下载
					isContinueDownload = true;// 设置标志为true
					// A failed thread is replaced by a new one starting from its last recorded
					// length, so it resumes rather than restarting its block.
					if (threads[i].isError()) {// 如果线程出现异常，下载失败，重新下载,，即重新开始线程
						// 初始化特定id的线程
						threads[i] = new DownloadThread(this, url, saveDir,
								filename, block,
								threadidAndLength.get(i + 1), i + 1, domain);

						// 设置优先级
						threads[i].setPriority(7);

						// 启动线程下载文件
						threads[i].start();
					}
				}
			}

			// Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
			percent = (int) (((float) downloadSize / (float) fileSize) * 100);
			Logger.i(TAG, "已下载" + downloadSize + "，百分比" + percent);
			// Called every round; an exception here ends download() with the records kept.
			doBusinessAndUpdatePercent();
		}

		// ----下载结束

		if (!isPause) {
			// 下载结束，清除本地记录
			fileService.delete(encryptDownloadUrl);
		}
		// The service is closed only on completion or pause; otherwise it stays open.
		if (percent >= 100 || isPause) {
			closeFileService();
		}
		// This is the byte count, not the percentage.
		return downloadSize;
	}

	/** 关闭数据库连接 */
	public void closeFileService() {
		if (this.fileService != null)
			this.fileService.close();
	}
}
