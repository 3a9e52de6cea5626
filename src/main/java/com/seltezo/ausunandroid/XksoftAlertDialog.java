/*
 * Builds a dialog from the view_alertdialog layout whose setters only store text, listeners and
 * show-flags, then show() turns the flags into visibilities and opens it. Every setter returns the
 * same object so calls chain. Call show() last, because nothing else sets what is visible. A
 * button tap always dismisses the dialog before its listener runs, so a listener that finishes its
 * screen finds the dialog already gone.
 */
package com.seltezo.ausunandroid;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * iOS-style alert: a title, a message (or a custom content layout) and up to two buttons.
 * A button closes the dialog and then runs its listener.
 */
public class XksoftAlertDialog {
	private Dialog dialog;
	private View dialogView;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;
	private View imgLine;
	/**
	 * The flags start false, so any part whose setter is never called stays hidden when show()
	 * runs.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public XksoftAlertDialog(Context context) {
		this(context, R.layout.view_alertdialog);
	}

	// layout: a content layout shown in place of the message, read back through getDialogView()
	public XksoftAlertDialog(Context context, int layout) {
		// The base layout is always inflated. A different layout only adds to it: it is inflated
		// into the dialog_content_view frame, and only then is that frame made visible.
		dialogView = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		if (layout != R.layout.view_alertdialog) {
			FrameLayout content = (FrameLayout) dialogView.findViewById(R.id.dialog_content_view);
			LayoutInflater.from(context).inflate(layout, content, true);
			content.setVisibility(View.VISIBLE);
		}
		txtTitle = (TextView) dialogView.findViewById(R.id.txt_title);
		txtMsg = (TextView) dialogView.findViewById(R.id.txt_msg);
		btnNeg = (Button) dialogView.findViewById(R.id.btn_neg);
		btnPos = (Button) dialogView.findViewById(R.id.btn_pos);
		imgLine = dialogView.findViewById(R.id.img_line);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		// Width is 85% of the screen width, truncated; for example, a 1080-pixel-wide screen gives
		// 918 pixels. Height wraps the content.
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
				(int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public XksoftAlertDialog builder() {
		return this;
	}

	public View getDialogView() {
		return dialogView;
	}

	public XksoftAlertDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setText(title);
		return this;
	}

	public XksoftAlertDialog setMsg(String msg) {
		showMsg = true;
		txtMsg.setText(msg);
		return this;
	}

	public XksoftAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		setButton(btnPos, text, listener);
		return this;
	}

	public XksoftAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btnNeg, text, listener);
		return this;
	}

	/**
	 * Both buttons use this. A null listener is allowed, and then a tap only dismisses the dialog.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) listener.onClick(v);
			}
		});
	}

	public void show() {
		txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider between the buttons shows only when both buttons are set; with one button or
		// none it is hidden.
		imgLine.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
