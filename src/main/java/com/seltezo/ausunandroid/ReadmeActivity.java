package com.seltezo.ausunandroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows a fixed text under the title bar: extra Rb "register" the registration agreement
 * (from RegyzmActivity), "about" the platform introduction (from CenterActivity).
 */
public class ReadmeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readme);

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);

		// Extras and Rb must be present, or this line throws. Any value but "register" shows the
		// platform introduction.
		String strRb = getIntent().getExtras().getString("Rb");
		if (strRb.equals("register")) {
			textTitle.setText("用户注册协议");
			textViewMessage.setText(R.string.readme_register);
		} else {
			textTitle.setText("平台介绍");
			textViewMessage.setText(R.string.readme_about);
		}

		ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
