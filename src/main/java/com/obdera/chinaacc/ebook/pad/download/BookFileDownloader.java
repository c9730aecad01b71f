/*
 * Downloads a book archive through the FileDownloader base class, posts progress and outcome
 * messages to a Handler, and unzips the archive once the download is complete and a key request
 * has been answered. saveLengthAndUpdate starts the key request over Volley and saves the file
 * size. Each call to doBusinessAndUpdatePercent reports progress, counts checks without progress,
 * and, when the size is reached, waits on a latch for the key response before extracting. Handler
 * `what` codes are 5 for progress, 6 when the download size reaches the file size, -1 for a stall,
 * and 7 or 8 for a failed or successful unzip.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.shopping.task.BookKeyRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.download1.FileDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BookFileDownloader extends FileDownloader {
	
	// 进度无变化的最大检查次数，超过即视为下载超时
	private static final int TIMEOUT = 50;
	private Handler handler;
	private String bookid;
	private Map<String, Object> msgMap = null;
	private boolean isImportSuccess=false;
	/**
	 * Counts progress checks since downloadSize last grew; compared against TIMEOUT.
	 */
	private int time =0;
	private int lastPercent = 0;
	private int lastDownloadSize = 0;
	private DownloadBaseService downloadDBService;
	/**
	 * Written only by the key callback; stays null if the response has no usable key or the
	 * request fails.
	 */
	private String key;
	// 秘钥请求应答(成功或失败)后放行解压
	private final CountDownLatch keyAnswered = new CountDownLatch(1);
	
	public BookFileDownloader(String bookid, String downloadUrl, String saveDir,
			String filename, int threadNum, Handler handler, Context context,String android_id,DownloadBaseService downloadDBService)
			throws Exception {
		super();
		this.context = context;
		this.handler = handler;
		this.bookid = bookid;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.filename = filename;
		this.threadNum = threadNum;
		this.android_id = android_id;
		this.downloadDBService = downloadDBService;
	}

	public String getBookid() {
		return bookid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	@Override
	public void saveLengthAndUpdate(){
		try {
			// The key request runs alongside the download, and its callbacks release keyAnswered.
			startBookKey(bookid);
			downloadDBService.updateSize(bookid, fileSize);
			// A pending code-5 message means one update is already queued, so no second one is
			// added.
			if(!handler.hasMessages(5)){
				msgMap = new HashMap<String,Object>();
				msgMap.put("downloadSize", downloadSize);
				msgMap.put("size", getFileSize());
				msgMap.put("percent", percent);
				sendMessage(msgMap, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
			// Any growth in bytes resets the stall counter.
			if (downloadSize > lastDownloadSize) {
				time = 0;
				lastDownloadSize = downloadSize;
			}
			if (!isPause) {
				if (!handler.hasMessages(5) && percent<=100) {
					time+=1;
					msgMap = new HashMap<String,Object>();
					// Example: downloadSize stuck and percent at 40 for 51 checks gives time 51 >
					// 50, so code -1 is sent and the download is paused.
					if (lastPercent == percent && time>TIMEOUT) {
						sendMessage(msgMap, -1);
						isContinueDownload = false;
						setPause(true);
					} else {
						lastPercent = percent;
						msgMap.put("downloadSize", downloadSize);
						msgMap.put("size", getFileSize());
						msgMap.put("percent", percent);
						sendMessage(msgMap, 5);
					}
				}
			} else {
				isContinueDownload = false;
			}
			
			// This check also runs while paused.
			if (downloadSize >= getFileSize()) {
				msgMap = new HashMap<String,Object>();
				msgMap.put("downloadSize", downloadSize);
				msgMap.put("size", getFileSize());
				sendMessage(msgMap, 6);
				
				String filepath = AppUtil.getSDPath()+File.separator+PathUtil.getPathBook()+File.separator+bookid; 
				String zipPath = saveDir + File.separator + filename;//下载的文件路径
				// Blocks this thread until either Volley callback counts down, so extraction sees
				// whatever key was set; the key may still be null.
				keyAnswered.await();
				extracting(filepath, zipPath, key);//解压
			}

	}

	/**
	 * Both outcomes pause the download; on success the zip is deleted first. The exception thrown
	 * on failure is caught below, so callers see no exception.
	 */
	private void extracting(String filePath,final String zipPath,final String key) {
		Logger.i("main", "下载zip文件路径:"+zipPath+", 解压文件到:"+filePath);
		try {
			isImportSuccess = AppUtil.unZipFile(zipPath, filePath, key);
			Logger.i("main", "----------解压完成-------isImportSuccess:::"+isImportSuccess);
			if (isImportSuccess) {
				AppUtil.deleteFile(zipPath);
				msgMap = new HashMap<String,Object>();
				sendMessage(msgMap, 8);
				setPause(true);//结束下载
			}else{
				msgMap = new HashMap<String,Object>();
				sendMessage(msgMap, 7);
				setPause(true);//结束下载
				throw new Exception("file import fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void sendMessage(Map<String,Object> msgMap,int what){
		if(msgMap != null){
			Message msg = new Message();
			msg.what = what;
			// Tags every message with the book id so the handler can tell downloads apart; a null
			// map sends nothing.
			msgMap.put("bookid", bookid);
			msg.obj = msgMap;
			handler.sendMessage(msg);
		}
	}

	private void startBookKey(final String ebookid) {
		String time = DateUtil.getString(new Date());
		// Signs the request with an MD5 of book id, current time string and person key; the same
		// time string is sent as a parameter.
		String pkey = MD5.getMD5(ebookid + time + PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);

		map.put("time", time);
		map.put("ebookid", ebookid);
		map.put("uid", PageExtra.getUid());

		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/getEbookKey.shtm", map);
		BaseApplication
				.getInstance()
				.getRequestQueue()
				.add(new BookKeyRequest(url, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						if (StringUtil.isNotNull(response)) {
							if (response.contains("code")) {
								JSONObject jo;
									
									try {
										jo = new JSONObject(response);
										String code = jo.getString("code");
										// Only code "1" yields a key. A key shorter than 4
										// characters makes substring throw, which is caught and
										// leaves key unset.
										if ("1".equals(code)) {
										String info = jo.getString("key");
										
										if (info != null && !"".equals(info)) {
											// 解压密钥取返回值的前4位和后4位
											String str1 = info.substring(0, 4);
											// Example: "ABCD1234WXYZ" gives "ABCD" and "WXYZ", so
											// key becomes "ABCDWXYZ".
											String str2 = info.substring(
													info.length() - 4,
													info.length());
											key = str1+str2;
											
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						// Reached on every response path, including parse failures, so the await
						// in the download loop cannot hang on a bad response.
						keyAnswered.countDown();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.i("BookDownloadService", bookid+"-----获取秘钥--失败!!!-----");
						// The error path must also release the latch, otherwise extraction would
						// wait forever.
						keyAnswered.countDown();
					}
				}));

	}
	
	/**
	 * 解压文件
	 * 
	 * @param outputDir
	 *            解压到的目录
	 * @param zipFilePath
	 *            要解压的目标文件
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void upzipCwarepacakge(String outputDir, String zipFilePath)
			throws IOException, FileNotFoundException {
		Logger.e("main", "outputDir::" + outputDir);
		Logger.e("main", "zipFilePath::" + zipFilePath);
		// Reads entries in order until getNextEntry returns null; entries that resolve outside
		// outputDir are skipped, not written.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
		File baseDir = new File(outputDir + File.separator);
		while (true) {
			ZipEntry z = in.getNextEntry();
			if (z != null) {
				String name = z.getName();
				if (z.isDirectory()) {
	
					// Directory entry names end in a separator, which is removed before building
					// the folder path.
					name = name.substring(0, name.length() - 1);
					File folder = new File(outputDir + File.separator + name);
					if (!isInsideDir(baseDir, folder)) {
						in.closeEntry();
						continue;
					}
					folder.mkdirs();
				} else {
					File file = new File(outputDir + File.separator + name);
					if (!isInsideDir(baseDir, file)) {
						in.closeEntry();
						continue;
					}
					Logger.e("main", "file::" + file.getAbsolutePath());
					file.getParentFile().mkdirs();
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					int byteread = 0; // 读出的字节数
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the current entry, not the whole archive, so
					// the copy stops per file in 1024-byte chunks.
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
						out.flush();
					}
	
					out.close();
				}
			} else {
				break;
			}
		}
		in.close();
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator in the
	 * prefix keeps a sibling such as "/data/bookX" from matching base "/data/book".
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

}
