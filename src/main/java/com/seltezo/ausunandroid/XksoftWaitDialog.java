/*
 * Wraps a Dialog built from view_waitdialog in the alert dialog's style, with text that can be
 * set. setCancelable(false) keeps the back key from dismissing it, so whoever calls show() must
 * also call close() when the work ends.
 */
package com.seltezo.ausunandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while work runs; close() takes it away.
 */
public class XksoftWaitDialog {
	private Dialog dialog;
	private TextView txtMsg;

	public XksoftWaitDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_waitdialog, null);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(false);
	}

	public XksoftWaitDialog builder() {
		return this;
	}

	public XksoftWaitDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void close() {
		dialog.dismiss();
	}
}
