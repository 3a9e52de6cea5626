/*
 * Lets the user pick a refund reason in SelZdActivity and then posts the order id and that reason
 * on a worker thread. The worker reports back through mHandler: what 1 returns the reason to the
 * caller as RESULT_OK and closes the screen, and what 2 shows the server's message or a fixed
 * error. strSqbz starts empty and changes only on a successful pick, and OK will not post while it
 * is empty.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
 * 申请退款/退货: the reason of one order line (OrderId) is picked from the dictionary (SelZdActivity,
 * Rbbh "1"), saved on the server, and handed back to the caller as Sqbz.
 */
public class SetSqtkActivity extends Activity {

	MyApplication myApp;
	String strOrderId, strTitle;
	String strSqbz = "";
	Button buttonTkbz;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there, where finishing and
	 * dialogs are allowed.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sqtk);

		myApp = (MyApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		strOrderId = bundle.getString("OrderId");
		// Title is both the screen title and the word used in the prompt when no reason is chosen
		// yet.
		strTitle = bundle.getString("Title");

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(strTitle);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 已提交
					Intent data = new Intent();
					data.putExtra("Sqbz", strSqbz);
					setResult(RESULT_OK, data);
					finish();
					break;
				case 2:
					showMsg(msg.obj.toString());
					break;
				}
				super.handleMessage(msg);
			}
		};

		buttonTkbz = (Button) findViewById(R.id.buttonTkbz);
		buttonTkbz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("Rbbh", "1");// 退款原因
				mIntent.setClass(SetSqtkActivity.this, SelZdActivity.class);
				// Request code 1 is the only one onActivityResult handles, and the dictionary
				// screen returns the chosen entry as Zd.
				startActivityForResult(mIntent, 1);
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is posted until a reason has been picked.
				if (strSqbz.equals("")) {
					showMsg("请先选择" + strTitle);
				} else {
					saveSqtk();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A cancelled pick keeps the previous reason, while a new one replaces both strSqbz
			// and the button label.
			strSqbz = data.getExtras().getString("Zd");
			buttonTkbz.setText(strSqbz);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void saveSqtk() {
		new Thread() {
			public void run() {
				// Every path sets what (and obj for 2) before sendMessage, so the handler always
				// receives 1 or 2.
				Message msg = new Message();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("id", strOrderId));
					nameValuePairs.add(new BasicNameValuePair("tksqbz", strSqbz));
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/xsmxAction!MobileSqtk.action");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					JSONObject jsonObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
					// sSuccess is compared as the text "true"; a missing key throws and is
					// reported with the fixed failure text.
					if (jsonObject.getString("sSuccess").equals("true")) {
						msg.what = 1;
					} else {
						msg.what = 2;
						msg.obj = jsonObject.getString("sMessage");
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					msg.obj = "提交失败，请重试!";
				}
				// Posted from the worker thread and handled later on the UI thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	public void showMsg(String strMsg) {
		XksoftAlertDialog builder = new XksoftAlertDialog(SetSqtkActivity.this).builder();
		builder.setTitle("提示");
		builder.setMsg(strMsg);
		builder.setPositiveButton("确定", null);
		builder.show();
	}
}
