/*
 * Lets the user reset a password using a code the server sends for a phone number. Tapping
 * buttonYzm checks the number, then posts bh and rb to MobileYzm on a worker thread. On success it
 * keeps the returned sYzm and the number in strSysYzm and strSysBh and starts a 60-second
 * countdown that locks the button. Tapping OK compares the typed code and number against those
 * kept values, then posts loginbh to MobileInitKey. Worker threads touch the UI only through
 * runOnUiThread or mHandler, which runs on the main thread.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InitKeyActivity extends Activity {
	MyApplication myApp;
	EditText editTextBh;
	EditText editTextYzm;
	Button	buttonYzm;
	/**
	 * Remaining countdown seconds. The countdown thread writes it just before each message 2, and
	 * the handler reads it to label the button.
	 */
	int nCountSeconds;
	/**
	 * Holds the sYzm from the last successful request. It starts empty, so OK cannot get past the
	 * code check until a request has succeeded, because an empty typed code is rejected one check
	 * earlier.
	 */
	String	strSysYzm;
	/**
	 * The number that the kept code was requested for. If the user edits the number after
	 * requesting, OK fails the match check.
	 */
	String	strSysBh;
	private Handler mHandler;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initkey);
		// 允许在主线程中访问网络
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
            StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(tp);
        }
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("找回密码");
		
		strSysYzm = "";
		strSysBh = "";
		
		editTextBh = (EditText) findViewById(R.id.editTextBh);
		editTextYzm = (EditText) findViewById(R.id.editTextYzm);
		Intent	CurIntent = getIntent();
		Bundle data =CurIntent.getExtras();
		// Prefills the number from the Bh extra. LoginActivity starts this screen with an empty
		// string there.
		editTextBh.setText(data.getString("Bh"));
		myApp = (MyApplication) getApplication();
		
		// Created on the main thread in onCreate, so handleMessage runs there. Message 1 unlocks
		// and relabels the button, and message 2 shows the remaining seconds.
		mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
		        	buttonYzm.setEnabled(true);
		        	buttonYzm.setText("获取验证码");
	                break;
	            case 2:
		        	buttonYzm.setText(Integer.toString(nCountSeconds) + "秒");
	                break;
	            }
	            super.handleMessage(msg);
	        }
	    };
	    
	    final Button buttonClose = (Button) findViewById(R.id.buttonCancel);
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				InitKeyActivity.this.finish();
			}
		});
		
		final Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The checks run in order: the number is non-empty and 11 characters, the code is
				// non-empty, then the code and the number match the kept values. The first failure
				// shows a dialog and returns.
				String strBh = editTextBh.getText().toString().trim();
				String strYzm = editTextYzm.getText().toString().trim();
				if (strBh.equals("")) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
							.setMsg("手机号不能为空")
							.setPositiveButton("确定", null).show();
					return;
				}
				// The length is counted after trim, so inner spaces count. For example, "138 0013
				// 8000" is 13 characters and is rejected.
				if (strBh.length() != 11) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
							.setMsg("手机号位数不正确")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (strYzm.equals("")) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
							.setMsg("请输入手机短信收到的示例注册验证码")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (!strSysYzm.equals(strYzm)) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
					.setMsg("验证册不正确!")
					.setPositiveButton("确定", null).show();
					return;
				}
				if (!strSysBh.equals(strBh)) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
					.setMsg("手机号与验证册不匹配!")
					.setPositiveButton("确定", null).show();
					return;
				}
				// Only the number goes to the server, under loginbh. The code was already compared
				// locally above.
				BasicNameValuePair pairBh = new BasicNameValuePair("loginbh",strBh);
				List<NameValuePair> rawParams = new ArrayList<NameValuePair>();
				rawParams.add(pairBh);
				String		serverAddr;
				serverAddr = myApp.getServerIp() + "/customerAction!MobileInitKey.action";
				// The request runs off the main thread, and both outcomes are posted back with
				// runOnUiThread before any dialog is built.
				new Thread() {
				public void run() {
				try {
					HttpEntity postEntity = new UrlEncodedFormEntity(rawParams,
							HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(serverAddr);
					httpPost.setEntity(postEntity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String resultString = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					JSONObject jsonobjectTest = new JSONObject(resultString);
							String	strSuccess = jsonobjectTest.getString("sSuccess");
							String	strMessage = jsonobjectTest.getString("sMessage");
							
							// A final copy for the dialog listener. The screen closes only when
							// sSuccess is exactly "true" and the user confirms; otherwise it stays
							// open.
							final String strOkSuccess = strSuccess;
							runOnUiThread(new Runnable() {
							public void run() {
							XksoftAlertDialog builder = new XksoftAlertDialog(InitKeyActivity.this).builder();
							builder.setTitle("提示");
							builder.setMsg(strMessage);
							builder.setPositiveButton("确定", new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									if (strOkSuccess.equals("true")) {
										InitKeyActivity.this.finish();
									}
								}});
							builder.show();
							}
							});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
					public void run() {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
					.setMsg("找回密码时出现错误\r\n请重试！")
					.setPositiveButton("确定", null).show();
					}
					});
				}
				}
				}.start();
			}
		});
		
		// The handler refers to this field, but it only receives messages after countDown runs,
		// and that needs a click on this button, which is assigned here.
		buttonYzm = (Button) findViewById(R.id.buttonYzm);
		buttonYzm.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String strBh = editTextBh.getText().toString().trim();
				if (strBh.equals("")) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
							.setMsg("手机号不能为空")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (strBh.length() != 11) {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
							.setMsg("手机号位数不正确")
							.setPositiveButton("确定", null).show();
					return;
				}
				// The code request sends the number as bh and a fixed rb of "2".
				BasicNameValuePair pairBh = new BasicNameValuePair("bh",strBh);
				BasicNameValuePair pairRb = new BasicNameValuePair("rb","2");
				List<NameValuePair> rawParams = new ArrayList<NameValuePair>();
				rawParams.add(pairBh);
				rawParams.add(pairRb);
				String		serverAddr;
				serverAddr = myApp.getServerIp() + "/customerAction!MobileYzm.action";
				new Thread() {
				public void run() {
				try {
					HttpEntity postEntity = new UrlEncodedFormEntity(rawParams,
							HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(serverAddr);
					httpPost.setEntity(postEntity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String resultString = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// All three keys are read before sSuccess is checked, so a failure reply
					// without sYzm throws and shows the generic error instead of sMessage.
					JSONObject jsonobjectTest = new JSONObject(resultString);
							String	strSuccess = jsonobjectTest.getString("sSuccess");
							String	strYzm = jsonobjectTest.getString("sYzm");
							String	strMessage = jsonobjectTest.getString("sMessage");
							runOnUiThread(new Runnable() {
							public void run() {
							// Only an exact "false" counts as failure. Any other sSuccess value
							// stores the code and starts the lockout.
							if (strSuccess.equals("false")) {
								new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
								.setMsg(strMessage)
								.setPositiveButton("确定", null).show();
							} else {
								// The code and number are stored together. The button stays
								// disabled until the countdown sends message 1.
								strSysYzm = strYzm;
								strSysBh = strBh;
								buttonYzm.setEnabled(false);
								countDown(60);
								new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
								.setMsg("验证码已发您手机短信了,请查收!")
								.setPositiveButton("确定", null).show();
							}
							}
							});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
					public void run() {
					new XksoftAlertDialog(InitKeyActivity.this).builder().setTitle("提示")
					.setMsg("获取验证码时出现错误\r\n请重试！")
					.setPositiveButton("确定", null).show();
					}
					});
				}
				}
				}.start();
			}
		});
	}
	
	/**
	 * Ticks once a second on its own thread. With 60 it sends message 2 with 59, 58 … 0, then
	 * message 1, for 60 ticks in total.
	 */
	public void countDown(final int seconds){
		new Thread() {
			public void run() {
			try  
			    {  
			        int i=seconds;  
			        while(i>0)  
			        {  
			            // An interrupt is only logged. The loop still decrements, so the button is
			            // still unlocked at the end.
			            try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						e.printStackTrace();
						}  
			            i--;  
			            nCountSeconds = i;
			            mHandler.sendEmptyMessage(2);
			        }  
			        mHandler.sendEmptyMessage(1);
			    }  
			    catch (Exception e)  
			    {  
			        e.printStackTrace();  
			        // Any other exception still sends message 1, so the button is never left
			        // disabled.
			        mHandler.sendEmptyMessage(1);
			    }  
			}
		}.start();
	}
}
