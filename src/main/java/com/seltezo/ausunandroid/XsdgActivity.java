/*
 * Shows the signed-in buyer's orders as one flat list in which each order row is followed by rows
 * for its goods, filtered by six tabs or a search screen and paged by pull-down refresh and
 * pull-up load-more. ListZl fetches a page on a worker thread into listItemPage. mHandler, on the
 * main thread, copies that page into listItem, the list the adapter reads, then updates the total,
 * the tab icons and the empty image. Row buttons and the item click start other screens with
 * request codes 101 and 401 to 404, and onActivityResult either reloads from page 1 or patches the
 * row at nCurrentRow. Confirming receipt and deleting call the server on their own threads and
 * report back to the handler with messages 6 and 1.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore,
 * and both go through ListZl.
 */
public class XsdgActivity extends Activity  implements XListView.IXListViewListener  {
	/**
	 * Rows the adapter shows. Each map is either an order header with xsdg "1" or a goods row with
	 * xsdg "0", and both carry the same keys so one layout can bind either. Only main-thread code
	 * changes it.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list for one fetched page. The ListZl worker thread writes it, and handler messages
	 * 2 and 7 copy it into listItem, each side holding this list's lock.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	private Handler mHandler; 
	PopupWindow popupWindow;
	/**
	 * Two-decimal money format, e.g. a total of 19.8 prints as "19.80".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	TextView textTitle;
	TextView textSumJe;
	TextView textPageAll;
	TextView textPagePay;  
	TextView textPageDgsl;  
	TextView textPageDgjs; 
	TextView textPageBuypf; 
	TextView textPageTk; 
	ImageButton btnPagePay;
	ImageButton btnPageDgsl;
	ImageButton btnPageDgjs;
	ImageButton btnPageBuypf;
	ImageButton btnPageTk;
	/**
	 * Filter fragment sent as the sql parameter; empty means all orders, and each tab or the
	 * search screen replaces it.
	 */
	String strSql;
	/**
	 * Index into listItem of the row last acted on. Handler cases 4 and 6 and the results for 403
	 * and 404 write to whatever row it names when they arrive. Starts at -1.
	 */
	int nCurrentRow;
	/**
	 * 1-based page number sent to the server, then overwritten by the page number the server
	 * answers with.
	 */
	int nCurrentPage;
	/**
	 * True until the first load, so the full-screen wait overlay shows only once; later loads rely
	 * on the list's own refresh indicators.
	 */
	boolean bFirstView;
	XListView listViewZl;
	MyApplication myApp;
	/**
	 * Order id read by goodJs; the item click and the receipt button set it before goodJs can run.
	 */
	String strId;
	MyAdapter listItemAdapter;
	/**
	 * Per-tab counts from the last response; setPageIcon highlights a tab's icon when its count is
	 * above zero.
	 */
	int nDfk,nDsl,nDjs,nDpf,nDtk;
	/**
	 * Sum of the amount values of rows whose xz is "1"; reset to 0 whenever a page 1 load replaces
	 * the list, since the new rows start unchecked.
	 */
	double nSumJe;
	/**
	 * Selected tab, 0 to 5, matching the menus wired in onCreate. It decides the label colours,
	 * whether checkboxes can show and whether the empty image can show.
	 */
	int nShowPage;
	String strAd_Fj="";
	LinearLayout layoutWait;
	LinearLayout layoutPay;
	LinearLayout layoutPage;
	LinearLayout layoutTool;
	
	/**
	 * Builds the views and wires the tabs and buttons, then starts the first load as its last
	 * step, so every field the handler touches is set before any reply can arrive.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsdg);
		
		myApp = (MyApplication) getApplication();
		nCurrentPage=1;
		strSql="";
		nSumJe=0;
		bFirstView=true;
		nCurrentRow=-1;
		nShowPage=0;
			
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("我的订单");
		
		// 定义数组将数据和listview组件绑定
		listItemAdapter = new MyAdapter( // 创建适配器
				this, 
				listItem,// 数据源
				R.layout.itemxsdg,// ListItem的XML布局实现
				new String[] { "bhlist","amountlist","rqzdlist","wzmclist","gglist","dwlist","sllist","photolist", // 域
								"jelist","selist","yflist","status","jelist","selist","smlist"},
				new int[] { R.id.textViewItemBh,R.id.textViewItemAmount,R.id.textViewItemRqzd,R.id.textViewItemWzmc,R.id.textViewItemGg,
						R.id.textViewItemDw,R.id.textViewItemSl,R.id.imageLogo, // 控件显示
						R.id.textViewItemJe,R.id.textViewItemSe,R.id.textViewItemYf,R.id.textViewItemStatus,R.id.textViewItemMxJe,
						R.id.textViewItemMxSe,R.id.textViewItemSm});
		
		textSumJe=(TextView)findViewById(R.id.textSumJe);
		textSumJe.setText("0.00元");
		textPageAll=(TextView)findViewById(R.id.textViewAll);
		textPagePay=(TextView)findViewById(R.id.textViewPay);
		textPageDgsl=(TextView)findViewById(R.id.textViewDgsl);
		textPageDgjs=(TextView)findViewById(R.id.textViewDgjs);
		textPageBuypf=(TextView)findViewById(R.id.textViewBuypf);
		textPageTk=(TextView)findViewById(R.id.textViewTk);
		btnPagePay=(ImageButton)findViewById(R.id.menuButtonPay);
		btnPageDgsl=(ImageButton)findViewById(R.id.menuButtonDgsl);
		btnPageDgjs=(ImageButton)findViewById(R.id.menuButtonDgjs);
		btnPageBuypf=(ImageButton)findViewById(R.id.menuButtonBuypf);
		btnPageTk=(ImageButton)findViewById(R.id.menuButtonTk);
		
		layoutPay=(LinearLayout)findViewById(R.id.layoutPay);
		layoutPay.setVisibility(View.GONE);//默认取消支付功能
		layoutPage = (LinearLayout)findViewById(R.id.layoutPage);
		
		ImageButton buttonClose = (ImageButton)findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				XsdgActivity.this.finish();
			}
		});
		//订单查询
		findViewById(R.id.imageButtonRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the search screen; its result under code 402 supplies a new strSql.
				startActivityForResult(new Intent(XsdgActivity.this, SetXsdgFindActivity.class), 402);
			}
		});
		// Shown only when the All tab loads an empty list; tapping it closes this screen with
		// RESULT_OK.
		final ImageView imageViewEmpty = (ImageView)findViewById(R.id.imageViewEmpty);
		imageViewEmpty.setVisibility(View.GONE);
		imageViewEmpty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();   
				XsdgActivity.this.setResult(RESULT_OK, mIntent); 
				XsdgActivity.this.finish();
			}
		});
        // Main-thread side of the background calls. Message 1 reloads page 1 after a delete, 2
        // replaces the list with a first page, 3 reports a failed load, 4 marks row nCurrentRow
        // paid, 6 stamps its rqjs after receipt, and 7 appends a further page.
        mHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 1:
    				nCurrentPage=1;
    				ListZl();
    				break;
    			case 2:  
    				closeWaitDialog();
    				// The new rows all have xz "0", so an old selection total would no longer
    				// match any checked row.
    				nSumJe=0;
    				textSumJe.setText(df.format(nSumJe)+"元");
    				listItem.clear();
    				// Copied under the same lock the worker fills it under, so a half-built page
    				// is never shown.
    				synchronized(listItemPage){ listItem.addAll(listItemPage); }
    				listItemAdapter.notifyDataSetChanged();  
    				listViewZl.stopRefresh(); 
    				listViewZl.setRefreshTime(new JspCalendar().getDateTime());
    				setPageIcon();
    				// Only the All tab shows the empty picture; for example, an empty result on
    				// the refund tab shows just an empty list.
    				if ( nShowPage==0 ) {
	    				if ( listItem.size()<1 )
	    					imageViewEmpty.setVisibility(View.VISIBLE); 
	    				else
	    					imageViewEmpty.setVisibility(View.GONE); 
    				}
    				else
    					imageViewEmpty.setVisibility(View.GONE); 
    				break;
    			case 3:  
    				closeWaitDialog();
    				// a failed load-more leaves the page counter on the last page shown
    				if(nCurrentPage>1) nCurrentPage--;
        			Toast.makeText(XsdgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
    				listViewZl.stopRefresh(); 
    				listViewZl.stopLoadMore();
    				break;   			
    			case 4:
    				// Writes to whatever row nCurrentRow names at the moment the message is
    				// handled.
    				listItem.get(nCurrentRow).put("pay","是");
    				listItemAdapter.notifyDataSetChanged();  
    				break;
    			case 6:
    				String strDateTime=new JspCalendar().getDateTime();
    				// Stores the full date and time, while the 403 and 404 results store only the
    				// date.
    				listItem.get(nCurrentRow).put("rqjs",strDateTime);
    				listItemAdapter.notifyDataSetChanged();	
    				break;	
    			case 7://加载更多
    				// Appended without clearing, so page 2 follows page 1; the selection total is
    				// kept because earlier rows keep their xz.
    				synchronized(listItemPage){ listItem.addAll(listItemPage); }
    				listItemAdapter.notifyDataSetChanged();  
    				listViewZl.stopLoadMore();
    				setPageIcon();
    				break;
    			}
    			super.handleMessage(msg);
    		}  
    	}; 
    	
		Button buttonPay = (Button) findViewById(R.id.buttonPay);
		buttonPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean bCheckOrder=false;
		
				// Payment needs at least one row with xz "1". Rows get that value only through the
				// checkbox, which getView shows only on tab 1.
				for (int i=0;i< listItem.size();i++){
					if  ( listItem.get(i).get("xz").toString().equals("1")  )
					{
						bCheckOrder=true;
						break;
					}
				}
				if ( !bCheckOrder )
				{
					XksoftAlertDialog builderCheck = new XksoftAlertDialog(XsdgActivity.this).builder();
					builderCheck.setTitle("提示");
					builderCheck.setMsg("亲！请先选择待支付的订单！");
					builderCheck.setPositiveButton("确定", null);
					builderCheck.show();  
				}
				else{
					payOrder();				
				}
			}	
        });
		//全部
		LinearLayout menuButtonAll = (LinearLayout)findViewById(R.id.menuAll);
		// Each tab sets its own filter, resets to page 1 and reloads. Only the tab with nShowPage
		// 1 shows the combined payment bar.
		menuButtonAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=0;
				setPageLabelColor();
				strSql="";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.GONE);//去除支付功能				
			}	
        });
        
		//待付款
		LinearLayout menuButtonPay = (LinearLayout)findViewById(R.id.menuPay);
		menuButtonPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=1;
				setPageLabelColor();
				// Sent to the server as a where clause. The other tabs filter on which date fields
				// are empty; e.g. tab 3 lists rows with rqkd set and rqjs still empty.
				strSql=" where pay='否'";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.VISIBLE);//支付功能
			}	
        });
		//待收货
		LinearLayout menuButtonDgsl = (LinearLayout)findViewById(R.id.menuDgsl);
		menuButtonDgsl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=2;
				setPageLabelColor();
				strSql=" where pay='是' and rqkd='' and tksqrq=''";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.GONE);//取消支付功能	
			}	
        });
		//待结算
		LinearLayout menuButtonDgjs  = (LinearLayout)findViewById(R.id.menuDgjs);
		menuButtonDgjs .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=3;
				setPageLabelColor();
				strSql=" where rqkd<>'' and rqjs=''";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.GONE);//取消支付功能	
			}	
        });
		//已结算待评分
		LinearLayout menuButtonBuypf  = (LinearLayout)findViewById(R.id.menuBuypf);
		menuButtonBuypf .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=4;
				setPageLabelColor();
				strSql=" where rqjs<>'' and rqpf=''";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.GONE);//取消支付功能	
			}	
        });
		//已申请退款未退款
		LinearLayout menuButtonTk  = (LinearLayout)findViewById(R.id.menuTk);
		menuButtonTk .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nShowPage=5;
				setPageLabelColor();
				strSql=" where tksqrq<>'' and rqtk=''";
				nCurrentPage=1;
				ListZl();	
				layoutPay.setVisibility(View.GONE);//取消支付功能	
			}	
        });
		
		// Both pull directions are enabled and report to this activity.
		listViewZl = (XListView) findViewById(R.id.listViewZl); 
        listViewZl.setPullLoadEnable(true);//底部加载
        listViewZl.setPullRefreshEnable(true);//顶部刷新
        listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);

		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){  
				// List positions run one ahead of listItem, so position 1 is index 0. Positions
				// outside the list are only logged.
				int i=position-1;
				if ( i<0 || i >=listItem.size() )
					System.out.println("found index>size error");
				else	{		
					nCurrentRow=i;
					// Only goods rows open the detail screen; tapping an order header does nothing
					// here. The detail screen returns under 401 with an Rb choice that acts on
					// nCurrentRow and strId.
					if ( !listItem.get(i).get("xsdg").toString().equals("1")  ){
					strId=listItem.get(i).get("id").toString();
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("Id", listItem.get(i).get("id").toString()); 
					mBundle.putString("Bh", listItem.get(i).get("bh").toString()); 
					mIntent.putExtras(mBundle);
					mIntent.setClass(XsdgActivity.this, BrowXsdgActivity.class);
					startActivityForResult(mIntent, 401); 
					}
				}  	 		
			}  
		});  	
      
		ListZl();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		// Requests 101, 201 and 402 reload from page 1, while 401, 403 and 404 act on the row
		// saved in nCurrentRow. A 201 that is not OK clears the list instead.
		if (resultCode == RESULT_OK)
		{		
			//支付完成
			if ( requestCode==101 )
			{
				// Tested on its own, outside the else-if chain below. A payment result that is OK
				// but lacks PayOk "1" leaves the list unchanged.
				if ( data.getExtras().getString("PayOk").equals("1") )
				{
					nCurrentPage=1;
					ListZl();
				}
			}
			
			//登录成功回来刷新
			if ( requestCode==201 )
			{
				nCurrentPage=1;
				ListZl();
			}
			//某行的确认接收状态刷新
			else if ( requestCode==401 )
			{
				// Rb "3" confirms receipt of strId, "4" opens rating for the row and "5" opens the
				// refund request; any other value does nothing.
				String strRb=data.getExtras().getString("Rb");
				if ( strRb.equals("3"))//收货
				{
					goodJs();	
				}
				else if ( strRb.equals("4"))//采购评分
				{
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("Wzbh",listItem.get(nCurrentRow).get("wzbh").toString());
					mBundle.putString("OrderId",listItem.get(nCurrentRow).get("id").toString());
					mIntent.putExtras(mBundle);
					mIntent.setClass(this, SetBuypfActivity.class);
					startActivityForResult(mIntent, 403);
				}
				else if ( strRb.equals("5"))//申请退款
				{
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("OrderId",listItem.get(nCurrentRow).get("id").toString());
					// A row not yet settled (empty rqjs) asks for a refund reason and a settled
					// row for a return reason, the same rule getView uses for the button text.
					if ( listItem.get(nCurrentRow).get("rqjs").equals("") )
					   mBundle.putString("Title","退款原因");
					else	
					  mBundle.putString("Title","退货原因");
					mIntent.putExtras(mBundle);
					mIntent.setClass(this, SetSqtkActivity.class);
					startActivityForResult(mIntent, 404);
				}
			}
			
			//页面查询刷新
			else if ( requestCode==402 )
			{
				strSql=data.getExtras().getString("SQL");
				nCurrentPage=1;
				ListZl();
			}
			//采购评分刷新
			else if ( requestCode==403 )
			{
				// Patches the row locally instead of reloading, so the rating button hides the
				// next time the row is bound.
				listItem.get(nCurrentRow).put("rqpf",new JspCalendar().getDate());
				listItemAdapter.notifyDataSetChanged();	
			}
			//申请退款刷新
			else if ( requestCode==404 )
			{
				String strSqbz=data.getExtras().getString("Sqbz");
				
				// Same local patch for a refund request. A non-empty tksqrq hides the refund
				// button and, on an order header whose rqtk is empty, the delete button.
				listItem.get(nCurrentRow).put("tksqrq",new JspCalendar().getDate());
				listItemAdapter.notifyDataSetChanged();	
			}
		}		
		else
		{
			//取消登录回来刷新
			if ( requestCode==201 )
			{
				// The user backed out of logging in, so the previous rows are dropped and the
				// counts are zeroed, which returns every tab icon to its plain image.
				nCurrentPage=1;
				listItem.clear();
				listItemAdapter.notifyDataSetChanged();    
				nDfk=0;
				nDsl=0;
				nDjs=0;
				nDtk=0;
				nDpf=0;
				setPageIcon();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Loads page nCurrentPage with the current strSql. Without a login it opens the login screen
	 * instead, and the 201 result then either reloads or clears. The HTTP call and JSON parsing
	 * run on a new thread that fills only listItemPage and the page and count fields; every view
	 * change waits for the handler message.
	 */
	public void ListZl()
	{
		if ( myApp.getLoginBh().isEmpty() )
		{
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoginActivity.class);
			startActivityForResult(mIntent, 201);   			
		}
		else
		{
		    if ( bFirstView ){ 
		    	showWaitDialog();
		    	bFirstView=false;
		    	}
			Thread t = new Thread(){
				public void run(){
					try
					{
						//设置一个http的客户端，查询条件经过两次URL编码
						String strTmpSql = URLEncoder.encode(strSql, "UTF-8");
						// Second encoding: a character such as "=" becomes "%3D" after the first
						// pass and "%253D" after this one.
						strTmpSql = URLEncoder.encode(strTmpSql, "UTF-8");
						String baseUrl= myApp.getServerIp() + "/xsdgAction!MobileListByBuyer.action?loginbh=" +myApp.getLoginBh()+ "&sql=" +strTmpSql+
								"&pageindex="+Integer.toString(nCurrentPage);
				       	HttpGet httpGet = new HttpGet(baseUrl); 
				        HttpClient httpClient = new DefaultHttpClient(); 
				        HttpResponse httpResponse = httpClient.execute(httpGet); 
				        String resultString = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");  
				        JSONObject jsonobjectTest = new JSONObject(resultString);   
				        // The server's page number picks the message: 1 replaces the list (2),
				        // anything else appends (7). E.g. onLoadMore raises 1 to 2, the reply says
				        // 2, and message 7 adds the rows.
				        nCurrentPage=jsonobjectTest.getInt("iCurrentPage");
				        // The counts are read before the orders, so a missing key fails the whole
				        // load with message 3.
				        nDfk=jsonobjectTest.getInt("iDfk");
				         nDsl=jsonobjectTest.getInt("iDsl");
				         nDjs=jsonobjectTest.getInt("iDjs");
				         nDpf=jsonobjectTest.getInt("iDpf");
				         nDtk=jsonobjectTest.getInt("iDtk");
				        
					    JSONArray jsonArrayOrders = jsonobjectTest.getJSONArray("orders");  
					    
					    // filled under its lock, as the handler copies it under its lock
					    synchronized(listItemPage){
					    // Cleared for each page, so message 7 appends only the new page's rows.
					    listItemPage.clear();
				        for (int i=0; i < jsonArrayOrders.length(); i++)  
				        {  
				        	JSONObject jsonObjectOrder = jsonArrayOrders.getJSONObject(i);  
				            HashMap<String, Object> mapOrder = new HashMap<String, Object>();   
				     	    mapOrder.put("id", jsonObjectOrder.getString("id").trim());  
							mapOrder.put("bh", jsonObjectOrder.getString("bh").trim());
							mapOrder.put("rqzd",jsonObjectOrder.getString("rqzd").trim()); 
							mapOrder.put("amount", jsonObjectOrder.getString("amount")); 
							mapOrder.put("pay", jsonObjectOrder.getString("pay")); 
							// Every row starts unchecked; the checkbox flips xz between "0" and
							// "1".
							mapOrder.put("xz", "0");
							// xsdg "1" marks an order header: getView shows the group toolbar for
							// it, and the item click skips it.
							mapOrder.put("xsdg", "1");
							
							mapOrder.put("bhlist","单号:"+jsonObjectOrder.getString("bh").trim()); 
							// Keeps the first ten characters of rqzd. A shorter value throws,
							// which ends the load through the catch with message 3.
							mapOrder.put("rqzdlist","下单:"+jsonObjectOrder.getString("rqzd").trim().substring(0,10)); 
							mapOrder.put("amountlist","￥"+jsonObjectOrder.getString("amount")); 
							mapOrder.put("jelist","金额:"+jsonObjectOrder.getString("je")); 
							mapOrder.put("selist","税额:"+jsonObjectOrder.getString("se")); 
							mapOrder.put("yflist","运费:"+jsonObjectOrder.getString("yf")); 
							//以下是物资项的占位
							mapOrder.put("wzbh", ""); 
							mapOrder.put("wzmclist", ""); 
							mapOrder.put("gglist", ""); 
							mapOrder.put("sllist", ""); 
							mapOrder.put("dwlist", ""); 
							mapOrder.put("photolist",R.drawable.nophoto); 
							mapOrder.put("rqsl", jsonObjectOrder.getString("rqsl").trim());  
							mapOrder.put("rqkd", jsonObjectOrder.getString("rqkd").trim());
							mapOrder.put("rqpf", jsonObjectOrder.getString("rqpf").trim());
							mapOrder.put("rqjs", jsonObjectOrder.getString("rqjs").trim());
							mapOrder.put("tksqrq", jsonObjectOrder.getString("tksqrq").trim());
							mapOrder.put("rqtk", jsonObjectOrder.getString("rqtk").trim());
							mapOrder.put("flagend", jsonObjectOrder.getString("flagend").trim());//订单关闭标志
							
							mapOrder.put("flagkjg", jsonObjectOrder.getString("flagkjg").trim());//可拼单标志
							
							mapOrder.put("status", jsonObjectOrder.getString("status").trim()); //物流状态
							mapOrder.put("kdgs", jsonObjectOrder.getString("kdgs").trim());
							mapOrder.put("kdbh", jsonObjectOrder.getString("kdbh").trim());
							
							String strSm="";
							// Builds the note text: presell "是" gives one label, flagzy "是"
							// appends another, both can combine, and if neither holds the note
							// stays empty.
							if ( jsonObjectOrder.getString("presell").trim().equals("是") )
								strSm="预售";
							if ( jsonObjectOrder.getString("flagzy").trim().equals("是") )
								strSm=strSm+"直邮";
							mapOrder.put("smlist",strSm);
				            
				        	// The header is added before its goods, so each order is followed by
				        	// its own goods rows in the flat list.
				        	listItemPage.add(mapOrder);
				        	
				        	JSONArray jsonArrayGoods = jsonObjectOrder.getJSONArray("goods");  
				        	for (int k=0; k < jsonArrayGoods.length(); k++)  
					        {  
				        		 JSONObject jsonObjectGood = jsonArrayGoods.getJSONObject(k);  
				                 HashMap<String, Object> mapGood = new HashMap<String, Object>();   
						     	 mapGood.put("id", jsonObjectGood.getString("id").trim());  
								 mapGood.put("bh", jsonObjectGood.getString("bh").trim());
								 mapGood.put("wzmclist", jsonObjectGood.getString("wzmc").trim()); 
								 mapGood.put("gglist","规格:"+jsonObjectGood.getString("gg")); 
								 mapGood.put("amountlist","￥"+jsonObjectGood.getString("amounts").trim()); 
								 mapGood.put("sllist", "数量:"+jsonObjectGood.getString("sls").trim()); 
								 mapGood.put("dwlist", "单位:"+jsonObjectGood.getString("dw").trim());
								 // A non-empty photo name is fetched as "s" plus the name under
								 // the server's wzdafj folder and cached on external storage; an
								 // empty name uses the nophoto drawable.
								 String strPhoto = jsonObjectGood.getString("photo");
								 String strFileName = "s"+strPhoto;
								 String strUrl= myApp.getServerIp()+"/wzdafj/"+strFileName;
								 if ( strPhoto.equals("") )
								  mapGood.put("photolist", R.drawable.nophoto);   // 资料这里
								else
								 mapGood.put("photolist", returnBitMap(strUrl,"wzdafj",strFileName));   // 资料
								 // Goods rows copy pay, rqsl, rqkd, flagend, flagkjg and the
								 // shipping fields from their order but take rqpf, rqjs, tksqrq
								 // and rqtk from the goods entry, so rating and refund state is
								 // kept per item.
								 mapGood.put("pay", jsonObjectOrder.getString("pay")); 
								 mapGood.put("xz", "0");
								 // xsdg "0" marks a goods row; getView shows its goods layout and
								 // hides the group toolbar.
								 mapGood.put("xsdg", "0");
								//以下是订单项的占位
								 mapGood.put("wzbh", jsonObjectGood.getString("wzbh")); 
								 mapGood.put("rqzd", ""); 
								 mapGood.put("amount", jsonObjectGood.getString("amounts").trim()); 
								 mapGood.put("bhlist","");  
								 mapGood.put("rqzdlist","");  
								 mapGood.put("rqsl", jsonObjectOrder.getString("rqsl").trim());  
								 mapGood.put("rqkd", jsonObjectOrder.getString("rqkd").trim());
								 mapGood.put("rqpf", jsonObjectGood.getString("rqpf").trim());
								 mapGood.put("rqjs", jsonObjectGood.getString("rqjs").trim());
								 mapGood.put("tksqrq", jsonObjectGood.getString("tksqrq").trim());
								 mapGood.put("rqtk", jsonObjectGood.getString("rqtk").trim());
								 mapGood.put("flagend", jsonObjectOrder.getString("flagend").trim());//订单关闭标志
								 mapGood.put("jelist","金额:"+jsonObjectGood.getString("jes").trim());  
								 mapGood.put("selist","税额:"+jsonObjectGood.getString("ses").trim());  
								 mapGood.put("yflist","");   
								 
								 mapGood.put("flagkjg", jsonObjectOrder.getString("flagkjg").trim());//可拼单标志
								 
								 mapGood.put("status", jsonObjectOrder.getString("status").trim()); //物流状态
								 mapGood.put("kdgs", jsonObjectOrder.getString("kdgs").trim());
								 mapGood.put("kdbh", jsonObjectOrder.getString("kdbh").trim());
								 
								 mapGood.put("smlist","");  // 订单项
					             
					        	 listItemPage.add(mapGood);
					        	
					        }
				        }	 
					    }
					    if (nCurrentPage==1)
					    {
					    	mHandler.sendEmptyMessage(2);//发送一个消息到消息队列
					    }
					    else	
					    	mHandler.sendEmptyMessage(7);//发送一个消息到消息队列
				    	}catch(Exception e){ 
				        	e.printStackTrace(); 
				        	// Any failure, whether network or JSON, ends here, and message 3 shows
				        	// the retry toast.
				        	mHandler.sendEmptyMessage(3);//发送一个消息到消息队列
				    	}    	
					}	
			};
			t.start();
		}
	} 
	
	/**
	 * Deletes the order at nCurrentRow on the server, then message 1 reloads from page 1. The row
	 * id is read on the worker thread, from whatever nCurrentRow holds when the thread runs. A
	 * failure is only printed; no message reaches the handler.
	 */
	public void delOrder()//取消订单
	{
		Thread t = new Thread(){
			public void run(){
				try  
				{ 
					String strId=listItem.get(nCurrentRow).get("id").toString();

					String baseUrl= myApp.getServerIp() + "/xsdgAction!MobileDelete.action?id=" + strId;
					HttpGet httpGet = new HttpGet(baseUrl); 
					HttpClient httpClient = new DefaultHttpClient(); 
					httpClient.execute(httpGet); 
					mHandler.sendEmptyMessage(1);//发送一个消息到消息队列
				} 
				catch(Exception e)  
				{  
					e.printStackTrace();  	 
					}	  
				}	
			};
			t.start();
	}		
	
	
	/**
	 * Tells the server that receipt of strId is confirmed, then message 6 stamps rqjs on the row
	 * at nCurrentRow, so callers set both first. A failure is only printed.
	 */
	public void goodJs()
	{
		Thread t = new Thread(){
			public void run(){
				try  
				{ 
					String baseUrl= myApp.getServerIp() + "/xsdgAction!MobileGoodJs.action?id=" + strId;
					HttpGet httpGet = new HttpGet(baseUrl); 
					HttpClient httpClient = new DefaultHttpClient(); 
					httpClient.execute(httpGet); 
					mHandler.sendEmptyMessage(6);//发送一个消息到消息队列
				} 
				catch(Exception e)  
				{  
					e.printStackTrace();  	 
					}	  
				}	
			};
			t.start();
	}	
	
	 /**
	  * Returns a file Uri for a cached copy of url under the external storage folder seltezo/dir,
	  * downloading it first if missing. It runs on the ListZl thread, so the download blocks only
	  * that thread. The result is null when storage is not mounted or the download fails.
	  */
	 public Uri returnBitMap(String url,String dir,String filename)
		{
		  String strDir=Environment.getExternalStorageDirectory().getPath();
		  Uri uri = null;
		  
		  String status = Environment.getExternalStorageState(); 
		  if ( status.equals(Environment.MEDIA_MOUNTED) ) {	
			  File mars_file = new File(strDir+"/seltezo/"+dir); 
			  // Creates the cache folder on first use.
			  if (!mars_file.exists())
			    mars_file.mkdirs(); 
			  File file=new File(strDir+"/seltezo/"+dir+File.separator + filename); 
			  // An existing file is reused as it is, without asking the server again.
			  if ( file.exists() )
			  {
				  uri=Uri.fromFile(file); 
			  }
			  else
			  {
		        InputStream is = null;
		        FileOutputStream fos = null;
		        HttpURLConnection conn = null;
		        File filetmp = null;
		        try 
		        {
		            URL myFileUrl = new URL(url);
		            /* 以HttpURLConnection连接站点 */
		            conn =(HttpURLConnection) myFileUrl.openConnection();
		   
		            /* 设定连线时间为5*1000ms */
		            conn.setConnectTimeout(5000);
		   
		            /* 开启输入流供读取资料 */
		            conn.setDoInput(true);
		   
		            /* 聯机 */
		            conn.connect();
		   
		            //Get the InputStream
		            filetmp=new File(strDir+"/seltezo/"+dir+File.separator + "tmp"+filename); 
		            is = conn.getInputStream();
		            // Writes to a "tmp"-prefixed file first, so an interrupted download never
		            // leaves a partial file under the final name that the exists check above would
		            // reuse.
		            fos = new FileOutputStream(filetmp);
		            byte[] buffer = new byte[1024];   //存放数据的缓冲区，这个决定了以后一次向本地写多少数据
		   
		            int len;
		            while ((len = is.read(buffer)) != -1) 
		            {
		                fos.write(buffer, 0, len);
		            }
		            is.close();
		            fos.close();
		            conn.disconnect();
		   
		            //下载完成后将临时文件重命名为目标文件
		            filetmp.renameTo(file);
		            uri=Uri.fromFile(file); 
			        
		        } 
		        catch (IOException e)
		        {
		            // Closes whatever was opened and deletes the partial temp file; uri stays
		            // null.
		            try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
		            if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
		            e.printStackTrace();
		        }
			  }
		    } else {
		    	  // called from the loader thread: the toast is posted to the main thread
		    	  runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(XsdgActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show(); } }); 
		         }
		   return uri;	   
		}
	 
	@Override
	public void onRefresh() {
		// Pull-down always restarts at page 1, so the handler replaces the list.
		nCurrentPage=1;
		ListZl();
	}
	@Override
	public void onLoadMore() {
		// Raises the page before loading. If the load fails, message 3 lowers it again, so the
		// next pull asks for the same page.
		nCurrentPage++;
		ListZl();
	}
	
	/**
	 * 订单列表的适配器
	 */
	 public class MyAdapter extends SimpleAdapter
	 {
		 
	     /**
	      * Gives listItem to SimpleAdapter for binding the from/to keys, while getCount and
	      * getItem read listItem directly.
	      */
	     public MyAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from,int[] to) 
	     {
	    	 super(context, data, resource, from, to);
	     }
	     @Override    
	     public int getCount() 
	     {  
	         return listItem.size();  
	     }  
	     @Override    
	     public Object getItem(int position) {  
	         return listItem.get(position);    
	     }  
	     @Override    
	     public long getItemId(int position) {   
	         return position;  
	     }  
	     @Override    
	     public View getView(final int position, View convertView, ViewGroup parent) 
	     {   	
	    	 // The base class binds the text and image keys. Everything below re-applies per-row
	    	 // state on each call, because a recycled view still carries the previous row's
	    	 // visibility, text and listeners.
	    	 View view = super.getView(position, convertView, parent);
	    	 
	    	 //选中订单合并支付并累计金额
	    	 CheckBox checkBoxXz = (CheckBox) view.findViewById(R.id.checkBoxXz);
				// The position is kept as the tag so the listener finds its row, e.g. tapping the
				// box at position 3 sets nCurrentRow to 3.
				checkBoxXz.setTag(position);
				checkBoxXz.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nCurrentRow=Integer.parseInt(v.getTag().toString());
						String strXz=listItem.get(nCurrentRow).get("xz").toString();
						String strJe=listItem.get(nCurrentRow).get("amount").toString();
						// Toggling adds or subtracts the row's amount: checking rows of 12.50 and
						// 7.30 gives 19.80, and unchecking the first leaves 7.30. The total is
						// clamped at 0.
						if ( strXz.equals("0"))
						{
							nSumJe+=Double.parseDouble(strJe);
							listItem.get(nCurrentRow).put("xz", "1");
						}
						else
						{
							nSumJe-=Double.parseDouble(strJe);
							listItem.get(nCurrentRow).put("xz", "0");
						}
						if ( nSumJe<0)
							nSumJe=0;

						textSumJe.setText(df.format(nSumJe)+"元");
					}							
				});		
			
				String strPay=listItem.get(position).get("pay").toString();
				String strFlagKjg=listItem.get(position).get("flagkjg").toString();
				if ( listItem.get(position).get("xz").toString().equals("0"))
					checkBoxXz.setChecked(false);
				else
					checkBoxXz.setChecked(true);
				// The box shows only on tab 1, for rows that are not paid and lack flagkjg "是".
				// Its checked state is set first from xz, so a recycled box never shows another
				// row's state.
				if ( !strPay.equals("是") && !strFlagKjg.equals("是") && nShowPage==1 )//待支付的订单才能合并支付
					checkBoxXz.setVisibility(View.VISIBLE);
				else
					checkBoxXz.setVisibility(View.GONE);
				
				final Button buttonDgjs = (Button) view.findViewById(R.id.ButtonDgjs);
				buttonDgjs.setTag(position);
				buttonDgjs.setFocusable(false);
				// Each button starts visible, and the checks further down hide it by row state.
				buttonDgjs.setVisibility(View.VISIBLE);
				buttonDgjs.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nCurrentRow=Integer.parseInt(v.getTag().toString());
						strId=listItem.get(nCurrentRow).get("id").toString();
							//确定收货
						XksoftAlertDialog builderCheck = new XksoftAlertDialog(XsdgActivity.this).builder();
						builderCheck.setTitle("提示");
						builderCheck.setMsg("确定收货吗?");
						builderCheck.setPositiveButton("是", new View.OnClickListener() {
							public void onClick(View v) {
								// strId and nCurrentRow were set by this click before the dialog
								// opened, and goodJs and message 6 rely on them.
								goodJs();
							}
						});
						builderCheck.setNegativeButton("否", null);
						builderCheck.show();  
					}	
		        });
				
				final Button buttonSqtk = (Button) view.findViewById(R.id.ButtonSqtk);
				buttonSqtk.setTag(position);
				buttonSqtk.setFocusable(false);
				buttonSqtk.setVisibility(View.VISIBLE);
				if ( listItem.get(position).get("rqjs").equals("") )
					buttonSqtk.setText("申请退款");
				else
					buttonSqtk.setText("申请退货");
				buttonSqtk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nCurrentRow=Integer.parseInt(v.getTag().toString());
						strId=listItem.get(nCurrentRow).get("id").toString();
					
							//申请退款
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("OrderId",listItem.get(nCurrentRow).get("id").toString());
						if ( listItem.get(nCurrentRow).get("rqjs").equals("") )
						   mBundle.putString("Title","退款原因");
						else	
						  mBundle.putString("Title","退货原因");
						mIntent.putExtras(mBundle);
						mIntent.setClass(XsdgActivity.this, SetSqtkActivity.class);
						startActivityForResult(mIntent, 404);							
					}	
		        });
				
				final Button buttonBuypf = (Button) view.findViewById(R.id.ButtonBuypf);
				buttonBuypf.setTag(position);
				buttonBuypf.setFocusable(false);
				buttonBuypf.setVisibility(View.VISIBLE);
				buttonBuypf.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nCurrentRow=Integer.parseInt(v.getTag().toString());
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("Wzbh",listItem.get(nCurrentRow).get("wzbh").toString());
						mBundle.putString("OrderId",listItem.get(nCurrentRow).get("id").toString());
						mIntent.putExtras(mBundle);
						mIntent.setClass(XsdgActivity.this, SetBuypfActivity.class);
						startActivityForResult(mIntent, 403);							
					}	
		        });
				
				LinearLayout layoutTool = (LinearLayout)view.findViewById(R.id.layoutTool);
				layoutTool.setVisibility(View.VISIBLE);
				// The hide rules apply in order and only ever hide. E.g. pay "是", rqkd set, rqjs
				// empty: receipt stays, rating hides because rqjs is empty, and refund hides
				// because rqkd is set while rqjs is empty, so only receipt shows.
				if ( listItem.get(position).get("pay").equals("否")){//未支付的只能进行删除及支付操作
					buttonDgjs.setVisibility(View.GONE);
					buttonBuypf.setVisibility(View.GONE);
					buttonSqtk.setVisibility(View.GONE);
				}
				if ( !listItem.get(position).get("rqsl").equals("") && listItem.get(position).get("rqjs").equals("") ) //已收货未结算
				{
					buttonSqtk.setVisibility(View.GONE);
				}
				if (  listItem.get(position).get("rqkd").equals("") )//未签收去除收货按钮
				{
					buttonDgjs.setVisibility(View.GONE);
				}
				// A settled row (rqjs set) shows no receipt button and an unsettled one no rating
				// button, so these two never show together.
				if ( listItem.get(position).get("rqjs").equals("") )//未结算也去除评分按钮
					buttonBuypf.setVisibility(View.GONE);
				else
					buttonDgjs.setVisibility(View.GONE);
				if ( !listItem.get(position).get("rqpf").equals("") )//已评分去除评分按钮
					buttonBuypf.setVisibility(View.GONE);
				if ( !listItem.get(position).get("tksqrq").equals("") )//已申请退款去除申请退款按钮
				{
					buttonSqtk.setVisibility(View.GONE);
				}
				if ( !listItem.get(position).get("rqkd").equals("") && listItem.get(position).get("rqjs").equals("") ) //已签收未结算不能申请退款
				{
					buttonSqtk.setVisibility(View.GONE);
				}
				if ( listItem.get(position).get("flagend").equals("是") ) //订单已经关闭，不能申请退款
				{
					buttonSqtk.setVisibility(View.GONE);
				}
				
				Button buttonDelGroup = (Button) view.findViewById(R.id.buttonDelGroup);
				buttonDelGroup.setTag(position);
				buttonDelGroup.setFocusable(false);
				buttonDelGroup.setVisibility(View.VISIBLE);
				buttonDelGroup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nCurrentRow=Integer.parseInt(v.getTag().toString());
						// Unpaid orders ask before cancelling; other orders are deleted without a
						// dialog. Either path ends with a reload from page 1.
						if ( listItem.get(nCurrentRow).get("pay").equals("否"))
						{
							//取消订单
							XksoftAlertDialog builderCheck = new XksoftAlertDialog(XsdgActivity.this).builder();
							builderCheck.setTitle("提示");
							builderCheck.setMsg("确定取消订单吗?");
							builderCheck.setPositiveButton("是", new View.OnClickListener() {
								public void onClick(View v) {
									delOrder();
								}
							});
							builderCheck.setNegativeButton("否", null);
							builderCheck.show();  
						}
						else
							delOrder();
					}	
		        });
				
				Button buttonPayGroup = (Button) view.findViewById(R.id.buttonPayGroup);
				buttonPayGroup.setTag(position);
				buttonPayGroup.setFocusable(false);
				buttonPayGroup.setVisibility(View.VISIBLE);
				buttonPayGroup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					  // Pays this one order. Its bh, amount and flagkjg go to the payment screen,
					  // and the 101 result reloads the list.
					  nCurrentRow=Integer.parseInt(v.getTag().toString());
					  String strJe=listItem.get(nCurrentRow).get("amount").toString();
					  String strBh=listItem.get(nCurrentRow).get("bh").toString();	
					  String strFlagKjg=listItem.get(nCurrentRow).get("flagkjg").toString();	
					  
					  Intent mIntent = new Intent();
					  Bundle mBundle = new Bundle();
					  mBundle.putString("FlagKjg", strFlagKjg); 
					  mBundle.putString("OrderBh", strBh); 
					  mBundle.putString("OrderJe", strJe); 
					  mIntent.putExtras(mBundle);
					  mIntent.setClass(XsdgActivity.this, PayActivity.class);
					  startActivityForResult(mIntent, 101);
					}	
				});
				
				Button buttonKdcx = (Button) view.findViewById(R.id.buttonKdcx);
				buttonKdcx.setTag(position);
				buttonKdcx.setFocusable(false);
				buttonKdcx.setVisibility(View.VISIBLE);
				buttonKdcx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strBh=listItem.get(nCurrentRow).get("bh").toString();	
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("Bh", strBh); 
					mIntent.putExtras(mBundle);
					mIntent.setClass(XsdgActivity.this, ExpressActivity.class);
					// Opened without a request code, so returning from it does not reload.
					startActivity(mIntent);
				}
		        });
				
				
				// Header rows show the group toolbar and hide the goods layout; goods rows do the
				// reverse. A row with any other xsdg value keeps whatever the recycled view had.
				if ( listItem.get(position).get("xsdg").equals("1") )//订单头组
				{
					LinearLayout layoutGroup = (LinearLayout)view.findViewById(R.id.layoutGroup);
					layoutGroup.setVisibility(View.VISIBLE);
					
					// An unpaid header offers pay and cancel; a paid one offers delete, plus
					// tracking once rqkd is set. Delete hides while the order is paid but
					// unsettled, and while a refund has been asked for but rqtk is still empty.
					if ( listItem.get(position).get("pay").equals("否")){//未支付的只能进行删除及支付操作	
						buttonKdcx.setVisibility(View.GONE);
						buttonDelGroup.setText("取消订单");
						}
					else
					{
						buttonPayGroup.setVisibility(View.GONE);
						buttonDelGroup.setText("删除订单");
					}
					if ( listItem.get(position).get("rqkd").equals("")  )
						buttonKdcx.setVisibility(View.GONE);
					if ( listItem.get(position).get("pay").equals("是") && listItem.get(position).get("rqjs").equals("")  )//已支付未结算不能删除
						buttonDelGroup.setVisibility(View.GONE);
					if ( !listItem.get(position).get("tksqrq").equals("")  && listItem.get(position).get("rqtk").equals("")  )//申请退款未完成不能删除
						buttonDelGroup.setVisibility(View.GONE);
									
					LinearLayout layoutOrder = (LinearLayout)view.findViewById(R.id.layoutOrder);
					layoutOrder.setVisibility(View.GONE);
				}
				else if ( listItem.get(position).get("xsdg").equals("0") )//订单项组
				{
					LinearLayout layoutGroup = (LinearLayout)view.findViewById(R.id.layoutGroup);
					layoutGroup.setVisibility(View.GONE);
				
					LinearLayout layoutOrder = (LinearLayout)view.findViewById(R.id.layoutOrder);
					layoutOrder.setVisibility(View.VISIBLE);
				}
				return view;
	    }
	    
	}	
	
	  /**
	   * Joins the bh of every checked order header with commas, e.g. A1 and B2 give "A1,B2", and
	   * sends them with the total nSumJe to the payment screen. FlagKjg becomes "是" if any chosen
	   * order has it. A joined string longer than 128 characters stops at a dialog instead.
	   */
	  public void payOrder() {
			String strOrderBh="";
			String strFlagKjg="否";
			for (int i=0;i<listItem.size();i++){
				if  (listItem.get(i).get("xz").toString().equals("1") && listItem.get(i).get("xsdg").toString().equals("1") )
				{
					if ( !strOrderBh.equals(""))
						strOrderBh=strOrderBh+",";
					strOrderBh=strOrderBh+listItem.get(i).get("bh").toString();
					if ( listItem.get(i).get("flagkjg").toString().equals("是"))
						strFlagKjg="是";
				}
			}
			if ( strOrderBh.length()>128 )
			{
				XksoftAlertDialog builderCheck = new XksoftAlertDialog(XsdgActivity.this).builder();
				builderCheck.setTitle("提示");
				builderCheck.setMsg("合并支付最多选择6张订单!");
				builderCheck.setPositiveButton("确定", null);
				builderCheck.show();  
				return;
			}

			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("FlagKjg", strFlagKjg); 
			mBundle.putString("OrderBh", strOrderBh); 
			mBundle.putString("OrderJe", df.format(nSumJe)); 
			mIntent.putExtras(mBundle);
			mIntent.setClass(XsdgActivity.this, PayActivity.class);
			startActivityForResult(mIntent, 101);
	  }
	  
		/**
		 * Sets every tab label to the normal colour, then the label for nShowPage to the highlight
		 * colour; a value outside 0 to 5 leaves all of them normal.
		 */
		public void setPageLabelColor()//切换菜单后改变字体颜色
		{
			//初始化
			textPageAll.setTextColor(getResources().getColor(R.color.SysBlack));	
			textPagePay.setTextColor(getResources().getColor(R.color.SysBlack));
			textPageDgsl.setTextColor(getResources().getColor(R.color.SysBlack));
			textPageDgjs.setTextColor(getResources().getColor(R.color.SysBlack));
			textPageBuypf.setTextColor(getResources().getColor(R.color.SysBlack));
			textPageTk.setTextColor(getResources().getColor(R.color.SysBlack));
			
			switch(nShowPage){
			case 0:
				textPageAll.setTextColor(getResources().getColor(R.color.SysYellow));	
				break;
			case 1:
				textPagePay.setTextColor(getResources().getColor(R.color.SysYellow));
				break;
			case 2:
				  textPageDgsl.setTextColor(getResources().getColor(R.color.SysYellow));
				break;
			case 3:
				 textPageDgjs.setTextColor(getResources().getColor(R.color.SysYellow));
				break;
			case 4:
				  textPageBuypf.setTextColor(getResources().getColor(R.color.SysYellow));
				break;
			case 5:
				textPageTk.setTextColor(getResources().getColor(R.color.SysYellow));
				break;
			}
		}
		
		/**
		 * Uses the counts from the last response, or the zeros set after a cancelled login. E.g.
		 * nDfk 2 and nDtk 0 highlight the payment tab icon and leave the refund icon plain.
		 */
		public void setPageIcon()//显示订单数量提示
		{
			if ( nDfk>0 )
				btnPagePay.setImageResource(R.drawable.dfknew);
			else
				btnPagePay.setImageResource(R.drawable.dfk);
			if ( nDsl>0 )
				btnPageDgsl.setImageResource(R.drawable.dslnew);
			else
				btnPageDgsl.setImageResource(R.drawable.dsl);
			if ( nDjs>0 )
				btnPageDgjs.setImageResource(R.drawable.djsnew);
			else
				btnPageDgjs.setImageResource(R.drawable.djs);
			if ( nDpf>0 )
				btnPageBuypf.setImageResource(R.drawable.dpfnew);
			else
				btnPageBuypf.setImageResource(R.drawable.dpf);
			if ( nDtk>0 )
				btnPageTk.setImageResource(R.drawable.dtknew);
			else
				btnPageTk.setImageResource(R.drawable.dtk);
		}
		
		/**
		 * Shown only for the first load and hidden again by handler messages 2 and 3.
		 */
		public void showWaitDialog() {
			layoutWait.setVisibility(View.VISIBLE);
		}	
	
		public void closeWaitDialog() {
			layoutWait.setVisibility(View.GONE);
		}	
}
