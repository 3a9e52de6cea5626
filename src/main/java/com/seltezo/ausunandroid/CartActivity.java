/*
 * Shows the shopping cart stored in a local SQLite table, lets the user change quantities, tick or
 * untick rows and delete items, and then starts an order. On start it posts each row's product
 * code and quantity to the server, rewrites or deletes local rows from the reply, and then reloads
 * the list from the table. Both of these steps run on worker threads and report back through
 * mHandler by message number. Row buttons and checkboxes write straight to the cart table and keep
 * the running total nSumJe in step with the selected rows. saveOrder checks the selected rows
 * against mixing and limit rules before it opens the login or order screen, and a successful order
 * triggers a reload.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends Fragment implements XListView.IXListViewListener {
	
	/**
	 * Rows the adapter displays. Each map holds raw values (id, bh, dj, sl, je, xz) plus prefixed
	 * display strings bound by the adapter keys. It is only changed on the UI thread.
	 */
	ArrayList<HashMap<String, Object>>  listItem=new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows built by ListZl on its worker thread. Handler case 3 copies them into listItem, so the
	 * adapter never reads a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
	XListView listViewZl;
	/**
	 * Receives numbered messages: 1 sync finished, 2 sync failed, 3 list built, 4 list build
	 * failed, 6 row deleted, 7 quantity changed.
	 */
	private Handler mHandler;            //handler
	MyAdapter listItemAdapter;      
	LinearLayout layoutWait;
	LinearLayout layoutHj;
	Button buttonRight;
	
	PopupWindow popupWindow;
	/**
	 * Sum of je over rows whose xz is "1". ListZl, checkAll and unCheckAll rebuild it from
	 * scratch, while the row handlers add or subtract single amounts.
	 */
	double nSumJe;                  //合计金额
	/**
	 * Always two decimals, e.g. 12.5 becomes "12.50". dj and je are kept in listItem in this form
	 * and parsed back with Double.parseDouble for arithmetic.
	 */
	DecimalFormat df =new DecimalFormat("0.00");
	MyApplication myApp;  //全局类
	TextView textSumJe;                 //合计金额TextView
	TextView textTitle;                 //标题TextView 
	int nCurrentPage;                   //当前页
	int nTotalPage;                     //总页数
	/**
	 * Index into listItem of the row last acted on. The delete handler sets it before sending
	 * message 6, and case 6 removes exactly that index.
	 */
	int nCurrentRow;                    //当前点击的行号
	int nScreenWidth;                   //屏幕宽度 
	int nScreenHeight;                  //屏幕高度
	
	/**
	 * Built by splitting the service phone setting on commas. An empty setting still yields one
	 * empty entry.
	 */
	String[] strPhoneList;              //服务电话列表
	String strSelectPhone;              //选择的电话
	/**
	 * saveOrder sets this and the next two flags to "是" when any selected row carries the matching
	 * flag, otherwise to "否".
	 */
	String strFlagKjg;                  //提交数据时是否有跨境购
	String strPresell;
	String strFlagZy;
		
	public CartActivity() {
		super();
	}

	
    /**
     * Only inflates the layout. All view lookups and listeners are set up in onActivityCreated,
     * which needs getView() to return this view.
     */
    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_cart,container, false);	
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplication();
		// With no comma the array has length 1, so the dial button takes its single-number branch
		// and dials the whole setting.
		strPhoneList=myApp.getServicePhone().split(","); //服务电话转成数组格式
		
		//设置全局值		
		nCurrentPage=1;
		// Reset to "否" on each start until saveOrder finds selected rows flagged otherwise.
		strFlagKjg="否";
		strPresell="否";
		
		layoutWait=(LinearLayout)getView().findViewById(R.id.layoutWait);
		textTitle=(TextView)getView().findViewById(R.id.textTitle);	
		textTitle.setText("购物车");
		
		//初始化listItemAdapter
		listItemAdapter = new MyAdapter(
				getActivity(), 
				listItem,           
				R.layout.itemcart,   
				new String[] {"mc","gglist","dwlist","djlist","sllist","jelist","logo","taxratelist","smlist","zzstaxratelist"},
				new int[] {R.id.textViewItemMc,R.id.textViewItemGg,R.id.textViewItemDw,R.id.textViewItemDj,R.id.textViewItemSl,R.id.textViewItemJe,R.id.imageLogo,R.id.textViewItemTaxrate,R.id.textViewItemSm,R.id.textViewItemZzsTaxrate}
		);
		
		// Placeholder total until message 3 arrives with the sum computed by ListZl.
		nSumJe=0;       //总金额重置
		textSumJe=(TextView)getView().findViewById(R.id.textSumJe); //合计金额
		textSumJe.setText("0.00元");//合计金额显示
		final ImageView imageViewCart=(ImageView)getView().findViewById(R.id.imageViewCart);
		// Hidden until message 3 finds no rows. Tapping it switches to the home tab.
		imageViewCart.setVisibility(View.GONE);
		imageViewCart.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				myApp.getmTabHost().setCurrentTabByTag("tabhome");
			}
		});
				
		layoutHj=(LinearLayout)getView().findViewById(R.id.layoutHj);
				
		// Created here on the UI thread, so every case below runs on the UI thread even when the
		// message comes from a worker thread.
		mHandler = new Handler(){
            //处理后台线程发来的消息
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            	textTitle.setText("购物车");
	            	// Sent after the server sync, and also directly when the cart is empty, so the
	            	// list is rebuilt from the local table in both cases.
	            	ListZl();
	                break;
	            case 2:
	            	Toast.makeText(getActivity(), "同步更新时出现错误!", Toast.LENGTH_LONG).show();
	            	// On sync failure only the wait layout is hidden. ListZl is not called, so the
	            	// list stays empty on first start.
	            	closeWaitDialog();
	                break;
	            case 3:
	            	closeWaitDialog();
	            	textSumJe.setText(df.format(nSumJe)+"元");//合计金额显示
	            	
	            	//更新列表数据
		      		listItem.clear();
		      		// Swap in the page built off-thread in one step before notifying the adapter.
		      		listItem.addAll(listItemPage);
		      		listItemAdapter.notifyDataSetChanged();
	      		
		      		//停止加载
	 				listViewZl.stopRefresh();					
	 				// Both indicators are stopped even though pulling is disabled, so a stray
	 				// refresh state cannot stay on screen.
	 				listViewZl.stopLoadMore();	
	 				listViewZl.setRefreshTime(new JspCalendar().getDateTime());
	 				
	 				// An empty cart shows the cart image and hides the total bar and the
	 				// select-all button; any rows restore them.
	 				if (listItem.size()<1) {
	 					imageViewCart.setVisibility(View.VISIBLE);
	 					layoutHj.setVisibility(View.GONE);
	 					buttonRight.setVisibility(View.GONE);
	 				}else {
	 					imageViewCart.setVisibility(View.GONE);
	 					layoutHj.setVisibility(View.VISIBLE);
	 					buttonRight.setVisibility(View.VISIBLE);
	 				}
	                break;
	            case 4:
	            	Toast.makeText(getActivity(), "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
	            	listViewZl.stopRefresh();			
 					listViewZl.stopLoadMore();	
 					closeWaitDialog();
	                break;
	            case 6:
	            	textSumJe.setText(df.format(nSumJe)+"元");//合计金额显示
					// Relies on nCurrentRow set by the delete click just before this message. The
					// total was already reduced in that click handler.
					listItem.remove(nCurrentRow);//删除该商品
					listItemAdapter.notifyDataSetChanged();//更新ListView					
					break;
	            case 7:
	            	textSumJe.setText(df.format(nSumJe)+"元");//合计金额显示
					// The +1/-1 handlers already edited the row map and nSumJe, so only the views
					// are redrawn here.
					listItemAdapter.notifyDataSetChanged();//更新ListView					
					break;
	            }
	         super.handleMessage(msg);
	        }
	    }; 
	    
	    Button buttonBuy=(Button)getView().findViewById(R.id.buttonBuy);
	    buttonBuy.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// All validation and the choice of next screen happen in saveOrder.
				saveOrder();
			}
		});	    
	    
		buttonRight=(Button)getView().findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label doubles as its state: "全选" means the next press selects every
				// row.
				if (buttonRight.getText().toString().equals("全选")) {
					checkAll();//全部选择
					buttonRight.setText("全不选");
				} else {
					unCheckAll();//全部不选择
					buttonRight.setText("全选");
				}
			}
		});
		
		ImageButton buttonLeft=(ImageButton)getView().findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Two or more numbers get a single-choice dialog that starts on the first.
				// Otherwise the raw setting is dialed as one number.
				if (strPhoneList.length>=2) {
					strSelectPhone=strPhoneList[0];//对话框默认选中第一个号码
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("请选择号码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setSingleChoiceItems(strPhoneList, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Remembers the picked entry until the dial button is pressed.
							strSelectPhone=strPhoneList[which];
						}
					});
					
					builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener()
					   {
						   public void onClick(DialogInterface dialog, int which) {
						    	dialog.dismiss();
						    	Intent intent = new Intent();
							    intent.setAction(Intent.ACTION_DIAL);
							    // ACTION_DIAL only opens the dialer with the number filled in; the
							    // user still places the call.
							    intent.setData(Uri.parse("tel:"+strSelectPhone));
							    startActivity(intent);
						   }
					   });
					builder.setNegativeButton("取  消", null);
					builder.create().show();
				} else {
					Intent intent = new Intent();
				    intent.setAction(Intent.ACTION_DIAL);
				    intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));
				    startActivity(intent);  
				}				
			}
		});
		// With no service number the button is made INVISIBLE, so it keeps its space in the title
		// bar.
		if (myApp.getServicePhone().isEmpty()) {
			buttonLeft.setVisibility(View.INVISIBLE);
		}
				
		listViewZl=(XListView)getView().findViewById(R.id.listViewZl);
		// Pull refresh and load-more are both turned off, so onRefresh and onLoadMore below are
		// left empty.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, //arg2为listView的位置从1开始
					int arg2, long arg3) {
				// The existing comment says arg2 starts at 1, hence the minus one. An index past
				// the end is only logged, and nCurrentRow keeps its previous value.
				int i=arg2-1;
				if (i>=listItem.size()) {
					System.out.println("found index>size error");
				} else {
					nCurrentRow=i;
				}
			}
		});
				
		// The wait layout stays up until message 2, 3 or 4. updateCart syncs first, and its
		// message 1 then starts ListZl.
		showWaitDialog();
		updateCart();
	}
	
	/**
	 * listView生成
	 */
	public void ListZl() {		
		// Runs on a worker thread because it reads the database and may download images through
		// returnBitMap.
		new Thread() {
            public void run() {
            	SQLiteDatabase db=null;
            	Cursor c=null;
            	try {
		        	db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		        	// nSumJe is rebuilt from every row's je, which matches the selection because
		        	// the next statement marks all rows selected.
		        	nSumJe=0;
		        	listItemPage.clear();
		        	// Every reload re-selects all rows, undoing any earlier unticking, so every
		        	// checkbox shows ticked afterwards.
		        	db.execSQL("update cart set xz=1");		        	
		        	// The column indexes used below follow this select order: 0 id, 1 wzbh, 2
		        	// wzmc, 3 gg, 4 dw, 5 dj, 6 sl, 7 je, 8 photo, 9 taxrate, 10 flagkjg, 11
		        	// presell, 12 flagzy, 13 zzstaxrate.
		        	c=db.rawQuery("select id,wzbh,wzmc,gg,dw,dj,sl,je,photo,taxrate,flagkjg,presell,flagzy,zzstaxrate from cart", null);
		        	for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {	        		
		        		HashMap<String, Object> map = new HashMap<String, Object>();  
		        		
		        		map.put("id",c.getString(0));//ID
		        		map.put("mc", c.getString(2));//商品名称
		        		map.put("bh", c.getString(1));//商品编号
		        		map.put("gg", c.getString(3));//商品规格
		        		map.put("dw", c.getString(4));//商品单位
		        		// dj and je go into the map as formatted strings, e.g. 12.5 as "12.50",
		        		// and the handlers later parse them back.
		        		map.put("dj", df.format(c.getDouble(5)));//商品单价
		        		map.put("sl", c.getString(6));//商品数量
		        		map.put("je", df.format(c.getDouble(7)));//商品金额
		        		map.put("photo", c.getString(8));//商品照片
		        		map.put("xz", "1");             //商品选择
		        		nSumJe=nSumJe+c.getDouble(7);   //合计金额
		        		
		        		map.put("bhlist", "编号:"+c.getString(1));
		        		map.put("gglist", "规格:"+c.getString(3));
		        		map.put("dwlist", "单位:"+c.getString(4));
		        		map.put("djlist", "单价:"+df.format(c.getDouble(5)));
		        		map.put("sllist", "数量:"+c.getString(6));
		        		map.put("jelist", "￥"+df.format(c.getDouble(7)));
		        		map.put("taxratelist", "消费税率:"+df.format(c.getDouble(9))+"%");
		        		map.put("zzstaxratelist", "增值税率:"+df.format(c.getDouble(13))+"%");
		        		String strSm="";
		        		// A flag counts only when it equals "是". For example, flagkjg "是", presell
		        		// "否" and flagzy "是" give "跨境购,直邮".
		        		if (c.getString(10).equals("是")) {
		        			strSm="跨境购";
		        		} else {
		        			strSm="非跨境购";
		        		}
		        		if (c.getString(11).equals("是")) {
		        			strSm=strSm+",预售";
		        		}
		        		if (c.getString(12).equals("是")) {
		        			strSm=strSm+",直邮";
		        		}
		        		map.put("smlist", strSm);
		        		
		        		//判断商品图标文件是否重新下载
		        		String strFileName="s"+c.getString(8).trim();	
		        		String strUrl=myApp.getServerIp()+"/wzdafj/"+strFileName;			        		
		        		// A blank photo uses the built-in placeholder. Otherwise the logo is the
		        		// cached file Uri, which is null if storage is missing or the download
		        		// failed.
		        		if (c.getString(8).trim().equals("")) {
		        			map.put("logo", R.drawable.nophoto);
		        		} else {
		        			map.put("logo", returnBitMap(strUrl,"wzdafj",strFileName));
		        		}
		        		        			            		
		            	listItemPage.add(map);
		        	}
		        	c.close();
            		db.close();	
            		// Message 3 is sent only after the cursor and database are closed and
            		// listItemPage is complete.
            		mHandler.sendEmptyMessage(3);			

            	} catch (Exception e) {
            		//SQLite数据库出现错误
					e.printStackTrace();
					if (c!=null) c.close();
					if (db!=null) db.close();
					// Any exception, including from image handling, leaves listItem unchanged and
					// reports failure through case 4.
					mHandler.sendEmptyMessage(4);
				}
            }
		}.start();
	}
	
	// 获得网络图片
	public  Uri returnBitMap(String url,String dir,String filename){
		URL myFileUrl = null;
		InputStream is=null;
		FileOutputStream fos=null;
		HttpURLConnection conn=null;
		File filetmp=null,file,mars_file;
		
		Uri uri=null;
		String strDir=Environment.getExternalStorageDirectory().getPath();
		//判断SD是否可用
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mars_file=new File(strDir+"/seltezo/"+dir);
			if(!mars_file.exists()){//判断目录是否存在
				mars_file.mkdirs();          
			}
			file=new File(strDir+"/seltezo/"+dir+"/"+filename);
			// An existing file is used as is, and no request is made.
			if (file.exists()) {
				uri = Uri.fromFile(file);
			} else {
				//保存到上持设备
				try {
					myFileUrl = new URL(url);
					conn = (HttpURLConnection) myFileUrl.openConnection();
					// The connect wait is limited to 5000 ms.
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
				    conn.connect();				
					// The download goes to a "tmp"-prefixed file and is renamed only after it is
					// fully written. This way a broken transfer never leaves a partial file under
					// the final name, which the exists check above would otherwise reuse.
					filetmp=new File(strDir+"/seltezo/"+dir+"/tmp"+filename);
					is = conn.getInputStream();//获取输入流
					fos=new FileOutputStream(filetmp);//文件输出流 				
					byte[] buffer=new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {//读取流
						fos.write(buffer, 0, len); //写入文件
					}
					is.close();
					fos.close();
					conn.disconnect();
					filetmp.renameTo(file);
					uri = Uri.fromFile(file);				
				} catch (IOException e) {
					e.printStackTrace();
					try { if (is!=null) is.close(); if (fos!=null) fos.close(); } catch (IOException e2) { }
					// After a failure, streams are closed, the connection is dropped and the
					// partial temp file is deleted.
					if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
				}
			}
		} else {
			// Called from the ListZl worker thread, so the toast is posted to the UI thread.
			getActivity().runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
		}
	 
		return uri;

	}
	   
	//下拉刷新
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}	
	
	/**
	 * Request 301 is the order screen, and on success the list is reloaded. Request 302 is login,
	 * and on success the flow continues to the order screen under 301. Other results do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			if (requestCode==301) {
				ListZl();
			} else if (requestCode==302) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderActivity.class);
				startActivityForResult(intent, 301);	
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 检查选中的商品并提交订单
	 */
	public void saveOrder() {
		boolean bCheckWz=true; //是否选择了货物
		boolean bCheckKjg=false; //是否选择了跨境购
		boolean bCheckFkjg=false; //是否选择了非跨境购
		boolean bCheckYs=false; //是否选择了预售
		boolean bCheckFys=false; //是否选择了非预售
		boolean bCheckZy=false; //是否有直邮
		boolean bCheckFzy=false; //是否有非直邮
		strFlagKjg="否";
		strPresell="否";
		strFlagZy="否";
		
		// Runs on the UI thread and looks only at rows with xz=1 in the table, not at listItem.
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		Cursor c=db.rawQuery("SELECT sum(sl) sl FROM cart WHERE xz=1",null);
		c.moveToFirst();		
		// sum() gives null when no row is selected, which is mapped to 0. Two selected rows with
		// quantities 2 and 3 give 5.
		String strSlCount=c.getString(0); //没有选中商品时为null
		int nSlCount=strSlCount==null ? 0 : Integer.parseInt(strSlCount);
		if (nSlCount<1) {
			bCheckWz=false;
		}
		c.close();
		
		// Each count query sets one flag of a pair, and a pair with both flags true means the
		// selection mixes kinds. A flag value other than 是 or 否 counts toward neither side.
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagkjg='是'",null);
		c.moveToFirst();
		if (Integer.parseInt(c.getString(0))>=1) {
			bCheckKjg=true;
			strFlagKjg="是";
		}
		c.close();
		
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagkjg='否'",null);
		c.moveToFirst();
		if (Integer.parseInt(c.getString(0))>=1) {
			bCheckFkjg=true;
		}
		c.close();
		
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and presell='是'",null);
		c.moveToFirst();
		if (Integer.parseInt(c.getString(0))>=1) {
			bCheckYs=true;
			strPresell="是";
		}
		c.close();
		
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and presell='否'",null);
		c.moveToFirst();
		if (Integer.parseInt(c.getString(0))>=1) {
			bCheckFys=true;
		}
		c.close();
		
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagzy='是'",null);
		c.moveToFirst();
		int nZyWzCount=Integer.parseInt(c.getString(0));
		if (nZyWzCount>=1) {
			bCheckZy=true;
			strFlagZy="是";
		}
		c.close();
		
		c=db.rawQuery("SELECT count(*) sl FROM cart WHERE xz=1 and flagzy='否'",null);
		c.moveToFirst();
		if (Integer.parseInt(c.getString(0))>=1) {
			bCheckFzy=true;
		}
		c.close();
		
		db.close();
		
		// The checks run in this order, and only the first one that fails is shown.
		if (!bCheckWz) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！请先选择购物车中的商品！")
			.setPositiveButton("确定", null).show();
		} else if (bCheckKjg&&bCheckFkjg) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！跨境购商品与非跨境购商品必须分开提交订单！")
			.setPositiveButton("确定", null).show();
		} else if (bCheckYs&&bCheckFys) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！预售与非预售商品必须分开提交订单！")
			.setPositiveButton("确定", null).show();
		} else if (bCheckZy&&bCheckFzy) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！直邮与非直邮商品必须分开提交订单！")
			.setPositiveButton("确定", null).show();
		} else if (bCheckKjg&&nSlCount>1&&(nSumJe>Double.parseDouble(myApp.getMaxJe()))) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！跨境购商品每个订单金额不能超过:"+myApp.getMaxJe()+"元！")
			.setPositiveButton("确定", null).show();
		} else if (bCheckZy&&(nZyWzCount>1)) {
			new XksoftAlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("亲！直邮订单只允许一种商品，不允许多种商品组合！")
			.setPositiveButton("确定", null).show();
		} else if (myApp.getLoginBh().isEmpty()){			
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 302);			
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), OrderActivity.class);
			startActivityForResult(intent, 301);	
		}						
	}
	
	
	/**
	 * 更新购物车
	 */
	public void updateCart() {
		
		// The sync runs on a worker thread and always ends in message 1 or 2.
		new Thread() {
            public void run() {
            	SQLiteDatabase db=null;
            	try {		        	
		        	db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		        	// Only product code and quantity are sent; the server supplies every other
		        	// field.
		        	Cursor c=db.rawQuery("select id,wzbh,sl from cart", null);
		        	//数据处理
		        	JSONArray array= new JSONArray();
		        	for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
		        		JSONObject jsonobject = new JSONObject();
		        		try {
							jsonobject.put("bh", c.getString(1));
			        		jsonobject.put("sl", c.getString(2));	
						} catch (JSONException e1) {
							e1.printStackTrace();
						}	
		        		array.put(jsonobject);
		        	}
		        	c.close();
		        	// An empty cart skips the network and goes straight to the reload through
		        	// message 1.
		        	if (array.length()<1) {
		        		db.close();
		        		mHandler.sendEmptyMessage(1);
		        		return;
		        	}
		        	String strGoodsJson=array.toString();
		        	
		        	//post数据
	            	String strUrl=myApp.getServerIp()+"/wzdaAction!MobileUpdate.action";
	        		// The whole array is sent as one UTF-8 form field, e.g.
	        		// goods=[{"bh":"A1","sl":"2"}].
	        		BasicNameValuePair pair=new BasicNameValuePair("goods",strGoodsJson);
	        		List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
	        		nameValuePairs.add(pair);
	        		HttpEntity httpEntity=new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	        		HttpPost httpPost=new HttpPost(strUrl);
	        		httpPost.setEntity(httpEntity);
	        		HttpClient httpClient = new DefaultHttpClient();
	        		HttpResponse httpResponse = httpClient .execute(httpPost);
		        				                		
	        		String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");//服务器返回的值
	        		
	        		//数据处理
	        		JSONArray jsonArray = new JSONArray(resultString);
		        	for (int i = 0; i < jsonArray.length(); i++) {
			        	JSONObject jsonobject = jsonArray.getJSONObject(i);
			        	
			        	String strTmpWzbh=jsonobject.getString("bh");
			        	String strTmpWzmc=jsonobject.getString("mc");
			        	String strTmpGg=jsonobject.getString("gg");
			        	String strTmpDw=jsonobject.getString("dw");
			        	String strTmpDj=jsonobject.getString("djs");
			        	String strTmpTaxrate=jsonobject.getString("taxrates");
			        	String strTmpZzsTaxrate=jsonobject.getString("zzstaxrates");
			        	String strTmpWeight=jsonobject.getString("weights");
			        	String strTmpJe=jsonobject.getString("jes");
			        	String strTmpXfs=jsonobject.getString("xfss");
			        	String strTmpZzs=jsonobject.getString("zzss");
			        	String strTmpSe=jsonobject.getString("ses");
			        	String strTmpAmount=jsonobject.getString("amounts");
			        	String strTmpPhoto=jsonobject.getString("photo");
			        	String strTmpOnsail=jsonobject.getString("onsail");
			        	String strTmpFlagkjg=jsonobject.getString("flagkjg");
			        	String strTmpPresell=jsonobject.getString("presell");
			        	String strTmpFlagzy=jsonobject.getString("flagzy");
			        	String strTmpSellerbh=jsonobject.getString("sellerbh");
			        	
			        	// A product that is on sale has its row overwritten with server values and
			        	// is re-selected; any other onsail value deletes the row. sl is never
			        	// changed here, and rows the server leaves out are untouched.
			        	if (strTmpOnsail.equals("是")) {//如果在售
			        		db.execSQL("update cart set xz=1,wzmc=?,gg=?,dw=?"
			        				+",dj=?,je=?,xfs=?,zzs=?,se=?"
			        				+",amount=?,taxrate=?,zzstaxrate=?,weight=?"
			        				+",photo=?,flagkjg=?,presell=?,flagzy=?,sellerbh=? "
			        				+"where wzbh=?",
			        				new Object[] {strTmpWzmc,strTmpGg,strTmpDw,
			        						strTmpDj,strTmpJe,strTmpXfs,strTmpZzs,strTmpSe,
			        						strTmpAmount,strTmpTaxrate,strTmpZzsTaxrate,strTmpWeight,
			        						strTmpPhoto,strTmpFlagkjg,strTmpPresell,strTmpFlagzy,strTmpSellerbh,strTmpWzbh});
			        	} else {//如果非在售
			        		db.execSQL("delete from cart where wzbh=?", new Object[] {strTmpWzbh});
			        	}
			        }	
		        	db.close();
		        	mHandler.sendEmptyMessage(1);
            	} catch (Exception e) {
					//同步出现错误
					e.printStackTrace();
					if (db!=null) db.close();
					mHandler.sendEmptyMessage(2);
				}
            }
		}.start();
	}
	
	
	/**
	 * 适配器
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override  
        public int getCount() {  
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
        public View getView(int position, View convertView, ViewGroup parent) {  
            // super binds the text and logo from the map keys, and the row controls are wired on
            // top of that.
            View view = super.getView(position, convertView, parent);  
            ImageButton buttonDel=(ImageButton)view.findViewById(R.id.imageButtonDel); //删除
            ImageButton buttonAddOne=(ImageButton)view.findViewById(R.id.imageButtonAddOne); //+1
            ImageButton buttonDelOne=(ImageButton)view.findViewById(R.id.imageButtonDelOne); //-1
            final CheckBox checkBoxXz=(CheckBox)view.findViewById(R.id.checkBoxXz); //选择
           
            // Each view is tagged with its position on every getView, so a recycled view's
            // handlers read the current row index at click time.
            buttonDel.setTag(position);
            buttonAddOne.setTag(position);
            buttonDelOne.setTag(position);
            checkBoxXz.setTag(position);
               
            buttonDel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {//删除
					// The amount is taken off only when the row is selected, because unselected
					// rows are not part of nSumJe.
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strTmpWzbh=listItem.get(nCurrentRow).get("bh").toString();
					String strTmpJe=listItem.get(nCurrentRow).get("je").toString();
					if (listItem.get(nCurrentRow).get("xz").toString().equals("1")) {//合计金额，如果是选择
						nSumJe=nSumJe-Double.parseDouble(strTmpJe);
					}
					SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			        db.execSQL("delete from cart where wzbh=?", new Object[] {strTmpWzbh});
			        db.close();
			        mHandler.sendEmptyMessage(6);
				}
			});
            buttonAddOne.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {//+1
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strTmpWzbh=listItem.get(nCurrentRow).get("bh").toString();
					String strTmpDj=listItem.get(nCurrentRow).get("dj").toString();
					String strTmpSl=listItem.get(nCurrentRow).get("sl").toString();
					String strTmpJe=listItem.get(nCurrentRow).get("je").toString();
					
					// Example: sl "2", dj "12.50", je "25.00" gives sl 3 and je 37.50, and a
					// selected row adds 12.50 to the total.
					int nNewSl=Integer.parseInt(strTmpSl)+1;
					double nNewJe=Double.parseDouble(strTmpJe)+Double.parseDouble(strTmpDj);
					
					listItem.get(nCurrentRow).put("sl", Integer.toString(nNewSl));
		        	listItem.get(nCurrentRow).put("je", df.format(nNewJe));
		        	listItem.get(nCurrentRow).put("sllist", "数量:"+Integer.toString(nNewSl));
		        	listItem.get(nCurrentRow).put("jelist", "￥"+df.format(nNewJe));
		        	
					if (listItem.get(nCurrentRow).get("xz").toString().equals("1")) {//合计金额，如果是选择
						nSumJe=nSumJe+Double.parseDouble(strTmpDj);
					}
					SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			        // The table updates from its own columns while the map uses the displayed
			        // strings; both add exactly one dj.
			        db.execSQL("update cart set sl=sl+1,je=je+dj where wzbh=?", new Object[] {strTmpWzbh});
			        db.close();
			        mHandler.sendEmptyMessage(7);
				}
			});
            buttonDelOne.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {//-1
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strTmpWzbh=listItem.get(nCurrentRow).get("bh").toString();
					String strTmpDj=listItem.get(nCurrentRow).get("dj").toString();
					String strTmpSl=listItem.get(nCurrentRow).get("sl").toString();
					String strTmpJe=listItem.get(nCurrentRow).get("je").toString();
					// At quantity 1 the press is ignored, so quantity never drops below 1;
					// removing the item needs the delete button.
					if (!strTmpSl.equals("1")) {
						int nNewSl=Integer.parseInt(strTmpSl)-1;
						double nNewJe=Double.parseDouble(strTmpJe)-Double.parseDouble(strTmpDj);
						
						listItem.get(nCurrentRow).put("sl", Integer.toString(nNewSl));
						listItem.get(nCurrentRow).put("je", df.format(nNewJe));
			        	listItem.get(nCurrentRow).put("sllist", "数量:"+Integer.toString(nNewSl));
			        	listItem.get(nCurrentRow).put("jelist", "￥"+df.format(nNewJe));
			        	
						if (listItem.get(nCurrentRow).get("xz").toString().equals("1")) {//合计金额，如果是选择
							nSumJe=nSumJe-Double.parseDouble(strTmpDj);
						}
						SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
						db.execSQL("update cart set sl=sl-1,je=je-dj where  wzbh=?", new Object[] {strTmpWzbh});
						db.close();
						mHandler.sendEmptyMessage(7);
					}		
				}
			});
            checkBoxXz.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {//设置点击
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strTmpXz=listItem.get(nCurrentRow).get("xz").toString();
					String strTmpWzbh=listItem.get(nCurrentRow).get("bh").toString();
					String strTmpNewXz;
					String strTmpJe=listItem.get(nCurrentRow).get("je").toString();
					// The checkbox has already toggled itself, so the map's xz decides the
					// direction. The total text is set directly, since this runs on the UI thread.
					if (strTmpXz.equals("0")) {
						nSumJe=nSumJe+Double.parseDouble(strTmpJe);
						listItem.get(nCurrentRow).put("xz", "1");
						strTmpNewXz="1";
					} else {
						nSumJe=nSumJe-Double.parseDouble(strTmpJe);
						listItem.get(nCurrentRow).put("xz", "0");
						strTmpNewXz="0";
					}
					SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			        // strTmpNewXz is only ever "0" or "1" here.
			        db.execSQL("update cart set xz="+strTmpNewXz+" where wzbh=?", new Object[] {strTmpWzbh});
			        db.close();
			        textSumJe.setText(df.format(nSumJe)+"元");
				}
			});
            
            //根据选择状态设置checkBoxXz
            if (listItem.get(position).get("xz").toString().equals("0")) {
            	checkBoxXz.setChecked(false);
			} else {
				checkBoxXz.setChecked(true);
			}            
            return view;  
        }  

	}
	
    /**
     * 全部选择
     */
    public void checkAll() {
		// The table and every map are set to selected, and the total is rebuilt from each row's
		// je, e.g. rows at 25.00 and 10.50 give 35.50.
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		db.execSQL("update cart set xz=1");
		db.close();
		nSumJe=0;
        for (int i=0;i<listItem.size();i++) {
        	listItem.get(i).put("xz", "1");
        	String strTmpJe=listItem.get(i).get("je").toString();
        	nSumJe=nSumJe+Double.parseDouble(strTmpJe);
        }        
        textSumJe.setText(df.format(nSumJe)+"元");
        listItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 全部不选择
	 */
	public void unCheckAll() {
		// Deselecting everything makes the total zero without summing any rows.
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		db.execSQL("update cart set xz=0");
		db.close();
		nSumJe=0;
        for (int i=0;i<listItem.size();i++) {
        	listItem.get(i).put("xz", "0");
        }        
        textSumJe.setText(df.format(nSumJe)+"元");
        listItemAdapter.notifyDataSetChanged();
	}
	
	//显示Dialog
	public void showWaitDialog(){
		// layoutWait overlays the screen as the wait indicator instead of a dialog.
		layoutWait.setVisibility(View.VISIBLE);
	}

	//关闭Dialog
	public void closeWaitDialog(){
		layoutWait.setVisibility(View.GONE);
	}
	
}
