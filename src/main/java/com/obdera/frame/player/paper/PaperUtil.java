/*
 * Rewrites courseware HTML for display, pointing image references at a local folder, at numbered
 * local files paired with their download URLs, or at online URLs. It then strips server tags,
 * disables links, hides showchild blocks and drops mouse-over handlers. The three rewriters share
 * the same image regex and the same four cleanup passes, and differ only in what each quoted image
 * value becomes. Each works on a StringBuilder copy, so the input string is untouched, and
 * failures are logged and give an empty string or null. A fourth method builds the address of a
 * section's handout page.
 */
package com.obdera.frame.player.paper;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperUtil {
	/**
	 * 替换本地HTML中的图片地址
	 * 
	 * @param html
	 *            html文件
	 * @param path
	 *            本地路径
	 * @return html文件内容
	 */

	public static String replaceWithImport(String html, String path) {
		String newhtml = "";
		// Both arguments must pass StringUtil.isNotNull; otherwise nothing is done and the empty
		// string is returned.
		if (StringUtil.isNotNull(html) && StringUtil.isNotNull(path)) {
			try {
				StringBuilder sb = new StringBuilder(html);


				// 匹配图片路径
				Pattern imgpattern = Pattern
						.compile("\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"");
				// Group 4 is the quoted value without a leading run of three-character segments
				// ending in a slash. Group 3 is the last such segment and is set only if one
				// matched. The value must end in a three-letter suffix such as gif or jpg, and the
				// dot before it matches any character.
				Matcher imgmatch = imgpattern.matcher(sb);
				while (imgmatch.find()) {
					String savepath = "";
					// Values with a ../-style prefix become an empty attribute that also hides the
					// element. Others become path plus a slash plus group 4, e.g. img/a.jpg with
					// path /sd/p gives '/sd/p/img/a.jpg'.
					if (imgmatch.group(3) != null && imgmatch.group(3) != "") {
						savepath = "\"\"  style=\"display:none\"";
					} else {
						savepath = path + "/" + imgmatch.group(4);
					}
					int start = imgmatch.start();
					int end = imgmatch.end();
					// Only the local-path result is wrapped in single quotes; the hiding text
					// already carries its own double quotes.
					if (savepath.contains(path)) {
						sb.replace(start, end, "'" + savepath + "'");
					} else {
						sb.replace(start, end, savepath);
					}
					// The builder's length changed, so a fresh matcher rescans from the start;
					// rewritten values are single-quoted or begin with an empty quote pair, so the
					// same value is not picked up again.
					imgmatch = imgpattern.matcher(sb);
				}
				newhtml = sb.toString();

				// 移除所有服务端代码
				Pattern servicepattern = Pattern.compile("<%[^%>]+%>");
				Matcher servicematch = servicepattern.matcher(newhtml);
				// The matcher walks the unchanged string while String.replace removes every copy
				// of the found text at once, so later finds of the same text change nothing.
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(), "");
				}

				// 移除所有a链接
				servicepattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				// Opening A tags with a double-quoted href, upper or lower case, keep their tag
				// but get an empty href and display:none, so the links cannot be followed.
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				// 将DIV show隐藏
				servicepattern = Pattern.compile("<DIV class=showchild");
				// Only the uppercase DIV form matches, and the lowercase replacement is not
				// matched again.
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(),
							"<div class=showchild style=\"display:none\"");
				}

				// 隐藏掉点击部分
				servicepattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				// The onMouseOver/onMouseOut pair is removed only when both appear together, in
				// that order, separated by one space.
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(), "");
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("PaperUtil", e.toString());
				// Any failure discards partial work and returns an empty string rather than
				// half-rewritten HTML.
				newhtml = "";
			}
		}
		return newhtml;
	}

	/**
	 * 替换本地HTML中的图片地址
	 * 
	 * @param html
	 *            html文件
	 * @param cwareurl
	 *            课件url
	 * @param path
	 *            本地路径
	 * @return html文件内容
	 */

	public static HashMap<String, Object> replaceWithDownload(String html,
			String cwareurl, String path, String API0) {
		try {
			// Returns null when html or path is missing or any step throws. Otherwise it returns a
			// map with the rewritten HTML under html and, under map, the URL-to-local-file pairs
			// for fetching each image.
			if (StringUtil.isNotNull(html) && StringUtil.isNotNull(path)) {
				StringBuilder sb = new StringBuilder(html);
				HashMap<String, Object> m = new HashMap<String, Object>();
				// Keys are remote image URLs and values the local file names given to them, so
				// repeated references share one file.
				HashMap<String, String> map = new HashMap<String, String>();
				// 匹配图片路径
				Pattern imgpattern = Pattern
						.compile("\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"");
				Matcher imgmatch = imgpattern.matcher(sb);
				// Counts every match, hidden ones included, so file numbers can skip: pic/a.jpg
				// twice then /x/b.gif give images0.gif, images0.gif again, and images2.gif.
				int i = 0;
				while (imgmatch.find()) {
					// replaceImage
					String savepath = "";
					if (imgmatch.group(3) != null && imgmatch.group(3) != "") {
						savepath = "\"\"  style=\"display:none\"";
					} else {
						String url = "";
						// A ./ value loses its first character and goes under cwareurl's kcjzjy
						// folder. A / value is resolved against API0 alone, and anything else goes
						// under the kcjzjy folder as given.
						if (imgmatch.group(4).startsWith("./")) {
							url = API0 + cwareurl + "/kcjzjy/"
									+ imgmatch.group(4).replaceFirst(".", "");

						} else if (imgmatch.group(4).startsWith("/")) {
							url = API0 + imgmatch.group(4);
						} else {
							url = API0 + cwareurl + "/kcjzjy/"
									+ imgmatch.group(4);
						}
						if (map.get(url) != null && map.get(url) != "") {
							savepath = map.get(url);
						} else {
							// Every local file gets a .gif suffix whatever the source type.
							savepath = path + "/images" + i + ".gif";
							map.put(url, savepath);
						}

					}

					int start = imgmatch.start();
					int end = imgmatch.end();
					if (savepath.contains(path)) {
						sb.replace(start, end, "'" + savepath + "'");
					} else {
						sb.replace(start, end, savepath);
					}
					// Rescans the changed builder from the start, as in replaceWithImport.
					imgmatch = imgpattern.matcher(sb);
					i++;
				}
				
				
				String html2 =  sb.toString();
				// 移除所有服务端代码
				Pattern servicepattern = Pattern.compile("<%[^%>]+%>");
				Matcher servicematch = servicepattern.matcher(html2);
				// The same four cleanup passes as in replaceWithImport run on the rewritten text.
				while (servicematch.find()) {
					html2 = html2.replace(servicematch.group(), "");
				}

				// 移除所有a链接
				servicepattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				servicematch = servicepattern.matcher(html2);
				while (servicematch.find()) {
					html2 = html2.replace(servicematch.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				// 将DIV show隐藏
				servicepattern = Pattern.compile("<DIV class=showchild");
				servicematch = servicepattern.matcher(html2);
				while (servicematch.find()) {
					html2 = html2.replace(servicematch.group(),
							"<div class=showchild style=\"display:none\"");
				}

				// 隐藏掉点击部分
				servicepattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				servicematch = servicepattern.matcher(html2);
				while (servicematch.find()) {
					html2 = html2.replace(servicematch.group(), "");
				}
				m.put("html", html2);
				m.put("map", map);
				return m;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
		}
		return null;

	}

	/**
	 * 替换在线HTML中的图片地址
	 * 
	 * @param html
	 *            html文件
	 * @param cwareurl
	 *            课件url
	 * @param API0
	 *            API字段
	 * @return html文件内容
	 */

	public static String replaceWithOnline(String html, String cwareurl,
			String API0) {
		String newhtml = "";
		// Here cwareurl, not a local path, must be present, and API0 is used as given.
		if (StringUtil.isNotNull(html) && StringUtil.isNotNull(cwareurl)) {
			try {
				StringBuilder sb = new StringBuilder(html);
				// 匹配图片路径
				String regex = "\"(((../)*)([^\"]+.[g|j][i|p][f|g]))\"";
				Pattern imgpattern = Pattern.compile(regex);
				Matcher imgmatch = imgpattern.matcher(sb);
				while (imgmatch.find()) {
					String savepath = "";
					if (imgmatch.group(3) != null && imgmatch.group(3) != "") {
						savepath = "\"\"  style=\"display:none\"";
					} else {
						// URLs are built as in replaceWithDownload, e.g. pic/a.jpg becomes API0 +
						// cwareurl + /kcjzjy/pic/a.jpg.
						if (imgmatch.group(4).startsWith("./")) {
							savepath = API0 + cwareurl + "/kcjzjy/"
									+ imgmatch.group(4).replaceFirst(".", "");
						} else if (imgmatch.group(4).startsWith("/")) {
							savepath = API0 + imgmatch.group(4);
						} else {
							savepath = API0 + cwareurl + "/kcjzjy/"
									+ imgmatch.group(4);
						}
					}

					int start = imgmatch.start();
					int end = imgmatch.end();
					// Quoting depends on API0 appearing in the result, so the hidden-image text
					// stays unquoted.
					if (savepath.contains(API0)) {
						sb.replace(start, end, "'" + savepath + "'");
					} else {
						sb.replace(start, end, savepath);
					}
					imgmatch = imgpattern.matcher(sb);

				}

				newhtml = sb.toString();

				// 移除所有服务端代码
				Pattern servicepattern = Pattern.compile("<%[^%>]+%>");
				Matcher servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(), "");
				}

				// 移除所有a链接
				servicepattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				// 将DIV show隐藏
				servicepattern = Pattern.compile("<DIV class=showchild");
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(),
							"<div class=showchild style=\"display:none\"");
				}

				// 隐藏掉点击部分
				servicepattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				servicematch = servicepattern.matcher(newhtml);
				while (servicematch.find()) {
					newhtml = newhtml.replace(servicematch.group(), "");
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("PaperUtil", e.toString());
				newhtml = "";
			}
		}
		return newhtml;
	}

	/**
	 * 获得后台讲义地址
	 * 
	 * @param header
	 *            API字段
	 * @param cwareurl
	 *            课件地址
	 * @param vid
	 *            点播ID
	 * @return 后台讲义地址
	 */
	public static String getPaperUrl(boolean isnewpaper, String header,
			String cwareurl, String nodeid, String cwid, String vid) {
		String paperurl = "";
		// Without vid or cwareurl the result stays empty and only the log line runs.
		if (StringUtil.isNotNull(vid) && StringUtil.isNotNull(cwareurl)) {
			String s2 = StringUtil.formatVid(vid);
				if (isnewpaper) {
					// New-style handouts get a bracketed command string instead of a URL, e.g.
					// [KCJYGET,c1,v9,n2,ISNEW] for cwid c1, formatted vid v9 and nodeid n2.
					paperurl = "[KCJYGET,"+cwid+","+s2+","+nodeid+",ISNEW]";

				} else {
					String API0 = header;
					String s3 = "";
					// For Netwangxiao courseware, the first class in the header becomes classx and
					// the page suffix becomes .shtmx; the header argument itself is not changed.
					if(cwareurl.contains("Netwangxiao")){
						API0 = header.replaceFirst("class","classx" );
						s3 = "/kcjzjy/m" + s2 + ".shtmx$$";
					}else{
						s3 = "/kcjzjy/m" + s2 + ".shtm$$";
					}
					// The literal $$ separates the page path from the node id, e.g. header H,
					// cwareurl c, vid formatted to v and nodeid n give Hc/kcjzjy/mv.shtm$$n.
					paperurl = API0 + cwareurl + s3 + nodeid;

				}
		}
		Logger.i("PaperUtil",isnewpaper+ "后台讲义地址为" + paperurl);
		return paperurl;
	}

}
