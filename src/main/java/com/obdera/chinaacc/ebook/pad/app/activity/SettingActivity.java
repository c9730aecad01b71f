/*
 * Runs a settings screen shown as a centered, dialog-sized window, covering login state, a data
 * sync switch, a feedback form, an about page, an update check and up to three recommended apps.
 * init sizes the window and creates the services that findViews and the click handlers use
 * afterwards. findViews binds the views, fills the recommendation slots, shows the login or
 * logged-out layout and loads the about text. setListeners sends every click to onClick and
 * restores the saved sync switch. The about and feedback pages replace the settings container
 * inside the same window, and tv_back and tv_close change role to match.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppRecommandInstaller;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.LoadImageAsyncTask;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.download.DownLoadTaskManager;
import com.obdera.chinaacc.ebook.pad.exam.activity.QuestionCollectionAct;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.push.service.MsgService;
import com.obdera.chinaacc.ebook.pad.push.ui.PushMessageActivity;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.frame.analysis.AFeedback;
import com.obdera.frame.download.IErrorListener;
import com.obdera.frame.download.ISuccessListener;
import com.obdera.frame.update.Updater;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置页面
 */
public class SettingActivity extends AppBaseActivity {
	/**
	 * Progress dialog for the update check; showLoadingDialog creates it and both updater
	 * listeners dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Has two roles: while its text is empty it closes the screen, and while showChildView has set
	 * it to the submit label it submits the feedback form.
	 */
	private TextView tv_close;

	/**
	 * Visible only while a child page (about or feedback) is shown; clicking it returns to the
	 * settings list.
	 */
	private TextView tv_back;
	private TextView tv_middle_text;

	private TextView tv_login, tv_register, tv_user_nick, tv_quit_login;
	/** 关于我们的内容 */
	private TextView tv_about_content;
	/** 版本信息 */
	private TextView tv_version;
	/** 数据同步开关 */
	private TextView tv_data_sync;
	/** 已购买的书 */
	private TextView tv_already_buy_books;
	/** 问题收藏 */
	private TextView tv_questions_collect;
	/** 意见反馈 */
	private TextView tv_suggestion_feedback;
	/** 检查更新 */
	private TextView tv_check_update;
	/** 关于我们 */
	private TextView tv_about_us;

	/**
	 * Child pages shown in place of ll_setting_container by showChildView and hidden again by
	 * showMainView.
	 */
	private View about_us_layout;
	private View feed_back_layout;

	private MsgService msgService;
	
	
	/** 已登陆状态布局 */
	private LinearLayout ll_already_login;
	/** 设置项容器 */
	private LinearLayout ll_setting_container;
	/** 未登陆状态布局 */
	private RelativeLayout rl_unlogin;
	/** 编写联系方式 */
	private EditText et_contact;
	/** 提建议 */
	private EditText et_user_suggestion;
	
	private TextView tv_push_message;
	/** 推送的消息件数 */
	private TextView tv_message_num;
	/** 更多推荐控制按钮 */
	private ImageView  iv_command_arrow;
	
	private RelativeLayout rl_push_message,rl_recommand;

	private LinearLayout ll_call_company;
	
	/**
	 * 页面标记
	 */
	private static final int ABOUT_US_LAYOUT_FLAG = 0;

	/**
	 * Selects the feedback page in showChildView, alongside ABOUT_US_LAYOUT_FLAG for the about
	 * page.
	 */
	private static final int SUGGESTION_FEED_BACK_FLAG = 1;

	/**
	 * Starts true but is overwritten in setListeners by the stored preference before the user can
	 * toggle it.
	 */
	private boolean openDataSync = true;
	/** 判断用户是否登录  */
	private boolean isLogin;
	
	private MoreAppService appService;
	private LinearLayout app1,app2,app3;
	private ImageView app_image1,app_image2,app_image3;
	private TextView app_text1,app_text2,app_text3;
	/**
	 * One installer is shared by all three recommendation slots, so each click must call setItem
	 * with that slot's tag right before installerApp.
	 */
	private AppRecommandInstaller installer;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	/**
	 * Must run before findViews, because findViews calls appMore and changeLoginState, which read
	 * appService and isLogin set here.
	 */
	@Override
	protected void init() {

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sizes the window from the screen, e.g. a 1280x800 screen gives a height of 720 and a
		// width of 640.
		p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (d.getWidth() * 0.50); // 宽度设置为屏幕的0.5
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER); // 设置居中
		
		// Login state is read once here, so the logged-in or logged-out layout chosen in findViews
		// does not change while this screen stays open.
		isLogin = PageExtra.isLogin();
		installer = new AppRecommandInstaller(this);
		appService = new MoreAppService(this);
		msgService =new MsgService(this);
	}
	
	/**
	 * Refreshes the unread badge each time the screen returns, e.g. after coming back from
	 * PushMessageActivity; it relies on findViews having bound tv_message_num.
	 */
	@Override
	protected void onResume() {
		pushImage();
		super.onResume();
	}
	
	/**
	 * Shows the stored push message count as a badge, e.g. 3 shows "3", and hides the badge when
	 * the count is zero or below.
	 */
	private void pushImage(){
		int pushNum = msgService.selectPushMsgsCount();
		if(pushNum>0){
			tv_message_num.setText(pushNum+"");
			tv_message_num.setVisibility(View.VISIBLE);
		}else{
			tv_message_num.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("resource")
	@Override
	protected void findViews() {
		tv_close = (TextView) findViewById(R.id.tv_close);

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_user_nick = (TextView) findViewById(R.id.tv_user_nick);
		tv_quit_login = (TextView) findViewById(R.id.tv_quit_login);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_middle_text = (TextView) findViewById(R.id.tv_middle_text);

		tv_register = (TextView) findViewById(R.id.tv_register);

		tv_about_content = (TextView) findViewById(R.id.tv_about_content);
		ll_call_company = (LinearLayout) findViewById(R.id.ll_call_company);
		
		tv_data_sync = (TextView) findViewById(R.id.tv_data_sync);

		tv_already_buy_books = (TextView) findViewById(R.id.tv_already_buy_books);
		tv_questions_collect = (TextView) findViewById(R.id.tv_questions_collect);
		tv_suggestion_feedback = (TextView) findViewById(R.id.tv_suggestion_feedback);
		tv_check_update = (TextView) findViewById(R.id.tv_check_update);
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);

		about_us_layout = findViewById(R.id.about_us_layout);
		feed_back_layout = findViewById(R.id.feed_back_layout);

		ll_already_login = (LinearLayout) findViewById(R.id.ll_already_login);

		ll_setting_container = (LinearLayout) findViewById(R.id.ll_setting_container);

		rl_unlogin = (RelativeLayout) findViewById(R.id.rl_unlogin);

		et_contact = (EditText) findViewById(R.id.et_contact);
		et_user_suggestion = (EditText) findViewById(R.id.et_user_suggestion);
		
		tv_push_message = (TextView) findViewById(R.id.tv_push_message);
		
		iv_command_arrow = (ImageView) findViewById(R.id.iv_command_arrow);
		rl_recommand = (RelativeLayout) findViewById(R.id.rl_recommand);
		
		tv_message_num = (TextView) findViewById(R.id.tv_message_num);
		rl_push_message = (RelativeLayout) findViewById(R.id.rl_push_message);
		tv_version = (TextView) findViewById(R.id.version_info);
		
        app1 = (LinearLayout) findViewById(R.id.app1);
		app2 = (LinearLayout) findViewById(R.id.app2);
		app3 = (LinearLayout) findViewById(R.id.app3);
		app_text1 = (TextView) findViewById(R.id.app_text1);
		app_text2 = (TextView) findViewById(R.id.app_text2);
		app_text3 = (TextView) findViewById(R.id.app_text3);
		app_image1 = (ImageView) findViewById(R.id.app_image1);
		app_image2 = (ImageView) findViewById(R.id.app_image2);
		app_image3 = (ImageView) findViewById(R.id.app_image3);
		
		// Recommendation slots and login layout are filled only after all views above are bound,
		// since both write to those views.
		appMore();
		changeLoginState(isLogin);

		// Reads assets/about.txt one byte at a time into a buffer and shows it as the about text;
		// on an IOException the text view keeps its layout content.
		try {
			InputStream is = getResources().getAssets().open("about.txt");
			int size = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((size = is.read()) != -1) {
				bos.write(size);
			}
			tv_about_content.setText(bos.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListeners() {
		tv_close.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_data_sync.setOnClickListener(this);
		tv_already_buy_books.setOnClickListener(this);
		tv_questions_collect.setOnClickListener(this);
		tv_suggestion_feedback.setOnClickListener(this);
		tv_check_update.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_quit_login.setOnClickListener(this);
		
		rl_recommand.setOnClickListener(this);
		
		tv_push_message.setOnClickListener(this);
		iv_command_arrow.setOnClickListener(this);
		rl_push_message.setOnClickListener(this);
		ll_call_company.setOnClickListener(this);
		app1.setOnClickListener(this);
		app2.setOnClickListener(this);
		app3.setOnClickListener(this);
		
		// Restores the saved switch state and redraws its icon; isOpenReadDataSync also writes the
		// same value back to the preference.
		openDataSync = Preference.getInstance().readDataSync();
		isOpenReadDataSync(openDataSync);

	}

	@Override
	protected void handleMessage() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call_company:
			AppUtil.showToast(mContext, R.drawable.tips_error, R.string.no_apply);
			break;
		
		case R.id.tv_back:
			showMainView();
			break;
		case R.id.tv_close:
			// An empty label means the main list is showing, so the button closes the screen;
			// otherwise the feedback page is open and the click submits it.
			if(TextUtils.isEmpty(tv_close.getText())){
				finish();
			}else{
				//检查输入内容
				checkFeedBackInput();
			}
			break;
		case R.id.tv_login:
			jump(LoginActivity.class);
			break;
		case R.id.tv_register:
			jump(RegisterActivity.class);
			break;
		case R.id.tv_quit_login:
			cancelLogin();
			break;
		// Flips the flag, then redraws the switch and stores the new value in one call.
		case R.id.tv_data_sync:
			openDataSync = !openDataSync;
			tv_data_sync.setTag(openDataSync);
			isOpenReadDataSync(openDataSync);
			break;
		case R.id.tv_already_buy_books:
			// Login is checked again here rather than using isLogin, so the current state at click
			// time decides between opening the list and showing a toast.
			if(PageExtra.isLogin()){jump(AlreadyBuyBooksActivity.class);}
			else{AppUtil.showToast(mContext, R.drawable.tips_error, R.string.shopping_hasselect_nologin);}
			break;
		case R.id.tv_questions_collect:
			jump(QuestionCollectionAct.class);
			break;
		case R.id.rl_push_message:
			jump(PushMessageActivity.class);
			break;
		// The recommendation row and its arrow open the same activity.
		case R.id.rl_recommand:
		case R.id.iv_command_arrow://跳转到更多推荐
			Intent intent = new Intent(mContext,AppRecommendActivity.class);
			startActivity(intent);
			break;
		// Each slot's tag was set by appMore, either to a stored MoreAppInfo or to one of the
		// built-in entries.
		case R.id.app1:
			MoreAppInfo item1 = (MoreAppInfo) app1.getTag();
			installer.setItem(item1);
			installer.installerApp();
			break;
		case R.id.app2:
			MoreAppInfo item2 = (MoreAppInfo) app2.getTag();
			installer.setItem(item2);
			installer.installerApp();
			break;
		case R.id.app3:
			MoreAppInfo item3 = (MoreAppInfo) app3.getTag();
			installer.setItem(item3);
			installer.installerApp();
			break;

		case R.id.tv_suggestion_feedback:
			doFeedBack();
			break;
		case R.id.tv_check_update:
			doCheckUpdate();
			break;
		case R.id.tv_about_us:
			doShowAboutUs();
			break;
		default:
			break;
		}
	}

	/** 退出登录 */
	protected void cancelLogin() {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog))
				.setTitle("退出提示")
				.setMessage("注销后本地数据会被清空，是否继续？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 暂停所有的下载任务
						DownLoadTaskManager.getInstance(mContext).pauseAll();
						// Must run before setUid(""), because cancelShelf passes the current uid
						// to the bookshelf service.
						cancelShelf();
						PageExtra.setLogin(false);
						PageExtra.setSid("");
						PageExtra.setUid("");
						PageExtra.setUserName("");
						FaqService faqService=new FaqService(SettingActivity.this);
						faqService.deleteAllFaq();
						ReadDBHelper dbHelper=new ReadDBHelper();
						dbHelper.DeleteFaqAll();
						Intent intent = new Intent();
						intent.setClass(mContext, LeadMajorActivity.class);
						startActivity(intent);
						mContext.finish();
						mContext.overridePendingTransition(R.anim.push_left_in,R.anim.activity_anim);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 显示关于我们界面 */
	private void doShowAboutUs() {
		showChildView(ABOUT_US_LAYOUT_FLAG);
	}

	/** 检查更新 */
	private void doCheckUpdate() {
		// Without a network connection it only shows a toast and no dialog is created, so pd stays
		// untouched.
		if (!NetUtil.detectAvailable(mContext)) {
			Toast.makeText(mContext, "请联网后再试!", Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDialog();
			// The progress dialog is shown before the check starts, and the success and error
			// callbacks both dismiss it.
			Updater updater = new Updater(mContext, false);
			updater.setOnSucess(new ISuccessListener() {

				@Override
				public void onSucess(String... strings) {
					pd.dismiss();
				}
			});
			updater.setOnError(new IErrorListener() {

				@Override
				public void onError(String msg) {
					pd.dismiss();
				}
			});
			updater.checkUpdate();

		}

	}

	/** 显示正在加载窗口 */
	private void showLoadingDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在检查更新...");
		pd.show();
	}

	private void doFeedBack() {
		showChildView(SUGGESTION_FEED_BACK_FLAG);

	}

	/** 跳转至某页面 */
	private void jump(Class clazz) {
		Intent intent = new Intent(mContext, clazz);
		startActivity(intent);
		mContext.overridePendingTransition(R.anim.push_left_in,
				R.anim.activity_anim);
		finish();
	}

	/**
	 * 
	 * @param data_sync_on
	 *            是否处于数据同步状态
	 */
	private void isOpenReadDataSync(boolean data_sync_on) {
		if (data_sync_on) {
			Drawable drawable = getResources().getDrawable(R.drawable.btn_on);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tv_data_sync.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.btn_off);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tv_data_sync.setCompoundDrawables(null, null, drawable, null);
		}
		Preference.getInstance().writeDataSync(data_sync_on);
	}

	/** 隐藏设置项，显示对应的子界面 */
	private void showChildView(int viewFlag) {
		tv_back.setVisibility(View.VISIBLE);
		ll_setting_container.setVisibility(View.GONE);
		switch (viewFlag) {
		case ABOUT_US_LAYOUT_FLAG:
			about_us_layout.setVisibility(View.VISIBLE);
			tv_middle_text.setText("关于我们");
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				// Fills the version line by formatting the version_info string with the package's
				// versionName; if the package lookup fails, the line keeps its previous text.
				tv_version.setText(String.format(getResources().getString(R.string.version_info), info.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case SUGGESTION_FEED_BACK_FLAG:
			tv_middle_text.setText("意见反馈");
			// Changing tv_close to the submit label is what makes the next tv_close click go to
			// checkFeedBackInput instead of finish.
			tv_close.setText("提交");
			tv_close.setBackgroundResource(R.drawable.selector_read_btn_submit);
			feed_back_layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Undoes showChildView; clearing tv_close's text returns that button to its close role.
	 */
	private void showMainView() {
		tv_middle_text.setText(getString(R.string.setting));
		tv_back.setVisibility(View.GONE);
		ll_setting_container.setVisibility(View.VISIBLE);
		tv_close.setBackgroundResource(R.drawable.selector_read_btn_close);
		tv_close.setText("");
		about_us_layout.setVisibility(View.GONE);
		feed_back_layout.setVisibility(View.GONE);
	}

	/** 检查用户反馈输入 */
	private void checkFeedBackInput() {
		String phone = et_contact.getText().toString();
		String suggestion = et_user_suggestion.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(mContext, "联系方式没有输入哦", Toast.LENGTH_SHORT).show();
		} else if (!SettingActivity.isMobileNum(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(suggestion)) {
			Toast.makeText(mContext, "您还没有提建议了", Toast.LENGTH_SHORT).show();
		} else {
			submitFeedBack(phone, suggestion);
		}
	}

	/** 提交反馈信息 */
	private void submitFeedBack(String phone, String suggestion) {
		// Uploads the suggestion text and the phone number together through the feedback library;
		// nothing else on the screen changes here.
		AFeedback feedBack = new AFeedback(this);
		feedBack.upload(suggestion, phone);
	}

	/** 会验证开头和长度 */
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Passes the current uid to the bookshelf service's cancel update; cancelLogin calls it while
	 * that uid is still set.
	 */
	private void cancelShelf() {
		BookshelfService service = new BookshelfService(mContext);
		service.updateBookShelfCancel(PageExtra.getUid());
	}
	
	/**
	 * Shows either the logged-in layout with the user name or the logged-out layout with the login
	 * and register entries, never both.
	 */
	private void changeLoginState(boolean isLogin){
		if(isLogin){
			ll_already_login.setVisibility(View.VISIBLE);
			rl_unlogin.setVisibility(View.GONE);
			
			tv_user_nick.setText(PageExtra.getUserName());
			tv_user_nick.setVisibility(View.VISIBLE);
		}else{
			ll_already_login.setVisibility(View.GONE);
			rl_unlogin.setVisibility(View.VISIBLE);
			tv_user_nick.setVisibility(View.GONE);
		}
	}
	
	/** 更多推荐 */
	private void appMore() {

         // With stored apps, each of up to three list entries fills the slot with its index;
         // otherwise three built-in entries with bundled icons fill all three slots.
         if(appService.hasApp()){
        	List<MoreAppInfo> list = appService.selectThree();
        	// An empty or null list returns at once and leaves all three slots as the layout
        	// defines them.
        	if(list==null||list.size()<=0){
        		return;
        	}
			int size = list.size();

			for(int i=0;i<size;i++){
				switch (i) {
				case 0:
					if(list.get(0)!=null){
						app1.setVisibility(View.VISIBLE);
						app1.setTag(list.get(0));
						putImage(list.get(0).getAppUrl(), app_image1);
						// The recommended name is used unless it is empty or the literal text
						// "null", in which case the plain app name is shown; both are trimmed.
						if(!StringUtil.isEmpty(list.get(0).getAppNameRecommend())&&!"null".equals(list.get(0).getAppNameRecommend())){
							app_text1.setText(list.get(0).getAppNameRecommend().trim());
						}else{
							app_text1.setText(list.get(0).getAppName().trim());
						}
					}else{
						// A null entry hides its slot, so the click handlers never read a null tag
						// from a hidden slot.
						app1.setVisibility(View.GONE);
							
					}
					break;
	
				case 1:
					if(list.get(1)!=null){
						app2.setVisibility(View.VISIBLE);
						app2.setTag(list.get(1));
						putImage(list.get(1).getAppUrl(), app_image2);
						
						if(!StringUtil.isEmpty(list.get(1).getAppNameRecommend())&&!"null".equals(list.get(1).getAppNameRecommend())){
							app_text2.setText(list.get(1).getAppNameRecommend().trim());
						}else{
							app_text2.setText(list.get(1).getAppName().trim());
						}
					}else{
						app2.setVisibility(View.GONE);
						
					}
					break;
	
				case 2:
					if(list.get(2)!=null){
						app3.setVisibility(View.VISIBLE);
						app3.setTag(list.get(2));
						putImage(list.get(2).getAppUrl(), app_image3);
						
						if(!StringUtil.isEmpty(list.get(2).getAppNameRecommend())&&!"null".equals(list.get(2).getAppNameRecommend())){
							app_text3.setText(list.get(2).getAppNameRecommend().trim());
						}else{
							app_text3.setText(list.get(2).getAppName().trim());
						}
						
					}else{
						app3.setVisibility(View.GONE);
					}
					break;
				default:break;
				}

			}
        	 
         }else{
        	 // Built-in entries carry only a download link and a package name, which is all the
        	 // installer gets when one of these slots is clicked.
        	 MoreAppInfo itme1 = new MoreAppInfo();
         	itme1.setDownloadlink("http://www.apps.example/android/course.apk");
         	itme1.setPackageName("com.obdera.chinaacc.phone");
         	app_text1.setText("会计移动课堂");
         	app_image1.setBackgroundResource(R.drawable.recommend_app1);
         	app1.setTag(itme1);
         	app1.setVisibility(View.VISIBLE);
         	
         	MoreAppInfo itme2 = new MoreAppInfo();
         	itme2.setDownloadlink("http://www.apps.example/android/mobile-class.apk");
         	itme2.setPackageName("com.obdera.chinaacc.mobileClass.phone");
         	app_text2.setText("会计移动班");
         	app_image2.setBackgroundResource(R.drawable.recommend_app2);
         	app2.setTag(itme2);
         	app2.setVisibility(View.VISIBLE);
         	
         	MoreAppInfo itme3 = new MoreAppInfo();
         	itme3.setDownloadlink("http://www.apps.example/android/continuing-edu.apk");
         	itme3.setPackageName("com.obdera.chinaacc.jijiao.bj.phone");
         	app_text3.setText("会计继续教育");
         	app_image3.setBackgroundResource(R.drawable.recommend_app3);
         	app3.setTag(itme3);
         	app3.setVisibility(View.VISIBLE);
         }
		
	}
	
/**
 * Loads the icon at url in the background: the placeholder drawable is set before loading, and it
 * is replaced only if a bitmap arrives, so a failed load keeps the placeholder.
 */
private void putImage(String url,final ImageView imageview){
		
		LoadImageAsyncTask task = new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageAsynTaskCallBack() {
			
			
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(bitmap!=null){
					imageview.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void beforeImageLoad() {
				imageview.setImageResource(R.drawable.recommend_app1);
			}
		});
		task.execute(url);
	}

/** app1的点击事件 */
public void app1ClickListener(){
	MoreAppInfo item1 = (MoreAppInfo) app1.getTag();
	installer.setItem(item1);
	installer.installerApp();
}
/** app2的点击事件 */
public void app2ClickListener(){
	MoreAppInfo item2 = (MoreAppInfo) app2.getTag();
	installer.setItem(item2);
	installer.installerApp();
}

/** app3的点击事件 */
public void app3ClickListener(){
	MoreAppInfo item3 = (MoreAppInfo) app3.getTag();
	installer.setItem(item3);
	installer.installerApp();
}
}
