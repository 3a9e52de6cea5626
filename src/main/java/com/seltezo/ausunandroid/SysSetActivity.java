/*
 * Shows the logged-in number and name from MyApplication and posts an edited name to the customer
 * save action on a worker thread. On success the new name is stored back into MyApplication before
 * the dialog appears, and only then does the dialog's OK close the screen; otherwise the screen
 * stays open for another try.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Profile of the logged-in customer: shows the number and lets the name be changed.
 */
public class SysSetActivity extends Activity {
	MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysset);

		myApp = (MyApplication) getApplication();

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("个人资料");

		TextView textBh = (TextView) findViewById(R.id.textBh);
		// The number can't be edited here; it is posted as loginbh along with the new name.
		textBh.setText(myApp.getLoginBh());
		final EditText editTextMc = (EditText) findViewById(R.id.editTextMc);
		editTextMc.setText(myApp.getLoginMc());

		ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//保存
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed name is posted as it is; an empty name is not rejected here.
				final String strMc = editTextMc.getText().toString().trim();
				// params and urlString are built on the UI thread and captured by the worker
				// thread below.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("loginbh", myApp.getLoginBh()));
				params.add(new BasicNameValuePair("mc", strMc));
				String urlString = myApp.getServerIp() + "/customerAction!MobileSave.action";
				new Thread() {
				public void run() {
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost httpPost = new HttpPost(urlString);
					httpPost.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpPost);
					JSONObject jsonobject = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					final boolean bSuccess = jsonobject.getString("sSuccess").equals("true");
					// sMessage is read on both outcomes and shown in the same dialog; a missing
					// key sends the flow to the fixed failure text instead.
					final String strMessage = jsonobject.getString("sMessage");
					runOnUiThread(new Runnable() {
					public void run() {
					if (bSuccess) {
						// MyApplication is updated on the UI thread, and only after the server
						// reports success.
						myApp.setLoginMc(strMc);
					}
					new XksoftAlertDialog(SysSetActivity.this).builder().setTitle("提示")
							.setMsg(strMessage)
							.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									// OK closes the screen only after a successful save, so a
									// failed one can be edited and sent again.
									if (bSuccess) {
										finish();
									}
								}
							}).show();
					}
					});
				} catch (Exception e) {
					// Network, HTTP and JSON errors all end here with one fixed retry message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
					public void run() {
					new XksoftAlertDialog(SysSetActivity.this).builder().setTitle("提示").setMsg("保存失败，请重试!")
							.setPositiveButton("确定", null).show();
					}
					});
				}
				}
				}.start();
			}
		});
	}
}
