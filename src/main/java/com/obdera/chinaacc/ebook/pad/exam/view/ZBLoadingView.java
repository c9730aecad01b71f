/*
 * Inflates the loading_circle layout once when constructed, without keeping or attaching the view;
 * only the context is stored.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.R;

public class ZBLoadingView {
	private Context context;

	public ZBLoadingView(Context context) {
		this.context = context;
		View.inflate(context, R.layout.loading_circle, null);
	}

	public void show() {

	}

	public void hide() {

	}

}
