/*
 * Background thread that caches one section's HTML file and its images under the book's local
 * directory, rooted at ReadActivity.path for bought books and freePath otherwise. The constructor
 * takes the file name from the last segment of section.link. run, locked on the section, fetches
 * only when that file is absent. getFileContent sends a signed request, keeps fileContext when the
 * reply's code is "1", writes it to disk, then downloads each image the HTML references relative
 * to the book directory.
 */
package com.obdera.chinaacc.ebook.pad.read.task;

import android.app.Activity;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.util.DesUtil;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description: 在后台缓存章节的HTML页面
 * 
 */
public class GetHtmlContentBackTask extends Thread {
	private Activity context;
	private Section section;
	private String name;
	private String path;
	private boolean isBuy;

	public GetHtmlContentBackTask(Activity context, boolean isBuy,
			Section section) {
		super();
		this.isBuy = isBuy;

		this.section = section;
		// A null link leaves name null, and run then skips the fetch.
		if (section != null && section.link != null) {
			path = section.link;
			String[] strs = path.split("/");
			if (strs != null && strs.length > 0) {
				// Example: link "book/htm/c1.htm" gives name "c1.htm".
				name = strs[strs.length - 1];
			}
		}
		this.context = context;
	}

	@Override
	public void run() {
		// Locking on the shared Section object keeps two tasks for the same section from fetching
		// and writing its file at once.
		synchronized (section) {
			if (StringUtil.isNotNull(name)) {
				File file = new File(
						(isBuy ? ReadActivity.path : ReadActivity.freePath)
								+ "/" + ReadActivity.cruBookId + "/htm/" + name);
				if (file == null || !file.exists()) {
					// 获取内容
					getFileContent();
				}
				super.run();
			}
		}
	}

	/**
	 * 
	 * Description: 缓存HTML文件
	 * 
	 */
	@SuppressWarnings("resource")
	private String getFileContent() {
		Map<String, String> map = new HashMap<String, String>();
		// p_key=MD5(uid+bookId+chapterId+sectionId+ptime+personKey)
		String uid = PageExtra.getUid();
		Date date = new Date();
		String ptime = DateUtil.getString(date);
		// 章ID与节ID相同时不传节ID
		String sectionid = "";
		// Chapter-level sections use an empty sectionid, both in the key and in the sectionID
		// parameter.
		if (TextUtils.equals(section.chapterId, section.id)) {
			sectionid = "";
		} else {
			sectionid = section.id;
		}
		// The same ptime string is also sent as "time", so the server can rebuild the key from the
		// parameters.
		String pkey = MD5.getMD5Asp(uid + ReadActivity.cruBookId
				+ section.chapterId + sectionid + ptime + PathUtil.getPersonkey());
		map.put("pkey", pkey);
		map.put("uid", uid);
		map.put("time", ptime);
		map.put("ebookID", ReadActivity.cruBookId);
		map.put("chapterID", section.chapterId);

		map.put("sectionID", sectionid);
		String url = PathUtil.getMemberApi()
				+ "/mobile/bookshop/getFileContext.shtm";

		// An empty reply, a bad code or a JSON error leaves content null, so no HTML file is
		// written and no images are fetched.
		String result = AppUtil.getWithString(url, map);
		String content = null;
		if (StringUtil.isNotNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if ("1".equals(code)) {
					content = jsonObject.getString("fileContext");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (StringUtil.isNotNull(content)) {
			File file = new File((isBuy ? ReadActivity.path
					: ReadActivity.freePath)
					+ "/" + ReadActivity.cruBookId + "/htm/" + name);
			try {
				// Checked again so an existing cache file is never overwritten.
				if (!file.exists()) {
					File dir = new File((isBuy ? ReadActivity.path
							: ReadActivity.freePath)
							+ "/"
							+ ReadActivity.cruBookId + "/htm");
					dir.mkdirs();
					file.createNewFile();
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(file));

					// Bought content is stored encrypted with Constants.ANDROID_ID as the key;
					// free content is stored as plain text.
					if (isBuy) {
						os.write(DesUtil.encrypt(content, Constants.ANDROID_ID)
								.toString().getBytes());
					} else {
						os.write(content.toString().getBytes());
					}
					os.flush();
					os.close();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// The Images directory is created even when no content came back.
		File imgdir = new File((isBuy ? ReadActivity.path
				: ReadActivity.freePath)
				+ "/" + ReadActivity.cruBookId + "/Images");

		if (!imgdir.exists()) {
			imgdir.mkdirs();
		}
		if (StringUtil.isNotNull(content)) {
			// 提取HTML文件中的图片
			Pattern p = Pattern.compile("(<[I|i][M|m][g|G][^>]*>)");
			Matcher m = p.matcher(content);
			while (m.find()) {
				try {
					String imgstr = m.group(0);
					// Takes the text between the first "../" after src and the next quote.
					// Example: <img src="../Images/a.png"> gives "Images/a.png". Tags without
					// these markers throw here and are skipped by the catch.
					int begin = imgstr.indexOf("src");
					begin = imgstr.indexOf("../", begin);
					int end = imgstr.indexOf("\"", begin);
					String imgPath = imgstr.substring(begin + 3, end);
					// 下载 保存图片
					String[] linkParts = section.link.split("htm");
					String bookDir = (isBuy ? ReadActivity.path : ReadActivity.freePath)
							+ "/" + ReadActivity.cruBookId;
					// Skips paths that resolve above the book directory, such as
					// "Images/../../x.png".
					if (!isInsideDir(new File(bookDir), new File(bookDir + "/"
							+ imgPath))) {
						continue;
					}
					ImageUtil.download(linkParts[0] + imgPath,
							bookDir + "/" + imgPath);

				} catch (Exception e) {

				}
			}
		}

		return content;
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops "/data/book1" from
	 * accepting "/data/book10/x".
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath
				: dirPath + File.separator);
	}

}
