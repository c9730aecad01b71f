/*
 * Shows a title-less confirmation screen for a download announced by a notification, taking its
 * URL, title and message from intent extras. Cancel simply finishes the screen. Download removes
 * notification 102, starts an ApkDownloader that targets the app's cache directory, and sends the
 * task to the background.
 */
package com.obdera.frame.push.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.R;

import java.io.File;

public class DownLoadDailog extends Activity {
	private String downloadUrl, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dailog_layout);
		intitView();
	}

	/**
	 * 初始化界面
	 * */
	private void intitView() {
		Intent intent = getIntent();
		downloadUrl = intent
				.getStringExtra("NOTIFICATION_URI");
		// downloadUrl and title are kept in fields because doDownLoad reads them later; a missing
		// extra comes back as null.
		title = intent.getStringExtra("NOTIFICATION_TITLE");
		String msg = intent.getStringExtra("NOTIFICATION_MESSAGE");
		TextView titleTextView = (TextView) findViewById(R.id.activity_dailog_title);
		TextView msgTextView = (TextView) findViewById(R.id.activity_dailog_msg);
		titleTextView.setText(title);
		msgTextView.setText(msg);
		findViewById(R.id.activity_dailog_cancel).setOnClickListener(
				new MyOnclickListener());
		findViewById(R.id.activity_dailog_download).setOnClickListener(
				new MyOnclickListener());
	}

	/**
	 * One class serves both buttons and tells them apart by view id.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.activity_dailog_cancel) {
				finish();
			} else if (vid == R.id.activity_dailog_download) {
				doDownLoad();
			}
		}

	}

	/**
	 * 开始下载
	 * */
	private void doDownLoad() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(102);
		File fils = getCacheDir();
		String path = fils.getAbsolutePath();
		ApkDownloader apkDownloader = new ApkDownloader(this, downloadUrl, path, title);
		apkDownloader.startDownload();
		// The screen is moved to the back rather than finished, so it stays in the task after the
		// download starts.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
