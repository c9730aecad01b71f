/*
 * Activates an imported course package for this device. upZip picks the package config whose cwid
 * matches the CWARE row for cwareID, and doNewZips then does the work: it extracts the zip, copies
 * its img folder up, rewrites timepoint.xml and paper.xml, encrypts the video, records the
 * activation and deletes leftovers. These steps must run in that order, because the XML reads and
 * the image copy need the extracted files, and the cleanup removes videofile.key, which encryption
 * reads. checkHasZip and checkHasZipNoTip are separate pre-checks that the network is up and the
 * import directory holds a .zip file.
 */
package com.obdera.frame.cwarepackage.activate;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperUtil;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.DES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压并处理课程包
 * 
 */
public class ZipActivateUtil {
	
		private static final String TAG = "ZipActivateUtil";
		/**
		 * 解压并且按课件包处理
		 * @param zipFilePath 压缩包路径
		 * @param android_id 机器码
		 * @return
		 */
		public static boolean upZip(String zipFilePath, String cwareID,String android_id) {
			if (StringUtil.isEmpty(zipFilePath)) {
				Logger.e(TAG, "压缩包路径为空!");
				return false;
			}
			// 解析出包含的课件信息
			List<Config> configList = ConfigParser.getNewConfigs(zipFilePath);
			if (configList == null) {
				return false;
			}
			boolean result = false;
			// 根据cwareID找到对应的课件并处理
			int count = configList.size();
			if (count > 0) {
				Logger.i(TAG, "Config数量为" + count);
				// When no config matches the stored cwid, result stays false and nothing is
				// extracted.
				Config config = getConfigByCwareID(configList, cwareID);
				if (config != null) {
					// The zip's parent folder is stripped twice. For example,
					// "/sd/course/12/v.zip" gives videoDir "/sd/course/12" and cwareDir
					// "/sd/course". The path needs at least two "/" characters, otherwise
					// lastIndexOf returns -1 and substring throws.
					String videoDir = zipFilePath.substring(0, zipFilePath.lastIndexOf("/"));
					String cwareDir = videoDir.substring(0, videoDir.lastIndexOf("/"));
					result = doNewZips(config, cwareDir, zipFilePath, android_id);
				}
			}
			Logger.i(TAG, "解压课件包的结果为" + result);
			return result;
		}

		
		/**
		 * 处理课件包
		 * @param config 课件配置
		 * @param cwareDir 课件的目录
		 * @param zipFilePath 课件包路径
		 * @param android_id 机器码
		 * @return true/false
		 */
		public static boolean doNewZips(Config config, String cwareDir, String zipFilePath,
				String android_id) {
			boolean isOk = false;
			String videoDir = cwareDir + File.separator + StringUtil.formatVid(config.getVideoId());
			// The zip's entries are expected to sit under a top-level folder named after the cwId,
			// so they land in cwIdDir once extracted into videoDir.
			String cwIdDir = videoDir + File.separator + config.getCwId(); // cwIdDir即解压目录
			FileUtil.createFolder(videoDir); // 创建目录
			// 解压
			try {
				// 解压覆盖课件包到新目录
				upzipCwarepacakge(videoDir, zipFilePath);
				// img文件夹移动到课件包下
				moveImg(videoDir, config.getCwId());
				// 处理timpoioint.xml
				String time = DES.decryptWithNo(XmlUtil.parseInputStream(new FileInputStream( new File(cwIdDir, "timepoint.xml"))), "E4HD9h4D");
				FileOutputStream timeOut = new FileOutputStream(videoDir + File.separator + "timepoint.xml");
				timeOut.write(time.getBytes());
				timeOut.close();
				// 处理paper.xml
				String paper = DES.decryptWithNo(XmlUtil.parseInputStream( new FileInputStream(new File(cwIdDir, "paper.xml"))), "E4HD9h4D");
				// 替换为Import导入的img路径
				paper = PaperUtil.replaceWithImport(paper, videoDir);
				// paper.xml is stored AES-encrypted with android_id as the key, after its image
				// paths are rewritten to videoDir.
				paper = AES.encrypt(android_id, paper);
				FileOutputStream paperOut = new FileOutputStream(videoDir + File.separator + "paper.xml");
				paperOut.write(paper.getBytes());
				paperOut.close();
				// 将视频加密
				boolean encryptR = encryptVideoFile(config.getCwId(), videoDir, android_id);
				// The activation record (key cwareId + formatted video id, value android_id) and
				// the cleanup happen only when video encryption succeeds. On failure the zip and
				// extracted files are kept.
				if (encryptR) {
					ActivatePreference.getInstance()
							.write(config.getCwareId() + StringUtil.formatVid(config.getVideoId()), android_id);
					isOk = true;
					// 激活成功，删除zip包、多余的文件
					deleteFilesAfterActivate(zipFilePath, videoDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "解压并处理课件包异常" + e.toString());
			}
			return isOk;
		}
		
		/**
		 * 激活成功后，删除多余的文件和目录
		 * @param zipFilePath zip包路径
		 * @param videoDir 视频目录
		 */
		private static void deleteFilesAfterActivate(String zipFilePath, String videoDir) {
			// 删除解压包
			FileUtil.delete(zipFilePath);
			// 删除解密文件
			FileUtil.delete(videoDir + File.separator + "videofile.key");
			// 删除version.xml
			FileUtil.delete(videoDir + File.separator + "version.xml");
			// The earlier deletes remove the zip and the plain video. This loop then drops the
			// cwId extraction folder and every other subdirectory except img, leaving only the
			// rewritten files and the images.
			File[] files = new File(videoDir).listFiles();
			// 删除除img外的子目录
			for (File file : files) {
				if (file.isDirectory()) {
					if (!file.getName().equals("img")) {
						FileUtil.delete(file.getAbsolutePath());
					}
				}
			}
		}
	
	public static void upzipCwarepacakge(String outputDir,String zipFilePath) throws IOException,FileNotFoundException {  
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));  
        ZipEntry zipEntry;  
        String szName = "";  
        while ((zipEntry = inZip.getNextEntry()) != null) {  
            szName = zipEntry.getName();
            // Canonical paths resolve "..", so an entry like "../x" is rejected. Appending the
            // separator stops "/a/bc" from passing as inside "/a/b". The whole extraction then
            // aborts, and entries written before it remain.
            if (!new File(outputDir, szName).getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
                inZip.close();
                throw new IOException("压缩包条目路径非法: " + szName);
            }
            // Directory entry names end in "/", which is stripped before mkdir. mkdir creates only
            // one level, and createNewFile needs an existing parent, so a file entry throws
            // IOException unless its folder was created earlier.
            if (zipEntry.isDirectory()) {  
                //获取部件的文件夹名  
                szName = szName.substring(0, szName.length() - 1);  
                File folder = new File(outputDir + File.separator + szName);  
                folder.mkdir();  
            } else {  
                File file = new File(outputDir + File.separator + szName);  
                file.createNewFile();  
                // 获取文件的输出流  
                FileOutputStream out = new FileOutputStream(file);  
                int len;  
                // Each entry is copied in 1024-byte chunks until read returns -1, which marks the
                // end of the current entry, not of the whole zip.
                byte[] buffer = new byte[1024];  
                // 读取（字节）字节到缓冲区  
                while ((len = inZip.read(buffer)) != -1) {  
                    // 从缓冲区（0）位置写入（字节）字节  
                    out.write(buffer, 0, len);  
                    out.flush();  
                }  
                out.close();  
            }  
        }  
        inZip.close();  
    }  
	
	/**
	 * 移动zip中img文件夹到课件包下
	 * @param path zip包路径
	 * @param cwId cwId
	 */
	private static void moveImg(String path, String cwId) {
		FileOutputStream out1 = null;
		try {
			// The files in the img folder under path/cwId are copied, not moved, into path/img.
			// The originals go when deleteFilesAfterActivate removes the cwId folder. Errors are
			// only logged, so doNewZips carries on without images.
			File dir = new File(path + File.separator + cwId);
			File[] files = dir.listFiles();
			for (File file : files) {
				// 找到img文件夹
				if (file.isDirectory() && file.getName().equals("img")) {
					// path now points at the target img folder, so the rest of the loop writes
					// there instead of to the video directory.
					path = path + File.separator + file.getName();
					new File(path).mkdir();
					// 遍历img文件夹下文件
					File[] imgs = file.listFiles();
					for (File imgFile : imgs) {
						File newimgFile = new File(path + File.separator + imgFile.getName());
						newimgFile.createNewFile();
						out1 = new FileOutputStream(newimgFile);
						FileInputStream in = new FileInputStream(imgFile);
						int len;
						byte[] buffer = new byte[1024];
						// 读取（字节）字节到缓冲区
						while ((len = in.read(buffer)) != -1) {
							// 从缓冲区（0）位置写入（字节）字节
							out1.write(buffer, 0, len);
							out1.flush();
						}
						in.close();
						out1.close();
					}

				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "移动img文件夹异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (out1 != null) {
				try {
					out1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	private static Config getConfigByCwareID(List<Config> configList, String cwareID) {
		if (configList == null) {
			return null;
		}
		Config config = null;
		// cwareID is the CWARE _id, which is resolved to a cwid. Both sides are trimmed before
		// comparing, and the first matching config wins.
		if (StringUtil.isNotNull(cwareID)) {
			String cwID = getCwId(cwareID);
			if (StringUtil.isNotNull(cwID)) {
				for (int i=0, size=configList.size() ; i<size; i++) {
					Config current = configList.get(i);
					if (cwID.trim().equals(current.getCwId().trim())) {
						config = current;
						break;
					}
				}
			}
		}
		return config;
	}
	private static String getCwId(String cwareID) {
		String cwId = "";
		try {
			// Returns an empty string when there is no row or the query throws.
			String sql = "select cwid from CWARE where _id=?";
			Cursor cursor = DBHelper.getInstance().getDatabase()
					.rawQuery(sql, new String[] { cwareID });
			if (cursor.moveToNext()) {
				cwId = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Logger.e(TAG, "从db获取cwid异常" + e.getMessage());
		}
		return cwId;
	}
	/**
	 * 对视频文件加密
	 * 
	 * @param cwId
	 * @param videoDir
	 * @param android_id
	 *            机器码
	 * @return 是否加密成功
	 */
	private static boolean encryptVideoFile(String cwId, String videoDir, String android_id) {
		boolean isSuccess = false;
		if (StringUtil.isEmpty(cwId) || StringUtil.isEmpty(videoDir)) {
			return isSuccess;
		}
		// 从本地获取解密秘钥
		String key = ActivatePreference.getInstance().read(cwId);
		// 如果没有本地秘钥，从api获取秘钥
		if (StringUtil.isEmpty(key)) {
			// Mkey=MD5(cwId + "md5CwareKey"); 用于给服务器传值
			String cwareapi = BaseConfig.getInstance().getConfig().getProperty("cwareapi");
			// The server is given an MD5 of the cwId plus a fixed suffix as Mkey. The body of the
			// GET to cwareapi/Course/getCwareKey is parsed by XmlUtil into the key string. Only a
			// 5-second connect timeout is set.
			String pkey = MD5.getMD5(cwId + "md5CwareKey");
			String url = cwareapi + "/Course/getCwareKey" + "?cwId=" + cwId + "&Mkey=" + pkey;
			try {
				URL sourceUrl = new URL(url);
				URLConnection conn = sourceUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				if (is == null) {
					return isSuccess;
				}
				key = XmlUtil.parseInputStream(is);
			} catch (Exception e) {
				Logger.e(TAG, "获取解密key失败" + e.toString());
				e.printStackTrace();
				return isSuccess;
			}
		}
		// 加密
		if (StringUtil.isNotNull(key)) {
			// videofile.key holds the extracted video. It is encrypted into videofile.dat with the
			// fetched key and android_id, and deleteFilesAfterActivate removes it afterwards.
			File videoFile = new File(videoDir,"videofile.key");
			File saveFile = new File(videoDir, "videofile.dat");
			isSuccess = AES.encryptFileWithImport(videoFile, saveFile, key, android_id);
		}
		return isSuccess;
	}

	/**
	 * Same checks as checkHasZip but without any toast, for callers that only need the answer.
	 */
	public static boolean checkHasZipNoTip(Context context) {
		// 检测网络
		if (!NetUtil.detectAvailable(context)) {
			return false;
		}
		// sddir stays empty when no external storage is mounted, and is passed to readImportPath
		// as its argument.
		String sddir = "";
		if (SDCardUtil.detectEXTSDMounted()) { // 若检测到SD卡
			String zippath = BaseConfig.getInstance().getConfig().getProperty("zippath"); // 从配置文件中获取相对路径
			sddir = Environment.getExternalStorageDirectory().getPath();
			sddir += File.separator + zippath; // 得到SD卡绝对路径
		}
		String importPath = ActivatePreference.getInstance().readImportPath(sddir);
		// 是否有导入路径
		if (SDCardUtil.detectAvailableDirectory(importPath)) {
			// 该导入路径是否存在
			if (FileUtil.hasFolder(importPath)) {
				// 该导入路径下是否存在.zip包
				File[] files = new File(importPath).listFiles(FileUtil.getFileExtensionFilter(".zip"));
				if (files.length > 0) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * 检测导入目录下是否存在课件包，并提示
	 * 
	 * @return
	 */
	public static boolean checkHasZip(Context context) {
		// 检测网络
		if (!NetUtil.detectAvailable(context)) {
			// With no network, activation is refused before the disk is checked, because the video
			// key may have to be fetched from the API.
			MyToast.showAtCenter(context, R.string.no_internet);
			return false;
		}
		String sddir = "";
		if (SDCardUtil.detectEXTSDMounted()) { // 若检测到SD卡
			String zippath = BaseConfig.getInstance().getConfig().getProperty("zippath"); // 从配置文件中获取相对路径
			sddir = Environment.getExternalStorageDirectory().getPath();
			sddir += File.separator + zippath; // 得到SD卡绝对路径
		}
		String importPath = ActivatePreference.getInstance().readImportPath(sddir);
		// 是否有导入路径
		if (SDCardUtil.detectAvailableDirectory(importPath)) {// 该导入路径是否存在
			if (FileUtil.hasFolder(importPath)) {
				// 该导入路径下是否存在.zip包
				File[] files = new File(importPath).listFiles(FileUtil.getFileExtensionFilter(".zip"));
				// True as soon as one .zip file is found. An existing folder with none shows a
				// toast naming the path.
				if (files.length > 0)
					return true;
				else
					MyToast.showAtCenter(context, importPath + "下没有课件包");
			}
		} else
			MyToast.showAtCenter(context, R.string.global_no_space);
		return false;
	}

}
