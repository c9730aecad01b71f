package com.obdera.lib.utils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * xml读取/解析
 */
public class XmlUtil {

	/**
	 * 读出整个流的内容(UTF-8), 出错返回null
	 */
	public static String parseInputStream(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			String s = out.toString("UTF-8");
			// 去掉UTF-8的BOM
			return s.startsWith("\uFEFF") ? s.substring(1) : s;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把xml文本解析为Document
	 */
	public static Document parseString(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}
}
