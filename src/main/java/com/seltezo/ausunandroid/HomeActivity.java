/*
 * Builds a home screen fragment that loads a poster list, up to six advertisement images and a
 * grid of category buttons from the server, and opens other activities when they are tapped.
 * onActivityCreated runs the setup only once per kept view: it sizes views from the screen width,
 * wires the search button and list, creates mHandler on the main thread, shows the wait overlay
 * and starts ListZl, GetAd and GetWzrb. Each loader works on its own thread, fills a shared field
 * and posts a message code to mHandler, which updates the views and sets one of three done flags.
 * closeWaitDialog hides the overlay once all three flags are set. returnBitMap keeps downloaded
 * images in external storage for every loader, and onActivityResult passes a result from the
 * detail screen on to login or ordering.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment keeps its inflated view and its loaded data across repeated onCreateView calls, so
 * the server is queried only on the first setup.
 */
public class HomeActivity extends Fragment {
	/**
	 * Inflated once and handed back on each onCreateView call; it must be detached from any
	 * earlier parent before it is returned.
	 */
	private View rootView;
	
    /**
     * The application object gives the server address, the login number, the show-home flag and
     * the AD07 fields set in ShowAd.
     */
    MyApplication myApp;
    /**
     * Created on the main thread in onActivityCreated; worker threads post codes 1, 2, 4, 5, 9, 10
     * and 81 to 86 to it.
     */
    Handler mHandler;
    /**
     * Rows bound to listItemAdapter; only the main thread changes them, in message case 1.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging rows that ListZl's thread fills before message 1 copies them into listItem, so the
     * list the adapter reads changes only on the main thread.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    LinearLayout layoutWait;
    
    DecimalFormat df = new DecimalFormat("0.00");
    
    /**
     * One row per advertisement slot, index 0 for AD01 up to 5 for AD06; the columns hold the
     * code, the wzbh value and the photo file name.
     */
    String[][] strAd = new String[6][3];
    /**
     * Written by GetAd's thread and read by ShowAd on the main thread after message 4.
     */
    JSONArray jsonArrayAd;
    
    /**
     * Position of the poster row tapped last.
     */
    int nCurrentRow; 
    
    /**
     * Done flags for the ad, category and poster loads; each one is set on success and on failure
     * alike, so the wait overlay can close even when a load fails.
     */
    boolean bGetAd;
    boolean bGetWzrb;
    boolean bGetPoster;
    
    /**
     * Screen width in density-independent units, pixels divided by density; code multiplies it by
     * nScreenScale again to get pixels.
     */
    int nScreenWidth; 
    float nScreenScale;        
    
    /**
     * Category grid rows: column 0 is the label, 1 the vsh value or "-1", 2 the icon's file Uri
     * string or "", 3 the adbh value or "-1". Column 4 stays "". The first row with an empty label
     * ends the grid.
     */
    String[][] strQxList = new String[100][5];
    
    /**
     * Views looked up in onActivityCreated; the list and its adapter share listItem.
     */
    SlidingSwitcherView switcherViewAd;
    LinearLayout layoutAd;
    LinearLayout layoutWzrb; 
    MyListView listViewZl;
    MyAdapter listItemAdapter;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only when no view is kept means the loaded content survives later requests for
		// the view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_home, null);
			// a new view, as a recreated fragment has, is set up anew in onActivityCreated
			((MyApplication)getActivity().getApplication()).setShowHome(false);
		}

		// A kept view can still be attached to the container of an earlier call, and Android
		// rejects adding a child that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	
    	myApp = (MyApplication)getActivity().getApplication();
    	// getShowHome in the application object makes this setup run once per view; later calls return
    	// before any view lookup or network request, relying on the kept rootView.
    	if (myApp.getShowHome()) {
    		return;
    	}
        // Cleared so that the overlay waits for all three loads this setup starts.
        bGetAd = false;	
        bGetWzrb = false;
        bGetPoster = false;
        layoutWait = (LinearLayout) getView().findViewById(R.id.layoutWait);   
		
    	// Example: a screen 1080 pixels wide at density 3.0 gives nScreenWidth 360 and
    	// nScreenScale 3.0.
    	DisplayMetrics dm = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels  ;
        nScreenScale = dm.density;
        nScreenWidth = (int)(width / nScreenScale);

        switcherViewAd = (SlidingSwitcherView)getView().findViewById(R.id.switcherViewAd);
        Button buttonAd5 = (Button)getView().findViewById(R.id.buttonAd5);
        Button buttonAd6 = (Button)getView().findViewById(R.id.buttonAd6);
        
        ViewGroup.LayoutParams para;
        para = switcherViewAd.getLayoutParams();
        // At 360 units and density 3.0 this is 360 / 2.6667 ≈ 134.998, times 3 ≈ 404.99, truncated
        // to 404 pixels, a strip about 8:3 wide to high.
        para.height = (int)(nScreenWidth / 2.6667 * nScreenScale);
        switcherViewAd.setLayoutParams(para);
        
        para = buttonAd5.getLayoutParams();
        // At 360 units and density 3.0 this is 360 / 3.5556 ≈ 101.25, times 3, truncated to 303
        // pixels; buttonAd6 gets the same params object and so the same height.
        para.height = (int)(nScreenWidth / 3.5556 * nScreenScale);
        buttonAd5.setLayoutParams(para);
        buttonAd6.setLayoutParams(para);
        
        layoutAd = (LinearLayout) getView().findViewById(R.id.layoutAd);
        layoutWzrb = (LinearLayout) getView().findViewById(R.id.layoutWzrb);
        
        // The "logo" value is either a drawable resource id or a file Uri; SimpleAdapter binds an
        // Integer as an image resource and any other value through its string form.
        listItemAdapter = new MyAdapter(
        		getActivity(),
                listItem,// 数据源
                R.layout.itemposter,//显示布局
                new String[] { "logo" },
                new int[] { R.id.imageLogo } );
        // Slots start as "" so the advertisement click handler's isEmpty test ignores slots the
        // server did not fill.
        for (int i = 0; i < 6; i++) {
           	strAd[i][0] = "";
           	strAd[i][1] = "";
           	strAd[i][2] = ""; 
        }
 
        // An empty search box shows an alert; otherwise WzdaActivity opens with only the Find key
        // filled.
        Button buttonFind = (Button) getView().findViewById(R.id.buttonFind);
        buttonFind.setOnClickListener(new View.OnClickListener() { 
        	@Override 
        	public void onClick(View v) {  
        		EditText editFind = (EditText) getView().findViewById(R.id.editTextFind);
        		String strFind = editFind.getText().toString();
        		if (strFind.equals("")){
                	new XksoftAlertDialog(HomeActivity.this.getActivity()).builder()  
                    .setTitle("提  示")  
                    .setMsg("查询条件不能为空!")  
                    .setPositiveButton("确  定", null)  
                    .show();          			
        		} else {	
                	// The same five keys are sent by the category buttons in SetWzrb, so
                	// WzdaActivity always receives every key.
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                	bundle.putString("Wzrb", "");
                	bundle.putString("Brand", "");
                	bundle.putString("Find", strFind);
                	bundle.putString("FlagKjg", "");
                	bundle.putString("FlagZy", "");
                 
                	intent.putExtras(bundle);
                 
                	intent.setClass(HomeActivity.this.getActivity(), WzdaActivity.class);  
                	startActivity(intent);
        		}
        	} 
        });
 
        /* 创建Handler对象，处理子线程中传来的消息，并根据消息值更新UI */ 
        mHandler = new Handler(){
        	@Override
            public void handleMessage(Message msg) {
                // a load that answers after the fragment has left its activity has no screen to fill
                if (getActivity()==null) return;
                // Codes come in pairs per loader: 1 and 2 for posters, 4 and 5 for ads, 9 and 10
                // for categories. Codes 81 to 86 each carry a file Uri for advertisement buttons 1
                // to 6.
                switch (msg.what){
                case 1:
                	// The contents are swapped in place because both the adapter and
                	// MyAdapter.getCount read this same list object.
                	listItem.clear();
                	listItem.addAll(listItemPage);
                	listItemAdapter.notifyDataSetChanged();

                	bGetPoster = true;
                    closeWaitDialog();
            		break;
                   
                case 2: 
                	Toast.makeText(getActivity(), "获取首页商品资料失败，请重试!", Toast.LENGTH_LONG).show();
                	
                	bGetPoster = true;
                    closeWaitDialog();
            		break; 
            		
            	case 4: 
            		// ShowAd starts its own image threads; their results come back later as codes
            		// 81 to 86, possibly after the overlay has closed.
            		ShowAd();
 
            		bGetAd = true;	
                    closeWaitDialog();
            		break;
                   
                case 5: 
                	Toast.makeText(getActivity(), "获取广告失败，请重试!", Toast.LENGTH_LONG).show();
                	
                	bGetAd = true;
                    closeWaitDialog();
            		break; 
            		
                case 9:
                	SetWzrb();
                
                	bGetWzrb = true;
                	closeWaitDialog();
            		break; 
            		
            	case 10:
            		Toast.makeText(getActivity(), "获取商品类别数据失败，请重试!", Toast.LENGTH_LONG).show();
            		
            		bGetWzrb = true;
            		closeWaitDialog();
                	break; 
                	
            	case 81: 
            		if (msg.obj != null){
            			// msg.obj is the Uri from returnBitMap; its path is what
            			// Drawable.createFromPath needs.
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd1 = (Button) getView().findViewById(R.id.buttonAd1);
                		buttonAd1.setBackgroundDrawable(d);
            		}		
                	break; 	
                	
            	case 82: 
            		if (msg.obj != null){
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd2 = (Button) getView().findViewById(R.id.buttonAd2);
                		buttonAd2.setBackgroundDrawable(d);
            		}		
                	break; 	
                	
            	case 83: 
            		if (msg.obj != null){
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd3 = (Button) getView().findViewById(R.id.buttonAd3);
                		buttonAd3.setBackgroundDrawable(d);
            		}		
                	break; 	
                	
            	case 84: 
            		if (msg.obj != null){
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd4 = (Button) getView().findViewById(R.id.buttonAd4);
                		buttonAd4.setBackgroundDrawable(d);
            		}		
                	break; 	
                	
            	case 85: 
            		if (msg.obj != null){
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd5 = (Button) getView().findViewById(R.id.buttonAd5);
                		buttonAd5.setBackgroundDrawable(d);
            		}		
                	break; 	
                	
            	case 86: 
            		if (msg.obj != null){
            			String strImageURI = msg.obj.toString();
                		Drawable d = Drawable.createFromPath(Uri.parse(strImageURI).getPath());
                		Button buttonAd6 = (Button) getView().findViewById(R.id.buttonAd6);
                		buttonAd6.setBackgroundDrawable(d);
            		}		
                	break; 	
                } 
                super.handleMessage(msg);
            }
        };    	
  
        listViewZl = (MyListView)getView().findViewById(R.id.listViewZl);
        //为ListView绑定Adapter
        listViewZl.setAdapter(listItemAdapter);
        //为ListView绑定点击事件
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){   
        	@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions at or beyond listItem.size() return here, before listItem.get would
				// throw.
				if (arg2 >= listItem.size()){
					System.out.println("found index>size error");
			        return;
				}     	
				
				nCurrentRow = arg2;
				
	        	Intent intent = new Intent();
	        	Bundle bundle = new Bundle();
	        	// The tapped row's wzbh opens BrowWzdaActivity with request code 101, which
	        	// onActivityResult handles.
	        	bundle.putString("Wzbh", listItem.get(arg2).get("wzbh").toString());

	        	intent.putExtras(bundle);
	         
	        	intent.setClass(HomeActivity.this.getActivity(), BrowWzdaActivity.class);  
	        	HomeActivity.this.startActivityForResult(intent, 101);
            }             
        });     
           
        // The three loads run at once; messages to mHandler are handled only after this method
        // returns, so the overlay is visible before any load can close it.
        showWaitDialog();
        ListZl();
	    GetAd(); 
        GetWzrb();
        
        // Set last, so that any later call returns at the guard before it looks up views or starts
        // requests.
        myApp.setShowHome(true);
    }
	  		
	
    /**
     * Fetches the poster list and downloads each photo one by one on a single thread, so message 1
     * is sent only after every image is on disk or has failed; any exception along the way sends
     * message 2 instead.
     */
    public void ListZl() {
	  	new Thread(){
	        @Override
	        public void run() {
	            try{
	            	String baseUrl = myApp.getServerIp() + "/posterAction!MobileListTop.action";
	                HttpGet httpGet = new HttpGet(baseUrl);
	         
	                HttpClient httpClient = new DefaultHttpClient();
	  
	                HttpResponse httpResponse = httpClient.execute(httpGet);
	 
	                String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	                 
	                // The reply must be a JSON array of objects with id, wzbh and photo; a missing
	                // key throws JSONException and ends in message 2.
	                JSONArray jsonArray = new JSONArray(resultString);
	                    
	                // Staging rows are cleared on this thread, which is the only place that writes
	                // them before message 1 copies them.
	                listItemPage.clear();
	                for (int i = 0; i < jsonArray.length(); i++){
	                	JSONObject jsonobject = jsonArray.getJSONObject(i);    	                		
	                	String strFileName= jsonobject.getString("photo");
	                	String strUrl = myApp.getServerIp() + "/posterfj/" + strFileName;
	                	
	           		 	HashMap<String, Object> map = new HashMap<String, Object>();
	                	map.put("id", jsonobject.getString("id"));
                		map.put("wzbh", jsonobject.getString("wzbh"));
                		map.put("photo", jsonobject.getString("photo")); 
                		// An empty photo name uses the bundled nophoto drawable without a network
                		// call.
                		if (strFileName.equals("")){
                			map.put("logo", R.drawable.nophoto);
                		} else {
	                		map.put("logo", returnBitMap(strUrl, "posterfj", strFileName));
                		}
                		listItemPage.add(map);	 
                   }
	                
                   mHandler.sendEmptyMessage(1);
	            }catch (Exception e) 
	            {
	            	e.printStackTrace();
	            	
	    			mHandler.sendEmptyMessage(2);
	            	
	            }
	        }
	    }.start();
    }   
  
    /**
     * Returns a file Uri for the image under the external storage directory in
     * "seltezo/<dir>/<filename>", downloading it first if absent; returns null when storage is not
     * mounted, the path escapes the directory, or an IOException occurs. Runs on worker threads,
     * yet the unmounted branch shows a Toast.
     */
    public Uri returnBitMap(String url, String dir, String filename) 
    {
        Uri uri;
        InputStream input = null; 
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        File filetmp = null;
        // The base path is read before the mounted check; the image folders live under it in
        // seltezo/posterfj, seltezo/adtffj or seltezo/wzrbfj, after the caller's dir.
        String strDir = Environment.getExternalStorageDirectory().getPath();
        
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File mars_file = new File(strDir + "/seltezo/" + dir);
            if (!mars_file.exists()) {
                mars_file.mkdirs();
            } 

    		File file = new File(strDir + "/seltezo/" + dir + "/" + filename);
    		// Both the final and the temporary name are resolved; a filename such as "../x.png"
    		// resolves into seltezo itself, outside seltezo/posterfj, so the call returns null.
    		if (!isInsideDir(mars_file, file)
    				|| !isInsideDir(mars_file, new File(strDir + "/seltezo/" + dir + "/" + "tmp" + filename))) {
    			return null;
    		}
    		// A file already on disk is returned without contacting the server, so a changed
    		// server image with the same name keeps its old local copy.
    		if (file.exists()){
    			uri = Uri.fromFile(file); 
    			return uri;
    		} else {
                try {
                    URL myFileUrl = new URL(url);
                    conn = (HttpURLConnection) myFileUrl.openConnection();
                    // Connecting gives up after 5000 milliseconds and throws, which lands in the
                    // IOException branch.
                    conn.setConnectTimeout(5000);
                    conn.setDoInput(true);
                    conn.connect();
                    
                    // Data goes to "tmp" plus the name and is renamed only after a complete copy,
                    // so a broken download never leaves a partial file under the final name that
                    // the exists test would take as cached.
                    filetmp = new File(strDir + "/seltezo/" + dir + "/" + "tmp" + filename);
                    input = conn.getInputStream();
                    fos = new FileOutputStream(filetmp);  
                    //把数据存入路径+文件名  
    
                    byte buf[] = new byte[1024];  
                    // Copies 1024 bytes at a time until read returns -1 at end of stream.
                    do{  
                       //循环读取  
                        int numread = input.read(buf);  
                        if(numread == -1)  
                        {  
                        	break;  
                        }  
                        fos.write(buf, 0, numread);  
                    }while(true);
                	input.close();
                	fos.close();
                	conn.disconnect();
                	filetmp.renameTo(file);
                	
                    uri = Uri.fromFile(file); 
                } catch (IOException e) {
                    // Closing the streams and deleting the temporary file leaves nothing behind,
                    // so a later call tries the download again.
                    try { if(input!=null) input.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
                    if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
                    e.printStackTrace();
                    uri = null;
                } 
    		}
        } else {
            // Reached only when external storage is not mounted. Called from the loading
            // threads, so the toast is posted to the main thread.
            getActivity().runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
            uri = null;
        }
        
        return uri;
    }
    
    /**
     * Canonical paths resolve ".." and links; the trailing separator stops a sibling such as
     * seltezo/posterfj2/a from matching the prefix seltezo/posterfj. A failure to resolve counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    
    /**
     * Only fetches and parses the advertisement list on a worker thread; ShowAd reads the entries
     * on the main thread after message 4, and any failure sends message 5.
     */
    public void GetAd() {
	  	new Thread(){
	        @Override
	        public void run() {
	            try{
	            	String baseUrl = myApp.getServerIp() + "/adtfAction!MobileList.action";
	                HttpGet httpGet = new HttpGet(baseUrl);
	         
	                HttpClient httpClient = new DefaultHttpClient();
	  
	                HttpResponse httpResponse = httpClient.execute(httpGet);
	 
	                String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	                
	                jsonArrayAd = new JSONArray(resultString);
	                mHandler.sendEmptyMessage(4);
	            }catch (Exception e) 
	            {
	            	e.printStackTrace();
	            	
	    			mHandler.sendEmptyMessage(5);  
	            }
	        }
	    }.start();
    }
  
    /**
     * Walks the advertisement entries: AD07 is stored in the application object, AD01 to AD06 fill
     * strAd slots 0 to 5, tag their button with the slot index and start an image download, and
     * other codes are ignored. A later entry with the same code overwrites the slot and starts
     * another download.
     */
    public void ShowAd() {
        try{
        	// A failed load leaves jsonArrayAd null or unchanged, and an empty array changes
        	// nothing.
        	if (jsonArrayAd == null) return;
        	if (jsonArrayAd.length() < 1) return;
      
           	for (int i = 0; i < jsonArrayAd.length(); i++){
            	JSONObject jsonobject = jsonArrayAd.getJSONObject(i);
            	// getString throws JSONException for a missing key; the catch at the end then
            	// stops processing the remaining entries.
            	String strAdbh = jsonobject.getString("adbh").trim(); 
            	String strWzbh = jsonobject.getString("wzbh").trim(); 
            	String strPhoto = jsonobject.getString("photo").trim(); 
            	
                if (strAdbh.equals("AD07")){
                	myApp.setAd07Wzbh(strWzbh);
                	myApp.setAd07Photo(strPhoto);
                }
                    
            	if (strAdbh.equals("AD01") 
     	    		|| strAdbh.equals("AD02")
     	    		|| strAdbh.equals("AD03")
     	    		|| strAdbh.equals("AD04")
     	    		|| strAdbh.equals("AD05")
     	    		|| strAdbh.equals("AD06")) { 
            		// The enclosing condition guarantees that one of the six branches assigns the
            		// button before the listener is set on it.
            		Button buttonAd = null;
            		
            		if (strAdbh.equals("AD01")) {
                    	strAd[0][0] = strAdbh;
                    	strAd[0][1] = strWzbh;
                    	strAd[0][2] = strPhoto; 	
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd1);    
  
        	            // The tag is the slot index as an Integer; the click handler turns it back
        	            // into an int through its string form.
        	            buttonAd.setTag(0);
        	            
                        // The thread reads strAd[0][2] when it runs, so it uses whatever file name
                        // the slot holds at that moment.
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 81;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[0][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[0][2]); 
                                // A null Uri from a failed download or a rejected name sends
                                // nothing, so the button keeps its layout background.
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
 
            		} else if (strAdbh.equals("AD02")) {
                    	strAd[1][0] = strAdbh;
                    	strAd[1][1] = strWzbh;
                    	strAd[1][2] = strPhoto; 
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd2);    
  
        	            buttonAd.setTag(1);
        	            
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 82;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[1][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[1][2]); 
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
                        
            		} else if (strAdbh.equals("AD03")) {
                    	strAd[2][0] = strAdbh;
                    	strAd[2][1] = strWzbh;
                    	strAd[2][2] = strPhoto; 
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd3);    
  
        	            buttonAd.setTag(2);
        	            
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 83;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[2][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[2][2]); 
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
                      
            		} else if (strAdbh.equals("AD04")) {
                    	strAd[3][0] = strAdbh;
                    	strAd[3][1] = strWzbh;
                    	strAd[3][2] = strPhoto; 
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd4);    
  
        	            buttonAd.setTag(3);
        	            
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 84;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[3][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[3][2]); 
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
                        
            		} else if (strAdbh.equals("AD05")) {
                    	strAd[4][0] = strAdbh;
                    	strAd[4][1] = strWzbh;
                    	strAd[4][2] = strPhoto; 
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd5);    
  
        	            buttonAd.setTag(4);
        	            
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 85;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[4][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[4][2]); 
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
                        
            		} else if (strAdbh.equals("AD06")) {
                    	strAd[5][0] = strAdbh;
                    	strAd[5][1] = strWzbh;
                    	strAd[5][2] = strPhoto; 
                    	buttonAd = (Button) getView().findViewById(R.id.buttonAd6);    
  
        	            buttonAd.setTag(5);
        	            
                        new Thread() { 
                            public void run() 
                            { 
                            	Message msg = new Message(); 
                            	
                            	msg.what = 86;
                         	
                            	String strImageUrl = myApp.getServerIp() + "/adtffj/" + strAd[5][2];
                                msg.obj = returnBitMap(strImageUrl, "adtffj", strAd[5][2]); 
                                if (msg.obj != null)
                                	mHandler.sendMessage(msg);
                            } 
                        }.start(); 
                        
            		}
            		 
    	            // All six buttons share this logic; the slot comes from the tag set above.
    	            buttonAd.setOnClickListener(new View.OnClickListener() { 
    	            	@Override
    	            	public void onClick(View v) { 
    	            		try{
    	            			String strTag = v.getTag().toString();	            			
    	            			int nIndex = Integer.parseInt(strTag);
    	            			// Tags set in this method range from 0 to 5; larger values return
    	            			// before indexing strAd.
    	            			if (nIndex > 5) return;
    	            			
    	            			// An empty wzbh value leaves the tap without effect.
    	            			if (strAd[nIndex][1].isEmpty()) return;

    	                    	Intent intent = new Intent();
    	                    	Bundle bundle = new Bundle();
    	                    	bundle.putString("Wzbh", strAd[nIndex][1]);
    	                     
    	                    	intent.putExtras(bundle);
    	                     
    	                    	intent.setClass(getActivity(), BrowWzdaActivity.class);  
    	                    	// Request code 101 matches the poster list, so onActivityResult
    	                    	// treats both the same way.
    	                    	startActivityForResult(intent, 101);
    	            		} catch(Exception e) 
    	                    {
    	                    	e.printStackTrace();
    	                    }    
    	            	} 
    	            });  
            	}
           }
     	} catch(Exception e) 
        {
        	e.printStackTrace();
        }
    }
    
	/**
	 * A non-static inner class, so it reads listItem, nScreenWidth and nScreenScale of the
	 * fragment directly.
	 */
	public class MyAdapter extends SimpleAdapter{
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
		int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
		
	@Override
	public int getCount() {
		// 返回要显示的条目内容数
		return listItem.size();
	}
	
	@Override
	public Object getItem(int position) {
		// 返回指定索引对应的数据项
		return listItem.get(position);
	}
	
	/**
	 * Positions serve as ids, since the rows carry no numeric key of their own.
	 */
	@Override
	public long getItemId(int position) {
		// 返回指定索引对应的数据项ID
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取指定位置的数据项视图，注意返回的是一个View对象
		View view = super.getView(position, convertView, parent);
       
		ImageView imagePhoto = (ImageView)view.findViewById(R.id.imageLogo); 
	    ViewGroup.LayoutParams para = imagePhoto.getLayoutParams();   
	    // nScreenWidth / 2 is integer division; at 360 units and density 3.0 the image is 180
	    // units, or 540 pixels, high.
	    para.height = (int)(nScreenWidth / 2 * nScreenScale);
	    imagePhoto.setLayoutParams(para);              
		 
		return view; 
		}
	}
	
    /**
     * Only RESULT_OK results act. Code 101 with extra "Rb" equal to "2" opens LoginActivity with
     * code 201 when the login number is empty, and OrderActivity otherwise. A successful 201 then
     * opens OrderActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) { 
            	if (requestCode == 101) { 
            		if (data.getExtras().getString("Rb").equals("2")) {
            			if(myApp.getLoginBh().isEmpty()) {
                    		Intent intent = new Intent();
                    		intent.setClass(getActivity(), LoginActivity.class);  
                    		startActivityForResult(intent, 201);
            			} else {  
                            Intent intent = new Intent();
                    		intent.setClass(getActivity(), OrderActivity.class);  
                    		startActivity(intent);
                		}	
            		}
            	} else if (requestCode == 201) {
            			Intent intent = new Intent();
                		intent.setClass(getActivity(), OrderActivity.class);  
                		startActivity(intent);
            	} 
            } 
            
            super.onActivityResult(requestCode, resultCode, data);
    }    
    
    /**
     * Fills strQxList on a worker thread: rows 0 to 4 are fixed filters with icons from the
     * server, and rows 5 to 9 come from the first five array entries, so later entries are
     * dropped. Fewer than five entries makes getJSONObject throw, which sends message 10 and
     * builds no grid.
     */
    private void GetWzrb() {
    	new Thread(){
            public void run() {
                try{
                	String baseUrl = myApp.getServerIp() + "/wzrbAction!MobileList.action";
                    HttpGet httpGet = new HttpGet(baseUrl);
             
                    HttpClient httpClient = new DefaultHttpClient();
      
                    HttpResponse httpResponse = httpClient.execute(httpGet);
     
                    String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    
                    // Resetting all 100 rows leaves row 10 onward empty, which SetWzrb reads as
                    // the end of the grid.
                    for (int j = 0; j < 100; j++){
                    	strQxList[j][0] = "";
                    	strQxList[j][1] = "";
                    	strQxList[j][2] = "";
                    	strQxList[j][3] = "";
                    	strQxList[j][4] = "";
                    }
                    
                    //初始
                    String strUrl;
                    String strFileName = "";
 
                    // Fixed icon names are fetched from the same wzrbfj folder as the
                    // server-listed icons.
                    strFileName = "allwz.png";
                	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                	strQxList[0][0] = "全部";
                	strQxList[0][1] = "-1";
                	// returnBitMap can return null; that entry is then listed without its icon.
                	Uri u;
                	strQxList[0][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                	strQxList[0][3] = "-1";
                	
                	strFileName = "kjg1.png";
                	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                	strQxList[1][0] = "跨境购备货";
                	strQxList[1][1] = "-1";
                	strQxList[1][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                	strQxList[1][3] = "-1";
                	
                	strFileName = "kjg2.png";
                	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                	strQxList[2][0] = "跨境购直邮";
                	strQxList[2][1] = "-1";
                	strQxList[2][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                	strQxList[2][3] = "-1";
                	
                	strFileName = "fkjg1.png";
                	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                	strQxList[3][0] = "非跨镜备货";
                	strQxList[3][1] = "-1";
                	strQxList[3][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                	strQxList[3][3] = "-1";
                	
                	strFileName = "fkjg2.png";
                	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                	strQxList[4][0] = "非跨境直邮";
                	strQxList[4][1] = "-1";
                	strQxList[4][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                	strQxList[4][3] = "-1";
                	
                	// k follows the five fixed rows.
                	int k = 5;
                 	JSONArray jsonArray = new JSONArray(resultString);
                    for (int i = 0; i < 5; i++){
                    	JSONObject jsonobject = jsonArray.getJSONObject(i);
                    	strQxList[k][0] = jsonobject.getString("mc").trim();
                    	strQxList[k][1] = jsonobject.getString("vsh").trim();
                    	
                    	strFileName = jsonobject.getString("icon");
                    	strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
                    	// The icon name comes from the reply, so returnBitMap's directory check
                    	// also applies to it.
                    	strQxList[k][2] = (u = returnBitMap(strUrl, "wzrbfj", strFileName)) == null ? "" : u.toString();
                    	strQxList[k][3] = jsonobject.getString("adbh").trim(); 
                    	k++;
                    }                    
                           
                    mHandler.sendEmptyMessage(9);
                }catch (Exception e) 
                {
                	e.printStackTrace();
                	
        			mHandler.sendEmptyMessage(10);
                }
            } 
        }.start();
    } 
    
    /**
     * Lays the non-empty strQxList rows out in lines of five cells under layoutWzrb; a short last
     * line is padded with empty cells so every line has five equal-weight cells. With 7 entries
     * this gives one full line and a line of 2 entries plus 3 spacers.
     */
    private void SetWzrb() {
    	DisplayMetrics dm = new DisplayMetrics();
   	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

   	    int width = dm.widthPixels ;
        float scale = dm.density;
        int nLineNum = 0;
    	LinearLayout layoutLine = null;
        for (int i = 0; i < strQxList.length; i++){
        	// The first empty label ends the grid; a line still in progress is padded and then
        	// added.
        	if (strQxList[i][0].equals("")) {
        		if (nLineNum > 0) { 
        			for (; nLineNum < 5; nLineNum++) { 
		                LinearLayout layoutProg = new LinearLayout(getActivity());   //正常的子view 
		                layoutProg.setOrientation(LinearLayout.VERTICAL); 
		                TableLayout.LayoutParams paraCell = new TableLayout.LayoutParams();  
		                paraCell.weight=1;  
		                paraCell.topMargin = (int)(8 * scale);
		                paraCell.bottomMargin = (int)(8 * scale);
		                // width is in pixels here, so each cell asks for a fifth of the screen.
		                paraCell.width = width / 5;  
		                layoutProg.setLayoutParams(paraCell); 
		                
		                layoutLine.addView(layoutProg);			
        			}    
        			layoutWzrb.addView(layoutLine);
        		}
        		break;
        	}
        	
        	do {
        		// A count of 0 means the previous line has been added, so a new line starts.
        		if (nLineNum == 0) {
        			layoutLine = new LinearLayout(getActivity()); 	
        		}
        		
                LinearLayout layoutProg = new LinearLayout(getActivity());   //正常的子view 
                layoutProg.setOrientation(LinearLayout.VERTICAL); 
                TableLayout.LayoutParams paraCell = new TableLayout.LayoutParams();  
                paraCell.weight=1;  
                paraCell.topMargin = (int)(8 * scale);
                paraCell.bottomMargin = (int)(8 * scale);
                paraCell.width = width / 5;  
                layoutProg.setLayoutParams(paraCell);
                
                TableLayout.LayoutParams paraIcon = new TableLayout.LayoutParams();    
                // Icons are 36 density-independent units square, 108 pixels at density 3.0.
                paraIcon.width = (int)(36 * scale);
                paraIcon.height = (int)(36 * scale);
                paraIcon.gravity = Gravity.CENTER_HORIZONTAL;
            
	        	Button bn = new Button(getActivity());     
	        	bn .setLayoutParams(paraIcon);
	            
	        	// Column 2 holds a file Uri string; its path is what Drawable.createFromPath
	        	// reads.
	        	Drawable d = Drawable.createFromPath(Uri.parse(strQxList[i][2]).getPath());
	        	bn.setBackgroundDrawable(d);

	        	// The row index tag tells the shared listener which filter to send.
	        	bn.setTag(i); 
	        	bn.setOnClickListener(new View.OnClickListener() { 
	        		@Override
	        		public void onClick(View v) {
			        	String strTag = v.getTag().toString();      			
			        	int nIndex = Integer.parseInt(strTag);
	           			
	        			Intent intent = new Intent();
	        			Bundle bundle = new Bundle();
	        			bundle.putString("Brand", "");
	        			// Indexes 0 to 4 are the fixed rows and map to FlagKjg and FlagZy pairs;
	        			// from 5 on the label itself goes out as Wzrb.
	        			if (nIndex == 0) {
	        				bundle.putString("FlagKjg", "");
	        				bundle.putString("Wzrb", "");
	        				bundle.putString("FlagZy", "");
	        			} else if (nIndex == 1) {
	        				bundle.putString("FlagKjg", "是");
	        				bundle.putString("Wzrb", "");
	        				bundle.putString("FlagZy", "否");
	        			} else if (nIndex == 2) {
	        				bundle.putString("FlagKjg", "是");
	        				bundle.putString("Wzrb", "");
	        				bundle.putString("FlagZy", "是");
	        			} else if (nIndex == 3) {
	        				bundle.putString("FlagKjg", "否");
	        				bundle.putString("Wzrb", "");
	        				bundle.putString("FlagZy", "否");
	        			} else if (nIndex == 4) {
	        				bundle.putString("FlagKjg", "否");
	        				bundle.putString("Wzrb", "");
	        				bundle.putString("FlagZy", "是");
	        			} else {
	        				bundle.putString("Wzrb", strQxList[nIndex][0]);
	        				bundle.putString("FlagKjg", "");
	        				bundle.putString("FlagZy", "");
	        			}
	        			bundle.putString("Find", "");
	        			intent.putExtras(bundle);
	        			intent.setClass(getActivity(), WzdaActivity.class); 
	        			startActivity(intent); 
	        		} 
	        	});  
	 
                layoutProg.addView(bn);
                
	    		TextView lb = new TextView(getActivity());
	    		lb.setGravity(Gravity.CENTER_HORIZONTAL);
	    		lb.setText(strQxList[i][0]);
	    		lb.setTextColor(Color.BLACK);
	    		lb.setTextSize(12);
	    		layoutProg.addView(lb);
	    		
	    		layoutLine.addView(layoutProg);
        		    		
        		nLineNum ++;
        		// The fifth cell completes a line, which is added here and the count reset.
        		if (nLineNum == 5) {
        			nLineNum = 0;
        			layoutWzrb.addView(layoutLine);
        		}

        		// The do-while moves i on its own. With 10 entries it stops at i = 10; the
        		// decrement below gives 9, and the for loop's increment brings it back to 10,
        		// where the empty label ends the grid.
        		i = i + 1;
        	} while(i < strQxList.length && !strQxList[i][0].equals(""));
        	i = i - 1;
        }           
    }
    
    /**
     * Called once before the three loads start.
     */
    public void showWaitDialog(){ 
    	layoutWait.setVisibility(View.VISIBLE);
    }
     
    /**
     * Each result case of mHandler sets its own flag before calling this, so whichever load
     * finishes last hides the overlay, whatever the order and whether or not loads fail.
     */
    public void closeWaitDialog(){ 
    	if (bGetAd && bGetWzrb && bGetPoster) 
    		layoutWait.setVisibility(View.GONE);
    }
	
}
