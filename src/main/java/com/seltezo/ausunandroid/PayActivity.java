/*
 * Runs the checkout screen for one order or a comma-separated batch of orders. The user pays
 * through Alipay, WeChat Pay or UnionPay, and for a single order can first spend member credits.
 * Each payment button builds order data and asks the shop server on a background thread for a
 * signature or transaction number. That thread posts a numbered message to mHandler, which starts
 * the matching SDK on the main thread. On success the handler cancels the polling timer, deducts
 * credits and finishes with PayOk "1". WeChat completion reaches this screen only through a
 * one-second timer that polls a flag held in MyApplication.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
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

public class PayActivity extends Activity {
    MyApplication myApp;
    private Handler mHandler;
    TextView textTitle;
    Dialog waitDialog;
    
    private Timer mTimerMsg; // 流程监控
    private TimerTask mTimerTaskMsg;

	/**
	 * Local address sent to WeChat as spbill_create_ip; onCreate fills it and replaces an empty
	 * result with a fixed fallback.
	 */
	String strIp;
	String strOrderBh;
	String strOrderJe;
	String strFlagKjg;
	/**
	 * Merchant trade number used by all three channels: "H" plus a timestamp-based id for a batch,
	 * or "D" plus the order number for one order. It is set once in onCreate, so every retry on
	 * this screen reuses it.
	 */
	String strOut_Trade_No;
	String strZfb_Result;
	String strZfb_Sign;
	String strZfb_Partner;
	String strZfb_Seller;
	/**
	 * Order string of the channel pressed last; the Alipay and WeChat sign threads read it, so the
	 * button handlers set it just before starting them.
	 */
	String strOrderInfo;
	String strWzf_AppId,strWzf_Sign,strWzf_PartnerId,strWzf_PrepayId;
	String strWzf_NonceStr,strWzf_TimeStamp,strWzf_Package;
	String strUnion_Tn;
	TextView textViewPayCreditJe;
	TextView textViewPayJe;
	
	/**
	 * Credits the user confirmed in the dialog; 0 means none, and payCredit calls the server only
	 * when this is at least 1.
	 */
	int nPayCredit;
	/**
	 * Upper bound offered in the dialog: the credits worth half the order amount, capped by the
	 * member's credit balance.
	 */
	int nMaxPayCredit;
	/**
	 * Set by the getMyCredit thread once the balance is fetched; until then the credit button only
	 * shows a notice.
	 */
	boolean bGetCredit;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        
        // 取得ApplicationContext以得到全局变量值
        myApp = (MyApplication)getApplication(); 
        //得到ip
        strIp="";
        // A SocketException leaves strIp empty, which the following check replaces with the
        // fallback address.
        try {
			strIp=this.GetIpAddress();
		} catch (SocketException e) {
			e.printStackTrace();
		}
        if (strIp.isEmpty())
        {
            strIp="192.168.1.1";
        }
        

        //获得传送过来的参数
        Bundle  bunde = this.getIntent().getExtras();
    	// OrderBh, OrderJe and FlagKjg are required extras: the split, the parseDouble and the
    	// equals calls below throw if any is missing.
    	strOrderBh = bunde.getString("OrderBh");
    	strOrderJe = bunde.getString("OrderJe");
    	strFlagKjg=bunde.getString("FlagKjg");
    	//判断订单号
    	String[] strTmp = strOrderBh.split(",");
    	// A comma marks a batch; e.g. "A1,A2" splits into two parts and gets an "H" number, while
    	// "A1" alone becomes "DA1".
    	if (strTmp.length>1)
    	  strOut_Trade_No = "H"+getOut_Trade_Id();
    	else
    	  strOut_Trade_No = "D"+strOrderBh;
    	// Clears the shared WeChat flag so a value left from an earlier payment cannot make the
    	// polling timer finish this screen at once.
    	myApp.setWzfPayOk(0);
    	nPayCredit=0;
    	// Half the order amount in cents divided by the cents one credit is worth; e.g. OrderJe
    	// "100.00" with CreditToPayje "1" gives 50*100/1 = 5000 credits, truncated to int.
    	nMaxPayCredit=(int) ((Double.parseDouble(strOrderJe)/2)*100/Double.parseDouble(myApp.getCreditToPayje()));
    	// This cap uses the cached balance; getMyCredit caps again with the fresh balance when its
    	// reply arrives.
    	if (nMaxPayCredit>myApp.getCredit()) nMaxPayCredit=myApp.getCredit();
    	bGetCredit=false;
        //  获得自己当前的会员积分
    	getMyCredit();
    	
        TextView textTitle=(TextView)  findViewById(R.id.textTitle);
        textTitle.setText("在线支付");
        
        LinearLayout  layoutZfb = (LinearLayout)findViewById(R.id.layoutZfb);
        LinearLayout layoutWzf = (LinearLayout)findViewById(R.id.layoutWzf);
        LinearLayout layoutUnion=(LinearLayout)findViewById(R.id.layoutUnion);
        LinearLayout layoutPayCredit=(LinearLayout)findViewById(R.id.layoutPayCredit);
    	//如果是多个订单合并支付的点,则不能用会员币
    	if (strTmp.length>1)
    	{
    	  // Credits are offered only for a single order, so nPayCredit stays 0 for a batch.
    	  layoutPayCredit.setVisibility(View.GONE);
    	}
        // Runs on the main thread; the sign threads and the timer post here by message number, so
        // SDK calls, toasts and finish all happen on the UI thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // 1, 3 and 5 mean server signing succeeded and the channel starts; 2 is the Alipay
                // return; 4 is the WeChat flag; 6 is UnionPay success; 11 to 16 only show failure
                // toasts.
                switch (msg.what) {
                    case 1:
                        zfbPayOrder();
                        break;
                    case 2:
                        // Paid only when the status code is "9000", success is "true" and isSignOk
                        // holds; any other result shows the toast and leaves the screen open with
                        // the timer still running.
                        Result resultObj = new Result(strZfb_Result);
                        resultObj.parseResult();
                        
                        Toast.makeText(PayActivity.this, resultObj.resultStatus, Toast.LENGTH_LONG).show();
                        if (resultObj.resultStatusCode.equals("9000") && resultObj.success.equals("true")) {
                           if (resultObj.isSignOk)
                           {
                               // The timer stops before finish so the WeChat poll cannot post a
                               // second completion.
                               if (mTimerMsg!=null){ mTimerMsg.cancel(); mTimerMsg = null; }
                               if (mTimerTaskMsg!=null){ mTimerTaskMsg.cancel(); mTimerTaskMsg = null; }
                               //扣除会员币
                               payCredit();
                               // PayOk "1" in the extras tells the caller the order was paid;
                               // RESULT_OK is returned for both outcomes, so callers must read the
                               // extra.
                               Intent intent = new Intent();  
                               Bundle bundle = new Bundle();  
                               bundle.putString("PayOk","1");  
                               intent.putExtras(bundle);  
                               setResult(RESULT_OK, intent);
                               finish();
                           }
                        } 
                        break;
                    case 3:
                        wzfPayOrder();
                        break;
                    case 4:
                        if (mTimerMsg!=null){ mTimerMsg.cancel(); mTimerMsg = null; }
                        if (mTimerTaskMsg!=null){ mTimerTaskMsg.cancel(); mTimerTaskMsg = null; }
                        // Reset so the flag does not carry over into the next payment screen.
                        myApp.setWzfPayOk(0);
                        //扣除会员币
                        payCredit();
                        Intent intent = new Intent();  
                        Bundle bundle = new Bundle();  
                        bundle.putString("PayOk","1");  
                        intent.putExtras(bundle);  
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 5:
                        unionPayOrder();
                        break;
                    case 6:
                        if (mTimerMsg!=null){ mTimerMsg.cancel(); mTimerMsg = null; }
                        if (mTimerTaskMsg!=null){ mTimerTaskMsg.cancel(); mTimerTaskMsg = null; }
                        
                        payCredit();
                        
                        // intent and bundle are the variables declared under case 4, because every
                        // case of a switch shares one scope; they are reassigned here, not
                        // redeclared.
                        intent= new Intent();  
                        bundle = new Bundle();  
                        bundle.putString("PayOk","1");  
                        intent.putExtras(bundle);  
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 11:
                        Toast.makeText(PayActivity.this,  "支付宝加签失败",Toast.LENGTH_LONG).show();
                        break;
                    case 12:
                        Toast.makeText(PayActivity.this,  "支付宝支付失败",Toast.LENGTH_LONG).show();
                        break;
                    case 13:
                        Toast.makeText(PayActivity.this,  "微支付加签失败",Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(PayActivity.this,  "微支付失败",Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(PayActivity.this,  "银联支付获取交易号失败",Toast.LENGTH_LONG).show();
                        break;
                    case 16:
                        Toast.makeText(PayActivity.this,  "扣除积分失败",Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Leaving by the close button stops the poll and reports PayOk "0"; no credits are
            	// deducted.
            	if (mTimerMsg!=null){ mTimerMsg.cancel(); mTimerMsg = null; }
            	if (mTimerTaskMsg!=null){ mTimerTaskMsg.cancel(); mTimerTaskMsg = null; }
                Intent intent = new Intent();  
                Bundle bundle = new Bundle();  
                bundle.putString("PayOk","0");  
                intent.putExtras(bundle);  
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button buttonPaycredit = (Button)findViewById(R.id.buttonPaycredit);
        buttonPaycredit.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
         	// The balance fetch runs in the background, and before it succeeds nMaxPayCredit may
         	// rest on a stale cached balance, so the dialog is refused.
         	if (!bGetCredit)
         	{
                new XksoftAlertDialog(PayActivity.this)
                .builder()
                .setTitle("提示")
                .setMsg("积分还未获取成功")
                .setPositiveButton("确定", null)
                .show();        		
         	}
         	else
         	{
                // The dialog uses the view_creditdialog layout, and its field starts at the
                // maximum allowed credits.
                XksoftAlertDialog builder =new XksoftAlertDialog(PayActivity.this, R.layout.view_creditdialog).builder();
                builder.setTitle("最大积分兑换数量:"+nMaxPayCredit);
                final View dialogView = builder.getDialogView();
                final EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
                editSl.setText(Integer.toString(nMaxPayCredit));
                builder.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
                        String strSl=editSl.getText().toString();
                        try 
                        {
                           // A parse failure, a value below 1 or a value above nMaxPayCredit sets
                           // nPayCredit back to 0 and resets both amount labels to the full order
                           // amount.
                           nPayCredit=Integer.parseInt(strSl);
                        }
                        catch(Exception e) 
                        { 
                         //不满足要求的值
                        	nPayCredit=0;
                            textViewPayCreditJe.setText("0.00");
                            textViewPayJe.setText(strOrderJe);
                            new XksoftAlertDialog(PayActivity.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("数量必须是整数")
                            .setPositiveButton("确定", null)
                            .show();
                            return;
                        }
                    	if (nPayCredit<1)
                    	{
                    		//不满足要求的值
                        	nPayCredit=0;
                            textViewPayCreditJe.setText("0.00");
                            textViewPayJe.setText(strOrderJe);
                            new XksoftAlertDialog(PayActivity.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("数量不能小于0")
                            .setPositiveButton("确定", null)
                            .show();
                    	}
                    	else if (nPayCredit>nMaxPayCredit)
                    	{
                    		//不满足要求的值
                    		nPayCredit=0;
                            textViewPayCreditJe.setText("0.00");
                            textViewPayJe.setText(strOrderJe);
                            new XksoftAlertDialog(PayActivity.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("数量不能超过:"+nMaxPayCredit)
                            .setPositiveButton("确定", null)
                            .show();
                    	}
                    	else
                    	{
                    	  // Credit value is the rate times the count over 100, and the payable
                    	  // amount is the order amount minus that; e.g. rate "1", 300 credits and
                    	  // order "100.00" give 3.00 off and 97.00 payable.
                    	  DecimalFormat dfje = new DecimalFormat("0.00");
                    	  String strPayCreditJe=dfje.format(Double.parseDouble(myApp.getCreditToPayje())*nPayCredit/100);
                    	  textViewPayCreditJe.setText(strPayCreditJe);
                    	  // Every channel reads the payable amount from textViewPayJe, so credits
                    	  // count only if chosen before a payment button is pressed.
                    	  textViewPayJe.setText(dfje.format(Double.parseDouble(strOrderJe)-Double.parseDouble(strPayCreditJe)));
                          new XksoftAlertDialog(PayActivity.this)
                          .builder()
                          .setTitle("提示")
                          .setMsg("积分数量:"+nPayCredit+"\r\n兑换金额:"+strPayCreditJe)
                          .setPositiveButton("确定", null)
                          .show();
                    	}
                    }
                });
                // Cancel leaves nPayCredit and both labels as they were.
                builder.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                Button buttonAddOne=(Button)dialogView.findViewById(R.id.buttonAddOne);
                buttonAddOne.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                        EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
                        String strSl=editSl.getText().toString();
                        if (strSl.equals("")) strSl="0";
                        // Plus stops at nMaxPayCredit; an empty field counts as 0, so the first
                        // tap gives 1.
                        if (Integer.parseInt(strSl)<nMaxPayCredit)
                        {
                          strSl=Integer.toString(Integer.parseInt(strSl)+1);
                          editSl.setText(strSl);
                        }
                	}
                    });
                Button buttonDelOne=(Button)dialogView.findViewById(R.id.buttonDelOne);
                buttonDelOne.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                        EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
                        String strSl=editSl.getText().toString();
                        if (strSl.equals("")) strSl="0";
                        // Minus never goes below 1, the lowest value the confirm button accepts.
                        if (Integer.parseInt(strSl)>1)
                        {
                          strSl=Integer.toString(Integer.parseInt(strSl)-1);
                          editSl.setText(strSl);
                        }
                	}
                    });
                builder.show();         		
         	}
         }
        });
        TextView textViewJe=(TextView)findViewById(R.id.textViewJe);
        // Until credits are chosen, the credit value is 0.00 and the payable amount equals the
        // order amount.
        textViewJe.setText(strOrderJe);
        textViewPayCreditJe=(TextView)findViewById(R.id.textViewPaycreditje);
        textViewPayCreditJe.setText("0.00");
        textViewPayJe=(TextView)findViewById(R.id.textViewPayje);
        textViewPayJe.setText(strOrderJe);
        ImageButton buttonZfb = (ImageButton) findViewById(R.id.buttonZfb);
        buttonZfb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The order info is built first because the zfbSign thread reads strOrderInfo, and
            	// its total_fee comes from the current payable label.
            	strOrderInfo=getZfbOrderInfo();
            	zfbSign();
            }
        });
        ImageButton buttonWzf = (ImageButton) findViewById(R.id.buttonWzf);
        buttonWzf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// getWzfOrderInfo also sets strWzf_NonceStr, which wzfSign sends and wzfPayOrder
            	// puts into the PayReq, so one nonce is used throughout.
            	strOrderInfo=getWzfOrderInfo();
            	wzfSign();
            }
        });
        ImageButton buttonUnion = (ImageButton) findViewById(R.id.buttonUnion);
        buttonUnion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	// No client-side order string is built here; unionSign sends the trade number,
            	// order number and amount itself.
            	unionSign();
            }
        });
        // 如果没有填写支付宝的配置,则不让使用
        if (myApp.getZfbPartner().isEmpty()) layoutZfb.setVisibility(View.GONE);
        // 如果没有填写微支付的配置,则不让使用
        if (myApp.getWzfPartner().isEmpty()) layoutWzf.setVisibility(View.GONE);
        // 如果FlagKjg为"是",则根据设置是否支持
        if(strFlagKjg.equals("是") && myApp.getKjgZfb().equals("否")) layoutZfb.setVisibility(View.GONE);
        if(strFlagKjg.equals("是") && myApp.getKjgWzf().equals("否")) layoutWzf.setVisibility(View.GONE);
        // UnionPay has no configuration check above, so this FlagKjg rule is the only one that
        // hides it.
        if(strFlagKjg.equals("是") && myApp.getKjgUnion().equals("否")) layoutUnion.setVisibility(View.GONE);
        // Polls once a second after a one-second delay on the Timer's own thread, which is why it
        // posts message 4 instead of acting directly; the close button, each success path and
        // onDestroy cancel it.
        mTimerMsg = new Timer();
        mTimerTaskMsg = new TimerTask() {
           @Override
           public void run() {
        	//判断微支付的的标记，  为1，发送标记
        	if (myApp.getWzfPayOk()==1) mHandler.sendEmptyMessage(4);  
           }
        };
        mTimerMsg.schedule(mTimerTaskMsg, 1000, 1000);
    }
    
    /**
     * Builds the Alipay order string as key="value" pairs joined by &; each append closes the
     * previous value's quote and opens the next, e.g.
     * out_trade_no="D123"&subject="星河订单"&body="123"&total_fee="97.00", and so on to a final
     * closing quote.
     */
    private String getZfbOrderInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("out_trade_no=\"");
        sb.append(strOut_Trade_No);
        sb.append("\"&subject=\"");
        sb.append("星河订单");
        sb.append("\"&body=\"");
        sb.append(strOrderBh);
        // rn_check is inserted only when FlagKjg is "是"; the quote that opens the next append
        // closes its value T.
        if(strFlagKjg.equals("是")) sb.append("\"&rn_check=\"T");
        sb.append("\"&total_fee=\"");
        // Uses the payable label, so any credits chosen earlier are already subtracted.
        sb.append(textViewPayJe.getText().toString().trim());
        sb.append("\"&notify_url=\"");
        // The notify URL is URL-encoded before it is placed inside quotes.
        sb.append(URLEncoder.encode("http://www.shop.example/alipayNotify.jsp"));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&payment_type=\"1");
        sb.append("\"&it_b_pay=\"1d");
        sb.append("\"");

        String info = new String(sb);
        return info;
    }
    
    /**
     * Builds the WeChat package as name=value pairs in ascending key order, joined by & with
     * values not URL-encoded; each call stores a fresh nonce in strWzf_NonceStr.
     */
    private String getWzfOrderInfo()
    {
    	strWzf_NonceStr=genNonceStr();
         List<NameValuePair> packageParams = new LinkedList<NameValuePair>();  
         packageParams.add(new BasicNameValuePair("appid", myApp.getWzfAppId()));  
         packageParams.add(new BasicNameValuePair("attach", strOrderBh));  
         packageParams.add(new BasicNameValuePair("body", "星河订单")); 
         packageParams.add(new BasicNameValuePair("mch_id", myApp.getWzfPartner()));  
         packageParams.add(new BasicNameValuePair("nonce_str", strWzf_NonceStr));  
         packageParams.add(new BasicNameValuePair("notify_url", "http://www.shop.example/wzfpayNotify.jsp"));  
         packageParams.add(new BasicNameValuePair("out_trade_no", strOut_Trade_No));  
         packageParams.add(new BasicNameValuePair("spbill_create_ip",strIp)); 
         //金额以分为单位
         DecimalFormat df = new DecimalFormat("0");
         // Converts the payable amount to whole cents; e.g. "97.50" becomes 9750.
         String strTmpJe=df.format(Double.parseDouble(textViewPayJe.getText().toString().trim())*100);
         packageParams.add(new BasicNameValuePair("total_fee", strTmpJe)); 
         packageParams.add(new BasicNameValuePair("trade_type", "APP"));  
         StringBuilder sb = new StringBuilder(); 
         for (int i = 0; i < packageParams.size(); i++) {  
             // The separator goes before every pair except the first, so the string has no leading
             // or trailing &.
             if (i>=1) sb.append('&');  
             sb.append(packageParams.get(i).getName());  
             sb.append('=');  
             sb.append(packageParams.get(i).getValue());  
         }
         String info = new String(sb);  
         return info;
    }
    
    /**
     * 到服务器加签,返回参数
     */
    public void zfbSign() {
        // Network work runs off the main thread; the outcome reaches the UI only as message 1 or
        // 11.
        new Thread() {
            public void run() {
                try {
                    BasicNameValuePair content = new BasicNameValuePair("content",
                    		strOrderInfo);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(content);
                    String strUrl=myApp.getServerIp() + "/payAction!zfbSign.action";
                    HttpEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    HttpPost httpPost = new HttpPost(strUrl);
                    httpPost.setEntity(entityRequest);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    //取得json数据
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject jsonobjectTest = new JSONObject(resultString);
                    // All four keys are read before sSuccess is checked, so a reply missing any of
                    // them throws and is reported as message 11.
                    String strRsaSuccess = jsonobjectTest.getString("sSuccess");
                    strZfb_Sign = jsonobjectTest.getString("sSign");
                    strZfb_Partner = jsonobjectTest.getString("sPartner");
                    strZfb_Seller = jsonobjectTest.getString("sSeller");
                    //URL编码
                    strZfb_Sign=URLEncoder.encode(strZfb_Sign);
                    if (strRsaSuccess.equals("true")) 
                    {
                         //商家服务器加签成功,发送消息调起支付宝
                    	mHandler.sendEmptyMessage(1);
                    }
                    else
                      //支付宝加签失败
                      mHandler.sendEmptyMessage(11);
                    	
                } catch (Exception e) {
                    e.printStackTrace();
                    //支付宝加签失败
                    mHandler.sendEmptyMessage(11);
                }
            }
        }.start();
    }
    
    /**
     * 调起支付宝支付
     */
    public void zfbPayOrder() {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and passes
        // the raw result to message 2 through strZfb_Result.
        new Thread() {
            public void run() {
                try {
                    PayTask alipay = new PayTask(PayActivity.this);
                    //调起支付宝同步放线程中
                	String strInfo="partner=\"" + strZfb_Partner + "\"&seller_id=\"" + strZfb_Seller + "\"&" +
                	                strOrderInfo+"&sign=\"" + strZfb_Sign + "\"&" + getSignType();
                    strZfb_Result = alipay.pay(strInfo);
                    mHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    //支付宝支付失败
                    mHandler.sendEmptyMessage(12);
                }
            }
        }.start();
    }
    
    /**
     * 调起微支付支付
     */
    public void wzfPayOrder() {
        // Runs on the main thread from message 3, using the fields saved by wzfSign and the nonce
        // from getWzfOrderInfo.
        PayReq req = new PayReq();
        req.appId			= strWzf_AppId;
        req.partnerId		= strWzf_PartnerId;
        req.prepayId		= strWzf_PrepayId;
        req.nonceStr		= strWzf_NonceStr;
        req.timeStamp		= strWzf_TimeStamp;
        req.packageValue	= "Sign=WXPay";
        req.sign			= strWzf_Sign;
    	// The flag is cleared just before sendReq, so only a completion after this request makes
    	// the timer post message 4.
    	myApp.setWzfPayOk(0);
        //调用微支付
        myApp.getWzfApi().sendReq(req);
    }
    
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Passes the decimal text of a random number from 0 to 9999 to MD5.getMessageDigest.
     */
    private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
    
	/**
	 * Unix time in whole seconds.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
	/**
	 * Returns yyyyMMddHHmmss followed by a 6-digit random part from 000001 to 100000; e.g. nextInt
	 * returning 41 appends "000042", giving 20 characters.
	 */
	private String getOut_Trade_Id() {
		SimpleDateFormat   sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
        java.util.Date curDate = new Date();
        String str=sdf.format(curDate);
        Random rand = new Random();
        //计算出生成的随机数, 去除0
    	String sRand=Integer.toString(rand.nextInt(100000)+1);
    	while (sRand.length()<6) sRand="0"+sRand;
    	str+=sRand;
        return str;
    }
	
	/**
     * 到服务器加签,返回参数
     */
    public void wzfSign() {   	
        new Thread() {
            public void run() {
                try {
                	//获取当前时间戳
                    strWzf_TimeStamp=String.valueOf(genTimeStamp());
                    BasicNameValuePair cpackage = new BasicNameValuePair("package",
                    		strOrderInfo);
                    BasicNameValuePair cnonceStr = new BasicNameValuePair("noncestr",
                    		strWzf_NonceStr);
                    BasicNameValuePair ctimeStamp = new BasicNameValuePair("timestamp",
                    		strWzf_TimeStamp);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(cpackage);
                    nameValuePairs.add(cnonceStr);
                    nameValuePairs.add(ctimeStamp);
                    String strUrl=myApp.getServerIp() + "/payAction!wzfSign.action";
                    HttpEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    HttpPost httpPost = new HttpPost(strUrl);
                    httpPost.setEntity(entityRequest);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    //对方返回json数据
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject jsonobjectTest = new JSONObject(resultString);
                    String strSuccess = jsonobjectTest.getString("sSuccess");
                    strWzf_AppId=jsonobjectTest.getString("sAppId");
                    strWzf_PartnerId = jsonobjectTest.getString("sPartner");
                    strWzf_PrepayId = jsonobjectTest.getString("sPrepayId");
                    strWzf_Sign = jsonobjectTest.getString("sSign");
                    // Success also needs a non-empty app id; otherwise, or when any key is
                    // missing, message 13 is sent.
                    if (strSuccess.equals("true") && !strWzf_AppId.isEmpty()) 
                    {
                         //商家服务器加签成功,发送消息调起微支付
                        mHandler.sendEmptyMessage(3);
                    }
                    else
                      //微支付加签失败
                      mHandler.sendEmptyMessage(13);
                    	
                }
                catch (Exception e) {
                    e.printStackTrace();
                    //微支付加签失败
                    mHandler.sendEmptyMessage(13);
                }
            }
        }.start();
    }
    
    /** 
     * 获取本地IP地址
     * @return 
     * @throws SocketException 
     */  
    public String GetIpAddress() throws SocketException   
    {  
        // Scans only interfaces named eth0 or wlan0, ignoring case, and keeps the host address of
        // the last non-loopback address found, IPv4 or IPv6. It returns an empty string when
        // nothing matches or the scan throws.
        String ipaddress = "";  
        try   
        {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                if (intf.getName().toLowerCase().equals("eth0")|| intf.getName().toLowerCase().equals("wlan0")) {  
                    for (Enumeration<InetAddress> enumIpAddr = intf  
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                        InetAddress inetAddress = enumIpAddr.nextElement();  
                        if (!inetAddress.isLoopbackAddress()) {  
                            ipaddress = inetAddress.getHostAddress().toString();  
                            if (!ipaddress.contains("::")) {// 非ipV6的地址  
                                  
                            }  
                        }  
                    }  
                }  
            }  
        }   
        catch (Exception e)   
        {  
            e.printStackTrace();  
            return ipaddress;
        }  
        return ipaddress;  
    }
 
    /** 
     * 获取wifi的IP地址及dhcp地址
     */  
    public String getAddress()
    {
        // Turns Wi-Fi on if it is off, then returns the connection address and the DHCP address as
        // raw integers, not dotted text.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        if (!wifiManager.isWifiEnabled()) {  
           wifiManager.setWifiEnabled(true);  
        }
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo(); 
        
        int ipAddress = wifiInfo.getIpAddress(); 
        int dhcp=dhcpInfo.ipAddress;
        return ipAddress+"    dhcp: "+dhcp;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "."+((i >> 8) & 0xFF)+"."+((i >> 16) & 0xFF)+"."+( i >> 24 & 0xFF) ;
    }
    
    /**
     * 调用银联到服务器申请交易号
     */
    public void unionSign() {  
        new Thread() {
            public void run() {
                try {
                	DecimalFormat df = new DecimalFormat("0");
                	// The amount goes to the server in cents, e.g. "97.00" sends je=9700; orderId
                	// is the shared trade number and reqReserved carries the raw order number.
                	String strTmpJe=df.format(Double.parseDouble(textViewPayJe.getText().toString().trim())*100);            		
                    BasicNameValuePair corderId = new BasicNameValuePair("orderId",
                    		strOut_Trade_No);
                    BasicNameValuePair creqReserved = new BasicNameValuePair("reqReserved",
                    		strOrderBh);
                    BasicNameValuePair cJe = new BasicNameValuePair("je",
                    		strTmpJe);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(corderId);
                    nameValuePairs.add(creqReserved);
                    nameValuePairs.add(cJe);
                   
                    String strUrl=myApp.getServerIp() + "/payAction!unionSign.action";
                    HttpEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    HttpPost httpPost = new HttpPost(strUrl);
                    httpPost.setEntity(entityRequest);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    //对方返回json数据
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject jsonobjectTest = new JSONObject(resultString);
                    String strSuccess = jsonobjectTest.getString("sSuccess");
                    strUnion_Tn=jsonobjectTest.getString("sTn");
                    // A success flag with an empty sTn still counts as failure and sends message
                    // 15.
                    if (strSuccess.equals("true") && !strUnion_Tn.isEmpty()) 
                    {
                         //调起银联支付
                        mHandler.sendEmptyMessage(5);
                    }
                    else
                    //银联支付获取交易号失败
                    mHandler.sendEmptyMessage(15);
                        
                }
                catch (Exception e) {
                    e.printStackTrace();
                    //银联支付获取交易号失败
                    mHandler.sendEmptyMessage(15);
                    
                }
            }
        }.start();
    }
    
    /**
     * 调起银联支付
     */
    public void unionPayOrder()
    {
        String serverMode = "00";
        // The transaction number from unionSign is the only order data handed to the UnionPay
        // plugin; its result returns through onActivityResult.
        UPPayAssistEx.startPayByJAR(PayActivity.this, com.unionpay.uppay.PayActivity.class, null, null,strUnion_Tn, serverMode);
    }
    /*
     * 银联支付返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data is ignored and the screen stays open.
        if (data == null) {
            return;
        }

        String str = data.getExtras().getString("pay_result");
        // Only "success" sends message 6, which deducts credits and finishes; "fail" and "cancel"
        // only show a toast, and any other value does nothing.
        if (str.equalsIgnoreCase("success")) {
              Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
              mHandler.sendEmptyMessage(6);
        } else if (str.equalsIgnoreCase("fail")) {
              Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
        } else if (str.equalsIgnoreCase("cancel")) {
              Toast.makeText(this, "你已取消了本次订单的支付！", Toast.LENGTH_LONG)
              .show();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so the timer thread no longer posts to a destroyed activity.
        if (mTimerMsg!=null){ mTimerMsg.cancel(); mTimerMsg = null; }
        if (mTimerTaskMsg!=null){ mTimerTaskMsg.cancel(); mTimerTaskMsg = null; }
        super.onDestroy();
    }

    /**
     * 取回会员积分
     */ 
    public void getMyCredit() {   	
        new Thread() {
            public void run() {
                try {
                	// loginbh from MyApplication identifies the member; an sSuccess of "false" or
                	// any exception leaves bGetCredit false, so the credit dialog stays blocked.
                	String strUrl=myApp.getServerIp() + "/customerAction!MobileGetCredit.action?loginbh="+myApp.getLoginBh();
                    HttpGet httpGet =new HttpGet(strUrl);
                    //取得默认的HttpClient
                    HttpClient httpClient = new DefaultHttpClient();
                    //取得HttpResponse
                    HttpResponse httpResponse = httpClient.execute(httpGet);  
                    //取得json数据
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject jsonobjectTest = new JSONObject(resultString);
                    String strSuccess = jsonobjectTest.getString("sSuccess");
                    if (strSuccess.equals("false")) System.out.println("获取积分失败");
                    else
                    {
                        String strCredit = jsonobjectTest.getString("sCredit");
                        // Refreshes the shared balance and caps nMaxPayCredit with it; bGetCredit
                        // is set last, after both.
                        myApp.setCredit(Integer.parseInt(strCredit));
                        if (nMaxPayCredit>myApp.getCredit()) nMaxPayCredit=myApp.getCredit();
                        bGetCredit=true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     *扣除会员币
     */ 
    public void payCredit() {
    	// Runs only when credits were chosen; the work happens on its own thread, so the caller's
    	// finish does not wait for the deduction.
    	if (nPayCredit>=1)
    	{
          new Thread() {
            public void run() {
                try {
                	// Sends the order number, credit count and credit value from its label, e.g.
                	// bh=A1&paycredit=300&paycreditje=3.00.
                	String strUrl=myApp.getServerIp() + "/xsdgAction!MobilePayCredit.action?bh="+strOrderBh+"&paycredit="+nPayCredit+"&paycreditje="+textViewPayCreditJe.getText().toString().trim();
                    HttpGet httpGet =new HttpGet(strUrl);
                    //取得默认的HttpClient
                    HttpClient httpClient = new DefaultHttpClient();
                    //取得HttpResponse
                   HttpResponse httpResponse = httpClient.execute(httpGet);  
                   String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                   // The local balance drops only on HTTP 200 with a body other than "false";
                   // otherwise message 16 shows a toast.
                   if (httpResponse.getStatusLine().getStatusCode()==200 && !resultString.equals("false"))
                     myApp.setCredit(myApp.getCredit()-nPayCredit);
                   else
                     //扣除积分失败
                     mHandler.sendEmptyMessage(16);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    //扣除积分失败
                    mHandler.sendEmptyMessage(16);
                }
            }
          }.start();     		
    	}    	
    }
}
