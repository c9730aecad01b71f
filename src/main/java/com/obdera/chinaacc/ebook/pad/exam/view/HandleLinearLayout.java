/*
 * A LinearLayout that tells an optional listener each time a touch gesture starts inside it. The
 * layout does not consume or alter the event.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HandleLinearLayout extends LinearLayout {
	TouchEventListener touchListener;

	public HandleLinearLayout(Context context) {
		super(context);
	}

	public HandleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (MotionEventCompat.getActionMasked(ev)) {

		// The DOWN is reported before children see it, and a DOWN occurs even when a child later
		// consumes the gesture.
		case MotionEvent.ACTION_DOWN:
			if (touchListener != null) {
				touchListener.onTouchDown();
			}
			break;
		default:
			break;
		}
		// Dispatch continues normally, so children and the layout still receive the full event
		// stream.
		return super.dispatchTouchEvent(ev);
	}

	public void setTouchEventListener(
			HandleLinearLayout.TouchEventListener listener) {
		this.touchListener = listener;

	}

	public interface TouchEventListener {
		void onTouchDown();
	}
}
