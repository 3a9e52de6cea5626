/*
 * Lets the user write a review for one item of one order and posts it to the server. onCreate
 * reads the "Wzbh" and "OrderId" extras. The OK button gathers the text, the chosen rating label,
 * and the logged-in user's number and name into form fields, then sends them as a UTF-8 form POST
 * on a worker thread. The server's reply text is shown in a dialog whose confirm button returns
 * RESULT_OK and closes the screen. A failure shows an error dialog and leaves the screen open so
 * the user can try again.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SetBuypfActivity extends Activity {

	MyApplication myApp;
	String strWzbh,strOrderId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_buypf);
		// Relaxes the thread policy so network calls on the main thread are not flagged; the
		// request below runs on its own thread anyway.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		myApp = (MyApplication) getApplication();

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("商品评论");

		final EditText editTextInfo = (EditText) findViewById(R.id.editTextInfo);
		final RadioGroup groupPfjg = (RadioGroup) findViewById(R.id.radioGroupPfjg);

		Bundle bundle = this.getIntent().getExtras();
		strWzbh = bundle.getString("Wzbh");
		strOrderId = bundle.getString("OrderId");

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strInfo = editTextInfo.getText().toString();
				int radioButtonPfjgId = groupPfjg.getCheckedRadioButtonId();
				// The group needs a checked button; that button's trimmed label text is what gets
				// sent as "pfjg".
				RadioButton rbpfjg = (RadioButton) findViewById(radioButtonPfjgId);
				String strPfjg = rbpfjg.getText().toString().trim();
				
				String strLoginMc = myApp.getLoginMc();
				if (strLoginMc.isEmpty()) {
				}

				// These names are the form field names the endpoint receives; buyermc reads the
				// login name again rather than reusing strLoginMc.
				BasicNameValuePair pairInfo = new BasicNameValuePair("info",strInfo);
				BasicNameValuePair pairBuyerBh = new BasicNameValuePair("buyerbh",myApp.getLoginBh());
				BasicNameValuePair pairBuyerMc = new BasicNameValuePair("buyermc",myApp.getLoginMc());
				BasicNameValuePair pairPfjg = new BasicNameValuePair("pfjg",strPfjg);
				BasicNameValuePair pairWzbh = new BasicNameValuePair("wzbh",strWzbh);
				BasicNameValuePair pairOrderId = new BasicNameValuePair("orderid",strOrderId);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(pairInfo);
				nameValuePairs.add(pairBuyerBh);
				nameValuePairs.add(pairBuyerMc);
				nameValuePairs.add(pairPfjg);
				nameValuePairs.add(pairWzbh);
				nameValuePairs.add(pairOrderId);

				String baseUrl = myApp.getServerIp()
						+ "/buypfAction!MobileSave.action";

				// nameValuePairs and baseUrl are captured by the anonymous thread, so they must
				// not be reassigned after this point.
				new Thread() {
				public void run() {
				try {
					HttpEntity httpEntity = new UrlEncodedFormEntity(
							nameValuePairs, "UTF-8");
					HttpPost httpPost = new HttpPost(baseUrl);
					httpPost.setEntity(httpEntity);

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);

					String resultString = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					// Dialogs must be built on the UI thread, hence runOnUiThread; resultString is
					// shown exactly as the server returned it.
					runOnUiThread(new Runnable() {
					public void run() {
					XksoftAlertDialog builder = new XksoftAlertDialog(
							SetBuypfActivity.this).builder();
					builder.setTitle("提示");
					builder.setMsg(resultString);
					builder.setPositiveButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// RESULT_OK is set only after the user confirms, and it is
									// sent for any reply the server gave, whatever its content.
									setResult(RESULT_OK);
									finish();
								}
							});
					builder.show();
					}
					});
				} catch (Exception e) {
					// Encoding, request and body-reading errors all end here; no result is set,
					// and the user can press OK again.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
					public void run() {
					new XksoftAlertDialog(SetBuypfActivity.this).builder()
							.setTitle("提示").setMsg("保存评价时出现错误\r\n请重试！")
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
