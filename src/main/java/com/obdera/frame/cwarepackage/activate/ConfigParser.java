/*
 * Reads a courseware ZIP and collects one Config for each config.xml found one folder below the
 * root. Each match is read as text, DES-decrypted with ActivateConstants.key0, parsed as XML and
 * mapped into a Config. An exception on any entry ends the walk but keeps the configs already
 * collected, and the ZIP is closed in finally.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.cwarepackage.CwarepackageConstants;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.DES;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigParser {
	private static final String TAG = "ConfigParser";

	/**
	 * 解析压缩包中各子目录下加密的config.xml
	 * 
	 * @param filePath
	 *            压缩包路径
	 * @return 解析出的配置列表，路径为空时返回null
	 */
	public static List<Config> getNewConfigs(String filePath) {
		// An empty path returns null, but a path that can't be opened as a ZIP returns an empty
		// list, so callers must handle both.
		if (StringUtil.isEmpty(filePath)) {
			return null;
		}

		List<Config> configs = new ArrayList<Config>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(filePath);
			Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipFile
					.entries();// 获取ZIP文件中相应的项目
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = e.nextElement();
				if (zipEntry.isDirectory()) {
					continue;
				}
				String name = zipEntry.getName();
				InputStream input = zipFile.getInputStream(zipEntry);

				// Example: "lesson1/config.xml" splits to ["lesson1", "config.xml"] and matches. A
				// root-level "config.xml" has one segment and is ignored, and "a/b/config.xml" has
				// "b" at index 1 and is ignored.
				String[] sp = name.split("/");
				if (sp.length > 1) {
					// getName()是相对路径 需要切割处理
					if (CwarepackageConstants.FILE_CONFIG
							.equals(sp[1])) {
						String xml = XmlUtil.parseInputStream(input);
						String configxml = DES.decryptWithNo(xml,
								ActivateConstants.key0);
						Document document = XmlUtil.parseString(configxml);
						Config config = parseConfig(document);
						configs.add(config);
					}
				}
				// This stream is closed only on the normal path. If decryption or parsing throws,
				// the stream is left to zipFile.close in finally.
				input.close(); // 关闭打开压缩包文件流。
			}
		} catch (Exception e) {
			// One exception ends the whole loop, so entries after a bad one are never read.
			Logger.i(TAG, "解析Config数组异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ignored) {
				}
			}
		}
		return configs;

	}

	/**
	 * For each known tag, takes the first matching element anywhere under the root and the node
	 * value of its first child. A missing tag or an empty element leaves that field unset.
	 */
	private static Config parseConfig(Document result) {
		Config config = new Config();
		Element root = result.getDocumentElement();
		// CwareID is stored through setCwId, and cwid below through setCwareId.
		Node cwareid = root.getElementsByTagName("CwareID").item(0);
		if (cwareid != null && cwareid.getFirstChild() != null) {
			String id = cwareid.getFirstChild().getNodeValue();
			config.setCwId(id);
		}

		Node cwid = root.getElementsByTagName("cwid").item(0);
		if (cwid != null && cwid.getFirstChild() != null) {
			String id = cwid.getFirstChild().getNodeValue();
			config.setCwareId(id);
		}

		Node cwarename = root.getElementsByTagName("CwareName").item(0);
		if (cwarename != null && cwarename.getFirstChild() != null) {
			String cwareNameValue = cwarename.getFirstChild().getNodeValue();
			config.setCwareName(cwareNameValue);
		}

		Node pathurl = root.getElementsByTagName("pathurl").item(0);
		if (pathurl != null && pathurl.getFirstChild() != null) {
			String cwareUrl = pathurl.getFirstChild().getNodeValue();
			config.setCwareUrl(cwareUrl);
		}

		Node videoid = root.getElementsByTagName("VideoID").item(0);
		if (videoid != null && videoid.getFirstChild() != null) {
			String videoIdValue = videoid.getFirstChild().getNodeValue();
			config.setVideoId(videoIdValue);
		}

		Node name = root.getElementsByTagName("VideoName").item(0);
		if (name != null && name.getFirstChild() != null) {
			String nameValue = name.getFirstChild().getNodeValue();
			config.setVideoName(nameValue);
		}

		Node playtype = root.getElementsByTagName("PlayType").item(0);
		if (playtype != null && playtype.getFirstChild() != null) {
			String typevalue = playtype.getFirstChild().getNodeValue();
			// A non-numeric PlayType throws NumberFormatException. The exception reaches the catch
			// in getNewConfigs and stops the walk.
			config.setType(Integer.parseInt(typevalue));
		}

		Node videourl = root.getElementsByTagName("VideoUrl").item(0);
		if (videourl != null && videourl.getFirstChild() != null) {
			String url = videourl.getFirstChild().getNodeValue();
			config.setVideoUrl(url);
		}

		return config;
	}
}
