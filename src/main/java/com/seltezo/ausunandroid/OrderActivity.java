/*
 * Drives the checkout screen for the cart rows flagged xz=1 in the local SQLite database: it
 * refreshes those rows from the server, lists them with their sums, works out Yf from a
 * per-province table, submits the order and hands it on to PayActivity. Work runs on background
 * threads that report back by sending numbered messages to mHandler, which runs on the main thread
 * and is where listItem, the totals views and the buy button are changed. onCreate starts
 * updateCart and ListExpress side by side; updateCart leads to ListZl (message 1), ListZl to the
 * totals and CalcYf (message 3), ListExpress to CalcYf (message 2), and CalcYf to the final amount
 * (message 5). saveOrder needs both bGetXsdg and bGetExpress set, and once it succeeds bCartBuy
 * switches the screen from submitting to paying and makes leaving it delete the bought cart rows.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity  implements XListView.IXListViewListener{
	/**
	 * Built in onCreate on the main thread, so each message sent from the worker threads is
	 * handled there; message codes 1 to 8 carry their results back to the views.
	 */
	private Handler mHandler;
	
	TextView textTitle;
	TextView textSjName,textSjPhone,textSjAddress;
	ImageView buttonShdz;
	Button buttonBuy;
	
	/**
	 * Per-province table filled by ListExpress; CalcYf reads the province, szs and xzs strings of
	 * its entries. It stays null until that fetch succeeds.
	 */
	JSONArray jsonArrayExpress;
	ScrollView scrollView;
	
	/**
	 * Set by ListExpress only after jsonArrayExpress is parsed; while it is false CalcYf returns
	 * at once and saveOrder refuses to submit.
	 */
	boolean bGetExpress;
	/**
	 * Set by ListZl once the cart rows have been read; saveOrder refuses to submit until then.
	 */
	boolean bGetXsdg;
	/**
	 * Set when the server accepts the order (message 7). From then on the address cannot be
	 * changed, the buy button pays instead of submitting, and closing the screen deletes the xz=1
	 * cart rows.
	 */
	boolean bCartBuy;
	/**
	 * Set in onActivityResult when PayActivity reports success.
	 */
	boolean bCartPay;
	
	
	/**
	 * Order totals. Je, Xfs, Zzs, Se and Weight are added up per row in ListZl; Yf comes from
	 * CalcYf; YfXfs, YfZzs and YfSe are worked out from Yf in message 5, where Amount is rebuilt
	 * as Je+Se+Yf+YfSe.
	 */
	double nSumJe,nSumSe,nSumWeight,nSumYf,nSumAmount,nSumXfs,nSumZzs,nSumYfXfs,nSumYfZzs;
	double nSumYfSe;
	
	/**
	 * Order number returned by the server in saveOrder and passed on to PayActivity.
	 */
	String strOrderBh;
	/**
	 * Yes/no flags holding "是" or "否", reset by saveOrder and then raised from the cart rows;
	 * strFlagKjg and strFlagZy also decide whether message 7 shows a notice before paying.
	 */
	String strFlagKjg;
	String strFlagZy;
	String strPresell;
	/**
	 * Receiver text is read from the three text views when saving; province, city and area come
	 * from the application at start and from the address screens later, and CalcYf looks up the
	 * province.
	 */
	String strSjName,strSjPhone,strSjAddress;
	String strSjProvince,strSjCity,strSjArea;
	
	TextView textSumJe;
	TextView textSumSe;
	TextView textSumWeight;
	TextView textSumYf;
	TextView textSumAmount;
	
	
	int nCurrentPage;//当前页码
	int nTotalPage;//分页总数
	
	int nScreenHeight;
	int nScreenWidth;
	
	/**
	 * Two-decimal format used for every amount shown or sent, and also for rounding in message 5
	 * and in CalcYf.
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	PopupWindow popupWindow;
	
	
	/**
	 * listItem backs the adapter and is changed only in message 3 on the main thread; ListZl fills
	 * listItemPage on its worker thread and message 3 copies it across, so the adapter's data does
	 * not change while the worker runs.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	
	MyListView listViewZl;
	
	int nCurrentRow;
	MyApplication myApp;
	
	MyAdapter listItemAdapter;
	
	/**
	 * Service numbers split on commas; with two or more of them the right button offers a choice.
	 */
	String[] strPhoneList;
	String strSelectPhone;
	/**
	 * Opened by ListZl and closed by message 3 or 4.
	 */
	XksoftWaitDialog waitDialog;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		// On versions above HONEYCOMB_MR2 the thread policy is set to permit everything, so disk
		// and network calls made on the main thread, such as the cart queries in saveOrder, are
		// not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
			android.os.StrictMode.setThreadPolicy(policy);
		}
		
		myApp=(MyApplication)getApplication();
		
        // A single number with no comma gives a one-element array.
        strPhoneList=myApp.getServicePhone().split(",");
        
		bGetExpress=false;
		bGetXsdg=false;
		nCurrentPage=1;
		bCartBuy=false;
		bCartPay=false;
		
		textTitle=(TextView)this.findViewById(R.id.textTitle);
		textTitle.setText("订单信息");
		
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		
		textSjName=(TextView)findViewById(R.id.textViewSjname);
		textSjPhone=(TextView)findViewById(R.id.textViewSjphone);
		textSjAddress=(TextView)findViewById(R.id.textViewSjaddress);
		
		textSjName.setText(myApp.getSjName());
		textSjPhone.setText(myApp.getSjPhone());
		textSjAddress.setText(myApp.getSjAddress());
		
		strSjProvince=myApp.getSjProvince();
		strSjCity=myApp.getSjCity();
		strSjArea=myApp.getSjArea();
		
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth= dm.widthPixels;
		nScreenHeight = dm.heightPixels;
		
		// Totals start at zero here; ListZl adds to them row by row.
		nSumJe=0;
		nSumSe=0;
		nSumWeight=0;
		nSumYf=0;
		nSumAmount=0;
		strOrderBh="";
		nSumYfSe=0;
		nSumXfs=0;
		nSumZzs=0;
		nSumYfXfs=0;
		nSumYfZzs=0;
		
		textSumJe=(TextView)findViewById(R.id.textSumJe);
		textSumSe=(TextView)findViewById(R.id.textSumSe);
		textSumWeight=(TextView)findViewById(R.id.textSumWeight);
		textSumYf=(TextView)findViewById(R.id.textSumYf);
		textSumAmount=(TextView)findViewById(R.id.textSumAmount);
		
		// Each key in the from array is bound to the view id at the same index; "logo" holds
		// either a drawable id or the Uri returned by returnBitMap.
		listItemAdapter = new MyAdapter(this, listItem,//listItem数据源 
                R.layout.itemorder, //ListItem的XML实现
                new String[] {"mc", "gglist", "dwlist","djlist","sllist","jelist","taxratelist","selist","weightlist","logo","zzstaxratelist"},
                new int[] {R.id.textViewItemMc,R.id.textViewItemGg,R.id.textViewItemDw,R.id.textViewItemDj,R.id.textViewItemSl,R.id.textViewItemJe,R.id.textViewItemTaxrate,R.id.textViewItemSe,R.id.textViewItemWeight,R.id.imageLogo,R.id.textViewItemZzsTaxrate}
            );
		
		
		
		mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what)
    	        {
    	        // Sent by updateCart once the cart is refreshed or found empty; restores the title
    	        // that was switched to the syncing text, then loads the rows.
    	        case 1:
    				textTitle.setText("订单信息");
					ListZl();
					break;
    	        // Sent once the per-province table is loaded. If the rows are not loaded yet,
    	        // nSumWeight is still zero and CalcYf sets Yf to 0; message 3 later calls CalcYf
    	        // again with the real weight.
    	        case 2:
    	        	CalcYf();
    	        	break;
    	        	
                case 3:
                	if(waitDialog!=null) waitDialog.close();
                	
                	// A Se total at or below the application's minimum is dropped to zero before
                	// it is shown or sent; for example with a minimum of 50, a Se of 48.00 becomes
                	// 0.
                	if(nSumSe<=Double.parseDouble(myApp.getMinSe())) nSumSe=0;
                	textSumJe.setText(df.format(nSumJe)+"元");
                	textSumSe.setText(df.format(nSumSe+nSumYfSe)+"元");
                	textSumWeight.setText(df.format(nSumWeight)+"kg");
                	// CalcYf only queues message 5, which is handled after this case returns, so
                	// by then listItem already holds the new rows whose rates message 5 reads.
                	CalcYf();

                	listItem.clear();
                	listItem.addAll(listItemPage);
                	listItemAdapter.notifyDataSetChanged();
                	
                	
         			//动作，执行ScrollView滚动到顶部
         			mHandler.post(new Runnable() {
         				public void run() {
         					scrollView.fullScroll(ScrollView.FOCUS_UP);
         				}
         			});

                	break;
                // ListZl failed; the list keeps whatever rows it showed before.
                case 4:
					if(waitDialog!=null) waitDialog.close();
                	Toast.makeText(OrderActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                	break;
                case 5:
                	// Rates come from the first row only; with no rows, YfXfs, YfZzs and YfSe keep
                	// their previous values.
                	if(listItem.size()>0)
                	{
                		String strXfsTax=listItem.get(0).get("taxrate").toString();
                		String strZzsTax=listItem.get(0).get("zzstaxrate").toString();
                		
                		// Example with Yf 20, taxrate 10.00, zzstaxrate 16.00 and Zsbl 70: YfXfs =
                		// 20/(1-0.10)*0.10 = 2.22; YfZzs = (20+2.22)*0.16*0.70 = 2.49; YfXfs is
                		// then scaled to 2.22*0.70 = 1.55, so YfSe = 4.04.
                		String strYfXfs=df.format(nSumYf/(1-Double.parseDouble(strXfsTax)*0.01)*Double.parseDouble(strXfsTax)*0.01);
                		// YfZzs uses the unscaled YfXfs, so it has to be worked out before the
                		// next line scales YfXfs by Zsbl.
                		String strYfZzs=df.format((nSumYf+Double.parseDouble(strYfXfs))*Double.parseDouble(strZzsTax)*0.01*Double.parseDouble(myApp.getZsbl())*0.01);
                		strYfXfs=df.format(Double.parseDouble(strYfXfs)*Double.parseDouble(myApp.getZsbl())*0.01);
                		String strYfSe=df.format(Double.parseDouble(strYfXfs)+Double.parseDouble(strYfZzs));
                		
                		nSumYfXfs=Double.parseDouble(strYfXfs);
                		nSumYfZzs=Double.parseDouble(strYfZzs);
                		nSumYfSe=Double.parseDouble(strYfSe);
                	}
                	
                	// Continuing the example, Je 100, Se 5, Yf 20 and YfSe 4.04 give an amount of
                	// 129.04.
                	nSumAmount=nSumJe+nSumSe+nSumYf+nSumYfSe;
                	
                	textSumYf.setText(df.format(nSumYf)+"元");
                	textSumSe.setText(df.format(nSumSe+nSumYfSe)+"元");
                	textSumAmount.setText(df.format(nSumAmount)+"元");
                	break;
                // updateCart failed; no message 1 follows, so ListZl does not run and saveOrder
                // keeps reporting that syncing is in progress.
                case 6:
                	Toast.makeText(OrderActivity.this, "同步更新时出现错误!", Toast.LENGTH_LONG).show();  
                	break;
                // The order was accepted; the new label makes the button's click handler call
                // payOrder instead of saveOrder, and the address picker is hidden.
                case 7:
	                bCartBuy=true;
	                buttonBuy.setText("在线支付");
	                buttonBuy.setEnabled(true);
	                buttonShdz.setVisibility(View.GONE);
	                Toast.makeText(OrderActivity.this, "订单提交成功!", Toast.LENGTH_LONG).show();	                
	                // Only an order with no Kjg row and at least one Zy row shows the notice
	                // first, and payOrder runs once it is confirmed; both flags were set by
	                // saveOrder before this message was sent.
	                if(strFlagKjg.equals("否") && strFlagZy.equals("是"))
	                {
	                	XksoftAlertDialog builder = new XksoftAlertDialog(OrderActivity.this).builder();
						builder.setTitle("提示");
						builder.setMsg("亲!这是海外直邮订单，需要上传收货人的身份证图片，如果收货地址中没有上传身份证图片的话，请上传！");				
						builder.setPositiveButton("确定", new OnClickListener() {
			         		 public void onClick(View v) {
			         			payOrder();						
			         		 }});
			 			builder.show();
	                	
	                }
	                else
	                {
	                	payOrder();
	                }

	                break;
                case 8:
	                // Re-enables the button that saveOrder disabled, so the user can submit again.
	                buttonBuy.setEnabled(true);
	                String strMsg="订单提交失败，请重试!";
	                new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg(strMsg).setPositiveButton("确定", null).show();
	                break;
    	        }
                super.handleMessage(msg);
            }
        };
		
		ImageButton buttonClose=(ImageButton)this.findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// After a successful submit the bought rows are removed from the cart and
				// RESULT_OK is returned to the caller; before that the cart is left as it is.
				if(bCartBuy)
				{
					//清空已购产品
	        		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
	        		String strSql="delete from cart where xz=1";
	        		db.execSQL(strSql);
	        		db.close();
					
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});
		
		buttonBuy=(Button)this.findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The label decides the action: until message 7 changes it a click submits, and
				// after that a click pays for the order already saved.
				if(buttonBuy.getText().equals("提交订单"))
					saveOrder();
				else
					payOrder();
			}
		});
		
		ImageButton buttonRight=(ImageButton)this.findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		        // With two or more numbers a single-choice dialog picks one, starting on the
		        // first; otherwise the whole service phone string is dialled. ACTION_DIAL only
		        // fills in the dialer, and the user still places the call.
		        if(strPhoneList.length>=2)
		        {
			    	strSelectPhone=strPhoneList[0];//对话框默认选中第一个号码
			    	AlertDialog.Builder builder=new AlertDialog.Builder(OrderActivity.this);
				    builder.setTitle("请选择号码");  
					builder.setIcon(android.R.drawable.ic_dialog_info);  

					//    设置一个下拉的列表选择项   　　   
					builder.setSingleChoiceItems(strPhoneList, 0,    
					  new DialogInterface.OnClickListener() {       
					      public void onClick(DialogInterface dialog, int which)    {
					    	  strSelectPhone=strPhoneList[which];
					      } });

				    builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) { 
					    	  dialog.dismiss();
							  Intent intent = new Intent();
							  intent.setAction(Intent.ACTION_DIAL);
							  intent.setData(Uri.parse("tel:"+strSelectPhone));
							  startActivity(intent);

					      }
					});    
				  
				    builder.setNegativeButton("取  消", null);
					
					 builder.create().show();
		        }
		        else
		        {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));
					startActivity(intent);
		        }
			}
		});
		
		listViewZl = (MyListView) findViewById(R.id.listViewZl);
		listViewZl.setAdapter(listItemAdapter);
	
		listViewZl.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
					View view,              //The view within the AdapterView that was clicked
					int position,           //The position of the view in the adapter
					long id                 //The row id of the item that was clicked
			) {
				if(position>=listItem.size())
            	{
            		System.out.println("found index>size error");
            		return;
            	}
				nCurrentRow=position;
			}
		});

		buttonShdz=(ImageView)this.findViewById(R.id.imageViewMore);
		buttonShdz.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
        		// Once the order is saved the address is fixed, so the picker does not open;
        		// result 101 is handled in onActivityResult.
        		if(!bCartBuy)
        		{
					//更改收货地址，跳转到选择收货地址的画面
		        	Intent intent = new Intent();
		    		intent.setClass(OrderActivity.this, SelDzActivity.class);
		    		startActivityForResult(intent,101);
        		}
			
			}
		});
		
		
		
		
        // The title shows the syncing text until message 1 resets it. updateCart and ListExpress
        // run at the same time and either may finish first.
        textTitle.setText("订单同步更新中...");
		updateCart();
		ListExpress();
	}

	
	/**
	 * Reads the selected cart rows on a worker thread into listItemPage, adding each row's Je,
	 * Xfs, Zzs, Se, Weight and Amount to the totals, then sends 3 on success or 4 on any
	 * exception. Row images are fetched inside the loop through returnBitMap, so a slow image
	 * download delays the whole list.
	 */
	public void ListZl()
	{
		//以下采用子线程的方式实现
		waitDialog = new XksoftWaitDialog(this).builder();
		waitDialog.setMsg("加载中...");
		waitDialog.show();
		
		new Thread(){
            @Override  
            public void run() {  
            	try
        		{
            		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
            		nSumJe=0;
            		listItemPage.clear();
            		Cursor c;
            		// The column order fixes the cursor indexes used below, from 0 for id through
            		// 18 for zzstaxrate; rows come grouped by sellerbh.
            		String strSql="select id,wzbh,wzmc,gg,dw,dj,sl,je,photo,se,weight,amount,taxrate,sellerbh,flagkjg,presell,xfs,zzs,zzstaxrate from cart where xz=1 order by sellerbh";
            		c=db.rawQuery(strSql, null);
            		
	        		// On an empty result the cursor sits after the last row, so the loop does not
	        		// run and an empty list is shown.
	        		c.moveToFirst();
	        		
		        	while (!c.isAfterLast()) 
		        	{
						HashMap<String, Object> map = new HashMap<String, Object>();
						//索引号
						map.put("id", c.getString(0));
						//明细标题
						map.put("mc", c.getString(2));
						map.put("bh", c.getString(1));
						map.put("gg", c.getString(3));
						map.put("dw", c.getString(4));
						// Amounts are stored as two-decimal strings; saveOrder later sends these
						// strings rather than the raw doubles.
						map.put("dj", df.format(c.getDouble(5)));
						map.put("sl", c.getString(6));
						map.put("je", df.format(c.getDouble(7)));
						map.put("photo", c.getString(8));
						map.put("se", df.format(c.getDouble(9)));
						map.put("weight", df.format(c.getDouble(10)));
						map.put("amount", df.format(c.getDouble(11)));
						map.put("taxrate", df.format(c.getDouble(12)));
						map.put("sellerbh", c.getString(13));
						map.put("flagkjg", c.getString(14));
						map.put("presell", c.getString(15));
						map.put("xfs", df.format(c.getDouble(16)));
						map.put("zzs", df.format(c.getDouble(17)));
						map.put("zzstaxrate", df.format(c.getDouble(18)));
						
						// Totals use the raw column values, so they can differ slightly from
						// adding up the rounded strings shown per row.
						nSumJe=nSumJe+c.getDouble(7);
						nSumXfs=nSumXfs+c.getDouble(16);
						nSumZzs=nSumZzs+c.getDouble(17);
						nSumSe=nSumSe+c.getDouble(9);
						nSumWeight=nSumWeight+c.getDouble(10);
						nSumAmount=nSumAmount+c.getDouble(11);
						
						map.put("gglist", "规格:"+c.getString(3));
						map.put("dwlist", "单位:"+c.getString(4));
						map.put("djlist", "单价:"+df.format(c.getDouble(5)));
						map.put("sllist", "数量:"+c.getString(6));
						map.put("jelist", "金额:"+df.format(c.getDouble(7)));
						
						map.put("selist", "税额:"+df.format(c.getDouble(9)));
						// A weight that rounds to 0.00 is shown with the free-shipping text
						// instead of a weight.
						if(df.format(c.getDouble(10)).equals("0.00"))
							map.put("weightlist", "重量:包邮");
						else
							map.put("weightlist", "重量:"+df.format(c.getDouble(10))+"kg");
						map.put("amountlist", "￥"+df.format(c.getDouble(11)));
						map.put("taxratelist", "消费税率:"+df.format(c.getDouble(12))+"%");
						map.put("zzstaxratelist", "增值税率:"+df.format(c.getDouble(18))+"%");
						
						//缩略图文件名为s+原文件名
						String strFileName="s"+c.getString(8).trim();
    					String strUrl=myApp.getServerIp()+"/wzdafj/"+strFileName;
    					// An empty photo column uses the nophoto drawable and no download is
    					// tried; otherwise returnBitMap gives a local Uri, or null if storage or
    					// the download fails.
    					if(c.getString(8).trim().equals(""))
    						map.put("logo", R.drawable.nophoto);
    					else
    						map.put("logo", returnBitMap(strUrl,"wzdafj",strFileName));
    					
						//将明细加入到listItemPage队列
						listItemPage.add(map);
						
						c.moveToNext();
		        	}
	        		
	        		c.close();
	        		db.close();

	        		// Set only on success; message 4 leaves it as it was.
	        		bGetXsdg=true;
	        		mHandler.sendEmptyMessage(3);
        		}
        		catch (Exception e)
        		{ 
        			e.printStackTrace();
        			mHandler.sendEmptyMessage(4);
        		}
            }
		}.start();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
		
	/**
	 * Counts and items come from the outer listItem, which is the same list given to the
	 * constructor, so notifyDataSetChanged in message 3 redraws the new rows. Item ids are simply
	 * the positions.
	 */
	public class MyAdapter extends SimpleAdapter{

        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        
        public int getCount() {  
            return listItem.size();  
        }  
  
        public Object getItem(int position) {  
            return listItem.get(position);  
        }  
  
        public long getItemId(int position) {  
            return position;  
        }  
          
        public View getView(int position, View convertView, ViewGroup parent) {  
        	View view = super.getView(position, convertView, parent);
        	
            return view;  
        } 
	}
	
	
	/**
	 * Returns a local file Uri for the image, downloading it into <external storage>/seltezo/<dir>/
	 * the first time. It returns null when storage is not mounted, when the name would escape the
	 * folder, or when the download fails.
	 */
	public Uri returnBitMap(String url,String dir,String filename) { 
		String strDir=Environment.getExternalStorageDirectory().getPath();
		
		Uri uri=null;  
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
            File mars_file=new File(strDir+"/seltezo/"+dir);
            if(!mars_file.exists()){
            	mars_file.mkdirs();  //创建文件夹 
            }
            
        	File file = new File(strDir+"/seltezo/"+dir+"/"+filename);
        	boolean bInDir;
        	// Both the final name and the tmp-prefixed name have to resolve inside the folder
        	// before anything is read or written.
        	try {
        		bInDir = isInsideDir(mars_file, file)
        				&& isInsideDir(mars_file, new File(strDir+"/seltezo/"+dir+"/"+"tmp"+filename));
        	} catch (IOException e) {
        		e.printStackTrace();
        		bInDir = false;
        	}
        	if(!bInDir)
        	{
        		return null;
        	}
	        // A file already on disk is reused without asking the server again, so a changed image
	        // keeps its old local copy.
	        if(file.exists())
	        {
            	//文件已经存在，直接返回本地文件的uri
                uri= Uri.fromFile(file);
            } 
	        else
	        {
                HttpURLConnection conn=null;
                File filetmp=null;
                InputStream is=null;
                FileOutputStream fos=null;
                try { 
                    URL myFileUrl =new URL(url);
                    conn=(HttpURLConnection)myFileUrl.openConnection();
                    // Only the connect step is limited to 5000 ms; no read timeout is set here.
                    conn.setConnectTimeout(5000);
                    conn.setDoInput(true);
                    conn.connect(); 
                    
                    // Writing to a tmp-prefixed file and renaming it at the end means the final
                    // name only appears once the whole image is written, so the exists check above
                    // does not pick up a half-written file after a failed download.
                    filetmp = new File(strDir+"/seltezo/"+dir+"/"+"tmp"+filename);
                    
                    is = conn.getInputStream();
                    fos=new FileOutputStream(filetmp);
                    
                    byte []buffer=new byte[1024];
                    int len=0;
                    
                    while((len=is.read(buffer))!=-1){
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                    conn.disconnect();
                    
                    filetmp.renameTo(file);
                    
                    uri= Uri.fromFile(file);
                    
                } catch (IOException e) { 
                    // On failure both streams and the connection are closed and the partial tmp
                    // file is removed, leaving uri null.
                    try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
                    if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
                    e.printStackTrace(); 
                } 
            } 
        } 
        else
        {
        	// This method runs on ListZl's worker thread, so the toast is posted to the main
        	// thread.
        	runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(OrderActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
        }
        
        return uri; 
	}
	
	/**
	 * Compares canonical paths, so . and .. parts and links are resolved first. The separator
	 * added to the base stops a sibling folder that shares the prefix, such as the base name plus
	 * 2, from counting as inside, and the base folder itself does not count either.
	 */
	private static boolean isInsideDir(File base, File f) throws IOException {
		String strBase = base.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(strBase);
	}
	
	
	/**
	 * Required by XListView.IXListViewListener; no refreshing or paging is done here.
	 */
	@Override
	public void onRefresh() {
	}


	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Starts PayActivity with the order number, the Kjg flag and the total; the result comes back
	 * to onActivityResult as request 201. It relies on strOrderBh from saveOrder and nSumAmount
	 * from message 5.
	 */
	public void payOrder()
	{
        Intent intent = new Intent();
		Bundle bundle = new Bundle();
			
		bundle.putString("FlagKjg", strFlagKjg);		
		bundle.putString("OrderBh", strOrderBh);
		// Sent as nSumAmount formatted to two decimals, the same value shown in textSumAmount.
		bundle.putString("OrderJe", df.format(nSumAmount));

		intent.putExtras(bundle);
		intent.setClass(OrderActivity.this, PayActivity.class);
		startActivityForResult(intent, 201);	
	}
	
	/**
	 * Checks run on the main thread in order: rows loaded, Yf table loaded, rows present, address
	 * complete, Kjg limit. Any failure shows a dialog or opens the address screen and returns;
	 * only then is the order posted on a worker thread, which answers with message 7 or 8.
	 */
	public void saveOrder()
	{
    	//提交订单
		strFlagKjg="否";
		strPresell="否";
		strFlagZy="否";
		
		if(!bGetXsdg)
		{
	        String strMsg="亲！数据正在更新同步中，请稍候再试！";
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg(strMsg).setPositiveButton("确定", null).show();
	        return;
		}
		
		if(!bGetExpress)
		{
	        String strMsg="亲！正在获取运费数据中，请稍候再试！";
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg(strMsg).setPositiveButton("确定", null).show();
	        return;
		}
		
		if(listItem.size()<1)
		{
	        String strMsg="亲！还没从购物车中选择商品呢！";
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg(strMsg).setPositiveButton("确定", null).show();
	        return;
		}
		
		//判断收货地址是否填写完毕
		strSjName=textSjName.getText().toString();
		strSjPhone=textSjPhone.getText().toString();
		strSjAddress=textSjAddress.getText().toString();

		// If any of these is empty the user is sent to SetShdzActivity (request 103) to fill in an
		// address, instead of being shown a message.
		if(strSjName.equals("") || strSjPhone.equals("") || strSjAddress.equals("") || strSjProvince.equals(""))
        {
			//转向收货地址选择
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("RecId", "");
			intent.putExtras(bundle);
			intent.setClass(OrderActivity.this, SetShdzActivity.class);
			startActivityForResult(intent,103);
			
			return;
        }
		
		if(strSjName.equals(""))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("收货人不能为空！").setPositiveButton("确定", null).show();
	        return;
		}
		
		if(strSjPhone.equals(""))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("收货人电话不能为空！").setPositiveButton("确定", null).show();
	        return;
		}
		
		if(strSjAddress.equals(""))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("收货人地址不能为空！").setPositiveButton("确定", null).show();
	        return;
		}
		
		if(strSjProvince.equals(""))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("收货省份不能为空！").setPositiveButton("确定", null).show();
	        return;
		}
		
		// City is not part of the redirect test above, so an empty city reaches this message.
		if(strSjCity.equals(""))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("收货城市不能为空！").setPositiveButton("确定", null).show();
	        return;
		}
		
		//判断跨境购限额是否超标
		int nSl=0;
		// These queries run on the main thread against the same cart table that ListZl read.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		Cursor c;
		String strSql="SELECT sum(sl) sl FROM cart WHERE xz=1";	
		c=db.rawQuery(strSql, null);
		c.moveToFirst();
		
		nSl=Integer.parseInt(c.getString(0));
		c.close();

		//用于判断是否跨境购订单
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagkjg='是'", null);
		c.moveToFirst();
		// One matching row is enough to mark the whole order; count(*) returns a row even when
		// nothing matches, so moveToFirst finds a value.
		if(Integer.parseInt(c.getString(0))>=1) strFlagKjg="是";
		c.close();
		
		//用于判断是否预售订单
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and presell='是'", null);
		c.moveToFirst();
		if(Integer.parseInt(c.getString(0))>=1) strPresell="是";
		c.close();
		
		//用于判断直邮订单
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagzy='是'", null);
		c.moveToFirst();
		if(Integer.parseInt(c.getString(0))>=1) strFlagZy="是";
		
		c.close();
		db.close();
		
		// The limit applies only when some row is Kjg and compares the goods total nSumJe, without
		// Se or Yf, to getMaxJe; with a maximum of 2000, a Je of 2000.01 is rejected and 2000.00
		// is accepted.
		if(strFlagKjg.equals("是") && nSumJe>Double.parseDouble(myApp.getMaxJe()))
		{
	        new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("亲！跨境购每个订单金额不能超过:"+myApp.getMaxJe()+"元！").setPositiveButton("确定", null).show();
	        return;
		}
		
		//以下采用子线程的方式实现
		buttonBuy.setEnabled(false);
        new Thread() {  
            @Override  
            public void run() {  
                try
                {    
            		JSONArray array = new JSONArray();//创建JSON数组   
            		JSONObject jsonobject;//创建一个JSON对象   
            		
	            	// Per-row values come from the listItem maps, so amounts go out as the
	            	// two-decimal strings built in ListZl.
	            	for(int i=0;i<listItem.size();i++)
	        		{
	            		jsonobject = new JSONObject();//此处至关重要，必须要放到循环内，否则array里面每条记录都是重复的   
	            		jsonobject.put("wzbh", listItem.get(i).get("bh").toString());   
	            		jsonobject.put("wzmc", listItem.get(i).get("mc").toString());   
	            		jsonobject.put("gg", listItem.get(i).get("gg").toString());   
	            		jsonobject.put("dw", listItem.get(i).get("dw").toString()); 
	            		jsonobject.put("dj", listItem.get(i).get("dj"));   
	            		jsonobject.put("sl", listItem.get(i).get("sl"));   
	            		jsonobject.put("je", listItem.get(i).get("je"));  
	            		jsonobject.put("xfs", listItem.get(i).get("xfs"));  
	            		jsonobject.put("zzs", listItem.get(i).get("zzs"));  
	            		jsonobject.put("se", listItem.get(i).get("se"));  
	            		jsonobject.put("weight", listItem.get(i).get("weight"));
	            		jsonobject.put("amount", listItem.get(i).get("amount"));
	            		jsonobject.put("photo", listItem.get(i).get("photo").toString()); 
	            		jsonobject.put("sellerbh", listItem.get(i).get("sellerbh").toString());
	            		array.put(jsonobject);   
	        		} 
	            	
	            	String strGoodsJson=array.toString();   
	            	
            		BasicNameValuePair paramGoods = new BasicNameValuePair( "goods",strGoodsJson);
            		BasicNameValuePair paramBuyer = new BasicNameValuePair("buyer", myApp.getLoginBh());
            		BasicNameValuePair paramSjName = new BasicNameValuePair("sjname", strSjName);
            		BasicNameValuePair paramSjPhone = new BasicNameValuePair("sjphone", strSjPhone);
            		BasicNameValuePair paramSjAddress = new BasicNameValuePair("sjaddress", strSjAddress);
            		BasicNameValuePair paramBz = new BasicNameValuePair("bz","");
            		BasicNameValuePair paramProvince = new BasicNameValuePair("province", strSjProvince);
            		BasicNameValuePair paramCity = new BasicNameValuePair("city", strSjCity);
            		
            		BasicNameValuePair paramArea = new BasicNameValuePair("area", strSjArea);
            		BasicNameValuePair paramAgent = new BasicNameValuePair("agentbh", myApp.getAgentBh());
            		BasicNameValuePair paramKjg = new BasicNameValuePair("flagkjg", strFlagKjg);
            		BasicNameValuePair paramJe = new BasicNameValuePair("je", df.format(nSumJe));
            		// The Se, Xfs and Zzs totals sent include the Yf parts from message 5, so Se
            		// matches the amount on screen.
            		BasicNameValuePair paramSe = new BasicNameValuePair("se", df.format(nSumSe+nSumYfSe));
            	
            		BasicNameValuePair paramWeight = new BasicNameValuePair("weight", df.format(nSumWeight));
            		BasicNameValuePair paramYf = new BasicNameValuePair("yf", df.format(nSumYf));
            		BasicNameValuePair paramAmount = new BasicNameValuePair("amount", df.format(nSumAmount));
            		BasicNameValuePair paramJsrbh = new BasicNameValuePair("jsrbh", myApp.getJsrBh());
            		BasicNameValuePair paramPresell = new BasicNameValuePair("presell", strPresell);
            		
            		BasicNameValuePair paramFlagZy = new BasicNameValuePair("flagzy", strFlagZy);
            		BasicNameValuePair paramBuysrc = new BasicNameValuePair("buysrc","1");
            		
            		BasicNameValuePair paramXfs = new BasicNameValuePair("xfs", df.format(nSumXfs+nSumYfXfs));
            		BasicNameValuePair paramZzs = new BasicNameValuePair("zzs", df.format(nSumZzs+nSumYfZzs));
            		
            		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            	    nameValuePairs.add(paramGoods);
            	    nameValuePairs.add(paramBuyer);
            	    nameValuePairs.add(paramSjName); 
            	    nameValuePairs.add(paramSjPhone);
            	    nameValuePairs.add(paramSjAddress);
            	    nameValuePairs.add(paramBz);
            	    nameValuePairs.add(paramProvince); 
            	    nameValuePairs.add(paramCity);   
            	    
            	    nameValuePairs.add(paramArea);
            	    nameValuePairs.add(paramAgent);
            	    nameValuePairs.add(paramKjg); 
            	    nameValuePairs.add(paramJe);
            	    nameValuePairs.add(paramSe);
            	    
            	    nameValuePairs.add(paramWeight);
            	    nameValuePairs.add(paramYf); 
            	    nameValuePairs.add(paramAmount);
            	    nameValuePairs.add(paramJsrbh); 
            	    nameValuePairs.add(paramPresell);
            	    
            	    nameValuePairs.add(paramFlagZy);
            	    nameValuePairs.add(paramBuysrc); 
            	    
            	    nameValuePairs.add(paramXfs); 
            	    nameValuePairs.add(paramZzs); 
	
            	    String baseUrl =myApp.getServerIp()+"/xsdgAction!MobileSave.action";

		            // Form fields are URL-encoded as UTF-8, so the Chinese flag values and address
		            // text reach the server intact.
		            HttpEntity httpEntity =new UrlEncodedFormEntity(nameValuePairs,"UTF-8") ;
		            HttpPost httpPost=new HttpPost(baseUrl);
		            httpPost.setEntity(httpEntity);
		            
		            HttpClient httpClient=new DefaultHttpClient();
		            
		            HttpResponse httpResponse=httpClient.execute(httpPost);
		            
		            HttpEntity resultEntity=httpResponse.getEntity();
		        	String resultString=EntityUtils.toString(resultEntity, "UTF-8");
		        	
		        	// The reply has to be a JSON object with sOrderBh and sSuccess; a missing key
		        	// or a non-JSON reply throws and is handled like a failure with message 8. The
		        	// order number is stored before the success check.
		        	JSONObject jsonobjectTest= new JSONObject(resultString);
		        	strOrderBh=jsonobjectTest.getString("sOrderBh");
		            if(jsonobjectTest.getString("sSuccess").equals("true"))
		            {
        	    		//通知pay activity 付款
		                mHandler.sendEmptyMessage(7);
		            }
		            else
		            {
		            	mHandler.sendEmptyMessage(8);
		            }
                }  
                catch (Exception e)
                {
                	e.printStackTrace();
                	mHandler.sendEmptyMessage(8);
                }  
            }
        }.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled. 101 and 103 bring back an address and rerun CalcYf,
		// since Yf depends on the province; 201 brings the payment result.
		if (resultCode == Activity.RESULT_OK) 
		{
               if(requestCode==101)	   
               {
            	    // From SelDzActivity; the returned Address is shown as it is.
            	    Bundle b = data.getExtras();  //data为Activity B返回的Intent

            	    textSjName.setText(b.getString("Name"));
            	    textSjPhone.setText(b.getString("Phone"));
            	    textSjAddress.setText(b.getString("Address"));
            	    strSjProvince=b.getString("Province");
            	    strSjCity=b.getString("City");
            	    strSjArea=b.getString("Area");
            	    
            	    CalcYf();
               }
               
               if(requestCode==201)	   
               {
            	   // From PayActivity: PayOk 1 removes the bought rows from the cart and closes
            	   // the screen with RESULT_OK, while any other value leaves the screen open so
            	   // the user can pay again.
            	   String strPayOk=data.getExtras().getString("PayOk");
            	   if(strPayOk.equals("1"))
            	   {
            		   //在线支付成功
            		   bCartPay=true;
            		   buttonBuy.setVisibility(View.INVISIBLE);
            		   
            		   //清空已购产品
                	   SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                	   String strSql="delete from cart where xz=1";
                	   db.execSQL(strSql);
                	   db.close();
               		
                	   setResult(Activity.RESULT_OK);
                	   finish();
            	   }
               }
               
               if(requestCode==103)	   
               {	            	   
	            	// From SetShdzActivity; here the shown address is built by joining province,
	            	// city, area and the street part.
	            	Bundle b = data.getExtras();  //data为Activity B返回的Intent
	            	String strName=b.getString("Name");
					String strPhone=b.getString("Phone");
					String strAddress=b.getString("Address");
					strSjProvince=b.getString("Province");
					strSjCity=b.getString("City");
					strSjArea=b.getString("Area");
					
					textSjName.setText(strName);
	                textSjPhone.setText(strPhone);
	                textSjAddress.setText(strSjProvince+strSjCity+strSjArea+strAddress);
	                CalcYf();
               }
               
               
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Sends the wzbh and sl of each selected cart row to the server and applies the reply to the
	 * cart table on a worker thread: rows still on sale get their names, prices, taxes, weight,
	 * photo, flags and sellerbh replaced, and the rest are deleted. It ends with message 1, which
	 * loads the list, or with message 6 on any exception.
	 */
	public void updateCart()
	{
		//以下采用子线程的方式实现
        new Thread() {  
            @Override  
            public void run() {  
                try
                {    
                	//更新订单明细的信息
                	String strGoodsJson;
                	BasicNameValuePair paramGoods;
                	JSONObject jsonobject;
                	
                	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                	
                	Cursor c;
            		
                	String strSql="select id,wzbh,sl from cart where xz=1";
            		c=db.rawQuery(strSql, null);
	        		c.moveToFirst();
	        		JSONArray array = new JSONArray();//创建JSON数组  
		        	while (!c.isAfterLast()) 
		        	{
			    		jsonobject = new JSONObject();//创建一个JSON对象  
			    		
			    		try {
			    			jsonobject.put("bh", c.getString(1));   
				    		jsonobject.put("sl", c.getString(2)); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		array.put(jsonobject); 
			    		c.moveToNext();
			    		
		        	}
					
					c.close();
					// With no selected rows there is nothing to refresh, so the list is loaded
					// straight away and shows empty.
					if(array.length()<1)
					{
						mHandler.sendEmptyMessage(1);
						return;
					}
					
					strGoodsJson=array.toString();   
					paramGoods = new BasicNameValuePair( "goods",strGoodsJson);
					
					List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
					nameValuePairs.add(paramGoods);
		
					String baseUrl=myApp.getServerIp()+"/wzdaAction!MobileUpdate.action";
			        HttpEntity httpEntity =new UrlEncodedFormEntity(nameValuePairs,"UTF-8") ;
			        HttpPost httpPost=new HttpPost(baseUrl);
			        httpPost.setEntity(httpEntity);
			            
		            HttpClient httpClient=new DefaultHttpClient();
		            HttpResponse httpResponse=httpClient.execute(httpPost);
		            
		            HttpEntity resultEntity=httpResponse.getEntity();
		        	String resultString=EntityUtils.toString(resultEntity, "UTF-8");
		        	
		        	// The reply has to be a JSON array; the fields ending in s carry the server's
		        	// values, which are stored in the cart as received.
		        	JSONArray jsonArray = new JSONArray(resultString);
		        	JSONObject objTest; 
		        	
		        	String strTmpWzbh,strTmpWzmc,strTmpGg,strTmpDw,strTmpDj,strTmpTaxrate,strTmpWeight,strTmpJe,strTmpSe,strTmpAmount,strTmpPhoto;
		        	String strTmpOnsail,strTmpZzsTaxrate,strTmpFlagkjg,strTmpPresell,strTmpFlagzy,strTmpSellerbh;
		        	String strTmpXfs,strTmpZzs;
		        	
		        	for(int i=0;i<jsonArray.length();i++)
		        	{
	        			objTest=jsonArray.getJSONObject(i);
	        			strTmpWzbh=objTest.getString("bh");
	        			strTmpWzmc=objTest.getString("mc");
	        			strTmpGg=objTest.getString("gg");
	        			strTmpDw=objTest.getString("dw");
	        			strTmpDj=objTest.getString("djs");
	        			strTmpTaxrate=objTest.getString("taxrates");
	        			strTmpZzsTaxrate=objTest.getString("zzstaxrates");
	        			strTmpWeight=objTest.getString("weights");
	        			strTmpJe=objTest.getString("jes");
	        			strTmpXfs=objTest.getString("xfss");
	        			strTmpZzs=objTest.getString("zzss");
	        			strTmpSe=objTest.getString("ses");
	        			strTmpAmount=objTest.getString("amounts");
	        			strTmpPhoto=objTest.getString("photo");
	        			strTmpOnsail=objTest.getString("onsail");
	        			
	        			strTmpFlagkjg=objTest.getString("flagkjg");
	        			strTmpPresell=objTest.getString("presell");
	        			strTmpFlagzy=objTest.getString("flagzy");
	        			
	        			strTmpSellerbh=objTest.getString("sellerbh");
	        			
	        			//不在售的明细需要做删除操作
	            		if(strTmpOnsail.equals("是"))
	            		{
			        		//执行更新
		            		db.execSQL("update cart set wzmc=?,gg=?,dw=?,dj=?,je=?,xfs=?,zzs=?,se=?,amount=?,taxrate=?,zzstaxrate=?"+
		            		",weight=?,photo=?,flagkjg=?,presell=?,flagzy=?,sellerbh=? where wzbh=?",
		            		new Object[]{strTmpWzmc,strTmpGg,strTmpDw,strTmpDj,strTmpJe,strTmpXfs,strTmpZzs,strTmpSe,strTmpAmount,strTmpTaxrate,strTmpZzsTaxrate,
		            		strTmpWeight,strTmpPhoto,strTmpFlagkjg,strTmpPresell,strTmpFlagzy,strTmpSellerbh,strTmpWzbh});
	            		}
	            		else
	            		{
	            			//删除之
	            			db.execSQL("delete from cart where wzbh=?", new Object[]{strTmpWzbh});
	            		}	        			
		        	}
		        	
		        	// Rows are matched by wzbh alone, so every cart row with that wzbh is updated
		        	// or deleted, whether selected or not.
		        	db.close();
		        	mHandler.sendEmptyMessage(1);
                }  
                catch (Exception e)
                {
                	e.printStackTrace();
                	mHandler.sendEmptyMessage(6);
                }  
            }
        }.start();
	}	
	

	
	/**
	 * Fetches the per-province table with a GET on a worker thread, stores it in jsonArrayExpress
	 * and sets bGetExpress before sending message 2. On failure nothing is sent, so CalcYf keeps
	 * returning early and saveOrder keeps refusing.
	 */
	public void ListExpress()
	{
		//以下采用子线程的方式实现
        new Thread() {  
            @Override  
            public void run() {  
                try
                {    
				    String baseUrl=myApp.getServerIp()+"/expressAction!MobileList.action";
				    HttpGet httpGet=new HttpGet(baseUrl);
				    HttpClient httpClient=new DefaultHttpClient();
	            		
				    HttpResponse httpResponse=httpClient.execute(httpGet);
				    HttpEntity resultEntity=httpResponse.getEntity();
		        	String resultString=EntityUtils.toString(resultEntity, "UTF-8");
		        	
	            	jsonArrayExpress = new JSONArray(resultString);  //由网络请求返回的数据
	            	bGetExpress=true;
	            	
                	mHandler.sendEmptyMessage(2);	
                }  
                catch (Exception e)
                {
                	e.printStackTrace();
                }  
            }
        }.start();
	}
	
	
	/**
	 * Works out nSumYf and, on each return path past the first check, sends message 5 so the
	 * totals refresh even when Yf falls back to 0. It is called from messages 2 and 3 and from
	 * onActivityResult, all on the main thread, which the dialog it may show needs.
	 */
	public void CalcYf()
	{
		if(!bGetExpress) return;
		
		// A total under 0.001 kg, such as an order made only of rows with zero weight, has no Yf.
		if(nSumWeight<0.001)
		{
	        nSumYf=0;
        	mHandler.sendEmptyMessage(5);	
			return;
		}
		
		if(jsonArrayExpress==null || jsonArrayExpress.length()<1)
		{
            nSumYf=0;
        	mHandler.sendEmptyMessage(5);	
			return;
		}
		
		if(strSjProvince.equals(""))
		{
            nSumYf=0;
        	mHandler.sendEmptyMessage(5);	
			return;
		}
		
        String strSz="",strXz="";
        JSONObject jsonobject;
        // The first entry whose trimmed province equals strSjProvince is used; an entry that
        // cannot be read is logged and skipped.
        for(int i=0;i<jsonArrayExpress.length();i++){   
   
                //遍历JSONArray数组，得到的是JSONObject(键值对对象)   
                try {
					jsonobject = jsonArrayExpress.getJSONObject(i);
					if(jsonobject.getString("province").trim().equals(strSjProvince))
					{
						strSz=jsonobject.getString("szs").trim();
						strXz=jsonobject.getString("xzs").trim();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}   

        }
        
		// No match, or a match with an empty szs or xzs, shows a notice and uses 0.
		if(strSz.isEmpty() || strXz.isEmpty())
		{
            new XksoftAlertDialog(OrderActivity.this).builder().setTitle("提示").setMsg("找不到此省份对应的快递费用").setPositiveButton("确定", null).show();
            nSumYf=0;
        	mHandler.sendEmptyMessage(5);	
			return;
		}
        
		//计算公式为:首重+(总重量向上取整-1)*续重
		if(nSumWeight<=1)
		{
			// Up to 1 kg costs szs alone; for example 0.80 kg with szs 10 gives 10.
			nSumYf=Double.parseDouble(strSz);
		}
		else
		{
			// Example: 2.30 kg formats as 2.30, giving whole part 2 plus 1 for the nonzero
			// decimals, so nWeight is 3, and with szs 10 and xzs 5 Yf is 10+5*(3-1)=20. Exactly
			// 2.00 kg gives nWeight 2 and Yf 15; 2.004 kg formats as 2.00 and also counts as 2.
			String strWeight=df.format(nSumWeight);
			//取整数部分，有小数则进一

			String strZs=strWeight.substring(0, strWeight.indexOf("."));  
			String strXs ;
			if(strWeight.substring(strWeight.indexOf("."),strWeight.length()).equals(".00"))
				strXs="0";
			else
				strXs="1";

			int nWeight=Integer.parseInt(strZs)+Integer.parseInt(strXs);
			nSumYf=Double.parseDouble(strSz)+Double.parseDouble(strXz)*(nWeight-1);
		}

    	mHandler.sendEmptyMessage(5);	
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Back after a successful submit clears the bought rows and sets RESULT_OK, as the close
     * button does; the super call then handles the key as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(bCartBuy)
        	{
        		//清空已购产品
        		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
        		String strSql="delete from cart where xz=1";
        		db.execSQL(strSql);
        		db.close();
        		setResult(Activity.RESULT_OK);
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

}
