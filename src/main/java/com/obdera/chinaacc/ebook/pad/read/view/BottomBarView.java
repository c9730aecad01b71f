/*
 * Builds the reader's bottom bar, whose seek bar picks a section of the book by index into
 * BookCatalog's section list. While the thumb is dragged, a popup with the chapter and section
 * name is placed over it and clamped to the screen. On release, the chosen index goes to the
 * registered OnStopTrackingTouchListener, which also receives refresh-button clicks. showOut and
 * hideIn slide the bar with lazily built translate animations, and animationIsRuning blocks a new
 * one while another plays. setSeekBarMax limits the range by purchase state, and refreshSeekBar
 * moves the thumb.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.ui.BookmarkActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.CatalogActivity2;
import com.obdera.chinaacc.ebook.pad.read.ui.NoteListActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.SignListActivity;

/**
 * 阅读界面 底部 操作栏
 * @see ReadActivity
 * @see ReadView
 */
@SuppressLint("NewApi")
public class BottomBarView {
	/** 
	 * The log Tag 
	 */
	private final static String TAG = "BottomBarView";
	
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	
	/**
	 * 屏幕高度
	 */
	private int screenHeight;
	
	/**
	 * 底部 整个 操作栏View
	 */
	private LinearLayout bottomBarView;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 当前 是否正在 执行动画
	 */
	private boolean animationIsRuning = false;
	
	/**
	 * 刷新按钮
	 */
	private ImageView backToBefor;
	/* 定义视图 */
	private LinearLayout pageInfo;
	private TextView Chapter;
	private TextView Section;
	
	/**
	 * 页码跳页
	 */
	private SeekBar pageSkip;
	
	/**
	 * 出现的动画
	 */
	private TranslateAnimation showOutAnimation;
	/**
	 * 隐藏的动画
	 */
	private TranslateAnimation hideInAnimation;
	/* 进度条布局 */
	private View seek_layout;

	public LinearLayout getBottomBarView() {
		return bottomBarView;
	}

	/**
	 * 构造函数
	 * @param mContext
	 */
	public BottomBarView(Context mContext) {
		context = mContext;

		// The context is cast to Activity, so this bar can be built only from an Activity. The
		// screen size comes from the default display.
		WindowManager manage = ((Activity) mContext).getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	
        bottomBarView = (LinearLayout) LayoutInflater.from(mContext).inflate(
        		R.layout.view_bottombar, null);
        backToBefor=(ImageView)bottomBarView.findViewById(R.id.fresh);
        pageSkip=(SeekBar)bottomBarView.findViewById(R.id.seekbar);
        seek_layout=bottomBarView.findViewById(R.id.seek_layout);
        
        backToBefor.setOnClickListener(backToBeforClickListener);
        // Each callback below does nothing while the catalog has no sections. Otherwise the seek
        // bar progress is used as an index into BookCatalog's section list.
        pageSkip.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        	//在滑动图片后， 确定页数
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(BookCatalog.getInstance().getAllSection().size()==0){
					
				}else{
					// Releasing the thumb hides the popup and passes the chosen section index to
					// the registered listener, if there is one.
					pageInfo.setVisibility(View.GONE);
					int pageSize=pageSkip.getProgress();
					if(onStopTrackingTouch!=null){
						onStopTrackingTouch.onStopTrackingTouch(pageSize);
					}
				}
			
				
			}
			
			//seekBar压下
			public void onStartTrackingTouch(SeekBar seekBar) {

				if(BookCatalog.getInstance().getAllSection().size()==0){
					
				}else{
					pageInfo.setVisibility(View.VISIBLE);					
					int left=0;
					// Places the 219 dp wide popup so its centre sits over the thumb. On API 16
					// and later the thumb drawable's bounds give its centre: with density 2, seek
					// bar left 0 and thumb centre 300 px, left = 0 + 16 + 300 - 219 = 97. Earlier
					// versions estimate the thumb position from the progress along the track, less
					// 20 dp of padding on each side.
					if(Integer.parseInt(Build.VERSION.SDK)>=16){
						Rect r = seekBar.getThumb().getBounds();
						left=(int)(seekBar.getLeft()+8*Settings.density+(r.left+r.right)/2-219*Settings.density/2);

					}else{
						left=(int)(seekBar.getLeft()+20*Settings.density+(seekBar.getWidth()-40*Settings.density)*seekBar.getProgress()/seekBar.getMax()-109*Settings.density);
					}
					// Keeps the popup inside the device width. A negative left becomes 0, and a
					// left that would push the 219 dp box past Settings.deviceWidth is pulled
					// back. For example, deviceWidth 800 and density 2 allow at most 800 - 438 =
					// 362.
					if(left<0){
						left=0;
					}
					
					if((left+219*Settings.density)>Settings.deviceWidth){
						left=(int)(Settings.deviceWidth-219*Settings.density);
					}
					
					LinearLayout.LayoutParams  ll=(LinearLayout.LayoutParams)pageInfo.getLayoutParams();
					ll.setMargins(left, 0, 0, 0);
					pageInfo.setLayoutParams(ll);
				}
				
				
			}
			
			//改变seekBar位置后，触发
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(BookCatalog.getInstance().getAllSection().size()==0){
					
				}else{
					int left=0;
					// Same placement as in onStartTrackingTouch, so the popup follows the thumb on
					// every progress change. For the pre-16 path with density 1, left 0, width
					// 440, progress 50 and max 100: 20 + 400*50/100 - 109 = -89, which the clamp
					// below turns into 0.
					if(Integer.parseInt(Build.VERSION.SDK)>=16){
						Rect r = seekBar.getThumb().getBounds();
						left=(int)(seekBar.getLeft()+8*Settings.density+(r.left+r.right)/2-219*Settings.density/2);

					}else{
						left=(int)(seekBar.getLeft()+20*Settings.density+(seekBar.getWidth()-40*Settings.density)*seekBar.getProgress()/seekBar.getMax()-109*Settings.density);
					}
					
				
					if(left<0){
						left=0;
					}
					
					if((left+219*Settings.density)>Settings.deviceWidth){
						left=(int)(Settings.deviceWidth-219*Settings.density);
					}
					
					LinearLayout.LayoutParams  ll=(LinearLayout.LayoutParams)pageInfo.getLayoutParams();
					ll.setMargins(left, 0, 0, 0);
					pageInfo.setLayoutParams(ll);
					
					
					// Any exception from the lookup, such as a progress beyond the section list,
					// is swallowed, and a label not yet set keeps its earlier text. The
					// empty-string prefix turns a null name into the text "null".
					try{
						Chapter.setText(""+BookCatalog.getInstance().getAllSection().get(progress).ChapterName);
						Section.setText(""+BookCatalog.getInstance().getAllSection().get(progress).name);
				
					}catch(Exception e){
						
					}
					
				}
				
			}
		});
        
        //定义视图
        pageInfo=(LinearLayout)bottomBarView.findViewById(R.id.page_info);
        // These views are looked up after the seek bar listener is registered. The callbacks read
        // the fields only when they fire, after the constructor has finished.
        Chapter=(TextView)bottomBarView.findViewById(R.id.chapter);
        Section=(TextView)bottomBarView.findViewById(R.id.section);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// Built on the first showOut or hideIn call. The show animation slides the bar up from 140
		// px below into place, and the hide animation moves it 140 px down, each in 300 ms.
		if (showOutAnimation == null) {
			showOutAnimation = new TranslateAnimation(0, 0, 140, 0);
			showOutAnimation.setDuration(300);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			hideInAnimation = new TranslateAnimation(0, 0, 0, 140);
			hideInAnimation.setDuration(300);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	/**
	 * 播出动画监听器
	 */
	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Sets the final visibility and clears animationIsRuning, which lets showOut and hideIn
		// start an animation again.
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			bottomBarView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 隐藏动画监听器
	 */
	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			bottomBarView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 打开目录
	 */
	private View.OnClickListener catalogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the catalog for the current book with request code 1987, so the result comes
			// back to the hosting Activity's onActivityResult.
			Intent intent = new Intent(context,CatalogActivity2.class);
			intent.putExtra("bookId", ReadActivity.cruBookId);
			((Activity) context).startActivityForResult(intent, 1987);
		}
	};

	private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context, BookmarkActivity.class), 1987);
		}
	};

	private View.OnClickListener noteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context,NoteListActivity.class), 1987);
		}
	};
	private View.OnClickListener favoritesClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context,ExamBaseActivity.class);
			intent.putExtra("ebookId", ReadActivity.cruBookId);
			// chapterId is added only when the section list exists and the current html index is
			// inside it; otherwise the exam screen gets only the book id.
			if(BookCatalog.getInstance().getAllSection()!=null &&  BookCatalog.getInstance().getAllSection().size()>ReadView.getHtmlIndex()){
				intent.putExtra("chapterId", BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).chapterId);
			}
			((Activity) context).startActivity(intent);
		}
	};
	
	private View.OnClickListener signClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context,SignListActivity.class), 1987);
		}
	};
	
	/**
	 * 刷新按钮  -- 页数
	 */
	private View.OnClickListener backToBeforClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Forwards the refresh click to the listener's onBackToBefor; with no listener set the
			// click does nothing.
			if(onStopTrackingTouch!=null){
				onStopTrackingTouch.onBackToBefor();
			}
		}
	};
	
	/**
	 * 出现动画
	 */
	public void showOut() {
		// A call made while either animation is running is dropped, not queued, so a quick show
		// then hide leaves only the first animation playing.
		if (!animationIsRuning) {
			initAnimation();
			bottomBarView.clearAnimation();
			bottomBarView.startAnimation(showOutAnimation);
		}

	}

	/**
	 * 隐藏动画
	 */
	public void hideIn() {
		if (!animationIsRuning) {
			initAnimation();
			bottomBarView.clearAnimation();
			bottomBarView.startAnimation(hideInAnimation);
		}
	}

	
	public void setSeekBarMax(){
		// A bought book can seek across all sections, with max = count - 1. Otherwise only the
		// leading run of free sections can be reached. Example: free, free, paid, free gives size
		// 2 and max 1, so the progress range is 0 to 1.
		if(ReadActivity.isBuy){
			pageSkip.setMax(BookCatalog.getInstance().getAllSection().size()-1);

		}
		else{
			int size=0;
			for(Section section:BookCatalog.getInstance().getAllSection()){
				if(section.isFree==false){
					break;
				}
				size++;
				
			}
			pageSkip.setMax(size-1);

		}
		
	}
	
	
	/**
	 * 设置 回调监听器
	 * @param mOnStopTrackingTouch
	 */
	public void setOnStopTrackingTouch(
			OnStopTrackingTouchListener mOnStopTrackingTouch) {
		this.onStopTrackingTouch = mOnStopTrackingTouch;
	}

	/**
	 * Receives seek results and refresh clicks. It is null until setOnStopTrackingTouch is called,
	 * and each caller checks for null first.
	 */
	OnStopTrackingTouchListener onStopTrackingTouch;
	
	/**
	 * 跳页 回调监听器
	 */
	public interface OnStopTrackingTouchListener {
		/**
		 * Position is the seek bar progress, used as an index into BookCatalog's section list.
		 */
		public void onStopTrackingTouch(int Position);
		
		public void onBackToBefor();
	}

	public void refreshSeekBar(int index) {
		// SeekBar calls onProgressChanged when the value changes (fromUser false), so this also
		// repositions the popup and updates the chapter and section labels.
		pageSkip.setProgress(index);
	}

}
