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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * Fragment that shows a paged poster list from the server. Pull-to-refresh reloads page 1, and
 * load-more asks for the next page.
 */
public class PosterActivity extends Fragment implements XListView.IXListViewListener {
	
	int nCurrentPage;
	int nCurrentRow;
	int nPosition;
	boolean bFirstView;
	
	String strOfficeId;
	String strOfficeMc;
	TextView textTitle;
	
	/**
	 * Pixel density, for example 3.0 on a 1080-pixel-wide screen.
	 */
	float nScreenScale; //屏幕系数
	/**
	 * Screen width in density-independent units, for example 1080 / 3.0 = 360.
	 */
	int nScreenWidth; //屏幕宽度(dp)
	MyApplication myApp;
	LinearLayout layoutWait;
	
	XListView listViewZl;
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    MyAdapter listItemAdapter;
    
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	View view=inflater.inflate(R.layout.activity_poster, container, false); 
    	return view;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	myApp=(MyApplication) getActivity().getApplication();
    	
    	// The wait overlay is shown only for the very first load, not for later refreshes.
    	bFirstView=true;
    	nCurrentPage=1;
    	
    	layoutWait=(LinearLayout) getView().findViewById(R.id.layoutWait);
    	
    	listItemAdapter = new MyAdapter(getActivity(), listItem,//listItem数据源 
	            R.layout.itemposter, //ListItem的XML实现
	            //动态数组与ListItem对应的子项
	            new String[] {"logo"}, 
	            //ListItem的XML文件里面的组件ID
	            new int[] {R.id.imageLogo});
    	
    	// 获得屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        nScreenScale=dm.density;
        nScreenWidth=(int) (width/nScreenScale);
        
    	  	
    	// Created on the main thread, so list and view updates posted from the loader thread run
    	// there. Message 1 replaces the list with page 1, 3 appends a later page (each carries its
    	// page in obj and the page number in arg1), 2 reports a failure and ends both pull states,
    	// and 4 reports an empty result.
    	mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // a load that answers after the fragment has left its activity has no screen to fill
                if (getActivity()==null) return;
                switch (msg.what) {
                    case 1:
                    	closeWaitDialog();
                    	// Page 1 replaces everything already shown. The load's page is copied here
                    	// on the main thread rather than in the worker.
                    	listItem.clear();
                    	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    	nCurrentPage=msg.arg1;
                    	listItemAdapter.notifyDataSetChanged();
                    	listViewZl.stopRefresh();
                    	listViewZl.setRefreshTime(new JspCalendar().getDateTime());
                        break;
                    case 2:
                    	// a failed load-more leaves the page counter on the last page shown
                    	if(nCurrentPage>1) nCurrentPage--;
                    	Toast.makeText(getActivity(), "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                    	listViewZl.stopRefresh();
                    	listViewZl.stopLoadMore();
                    	closeWaitDialog();
                        break;
                    case 3:
                    	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    	nCurrentPage=msg.arg1;
                    	listItemAdapter.notifyDataSetChanged();
                    	listViewZl.stopLoadMore();
                        break;
                    case 4:
                    	Toast.makeText(getActivity(), "未找到符合条件的数据！", Toast.LENGTH_LONG).show();
                    	listViewZl.stopRefresh();
                    	listViewZl.stopLoadMore();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        Button buttonFind=(Button) getView().findViewById(R.id.buttonFind);
        buttonFind.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		EditText editFind=(EditText) getView().findViewById(R.id.editTextFind);
        		String strFind=editFind.getText().toString();
        		
        		if(strFind.equals("")){
        			new XksoftAlertDialog(getActivity()).builder().setTitle("提  示").setMsg("查询条件不能为空!").setPositiveButton("确  定", null).show();
        			return;
        		}
        		Intent intent=new Intent();
    			Bundle bundle=new Bundle();
    			bundle.putString("Wzrb", "");
    			bundle.putString("Find", strFind);
    			bundle.putString("FlagKjg", "");
    			bundle.putString("FlagZy", "");
    			bundle.putString("Brand", "");
    			intent.putExtras(bundle);
    			intent.setClass(getActivity(), WzdaActivity.class);
    			startActivity(intent); 
        	}
        });
        
        listViewZl=(XListView) getView().findViewById(R.id.listViewZl);
        listViewZl.setPullLoadEnable(true);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override 
        	public  void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// Position 0 is the list header, so data rows are shifted by one. The header and a
        		// position at or past the data size (the footer) are ignored.
        		int nRow=arg2-1;
        		if(nRow<0||nRow>=listItem.size()){
        			System.out.println("found index>size error");
        		}else{
        			nCurrentRow=nRow;
        			Intent intent=new Intent();
        			Bundle bundle=new Bundle();
        			bundle.putString("Wzbh", listItem.get(nRow).get("wzbh").toString());
        			intent.putExtras(bundle);
        			intent.setClass(getActivity(), BrowWzdaActivity.class);
        			// Request code 101 is handled in onActivityResult when the detail screen
        			// returns.
        			startActivityForResult(intent,101);
        		}
        	} 
    	}); 
        
        ListZl();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode==Activity.RESULT_OK){
	    	switch (requestCode) {
	    	    case 101:
	    	    	// "2" from the detail screen means the user wants to order. Ordering requires
	    	    	// a login, so a login screen is opened first when no login is stored.
	    	    	String strRb=data.getExtras().getString("Rb");
	    	    	if(strRb.equals("2")){
	    	    		if(myApp.getLoginBh().isEmpty()){
	    	    			Intent loginIntent = new Intent();
	        				loginIntent.setClass(getActivity(), LoginActivity.class);
	        				startActivityForResult(loginIntent, 201);
	    	    		}else{  //已登录
	    	    			Intent intent=new Intent();
				        	intent.setClass(getActivity(), OrderActivity.class);
				        	startActivity(intent);
	    	    		}
	    	    	}
	    	    	break;
	    	    // This code is reached only after the login screen returns RESULT_OK, so the order
	    	    // screen opens directly.
	    	    case 201:
	    	    	Intent intent2=new Intent();
	    			intent2.setClass(getActivity(), OrderActivity.class);
	    			startActivity(intent2);
	    			break;
	    	 }
	    }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @SuppressWarnings("deprecation")
	public void ListZl(){
    	if(bFirstView){
    		showWaitDialog();
        	bFirstView=false;
    	}
    	
    	// The network and file work runs off the main thread, and the results reach the UI only
    	// through mHandler. The page asked for is read here, before another load can change it.
    	final int nPageAsked=nCurrentPage;
    	new Thread() {   
            @Override   
            public void run() {
            	try {
            		
            		//从网络端获取字符串
            		String strJson="";
			    	String httpUrl = myApp.getServerIp() + "/posterAction!MobileList.action?pageindex="+Integer.toString(nPageAsked);		//HTTP请求的URL地址  
			    	HttpGet httpRequest = new HttpGet(httpUrl);  //建立HTTP GET联机
			    	
			    	HttpClient httpclient = new DefaultHttpClient();
			    	HttpResponse httpResponse=httpclient.execute(httpRequest);
			    	
			    	strJson = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			    	
			    	//解析JSON字符串
			    	JSONObject jsonobjectTest = new JSONObject(strJson);	    	
			    	// The page number comes back from the server reply. Page 1 means replace the
			    	// list and any other page means append, so a server that resets the page also
			    	// resets the list. The handler makes it the current page on the main thread.
			    	int nPage=jsonobjectTest.getInt("iCurrentPage");
			    	
			    	JSONArray jsonarraySrc = jsonobjectTest.getJSONArray("aaData");
			    	
			    	// Each load fills its own page, which the handler then copies into listItem, so
			    	// an overlapping load can't refill it before it is shown.
			    	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
			    	JSONObject jsonobject;
			    	for(int i=0;i<jsonarraySrc.length();i++){
			    		jsonobject=jsonarraySrc.getJSONObject(i);
			    		String strFileName=jsonobject.getString("photo");
			    		String strUrl=myApp.getServerIp()+"/posterfj/"+strFileName;
				    	
				    	//从json对象中读取具体的值并存入map  
			    		HashMap<String, Object> map = new HashMap<String, Object>();
			            
			            map.put("id", jsonobject.getString("id"));
			            map.put("wzbh", jsonobject.getString("wzbh"));
			            map.put("photo", jsonobject.getString("photo"));
			            
			            // An empty photo name gets the placeholder drawable id. Otherwise the
			            // value is a local file Uri, or null when caching fails.
			            if(strFileName.equals("")){
			            	map.put("logo", R.drawable.nophoto);
			            }else{
			            	map.put("logo", returnBitMap(strUrl,"posterfj",strFileName));
			            }
			           
			            listItemPage.add(map);
			    	}
			    	
			    	// Any exception above, including a missing JSON key or a network error,
			    	// becomes message 2 in the catch.
			    	if(nPage==1)
			    		mHandler.obtainMessage(1, nPage, 0, listItemPage).sendToTarget();
			    	else
			    		mHandler.obtainMessage(3, nPage, 0, listItemPage).sendToTarget();
			    	
            	} catch (Exception e) {   
            		e.printStackTrace();
            		mHandler.sendEmptyMessage(2); // 请求失败       
                }
            }   
        }.start();
    }
    
    /**
     * Caches a remote image under <external storage>/seltezo/<dir>/<filename> and returns its file
     * Uri. It returns null when storage is not mounted, the name resolves outside the directory,
     * or the download throws. A file that already exists is reused without checking for changes.
     */
    public Uri returnBitMap(String url,String dir,String filename){
        URL myFileUrl = null;
        Uri uri = null;
        String strDir=Environment.getExternalStorageDirectory().getPath();
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		   File mars_file=new File(strDir+"/seltezo/"+dir); 
		   if(!mars_file.exists())
			   mars_file.mkdirs();
		   File file=new File(strDir+"/seltezo/"+dir+"/"+filename);
		   // The file name comes from the server, so both the final path and the temporary path
		   // must resolve inside the cache directory. A name containing "../" is rejected.
		   if(!isInsideDir(mars_file, file) || !isInsideDir(mars_file, new File(strDir+"/seltezo/"+dir+"/tmp"+filename))){
			   return null;
		   }
		   if(file.exists()){
			   uri = Uri.fromFile(file);
		   }else{
			   InputStream is = null;
			   FileOutputStream fos = null;
			   HttpURLConnection conn = null;
			   File filetmp = null;
			   try {
		   		 myFileUrl = new URL(url);
		   		 conn = (HttpURLConnection) myFileUrl
		                    .openConnection();
		   		 conn.setConnectTimeout(5000);
		   		 conn.setDoInput(true);
		   		 conn.connect();
		   		 
		   		 // The download is written to a "tmp" file and renamed only after it completes.
		   		 // This way an interrupted transfer is never picked up later as a cached image.
		   		 filetmp=new File(strDir+"/seltezo/"+dir+"/tmp"+filename);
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
		   		 
		   		 uri = Uri.fromFile(file);
		   	}catch (IOException e) {
		   		try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
		   		if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
		   		e.printStackTrace();
		   	}
	        }
        }else{
        	// called from the loader thread: the toast is posted to the main thread
        	getActivity().runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
        }
        return uri;
    }
    
    private static boolean isInsideDir(File dir, File file) {
    	try {
    		// The trailing separator stops a sibling such as /sd/seltezo/posterfj2/a.jpg from
    		// passing the check for /sd/seltezo/posterfj. If canonical resolution fails, the file is
    		// treated as outside the directory.
    		String base = dir.getCanonicalPath() + File.separator;
    		return file.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    private Handler mHandler;
    
    @Override
    public void onRefresh() {
    	// Page 1 makes the handler replace the whole list instead of appending.
    	nCurrentPage=1;
    	ListZl();
    }

    @Override
    public void onLoadMore() {
    	// The handler overwrites this value with the page the server actually reports.
    	nCurrentPage=nCurrentPage+1;
    	ListZl();
    }
    
    public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
    }
    
    public void closeWaitDialog() {
    	layoutWait.setVisibility(View.GONE);
    }
    
    /**
     * Adapter that reads the fragment's listItem directly and sizes each poster row to the screen.
     */
    public class MyAdapter extends SimpleAdapter{

	    public MyAdapter(Context context,
	            List<? extends Map<String, ?>> data, int resource, String[] from,
	            int[] to) {
	        super(context,data, resource, from, to);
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
	    public View getView(final int position, View convertView,ViewGroup parent) {
	    	 
	    	 View view = super.getView(position, convertView, parent);
	         // 图片高度为屏幕宽度的一半
	         ImageView imagePhoto = (ImageView)view.findViewById(R.id.imageLogo);
	         ViewGroup.LayoutParams para = imagePhoto.getLayoutParams();
	 		 // The image height is half the screen width, converted back to pixels. For example,
	 		 // 360 dp / 2 * 3.0 = 540 px.
	 		 para.height=(int) ((nScreenWidth/2)*(nScreenScale));
	 		 imagePhoto.setLayoutParams(para);
	         
	       return view;
	  }
	  
	}
}
