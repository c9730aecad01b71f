/*
 * Parses a book's catalog XML file into a volume, chapter and section tree held by one shared
 * instance. It then flattens that tree into a cached, ordered section list that drives position
 * lookups, layout widths and reading progress. setData reads the file and fills Volumes through
 * getVolume, getChapter and getSection. getAllSection builds the flat list on its first call,
 * marking leading entries free from the Audition count and attaching stored widths for the current
 * text size and line spacing. Index lookups, width resets, label clearing and progress all use
 * that list, so setData must run first; recyle drops the instance so the next getInstance starts
 * empty.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml 转换的对象 书籍目录
 * 单例模式
 */
public class BookCatalog {
	/**
	 * Top-level entries in document order; replaced only when the parsed file contains a Catalog
	 * element.
	 */
	public List<Volume> Volumes = new ArrayList<Volume>();
	public String name;
	public String id;
	public String bookId;
	public String path;
	/**
	 * Text of the Audition element; getAllSection parses it as an integer count of leading entries
	 * to mark free, so non-numeric text makes it throw NumberFormatException.
	 */
	public String audition;
	public String Creator;
	//排序
	private List<Section> sections;
	/**
	 * The single shared instance; setData writes parsed values through this reference rather than
	 * through this.
	 */
	private static BookCatalog bookCatalog;
	
	private BookCatalog(){}
	
	/**
	 * Created lazily on first call and kept until recyle sets it back to null.
	 */
	public static BookCatalog getInstance()
	{
		if(bookCatalog == null)
		{
			bookCatalog = new BookCatalog();
		}
		return bookCatalog;
	}
	
	/**
	 * 解析同一本书不同目录文件
	 * 
	 * @param path
	 * @return
	 */
	public boolean samePath(String path) {
		// True only when a path has been stored and it equals the argument; a null argument never
		// matches a stored path.
		if (this.path == null || !this.path.equals(path)) {
			return false;
		}
		return true;
	}
	
	//提供解析方法
	public void setData(String path,String bookId)
	{
		// Skips re-parsing when the same file is already loaded, so the tree and the cached
		// section list stay as they are.
		if(this.path!=null&&this.path.equals(path))
			return;
		if(bookId!=null&&bookId.equals(bookCatalog.bookId)&&samePath(path))
			return;
		try {
			// The path is stored before parsing, so if the parse throws, a later call with the
			// same path still returns early.
			this.path = path;
			// Discards the flattened list so the next getAllSection rebuilds it from the new tree.
			sections = null;
			String xml = XmlUtil.parseInputStream(new FileInputStream(new File(path)));
			Document dom = XmlUtil.parseString(xml);
			Element root = dom.getDocumentElement();
			NodeList items = root.getChildNodes();
			for (int i = 0; items != null && i < items.getLength(); i++) {
				Node item = items.item(i);
				// Only direct children of the root are examined; Id also records the caller's
				// bookId, which the width lookups use as their key.
				if("Id".equals(item.getNodeName()))
				{
					bookCatalog.id = item.getTextContent();
					bookCatalog.bookId = bookId;
				}
				else if("Name".equals(item.getNodeName()))
				{
					bookCatalog.name = item.getTextContent();
				}
				else if("Audition".equals(item.getNodeName()))
				{
					bookCatalog.audition = item.getTextContent(); 
				}
				else if("Creator".equals(item.getNodeName()))
				{
					bookCatalog.Creator = item.getTextContent(); 
				}
				else
				{
					// Any other element is ignored unless it is Catalog, whose element children
					// each become one Volume.
					if(!"Catalog".equals(item.getNodeName()))
						continue;
					{
						bookCatalog.Volumes = new ArrayList<Volume>();
						NodeList chilNodes = item.getChildNodes();
						for (int j = 0; chilNodes != null
								&& j < chilNodes.getLength(); j++) {
							if (chilNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
								bookCatalog.Volumes
										.add(getVolume(chilNodes.item(j)));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("BookCatalog", "setData... exception = " + e.getMessage());
		}
	}
	//提供Volume格式化方法
	private Volume getVolume(Node node)
	{
		Volume vl = new Volume();

		// Reads the id, name, link and size attributes; any other attribute is ignored.
		NamedNodeMap namedNodeMap = node.getAttributes();
		NodeList nodeList = node.getChildNodes();
		vl.Chapters = new ArrayList<Chapter>();
		if(namedNodeMap != null)
			for(int i = 0;i<namedNodeMap.getLength();i++)
			{
				{
					if("id".equals(namedNodeMap.item(i).getNodeName()))
					{
						vl.id = namedNodeMap.item(i).getNodeValue();
						continue;
					}
					if("name".equals(namedNodeMap.item(i).getNodeName()))
					{
						vl.name = namedNodeMap.item(i).getNodeValue();
						continue;
					}
					if("link".equals(namedNodeMap.item(i).getNodeName()))
					{
						vl.link = namedNodeMap.item(i).getNodeValue();
					}
					if("size".equals(namedNodeMap.item(i).getNodeName()))
						vl.size = namedNodeMap.item(i).getNodeValue();
				}
			}
			// Each element child becomes a Chapter that carries this volume's name and id as its
			// piece fields.
			for(int i = 0; i < nodeList.getLength();i++)
			{
				{
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
						vl.Chapters.add(getChapter(nodeList.item(i),vl.name,vl.id));
				}
			}
			return vl;
		}
		//提供Chapter格式化方法
		private Chapter getChapter(Node node,String piece_name,String piece_id)
		{
			Chapter ch = new Chapter();
			// Volume id and name are copied down so flattened sections can report which volume
			// they came from.
			ch.piece_id = piece_id;
			ch.piece_name = piece_name;
			NamedNodeMap namedNodeMap = node.getAttributes();
			NodeList nodeList = node.getChildNodes();
			ch.Sections = new ArrayList<Section>();
			if(namedNodeMap != null)
			{
				{
					
					for(int i = 0;i<namedNodeMap.getLength();i++)
					{
						{
							if("id".equals(namedNodeMap.item(i).getNodeName()))
							{
								ch.id = namedNodeMap.item(i).getNodeValue();
								continue;
							}
							if("name".equals(namedNodeMap.item(i).getNodeName()))
							{
								ch.name = namedNodeMap.item(i).getNodeValue();
								continue;
							}
							if("qflag".equals(namedNodeMap.item(i).getNodeName()))
							{
								ch.flag = "true".equals(namedNodeMap.item(i).getNodeValue());
								continue;
							}
							if("link".equals(namedNodeMap.item(i).getNodeName()))
							{
								ch.link = namedNodeMap.item(i).getNodeValue();
								continue;
							}
							if("size".equals(namedNodeMap.item(i).getNodeName()))
								ch.size = namedNodeMap.item(i).getNodeValue();
						}
					}
				}
			}
			for(int i = 0; i < nodeList.getLength(); i++)
			{
				{
					// Each element child becomes a Section tagged with this chapter's name and id
					// plus the volume's name and id.
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
						ch.Sections.add(getSection(nodeList.item(i),ch.name,piece_name,ch.id,piece_id));
				}
			}



			return ch;
		}
		//提供Section格式化方法
		private Section getSection(Node node,String chName,String vlName,String chId,String piece_id)
		{
			Section sc = null;
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				sc = new Section();
				// A missing volume id is stored as an empty string.
				if(piece_id == null)
				sc.setPiece_id("");
				else
				{
				sc.setPiece_id(piece_id);
				}
				// The section's display name is the element's text, not an attribute.
				sc.name = node.getTextContent();
				sc.ChapterName = chName;
				sc.VolumeName = vlName;
				sc.chapterId = chId;
				NamedNodeMap namedNodeMap = node.getAttributes();
				if(namedNodeMap != null)
					for(int i = 0;i<namedNodeMap.getLength();i++)
					{
						{
							if("id".equals(namedNodeMap.item(i).getNodeName()))
							{
								sc.id = namedNodeMap.item(i).getNodeValue();
								continue;
							}
							if("qflag".equals(namedNodeMap.item(i).getNodeName()))
							{
								sc.flag = "true".equals(namedNodeMap.item(i).getNodeValue());
								continue;
							}
							if("link".equals(namedNodeMap.item(i).getNodeName()))
							{
								sc.link = namedNodeMap.item(i).getNodeValue();
								continue;
							}
							if("size".equals(namedNodeMap.item(i).getNodeName()))
								sc.size = namedNodeMap.item(i).getNodeValue();
						}
					}
			}
			// Null only for non-element nodes, which getChapter already filters out.
			return sc;
		}

		//提供打印出目录的方法
		public void printOut()
		{
			for(Volume vl : Volumes)
				vl.printOut();
		}
		/**
		 * 获取section的index
		 * 
		 * @param sectionid
		 * @return
		 */
		public int getIndex(int sectionid) {
			int i = 0;
			getAllSection();
			if (sections != null) {
				for (Section sc : sections) {
					if (sc.id.equalsIgnoreCase(sectionid+"")) {
						return i;
					}
					i++;
				}
			}
			return 0;
		}
		//提供顺序排列Section的方法
		public List<Section> getAllSection()
		{
			// Number of free entries still to hand out while walking the tree in order.
			int manyFree = 0;
			if(StringUtil.isNotNull(audition)){
				manyFree = Integer.parseInt(audition);
			}
			// The list is built once and reused until setData or recyle clears it.
			if(sections == null)
			{
			//加上字号行距
			String fontSizeAndlineSpacing = "size"+Preference.getInstance().readReadTextSize()+"line"+Preference.getInstance().readReadLineSpacing();
			
			ReadDBHelper dbService = new ReadDBHelper();
			Map<String,Integer> mapWidth = dbService.selectSectionWidths(bookId,fontSizeAndlineSpacing+"");

				sections = new ArrayList<Section>();
				if(StringUtil.isNotNull(path)&&path.contains("trybook"))
				{

				}

				for(int i=0;i<Volumes.size();i++)
				{
					// A volume with no chapters but a link becomes one type 2 section and uses one
					// free slot; without a link it adds nothing.
					if(Volumes.get(i).Chapters.size() == 0)
					{
						if(StringUtil.isNotNull(Volumes.get(i).link)){
							Section sc = new Section();
							sc.ChapterName = Volumes.get(i).name;
							sc.id =Volumes.get(i).id;
							sc.chapterId = Volumes.get(i).id;
							sc.link = Volumes.get(i).link;
							sc.size = Volumes.get(i).size;
							sc.name = Volumes.get(i).name;
							sc.type = 2;
							sc.VolumeName = Volumes.get(i).name;
							sc.setPiece_id(Volumes.get(i).id);
							
							Integer width = mapWidth.get(sc.id);
							// Only positive stored widths are applied; otherwise the section keeps
							// its current width.
							if(width != null && width>0)
							{
								
								sc.width = width;
							}
							if(manyFree >0){
								sc.isFree = true;
								manyFree--;
							}
							sections.add(sc);
						}
					}
					for(int j =0;j<Volumes.get(i).Chapters.size();j++)
					{
						// Each chapter uses one free slot even if it yields no sections. With
						// Audition "2" and chapters of 3, 2 and 4 sections, the first five
						// sections are free and the last four are not.
						boolean isFree =false;
						if(manyFree >0){
							isFree =true;
							manyFree --;
						}
						// A chapter with no sections but a link becomes one type 1 section
						// standing for the whole chapter.
						if(Volumes.get(i).Chapters.get(j).Sections.size() == 0){
							if(StringUtil.isNotNull(Volumes.get(i).Chapters.get(j).link)){
								Section sc = new Section();
								sc.ChapterName = Volumes.get(i).Chapters.get(j).name;
								sc.id =Volumes.get(i).Chapters.get(j).id;
								sc.chapterId = Volumes.get(i).Chapters.get(j).id;
								sc.link = Volumes.get(i).Chapters.get(j).link;
								sc.size = Volumes.get(i).Chapters.get(j).size;
								sc.name = Volumes.get(i).Chapters.get(j).name;
								sc.type = 1;
								sc.VolumeName = Volumes.get(i).Chapters.get(j).name;
								sc.setPiece_id(Volumes.get(i).Chapters.get(j).piece_id);
								
								Integer width = mapWidth.get(sc.id);
								if(width != null && width>0)
								{
									sc.width = width;
								}
								
								if(isFree){
									sc.isFree = true;
								}
								sections.add(sc);
							}
						
						}
						for(int k = 0;k < Volumes.get(i).Chapters.get(j).Sections.size();k++)
						{
							// Existing Section objects from the tree are added as they are, so
							// width and free changes here also show up in the tree.
							Section sc = Volumes.get(i).Chapters.get(j).Sections.get(k);
							Integer width = mapWidth.get(sc.id);
							if(width != null && width>0)
							{
								sc.width = width;
								
							}
							if(isFree){
								sc.isFree = true;
							}
							sections.add(sc);
						}
					}
				}


			}
			return sections;
		}
		
		/**
		 * 用户改变了字体字号和行距之后，重置宽度
		 */
		public void resetWidth()
		{
			String fontSizeAndlineSpacing = "size"+Preference.getInstance().readReadTextSize()+"line"+Preference.getInstance().readReadLineSpacing();
			
			ReadDBHelper dbService = new ReadDBHelper();
			Map<String,Integer> mapWidth = dbService.selectSectionWidths(bookId,fontSizeAndlineSpacing+"");
			if(mapWidth != null && mapWidth.size() > 0)
			{
				for(Section sc : sections)
				{	
					Integer width = mapWidth.get(sc.id);
					if(width != null && width>0)
					{
						sc.width = width;
					}
					else
					{
						sc.width = -1;
					}
				}
			}
			else
			{
				for(Section sc : sections)
				{
					sc.width = -1;
				}
			}
		}
		/**
		 * 清除排版页面的信息
		 */
		public void clearPageInfo()
		{
			// Drops the cached labels and pages of every section; the section list must already be
			// built.
			for(Section sc : sections)
			{
				sc.cruLabels = null;
				sc.pageReads = null;
			}
		}
		
		/**
		 * 保留指定节点及其前后相邻节点的标签，其他节点清空.
		 * 
		 * @param htmlIndex
		 */
		public void clearSectionLabels(int htmlIndex) {
			int size = 0;
			if (sections != null) {
				size = sections.size();
			}
			for (int i = 0; i < size; i++) {
				// Keeps labels for htmlIndex and its two neighbours; for example htmlIndex 5 keeps
				// 4, 5 and 6, and htmlIndex 0 keeps 0 and 1. With no list this does nothing.
				if (i < htmlIndex - 1 || i > htmlIndex + 1) {
					sections.get(i).clearLabels();
				}
			}

		}
		
		
		/**
		 * Clearing the lists also empties any list reference earlier obtained from getAllSection;
		 * the next getInstance returns a fresh empty catalog.
		 */
		public static void recyle(){
			if(bookCatalog != null){
				if(bookCatalog.sections != null){
					bookCatalog.sections.clear();
				}
				if(bookCatalog.Volumes != null){
					bookCatalog.Volumes.clear();
				}
			}
			
			bookCatalog = null;
		}
		
	/**
	 * 检测切换排版前，检测那个页面是否刚才切换好了
	 * @param context
	 * @param i
	 * @param switchIndex
	 * @return
	 */
	public static boolean SectionHtmlPageexExist(Context context,int i,int switchIndex)
	{
		// True only when section i exists, its pages and labels are both non-empty, and
		// switchIndex is a valid page index; exceptions while loading them count as false.
		if(getInstance().getAllSection() == null || 
				getInstance().getAllSection().size() <= i || 
				i < 0 || switchIndex < 0)
			return false;
		List<PageRead> list = null;
		List<BasicLabel> bl = null;
		try {
			list = getInstance().getAllSection().get(i).getPageReads(context);
			bl = getInstance().getAllSection().get(i).getCruLabels(context);
		} catch (Exception e) {
		}
		if(list != null && list.size() != 0 && bl != null && bl.size() != 0
				&& switchIndex >= 0 && switchIndex<list.size())
			return true;
		return false;
	}
	
	/**
	 * 用户根据字体,字号,行距获取阅读的百分比
	 * @return
	 */
	public String getProgress(Context context ,int sectionIndex,int pageIndex)
	{
		try {
			String percent = "";
			// Works only once the section has laid-out pages in its pageReads field; otherwise it
			// returns an empty string.
			if(sectionIndex >= 0 && pageIndex >= 0
					&& getInstance().getAllSection() != null
					&& getInstance().getAllSection().size() > sectionIndex
					&& getInstance().getAllSection().get(sectionIndex).pageReads != null
					&& getInstance().getAllSection().get(sectionIndex).pageReads.size() > pageIndex)//确保html已经排版过
			{
				float fileSize = 0;//一本书总大小
				float beforSize = 0;//当前章节之前的总大小
				float cruSize = 0;//当前章节的大小
				boolean isSizeCompleted = true;
				for(int i=0;i<getInstance().getAllSection().size();i++)//目录个数
				{
					// Any section without a size stops the sum, and the result stays an empty
					// string.
					if(!StringUtil.isNotNull(getInstance().getAllSection().get(i).size))
					{
						isSizeCompleted = false;
						break;
					}
					fileSize = fileSize+(float)Long.parseLong(getInstance().getAllSection().get(i).size);
					if(sectionIndex>i)
					{
						beforSize = beforSize+(float)Long.parseLong(getInstance().getAllSection().get(i).size);
					}
					else if(sectionIndex==i)
					{
						cruSize = (float)Long.parseLong(getInstance().getAllSection().get(i).size);
					}
				}
				if(isSizeCompleted)
				{
					float percent2 = 0f;
					// The last page of the last section is reported as exactly 100.
					if(sectionIndex == getInstance().getAllSection().size()-1 && 
							(getInstance().getAllSection().get(sectionIndex).getPageReads(context).size()-1)==pageIndex)
					{
						percent2 = 100f;
					}
					else
					{
						// The book's share before this section, plus this section's share scaled
						// by page position. Sizes 100, 200 and 300 with section 1 on page 2 of 4
						// give (100/600 + 200/600 × 0.5) × 100 = 33.33.
						float a = beforSize/fileSize;
						float b = cruSize/fileSize;
						float c =  ((float)pageIndex)/((float)getInstance().getAllSection().get(sectionIndex).getPageReads(context).size());
						percent2 = (a+b*c)*100;
					}
					
					DecimalFormat fnum = new DecimalFormat("##0.00");
					percent = fnum.format(percent2);
				}
				// A NaN result, such as when all sizes are zero, is returned as an empty string.
				if(percent.toLowerCase().contains("nan")){
					percent = "";
				}
			}
			return percent;
		} catch (Exception e) {
			// Non-numeric sizes and other failures give an empty string.
			return "";
	}
	

	}
	
	
	/** 
	 * 根据小节id获取小节索引
	 */
	public int FindIndex(String sectionId){
		int sectionIndex = -1;
		if(null != sections){
			for (int i = 0; i < sections.size(); i++) {
				Section s = sections.get(i);
				if(s.id.equalsIgnoreCase(sectionId)){
					sectionIndex = i;
					break;
				}
			}
		}
		return sectionIndex;
	}
	
	
	
	
	
}
