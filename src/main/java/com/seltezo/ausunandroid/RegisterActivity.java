/*
 * Collects a new account's name, password (entered twice) and an optional agent number, checks
 * them on the device, then posts them as a UTF-8 form to the server's register action on a worker
 * thread. The server's reply is shown in a dialog on the main thread. A successful registration
 * closes the activity once its dialog is confirmed; the cancel button closes it at once.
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

/**
 * The server address comes from the shared application object, read once in onCreate.
 */
public class RegisterActivity extends Activity {
    MyApplication myApp;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        // A permit-all policy is set as the app's other forms do; the registration request below
        // runs on its own thread and shows its answer on the main thread.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {   
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
            StrictMode.setThreadPolicy(policy);   
        } 
        
        myApp=(MyApplication) getApplication();
        
        TextView textTitle=(TextView) findViewById(R.id.textTitle);
        textTitle.setText("用户注册");
        
        final EditText editTextBh=(EditText) this.findViewById(R.id.editTextBh);
        final EditText editTextKey1=(EditText) this.findViewById(R.id.editTextKey1);
        final EditText editTextKey2=(EditText) this.findViewById(R.id.editTextKey2);
        final EditText editTextAgentbh=(EditText) this.findViewById(R.id.editTextAgentbh);
        
        // The launching intent's extras supply "Bh", which prefills the account field; the user
        // may still edit it before submitting.
        Bundle bundle=this.getIntent().getExtras();
		String strBh=bundle.getString("Bh");
		editTextBh.setText(strBh);
        
        Button buttonCancel=(Button) this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		finish();
        	}
        });
       
        Button buttonOk=(Button) this.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Values are trimmed before every check, so a field holding only spaces counts as
        		// empty and is sent without its outer spaces.
        		String strBh=editTextBh.getText().toString().trim();
        		String strKey=editTextKey1.getText().toString().trim();
        		String strKey2=editTextKey2.getText().toString().trim();
        		String strAgentbh=editTextAgentbh.getText().toString().trim();
        		
        		// Checks run in order and the first failure shows its dialog and stops, so at most
        		// one message appears per click.
        		if(strBh.equals("")){
        			new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("名称不能为空").setPositiveButton("确定", null).show();
        			return;
        		}
        		
        		if(strKey.equals("")){
        			new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("密码不能为空!").setPositiveButton("确定", null).show();
        			return;
        		}
        		
        		if(strKey2.equals("")){
        			new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("确认密码不能为空!").setPositiveButton("确定", null).show();
        			return;
        		}
        		
        		// The trimmed values are compared, so "abc " and "abc" are accepted as matching.
        		if(!strKey.equals(strKey2)){
        			new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("密码与确认密码不一致!").setPositiveButton("确定", null).show();
        			return;
        		}
        		
        		// The agent number is sent even when empty, and "jsrbh" is always sent as an empty
        		// string.
        		BasicNameValuePair pairBh=new BasicNameValuePair("bh",strBh);
        		BasicNameValuePair pairKey=new BasicNameValuePair("passkey",strKey);
        		BasicNameValuePair pairAgentbh=new BasicNameValuePair("agentbh",strAgentbh);
        		BasicNameValuePair pairJsrbh=new BasicNameValuePair("jsrbh","");
        		List<NameValuePair> param = new ArrayList<NameValuePair>();
    			param.add(pairBh);
    			param.add(pairKey);
    			param.add(pairAgentbh);
    			param.add(pairJsrbh);
    			
    			// Both the address and the parameter list are built on the main thread before the
    			// worker starts, so later edits to the fields do not change this request.
    			String httpUrl = myApp.getServerIp()+"/customerAction!MobileRegister.action"; 
    			new Thread() {
    			public void run() {
    			try {  
    				HttpEntity httpentity=new UrlEncodedFormEntity(param, "UTF-8");  
    				HttpPost httppost = new HttpPost(httpUrl);
    				httppost.setEntity(httpentity);
    				
    				HttpClient httpclient = new DefaultHttpClient();
    		    	HttpResponse httpResponse=httpclient.execute(httppost);
    		    	String strJson = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    		    	// The body is read before the status is checked so that a non-200 reply
    		    	// carries its body as the exception message into the catch below. For example,
    		    	// a 500 reply ends in the general error dialog, not the duplicate-account one.
    		    	if (httpResponse.getStatusLine().getStatusCode() != 200) {
    		    		throw new Exception(strJson);
    		    	}
    		    	// Dialogs have to be built on the main thread, so the result check runs there.
    		    	runOnUiThread(new Runnable() {
    		    	public void run() {
    		    	// A body of exactly "false" means the account already exists. Any other reply
    		    	// with status 200 is treated as success.
    		    	if(strJson.equals("false")){
    					new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("此帐号已被注册，请换一个试试！").setPositiveButton("确定", null).show();
    				}else{
    					// Confirming the success dialog finishes the form and returns to the
    					// screen that opened it.
    					new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("帐号注册成功!\r\n请登录后到<个人中心>完善资料！").setPositiveButton("确认", new View.OnClickListener(){
    						public void onClick(View v) {
    							finish();
    						}}).show();
    				    	
    				}
    		    	}
    		    	});
    			}catch (Exception e) {   
    	    		// Network, encoding and server failures are printed and told; the form stays open.
    	    		e.printStackTrace();
    	    		runOnUiThread(new Runnable() {
    	    		public void run() {
    	    		new XksoftAlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg("帐号注册时出现错误\r\n请重试！").setPositiveButton("确定", null).show();
    	    		}
    	    		});
    	        }
    			}
    			}.start();
        		
        	}
        });
    
    }

}
