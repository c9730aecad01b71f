/*
 * Section holds one section's metadata and lazily builds two cached lists for it: pageReads, the
 * pages, and cruLabels, the labels. Each build passes HTML and a base path taken from link to
 * HtmlUtil.addId4Element, which fills both lists. getHtmlInfo and makeCruLabels parse content
 * given by the caller, while getPageReads and getCruLabels read the file from a path built from
 * ReadActivity's static fields. The methods that touch the cached lists lock the instance.
 * getsearchLabels parses into fresh lists and leaves the cache alone.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;

import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.util.HtmlUtil;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 节
 * 
 */
public class Section {

	public String name;//章节名

	public String link;

	public String chapterId;

	public int type = 0;

	public String id;

	private String piece_id = "aaaa";
	public String size;

	public boolean isFree = false;

	public int width = -1;// 图片宽度，在缩放阅读的时候使用

	public String ChapterName;

	public String VolumeName;

	public List<PageRead> pageReads;// 每页的数据

	public List<BasicLabel> cruLabels;// 当前页的数据

	public long fileSize = 0;// 文件大小(仅用来记录)
	
	public boolean flag;  //在database 表中 标志
	
	private boolean examhasdone;// 该考试是否做过
	
	private boolean submit;// 试卷提交状体
	
	/**
	 * Always this same instance, so every _section.x access reads or writes this object's own
	 * field.
	 */
	private Section _section = this;

	public String getPiece_id() {
		return piece_id;
	}

	public void setPiece_id(String _piece_id) {
		_section.piece_id = _piece_id;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		_section.submit = submit;
	}

	public boolean isExamhasdone() {
		return examhasdone;
	}

	public void setExamhasdone(boolean examhasdone) {
		_section.examhasdone = examhasdone;
	}

	public void printOut() {
	}
	
	/**
	 * 获取每节中包含的页面
	 * 以及充足数据内容
	 */
	public void getHtmlInfo(Context _context,String cnt){
		// Locks the instance so the cached lists are not rebuilt or cleared by two threads at
		// once.
		synchronized(this) {
			// Only rebuilds when pageReads is null or empty; both non-empty branches leave the
			// cache as it is.
			if (_section.pageReads != null && 
					_section.cruLabels != null &&
					_section.cruLabels.size() > 0 &&
					_section.pageReads.size() > 0) {
				
			} else if(_section.pageReads != null && _section.pageReads.size() != 0) {
				
			} else {
				// Fresh lists are made before parsing, so the parse never adds to old data.
				_section.cruLabels = new ArrayList<BasicLabel>();
				_section.pageReads = new ArrayList<PageRead>();
				String basicPath = "";
				String[] pathStr = null;
				if (link != null) {
					pathStr = link.split("htm");
				}
				if (pathStr != null && pathStr.length > 0) {
					// For link "book/htm/a.htm" the split gives ["book/", "/a."], so basicPath is
					// "book/". A null link keeps basicPath as "".
					basicPath = link.split("htm")[0];
				}
				HtmlUtil.addId4Element(_context, cnt, cruLabels, pageReads, basicPath,_section);
				// Only the pages are kept. A later makeCruLabels or getCruLabels call finds no
				// labels and parses both lists again.
				_section.cruLabels.clear();
				_section.cruLabels = null;
			}
		}
	}
	
	public void clearLabels(){
		synchronized(this) {
			if (_section.cruLabels != null) {
				_section.cruLabels.clear();
				_section.cruLabels = null;
				System.gc();
			}
		}
	}
	
	public boolean makeCruLabels(Context _context,String cnt) {
		synchronized(this) {
			boolean has = false;
			// Parses again when cruLabels is null or empty, and also replaces pageReads with a new
			// list.
			if (!(_section.cruLabels != null && _section.cruLabels.size() != 0)){
				_section.cruLabels = new ArrayList<BasicLabel>();
				_section.pageReads = new ArrayList<PageRead>();
				String basicPath = "";
				String[] pathStr = null;
				if (link == null) {
					pathStr = null;
				} else {
					pathStr = link.split("htm");
				}
				if (pathStr != null && pathStr.length > 0) {
					basicPath = link.split("htm")[0];
				}
				HtmlUtil.addId4Element(_context,cnt, cruLabels,pageReads, basicPath,_section);
			}
			// Returns true only if the parse, or the cache, left at least one label.
			if (cruLabels != null && cruLabels.size() != 0) {
				has = true;
			}
			return has;
		}
	}
	
	public boolean cruLabelsIsEmpty (){
		synchronized(this) {
			// True when cruLabels is null or has no elements.
			boolean has = true;;
			if (cruLabels != null&& cruLabels.size() != 0) {
				has = false;
			} 
			return has;
		}
	}
	
	/**
	 * 获取每节中包含的页面
	 */
	public List<PageRead> getPageReads(Context _context) {
		synchronized(this) {
			// Rebuilds both lists when pageReads is null or empty; otherwise returns the cached
			// list.
			if (_section.pageReads == null || _section.pageReads.size() == 0) {
				String basicPath = "";
				String htmName = "";
				try {
					if (link != null) {
						String[] aLinks = link.split("/");
						String[] splitStr = link.split("htm");
						if (aLinks != null && aLinks.length > 0) {
							// The last path segment, so "book/htm/a.htm" gives htmName "a.htm".
							htmName = aLinks[aLinks.length - 1];
						}
						if (splitStr != null && splitStr.length > 0) {
							basicPath = link.split("htm")[0];
						}
					}
					_section.cruLabels = new ArrayList<BasicLabel>();
					_section.pageReads = new ArrayList<PageRead>();
					// Reads from ReadActivity.path when isBuy is set, else from freePath, as
					// root/cruBookId/htm/htmName.
					HtmlUtil.addId4Element(_context,
							ReadUtil.readHTML(((ReadActivity.isBuy) ? ReadActivity.path: ReadActivity.freePath)+"/"+ReadActivity.cruBookId+"/htm/"+htmName,ReadActivity.isBuy) , 
									_section.cruLabels, _section.pageReads,basicPath,_section);
				} catch (Exception e) {
					// On failure the new lists are still assigned, so the returned list is
					// non-null but may be empty or partly filled.
					e.printStackTrace();
				}
			}
			return _section.pageReads;
		}
	}

	/**
	 * 获取当前页的标签
	 * @param _context 上下文
	 * @return 包含当前页所有元素的列表
	 */
	public List<BasicLabel> getCruLabels(Context _context) {
		synchronized(this) {
			// Rebuilds when cruLabels is null or empty, and this replaces pageReads too.
			if (_section.cruLabels == null || _section.cruLabels.size() == 0) {
				try {
					String htmName = "";
					if (link != null) {
						String[] aLinks = link.split("/");
						if (aLinks != null && aLinks.length > 0) {
							htmName = aLinks[aLinks.length - 1];
						}
					}
					String basicPath = "";
					String[] pathStr = null;
					if (link == null) {
						pathStr = null;
					} else {
						pathStr = link.split("htm");
					}
					if (pathStr != null && pathStr.length > 0) {
						basicPath = link.split("htm")[0];
					}
					_section.cruLabels = new ArrayList<BasicLabel>();
					_section.pageReads = new ArrayList<PageRead>();
					HtmlUtil.addId4Element(_context,
							ReadUtil.readHTML((ReadActivity.isBuy ? ReadActivity.path
									: ReadActivity.freePath)
									+ "/"
									+ ReadActivity.cruBookId + "/htm/" + htmName,ReadActivity.isBuy), _section.cruLabels, _section.pageReads,
							basicPath,_section);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return _section.cruLabels;
		}
	}
	
	/**
	 * 重新解析本节的数据，不修改本节已有的列表
	 * @param context 上下文
	 * @return 包含本节所有标签的新列表
	 */
	public List<BasicLabel> getsearchLabels(Context context) {
		// Local lists and no lock: the cached pageReads and cruLabels are not changed here.
		List<BasicLabel> list = new ArrayList<BasicLabel>();
		List<PageRead> pageReadlist = new ArrayList<PageRead>();
		try {
			String htmName = "";
			if (link != null) {
				String[] aLinks = link.split("/");
				if (aLinks != null && aLinks.length > 0) {
					htmName = aLinks[aLinks.length - 1];
				}
			}
			String basicPath = "";
			String[] pathStr = null;
			if (link == null) {
				pathStr = null;
			} else {
				pathStr = link.split("htm");
			}
			if (pathStr != null && pathStr.length > 0) {
				basicPath = link.split("htm")[0];
			}
			HtmlUtil.addId4Element(context,
					ReadUtil.readHTML((ReadActivity.isBuy ? ReadActivity.path
							: ReadActivity.freePath)
							+ "/"
							+ ReadActivity.cruBookId
							+ "/htm/"
							+ htmName,ReadActivity.isBuy), list, pageReadlist,
							basicPath,_section);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading or parsing throws, returns whatever labels were added before the failure,
		// possibly none.
		return list;
	}
}
