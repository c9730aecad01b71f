/*
 * Shows a grid of majors, lets the user toggle which ones they study, and saves that choice at
 * once so it survives restarts. initData restores the saved selection of major names from
 * AppSettings, and loadData starts a background load through MajorLoader. That thread stores the
 * result in the shared majors field and sends message 40 to the handler, which builds the grid
 * adapter on the main thread. If the device is online and the first loaded major has an empty id,
 * the list is also fetched from the server. The confirm button opens BookRecommandActivity only
 * when at least one major is selected.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.o;
import com.android.volley.t;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.MajorAdapter;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.data.MajorLoader;
import com.obdera.chinaacc.ebook.pad.app.request.MajorRequest;
import com.obdera.chinaacc.ebook.pad.app.entity.Major;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.pad.app.util.MajorSaveTask;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.record.RequestRecorder;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeadMajorActivity extends AppBaseActivity implements
		AdapterView.OnItemClickListener {

	private static String TAG = LeadMajorActivity.class.getSimpleName();

	private LeadMajorActivity activity;
	private RelativeLayout loginLayout;
	private RelativeLayout confirmLayout;
	private GridView majorGrid;
	private TextView loginText;
	private MajorAdapter majorAdapter;

	/**
	 * Holds major names taken from Major.getName(), not ids, and is saved as a JSON array of
	 * strings; after initData it is never null.
	 */
	private ArrayList<String> selectedMajors;

	private List<Major> majors;
	private String firstMajorId;
	LoadingDialog loadingDialog;
	private String selectedJson;
	private MajorLoader majorLoader;
	/**
	 * Holds the name of the most recently tapped major.
	 */
	private String currentMajorId;

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_lead_major_temp);
	}

	@Override
	protected void initData() {
		activity = this;
		majorLoader = new MajorLoader(activity);
		selectedJson = AppSettings.getInstance().getSelectedMajors();
		selectedMajors = new Gson().fromJson(selectedJson,
				new TypeToken<List<String>>() {
				}.getType());
		// The saved JSON may be missing or may parse to nothing, so the selection falls back to an
		// empty list; later contains, add and size calls then never meet null.
		if (selectedMajors == null || selectedMajors.size() <= 0) {
			selectedMajors = new ArrayList<String>();
		}
	}

	@Override
	protected void initViews() {
		this.loginLayout = (RelativeLayout) this
				.findViewById(R.id.rl_user_login);
		loginText = (TextView) this.findViewById(R.id.btn_user_login_txt);
		this.majorGrid = (GridView) this.findViewById(R.id.gv_leadMajor);
		this.confirmLayout = (RelativeLayout) this.findViewById(R.id.tv_in);
	}

	@Override
	protected void bindEvents() {
		loginLayout.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		loadMajors();
	}

	/**
	 * Builds the adapter only the first time majors is non-empty and shows the no-major tip while
	 * it is empty; later calls only pass the current selection to the existing adapter.
	 */
	private void refreshMajorAdapter() {
		majorAdapter = (MajorAdapter) majorGrid.getAdapter();

		if (majorAdapter == null) {
			if (majors != null && majors.size() > 0) {
				majorAdapter = new MajorAdapter(activity, majors);
				majorAdapter.setSelectedMajors(selectedMajors);
				majorGrid.setAdapter(majorAdapter);
				majorGrid.setOnItemClickListener(this);
			} else {
				ToastUtil.showTip(activity, R.drawable.tips_error,
						R.string.booklead_no_major);
			}
		} else {
			majorAdapter.setSelectedMajors(selectedMajors);
		}
	}

	/**
	 * The load runs off the main thread, and its result comes back through message 40. Views are
	 * touched only in the handler, not on the loader thread.
	 */
	private void loadMajors() {
		if (majors == null || majors.isEmpty()) {
			showLoading("正在获取数据...");
			new Thread() {
				@Override
				public void run() {
					majors = majorLoader.load();
					handler.sendEmptyMessage(40);
				}
			}.start();
		} else {
			hideLoading();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_user_login:
			if (ToastUtil.isLogin()) {
				Toast.makeText(activity, "您已登录，请选择辅导科目", Toast.LENGTH_SHORT)
						.show();
			} else {
				ToastUtil.goToLogin(this);
				EventLogger.logEvent(getApplicationContext(), "XZFD_DL");
			}
			break;
		case R.id.tv_in:

			// The user must pick at least one major before moving on.
			if (selectedMajors.size() < 1) {
				Toast.makeText(this, "请您至少选择一个辅导",Toast.LENGTH_SHORT).show();
			} else {
				startBookRecommend();
				EventLogger.logEvent(getApplicationContext(), "XZFD_XYB");
			}

			break;

		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		// Shows the logged-in label after coming back from the login screen; the label is never
		// switched back here.
		if (PageExtra.isLogin()) {
			loginText.setText("已登录");
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoading();
		// Drops pending messages so a late message 40 from the loader thread does not update views
		// after this screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	public void startBookRecommend() {
		// 跳转到推荐书籍Activity
		Intent intent = new Intent(activity, BookRecommandActivity.class);
		startActivity(intent);
	}
	@Override
	public void showLoading(String msg) {

		// The dialog is created once, so only the first message passed in is ever shown.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, msg);
		}
		loadingDialog.show(); // loading对话框
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap toggles the name: the first tap on a cell adds it, a second tap removes it. Each
		// change is written to AppSettings straight away.
		currentMajorId = majors.get(position).getName();
		if (selectedMajors.contains(currentMajorId)) {
			selectedMajors.remove(currentMajorId);
		} else {
			selectedMajors.add(currentMajorId);
		}
		selectedJson = new Gson().toJson(selectedMajors);
		AppSettings.getInstance().saveSelectedMajors(selectedJson);
		majorAdapter.setSelectedMajors(selectedMajors);
		majorAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and also ends the whole process, so the app exits instead of
		// returning to an earlier screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 40: // 专业列表读取完成
				hideLoading();
				refreshMajorAdapter();
				// The server is asked only when online and no usable id came from the first loaded
				// major.
				if (NetworkUtil.isConnected(LeadMajorActivity.this)) {
					if (majors != null && majors.size() > 0) {
						firstMajorId = majors.get(0).getId();
					}
					if (UrlUtil.isEmpty(firstMajorId) || firstMajorId == null) { // 未取到专业时从服务器请求
						requestMajors();
					}
				}
				break;
			case 7:
				hideLoading();
				break;
			  // Message 6 closes the dialog, opens MainActivity and finishes this screen with a
			  // slide-in-from-right transition.
			  case 6:
	                hideLoading();
	                Intent intent = new Intent(activity, MainActivity.class);
	                startActivity(intent);
	                finish();
	                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                break;

			default:
				break;
			}
		}

	};
	/**
	 * Takes a non-empty result as the new majors and saves it on a separate thread through
	 * MajorSaveTask, which gets this handler. It then records AppConstants.API_PATH and refreshes
	 * the grid. An empty or null result only shows the tip.
	 */
	o.c_2<List<Major>> majorListListener = new o.c_2<List<Major>>() {
		public void a(List<Major> loadedMajors) {
			if (loadedMajors != null && !loadedMajors.isEmpty()) {
				majors = loadedMajors;
				new Thread(new MajorSaveTask(activity, handler, loadedMajors))
						.start();
				RequestRecorder.record(AppConstants.API_PATH);
				refreshMajorAdapter();
			} else {
				ToastUtil.showTip(activity, R.drawable.tips_error,
						R.string.booklead_no_major);

			}
		}
	};
	/**
	 * Any failure shows the same no-major tip as an empty result.
	 */
	o.b_2 errorListener = new o.b_2() {
		public void a(t 
				aError) {
			ToastUtil.showTip(activity, R.drawable.tips_error,
					R.string.booklead_no_major);
		}
	};
	private void requestMajors() {
		if (NetworkUtil.isConnected(this)) {
			// The signature is the Md5 digest of the formatted timestamp joined with the secret:
			// for time T, pkey = Md5(T + secret). Both pkey and time go in the query string.
			String timestamp = DateUtil.formatDate(new Date());
			String sign = Md5.digest(timestamp + ApiUtil.getSecret());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", sign);
			params.put("time", timestamp);
			String url = UrlUtil.buildUrl(ApiUtil.getBaseUrl()
					+ AppConstants.API_PATH, params);
			Logger.info("LeadMajorRequest", url);
			MajorRequest req = new MajorRequest(url, majorListListener,
					errorListener, this);
			// The request is handed to the application-wide request queue through its a method.
			BaseApplication.getInstance().getRequestQueue().a(req);
		} else {
			ToastUtil.showTip(this, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}
}
