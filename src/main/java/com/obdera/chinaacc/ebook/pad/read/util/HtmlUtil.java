/*
 * Turns a chapter's HTML into a flat list of BasicLabel items (text, image, table, exam paper or
 * question, video), then splits that list into pages. addId4Element parses the HTML with Jsoup,
 * hands each body child to the recursive iteratorElement, and then calls makePage, which may
 * insert exam notice labels after the section title before recording where each page starts. The
 * static examRecordService is created in addId4Element and read by both makePage and
 * iteratorElement, so those private methods depend on that call having run first. Results go back
 * only through the caller's lists.
 */
package com.obdera.chinaacc.ebook.pad.read.util;

import android.content.Context;
import android.graphics.Point;

import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamRecordService;
import com.obdera.chinaacc.ebook.pad.read.entity.PageRead;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.pad.read.label.PaperLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TableLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TableRaw;
import com.obdera.chinaacc.ebook.pad.read.label.TableRawItem;
import com.obdera.chinaacc.ebook.pad.read.label.TextLabel;
import com.obdera.chinaacc.ebook.pad.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class HtmlUtil {
	/**
	 * Shared between the three methods; replaced with a new instance on every addId4Element call.
	 */
	private static ExamRecordService examRecordService;

	/**
	 * Leading and trailing commas let contains(",p,") match whole tag names only, so "h1" matches
	 * but "pre" does not, since ",pre," never occurs.
	 */
	public final static String labelNames = ",h1,h2,h3,h4,h5,h6,p,";

	/**
	 * Fills cruLabels with labels and pageReads with page starts, and always returns null. Without
	 * plabel ids, each top-level label's id is its index as a string, and nested ids extend it,
	 * for example "1-0-2".
	 */
	public static String addId4Element(Context context, String html,
			List<BasicLabel> cruLabels, List<PageRead> pageReads,
			String htmlPath, Section section) {
		examRecordService = null;
		examRecordService = new ExamRecordService(PageExtra.getUid(),
				ReadActivity.cruBookId, context);

		Document doc = Jsoup.parse(html);
		Element body = doc.body();

		// body plabel属性
		String plabel = body.attr("plabel");
		// hasPid is true only when the body's plabel parses as an integer of at least zero; a
		// parse failure is swallowed and leaves it false. When true, labels take ids from each
		// element's own plabel attribute instead of generated index paths.
		boolean hasPid = false;
		try {
			if (StringUtil.isNotNull(plabel)
					&& Integer.parseInt(plabel) >= 0)
				hasPid = true;
		} catch (Exception e) {
		}

		List<Element> elements = body.children();
		// Mixed content: childNodeSize counts text nodes as well as elements, so a larger count
		// means text sits between elements. Elements are taken in order through index, while ids
		// use the position among all nodes. For example, with "abc<p>x</p>", the text gets id "0"
		// and the p element gets "1".
		if (elements != null && body.childNodeSize() > elements.size()
				&& elements.size() > 0 && !hasPid) {// mixed
			List<Node> nodes = body.childNodes();
			int index = 0;
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i).nodeName() != null && nodes.get(i).nodeName().toLowerCase().equals("#text")) {
					TextLabel bl = new TextLabel();
					bl.labelId = "" + i;
					bl.type = 0;
					bl.startTurn = false;
					bl.endTurn = false;
					bl.labelName = nodes.get(i).nodeName().toLowerCase();
					bl.content = htmlEscape(nodes.get(i).toString().trim());
					cruLabels.add(bl);
				} else {
					if (index < elements.size()) {
						iteratorElement(elements.get(index), "" + i, cruLabels,
								htmlPath, hasPid, false, false);
						index++;
					}

				}
			}
		} else if (elements != null && elements.size() > 0) {//All Element
			for (int i = 0; i < elements.size(); i++) {
				iteratorElement(elements.get(i), "" + i, cruLabels,
						htmlPath, hasPid, false, false);
			}
		} else {// only text
			// The body has no element children, so its whole text becomes one label whose id is
			// taken from the body's plabel attribute.
			TextLabel bl = new TextLabel();
			bl.labelId = plabel;
			bl.type = 0;
			bl.labelName = body.nodeName().toLowerCase();
			bl.content = htmlEscape(body.text());
			cruLabels.add(bl);
		}
		// Paging runs after all labels exist, because makePage may insert extra labels before
		// laying them out.
		makePage(context, cruLabels, pageReads, section);// 分页
		return null;
	}

	// 分页计算
	private static void makePage(Context context, List<BasicLabel> cruLabels,
			List<PageRead> pageReads, Section section) {
		// With no labels, no page is added and pageReads stays as given.
		if (cruLabels == null || cruLabels.size() == 0)
			return;

		if (section.flag) {
			// Queried before the section's isExamhasdone and isSubmit are read below.
			examRecordService.CheckExamDone(section);// 判断章节是否完成练习
			// Exam labels are inserted only on a first layout, when pageReads is still empty. The
			// title is the first text label whose content equals the section name, ignoring case;
			// if none matches, index stays 0.
			if (pageReads != null && pageReads.size() == 0 && cruLabels != null
					&& cruLabels.size() > 1) {
				// html加载了标题，在标题之下添加考试内容
				int index = 0;
				TextLabel textLabel;
				// 确定插入位置
				for (int i = 0; i < cruLabels.size(); i++) {
					if (cruLabels.get(i).type == 0
							&& ((TextLabel) cruLabels.get(i)).content
									.equalsIgnoreCase(section.name)) {
						index = i;
						break;
					}
				}
				// 标题之后还没有试卷标签：添加提示和试卷标签
				if (cruLabels.get(index).type == 0
						&& (index + 1 >= cruLabels.size()
								|| cruLabels.get(index + 1).type != 3)) {
					// The content check is repeated because index 0 may not be the title when no
					// match was found. For example, [title "Ch1", p] with section name "Ch1"
					// becomes [title, notice, paper, p].
					TextLabel tempLabel = (TextLabel) cruLabels.get(index);
					if (tempLabel.content
							.equalsIgnoreCase(section.name)) {
						textLabel = new TextLabel();
						textLabel.type = 0;
						textLabel.labelId = section.id;
						textLabel.labelName = "cdel_section_exam";
						// The "done" notice needs both a finished exam and a submitted one;
						// otherwise the "unfinished" notice is used.
						if (section.isExamhasdone() && section.isSubmit()) {
							textLabel.content = "已做完试题";
						} else {
							textLabel.content = "还有未做完试题";
						}
						textLabel.startTurn = true;
						textLabel.endTurn = false;
						cruLabels.add(index + 1, textLabel);
						// 给新添加的考试内容添加事件
						PaperLabel paperLabel = new PaperLabel();
						paperLabel.type = 3;
						paperLabel.labelId = section.id;
						paperLabel.labelName = "cdel_section_exam";
						paperLabel.paperId = section.id;
						if (section.isSubmit()) {
							paperLabel.setSubmit(true);
						}
						cruLabels.add(index + 2, paperLabel);
					}
				}
				// 标题之后已是试卷标签：只添加提示
				if (cruLabels.get(index).type == 0
						&& index + 1 < cruLabels.size()
						&& cruLabels.get(index + 1).type == 3) {
					// This block runs only when a paper label already followed the title. After
					// the block above inserts its notice, the label at index+1 is type 0, so this
					// block does not add a second notice.
					TextLabel tempLabel = (TextLabel) cruLabels.get(index);
					if (tempLabel.content
							.equalsIgnoreCase(section.name)) {
						textLabel = new TextLabel();
						textLabel.type = 0;
						textLabel.labelId = section.id;
						textLabel.labelName = "cdel_section_exam";
						if (section.isExamhasdone() && section.isSubmit()) {
							textLabel.content = "已做完试题";
						} else {
							textLabel.content = "还有未做完试题";
						}
						textLabel.startTurn = true;
						textLabel.endTurn = false;
						cruLabels.add(index + 1, textLabel);
					}
				}
			}
		} else {
			// 章节没有试题，显示"无试题"
			if (pageReads != null && pageReads.size() == 0 && cruLabels != null
					&& cruLabels.size() > 0) {
				// The "no questions" notice goes after the title, or after the first label when no
				// title matches.
				int index = 0;
				TextLabel textLabel;
				// 确定插入位置
				for (int i = 0; i < cruLabels.size(); i++) {
					if (cruLabels.get(i).type == 0
							&& ((TextLabel) cruLabels.get(i)).content
									.equalsIgnoreCase(section.name)) {
						index = i;
						break;
					}
				}

				textLabel = new TextLabel();
				textLabel.startTurn = true;
				textLabel.type = 0;
				textLabel.labelId = section.id;
				textLabel.labelName = "cdel_section_exam";
				textLabel.content = "无试题";
				textLabel.endTurn = false;
				cruLabels.add(index + 1, textLabel);
			}
		}

		// i is the label index and j the offset inside that label where a page starts. The cursor
		// begins at the left margin with y 0, and the first page always starts at (0, 0).
		int i = 0;
		int j = 0;
		float marginLeft = Settings.getMaginLeft();
		float marginTop = Settings.getMaginTop();
		Point point = new Point();
		point.x = Settings.getMaginLeft();
		point.y = 0;
		PageRead pageRead = new PageRead(i, j);
		pageReads.add(pageRead);
		do {
			// pageJisu lays out label i from offset j and returns the next cursor. On the -1988
			// marker, i is not advanced, so the same label is laid out again on the new page from
			// offset y. For example, if label 3 overflows at 120, PageRead(3, 120) is added. The
			// loop ends only when every label eventually returns a normal point.
			point = cruLabels.get(i).pageJisu(context, point, j);
			// -1988 表示当前标签需要换页，y 为新页的起始文字位置
			if (point.x == -1988) {
				j = point.y;
				PageRead pageRead1 = new PageRead(i, j);
				pageReads.add(pageRead1);
				point.x = Settings.getMaginLeft();
				point.y = 0;
			} else {
				j = 0;
				i++;
			}
		} while (i < cruLabels.size());
	}

	// 遍历元素添加属性
	private static void iteratorElement(Element element, String id,
			List<BasicLabel> cruLabels, String htmlPath, boolean hasPid,
			boolean startTurn, boolean endTurn) {
		// Dispatches on the tag name. The type codes set here are 0 for text, 1 for image, 2 for
		// table, 3 for paper, and 4 for video.
		if (element.nodeName().toLowerCase().equals("table")) {
			// table
			TableLabel bl = new TableLabel();
			bl.type = 2;
			if (hasPid) {
				bl.labelId = element.attr("plabel");
			} else {
				bl.labelId = id;
			}
			bl.labelName = element.nodeName().toLowerCase();
			bl.content = new ArrayList<TableRaw>();
			cruLabels.add(bl);
			List<Element> elements = element.children();
			// 考虑到里面经常有tbody
			if (elements != null && elements.size() > 0) {
				for (int i = 0; i < elements.size(); i++) {
					if (elements.get(i).nodeName().toLowerCase().equals("tbody")) {
						elements = element.child(i).children();
						break;
					}
				}
			}
			if (elements != null && elements.size() > 0) {
				for (int i = 0; i < elements.size(); i++) {
					// Only tr children become rows, but the row id uses the index among all
					// children. For a table with id "2", ids run row "2-0", cell "2-0-1", nested
					// element "2-0-1-0".
					if (elements.get(i).nodeName().toLowerCase().equals("tr")) {
						TableRaw tableRaw = new TableRaw();
						tableRaw.itmes = new ArrayList<TableRawItem>();
						if (hasPid) {
							tableRaw.id = elements.get(i).attr("plabel");
						} else {
							tableRaw.id = id + "-" + i;
						}
						List<Element> tds = elements.get(i).children();
						for (int j = 0; j < tds.size(); j++) {
							TableRawItem tableRawItem = new TableRawItem();
							// A cell's content is its full text, nested tags included, while its
							// nested elements are also parsed into the cell's own label list.
							tableRawItem.content = htmlEscape(tds.get(j).text());
							if (hasPid) {
								tableRawItem.id = tds.get(j).attr("plabel");
							} else {
								tableRawItem.id = tableRaw.id + "-" + j;
							}
							// 每个td里面可能还有更多的标签
							List<Element> TDelements = tds.get(j).children();
							if (TDelements != null && TDelements.size() > 0) {
								for (int k = 0; k < TDelements.size(); k++) {
									iteratorElement(TDelements.get(k), tableRawItem.id + "-" + k,
											tableRawItem.labels, htmlPath,
											hasPid, false, false);
								}
							}
							tableRaw.itmes.add(tableRawItem);
						}
						bl.content.add(tableRaw);
					}
				}
			}
		} else if (element.nodeName().toLowerCase().equals("img")) {// img
			// Keeps the page's HTML path together with the raw src attribute.
			ImgLabel bl = new ImgLabel();
			bl.HtmlSrc = htmlPath;
			bl.type = 1;
			if (hasPid) {
				bl.labelId = element.attr("plabel");
			} else {
				bl.labelId = id;
			}
			bl.labelName = element.nodeName().toLowerCase();
			bl.labelSrc = element.attr("src");
			cruLabels.add(bl);
		} else if (element.nodeName().toLowerCase().equals("cdel_question")
				|| element.nodeName().toLowerCase().equals("cdel_paper")) {
			// paperId comes from the id attribute. The paper type is 1 for cdel_question and 0 for
			// cdel_paper. CheckExamDone relies on the service created in addId4Element.
			PaperLabel bl = new PaperLabel();
			bl.type = 3;
			if (hasPid) {
				bl.labelId = element.attr("plabel");
			} else {
				bl.labelId = id;
			}
			bl.labelName = element.nodeName().toLowerCase();
			bl.labelSrc = element.attr("src");
			bl.paperId = element.attr("id");
			if (element.nodeName().toLowerCase().equals("cdel_question")) {
				bl.setPaperType(1);
			} else {
				bl.setPaperType(0);
			}
			examRecordService.CheckExamDone(bl);
			cruLabels.add(bl);
		} else if (element.nodeName().toLowerCase().equals("cdel_mobileclass")) {
			// 手机上课视频标签
			Logger.d("html", "-------------cdel_mobileclass");
			// The attribute name "vodeoname" is read as spelled. When it is not blank, a text
			// label with the same labelId and endTurn set follows the video label.
			VideoLabel bl = new VideoLabel();
			bl.type = 4;
			if (hasPid) {
				bl.labelId = element.attr("plabel");
			} else {
				bl.labelId = id;
			}
			bl.labelName = element.nodeName().toLowerCase();
			bl.cwid = element.attr("cwid");
			bl.videoId = element.attr("videoid");
			bl.pointId = element.attr("pointid");
			bl.videoName = element.attr("vodeoname");
			Logger.d("VideoLabel", "bl.cwid:" + bl.cwid + "bl.videoId:"
					+ bl.videoId + "bl.pointId:" + bl.pointId
					+ "bl.videoName:" + bl.videoName);
			cruLabels.add(bl);
			if (bl.videoName == null || bl.videoName.trim().length() <= 0) {
				return;
			}
			TextLabel textLabel;
			textLabel = new TextLabel();
			textLabel.type = 0;
			textLabel.labelId = bl.labelId;
			textLabel.labelName = "cdel_video";
			textLabel.content = bl.videoName;
			textLabel.startTurn = false;
			textLabel.endTurn = true;
			cruLabels.add(textLabel);
		} else {
			List<Element> elements = element.children();
			// Turn flags are inherited from the parent, but block tags listed in labelNames force
			// both on. They pass only to the first and last child.
			boolean needTurnStart = startTurn;
			boolean needTurnEnd = endTurn;
			if (labelNames.contains("," + element.nodeName().toLowerCase()
					+ ",")) {
				needTurnStart = true;
				needTurnEnd = true;
			}
			// For "<p>a<b>x</b>c</p>", the nodes get ids id-0, id-1 and id-2. The first text
			// starts a turn and the last ends one. Text that is blank after trimming is skipped.
			if (element.childNodeSize() > elements.size()
					&& elements.size() > 0 && !hasPid) {// mixed
				List<Node> nodes = element.childNodes();
				int index = 0;
				for (int i = 0; i < nodes.size(); i++) {
					if (nodes.get(i).nodeName() != null && nodes.get(i).nodeName().toLowerCase().equals("#text")) {
						String content = htmlEscape(nodes.get(i).toString());
						if (StringUtil.isNotNull(content.trim())) {
							TextLabel bl = new TextLabel();
							bl.labelId = id + "-" + i;
							bl.type = 0;
							bl.labelName = nodes.get(i).nodeName().toLowerCase();
							bl.startTurn = (needTurnStart && i == 0) ? true
									: false;
							bl.endTurn = (needTurnEnd && i == nodes.size() - 1) ? true
									: false;
							bl.content = content;
							cruLabels.add(bl);
						}
					} else {
						if (index < elements.size()) {
							iteratorElement(elements.get(index), id + "-" + i,
									cruLabels, htmlPath, hasPid,
									(needTurnStart && i == 0) ? true : false,
									(needTurnEnd && i == nodes.size() - 1) ? true
											: false);
							index++;
						}
					}
				}
			} else {
				if (elements != null && elements.size() > 0) {
					for (int i = 0; i < elements.size(); i++) {
						iteratorElement(elements.get(i), id + "-" + i,
								cruLabels, htmlPath, hasPid,
								(needTurnStart && i == 0) ? true : false,
								(needTurnEnd && i == elements.size() - 1) ? true
										: false);
					}
				} else {
					// A leaf with blank text produces no label.
					String content = htmlEscape(element.text());
					if (!StringUtil.isNotNull(content.trim())) {
						return;
					}
					TextLabel bl = new TextLabel();
					if (hasPid) {
						bl.labelId = element.attr("plabel");
					} else {
						bl.labelId = id;
					}
					bl.type = 0;
					bl.labelName = element.nodeName().toLowerCase();
					bl.startTurn = needTurnStart;
					bl.endTurn = needTurnEnd;
					bl.content = content;
					cruLabels.add(bl);
				}

			}
		}
	}

	/**
	 * Decodes only these six entities; input rejected by StringUtil.isNotNull yields "". Because
	 * &lt; and &gt; are replaced before &amp;, "&amp;lt;" becomes "&lt;", not "<".
	 */
	public static String htmlEscape(String html) {

		if (StringUtil.isNotNull(html)) {
			html = html.replace("&lt;", "<");
			html = html.replace("&gt;", ">");
			html = html.replace("&amp;", "&");
			html = html.replace("&times;", "×");
			html = html.replace("&divide;", "÷");
			html = html.replace("&middot;", "·");
			return html;
		}

		return "";
	}
}
