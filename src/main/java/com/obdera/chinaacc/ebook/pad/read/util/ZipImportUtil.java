/*
 * Unpacks a zip archive into a directory, skipping entries whose resolved path would land outside
 * it. It also decrypts extracted files in place and builds Volume, Chapter and Section objects
 * from XML nodes. Decompress creates the target directory and hands off to upzip. Decryption walks
 * a directory tree and passes each regular file to encHtml. getVolume, getChapter and getSection
 * build a three-level tree, passing volume and chapter names down so each Section records its
 * parents' names.
 */
package com.obdera.chinaacc.ebook.pad.read.util;

import com.obdera.chinaacc.ebook.pad.read.entity.Chapter;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Volume;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZipImportUtil {

	private final static String key0 = "YOUR_KEY_0";
	
	private final static String key = "YOUR_KEY";

	private final static String android_key = "aaaaaaaaaaaa";
	
	/**
	 * 解压缩功能 
	 * @param zipFilePath
	 * @param outPathString
	 * @param key0
	 */
	public static void Decompress(String zipFilePath,String outPathString,String key0){
		// mkdirs also creates any missing parent directories, so a nested output path works on the
		// first call.
		File outPathFile = new File(outPathString);
		if (!outPathFile.exists()) {
			outPathFile.mkdirs();
		}
		//解压到指定位置
		upzip(zipFilePath, outPathString);
	}
	
	
	/**
	 * Recurses into subdirectories, so every regular file below the starting point is decrypted
	 * with the same key.
	 */
	private static void Decryption(File outPathFile,String key){
		if(outPathFile.isDirectory()){ 
	         File[] files = outPathFile.listFiles(); 
	         for (File fileChild : files) 
	         {
	        	 Decryption(fileChild,key); 
	         }
	     }else{ 
	    	 encHtml(outPathFile.getAbsolutePath(),key);
	     } 
	}
	

	/**
	 * Reads entries in archive order and writes each under descDir. Exceptions are caught and
	 * printed, so the caller receives no error, and entries written before a failure stay on disk.
	 */
	private static void upzip(String zipPath, String descDir) {  
        try {  
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));  
            ZipEntry zipEntry;  
            String szName = "";  
            // Resolved once so every entry is checked against the same absolute, symlink-free base
            // path.
            File baseDir = new File(descDir).getCanonicalFile();
  
            while ((zipEntry = inZip.getNextEntry()) != null) {  
                szName = zipEntry.getName();  
  
                if (zipEntry.isDirectory()) {  
                    //获取部件的文件夹名  
                    szName = szName.substring(0, szName.length() - 1);  
                    File folder = new File(descDir +File.separator+ szName);  
                    // An entry such as "../x.txt" resolves to the parent of descDir, fails the
                    // containment test and is skipped.
                    if (!isInsideDir(baseDir, folder)) {
                        continue;
                    }
                    folder.mkdir();  
                } else {  
                    File file = new File(descDir +File.separator+ szName);  
                    if (!isInsideDir(baseDir, file)) {
                        continue;
                    }
                    // Archives may list a file without a separate entry for its folder, so parent
                    // folders are created here.
                    file.getParentFile().mkdirs();
                    file.createNewFile();  
                    // 获取文件的输出流  
                    FileOutputStream out = new FileOutputStream(file);  
                    int len;  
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
        } catch (ZipException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
    }

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling with a shared prefix from passing: for base
		// "/data/out", "/data/outside/a" does not start with "/data/out/".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
    
	
	/**
	 * Replaces the file at filePath with the decrypted text of its contents. Decryption runs
	 * before the delete, so if it throws, the original file is left unchanged.
	 */
	private static void encHtml(String filePath,String key0){
		FileInputStream fis = null ;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(new File(filePath));
			String src = XmlUtil.parseInputStream(fis);
			src = DesUtil.decrypt(src, key0);
			File f= new File(filePath);
			if(f.exists()){
				f.delete();
			}
			if(f.createNewFile()){
				fos = new FileOutputStream(filePath);
				// getBytes uses the platform default charset.
				fos.write(src.getBytes());
				fos.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public static String getKey(String key){
		// Derives the key string by MD5-hashing the given text.
		String keyString=MD5.getMD5(key);
		return keyString;
	}
	
	/**
	 * Only the id, name and link attributes are read. Chapters starts as an empty list, so a
	 * volume with no child elements still has a non-null list.
	 */
	private static Volume getVolume(Node note) {
		Volume volume = new Volume();
		NamedNodeMap attributes = note.getAttributes();
		NodeList cList = note.getChildNodes();
		volume.Chapters = new ArrayList<Chapter>();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.item(i).getNodeName())) {
					volume.id = attributes.item(i).getNodeValue();
				} else if ("name".equals(attributes.item(i).getNodeName())) {
					volume.name = attributes.item(i).getNodeValue();
				} else if ("link".equals(attributes.item(i).getNodeName())) {
					volume.link = attributes.item(i).getNodeValue();
				}
			}
		}
		// Runs after the attribute loop, so volume.name is already set when it is passed down.
		// Text and comment children are skipped.
		for (int j = 0; j < cList.getLength(); j++) {
			if (cList.item(j).getNodeType() == Node.ELEMENT_NODE) {
				volume.Chapters.add(getChapter(cList.item(j), volume.name));
			}
		}
		return volume;
	}

	/**
	 * Mirrors getVolume one level down, handing both the chapter name and the volume name to each
	 * section.
	 */
	private static Chapter getChapter(Node note, String VolumeName) {
		Chapter chapter = new Chapter();
		NamedNodeMap attributes = note.getAttributes();
		NodeList cList = note.getChildNodes();
		chapter.Sections = new ArrayList<Section>();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.item(i).getNodeName())) {
					chapter.id = attributes.item(i).getNodeValue();
				} else if ("name".equals(attributes.item(i).getNodeName())) {
					chapter.name = attributes.item(i).getNodeValue();
				} else if ("link".equals(attributes.item(i).getNodeName())) {
					chapter.link = attributes.item(i).getNodeValue();
				}
			}
		}
		for (int j = 0; j < cList.getLength(); j++) {
			if (cList.item(j).getNodeType() == Node.ELEMENT_NODE) {
				chapter.Sections.add(getSection(cList.item(j),
						chapter.name, VolumeName));
			}
		}
		return chapter;
	}

	private static Section getSection(Node note, String ChapterName,
			String VolumeName) {
		if (note.getNodeType() == Node.ELEMENT_NODE) {
			Section section = new Section();
			// getTextContent joins the text of all descendants, so nested markup inside a section
			// is flattened into its name.
			section.name = note.getTextContent();
			section.ChapterName = ChapterName;
			section.VolumeName = VolumeName;
			NamedNodeMap attributes = note.getAttributes();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					if ("id".equals(attributes.item(i).getNodeName())) {
						section.id = attributes.item(i).getNodeValue();
					} else if ("link".equals(attributes.item(i).getNodeName())) {
						section.link = attributes.item(i).getNodeValue();
					}
				}
			}
			return section;
		}
		return null;

	}

}
