/*
 * Provides a RelativeLayout whose three constructors each inflate the player_buffer layout and add
 * it as the only child, sized to wrap its content, keeping a reference to the imageView1 image
 * inside it.
 */
package com.obdera.chinaacc.ebook.pad.read.player.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.ebook.pad.R;

public class Buffer extends RelativeLayout {

	private Context context;
	private ImageView imageView;
	
	public Buffer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public Buffer(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public Buffer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout is inflated without a parent, so the layout params have to be set on the next
		// line.
		View buffer = View.inflate(context, R.layout.player_buffer, null);
		buffer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imageView = (ImageView) buffer.findViewById(R.id.imageView1);
		addView(buffer);
	}

	public void clear() {
		
	}

}
