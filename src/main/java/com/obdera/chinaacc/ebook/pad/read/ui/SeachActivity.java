/*
 * Runs a full-text search over a book's sections. Pressing the search button resets state and
 * starts a background thread that parses one section's HTML at a time. That thread records every
 * occurrence of the term in text and table labels as a snippet, with the match wrapped in a red
 * font tag. Each worker run ends by calling loadMore on the UI thread, which either advances to
 * the next section or, once at least 20 hits are buffered or the last section is reached, moves
 * the buffered hits into the adapter's list. Pulling the list for more repeats that cycle, and
 * tapping a hit reopens the reader at that section and label offset.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.read.adapter.SearchResultListAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.SearchResult;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TableLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TableRaw;
import com.obdera.chinaacc.ebook.pad.read.label.TableRawItem;
import com.obdera.chinaacc.ebook.pad.read.label.TextLabel;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.chinaacc.ebook.pad.view.xlist.XListView;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全文检索
 */
public class SeachActivity extends AppBaseActivity implements
		XListView.IXListViewListener {
	private String bookId;
	private EditText editText;
	private XListView listView;
	private LinearLayout progressBar;
	private Button searchBtn;// 搜索按钮
	private SearchResultListAdapter searchResultListAdapter;

	/**
	 * Backs the adapter and is changed only on the UI thread; the worker never touches it.
	 */
	private List<SearchResult> searchResult = new ArrayList<SearchResult>();
	/**
	 * The worker thread appends hits here and loadMore drains it into searchResult, so it holds
	 * hits not yet shown.
	 */
	private List<SearchResult> searchResultOtherThread = Collections.synchronizedList(new ArrayList<SearchResult>());
	private TextView text_clear;// 清空搜索内容
	private int listSize = 0;

	public static final int MSG_CODE_SEARCH_RESULT = 332;// 获取搜索结果
	public static final int MSG_CODE_LOAD_COMPLETE = 333;

	public BookCatalog bookCatalog;
	/**
	 * Static, so it is shared across the process; filled from the book catalog in initData and
	 * indexed by pageIndex.
	 */
	public static List<Section> sections;
	/**
	 * Index of the section being scanned or last scanned; the worker reads this, not the argument
	 * passed to search.
	 */
	public int pageIndex = 0;// 章节index
	/**
	 * The term last searched; seachClick ignores a request equal to it, and clearing the input
	 * resets it so the same term can run again.
	 */
	private String seachStr = "";
	private int startIndex = -1;
	/**
	 * Written on both the UI thread and the worker; it blocks new searches and load-more requests
	 * while a section is being scanned.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData calls listView.setAdapter, so it relies on findViews having already assigned
		// listView.
		initData();
	}

	/**
	 * 加载搜索结果并刷新到adapter里边去
	 */
	private void loadMore() {
		// Sections are scanned back to back until at least 20 hits are buffered; e.g. 8 hits in
		// section 0 and 15 in section 1 flush all 23 at once, leaving pageIndex on section 1 so
		// the next call moves on.
		if (searchResultOtherThread.size() >= 20) {
			for (SearchResult item : searchResultOtherThread) {
				searchResult.add(item);
			}
			searchResultOtherThread.clear();
			listSize = searchResult.size();
			listView.setFootText("共找到" + listSize + "条结果");
			listView.stopLoadMore();
			progressBar.setVisibility(View.INVISIBLE);
			refreshListView();
			// The argument is true only when the section just scanned is the last one.
			listView.setPullLoadEnableOver4Search((pageIndex != sections.size() - 1) ? false
					: true);
			return;
		}

		// With fewer than 20 buffered and no section left, whatever was found is shown, and a
		// toast tells whether anything matched at all.
		if (pageIndex >= sections.size() - 1) {
			for (SearchResult item : searchResultOtherThread) {
				searchResult.add(item);
			}

			searchResultOtherThread.clear();
			listSize = searchResult.size();
			if (listSize > 0) {
				Toast.makeText(this, "已查找出全部数据", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "很抱歉，没有找到相关内容哦", Toast.LENGTH_SHORT)
						.show();
			}

			progressBar.setVisibility(View.INVISIBLE);
			listView.setFootText("共找到" + listSize + "条结果");
			listView.stopLoadMore();
			refreshListView();
			listView.setPullLoadEnableOver4Search(true);

		} else {
			// Otherwise the next section is scanned; its run ends by calling loadMore again, which
			// forms the loop.
			pageIndex++;
			search(sections.get(pageIndex));
		}

	}

	/**
	 * 功能：开始全文搜索
	 * 
	 * @param section
	 */
	private void search(Section section) {
		// The worker scans sections.get(pageIndex), so pageIndex must point at the wanted section
		// before this call.
		isLoading = true;
		new Thread(searchRunnable).start();
	}

	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// The lock is this shared Runnable object, so two threads started from it scan one
			// after the other rather than at once.
			synchronized (this) {
				try {
					isLoading = true;
					// Only the last path segment of the section link is kept and appended to the
					// book's htm folder, whose root depends on whether the book is bought.
					String[] str = sections.get(pageIndex).link.split("/");
					String link = str[str.length - 1];
					sections.get(pageIndex)
							.makeCruLabels(
									SeachActivity.this,
									ReadUtil.readHTML((ReadActivity.isBuy ? ReadActivity.path
											: ReadActivity.freePath)
											+ "/"
											+ ReadActivity.cruBookId
											+ "/htm/" + link,
											ReadActivity.isBuy));
					if (!sections.get(pageIndex).cruLabelsIsEmpty()) {
						List<BasicLabel> list = sections.get(pageIndex)
								.getsearchLabels(mContext);
						for (int i = 0; i < list.size(); i++) {
							BasicLabel item = list.get(i);
							if (item.type == 0) {// 文本型
								// Each hit keeps up to 15 characters on each side of the term;
								// e.g. a 2-character term at index 5 of a 12-character text gives
								// characters 0–4, the red term, then characters 7–11, because the
								// end 22 is clamped to 12.
								startIndex = ((TextLabel) item).content
										.indexOf(seachStr);
								while (startIndex >= 0) {
									SearchResult searchtItem = new SearchResult();
									searchtItem.html = substring(
											((TextLabel) item).content,
											startIndex - 15, startIndex)
											+ "<font color=\"red\">" + seachStr
											+ "</font>"
											+ substring(((TextLabel) item).content,
													startIndex + seachStr.length(),
													startIndex + seachStr.length()
															+ 15);
									searchtItem.id = item.labelId;
									searchtItem.htmlIndex = pageIndex;
									searchtItem.offset = startIndex;
									searchtItem.sectionName = sections.get(
											pageIndex).name;
									searchtItem.chapterName = sections
											.get(pageIndex).ChapterName;
									searchResultOtherThread.add(searchtItem);
									// Searching resumes one character past the match, so
									// overlapping occurrences all count: "aa" in "aaa" yields hits
									// at 0 and 1.
									startIndex = ((TextLabel) item).content.indexOf(
											seachStr, startIndex < 0 ? 0
													: startIndex + 1);
								}
							}
							// Table cells are handled the same way, but the hit id is the cell's
							// id rather than the table label's.
							if (item.type == 2) {// 表格型
								try {
									TableLabel tableLabel = (TableLabel) item;
									if (tableLabel.content != null) {
										for (TableRaw raw : tableLabel.content) {
											if (raw.itmes != null) {
												for (TableRawItem ti : raw.itmes) {
													startIndex = ti.content
															.indexOf(seachStr);
													while (startIndex >= 0) {
														SearchResult searchtItem = new SearchResult();
														searchtItem.html = substring(
																ti.content,
																startIndex - 15,
																startIndex)
																+ "<font color=\"red\">"
																+ seachStr
																+ "</font>"
																+ substring(
																		ti.content,
																		startIndex
																				+ seachStr
																						.length(),
																		startIndex
																				+ seachStr
																						.length()
																				+ 15);
														searchtItem.id = ti.id;
														searchtItem.htmlIndex = pageIndex;
														searchtItem.offset = startIndex;
														searchtItem.sectionName = sections
																.get(pageIndex).name;
														searchtItem.chapterName = sections
																.get(pageIndex).ChapterName;
														searchResultOtherThread
																.add(searchtItem);
														startIndex = ti.content
																.indexOf(
																		seachStr,
																		startIndex < 0 ? 0
																				: startIndex + 1);
													}
												}
											}
										}
									}

								} catch (Exception e) {
									// 表格内容出错时跳过该表格
								}

							}
						}

						// 不是当前阅读的章节时释放已解析的标签
						if (ReadView.getHtmlIndex() != pageIndex) {
							sections.get(pageIndex).getCruLabels(mContext).clear();
						}
					}

					// Hands control back to the UI thread, where loadMore decides whether to flush
					// results or scan the next section.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							isLoading = false;
							loadMore();
						}
					});

				} catch (Exception e) {
					Log.d("seach", String.valueOf(e.getMessage()));
					e.printStackTrace();
					// On failure pageIndex stays put and buffered hits are kept; only the spinner
					// and the list's loading state are reset, so a later load-more call moves on
					// to the following section unless 20 hits are already buffered.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							isLoading = false;
							progressBar.setVisibility(View.INVISIBLE);
							listView.stopLoadMore();
						}
					});
				}

			}

		}

	};

	/**
	 * 刷新listadapter
	 */
	private void refreshListView() {
		searchResultListAdapter.notifyDataSetChanged();

		// Load-more is offered only once the list has at least one row.
		if (searchResultListAdapter.getCount() > 0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * 返回按钮的事件监听处理
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {
		// Opens the reader with from=search without finishing this activity.
		public void onClick(View v) {

			hideSoftInput();
			Intent intent = new Intent(SeachActivity.this, ReadActivity.class);
			intent.putExtra("from", "search");
			startActivity(intent);
		}
	};

	/**
	 * 搜索按钮的事件监听处理
	 */
	private View.OnClickListener seachClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns without doing anything when there is no catalog or pageIndex is out of
			// range, the input is empty, the term matches the last one, or a scan is already
			// running.
			if (sections == null || sections.size() <= pageIndex) {
				return;
			}

			if (!StringUtil.isNotNull(editText.getText().toString())
					|| editText.getText().toString().equals(seachStr)) {
				return;
			}
			if (progressBar.getVisibility() == View.VISIBLE || isLoading) {
				return;
			}

			// Starts over from the first section with an empty result list.
			seachStr = editText.getText().toString();
			listSize = 0;
			pageIndex = 0;
			searchResult.clear();
			listView.setPullLoadEnable(false);
			listView.setFootText("点击查看更多");
			searchResultListAdapter.notifyDataSetChanged();
			search(sections.get(pageIndex));
			progressBar.setVisibility(View.VISIBLE);

			hideSoftInput();
		}
	};

	/**
	 * 清空搜索内容的按钮响应事件
	 */
	private View.OnClickListener clearTextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Also drops unshown hits and forgets the term, so pressing search with the same text
			// starts a fresh scan.
			editText.setText("");
			editText.setHint("请输入搜索内容");
			searchResult.clear();
			searchResultOtherThread.clear();
			searchResultListAdapter.notifyDataSetChanged();
			listView.setPullLoadEnable(false);
			seachStr = "";
			startIndex = -1;

		}
	};

	/**
	 * Left empty; pull-to-refresh is switched off in findViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Ignored while a section is being scanned, so this path never starts a second worker
		// alongside a running one.
		if (!isLoading) {
			Log.d(TAG, "onLoadMore...");
			loadMore();
		}
	}

	/**
	 * Hides the keyboard through the focused view's window token and does nothing when no view has
	 * focus.
	 */
	private void hideSoftInput() {
		// 得到InputMethodManager的实例
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Clamps start to 0 and end to the string length and returns an empty string when the range is
	 * empty, so snippet bounds near either edge never throw.
	 */
	private String substring(String str, int start, int end) {
		if (start < 0) {
			start = 0;
		}

		if (end > str.length()) {
			end = str.length();
		}

		if (end <= start) {
			return "";
		} else {
			return str.substring(start, end);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_read_seach_result);
	}

	@Override
	protected void init() {
		// bookId is later passed to the catalog in initData.
		bookId = getIntent().getStringExtra("bookId");
	}

	@Override
	protected void findViews() {
		editText = (EditText) findViewById(R.id.seach_edit);
		listView = (XListView) findViewById(R.id.result);
		progressBar = (LinearLayout) findViewById(R.id.wait);
		searchBtn = (Button) findViewById(R.id.seachbtn);
		text_clear = (TextView) findViewById(R.id.text_clear);
		// 查询的时候不支持上拉刷新
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setFootText("点击查看更多");
	}

	@Override
	protected void setListeners() {
		searchBtn.setOnClickListener(seachClick);
		text_clear.setOnClickListener(clearTextListener);
		listView.setXListViewListener(SeachActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SeachActivity.this,
						ReadActivity.class);
				// The row position is reduced by one and clamped into the result list before use;
				// e.g. tapping position 1 opens result 0.
				int index = position - 1;
				if (index < 0)
					index = 0;
				if (index > searchResult.size() - 1) {
					index = searchResult.size() - 1;
				}
				String pid = searchResult.get(index).id;
				intent.putExtra("from", "search");
				// The reader gets the hit's label id, character offset and section index, and this
				// screen then closes.
				intent.putExtra("offset", searchResult.get(index).offset);
				intent.putExtra("pid", pid);
				intent.putExtra("pageIndex", searchResult.get(index).htmlIndex);
				SeachActivity.this.startActivity(intent);
				SeachActivity.this.finish();
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows while the input has focus; on losing focus it is hidden
				// only if the input is not empty.
				if (hasFocus) {
					text_clear.setVisibility(View.VISIBLE);
				} else {
					String search_st = editText.getText().toString();
					if (StringUtil.isNotNull(search_st))
						text_clear.setVisibility(View.INVISIBLE);
				}

			}
		});
		findViewById(R.id.root_seach).setOnClickListener(backClick);
	}

	@Override
	protected void handleMessage() {

	}

	private void initData() {
		searchResultListAdapter = new SearchResultListAdapter(searchResult);
		listView.setAdapter(searchResultListAdapter);

		// The catalog path is built from ReadActivity's static state: path when the book is
		// bought, freePath otherwise, then the book id and list.xml.
		bookCatalog = BookCatalog.getInstance();
		bookCatalog.setData((ReadActivity.isBuy ? ReadActivity.path
				: ReadActivity.freePath)
				+ "/"
				+ ReadActivity.cruBookId
				+ "/"
				+ "list.xml", bookId);
		sections = bookCatalog.getAllSection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
