/*
 * Shows the user's selected books in a grid with their count and total price, and lets them delete
 * books in bulk or go on to payment. Each resume calls fillData, which reads the local id string
 * from HasSelectedService and, if it is non-empty, sends a signed Volley request through
 * startDateTask. The response code decides whether the local list is reloaded, merged with the
 * server's ids, or wiped. Every outcome posts START_UPDATE, and the handler then recomputes the
 * totals and refreshes the adapter on the UI thread. The manager and success buttons switch the
 * adapter's deleteState and swap which buttons are visible.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.shopping.adapter.HasSelectedAdapter;
import com.obdera.chinaacc.ebook.pad.shopping.entity.HasBookSelected;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.shopping.task.HasSelectedRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 已订阅界面
 *
 */
public class HasSelectedActivity extends AppBaseActivity {
	private GridView   	  selectedGridView;
	private Button    	  toPayButton;
	private Button		  managerButton;
	private Button		  successButton;
	private Button        deleteButton;
	private Button        continueButton;
	private HasSelectedService hasService;
	private HasSelectedActivity context;
	/**
	 * Comma-style id string read from the service in fillData; it is the bookIDs parameter, part
	 * of the pkey hash, and the local side passed to disposeBookid.
	 */
	private String selectBookIds=null;
	private List<String> netBookIds;
	/**
	 * Backs both the adapter and the totals. The response handlers replace it with a fresh list,
	 * except for code 39, which clears it in place. The delete handler indexes it by the same
	 * positions as the adapter's delete marks.
	 */
	private List<HasBookSelected> hansBookList;
	private HasSelectedAdapter   selectedAdapter;
	public static final int START_UPDATE = 100;
	/**
	 * Created in handleMessage(); a response can only be processed once this exists.
	 */
	private Handler handler;
	private Button backButton;
	private TextView bookNum,bookMoney;
	private RelativeLayout hasselect_layout;
	/**
	 * Ids currently checked in delete mode; only its size is used, to label the delete button, so
	 * it is cleared whenever marks are reset.
	 */
	private List<String> countList;
	//加载对话框
	private ProgressDialog progressDialog;
	/**
	 * Cleared when leaving the screen so showLoadingDialog no longer opens a dialog.
	 */
	private boolean flag = true;
	boolean isClick =false;


	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private TextView tv_loading_text;


	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_hasselected_main);
	}

	@Override
	protected void init() {
		context=this;
		hasService=new HasSelectedService(context);//新建服务
		netBookIds=new ArrayList<String>();//网络返回的 书的Ids
		hansBookList=new ArrayList<HasBookSelected>();//存储已订阅的图书
		countList = new ArrayList<String>();
	}

	@Override
	protected void findViews() {
		selectedGridView=(GridView) findViewById(R.id.hasselect_gridview);
		toPayButton=(Button)findViewById(R.id.topaybutton);
		backButton=(Button)findViewById(R.id.title_left);
		managerButton=(Button)findViewById(R.id.manager_button);
		successButton=(Button)findViewById(R.id.success_button);
		deleteButton=(Button)findViewById(R.id.delete_button);
		deleteButton.setText("删除(0)");
		continueButton=(Button)findViewById(R.id.continue_button);
		bookNum=(TextView)findViewById(R.id.booknum);
		bookMoney=(TextView)findViewById(R.id.bookmoney);
		hasselect_layout=(RelativeLayout)findViewById(R.id.hasselect_layout);


		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
		iv_loading = (ImageView)findViewById(R.id.iv_loading);
		tv_loading_text = (TextView)findViewById(R.id.tv_loading_text);
	}

	@Override
	protected void setListeners() {
		//去结算
		toPayButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Taps that AppUtil judges too frequent are dropped entirely.
				if(!AppUtil.isFrequentClick()){
				//判断是否登录
				if(PageExtra.isLogin()&&StringUtil.isNotNull(PageExtra.getSid())){
					//判断订单中是否有图书，没有图书时候提示用户
					if(null!=hansBookList&&!hansBookList.isEmpty()){
						//当有图书时候，传递ids给定单界面
						String bookStr="";
						// Joins the shop ids with commas, e.g. ids 3 and 7 give "3,7,", which the
						// next check trims to "3,7".
						for(HasBookSelected book:hansBookList){
							bookStr=bookStr+book.getBookShopId()+",";
						}
						if(bookStr.length()>0&&bookStr.endsWith(",")){
							bookStr=bookStr.substring(0, bookStr.length()-1);
						}
						Intent intent=new Intent(context,OrderActivity.class);
						intent.putExtra("selectBooks", bookStr);
						startActivity(intent);
					}else{
						//当点击时候，无图书提示
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselect_no_order);
					}
				}else{
					// Reached when not logged in or the sid is empty; the toast is shown and login
					// is opened.
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_login);
					//当没有登录时候自己跳转到登录界面
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
				}
				}
			}
		});


		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops any later loading dialog and hides the spinner before finishing.
				flag = false;
				hideZBDialog();
				context.finish();
				context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 执行删除操作
				List<Integer> listDelete=selectedAdapter.getListDelete();
				// listDelete holds one mark per position, where 1 means checked; a single-entry
				// list holding 0 is treated as nothing selected.
				if(listDelete!=null&&!listDelete.isEmpty()&&(listDelete.size()!=1||listDelete.get(0)!=0)){

						// Walks from the end so removing index m does not shift positions still to
						// visit, e.g. marks [1,0,1] remove position 2 and then 0.
						for(int m=listDelete.size()-1;m>=0;m--){
							if(1==listDelete.get(m)){
								HasBookSelected book=hansBookList.get(m);
								hasService.deleteHas(book.getBookShopId());
								selectedAdapter.removeListDelete(m);
								hansBookList.remove(m);
							}
						}
						// After the removals, totals are recomputed and the checked count and
						// label are reset to zero.
						selectedAdapter.notifyDataSetChanged(hansBookList);
						initBook();
						deleteButton.setText("删除(0)");
						countList.clear();
				}
			}
		});

		successButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaves delete mode only if an adapter exists and is in delete mode; marks are
				// reset and the normal buttons return.
				if(null!=selectedAdapter&&selectedAdapter.deleteState){

					selectedAdapter.initListDelete();
					deleteButton.setVisibility(View.GONE);
					successButton.setVisibility(View.GONE);
					continueButton.setVisibility(View.VISIBLE);
					managerButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					countList.clear();
					deleteButton.setText("删除(0)");
					selectedAdapter.deleteState=false;
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});

		//已订阅管理点击事件
		managerButton.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// Enters delete mode and hides the back button, so the success button is the way
				// out of this mode.
				if(null!=selectedAdapter&&!selectedAdapter.deleteState){

					selectedAdapter.initListDelete();
					deleteButton.setVisibility(View.VISIBLE);
					successButton.setVisibility(View.VISIBLE);
					continueButton.setVisibility(View.GONE);
					managerButton.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					selectedAdapter.deleteState=true;
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				context.finish();
			}
		});

	}

	@Override
	protected void handleMessage() {
		// START_UPDATE can come from a background thread (the code 18 path), so the UI work is
		// funnelled through this handler.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case START_UPDATE:
						hideZBDialog();
						initBook();
						updateSelectList();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key clears flag and hides the spinner, then keeps the default back
				// behaviour.
				flag = false;
				hideZBDialog();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unused")
	private void showLoadingDialog(String msg) {
		if (flag) {
			progressDialog = MyDialog.createLoadingDialog(context, msg);
			progressDialog.show();
		}

	}

	private void hideLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means returning from the order screen shows the current
		// selection.
		fillData();
		super.onResume();
	}
	//封装数据方法
	private void fillData() {
		showZBDialog();
		selectBookIds=hasService.selectBookid();
		// With no local ids, no request is sent; the summary layout is hidden and an empty-order
		// toast shown.
		if(StringUtil.isNotNull(selectBookIds)){
			startDateTask();
		}else{
			hideZBDialog();
			hasselect_layout.setVisibility(View.GONE);
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselect_no_order);
		}
	}
	//初始费用和购书数量的方法
	private void initBook() {
		// Sums prices parsed from strings, e.g. "12.5" and "30" give 42.5 shown as "42.5" with
		// count 2. An empty list hides the layout and shows "0.0" and "0". A non-numeric price
		// makes parseDouble throw.
		double total=0.0;
		int size=0;
		if(hansBookList==null||hansBookList.isEmpty()){
			hasselect_layout.setVisibility(View.GONE);
		}else{
			for(HasBookSelected book:hansBookList){
				total+=Double.parseDouble(book.getBookShopPrice());
			}
			 size=hansBookList.size();
			hasselect_layout.setVisibility(View.VISIBLE);
		}
		//保留一位小数
		DecimalFormat df = new DecimalFormat("########0.0");
		String result = df.format(total);
		bookMoney.setText(result);
		bookNum.setText(size+"");
	}
	//更新列表数据的方法
	private void updateSelectList() {
		// The first call creates the adapter. Later calls hand it the current hansBookList,
		// because the response paths may have replaced that list object. The check listener is
		// registered again on each call.
		if(selectedGridView.getAdapter()==null){
			selectedAdapter=new HasSelectedAdapter(hansBookList);
			selectedGridView.setAdapter(selectedAdapter);
		}else{
			selectedAdapter.notifyDataSetChanged(hansBookList);
		}
		selectedAdapter.setOnItemCheckClickListener(new HasSelectedAdapter.OnBookHasSelectEventListener() {

			@Override
			public void onItemRemoveCheckClick(String bookid) {
				// Removes the first matching id, keeping the count in step with unchecking.
				countList.remove(bookid);
				deleteButton.setText("删除(" + countList.size() + ")");

			}

			@Override
			public void onItemAddCheckClick(String bookid) {
				countList.add(bookid);
				deleteButton.setText("删除(" + countList.size() + ")");
			}
		});
	}
	private void startDateTask(){
		//判断网络可用否
		if(NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)){
			HashMap<String, String> map = new HashMap<String, String>();
			//封装数据
			String ptime = DateUtil.getString(new Date());
			//加密
			String pkey = MD5.getMD5(selectBookIds + ptime + PathUtil.getPersonkey());
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", PageExtra.getUid());
			map.put("bookIDs", selectBookIds);
			String dataUrl = StringUtil.getRequestUrl(PathUtil.getMemberApi()+"/mobile/bookshop/mergerOrderBook.shtm", map);
			//添加volley、网络请求
			BaseApplication.getInstance().getRequestQueue().add(new HasSelectedRequest(dataUrl, new Response.Listener<HashMap<String, Object>>() {
				public void onResponse(HashMap<String, Object> response) {
					if (response != null && response.get("code") != null) {
						int code = (Integer) response.get("code");
						switch (code) {
							// Server time mismatch: falls back to the locally stored selections.
							case 19://服务器时间错误
								hideZBDialog();
								hansBookList=hasService.selectHas();
								handler.sendEmptyMessage(START_UPDATE);
								AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_date_fault);
								break;
							// The server's id list is reconciled with the local one; disposeBookid
							// returning true triggers the merge toast.
							case 18://返回的图书信息
								netBookIds=(List<String>) response.get("books");
								// 判断与本地是否相同 若不同，则以网络为主,合并
								boolean tage=hasService.disposeBookid(netBookIds,selectBookIds);
								if(tage){
									AppUtil.showToast(context, R.drawable.tips_smile, R.string.hasselected_user_shop_hebing);
								}
								// selectHas runs off the UI thread and assigns the list before
								// posting START_UPDATE, so the handler sees the new list.
								new Thread(){
									public void run() {
										hansBookList=hasService.selectHas();
										handler.sendEmptyMessage(START_UPDATE);
									};
								}.start();
								break;
							// All local selections are deleted and the list cleared in place, so
							// the adapter's list is emptied too.
							case 39://该用户购物车信息错误,请删除后重新添加
								//将订阅数据库中的数据删除
								hasService.deleteHasSelect();
								hideZBDialog();
								AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselected_user_shop_fault);
								//更新界面操作
								hansBookList.clear();//清空的信息
								handler.sendEmptyMessage(START_UPDATE);
								break;
							default:
								break;
						}
					}
				}
			},
					new Response.ErrorListener() {
						// On any request failure the local selections are shown instead, as for
						// code 19.
						public void onErrorResponse(VolleyError error) {
							hideZBDialog();
							//获取本地的数据更新界面
							hansBookList=hasService.selectHas();
							handler.sendEmptyMessage(START_UPDATE);
							AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_date_fault);
						}
					}));
		}else{
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

    /**
     * 显示转轮
     */
    private void showZBDialog() {
        ll_progress.setVisibility(View.VISIBLE);
        tv_loading_text.setText("正在加载中...");
        // Spins around the image's centre, one turn per second at constant speed, repeating until
        // hideZBDialog clears it.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        ra.setDuration(1000);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Integer.MAX_VALUE);
        iv_loading.startAnimation(ra);
    }

    /**
     * 隐藏转轮
     */
    private void hideZBDialog() {
        ll_progress.setVisibility(View.GONE);
        iv_loading.clearAnimation();
    }
}
