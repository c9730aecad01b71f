/*
 * Shows a full-screen image read from a file path passed in the intent. The photo view handles
 * pinch zoom, while two buttons step the zoom up or down around the view's centre. The base
 * activity hooks split the work: layout, reading the path and setting full screen, wiring the
 * buttons and tap-to-close, and decoding the file into a bitmap. The bitmap is recycled on
 * destroy, and every exit plays a fade.
 */
package com.obdera.chinaacc.ebook.pad.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.widget.photoview.PhotoView;
import com.obdera.chinaacc.ebook.pad.widget.photoview.PhotoViewAttacher;
import com.obdera.frame.util.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageZoomAct extends AppBaseActivity {
	private PhotoView photoView;
	private String imagePath;
	private Bitmap bitmap = null;
	private Button closeButton;
	private Button enlargeButton;
	private Button narrowButton;

	@Override
	protected void initContentView() {
		setContentView(R.layout.act_show_image);
	}

	@Override
	protected void initData() {
		this.imagePath = getIntent().getStringExtra("path");
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void findViews() {
		photoView = (PhotoView) findViewById(R.id.show_image);
		photoView.setMaxScale(5);
		closeButton = (Button) findViewById(R.id.close_image_btn);
		enlargeButton = (Button) findViewById(R.id.enlarge_image_btn);
		narrowButton = (Button) findViewById(R.id.narrow_image_btn);
		// The activity itself is the click listener, so all three buttons are routed to onClick
		// below.
		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
	}
	
	@Override
	protected void setListeners() {
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x,
					float y) {
				// A tap anywhere on the image closes the viewer, the same as the close button.
				finish();
			}
		});
	}

	@Override
	protected void loadContent() {
		// 路径为空时不加载
		if (UrlUtil.isEmpty(imagePath)) { 
		 
		} else {
			// Default options decode the file at its full size with no sampling.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			try {
				// If the file is missing, the exception is printed and bitmap stays null, so the
				// view is given null and shows nothing.
				bitmap = BitmapFactory.decodeStream(new FileInputStream(
						new File(imagePath)), null, opt);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			photoView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The zoom level the buttons ask for, starting at 1 and moving in steps of 2 from there.
	 */
	float zoomScale = 1.0F;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a skipped or failed load, and the recycled check avoids freeing
		// the pixels twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			//放大
			zoomScale = zoomScale > 10 ? zoomScale : zoomScale + 2;
			photoView.setScale(zoomScale, photoView.getWidth() / 2,
					photoView.getHeight() / 2);
			break;
		case R.id.narrow_image_btn:
			//缩小尺寸
			zoomScale = zoomScale == 1 ? zoomScale : zoomScale - 2;
			photoView.setScale(zoomScale, photoView.getWidth() / 2,
					photoView.getHeight() / 2);
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the fade replaces the default exit animation for both the
		// close button and the tap.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
