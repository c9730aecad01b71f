/*
 * Builds a ViewPager of four full-screen image pages in code, adds it to the layout's root view
 * and clears the first-launch flag. On the last page, either a tap or a leftward drag of more than
 * 30 pixels opens LeadMajorActivity and finishes this screen. touchStartX carries the press
 * position between touch events.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.GuideAdapter;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseSplashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 该activity显示app的第一次加载时的启动图。
 * 
 */
public class GuideActivity extends AppBaseSplashActivity {
	
    ViewPager viewPager; 
    /**
     * Holds the x of the last down event on the final page. It is reset to 0 on up and on every
     * event from other pages.
     */
    int touchStartX;
    final int[] splashImages = { 
    		R.drawable.splash1, R.drawable.splash2, 
    		R.drawable.splash3, R.drawable.splash4};
    @Override
    protected void initContent(){
    	super.initContent();
        setContentView(R.layout.activity_guide);
        viewPager = new ViewPager(this); 
        List<View> views = new ArrayList<View>(); 
        for (int i = 0; i < splashImages.length; i++) { 
            View iv = new View(this); 
            iv.setBackgroundResource(splashImages[i]); 
            views.add(iv); 
        } 
        // 最后一页点击进入选择辅导页
        views.get(views.size() - 1).setOnClickListener( 
                new View.OnClickListener() { 
                    public void onClick(View v) { 
                    	Intent intent = new Intent();
                		intent.setClass(GuideActivity.this, LeadMajorActivity.class);
                		startActivity(intent);
                		finish();
                    } 
                }); 
    
        GuideAdapter adp = new GuideAdapter(views);
        
        viewPager.setAdapter(adp); 
        viewPager.clearAnimation();
        LinearLayout rootView = (LinearLayout) this.findViewById(R.id.root_view);
        rootView.addView(viewPager);
        // Cleared as soon as the pages are built, so the guide counts as seen even if the user
        // leaves before the end.
        AppSettings.getInstance().setFirstLaunch(false);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the last page is watched; on other pages every event goes straight to the pager.
		if (viewPager.getCurrentItem() == splashImages.length - 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = (int) event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Example: down at x=500, then a move to x=460 gives 40 > 30 and exits. Rightward
				// drags give a negative difference and are ignored.
				if (touchStartX - (int) event.getX() > 30) {
					Intent intent = new Intent();
					intent.setClass(this,LeadMajorActivity.class);
					startActivity(intent);
					finish();
					touchStartX = 0;
					// Consuming the move keeps the pager from also handling it after the activity
					// is finishing.
					return true;
				}
			}else if (event.getAction()==MotionEvent.ACTION_UP){
				touchStartX = 0;
			}
		} else {
			// If a drag starts on an earlier page and lands on the last one, touchStartX is 0.
			// Then 0 - x is negative and nothing fires until a new down event.
			touchStartX = 0;
		}
		// Unconsumed events still reach the pager, so swiping between pages and the last page's
		// click listener keep working.
		return super.dispatchTouchEvent(event);
	}

    @Override 
    protected void onDestroy() { 
        super.onDestroy();
        System.gc();
    } 
	
	
}
