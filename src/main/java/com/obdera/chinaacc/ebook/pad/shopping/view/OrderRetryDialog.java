/*
 * Shows a two-button dialog that reports the choice to the registered callback. The clean button
 * passes 42 and the retry button passes 41, then the dialog closes. setDialogCallback must be
 * called before either button is tapped, because both listeners call dialogcallback without a null
 * check.
 */
package com.obdera.chinaacc.ebook.pad.shopping.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

public class OrderRetryDialog {
	private Context context;
	private Dialog dialog;
	private TextView cleanButton;
	private TextView retryButton;

	public OrderRetryDialog(Context _context) {
		context = _context;
		// Uses the order_dialog style, not the dialog style that the other dialogs here use.
		dialog = new Dialog(context, R.style.order_dialog);
		dialog.setContentView(R.layout.activity_order_error_dialog);
		cleanButton = (TextView) dialog.findViewById(R.id.cleanbutton);
		retryButton = (TextView) dialog.findViewById(R.id.retrybutton);
		cleanButton.setOnClickListener(cleanButtonListener);
		retryButton.setOnClickListener(retryButtonListener);
	}

	/**
	 * Created by a field initializer before the constructor body runs, so it is non-null when the
	 * constructor attaches it.
	 */
	private View.OnClickListener cleanButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The callback runs before dismiss, while the dialog is still showing.
			dialogcallback.dialogdo(42);
			dismiss();
		}
	};

	private View.OnClickListener retryButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogcallback.dialogdo(41);
			dismiss();
		}
	};

	public void setDialogCallback(OrderRetryDialogcallback _dialogcallback) {
		dialogcallback = _dialogcallback;
	}

	private OrderRetryDialogcallback dialogcallback = null;

	public interface OrderRetryDialogcallback {
		public void dialogdo(int flag);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

}
