/*
 * Merges a list of FAQ records from the server into local storage on a worker thread, then
 * notifies the handler. For each non-null FAQ it looks up a stored copy by FAQ id. If one exists,
 * the row is updated, keeping its local oid and any pending-upload read flag. Otherwise the FAQ is
 * inserted, and read-type FAQs also get a new highlight record whose id becomes the FAQ's oid. The
 * loop runs inside one transaction on the database from DBHelper.
 */
package com.obdera.chinaacc.ebook.pad.faq.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.faq.config.FaqConfig;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadActionHelper;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;

import java.util.List;
import java.util.UUID;

public class FaqThread implements Runnable {

	private Context context;
	private Handler handler;
	private SQLiteDatabase db;
	private List<Faq> faqs;
	private FaqService faqService;
	private ReadActionHelper readActionHelper;

	public FaqThread(Context _context, Handler _handler, List<Faq> _faqs) {
		this.context = _context;
		this.handler = _handler;
		this.faqs = _faqs;
		this.db = DBHelper.getInstance().getDatabase();
		faqService = new FaqService(context);
		readActionHelper = new ReadActionHelper();
	}

	@Override
	public void run() {
		// A null or empty list does nothing: no transaction is opened and no message is sent.
		if (faqs != null && faqs.size() > 0) {
			db.beginTransaction();
			for (int i = 0; i < faqs.size(); i++) {
				Faq faq = faqs.get(i);
				if (faq != null) {
					Faq dbFaq = faqService.selectFaq(faq.getFaqId());
					if (dbFaq != null) { // 本地已存在
						// Keeping the pending-upload mark stops the server copy from erasing a
						// local read that has not yet been synced.
						if (Faq.NEDD_UPLOAD_READ.equals(dbFaq.getIsRead())) {// 如果用户本地阅读了的话，此处需要告诉服务器进行数据同步
                            faq.setIsRead(Faq.NEDD_UPLOAD_READ);
						}
						// The update matches on FAQ id but carries the local oid, so the row keeps
						// its own id.
						faq.setOid(dbFaq.getOid());
						// Unanswered FAQs take their submit date as the answer date, so that field
						// is always filled.
						if(!Faq.YES_ANSWER.equals(faq.getIsAnswer())){
							faq.setAnswerDate(faq.getSubmitDate());
						}
						Logger.i("updateFaq", "updateFaq = "+faq.toString());
						// A missing, empty or "0" section id falls back to the chapter id; for
						// example, section "0" with chapter "12" becomes section "12".
						if(faq.getSectionId()==null||faq.getSectionId().equalsIgnoreCase("")||faq.getSectionId().equalsIgnoreCase("0")){
							faq.setSectionId(faq.getChapterId());
						}
						faqService.updateFaqFromFaqId(faq);
						
					} else {

						if (Faq.READ_FAQ.equals(faq.getFaqType())) { // 直接插入划线
							ReadAction readAction = new ReadAction();

							try {
								readAction.startLabel = faq.getStartPtag();
								// If a position is not numeric, parseInt throws and the catch
								// skips the highlight, but the FAQ is still inserted below without
								// a highlight oid.
								readAction.startOffSet = Integer.parseInt(faq
										.getStartPosition());
								readAction.endLabel = faq.getEndPtag();
								readAction.endOffSet = Integer.parseInt(faq
										.getEndPosition());
								// htmlIndex is parsed before the "0" fallback below, so section
								// "0" gives index 0 while section_id becomes the chapter id.
								readAction.htmlIndex = (faq.getSectionId() == null || faq
										.getSectionId().equalsIgnoreCase("")) ? 0 : Integer.parseInt(faq
										.getSectionId());
								readAction.book_id = faq.getBookId();
								readAction.chapter_id = faq.getChapterId();
								readAction.user_id = PageExtra.getUid();
								readAction.oid = UUID.randomUUID().toString();
								readAction.noteContent = faq.getFaqContent();
								readAction.signContent = faq.getQuoteContent();
								readAction.chapter_name = faq.getChapterName();

								readAction.chapter_id = faq.getChapterId();
								readAction.piece_id = faq.getPieceId();
								readAction.piece_name = faq.getPieceName();
								readAction.section_id = faq.getSectionId();
								if(readAction.section_id==null||readAction.section_id.equalsIgnoreCase("")||readAction.section_id.equalsIgnoreCase("0")){
									readAction.section_id = faq.getChapterId();
									faq.setSectionId(faq.getChapterId());
								}
								readActionHelper
										.AddReadActionFromServer(readAction);
								// The FAQ row reuses the highlight's random UUID as its oid, which
								// links the two records.
								faq.setOid(readAction.oid);
								Logger.i("AddReadActionFromServer", "readAction = "+readAction.oid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(!Faq.YES_ANSWER.equals(faq.getIsAnswer())){
							faq.setAnswerDate(faq.getSubmitDate());
						}
						Logger.i("insertFaq", "faq = "+faq.toString());
						faqService.insertFaq(faq);
					}
				}
			}

			// The transaction must be marked successful before it ends, or the whole batch is
			// rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
			handler.sendEmptyMessage(FaqConfig.SAVE_FAQ_LIST_SUCCESS);
		}
	}

}
