/*
 * Shows a pull-to-refresh list of delivery addresses loaded from the server, lets the user pick
 * one and hand it back to the calling activity, and offers a popup menu to add, edit or delete
 * entries. A worker thread parses the server's JSON into listItemPage under that list's lock, then
 * posts message 1 so the UI thread copies it into listItem, the list the adapter reads. Other
 * worker results come back to the same Handler as messages 2 to 5. Selection is kept twice: as
 * "xz" = "1" on the chosen row and as its index in nCurrentRow, or -1 when nothing is chosen.
 * Adding an address returns it straight to the caller, while editing one reloads the list.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
 * Serves as the list's listener; only the refresh callback does any work.
 */
public class SelDzActivity extends Activity implements XListView.IXListViewListener  {
	/**
	 * Rows the adapter shows, each a map of string values under keys such as id, title, name,
	 * phone, address parts and xz; changed only from UI-thread code.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	XListView listViewZl;
	/**
	 * Staging list filled by the worker thread; both sides synchronize on it so message 1 never
	 * copies a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;
	/**
	 * Index into listItem of the selected row, or -1; reset after reloads and deletes because
	 * indexes shift.
	 */
	int nCurrentRow;
    /**
     * Kept so a second tap on the menu button dismisses the open popup before a new one is built.
     */
    PopupWindow popupWindow;

    private Handler mHandler;
    MyApplication myApp;
    Dialog waitDialog; 
	TextView textTitle;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seldz);
		
		//标题
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("选择收货地址");		
		
		//定义全局变量及设置全局参数
		myApp = (MyApplication)getApplication();
		
		//系统默认列表适配器
	    listItemAdapter = new MyAdapter(this,listItem,R.layout.itemshdz,new String[] { "title","addresslist"}, new int[] { R.id.textViewItemTitle,R.id.textViewItemAddress});	    

	    //定义状态
		nCurrentRow=-1;
		
		// 定义消息接收
		mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 1:
                    	// The copy holds the staging list's lock so the worker cannot clear or
                    	// refill it mid-copy.
                    	synchronized (listItemPage) {
                    	listItem.clear();
                    	listItem.addAll(listItemPage);
                    	}
                    	// Fresh rows all have xz "0", so any old selection index is no longer
                    	// valid.
                    	nCurrentRow=-1;
                        listItemAdapter.notifyDataSetChanged();
            			listViewZl.stopRefresh();
            			listViewZl.setRefreshTime(new JspCalendar().getDateTime());
                        break;	                        
                    case 2:
                    	Toast.makeText(SelDzActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
            			listViewZl.stopRefresh();
            			listViewZl.stopLoadMore();                        
                    	break;
                    case 3:
                    	// Removes the row whose id string equals the deleted id sent by delete(),
                    	// then drops the selection since later rows move up.
                    	for(int i=0;i<listItem.size();i++)
                    		if(listItem.get(i).get("id").equals(msg.obj)) listItem.remove(i);
                        listItemAdapter.notifyDataSetChanged();
                    	nCurrentRow=-1;
                    	break;
                    case 4:
                    	listItemAdapter.notifyDataSetChanged();
                    	break;
                    case 5:
                    	new XksoftAlertDialog(SelDzActivity.this).builder().setTitle("提示").setMsg("删除时出现错误\r\n请重试！").setPositiveButton("确定", null).show();
                    	break;
                    default:
                            break;
                    }
                    super.handleMessage(msg);
            }
          };

        //菜单按钮事件
        ImageButton buttonRight = (ImageButton)findViewById(R.id.imageButtonRight);
        buttonRight.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
            if(popupWindow != null){  
                popupWindow.dismiss();
                popupWindow=null;
            }   

            // Popup size and offset are given in dp and scaled by density; at density 2.0 the
            // 110×145 popup becomes 220×290 pixels, shown 14 pixels below the button.
            DisplayMetrics dm = new DisplayMetrics();  
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float scale=dm.density;

            View popupWindow_view = getLayoutInflater().inflate(R.layout.popmenushdz, null, false);  
            popupWindow = new PopupWindow(popupWindow_view, (int)(110*scale),(int)(145*scale), true);

            // PopupWindow needs a background drawable before touches outside it can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
            popupWindow.showAsDropDown(v,0,(int)(7*scale));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);    
            popupWindow.update(); 
          
            //增加事件
            LinearLayout menuButtonAdd=(LinearLayout)popupWindow_view.findViewById(R.id.menuAdd);
            menuButtonAdd.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
	        	popupWindow.dismiss(); 
	        	
				// An empty RecId asks the editor for a new record; request code 101 makes
				// onActivityResult return the new address straight to this activity's caller.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();				
				bundle.putString("RecId","");				
				intent.putExtras(bundle);				
				intent.setClass(SelDzActivity.this, SetShdzActivity.class);
				startActivityForResult(intent,101);				    
            }});
            
            //修改事件
            LinearLayout menuButtonEdit=(LinearLayout)popupWindow_view.findViewById(R.id.menuEdit);
            menuButtonEdit.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
		        popupWindow.dismiss(); 

		        // Editing needs a row chosen through the radio button or row click, which set
		        // nCurrentRow.
		        if(nCurrentRow==-1){
		        	//提示
	                new XksoftAlertDialog(SelDzActivity.this).builder()
					.setTitle("提示")
					.setMsg("请先选择项目")
					.setPositiveButton("确定", null).show();		        	
		        }else{
					// Passes every stored field of the selected row; request code 102 makes
					// onActivityResult reload the list when the edit succeeds.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();				
					bundle.putString("RecId",listItem.get(nCurrentRow).get("id").toString());
					bundle.putString("RecName",listItem.get(nCurrentRow).get("name").toString());
					bundle.putString("RecPhone",listItem.get(nCurrentRow).get("phone").toString());
					bundle.putString("RecProvince",listItem.get(nCurrentRow).get("province").toString()); 
					bundle.putString("RecCity",listItem.get(nCurrentRow).get("city").toString()); 
					bundle.putString("RecArea",listItem.get(nCurrentRow).get("area").toString()); 
					bundle.putString("RecAddress",listItem.get(nCurrentRow).get("address").toString());     
					bundle.putString("RecMrdz",listItem.get(nCurrentRow).get("mrdz").toString());     
					bundle.putString("RecPhotoz",listItem.get(nCurrentRow).get("photoz").toString());     
					bundle.putString("RecPhotof",listItem.get(nCurrentRow).get("photof").toString());     
					intent.putExtras(bundle);				
					intent.setClass(SelDzActivity.this, SetShdzActivity.class);
					startActivityForResult(intent,102);	                	
		        }
            }});
            
            //删除事件
            LinearLayout menuButtonDel=(LinearLayout)popupWindow_view.findViewById(R.id.menuDel);
            menuButtonDel.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
		        popupWindow.dismiss(); 

		        if(nCurrentRow==-1){
		        	//提示
	                new XksoftAlertDialog(SelDzActivity.this).builder()
					.setTitle("提示")
					.setMsg("请先选择项目")
					.setPositiveButton("确定", null).show();		        	
		        }else{
		        	// delete() reads the id from nCurrentRow, so this branch runs only with a
		        	// valid index.
		        	delete();
		        }
            }});
        }});	
        
        //返回按钮事件
        Button buttonClose = (Button) findViewById(R.id.buttonCancel);
        buttonClose.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) { 
        	// Finishing without setResult leaves the caller with RESULT_CANCELED.
        	finish();
        }});		
        
        //确定按钮事件
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener( new View.OnClickListener(){ public void onClick(View v) {
        	// Looks for a row marked xz "1"; the click handlers keep at most one such row, and if
        	// several were marked the last would win.
        	boolean bSel=false;
        	for(int i=0;i<listItem.size();i++){
        		if(listItem.get(i).get("xz").toString().equals("1")){
        			bSel=true;
        			nCurrentRow=i;
        		}
        	}
        	
        	if(!bSel){
   				new AlertDialog.Builder(SelDzActivity.this)
   				.setTitle("提示")
   				.setIcon(android.R.drawable.ic_dialog_info)
   				.setMessage("请先选择项目")
   				.setPositiveButton("确定", null)
   				.create()
   				.show();	            	    				
        	}else{
	        	String strName=listItem.get(nCurrentRow).get("name").toString();
	        	String strPhone=listItem.get(nCurrentRow).get("phone").toString();
	        	String strProvince=listItem.get(nCurrentRow).get("province").toString();
	        	String strCity=listItem.get(nCurrentRow).get("city").toString();
	        	String strArea=listItem.get(nCurrentRow).get("area").toString();
	        	String strAddress=listItem.get(nCurrentRow).get("address").toString();
           	
			   Intent data=new Intent();  
			   data.putExtra("Name", strName);  
			   data.putExtra("Phone", strPhone);  
			   data.putExtra("Province", strProvince);
			   data.putExtra("City", strCity);
			   data.putExtra("Area", strArea);
			   // Address carries the full joined text, e.g. province "A", city "B", area "C",
			   // address "D" gives "ABCD", while the parts also go separately.
			   data.putExtra("Address", strProvince + strCity + strArea + strAddress);
			   setResult(RESULT_OK,data);  
			   finish();
        	}
        }});

        // 添加Item到列表中
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// Only pull-to-refresh is on, which calls onRefresh and reloads the list.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{ 
				// Treats list positions as one ahead of listItem indexes and only logs an
				// out-of-range click; selection is handled by the row's own listeners in
				// MyAdapter.
				if(position-1>=listItem.size())
				{
					System.out.println("found index>size error");
				} }});	

		// Initial load; the list stays empty until message 1 arrives.
		ListZl();		
	}
	
	@SuppressWarnings("null")
	public void ListZl()
	{
		// Network and parsing run off the UI thread; any exception, from the request or a missing
		// JSON key, ends in message 2 and leaves listItem unchanged.
		new Thread(){
			  public void run(){
				  try{
			  			String baseUrl=myApp.getServerIp() + "/shdzAction!MobileList.action?loginbh=" + myApp.getLoginBh(); 
			  			HttpGet httpGet=new HttpGet(baseUrl);
			  			HttpClient httpClient=new DefaultHttpClient();
			  			HttpResponse httpResponse=httpClient.execute(httpGet); 	  			
			  			String resultString=EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 		

			  			// The body must be a JSON array of objects with an integer id and string
			  			// fields name, phone, mrdz, province, city, area, address, photoz and
			  			// photof.
			  			JSONArray jsonArray=new JSONArray(resultString);

           				synchronized (listItemPage) {
           				listItemPage.clear();
			        	for(int i=0;i<jsonArray.length();i++)
			        	{
			  				JSONObject jsonobject=jsonArray.getJSONObject(i);
		           			String strId=Integer.toString(jsonobject.getInt("id"));
		           			// Title is name and phone separated by four spaces, with "    *" added
		           			// when mrdz is "是".
		           			String strTitle=jsonobject.getString("name") + "    " + jsonobject.getString("phone");
		           			if(jsonobject.getString("mrdz").equals("是"))
		           				strTitle=strTitle + "    *";
		           			
			           		HashMap<String, Object> map = new HashMap<String, Object>();  
			           		map.put("id", strId);
			           		map.put("title", strTitle);
			           		map.put("province", jsonobject.getString("province")); 
			           		map.put("city", jsonobject.getString("city")); 
			           		map.put("area", jsonobject.getString("area")); 
			           		map.put("address", jsonobject.getString("address")); 
			           		map.put("addresslist", jsonobject.getString("province") + jsonobject.getString("city") + jsonobject.getString("area") + jsonobject.getString("address")); 
			           		map.put("name", jsonobject.getString("name")); 
			           		map.put("phone", jsonobject.getString("phone")); 
			           		map.put("mrdz", jsonobject.getString("mrdz")); 
			           		map.put("photoz", jsonobject.getString("photoz")); 
			           		map.put("photof", jsonobject.getString("photof")); 
			           		// Every row starts unselected.
			           		map.put("xz", "0");
			           		listItemPage.add(map);  
			        	}
			        	}
			        	// Sent after the lock is released, so the handler's copy can take it.
			        	mHandler.sendEmptyMessage(1);  
				  }catch(Exception e){
					  e.printStackTrace();
					  mHandler.sendEmptyMessage(2);   
				  }
			  }
        }.start();
	}
	
	/**
	 * Returns a file Uri for the named file in a fixed folder on external storage, downloading it
	 * from url only when it is not there yet; gives null when storage is not mounted or the
	 * download throws an IOException.
	 */
	public Uri returnBitMap(final String url,String filename) {  
	    String strDir=android.os.Environment.getExternalStorageDirectory().getPath();
		Uri uri;		
		if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
			File mars_file=new File(strDir+"/wuyequan/adtffj");
			if(!mars_file.exists()){
				mars_file.mkdirs();
			}
		 //创建目录wuyequan   
			File file=new File(strDir+"/wuyequan/adtffj/"+filename); 
			//创建文件			
			
			if (file.exists()){
				uri=Uri.fromFile(file);
			}else{
		    	try {  
		            URL myFileUrl=new URL(url);  
		            HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();  
		            // The connection attempt gives up after 5000 ms and throws an IOException,
		            // which leads to a null result.
		            conn.setConnectTimeout(5000);  
		            conn.setDoInput(true);  
		            conn.connect();  
  
		            // Writes to a "tmp" name first and renames at the end, so the final name
		            // appears only after the whole body is read.
		            File filetmp = new File(strDir+"/wuyequan/adtffj/tmp"+filename); 
		            InputStream is=conn.getInputStream();  
		            FileOutputStream fos = new FileOutputStream(filetmp);  
		            byte[] buffer = new byte[1024];  
		            int len = 0;  
		            while ((len = is.read(buffer)) != -1) {  
		                fos.write(buffer,0, len);  
		            }    
		            is.close();  
		            fos.close();  
		            filetmp.renameTo(file); // 改名  
					
		    		uri=Uri.fromFile(file);
		        } catch(IOException e) {  
		            e.printStackTrace();
		            uri=null;
		        } 
			}
		}else{
			Toast.makeText(SelDzActivity.this,"请先安装好SD卡",Toast.LENGTH_LONG).show();
			uri=null;
		}
        return uri; 
	} 
    
    //适配器
	public class MyAdapter extends SimpleAdapter{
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
	        // The position doubles as the row id.
	        return position;
	    }
	     
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // The base class fills in the title and address text from the row map.
	        View view = super.getView(position, convertView, parent);
	        //确定
	        RadioButton radioXz=(RadioButton)view.findViewById(R.id.radioXz);
	        // The tag records the row this recycled view now shows, so the click handler reads the
	        // right index.
	        radioXz.setTag(position);
	        radioXz.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	        	// Toggle: all rows are cleared, then the clicked one is set unless it was already
	        	// set. With xz 0,1,0, clicking row 2 gives 0,0,1 and nCurrentRow 2; clicking row 2
	        	// again gives 0,0,0 and nCurrentRow -1.
	        	nCurrentRow=Integer.parseInt(v.getTag().toString());	       	
	        	String strXz=listItem.get(nCurrentRow).get("xz").toString();
	        	
	        	for(int i=0;i<listItem.size();i++)
	        	{
	        		listItem.get(i).put("xz", "0");
	        	}
	        	
	        	if(strXz.equals("0"))
	        		listItem.get(nCurrentRow).put("xz", "1");
	        	else	        	
	        	{
	        		listItem.get(nCurrentRow).put("xz", "0");
	        		nCurrentRow=-1;
	        	}
	        	
	        	listItemAdapter.notifyDataSetChanged();	            		        
	        }});	
	        LinearLayout layoutShdz=(LinearLayout)view.findViewById(R.id.layoutShdz);
	        layoutShdz.setTag(position);
	        // Tapping anywhere in the row body does the same toggle as the radio button.
	        layoutShdz.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	        	nCurrentRow=Integer.parseInt(v.getTag().toString());	       	
	        	String strXz=listItem.get(nCurrentRow).get("xz").toString();
	        	
	        	for(int i=0;i<listItem.size();i++)
	        	{
	        		listItem.get(i).put("xz", "0");
	        	}
	        	
	        	if(strXz.equals("0"))
	        		listItem.get(nCurrentRow).put("xz", "1");
	        	else	        	
	        	{
	        		listItem.get(nCurrentRow).put("xz", "0");
	        		nCurrentRow=-1;
	        	}
	        	
	        	listItemAdapter.notifyDataSetChanged();	            		        
	        }});	
	        // The radio state follows the row's xz value; drawing a selected row also sets
	        // nCurrentRow to it.
	        if(listItem.get(position).get("xz").toString().equals("0"))
	        	radioXz.setChecked(false);
	        else
	        {
	        	radioXz.setChecked(true);
	        	nCurrentRow=position;
	        }
	        return view;
	    } 
	}

	@Override
	public void onRefresh() {
		ListZl();
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (resultCode == RESULT_OK) { 
			// The new address comes back in the editor's data intent; Address is rebuilt as
			// province+city+area+address to match the result from the OK button, and the intent is
			// passed on to this activity's caller.
			if(requestCode==101){
				data.putExtra("Address", data.getStringExtra("Province") + data.getStringExtra("City") + data.getStringExtra("Area") + data.getStringExtra("Address"));
				setResult(RESULT_OK,data);
				finish();		
			}
			else if(requestCode==102)
			{
				ListZl();
			}
		} 
		super.onActivityResult(requestCode, resultCode, data); 
	} 

	/**
	 * The id is read on the UI thread before the thread starts, as nCurrentRow can change while
	 * the request runs.
	 */
	public void delete()
	{
		final String strId=listItem.get(nCurrentRow).get("id").toString();
		new Thread(){
			  public void run(){
				  try{
					  	//更新数据
					  	String baseUrl=myApp.getServerIp() + "/shdzAction!MobileDelete.action?id=" + strId; 
						HttpGet httpGet=new HttpGet(baseUrl);
						HttpClient httpClient=new DefaultHttpClient();
						HttpResponse httpResponse=httpClient.execute(httpGet); 
						    
						// Success needs HTTP 200 and a body other than "false"; any other answer
						// or exception leads to message 5.
						if(httpResponse.getStatusLine().getStatusCode()==200 && !EntityUtils.toString(httpResponse.getEntity(),"UTF-8").equals("false"))
							mHandler.obtainMessage(3, strId).sendToTarget();  					  	
						else
							mHandler.sendEmptyMessage(5);
				  }catch(Exception e){
					  e.printStackTrace();
					  mHandler.sendEmptyMessage(5);
				  }
			  }
		}.start();
	}
	
}
