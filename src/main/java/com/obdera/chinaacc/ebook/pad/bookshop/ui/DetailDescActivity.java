/*
 * Displays a book's HTML description, received as the "desc" intent extra, in a WebView with
 * caching off and JavaScript on.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseDailogActivity;

public class DetailDescActivity extends AppBaseDailogActivity {
	/** 当前书籍简介 */
	private String description;
	/** 简介 */
	private WebView webView;
	private WebSettings webSettings;

	@Override
	protected void setLayout() {
		setContentView(R.layout.book_detail_desc_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// initView renders this string as the page body.
		description = getIntent().getStringExtra("desc");

	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.book_detail_desc);
		webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// The string is rendered as text/html, decoded as UTF-8, with empty base and history URLs.
		webView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
