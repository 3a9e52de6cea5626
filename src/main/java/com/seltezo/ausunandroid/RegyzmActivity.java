/*
 * Runs a phone-number registration step: the user enters an 11-character number, requests an SMS
 * code from the server, then types the code back to reach the next registration screen. The code
 * button posts the number on a background thread and parses the JSON reply. Back on the UI thread
 * it either stores the returned code and number in strSysYzm and strSysBh and starts a 60-second
 * countdown, or offers password recovery when the server reports failure. The countdown thread
 * writes nCountSeconds and signals mHandler, which relabels or re-enables buttonYzm on the main
 * thread. OK proceeds only when the typed code and number both equal the stored values.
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
import android.widget.Button;
import android.widget.CheckBox;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegyzmActivity extends Activity {
	/**
	 * Lets countDown's worker thread reach buttonYzm on the main thread: message 2 shows the
	 * remaining seconds and message 1 restores the button.
	 */
	private Handler mHandler;
       
	MyApplication myApp;
	Button buttonYzm;
	EditText editTextBh,editTextYzm;
	CheckBox checkBoxAgree;
    TextView textRead;
    /**
     * Both start empty in onCreate, and an empty typed code is rejected before the comparison, so
     * OK cannot succeed until a successful request fills strSysYzm.
     */
    String strSysYzm,strSysBh;
    /**
     * Written by the countdown thread just before it sends message 2, and read by the handler when
     * that message arrives.
     */
    int nCountSeconds;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regyzm);
		
	    //允许在主线程中访问网络
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
		    StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(tp);
		}
	    myApp = (MyApplication)RegyzmActivity.this.getApplication();	
	    
        TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
        textTitle.setText("用户注册");
        
		editTextBh = (EditText) this.findViewById(R.id.editTextBh);
		editTextYzm = (EditText) this.findViewById(R.id.editTextYzm);
		checkBoxAgree = (CheckBox) this.findViewById(R.id.checkBoxAgree);
		textRead = (TextView) this.findViewById(R.id.textRead);
		
		strSysYzm = "";
		strSysBh ="";
		
		//定义Handler
		mHandler=new Handler(){
			// buttonYzm is assigned later in onCreate, but before any click can start a countdown,
			// so it is set by the time a message is handled.
			public void handleMessage(Message msg) {
				switch (msg.what){
					case 1:   //验证码到时了，可以再发了
						buttonYzm.setEnabled(true);
						buttonYzm.setText("获取验证码");
					break;
					case 2:    //倒计时中，显示剩余秒数
						buttonYzm.setText(Integer.toString(nCountSeconds)+"秒");
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		//阅读注册协议
		textRead.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();   
				bundle.putString("Rb", "register"); 
				intent.putExtras(bundle);
				intent.setClass(RegyzmActivity.this, ReadmeActivity.class);
				startActivity(intent);
			}
        });
        
      //取消
        Button buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
 
      //确定
        Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {	
				//是否已阅读《注册协议》
				if (!checkBoxAgree.isChecked()){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("请您选择同意用户注册协议").setPositiveButton("确定", null).show();
					return;
				}
				
				String strBh,strYzm;
				// Trimming means surrounding spaces are ignored both here and when the code is
				// requested, so the two values can still match.
				strBh = editTextBh.getText().toString().trim();
				strYzm = editTextYzm.getText().toString().trim();
			
				if (strBh.equals("")){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("手机号不能为空").setPositiveButton("确定", null).show();
					return;
				}
				
				// Counts characters, not digits, so any 11 non-space-bounded characters pass this
				// check.
				if (strBh.length() != 11){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("手机号位数不正确").setPositiveButton("确定", null).show();
					return;
				}
				
				if (strYzm.equals("")){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("请输入手机短信收到的云桥注册验证码").setPositiveButton("确定", null).show();
					return;
				}
				
				// The code is checked before the number, so if both differ, the user sees the code
				// message first.
				if (!strSysYzm.equals(strYzm)){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("验证册不正确!").setPositiveButton("确定", null).show();
					return;					
				}
				
				// Catches a number that was edited after a code was requested for a different one.
				if (!strSysBh.equals(strBh)){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("手机号与验证册不匹配!").setPositiveButton("确定", null).show();
					return;					
				}
				
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();   
				bundle.putString("Bh", strBh);  
				intent.putExtras(bundle);
				intent.setClass(RegyzmActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Closing this screen after starting RegisterActivity keeps it out of the back
				// stack.
				finish();
			}
        });
        
        //获取验证码
        buttonYzm = (Button) this.findViewById(R.id.buttonYzm);
        buttonYzm.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {	
				String strBh = editTextBh.getText().toString().trim();
				if (strBh.equals("")){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("请先输入手机号!").setPositiveButton("确定", null).show();
					return;
				}
				if (strBh.length() != 11){
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("手机号位数不正确").setPositiveButton("确定", null).show();
					return;
				}
				
				// The server receives form fields bh (the number) and rb fixed at "1".
				BasicNameValuePair bh = new BasicNameValuePair("bh",strBh);
				BasicNameValuePair rb = new BasicNameValuePair("rb","1");
			    List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(bh);
			    params.add(rb);
			    
		        String urlString=myApp.getServerIp() + "/customerAction!MobileYzm.action";
		        
				// The request runs off the main thread; params, strBh and urlString are captured
				// from the click handler.
				new Thread(){
				public void run() {
				try{
					HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					HttpPost httpPost = new HttpPost(urlString);	
					httpPost.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();				
					HttpResponse response = httpClient.execute(httpPost);
					
					//获取传回来的数据
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonobjectTest = new JSONObject(result);							
					// getString throws if a key is missing, which lands in the catch below and
					// shows the retry dialog.
					String strSuccess = jsonobjectTest.getString("sSuccess");
					String strYzm = jsonobjectTest.getString("sYzm");
					String strMessage = jsonobjectTest.getString("sMessage");	
					runOnUiThread(new Runnable() {
					public void run() {
								
					//判断是否已经注册了
					if (strSuccess.equals("false")){		
						// Stored so that the recovery button can pass this number to
						// InitKeyActivity as "Bh".
						strSysBh = strBh;
						XksoftAlertDialog alertDialog =new XksoftAlertDialog(RegyzmActivity.this,R.layout.view_alertdialog).builder();               
	                    alertDialog.setMsg(strMessage);    
	                    alertDialog.setTitle("提示");    
	                      
	                    alertDialog.setPositiveButton( "取回密码", new View.OnClickListener() {  
							public void onClick(View v) {
								finish();
								
								//取回密码
								Intent intent = new Intent(); 
								Bundle bundle = new Bundle();  
								bundle.putString("Bh", strSysBh);  
								intent.putExtras(bundle);
								intent.setClass(RegyzmActivity.this, InitKeyActivity.class);
								startActivity(intent);
							}  
	                    });  
	                               
	                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {  
							public void onClick(View v) {
							}  
	                    });  
	                    alertDialog.show(); 
	                    return;
					}
				    else{								    	
				    	// These are the values OK compares against, and a later successful request
				    	// overwrites both.
				    	strSysYzm = strYzm;
				    	strSysBh = strBh;
				    	
				    	//将验证码按钮灰掉60s
						buttonYzm.setEnabled(false);
						countDown(60);
						
						new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("验证码已发您手机短信了,请查收!").setPositiveButton("确定", null).show();
					}				    
					}
					});
				}catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
					public void run() {
					new XksoftAlertDialog(RegyzmActivity.this).builder().setTitle("提示").setMsg("获取验证码时出现错误\r\n请重试！").setPositiveButton("确定", null).show();
					}
					});
				}
				}
				}.start();
			}
        });
    }
    
    /**
     * Sleeps one second per step and sends message 2 after each decrement. For example, seconds =
     * 60 gives 60 updates labelled 59 down to 0, then message 1 re-enables the button about 60
     * seconds after the request.
     */
    public void countDown(final int seconds) {
        new Thread(){
            @Override
            public void run() {
                try{
                    int i = seconds;
                    while (i > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i--;
                        nCountSeconds=i;
                        mHandler.sendEmptyMessage(2);
                    }
                    mHandler.sendEmptyMessage(1);
                }catch(Exception e){ e.printStackTrace(); mHandler.sendEmptyMessage(1);}
           }
        }.start();
    }
    

}
