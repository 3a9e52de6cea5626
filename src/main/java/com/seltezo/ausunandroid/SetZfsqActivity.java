/*
 * Shows a form for applying to turn credit points into a money amount, either as a new application
 * or as an existing record whose values arrive in the launching intent's extras. onCreate starts
 * getCredit, which fetches the user's balance on a background thread, stores it in MyApplication
 * and sets bGetCredit. Submit is refused until that flag is true. Submission checks the input,
 * posts the form on a new thread, and shows the JSON reply in a dialog on the UI thread. On
 * success that dialog finishes the activity with RESULT_OK.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;


public class SetZfsqActivity extends Activity {

	MyApplication myApp;
	
	RadioGroup groupFkrb;
	RadioButton radioZfb;
	RadioButton radioWzf;
	
	EditText editTextBh;
	EditText editTextCredit;
	EditText editTextJe;
	
	EditText editTextFkzh;
	
	
	/**
	 * Formats every derived amount with exactly two decimals, so 3 becomes "3.00" and 0.5 becomes
	 * "0.50".
	 */
	DecimalFormat  df   =   new DecimalFormat("0.00");
	
	/**
	 * Id of the record being edited; an empty string means a new application, and the validation,
	 * the balance deduction and the read-only fields all branch on it.
	 */
	String strId;
	
	
	
	private Handler mHandler;
	
	/**
	 * Written by the getCredit thread and read on the UI thread when submit is pressed.
	 */
	boolean bGetCredit;
	

	/**
	 * The thread policy is relaxed to permit network calls on the UI thread. The save and the
	 * balance fetch below run on their own threads.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_zfsq);
		
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();      
			StrictMode.setThreadPolicy(policy);  
		}
		TextView tv=(TextView)findViewById(R.id.textTitle);
		tv.setText("积分兑换申请");
		myApp=(MyApplication)getApplication();
		
		Bundle extras=getIntent().getExtras();
		// RecId must be present in the extras, because strId is compared with equals and isEmpty
		// below.
		strId=extras.getString("RecId");
		
		
		bGetCredit=false;
		// The fetch runs on its own thread and returns at once, so the view setup below goes on
		// before any balance has arrived.
		getCredit();
		
		
		editTextBh=(EditText)findViewById(R.id.editTextBh);
		editTextCredit=(EditText)findViewById(R.id.editTextCredit);
		editTextJe=(EditText)findViewById(R.id.editTextJe);
		
		
		editTextFkzh=(EditText)findViewById(R.id.editTextFkzh);
		
		
		groupFkrb=(RadioGroup)findViewById(R.id.radioGroupFkrb);
		radioZfb=(RadioButton)findViewById(R.id.radioZfb);
		radioWzf=(RadioButton)findViewById(R.id.radioWzf);
		
		
		// Recomputes the amount when the credit field loses focus, so the shown amount follows
		// whatever points were typed.
		editTextCredit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1)
				{	
					String strCredit=editTextCredit.getText().toString().trim();
				
					// Amount is rate times points divided by 100. With a rate of "1.5" and 200
					// points, 1.5 * 200 = 300.0 and 300.0 / 100 gives "3.00". An empty field
					// clears the amount, and text that is not an integer makes Integer.parseInt
					// throw.
					String strJe=strCredit.isEmpty() ? "" : df.format(Double.parseDouble(myApp.getCreditToChgje()) * Integer.parseInt(strCredit)/100) ;
					editTextJe.setText(strJe);
				}
			}
		});
		
		editTextBh.setText(myApp.getLoginBh());
		
		
		
		// Edit mode fills the form from the extras and greys out the credit and amount fields, so
		// the points and amount of an existing record stay as passed in.
		if (!strId.equals(""))
		{
			 
			 
			 editTextCredit.setText(extras.getString("RecCredit"));
			 
			 
			 editTextJe.setText(extras.getString("RecJe"));
			 editTextFkzh.setText(extras.getString("RecFkzh"));
			 
			 
			 // Any payment type other than that exact label checks the second radio button.
			 if (extras.getString("RecFkrb").equals("支付宝"))
			 {	
				 radioZfb.setChecked(true);
			 }
			 else
			 {
				 radioWzf.setChecked(true);	 
			 }
			 
			 editTextCredit.setClickable(false);	
			 editTextCredit.setFocusable(false);
			 editTextCredit.setBackgroundResource(R.color.SysSmallGray);
			 editTextJe.setClickable(false);
			 editTextJe.setFocusable(false);	
			 editTextJe.setBackgroundResource(R.color.SysSmallGray);
		}
		else
		{	 
		
			// New mode proposes the whole balance that myApp holds when this line runs. The fetch
			// started above may replace that balance later, but this field is not refreshed.
			editTextCredit.setText(Integer.toString(myApp.getCredit()));
			

			String strJe=df.format(Double.parseDouble(myApp.getCreditToChgje()) * myApp.getCredit()/100) ;
			
			editTextJe.setText(strJe);
		}	

		
		mHandler = new Handler() {
		    public void handleMessage(Message msg) {
		      switch (msg.what) {
		        
		      }
		      super.handleMessage(msg);
		    }
		  };
		 
		 
		  Button	buttonCancel=(Button)findViewById(R.id.buttonCancel);	
		  buttonCancel.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v) {
		      		
	      		finish();
	      		
	      	}
		  });
		 
	     
		  Button	buttonOk=(Button)findViewById(R.id.buttonOk);	
	      buttonOk.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View v) {
	      			
		      		if (bGetCredit==false)	
		      		{	
			      		new XksoftAlertDialog(SetZfsqActivity.this).builder()
			                .setTitle("提示")
			                .setMsg("积分还未获取成功,请稍候重试！")
			                .setPositiveButton("确定", null).show();
			      		// the user's retry fetches the balance again
			      		getCredit();
		      		}	
		      		else
		      		{
		      		
				      		
		      				// The amount is derived again from the credit field rather than read
		      				// from the amount field, so the value sent always matches the points
		      				// sent.
		      				String strCredit=editTextCredit.getText().toString().trim();
		      				
		      				
		      			
		      				
		      				String strJe=strCredit.isEmpty() ? "" : df.format(Double.parseDouble(myApp.getCreditToChgje()) * Integer.parseInt(strCredit)/100);
		      				
		      				
		      				 RadioButton rbfkrb; 
		      		         int radioButtonFkrbId = groupFkrb.getCheckedRadioButtonId();
		      		         // The payment type sent is the label text of whichever radio button
		      		         // is checked.
		      		         rbfkrb = (RadioButton)findViewById(radioButtonFkrbId);
		      		       
		      		         String strFkrb=rbfkrb.getText().toString().trim();
		      		         
		      		         
		      		         
		      		        
		      		         
		      		         // In edit mode this replaces the prefilled RecJe text with the value
		      		         // computed from the current rate.
		      		         editTextJe.setText(strJe);
		      		       
		      		         
		      		         String strFkzh=editTextFkzh.getText().toString().trim();
		      		         // Only new applications check the points and amount, in this order:
		      		         // points not empty, not below the minimum, not above the balance,
		      		         // then amount not empty and at least 1. With a rate of 1.0, 50 points
		      		         // gives 0.50 and stops at the last check.
		      		         if (strId.isEmpty())
		      		         {	 
				      			  if (strCredit.equals(""))
								  {
								    	new XksoftAlertDialog(SetZfsqActivity.this).builder()
							                .setTitle("提示")
							                .setMsg("积分不能为空")
							                .setPositiveButton("确定", null).show();
						    		  return ;
								  }
								  else
								  if (Integer.parseInt(strCredit)<myApp.getMinCreditToChg())
								  {
								    	new XksoftAlertDialog(SetZfsqActivity.this).builder()
							                .setTitle("提示")
							                .setMsg("积分兑换最小数量:" + myApp.getMinCreditToChg())
							                .setPositiveButton("确定", null).show();
						    		  return ;
								  }
								  else
								  if (Integer.parseInt(strCredit)>myApp.getCredit())
								  {
								    	new XksoftAlertDialog(SetZfsqActivity.this).builder()
							                .setTitle("提示")
							                .setMsg("积分兑换最大数量:" + myApp.getCredit())
							                .setPositiveButton("确定", null).show();
						    		  return ;
								  }
				      		      else
				      		      if (strJe.equals(""))
				      		      {
						    	 		new XksoftAlertDialog(SetZfsqActivity.this).builder()
						                .setTitle("提示")
						                .setMsg("金额不能为空")
						                .setPositiveButton("确定", null).show();
						    		  return ;
						    		}
				      		      else
				      		      if (Double.parseDouble(strJe)<1)
				      		      {
						    	 		new XksoftAlertDialog(SetZfsqActivity.this).builder()
						                .setTitle("提示")
						                .setMsg("金额不能小于1元")
						                .setPositiveButton("确定", null).show();
						    		  return ;
						    		}
		      		         }
		      		         
		      		       	 // The account field is required in both modes, and the request is
		      		       	 // built only when it is filled.
		      		       	 if (strFkzh.equals(""))
			      		     {
					    	 		new XksoftAlertDialog(SetZfsqActivity.this).builder()
					                .setTitle("提示")
					                .setMsg("收款帐号不能为空")
					                .setPositiveButton("确定", null).show();
					    	}
			      		    else
		      		      //网络操作
		      		    {
		            	  BasicNameValuePair bh = new BasicNameValuePair("bh",myApp.getLoginBh());
		            	  BasicNameValuePair Credit = new BasicNameValuePair("credit",strCredit);
		            	  BasicNameValuePair Je = new BasicNameValuePair("je",strJe);
		            	  BasicNameValuePair Fkzh = new BasicNameValuePair("fkzh",strFkzh);
		            	  BasicNameValuePair Id = new BasicNameValuePair("id",strId);
		            	  BasicNameValuePair Fkrb = new BasicNameValuePair("fkrb",strFkrb);
		            	 
		            	
		            	  
		            	  List<NameValuePair> params = new ArrayList<NameValuePair>();
		            	  //添加用户名
		            	  params.add(bh);
		            	  params.add(Credit);
		            	  params.add(Je);
		            	  params.add(Fkzh);
		            	  // The id is sent even when empty, which is how a new application goes
		            	  // out with the same six fields as an edit.
		            	  params.add(Id);
		            	  params.add(Fkrb);
		            	 
		            	  
		            	  String urlString=myApp.getServerIp()+"/zfsqAction!MobileSave.action"; 
	        	    	   
				    	 
				         // The POST runs off the UI thread, and each result is handed back through
				         // runOnUiThread because dialogs must be shown on the UI thread.
				         new Thread() {
				         public void run() {
				         try {  
				        	    //创建UrlEncodedFormEntity对象
				                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(params, "UTF-8");
				                //创建HttpPost对象
				                HttpPost httpPost=new HttpPost(urlString);
				                //添加请求参数
				                 httpPost.setEntity(urlEntity);
				               
				                HttpClient httpClient=new DefaultHttpClient();
				                HttpResponse httpResponse=httpClient.execute(httpPost); 
				                String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				                 
				                 
				                JSONObject jsonobjectTest = new JSONObject(result); 
				    
				                // A reply missing sSuccess or sMessage makes getString throw,
				                // which lands in the catch block and shows the generic error
				                // dialog.
				                String strSuccess=jsonobjectTest.getString("sSuccess");
				               
				               
				                String strMsg=jsonobjectTest.getString("sMessage");
				                    
				                runOnUiThread(new Runnable() {
				                public void run() {
				                XksoftAlertDialog builder = new XksoftAlertDialog(SetZfsqActivity.this).builder(); 
				                 builder.setTitle("提示");
				                 builder.setMsg(strMsg);
				                 
				                 
				                 // Success is recognised only by the exact string "true"; any
				                 // other value leaves the dialog with a button that just dismisses
				                 // it.
				                 if (strSuccess.equals("true"))
				  		    	 {
				  		    		 
				                	 if (strId.isEmpty())
			      		             {	  
				                		 // Only a new application lowers the cached balance, by
				                		 // the points submitted. With 500 points held and 200
				                		 // sent, myApp keeps 300. An edit leaves the balance as it
				                		 // was.
				                		 myApp.setCredit(myApp.getCredit()-Integer.parseInt(strCredit));
			      		             }
				                	 builder.setPositiveButton("确定", new View.OnClickListener() {
						                			@Override
						                			public void onClick(View v) {
						                				 // Setting RESULT_OK before finish lets the launching
						                				 // screen know a record was saved.
						                				 setResult(RESULT_OK);
						                				 finish();
						                			}
						                	 });
				                	
				  		    	    
				  		    	}
				  		    	 else
				  		    	 {	 
				  		    		builder.setPositiveButton("确定", new View.OnClickListener() {
			                			@Override
			                			public void onClick(View v) {
			                				// only closes the dialog
			                			}
			                		});
				  		    	 }
				                 builder.show();
				                }
				                });
				                
				               
				        }catch (Exception e) {  
				            // Network or JSON failures are told in the screen's error dialog.
				            e.printStackTrace();  
				            runOnUiThread(new Runnable() {
				            public void run() {
				            new XksoftAlertDialog(SetZfsqActivity.this).builder()
				                .setTitle("提示")
				                .setMsg("保存时出现错误\r\n请重试！")
				                .setPositiveButton("确定", null).show();
				            }
				            });
				        }  
				         }
				         }.start();
		      		      }
		      		
		      		}
	      		}	
	      	
	        });
	      
	      
	      // An existing record with a non-empty RecRqsp is shown read-only: the account and
	      // payment type are locked, submit is hidden and the cancel button is relabelled to
	      // close.
	      if (!strId.isEmpty())
	      {	  
		      String strRqsp=extras.getString("RecRqsp");
		      
		      if (!strRqsp.equals(""))
		      {	
		    	  
		     
		    	  editTextFkzh.setClickable(false);	
				  editTextFkzh.setFocusable(false);
				  editTextFkzh.setBackgroundResource(R.color.SysSmallGray);
						
				  radioZfb.setClickable(false);	
				  radioZfb.setFocusable(false);
				  
				  radioWzf.setClickable(false);	
				  radioWzf.setFocusable(false);
				  
				  
				  
					  
				  buttonOk.setVisibility(View.GONE);
				  buttonCancel.setText("关  闭");
				  
		      }
		      
	      }
	 }  
	  /**
	   * Fetches the point balance for the logged-in user on a new thread and returns at once.
	   * Called from onCreate and again from submit whenever the flag is still false, so each
	   * failed attempt can be retried by pressing submit.
	   */
	  public void getCredit()
	  {

		   Thread thd=new Thread(){
			   public void run() {  
		     try { 
		    
		   

	    	  
		    // The login number is appended to the query string as it stands, with no URL encoding.
		    String urlString=myApp.getServerIp()+"/customerAction!MobileGetCredit.action?loginbh=" + myApp.getLoginBh();  
		    //创建HttpGet对象

            HttpGet httpGet=new HttpGet(urlString);
            
            HttpClient httpClient=new DefaultHttpClient();
            HttpResponse httpResponse=httpClient.execute(httpGet);
            //处理返回的响应
            
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
   	       JSONObject jsonobjectTest = new JSONObject(result);    
   	       String strSuccess=jsonobjectTest.getString("sSuccess");
           // Anything other than the exact string "false" counts as success, so sCredit must then
           // be present and an integer, or the parse throws and the flag stays false.
           if (!strSuccess.equals("false"))
           {
              
              
              String strCredit=jsonobjectTest.getString("sCredit");
        	  
              myApp.setCredit(Integer.parseInt(strCredit));
          
              // Set only after the balance has been parsed and stored. Any exception leaves it
              // false, and submit stays blocked until a press of submit fetches it again.
              bGetCredit=true;
           }    	
           
           
              
		     }catch (Exception e) {  
		          // Failures are only logged here; the user learns of them when the next press of
		          // submit finds the flag still false.
		          e.printStackTrace();  
		      }    
		 }
	   };
	   thd.start();
	  }


}
