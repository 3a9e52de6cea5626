/*
 * Writes the "showabout" flag to the "seltezo" preferences as soon as the guide opens, then sends
 * the user on to MainActivity from the last guide's button.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/** 首次运行的引导页：四张图片滑动浏览，最后一张进入主界面 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		//引导页只显示一次
		SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("showabout", "1");
		editor.commit();

		Button buttonAd4 = (Button)findViewById(R.id.buttonAd4);
		buttonAd4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing drops the guide from the back stack, so Back in MainActivity leaves
				// the app instead of coming back here.
				finish();
			}
		});
	}
}
