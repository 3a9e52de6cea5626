/*
 * Shows a paged product list fetched from the server, filtered by the category, brand, search text
 * and two yes/no flags passed in the starting intent. ListZl turns the filters into a where clause
 * and fetches one page on a worker thread. It downloads each thumbnail through returnBitMap into
 * external storage and posts the finished page to mHandler, which replaces or extends listItem on
 * the main thread. Pull-to-refresh, load-more, the search dialog and the category picker each set
 * nCurrentPage and call ListZl. Row taps open a detail screen, whose result can lead through login
 * to the order screen, and saveCart writes items into a local SQLite cart table.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
 * Implements IXListViewListener so that the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore below.
 */
public class WzdaActivity extends Activity implements XListView.IXListViewListener{
	int nCurrentRow;
	TextView textTitle;
	LinearLayout layoutWait;
	String strWzrb;
	String strFind;
	String strFlagKjg = "";
	String strFlagZy = "";
	String strBrand = "";
	/**
	 * Rows shared by the adapter and the handler; only handler code on the main thread changes it.
	 * Each map holds labelled display strings (keys ending in "list"), raw fields such as "bh" and
	 * "yj", and a "logo" that is a drawable id or a cached file Uri.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Makes the wait overlay appear for the first load only; later refreshes show the list's own
	 * header instead.
	 */
	boolean bFirstView;
	PopupWindow popupWindow;
	ImageView imageViewAd;
	XListView listViewZl;
	/**
	 * nCurrentPage is set before a load (1 for refresh, plus one for load-more) and then replaced
	 * by the page number the server reports; nTotalPage is written by the worker thread.
	 */
	int nCurrentPage,nTotalPage;
	String[] strPhoneList;
	String strSelectPhone;
	MyApplication myApp;
	/**
	 * nScreenScale is the display density in pixels per dp; nScreenWidth is the screen width in
	 * dp.
	 */
	float nScreenScale;
	int nScreenWidth;	
	MyAdapter listItemAdapter;	
	DecimalFormat df = new DecimalFormat("0.00");//格式化小数
	String strImageURI;
	/**
	 * Row index of the last tapped buy button, read later by that button's dialog when it is
	 * confirmed.
	 */
	int nPosition;
	private Handler mHandler;	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wzda);
       
        layoutWait = (LinearLayout) findViewById(R.id.layoutWait);

		myApp = (MyApplication) getApplication();
		strPhoneList = myApp.getServicePhone().split(",");	//获取电话数组
				
		// Wzrb, Find, FlagKjg and FlagZy must arrive as non-null strings because equals is called
		// on them later; only Brand falls back to "" when absent.
		Bundle bundle = this.getIntent().getExtras();
		bFirstView=true;
		strWzrb = bundle.getString("Wzrb");
		strFind = bundle.getString("Find");	
		strFlagKjg = bundle.getString("FlagKjg");	
		strFlagZy = bundle.getString("FlagZy");
		strBrand = bundle.getString("Brand");
		if (strBrand==null) strBrand = ""; 
		nCurrentPage = 1; 
        
	       //窗口标题  
	    textTitle = (TextView) findViewById(R.id.textTitle);
	    textTitle.setText("商品列表");
	    // A tap on the title picks a category; onActivityResult takes it as request 301
	    textTitle.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		startActivityForResult(new Intent(WzdaActivity.this, SelWzrbActivity.class), 301);
	    	}
	    });
	    // Title priority is category, then brand, then the flags; for example Wzrb "", Brand "",
	    // FlagKjg "是" and FlagZy "否" leave "跨境购备货商品".
	    if (!strWzrb.equals(""))
	    {
	    	textTitle.setText(strWzrb+"商品");
	    }else
	    if (!strBrand.equals(""))
	    {
	    	textTitle.setText(strBrand+"商品");
	    }else
	    if (strFlagKjg.equals("是"))
	    {
	    	textTitle.setText("跨境购商品");
	    	
	    	if (strFlagZy.equals("否"))
		    {
	    		textTitle.setText("跨境购备货商品");
		    }else
		    if (strFlagZy.equals("是"))
		    {
	    		textTitle.setText("跨境购直邮商品");
		    }	    		
	    }else
	    if (strFlagKjg.equals("否"))
	    {
	    	textTitle.setText("非跨境购商品");
	    	
	    	if (strFlagZy.equals("否"))
		    {
	    		textTitle.setText("非跨境购备货商品");
		    }else
		    if (strFlagZy.equals("是"))
		    {
	    		textTitle.setText("非跨境购直邮商品");
		    }	    		
	    }
		//生成动态数组，加入数据
		listItemAdapter = new MyAdapter(this,//适配器Myadapter是我自已定义的，也就是listItemAdapter
					listItem,//数据源
					R.layout.itemwzda,//ListItem的XML实现
					new String[] {"mc", "emc","gglist","dwlist","djlist","yjlist", "logo"},
					new int[] {R.id.textViewItemMc, R.id.textViewItemEmc,R.id.textViewItemGg, R.id.textViewItemDw, R.id.textViewItemDj,R.id.textViewItemYj,R.id.imageLogo}
						);
				
		DisplayMetrics dm = new DisplayMetrics();//自定义DisplayMetrics,并初始化
		getWindowManager().getDefaultDisplay().getMetrics(dm);//获得高宽dm
		int width = dm.widthPixels;//搞定宽度
		nScreenScale = dm.density;//获得精确的缩放比例(像素/px 240*320)
		// For example, 1080 px at density 3.0 gives 360 dp.
		nScreenWidth = (int)(width/nScreenScale);
		
        imageViewAd = (ImageView) findViewById(R.id.imageViewAd);
	    //调整高度
	    ViewGroup.LayoutParams para = imageViewAd.getLayoutParams();
	    // Keeps the banner at about 16:9 of the screen width: 360 / 3.5556 × 3.0 ≈ 303 px tall for
	    // a 1080 px wide screen.
	    para.height = (int) (nScreenWidth/3.5556*nScreenScale);	    
	    imageViewAd.setLayoutParams(para);    
        
       //处理图片   
        mHandler = new Handler() {
        	@Override
           	public void  handleMessage(Message msg) {
        		
          	    switch(msg.what){
          	    
            		case 1://图片下载完成 
            			
            			if(msg.obj != null){
            				imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
            			}            			            			
            			break; 
            			
              		case 2://第一页数据获取完成 
               			
            			closeWaitDialog();  
        				// Message arg1 carries the page number the server reported, and obj
        				// carries a list built by that load alone.
        				listItem.clear();
        				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
        				nCurrentPage = msg.arg1;
        				listItemAdapter.notifyDataSetChanged();
        				//数据获取完成，表明刷新完成
        				listViewZl.stopRefresh();
        				listViewZl.setRefreshTime(new JspCalendar().getDateTime());
    					
            			break;        			

              		case 3://获取数据失败
               			
            			closeWaitDialog();  
            			// a failed load-more leaves the page counter on the last page shown
            			if (nCurrentPage>1) nCurrentPage--;
            			Toast.makeText(WzdaActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
        				//数据获取完成，表明刷新完成
            			listViewZl.stopRefresh();
            			listViewZl.stopLoadMore();
            			
            			break;
            			
            		case 5://显示当前页数/总页数  
            			
            			textTitle.setText("商品列表"+"     "+Integer.toString(nCurrentPage)+"/"+Integer.toString(nTotalPage)+"页");  
    					
            			break; 
            			
              		case 6://获取数据完成
               			
        				// Appends without clearing, so rows from earlier pages stay above the new
        				// ones.
        				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
        				nCurrentPage = msg.arg1;
        				listItemAdapter.notifyDataSetChanged();
        				//数据获取完成，表明刷新完成
        				listViewZl.stopLoadMore();
    					
            			break;
            			
              	}  
          	  	  
          	    super.handleMessage(msg);  
         	}       	  	
       
        };
        
        // The banner loads only when an ad photo name is configured. The download runs on a thread
        // because Android forbids network access on the main thread, and a null Uri sends nothing,
        // leaving the banner empty.
        if (!myApp.getAd07Photo().equals(""))
        {	       
            //加载广告  
  		    new Thread(){  
  		        public void run() {  
  		    		Message msg = new Message();
  	      		  	msg.what = 1;  
  	      		  	String strImageFj = myApp.getServerIp()+"/adtffj/"+myApp.getAd07Photo();
  	      		  	msg.obj = returnBitMap(strImageFj,"adtffj",myApp.getAd07Photo());

  	      		  	if (msg.obj !=null) mHandler.sendMessage(msg);  	      			  	
  		        }  
  		    }.start();  	 
        }
        else
        {
        	imageViewAd.setVisibility(View.GONE);
        }
	    
 		//处理广告大图
        imageViewAd.setOnClickListener(new View.OnClickListener() {  
  			public void onClick(View v) {
  				// Uses request code 101, the same as row taps, so onActivityResult treats both the
  				// same way.
  				if (!myApp.getAd07Wzbh().equals(""))
  				{
  		 		   		    //查看详情
  		 		    		Intent intent = new Intent();  
  		 		    		//向下一个窗口传递数据  
  		 		    		Bundle bundle = new Bundle();  
  		 		    		bundle.putString("Wzbh", myApp.getAd07Wzbh());
  		 		    		intent.putExtras(bundle); 
  		 		    		intent.setClass(WzdaActivity.this, BrowWzdaActivity.class);  
  		 		    		startActivityForResult(intent,101);
  				}
  			}  
  		});
 	    	    
       //返回按钮
        ImageButton buttonClose = (ImageButton) this.findViewById(R.id.imageButtonLeft); 
 		buttonClose.setOnClickListener(new View.OnClickListener() {  
 			public void onClick(View v) {
 				finish();
 			}  
 		});  
 		
	     //查询按钮
		ImageButton buttonRight = (ImageButton) this.findViewById(R.id.imageButtonRight); 
	    buttonRight.setOnClickListener(new View.OnClickListener() {  
    	public void onClick(View v) { 

    		// Confirming replaces only the search text and restarts at page 1; the category, brand
    		// and flag filters stay in force.
    		final XksoftAlertDialog builder = new XksoftAlertDialog(WzdaActivity.this,R.layout.view_finddialog).builder();
    		final View dialogView = builder.getDialogView();
    		
    		builder.setTitle("请输入商品名称");
    		builder.setPositiveButton("确定", new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				 //查找
    				EditText editFind = (EditText) dialogView.findViewById(R.id.editFind);
    				strFind = editFind.getText().toString(); 
    				nCurrentPage = 1;
    		        ListZl();   				     				 
    			}  
    		}); 	        
    		
    		builder.setNegativeButton("取消", new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {

    			}  
    		});
    		builder.show();   			  			
    	}  
    }); 
 	    
	    //处理商品列表
	    listViewZl = (XListView) findViewById(R.id.listViewZl);  
	    //处理上拉刷新
	    listViewZl.setPullLoadEnable(true);  		
	    //处理下拉刷新
	    listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);  
	    
		//绑定listItemAdapter
		listViewZl.setAdapter(listItemAdapter);
		
		//处理列表选择
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {     //item的点击事件
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				
				// Position counts the pull header as row 0, so tapping the third product gives
				// arg2 3 and listItem index 2.
				int found = arg2-1;
				if (found < 0 || found >= listItem.size()) {  //点击的是列表头，或listview刷新过程中点击的位置大于listitems的长度，则返回，不执行任何操作
		    	   System.out.println("found index>size error");
		    	   return;
		       	}
				nCurrentRow = found;
	    		Intent intent = new Intent();  
	    		//向下一个窗口传递数据  
	    		Bundle bundle = new Bundle();  
	    		bundle.putString("Wzbh", listItem.get(found).get("bh").toString());
	    		intent.putExtras(bundle); 
	    		intent.setClass(WzdaActivity.this, BrowWzdaActivity.class);  
	    		startActivityForResult(intent,101);							
			}
		});
		
		// Started only after listViewZl and the adapter are set, because handler cases 2, 3 and 6
		// call listViewZl.
		ListZl();			
	}
	
	/**
	 * Starts one background load of the page in nCurrentPage; callers set that field first. The
	 * outcome reaches mHandler as message 2 (server page 1), 6 (a later page) or 3 (any
	 * exception).
	 */
	public void ListZl() {
		//显示等待条
		if (bFirstView)
		{
			showWaitDialog();
	        bFirstView = false;
		}
		// the page asked for is read here, before another load can change it
		final int nPageAsked = nCurrentPage;
			
		new Thread() {
			public void run() {
				try {
		   		    // Each non-empty filter adds one condition, beginning with "where" and adding
		   		    // "and" after that; e.g. category "A" plus search "x" gives " where rb='A' and
		   		    // mc like '%x%'".
		   		    String strSql = ""; 
		   		    
		   		    if (!strWzrb.equals(""))
		   		    {
		   		    	if (strSql.equals("")){
		   		    		strSql = " where rb='"+strWzrb+"'";      	
		   		    	}
		   		    	else{
		   		    		strSql = strSql + " and rb='"+strWzrb+"'";      		
		   		    	}       		    	
		   		    }
		   		    
		   		    if (!strBrand.equals(""))
		   		    {
		   		    	if (strSql.equals("")){
		   		    		strSql = " where brand='"+strBrand+"'";      	
		   		    	}
		   		    	else{
		   		    		strSql = strSql + " and brand='"+strBrand+"'";      		
		   		    	}       		    	
		   		    }		   		    		   	   	

		        	if (!strFind.equals(""))
		        	{
		        		if (strSql.equals(""))
		        		{
		        			// Doubles single quotes in the search text so that O'Neil stays inside
		        			// the SQL literal as O''Neil.
		        			strSql = " where mc like '%"+strFind.replace("'", "''")+"%'";
		        		}
		        		else
		        		{
		        			strSql = strSql + " and mc like '%"+strFind.replace("'", "''")+"%'";
		        		}
		        	}
		   		    
			        if (!strFlagKjg.equals(""))
			        {
				        if (strSql.equals(""))
				        {
				        	strSql = " where flagkjg='"+strFlagKjg+"'";      	
				        }
				        else
				        {
				        	strSql = strSql + " and flagkjg='"+strFlagKjg+"'";      		
				        }       	
			        }
			        
			        if (!strFlagZy.equals(""))
			        {
				        if (strSql.equals(""))
				        {
				        	strSql = " where flagzy='"+strFlagZy+"'";      	
				        }
				        else
				        {
				        	strSql = strSql + " and flagzy='"+strFlagZy+"'";      		
				        }       	
			        }				    
	        	
		   		    //对字符进行编码
		   		    String strTmpSql = URLEncoder.encode(strSql,"UTF-8");
		   		    strTmpSql = URLEncoder.encode(strTmpSql,"UTF-8");
			        
			        String baseUrl = myApp.getServerIp()+"/wzdaAction!MobileList.action?sql="+strTmpSql+"&pageindex="+Integer.toString(nPageAsked); 
					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				    JSONObject jsonobjectTest = new JSONObject(result);
				    // The total page count is read here but shown only through handler message 5.
				    nTotalPage = jsonobjectTest.getInt("iTotalPage");
				    // the handler makes the page the server reports the current page, on the main thread
				    int nPage = jsonobjectTest.getInt("iCurrentPage");
				    JSONArray jsonArray = jsonobjectTest.getJSONArray("aaData");
				    
					// each load fills its own page and hands it to the handler, so an overlapping
					// load can't refill it before it is shown
					ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
					String strFileName = "";
					String strUrl="";
					//循环取出数据给listItemPage
				    for (int i = 0; i < jsonArray.length(); i++) {
				      JSONObject jsonobject = jsonArray.getJSONObject(i);
					  String strId = Integer.toString(jsonobject.getInt("id"));
					  String strMc = jsonobject.getString("mc");
					  
					  // Thumbnails use the photo name with an "s" prefix. Each one is downloaded
					  // or found in the cache inside this loop, so the page is not posted until
					  // every row's image has been handled.
					  strFileName = "s"+jsonobject.getString("photo");
					  strUrl = myApp.getServerIp()+"/wzdafj/"+strFileName;
					  
					  HashMap<String, Object> map = new HashMap<String, Object>();
					  map.put("id", strId);
					  map.put("mc", strMc);
					  // Labelled copies feed the list views. The raw "bh" is used for the detail
					  // intent and the cart, and the raw "yj" is compared with "0.00" by the
					  // adapter.
					  map.put("bhlist", "编号:" + jsonobject.getString("bh").trim());
					  map.put("gglist", "规格:" + jsonobject.getString("gg"));
					  map.put("dwlist", "单位:" + jsonobject.getString("dw"));
					  map.put("djlist", "￥" + jsonobject.getString("djs"));
					  map.put("yjlist", "￥" + jsonobject.getString("yjs"));
					  map.put("bzlist", "备注:" + jsonobject.getString("bz"));
					  map.put("bh", jsonobject.getString("bh").trim());
					  map.put("emc", jsonobject.getString("emc").trim());
					  map.put("gg", jsonobject.getString("gg"));
					  map.put("dw", jsonobject.getString("dw"));
					  map.put("dj", jsonobject.getString("djs"));
					  map.put("yj", jsonobject.getString("yjs"));
					  map.put("bz", jsonobject.getString("bz"));
					  map.put("photo", jsonobject.getString("photo").trim());
					  map.put("fzphoto1", jsonobject.getString("fzphoto1").trim());
					  map.put("fzphoto2", jsonobject.getString("fzphoto2").trim());
					  map.put("fzphoto3", jsonobject.getString("fzphoto3").trim());
					  map.put("fzphoto4", jsonobject.getString("fzphoto4").trim());
					  
					  // An empty photo gets the placeholder drawable id; otherwise the value is a
					  // Uri, or null when storage is missing or the download failed. SimpleAdapter
					  // binds an Integer as a resource id and other values by their string form.
					  if (jsonobject.getString("photo").equals(""))
					  {
						  map.put("logo",R.drawable.nophoto);
					  }
					  else
					  {
						map.put("logo", returnBitMap(strUrl,"wzdafj",strFileName));
					  }

					  listItemPage.add(map);
				    }
				    
				    //刷新数据
				    if (nPage==1)
				    {
				    	mHandler.obtainMessage(2, nPage, 0, listItemPage).sendToTarget();
				    }else
				    {
				    	mHandler.obtainMessage(6, nPage, 0, listItemPage).sendToTarget();
				    }
				    

			}catch (Exception e) {
					e.printStackTrace();
					// Network, HTTP and JSON errors, including a missing key, all end here. No
					// partial page is posted.
					mHandler.sendEmptyMessage(3);				
					return;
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
	 * Returns a file Uri for <external storage>/seltezo/<dir>/<filename>, downloading the file
	 * first when it is absent. It returns null when storage is not mounted or the download throws
	 * an IOException. It blocks on the network, so callers here run it on worker threads.
	 */
	public Uri returnBitMap(String url,String dir,String filename) {
	   Uri uriImage=null;
	   String strDir = Environment.getExternalStorageDirectory().getPath();
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {  
			//如果目录不存在，则创建
	         File mars_file = new File(strDir+"/seltezo/"+dir);  
	         if(!mars_file.exists()){  
	            mars_file.mkdirs();  
	         } 
	         
		     File file = new File(strDir+"/seltezo/"+dir+"/"+filename); 
		     // Any existing file with that name is reused as is, so an image the server later
		     // changes under the same name is not fetched again.
		     if(file.exists()){
		    	  uriImage= Uri.fromFile(file);
			   	  return uriImage;
		     }else{  		    		  
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				File filetmp = null;
				try {
					URL myFileUrl = new URL(url);
					conn = (HttpURLConnection) myFileUrl.openConnection();
					// Gives up on connecting after 5 seconds; the IOException that follows makes
					// the method return null.
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();						
					//  创建临时文件    
					filetmp= new File(strDir+"/seltezo/"+dir+"/tmp"+filename); 
						  
					is = conn.getInputStream();
					fos = new FileOutputStream(filetmp);
					byte[] buffer = new byte[1024];
					int len = 0;
				   	while ((len = is.read(buffer)) != -1) {
				   		fos.write(buffer, 0, len);
				   	}
					is.close();
					fos.close();	
					conn.disconnect();
				    filetmp.renameTo(file); 
				    uriImage= Uri.fromFile(file);
				    return uriImage;
				} catch (IOException e) {
					// Closes whatever was opened and deletes the partial temp file, then falls
					// through to return null.
					try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
					if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
					e.printStackTrace();
	        	}
		   	}
		}
		else
		{
			// called from worker threads: the toast is posted to the main thread
			runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(WzdaActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
		}
			
	   return uriImage;
	}

	/**
	 * SimpleAdapter over listItem. The count and items are read from the outer field, which is the
	 * same list passed to the constructor, and getView sets per-row visibility.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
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
			// Views are recycled, so every visibility below is set in both branches; otherwise a
			// hidden view would stay hidden on a reused row.
			View view = super.getView(position, convertView, parent);
			// 拿到显示英文名称的控件
			TextView textViewEmc = (TextView) view.findViewById(R.id.textViewItemEmc); 
			 
			if (listItem.get(position).get("emc").equals(""))
			{
				//如果为空，则隐藏掉
				textViewEmc.setVisibility(View.GONE);
			}
			else
			{
				textViewEmc.setVisibility(View.VISIBLE);
			}
			      
			//处理购买按钮
			Button buttonBuy = (Button) view.findViewById(R.id.imageButtonBuy);
			// The tag holds the row position for the click listener. Leaving the button
			// unfocusable keeps the whole row clickable, since a focusable child in a ListView row
			// blocks item clicks.
			buttonBuy.setTag(position);
			buttonBuy.setFocusable(false);
            // 隐藏购买按钮
			buttonBuy.setVisibility(View.GONE);
			  
            //原价为0.00时隐藏原价
			TextView textViewYj = (TextView) view.findViewById(R.id.textViewItemYj);
			// Strikes through the original price. INVISIBLE rather than GONE keeps its layout
			// space when the price is "0.00".
			textViewYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if (listItem.get(position).get("yj").toString().equals("0.00"))
			{
				textViewYj.setVisibility(View.INVISIBLE);
			}
			else
			{
				textViewYj.setVisibility(View.VISIBLE);
			}
			  
			//输入购买数量
			buttonBuy.setOnClickListener(new View.OnClickListener() {
		  		public void onClick(View v) {
		  			nPosition = Integer.parseInt(v.getTag().toString());
		  			
		  			//提示输入数量
		    		final XksoftAlertDialog builder = new XksoftAlertDialog(WzdaActivity.this,R.layout.view_buysldialog).builder();
		    		final View dialogView = builder.getDialogView();
		    		
		    		builder.setPositiveButton("确定", new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
		    				String strSl = editSl.getText().toString(); 
		    				
		    				//验证是否整数
		    				try
		    				{
		    					// Only checks that the quantity is an integer; non-integer input
		    					// shows a notice and aborts the confirm.
		    					Integer.parseInt(strSl);
		    				} catch (Exception e)
		    				{
		  				     	new XksoftAlertDialog(WzdaActivity.this).builder().setTitle("提示").setMsg("数量必须是整数").setPositiveButton("确定", null).show();
		  				     	return;
		    				}
		   				     	
		    				String strWzbh = listItem.get(nPosition).get("bh").toString();
		   			    
		    				//保存到购物车
		   				    saveCart(strWzbh,strSl,1);
		   				    
		   				    // Login returns as request 201, whose OK result opens the order
		   				    // screen.
		   				    if (myApp.getLoginBh().isEmpty())
		   				    {
		   				     Intent intent = new Intent(); 
		   		 	    	 intent.setClass(WzdaActivity.this, LoginActivity.class); 
		   		    		 //启动  
		   		    		 startActivityForResult(intent,201); 
		   				    }
		   				    else
		   				    {
			   				  Intent intent = new Intent(); 
		 	    		 	  intent.setClass(WzdaActivity.this, OrderActivity.class); 
		 	    		 	  startActivity(intent); 		   				    	
		   				    }
		    			}  
		    		}); 	        
		    		
		    		builder.setNegativeButton("取消", new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {

		    			}  
		    		});

		    		Button buttonAddOne =  (Button) dialogView.findViewById(R.id.buttonAddOne);
		    		buttonAddOne.setOnClickListener(new View.OnClickListener() {
			  		public void onClick(View v) {
			  			EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
			  			
			  			String strSl = editSl.getText().toString();
			  			// Adds one to the shown quantity, so "3" becomes "4".
			  			int i=Integer.parseInt(strSl);
			  			i++;
			  			strSl = Integer.toString(i);
			  			editSl.setText(strSl);
		  		}  
		  	});  			  	
		  			
		    		Button buttonDelOne =  (Button) dialogView.findViewById(R.id.buttonDelOne);
		    		buttonDelOne.setOnClickListener(new View.OnClickListener() {
			  		public void onClick(View v) {
			  			EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
			   		  		  
			   		    String strSl = editSl.getText().toString();
			   		    // Stops at 1: "1" is left alone, and "5" becomes "4".
			   		    if (!strSl.equals("1"))
			   		    {
			   		    	int i=Integer.parseInt(strSl);
			   		    	i--;
			   		    	strSl = Integer.toString(i);
			   		    	editSl.setText(strSl);
			   		    }	
			  		}  
			  	});  			
		    			
		    		builder.show(); 	  	
		  			
		  		}  
		  	});  			  	
		  	 
			return view;
		}
	}
	

	/**
	 * Reloads from page 1; handler message 2 then replaces the rows and stops the refresh header.
	 * The banner is shown again here after load-more hid it.
	 */
	@Override
	public void onRefresh() {
        nCurrentPage = 1;
        ListZl();
        imageViewAd.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore() {
        // Moves the page forward before loading; if the load fails, handler case 3 steps it back.
        nCurrentPage++;							
        ListZl();

        imageViewAd.setVisibility(View.GONE);
	}	
	

   /**
    * Acts only on RESULT_OK. A result of 101 with Rb "2" goes to login or orders, 201 (login done)
    * opens orders, and 301 applies a new category. A category change clears the search and reloads
    * page 1 but keeps the brand and flags.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   if (resultCode==RESULT_OK)
	   {
		   if (requestCode==101){
			   String strRb = data.getExtras().getString("Rb");	
			   if (strRb.equals("2")){
				   if (myApp.getLoginBh().isEmpty())
				   {
					 Intent intent = new Intent(); 
					 intent.setClass(this, LoginActivity.class);
					 startActivityForResult(intent,201); 
				   }
				   else
				   {
					 Intent intent = new Intent(); 
			    	 intent.setClass(WzdaActivity.this, OrderActivity.class); 
			    	 startActivity(intent);		   
				   }				   
			   }		   
		   }
		   else if (requestCode==201){
			   //显示购物车  
	    	   Intent intent = new Intent(); 
	    	   intent.setClass(WzdaActivity.this, OrderActivity.class); 
	    	   //启动  
	    	   startActivity(intent);		  
		   }else if (requestCode==301){
			   strWzrb = data.getExtras().getString("Wzrb");	
			   textTitle.setText(strWzrb+"商品");
			   strFind = "";
		   	   nCurrentPage = 1;
		   	   ListZl();
		   } 		  
	   }
	   super.onActivityResult(requestCode, resultCode, data);  
   }	
	

	
 	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
 	}
 	
 	/**
 	 * Called by handler cases 2 and 3, so the overlay from the first load closes whether the load
 	 * succeeds or fails.
 	 */
 	public void closeWaitDialog() {
 		layoutWait.setVisibility(View.GONE);
 	}
 	
 	/**
 	 * Writes one product into the cart table of the app's SQLite database. With xz 1, every row is
 	 * first unselected and any row for this product is deleted, so the product ends as a fresh
 	 * selected row with quantity sl. With any other xz, the quantity is added to an existing row.
 	 * Example: a row with sl 2 and dj 10, given sl "3", becomes sl 5 with je raised by 30.
 	 */
 	public void saveCart(String wzbh,String sl,int xz)
 	{
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		 
			String strWzbh = wzbh;

			if (xz==1)
			{
				db.execSQL("update cart set xz=0"); 
				//删除购物车中相同编号的商品
				db.execSQL("delete from cart where  wzbh=?", new Object[] {strWzbh}); 
			}
					
			//查询是否已经有相同的
		    Cursor c = db.rawQuery("select id,wzbh,wzmc,gg,dw,dj,sl,je from cart" 
		 	       + " where wzbh=?", new String[] {strWzbh});
		   
		    // After the xz 1 delete this count is 0, so that path always inserts.
		    if (c.getCount()>=1){
		    	//存在已同的 
		    	db.execSQL("update cart set sl=sl+"+sl+",je=je+dj*"+sl+" where wzbh=?", new Object[] {strWzbh}); 
		    }else{
		    	//如果是第一次进入的情况
		    	ContentValues values = new ContentValues();    			    	
		    	// A new row stores only the product number, quantity and xz; name, spec, unit and
		    	// photo are empty, and dj and je are "0".
		    	values.put("wzbh",strWzbh);   
		    	values.put("wzmc","");		    			    	
		    	values.put("gg","");		    			    	
		    	values.put("dw","");		    			    	
		    	values.put("sl",sl);		    			    	
		    	values.put("dj","0");		    			    	
		    	values.put("je","0");		   
		    	values.put("xz",xz);
		    	values.put("photo","");		    			    	
		    	values.put("xm1","");
		    	values.put("xm2","");
 			    	
		    	db.insert("cart",  
		    			"id",  
      			   values);  
		    }
		    
			c.close();		    		    
		    // The database is opened on each call and closed here, after the cursor.
		    db.close(); 
		    
		    Toast.makeText(WzdaActivity.this, "成功加入购物车!", Toast.LENGTH_SHORT).show();   	    
 	}
 	
  }
