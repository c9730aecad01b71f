/*
 * Shows a result dialog whose image and text depend on tag: 0 gives the failure image and message,
 * 1 the success ones, and any other value leaves the layout's defaults. The submit button passes
 * the same tag to the registered callback and closes the dialog, so the callback must be set
 * before the button is tapped.
 */
package com.obdera.chinaacc.ebook.pad.shopping.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

public class VerifyDialog {
	private Context context;
	private Dialog dialog;
	private TextView verifyTextView;
	private ImageView verifyImageView;
	private Button submitButton;
	/**
	 * The -1 default is always overwritten by the constructor argument.
	 */
	private int tag = -1;

	public VerifyDialog(Context con, int _tag) {
		context = con;
		tag = _tag;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.activity_verify_dialog);
		verifyTextView = (TextView) dialog.findViewById(R.id.verifytextview);
		verifyImageView = (ImageView) dialog.findViewById(R.id.verifyimage);
		// At most one of the two checks can match; for example, tag 2 matches neither and keeps
		// the layout's own image and text.
		if (tag == 0) {
			verifyImageView.setImageResource(R.drawable.verify_fault);
			verifyTextView.setText("验证失败，请检查重试");
		}
		if (tag == 1) {
			verifyImageView.setImageResource(R.drawable.verify_success);
			verifyTextView.setText("验证成功,已充入您的学习卡余额");
		}
		submitButton = (Button) dialog.findViewById(R.id.sumbitbutton);
		submitButton.setOnClickListener(sumbitButtonListener);
	}

	/**
	 * Created by a field initializer before the constructor body, so it exists when the
	 * constructor attaches it.
	 */
	private View.OnClickListener sumbitButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reports the construction tag; for example, a dialog built with tag 1 passes 1.
			dialogcallback.dialogdo(tag);
			dismiss();
		}
	};

	public void setDialogCallback(VerifyDialogcallback _dialogcallback) {
		dialogcallback = _dialogcallback;
	}

	private VerifyDialogcallback dialogcallback = null;

	public interface VerifyDialogcallback {
		public void dialogdo(int flag);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

}
