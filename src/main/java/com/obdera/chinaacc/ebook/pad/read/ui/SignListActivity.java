/*
 * Shows the current book's wavy-line or highlight marks in two tabs, one for the current chapter
 * and one for the whole book, and returns the tapped mark's position to the caller. initdata picks
 * the mark type from the "result" extra, loads both lists through ReadDBHelper and gives each
 * ListView its own SignListAdapter. whichIsShow records the visible tab and sends the manage,
 * select-all, deselect and delete buttons to the matching adapter. Each list mixes chapter header
 * rows (forShowChapter true) with mark rows, and each adapter's delete list holds a 0/1 flag per
 * row at the same index. Deleting removes the row from both lists and the database, and drops a
 * chapter header once its last mark is gone.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.read.adapter.SignListAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.entity.Sign;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

public class SignListActivity extends AppBaseActivity {

	private ListView signListOfChapter, signListOfAll;
	private Button back, manager, selsectAll, deleteBtn,
			selsectAllAgainst;
	private TextView chapter, all, totalNum,
			noDataText1, noDataText2;
	private View signListTran;
	private SignListAdapter adapterChapter, adapterAll;
	/**
	 * Marks of the current chapter, with chapter header rows where forShowChapter is true; null
	 * when the reader's html index is outside the catalog or the mark type is unknown.
	 */
	private List<Sign> signChapter;
	/**
	 * Marks of the whole book in the same header-plus-mark layout; the delete handlers keep it in
	 * step with signChapter by matching oid.
	 */
	private List<Sign> signAll;
	private LinearLayout noDataLay, signlistTitleLayout;
	private SignListActivity context;
	private TextView managerSignList;
	/**
	 * Mark type read from the "result" extra: 2 selects wavy lines and 3 selects highlights; any
	 * other value leaves both lists null and shows an error toast.
	 */
	private int result;
	// 1当前书本章节波浪线列表，2全部波浪线列表
	private int whichIsShow = 0;
	private static final int CODE_CHAPTER_SHOWING = 1;
	private static final int CODE_ALL_SHOWING = 2;
	
	private ReadDBHelper readActionService = new ReadDBHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initdata();
	}

	/**
	 * Loads both lists for the requested mark type, builds the adapters and fills in the chapter
	 * tab's empty or count state; the view fields must already be assigned, since it writes to
	 * them without null checks.
	 */
	private void initdata() {
		result = getIntent().getIntExtra("result", 0);
		if (2 == result) {
			signAll = getWavyLineAll();
			signChapter = getWavyLineChapter();
			chapter.setText("本章波浪线");
			all.setText("全部波浪线");
			managerSignList.setText("波浪线管理");
		} else if (3 == result) {
			signAll = getHighlightAll();
			signChapter = getHighlightChapter();
			chapter.setText("本章高亮");
			all.setText("全部高亮");
			managerSignList.setText("高亮管理");
		} else {
			// For an unknown type both lists stay null, so both adapters receive null and the
			// empty layout is shown below.
			AppUtil.showToast(context, R.drawable.tips_error, R.string.read_sign_date_error);
		}
		// Matches the colours setChapterListShow uses, because the chapter tab is the one shown
		// first.
		chapter.setTextColor(Color.parseColor("#666666"));
		all.setTextColor(Color.parseColor("#806241"));
		
		adapterChapter = new SignListAdapter(signChapter);
		adapterAll = new SignListAdapter(signAll);
		adapterChapter
				.setOnItemBtnClickListener(new SignListAdapter.OnNoteListEventListener() {
					@Override
					public void onItemClick(int position) {
						String [] temp;
				        String pid = null,offset = null;
				        try {
				        	// The first ';'-separated segment of jsonText is read as pid:offset,
				        	// e.g. "p7:120;p7:180" gives pid "p7" and offset "120"; any failure
				        	// leaves both null.
				        	temp =signChapter.get(position).jsonText.split(";")[0].split(":");
				        	pid = temp[0];
				        	offset = temp[1];
						} catch (Exception e) {
						}
				        try {
				        	Intent intent = new Intent();
				        	// Without a pid and offset the result intent carries no position and
				        	// the reader only gets this screen closed; a non-numeric html_index or
				        	// offset throws inside this try, is caught, and the activity stays
				        	// open.
				        	if(StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)){
				                intent.putExtra("pid", pid);
				                intent.putExtra("pageIndex", Integer.parseInt(signChapter.get(position).html_index));
				                intent.putExtra("offset", Integer.parseInt(offset));
				            }
				            setResult(RESULT_OK, intent);
				            finish();
						} catch (Exception e) {
						}
					}
				});
		adapterAll
				.setOnItemBtnClickListener(new SignListAdapter.OnNoteListEventListener() {
					@Override
					public void onItemClick(int position) {
						String [] temp;
				        String pid = null,offset = null;
				        try {
				        	// Same pid:offset parsing as the chapter tab, read from the whole-book
				        	// list.
				        	temp =signAll.get(position).jsonText.split(";")[0].split(":");
				        	pid = temp[0];
				        	offset = temp[1];
						} catch (Exception e) {
						}
				        try {
				        	Intent intent = new Intent();
				        	if(StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)){
				                intent.putExtra("pid", pid);
				                intent.putExtra("pageIndex", Integer.parseInt(signAll.get(position).html_index));
				                intent.putExtra("offset", Integer.parseInt(offset));
				            }
				        	setResult(RESULT_OK, intent);
				            finish();
						} catch (Exception e) {
						}
					}
				});
		signListOfChapter.setAdapter(adapterChapter);
		signListOfAll.setAdapter(adapterAll);

		// Only the chapter tab's empty or count state is set here, matching the tab that findViews
		// shows.
		if (signChapter == null || signChapter.size() == 0 ) {
			noDataLay.setVisibility(View.VISIBLE);
			totalNum.setVisibility(View.INVISIBLE);
			if (2 == result) {
				noDataText1.setText("本章暂无波浪线");
				noDataText2.setText("你可长按文字画波浪线");
			} else if (3 == result) {
				noDataText1.setText("本章暂无高亮");
				noDataText2.setText("你可长按文字添加高亮");
			}
		}else{
			noDataLay.setVisibility(View.INVISIBLE);
			int num = 0;
			// Header rows are skipped, so the count is the number of marks: [header, A, B] gives
			// 2.
			for(Sign s : signChapter){
				if(!s.forShowChapter)
					num++;
			}
			totalNum.setText("共找到" + num + ((2 == result) ? "条波浪线" : "条高亮"));
			totalNum.setVisibility(View.VISIBLE);
		}
	}

	/** 取的当前书籍的高亮 */
	private List<Sign> getHighlightAll() {
		List<Sign> signAll = readActionService
				.selectHighlightInBook(PageExtra.getUid(),
						ReadActivity.cruBookId);
		return signAll;
	}

	private List<Sign> getHighlightChapter() {
		List<Sign> signChapter = null;
		// Queries only when the reader's current html index points inside the catalog's section
		// list; the section at that index supplies the chapterId.
		if ( !(BookCatalog.getInstance().getAllSection() == null || ReadView
				.getHtmlIndex() < 0 || BookCatalog.getInstance()
				.getAllSection().size() <= ReadView.getHtmlIndex()) ) {
			signChapter = readActionService
					.selectHighlightInCruChapter(
							PageExtra.getUid(),
							BookCatalog.getInstance().getAllSection()
									.get(ReadView.getHtmlIndex()).chapterId,
							ReadActivity.cruBookId);
		}
		// Callers treat a null here as an empty chapter.
		return signChapter;
	}

	/** 取的当前书籍的波浪线 */
	private List<Sign> getWavyLineAll() {
		List<Sign> signAll = readActionService
				.selectWavyLineInBook(PageExtra.getUid(),
						ReadActivity.cruBookId);
		return signAll;
	}

	/** 取的当前章节的波浪线 */
	private List<Sign> getWavyLineChapter() {
		List<Sign> signChapter = null;
		// Same index guard as getHighlightChapter, but it queries wavy lines instead.
		if ( !(BookCatalog.getInstance().getAllSection() == null
				|| ReadView.getHtmlIndex() < 0 || BookCatalog.getInstance()
				.getAllSection().size() <= ReadView.getHtmlIndex()) ) {
			signChapter = readActionService
					.selectWavyLineInCruChapter(
							PageExtra.getUid(),
							BookCatalog.getInstance().getAllSection()
									.get(ReadView.getHtmlIndex()).chapterId,
							ReadActivity.cruBookId);
		}
		return signChapter;
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backToRead();
		}
	};

	private View.OnClickListener managerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles manage mode for the visible tab's adapter, and initListDelete runs on every
			// toggle before deleteState is flipped; any whichIsShow other than the chapter code,
			// including the initial 0, acts on adapterAll.
			if(whichIsShow==CODE_CHAPTER_SHOWING){
				adapterChapter.initListDelete();
				if (adapterChapter.deleteState) {
					hideLoadingView();
					adapterChapter.deleteState = false;
					adapterChapter.notifyDataSetChanged();
				} else {
					showLoadingView();
					adapterChapter.deleteState = true;
					adapterChapter.notifyDataSetChanged();
				}
			}else{
				adapterAll.initListDelete();
				if (adapterAll.deleteState) {
					hideLoadingView();
					adapterAll.deleteState = false;
					adapterAll.notifyDataSetChanged();
				} else {
					showLoadingView();
					adapterAll.deleteState = true;
					adapterAll.notifyDataSetChanged();
				}
			}
			
		}
	};

	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.chapter) {
				setChapterListShow();
			} else if (v.getId() == R.id.all) {
				setAllListShow();
			}
		}
	};

	/** 仅显示当前章节列表 */
	private void setChapterListShow() {
		whichIsShow = CODE_CHAPTER_SHOWING;
		signlistTitleLayout.setBackgroundResource(R.drawable.read_tab_chapter);
		chapter.setTextColor(Color.parseColor("#666666"));
		all.setTextColor(Color.parseColor("#806241"));
		signListOfChapter.setVisibility(View.VISIBLE);
		signListOfAll.setVisibility(View.INVISIBLE);
		// This method also runs before initdata: the null check skips the button label, a null
		// signChapter shows the empty layout, and no hint text is set while result is still 0.
		if(adapterChapter != null ){
			if(adapterChapter.deleteState){
				// The label shows whether this tab's adapter is in manage mode.
				manager.setText("完成");
			}else{
				manager.setText("管理");
			}
		}
		
		if (signChapter == null || signChapter.size() == 0) {
				noDataLay.setVisibility(View.VISIBLE);
				totalNum.setVisibility(View.INVISIBLE);
				if (2 == result) {
					noDataText1.setText("本章暂无波浪线");
					noDataText2.setText("你可长按文字画波浪线");
				} else if (3 == result) {
					noDataText1.setText("本章暂无高亮");
					noDataText2.setText("你可长按文字添加高亮");
				}
			} else {
				noDataLay.setVisibility(View.INVISIBLE);
				int num = 0;
				for(Sign s : signChapter){
					if(!s.forShowChapter)
						num++;
				}
				totalNum.setText("共找到" + num + ((2 == result) ? "条波浪线" : "条高亮"));
				totalNum.setVisibility(View.VISIBLE);
			}
	}

	/** 仅显示本书所有列表 */
	private void setAllListShow() {
		whichIsShow = CODE_ALL_SHOWING;
		signlistTitleLayout.setBackgroundResource(R.drawable.read_tab_all);
		chapter.setTextColor(Color.parseColor("#806241"));
		all.setTextColor(Color.parseColor("#666666"));
		signListOfAll.setVisibility(View.VISIBLE);
		signListOfChapter.setVisibility(View.INVISIBLE);
		if(adapterChapter != null ){
			if(adapterAll.deleteState){
				manager.setText("完成");
			}else{
				manager.setText("管理");
			}
		}

		if (signAll == null || signAll.size() == 0) {
			noDataLay.setVisibility(View.VISIBLE);
			totalNum.setVisibility(View.INVISIBLE);
			if (2 == result) {
				noDataText1.setText("暂无波浪线");
				noDataText2.setText("你可长按文字画波浪线");
			} else if (3 == result) {
				noDataText1.setText("暂无高亮");
				noDataText2.setText("你可长按文字添加高亮");
			}
		} else {
			noDataLay.setVisibility(View.INVISIBLE);
			int num = 0;
			for(Sign s : signAll){
				if(!s.forShowChapter)
					num++;
			}
			totalNum.setText("共找到" + num + ((2 == result) ? "条波浪线" : "条高亮"));
			totalNum.setVisibility(View.VISIBLE);
		}
	}

	/** 手机后退 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled like the on-screen back button; other keys get the
		// default handling.
		boolean code = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToRead();
			code = true;
			break;

		default:
			code = super.onKeyDown(keyCode, event);
			break;
		}
		return code;
	}

	/**
	 * Returns RESULT_OK with no position extras, so the reader gets no jump target, then plays
	 * only an exit animation (enter resource 0).
	 */
	private void backToRead() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		context.overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_read_signlist);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void findViews() {
		signListOfChapter = (ListView) findViewById(R.id.chapter_list);
		signListOfAll = (ListView) findViewById(R.id.all_list);
		back = (Button) findViewById(R.id.back);
		chapter = (TextView) findViewById(R.id.chapter);
		all = (TextView) findViewById(R.id.all);
		totalNum = (TextView) findViewById(R.id.total_num);
		manager = (Button) findViewById(R.id.manager);
		signListTran = findViewById(R.id.signlist_tran);
		managerSignList = (TextView) findViewById(R.id.manager_signlist);
		noDataText1 = (TextView) findViewById(R.id.no_data_text1);
		noDataText2 = (TextView) findViewById(R.id.no_data_text2);
		noDataLay = (LinearLayout) findViewById(R.id.no_data_lay);
		selsectAll = (Button) findViewById(R.id.selsect_all);//全选
		deleteBtn = (Button) findViewById(R.id.delete_btn);//删除选中
		selsectAllAgainst = (Button) findViewById(R.id.selsect_all_against);//取消全选
		signlistTitleLayout = (LinearLayout) findViewById(R.id.signlist_title_layout);
		// The screen starts outside manage mode: the title and the select and delete buttons are
		// hidden and back is shown.
		back.setVisibility(View.VISIBLE);
		managerSignList.setVisibility(View.GONE);
		selsectAll.setVisibility(View.GONE);
		selsectAllAgainst.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		// The chapter tab is shown first, and whichIsShow becomes the chapter code here.
		setChapterListShow();
	}

	@Override
	protected void setListeners() {
		chapter.setOnClickListener(tabClick);
		all.setOnClickListener(tabClick);
		back.setOnClickListener(backClick);
		manager.setOnClickListener(managerClick);
		// The signListTran view closes the screen the same way back does.
		signListTran.setOnClickListener(backClick);
		selsectAllAgainst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Integer> listDelete;
				// Writes 0 into every flag in place, because remove then add at the same index
				// keeps the list length; this clears the shown tab's selection, then the deselect
				// button is swapped for select-all.
				if(whichIsShow==1){
					listDelete = adapterChapter.getListDelete();
					for (int i = 0; i < listDelete.size(); i++) {
						listDelete.remove(i);
						listDelete.add(i,0);
					}
					adapterChapter.setListDelete(listDelete);
					adapterChapter.notifyDataSetChanged();
					selsectAllAgainst.setVisibility(View.GONE);
					selsectAll.setVisibility(View.VISIBLE);
				}
				
				if(whichIsShow==2){
					listDelete = adapterAll.getListDelete();
					for (int i = 0; i < listDelete.size(); i++) {
						listDelete.remove(i);
						listDelete.add(i,0);
					}
					adapterAll.setListDelete(listDelete);
					adapterAll.notifyDataSetChanged();
					
					selsectAllAgainst.setVisibility(View.GONE);
					selsectAll.setVisibility(View.VISIBLE);
					return;
				}
			}
		});
		selsectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Integer> listDelete;
				if(whichIsShow==1){
					listDelete = adapterChapter.getListDelete();
					// Sets flag 1 only on mark rows, while header rows keep their flag; flags and
					// rows share indices, so signChapter must be at least as long as listDelete.
					for (int i = 0; i < listDelete.size(); i++) {
						if(!signChapter.get(i).forShowChapter){
							listDelete.remove(i);
							listDelete.add(i,1);}
					}
					adapterChapter.setListDelete(listDelete);
					adapterChapter.notifyDataSetChanged();
				}
				
				if(whichIsShow==2){
					listDelete = adapterAll.getListDelete();
					for (int i = 0; i < listDelete.size(); i++) {
						if(!signAll.get(i).forShowChapter){
							listDelete.remove(i);
							listDelete.add(i,1);
						}
					}
					adapterAll.setListDelete(listDelete);
					adapterAll.notifyDataSetChanged();
					return;
				}
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Integer> listDelete;
				if(whichIsShow==1){
					listDelete = adapterChapter.getListDelete();
					if (listDelete != null && !listDelete.isEmpty()) {
						// Walks the flags from the end, so removing a row never shifts the indices
						// of rows still to be checked.
						for (int i = listDelete.size() - 1; i >= 0; i--) {
							if (1 == listDelete.get(i)) {
								String oid = signChapter.get(i).oid;
								// Finds the same mark in the whole-book list by oid and removes it
								// there too, together with its chapter header when it was that
								// chapter's only mark.
								for(int j = 0; j < signAll.size(); j++){
									if(!signAll.get(j).forShowChapter && signAll.get(j).oid.equals(oid)){
										if(signAll.get(j-1).forShowChapter && 
												(signAll.size() <= (j + 1) || signAll.get(j+1).forShowChapter || !signAll.get(j+1).chapterId.equals(signAll.get(j).chapterId)) ){
											signAll.remove(j - 1);
											signAll.remove(j - 1);
										}else{
											signAll.remove(j);
										}
									}
								}
								
								// Deletes the mark from the database by oid before its local row
								// is dropped.
								readActionService.deleteSignByOid(signChapter.get(i).oid,0);
								
								// 章节下仅剩这一条时连同章节标题一起移除
								if(signChapter.get(i - 1).forShowChapter && 
										(signChapter.size() <= (i + 1) || signChapter.get(i+1).forShowChapter || !signChapter.get(i+1).chapterId.equals(signChapter.get(i).chapterId)) ){
									// The header sits at i-1, so two removals at i-1 take the
									// header and then the mark; e.g. [H1, A, H2, C] deleting C at
									// 3 leaves [H1, A], and i-- makes the next check start at i-2,
									// past the removed header's flag.
									signChapter.remove(i - 1);
									signChapter.remove(i - 1);
									i--;
								}else{
									// A mark that shares its chapter with other marks is removed
									// on its own.
									signChapter.remove(i);
								}
							}
						}
						// Both adapters get new flag lists, because both sign lists may have
						// shrunk.
						adapterAll.newListDelete();
						adapterChapter.newListDelete();
						adapterAll.notifyDataSetChanged();
						adapterChapter.notifyDataSetChanged();

						// Refreshes the empty state and count for the chapter tab only, since it
						// is the tab being shown.
						if (signChapter == null || signChapter.size() == 0) {
							noDataLay.setVisibility(View.VISIBLE);
							totalNum.setVisibility(View.INVISIBLE);
							if (2 == result) {
								noDataText1.setText("本章暂无波浪线");
								noDataText2.setText("你可长按文字画波浪线");
							} else if (3 == result) {
								noDataText1.setText("本章暂无高亮");
								noDataText2.setText("你可长按文字添加高亮");
							}
						}else{
							noDataLay.setVisibility(View.INVISIBLE);
							int num = 0;
							for(Sign s : signChapter){
								if(!s.forShowChapter)
									num++;
							}
							totalNum.setText("共找到" + num + ((2 == result) ? "条波浪线" : "条高亮"));
							totalNum.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(whichIsShow==2){
					listDelete = adapterAll.getListDelete();
					if (listDelete != null && !listDelete.isEmpty()) {
						for (int i = listDelete.size() - 1; i >= 0; i--) {
							if (1 == listDelete.get(i)) {
								String oid = signAll.get(i).oid;
								// signChapter may be null when the reader's index was outside the
								// catalog, hence the check in the loop condition; matching rows
								// are removed as in the chapter branch.
								for(int j = 0; signChapter != null && j < signChapter.size(); j++){
									if(!signChapter.get(j).forShowChapter && signChapter.get(j).oid.equals(oid)){
										if(signChapter.get(j-1).forShowChapter && 
												(signChapter.size() <= (j + 1) || signChapter.get(j+1).forShowChapter || !signChapter.get(j+1).chapterId.equals(signChapter.get(j).chapterId)) ){
											signChapter.remove(j - 1);
											signChapter.remove(j - 1);
										}else{
											signChapter.remove(j);
										}
									}
								}
								
								// Deletes the mark from the database by oid before the whole-book
								// row is dropped.
								readActionService.deleteSignByOid(signAll.get(i).oid,0);
								
								// Same rule as the chapter branch, applied to the whole-book list:
								// a header goes with its last mark, and i-- skips the header's
								// index.
								if(signAll.get(i - 1).forShowChapter && 
										(signAll.size() <= (i + 1) || signAll.get(i+1).forShowChapter || !signAll.get(i+1).chapterId.equals(signAll.get(i).chapterId)) ){
									signAll.remove(i - 1);
									signAll.remove(i - 1);
									i--;
								}else{
									signAll.remove(i);
								}
								
							}
						}
						adapterAll.newListDelete();
						adapterChapter.newListDelete();
						adapterAll.notifyDataSetChanged();
						adapterChapter.notifyDataSetChanged();
						// The whole-book empty state uses wording without the chapter prefix.
						if (signAll == null || signAll.size() == 0) {
							noDataLay.setVisibility(View.VISIBLE);
							totalNum.setVisibility(View.INVISIBLE);
							if (2 == result) {
								noDataText1.setText("暂无波浪线");
								noDataText2.setText("你可长按文字画波浪线");
							} else if (3 == result) {
								noDataText1.setText("暂无高亮");
								noDataText2.setText("你可长按文字添加高亮");
							}
						}else{
							noDataLay.setVisibility(View.INVISIBLE);
							int num = 0;
							for(Sign s : signAll){
								if(!s.forShowChapter)
									num++;
							}
							totalNum.setText("共找到" + num + ((2 == result) ? "条波浪线" : "条高亮"));
							totalNum.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	@Override
	protected void handleMessage() {

	}
	
	// 退出管理模式
	private void hideLoadingView() {
		manager.setText("管理");
		chapter.setVisibility(View.VISIBLE);
		all.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		managerSignList.setVisibility(View.GONE);
		selsectAll.setVisibility(View.GONE);
		selsectAllAgainst.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		
		// The tab bar returns, and the select, deselect and delete buttons stay hidden until
		// manage mode is entered again.
		signlistTitleLayout.setVisibility(View.VISIBLE);
	}

	// 进入管理模式
	private void showLoadingView() {
		manager.setText("完成");
		chapter.setVisibility(View.GONE);
		all.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		managerSignList.setVisibility(View.VISIBLE);
		selsectAll.setVisibility(View.VISIBLE);
		selsectAllAgainst.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.VISIBLE);
		
		// With chapter, all and the tab bar hidden, the visible tab cannot change during manage
		// mode, so whichIsShow stays fixed until Done is pressed.
		signlistTitleLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		BaseApplication app = (BaseApplication)getApplication();
		// Unregisters this activity from the application's activity manager when it is destroyed.
		app.getActivityManager().popActivity(this);
	}
}
