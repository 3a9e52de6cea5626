/*
 * Handles sign-in. It restores the saved number, password and checkbox flags from the "seltezo"
 * preferences. It checks connectivity and non-empty fields, then checkLogin posts loginbh and
 * loginkey on a worker thread. Unless the reply body is exactly "login_fail", it saves the
 * preferences and copies the JSON fields into MyApplication. The worker reports back through
 * mHandler: 4 returns RESULT_OK and finishes, 5 reports wrong credentials, and 6 reports any
 * error. Links open InitKeyActivity with an empty Bh extra, or RegyzmActivity.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

@SuppressLint("NewApi")
public class LoginActivity extends Activity {
    EditText editTextBh;
    EditText editTextKey;
    EditText editTextPlotBh;
    CheckBox checkBoxAutoLogin;
    CheckBox checkBoxSaveKey;
    /**
     * strBh and strKey are set by the login click and read by checkLogin's thread. The flag
     * strings hold "1" or "0".
     */
    String	strBh;
    String	strKey;
    String	strCreateDB;
    String	strSaveKey;
    String	strAutoLogin;
    ProgressBar mProgress;  
    Dialog downloadDialog;  
    int progress = 0;  
    boolean interceptFlag = false;  
    
    TextView textTitle;
    private Handler mHandler;
    MyApplication myApp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        myApp = (MyApplication) getApplication();

        //更新界面
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("用户登录");
       
        final ProgressBar progressBarWait = (ProgressBar) findViewById(R.id.progressBarWait);
        // Built in onCreate on the main thread, so dialogs and finish() here run on the UI thread
        // even though checkLogin sends from a worker.
        mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            // A reply can arrive after the user closed the screen. Skipping it avoids a dialog
	            // on a finishing activity.
	            if (LoginActivity.this.isFinishing()) {
	                return;
	            }
	            switch (msg.what) {
	            case 4:
	            	// RESULT_OK only matters to a caller that used startActivityForResult.
	            	LoginActivity.this.setResult(RESULT_OK);
		        	LoginActivity.this.finish();
	                break;
	            case 5:
		        	progressBarWait.setVisibility(ProgressBar.INVISIBLE);
					new XksoftAlertDialog(LoginActivity.this).builder().setTitle("提示").setMsg("用户名或密码不正确\r\n请重试！")
							   .setPositiveButton("确定", null).show();
	                break;
	            case 6:
		        	progressBarWait.setVisibility(ProgressBar.INVISIBLE);
					new XksoftAlertDialog(LoginActivity.this).builder().setTitle("提示").setMsg("检查用户名或密码时出现错误\r\n请重试！")
							   .setPositiveButton("确定", null).show();
	                break;
	            }
	            super.handleMessage(msg);
	        }
	    };
        
        //读取之前的用户信息
        SharedPreferences	share = getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
        strBh = share.getString("loginbh", "");
        strKey = share.getString("loginkey", "");
        strCreateDB = share.getString("createdb", "0");
        strSaveKey = share.getString("savekey", "0");
        strAutoLogin = share.getString("autologin", "0");
		editTextBh = (EditText) findViewById(R.id.editTextBh);
		editTextKey = (EditText) findViewById(R.id.editTextKey);
		checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
		checkBoxSaveKey = (CheckBox) findViewById(R.id.checkBoxSaveKey);
        editTextBh.setText(strBh);
        // The saved key is put back into the field only when savekey is "1".
        if (strSaveKey.equals("1")) {
        	checkBoxSaveKey.setChecked(true);
            editTextKey.setText(strKey);
        } else {
        	checkBoxSaveKey.setChecked(false);
        }
        if (strAutoLogin.equals("1")) {
        	checkBoxAutoLogin.setChecked(true);
        } else {
        	checkBoxAutoLogin.setChecked(false);
        }
        final Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
        final TextView buttonInitkey = (TextView) findViewById(R.id.buttonInitkey);
        final TextView buttonRegister = (TextView) findViewById(R.id.buttonRegister);

        progressBarWait.setVisibility(ProgressBar.INVISIBLE);
        
        // 重新初始化密钥
        buttonInitkey.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				// Passes an empty Bh, so the reset screen opens with a blank number.
				data.putString("Bh", "");
				intent.putExtras(data);
				intent.setClass(LoginActivity.this, InitKeyActivity.class);
				startActivity(intent);	
			}
		});
        
        // 注册
        buttonRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegyzmActivity.class);
				startActivity(intent);	
			}
		});
        
        //登录
        buttonLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The inputs are copied into fields first, because checkLogin reads them from its
				// thread.
				strBh = editTextBh.getText().toString().trim();
				strKey = editTextKey.getText().toString().trim();
				strSaveKey = checkBoxSaveKey.isChecked() ? "1" : "0";
				strAutoLogin = checkBoxAutoLogin.isChecked() ? "1" : "0";
				// Connectivity is checked before the empty-field checks, so the user sees the
				// network message first.
				if (!isOpenNetwork()) {
					new XksoftAlertDialog(LoginActivity.this).builder().setTitle("提示")
							.setMsg("网络连接失败，请确认网络连接!")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (strBh.equals("")) {
					new XksoftAlertDialog(LoginActivity.this).builder().setTitle("提示")
							.setMsg("手机号不能为空!")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (strKey.equals("")) {
					new XksoftAlertDialog(LoginActivity.this).builder().setTitle("提示")
							.setMsg("密码不能为空!")
							.setPositiveButton("确定", null).show();
					return;	
				}
				Toast toast = Toast.makeText(LoginActivity.this, "正在登录，请稍候....!", 
						Toast.LENGTH_SHORT);
	  		    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
	  		    toast.show();
				// The spinner is hidden again by messages 5 and 6. On message 4 the activity
				// finishes instead.
				progressBarWait.setVisibility(ProgressBar.VISIBLE);
				checkLogin();
			}
		});
        
        ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				LoginActivity.this.finish();	
			}
		});
    }
    
    /**
     * Returns true only when an active network exists, isConnected is true and its state is
     * CONNECTED. A null manager or any exception gives false.
     */
    public boolean isOpenNetwork() {  
        try{
        	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if(connManager != null){
		        NetworkInfo info = connManager.getActiveNetworkInfo();  
		        if (info != null && info.isConnected()) {
		        	if(info.getState() == NetworkInfo.State.CONNECTED) {
		        		return true;  
		        	} 
		        }  
	        }
        } catch (Exception e1) {
        	
        }
        return false;    
    }  
    
    private void checkLogin() {
    	new Thread() {
			public void run() {
    		try {
		    	String	serverAddr;
				String	msgAction		=	"/loginAction!MobileLoginCustomer.action";
				// osrb=1 goes in the query string, while the credentials go in the UTF-8 form
				// body.
				serverAddr = myApp.getServerIp() + msgAction + "?osrb=1";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("loginbh", strBh));
				params.add(new BasicNameValuePair("loginkey", strKey));
				HttpPost httpPost = new HttpPost(serverAddr);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Uses postInvalidate because this runs off the UI thread.
				findViewById(android.R.id.content).postInvalidate();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				String	resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// Releases the client's connections once the body has been read.
				httpClient.getConnectionManager().shutdown();
				// Only the exact body "login_fail" means rejected credentials. Any other body must
				// parse as JSON, or the catch sends 6.
				if (!resultString.equals("login_fail")) {
					JSONObject jsonobjectTest = new JSONObject(resultString);
					SharedPreferences	share = getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("loginbh", strBh);
					// Auto-login forces the key to be saved. For example, with auto-login "1" and
					// save "0", the key is written and savekey is stored as "1".
					if (strAutoLogin.equals("1")) {
						strSaveKey = "1";
					}
					if (strSaveKey.equals("1")) {
						editor.putString("loginkey", strKey);
					} else {
						editor.putString("loginkey", "");
					}
					editor.putString("savekey", strSaveKey);
					editor.putString("autologin", strAutoLogin);		
					// commit writes synchronously, which is fine because this runs on the worker
					// thread. It happens before the fields below are read.
					editor.commit();
					myApp.setAutoLogin(strAutoLogin);
					myApp.setLoginBh(jsonobjectTest.getString("sBh"));
					myApp.setLoginMc(jsonobjectTest.getString("sMc"));
					myApp.setAddress(jsonobjectTest.getString("sAddress"));
					// parseInt throws on a non-numeric sIcon, as do the other parseInt calls. The
					// catch then sends 6, but the preferences committed above stay written.
					myApp.setIcon(Integer.parseInt(jsonobjectTest.getString("sIcon")));
					myApp.setProvince(jsonobjectTest.getString("sProvince"));
					myApp.setCity(jsonobjectTest.getString("sCity"));
					myApp.setArea(jsonobjectTest.getString("sArea"));
					myApp.setAgentBh(jsonobjectTest.getString("sAgentBh"));
					myApp.setJsrBh(jsonobjectTest.getString("sJsrBh"));
					myApp.setSjName(jsonobjectTest.getString("sSjName"));
					myApp.setSjPhone(jsonobjectTest.getString("sSjPhone"));
					myApp.setSjProvince(jsonobjectTest.getString("sSjProvince"));
					myApp.setSjCity(jsonobjectTest.getString("sSjCity"));
					myApp.setSjArea(jsonobjectTest.getString("sSjArea"));
					myApp.setSjAddress(jsonobjectTest.getString("sSjAddress"));
					myApp.setMaxJe(jsonobjectTest.getString("sMaxJe"));
					myApp.setMinSe(jsonobjectTest.getString("sMinSe"));
					myApp.setKjgZfb(jsonobjectTest.getString("sKjgZfb"));
					myApp.setKjgWzf(jsonobjectTest.getString("sKjgWzf"));
					myApp.setKjgUnion(jsonobjectTest.getString("sKjgUnion"));
					myApp.setCredit(Integer.parseInt(jsonobjectTest.getString("sCredit")));
					myApp.setCreditToPayje(jsonobjectTest.getString("sCreditToPayje"));
					myApp.setCreditToChgje(jsonobjectTest.getString("sCreditToChgje"));
					myApp.setMinCreditToChg(Integer.parseInt(jsonobjectTest.getString("sMinCreditToChg")));
					// Sent only after every MyApplication field is set, so the caller sees a
					// complete profile.
					mHandler.sendEmptyMessage(4); 
				} else {
					mHandler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Covers network, JSON and parse failures alike.
				mHandler.sendEmptyMessage(6);
			}
    		}
    		}.start();
    }
}
