// Part of the stand-in for the school's servers: the bookshelf's download addresses (getdownEbookURL), book keys (getEbookKey) and book packages (/ebook/<id>/<id>.zip).
package com.obdera.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

/**
 * 书架的下载接口。图书包在请求时由 data.properties 里书的内容（ReaderRoutes 的 ebook.&lt;productID&gt;.* 键）生成：
 * list.xml（与 getEbookDirectory 给出的目录相同，明文）+ htm/&lt;sectionID&gt;.htm（用图书密钥 ebook.&lt;productID&gt;.key
 * 的前4位+后4位做 DES 加密再 Base64，app/uitl/AppUtil.unZipFile 解密）。
 */
final class ShelfRoutes {

	private static final String FILES = "http://files.example/ebook/";
	private static final Pattern ZIP = Pattern.compile("/ebook/(\\d+)/\\1\\.zip");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private ShelfRoutes() {
	}

	static void register(SchoolServer s) {
		s.routes.put("/mobile/bookshop/getdownEbookURL.shtm", p -> downloadUrls(s, p));
		s.routes.put("/mobile/bookshop/getEbookKey.shtm", p -> bookKey(s, p));
		s.http.createContext("/ebook/", ex -> zip(s, ex));
	}

	/** 已购图书的下载地址（shopping/task/DownLoadPathRequest），只给用户拥有的书 */
	private static SchoolServer.Reply downloadUrls(SchoolServer s, Map<String, String> p) {
		String uid = SchoolServer.v(p, "uid");
		String ids = SchoolServer.v(p, "ebookIDs");
		if (!SchoolServer.signed(p, uid + ids + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		List<Object> list = new ArrayList<>();
		for (String id : ids.split(",")) {
			byte[] zip = s.owns(uid, id) ? pack(s, id) : null;
			if (zip != null) {
				list.add(SchoolServer.obj("productID", id, "productName", s.books.get(id).get("productName"), "downloadUrl",
						FILES + id + "/" + id + ".zip", "fileSize", String.valueOf(zip.length)));
			}
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "ebookList", list));
	}

	/** 图书密钥（download/BookFileDownloader.startBookKey），只给拥有者 */
	private static SchoolServer.Reply bookKey(SchoolServer s, Map<String, String> p) {
		String id = SchoolServer.v(p, "ebookid");
		if (!SchoolServer.signed(p, id + SchoolServer.v(p, "time") + s.personalKey)) {
			return SchoolServer.pkeyError();
		}
		if (!s.owns(SchoolServer.v(p, "uid"), id) || s.data.getProperty("ebook." + id + ".key") == null) {
			return SchoolServer.json(SchoolServer.obj("code", "0", "msg", "not purchased"));
		}
		return SchoolServer.json(SchoolServer.obj("code", "1", "msg", "", "key", s.data.getProperty("ebook." + id + ".key")));
	}

	/** 图书包：无 Range 时 200 全文，有 Range 时 206 那一段（frame/download1/FileDownloader、DownloadThread） */
	private static void zip(SchoolServer s, HttpExchange ex) throws IOException {
		Matcher m = ZIP.matcher(ex.getRequestURI().getPath());
		byte[] zip = m.matches() ? pack(s, m.group(1)) : null;
		int status = 200;
		int from = 0;
		int to = zip == null ? 0 : zip.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher r = range == null ? null : RANGE.matcher(range);
		if (zip == null) {
			status = 404;
			zip = new byte[0];
		} else if (r != null && r.matches()) {
			status = 206;
			from = Integer.parseInt(r.group(1));
			to = r.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(r.group(2)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		int length = Math.max(0, to - from + 1);
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(zip, from, length);
		} catch (IOException e) {
			// 客户端只取长度时会提前关闭连接
		}
	}

	/** 生成图书包，书没有内容或密钥时为 null */
	private static byte[] pack(SchoolServer s, String id) {
		String key = s.data.getProperty("ebook." + id + ".key");
		Map<String, String> sections = new TreeMap<>(); // sectionID -> 标题|正文
		String prefix = "ebook." + id + ".section.";
		for (String k : s.data.stringPropertyNames()) {
			if (k.startsWith(prefix)) {
				sections.put(k.substring(k.lastIndexOf('.') + 1), s.data.getProperty(k));
			}
		}
		if (key == null || sections.isEmpty()) {
			return null;
		}
		String time = "2014-01-01 00:00:00";
		Map<String, String> p = Map.of("ebookid", id, "time", time, "pkey", SchoolServer.md5(id + time + s.personalKey));
		try {
			String catalogue = new JSONObject(s.routes.get("/mobile/bookshop/getEbookDirectory.shtm").handle(p).body()).optString("directory");
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			byte[] k8 = (key.substring(0, 4) + key.substring(key.length() - 4)).getBytes(StandardCharsets.UTF_8);
			des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k8)));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				entry(zip, "list.xml", catalogue.getBytes(StandardCharsets.UTF_8));
				entry(zip, "htm/", null); // 目录项：客户端解压(read/util/ZipImportUtil)不为文件建上级目录
				for (Map.Entry<String, String> e : sections.entrySet()) {
					String[] sec = e.getValue().split("\\|", 2);
					String html = "<html><body><h2>" + SchoolServer.esc(sec[0]) + "</h2>" + sec[1] + "</body></html>";
					byte[] enc = des.doFinal(html.getBytes(StandardCharsets.UTF_8));
					entry(zip, "htm/" + e.getKey() + ".htm", Base64.getEncoder().encode(enc));
				}
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(0); // 每次生成的包字节相同，分段下载才能拼成一个包
		zip.putNextEntry(entry);
		if (content != null) {
			zip.write(content);
		}
		zip.closeEntry();
	}
}
