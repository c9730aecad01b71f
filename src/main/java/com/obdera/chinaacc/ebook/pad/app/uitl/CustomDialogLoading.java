/*
 * A translucent dialog that shows a loading message beside an image spinning about its own centre.
 * The constructors only choose the window theme and store the text. onCreate inflates the layout
 * and calls init, which finds the views and builds the rotation. show starts the rotation 50 ms
 * after the window appears, and dismiss clears it. show and dismiss both use the image view, which
 * exists only once onCreate has run.
 */
package com.obdera.chinaacc.ebook.pad.app.uitl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

public class CustomDialogLoading extends Dialog{
   
	private String text;
	private TextView tv;
	private ImageView iv;
	RotateAnimation ra;
	private Handler handler = new Handler();
	/***
	 * msgId 为资源的id
	 * */
	public CustomDialogLoading(Context context, int msgId) { 
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		// The resource is read once, here, so the dialog keeps the text as it was when the dialog
		// was built.
		this.text = context.getResources().getString(msgId);
	} 
	/***
	 * msgId 为资源的id
	 * 带 isFuuscreen 参数时使用非全屏主题
	 * */
	public CustomDialogLoading(Context context, int msgId,boolean isFuuscreen) { 
		super(context,android.R.style.Theme_Translucent_NoTitleBar); 
		this.text = context.getResources().getString(msgId);
	} 
	/***
	 * msg 为显示的文字
	 * */
	public CustomDialogLoading(Context context, String msg) { 
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		this.text = msg;
	} 
	/***
	 * msg 为显示的文字
	 * 带 isFuuscreen 参数时使用非全屏主题
	 * */
	public CustomDialogLoading(Context context, String msg,boolean isFuuscreen) { 
		super(context,android.R.style.Theme_Translucent_NoTitleBar); 
		this.text = msg;
	} 

	 @Override 
	 protected void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 setContentView(R.layout.activity_custom_dialog_loading); 
		 init(); 
	}
	
	 private void init()
	 {  
		 iv = (ImageView) findViewById(R.id.iv_loading);//加载图片
		 tv = (TextView) findViewById(R.id.tv_loading_text);//加载文字
		 tv.setText(text);
		 // The pivot at 0.5 of the view's own width and height turns the image about its centre
		 // through one full turn.
		 ra = new RotateAnimation(0,360,
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f); 
		 	// With a 1000 ms duration and a linear interpolator, the image turns at a steady 360
		 	// degrees per second.
		 	ra.setDuration(1000);
		 	ra.setInterpolator(new LinearInterpolator());
		 	ra.setRepeatCount(Integer.MAX_VALUE);//无限加载
	 }
	 /***
	  * 重写窗口显示方法
	  * */
	 public void show() 
	 {   
         super.show(); 
         handler.postDelayed(new Runnable() {
        	//获取到当前布局填充完毕后 开始动画
			@Override
			public void run() {
				iv.startAnimation(ra);
			} 
		}, 50);
        
     } 
	 /***复写窗口消失方法，清除动画*/
	  public void dismiss() 
	  {   
           super.dismiss();   
           // The rotation repeats without end, so it would keep running on the detached image view
           // unless it is cleared here.
           iv.clearAnimation();
       }
	 
}
