/*
 * A ScrollView whose touch handling can be switched off at runtime: while disabled, every touch
 * event is dropped before it reaches the scroll view or its children.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可禁止touch事件的ScrollView
 *
 */
public class DiyScrollView extends ScrollView {
   /**
    * Set to true in both constructors, so touch handling starts enabled.
    */
   private boolean needDispatchTouchEvent;

   public DiyScrollView(Context context) {
      super(context);
      needDispatchTouchEvent = true;
   }

   public DiyScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      needDispatchTouchEvent = true;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      if (needDispatchTouchEvent) {
         return super.dispatchTouchEvent(ev);
      }
      // Returning false without calling super means neither the ScrollView nor any child sees the
      // event.
      return false;
   }

   /**
    * 禁止或允许ScrollView的touch事件
    *
    * @param isNeed
    */
   public void setNeedDispatchTouchEventStatus(boolean isNeed) {
      needDispatchTouchEvent = isNeed;
   }
}
