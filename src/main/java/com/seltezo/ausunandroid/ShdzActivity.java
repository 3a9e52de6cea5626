/*
 * Shows the logged-in user's addresses, loaded from the server, and lets the user select one row
 * to edit or delete, or add a new one. ListZl and delete run their HTTP GETs on new threads and
 * report back only through mHandler messages, which change listItem and redraw the adapter on the
 * UI thread. ListZl fills listItemPage, and message 1 copies it into listItem, the list the
 * adapter actually shows. nCurrentRow is the selected index or -1, and it is shared by the click
 * handlers, getView, the popup menu and delete; edit and delete need it set first. A RESULT_OK
 * return from the add or edit screen reloads the list.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class ShdzActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * The rows on screen. MyAdapter's count and items read this list directly, whatever list is
	 * passed to its constructor.
	 */
	ArrayList<HashMap<String, Object>> listItem =new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by the loading thread. Its rows reach the screen only when message 1
	 * copies them into listItem.
	 */
	ArrayList<HashMap<String, Object>> listItemPage =new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter; 
	
	private Handler mHandler;
	
	XListView listViewZl;	
	TextView textTitle;
	/**
	 * Index into listItem of the selected row, or -1 when none is selected. It is reset at start,
	 * after each load and after each delete, and is set by tapping a row.
	 */
	int nCurrentRow;
	
	MyApplication myApp;
	PopupWindow popupWindow ;
	Dialog waitDialog;

    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shdz);

		TextView tv = (TextView)findViewById(R.id.textTitle);		
		tv.setText("收货地址");

		// Each row binds the map's title and addresslist values to the two text views of the
		// itemshdz layout.
		listItemAdapter = new MyAdapter(	
				ShdzActivity.this, 
				listItem,
				R.layout.itemshdz,
        		new String[]{"title","addresslist"},
        		new int[]{R.id.textViewItemTitle,R.id.textViewItemAddress}
            );		
  
		myApp=(MyApplication)getApplication();
		   
		nCurrentRow=-1;

		// Message codes: 1 means the list loaded, 2 means the load failed, 3 means the row whose
		// id is msg.obj was deleted on the server, 4 only redraws the list, and 5 means the
		// delete failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {// 表示刷新
				case 1:
					synchronized (listItemPage) {
					listItem.clear();
					listItem.addAll(listItemPage);
					}
					listItemAdapter.notifyDataSetChanged();	
					
					// A successful load ends the pull-to-refresh animation and stamps the time of
					// this refresh.
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(
							  new JspCalendar().getDateTime());				
					
					break;	
					
				case 2:
					Toast toast=Toast.makeText(ShdzActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG);
					toast.show();
					
					// A failure stops both indicators, so the list does not stay in its loading
					// state.
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;	
					
				case 3://删除收货地址成功
					// The row is found by the id delete() sent, so a selection changed or a list
					// reloaded while the request ran does not remove another row.
					for (int i = 0; i < listItem.size(); i++)
						if (listItem.get(i).get("id").equals(msg.obj)) listItem.remove(i);
					listItemAdapter.notifyDataSetChanged();
					
					// Removing a row shifts the later indices, so the selection is dropped rather
					// than left pointing at another row.
					nCurrentRow=-1;					
					break;
					
				case 4:
					System.out.println("test1");
					listItemAdapter.notifyDataSetChanged();
					break;
					
				case 5:
					new XksoftAlertDialog(ShdzActivity.this).builder().setTitle("提示").setMsg("删除时出现错误\r\n请重试！").setPositiveButton("确定", null).show();
					break;
					
				}
				super.handleMessage(msg);
			}
		};
		
		ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
	    buttonClose.setOnClickListener(new View.OnClickListener()
	    {  
            @Override  
            public void onClick(final View v)  
            {  
            	finish();
            }  
        });		
	    
	    ImageButton buttonRight = (ImageButton) findViewById(R.id.imageButtonRight);
	    buttonRight.setOnClickListener(new View.OnClickListener()
	    {  
            @Override  
            public void onClick(final View v)  
            {  
            	// A previous popup is dismissed before a new one is built, so repeated taps leave
            	// only one menu open.
            	if(popupWindow !=null){
            		
            		popupWindow.dismiss();
            		popupWindow=null;
            		
            	}
            	               
               DisplayMetrics dm = new DisplayMetrics();
               getWindowManager().getDefaultDisplay().getMetrics(dm);
               // The density turns the dp sizes below into pixels. For example, at density 2.0,
               // 110x145 dp becomes 220x290 px and the 7 dp drop offset becomes 14 px.
               float scale = dm.density;
                //获取自定义布局文件popmenushdz.xml的视图
                View popupWindow_view = getLayoutInflater().inflate(R.layout.popmenushdz, null, false);
                //创建PopupWindow实例,110,145分别是宽度和高度(dp)
                popupWindow = new PopupWindow(popupWindow_view, (int)(110*scale),(int)(145*scale),true);    
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v, 0, (int)(7*scale) );
                
                //使其聚焦
                popupWindow.setFocusable(true);
                //设置允许在外点击消失
                popupWindow.setOutsideTouchable(true);           
                
                //刷新状态
                popupWindow.update();    
                
                LinearLayout menuButtonAdd = (LinearLayout) popupWindow_view.findViewById(R.id.menuAdd);
                menuButtonAdd.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent it = new Intent();
						Bundle bnd = new Bundle();
						// An add passes an empty RecId, while the edit paths pass the row's id;
						// request code 101 marks the add in onActivityResult.
						bnd.putString("RecId", "");
						it.putExtras(bnd);
						it.setClass(ShdzActivity.this, SetShdzActivity.class);

						startActivityForResult(it, 101);
					}                	
					                	
                });
                
                LinearLayout menuButtonEdit = (LinearLayout) popupWindow_view.findViewById(R.id.menuEdit);
                menuButtonEdit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						
						if (nCurrentRow==-1)
						{
							new XksoftAlertDialog(ShdzActivity.this).builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
							return;
						}
						
						// Every stored field of the selected row is copied into the extras as a
						// string, with request code 102 for an edit.
						Intent it = new Intent();
						Bundle bnd = new Bundle();		
						bnd.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
						bnd.putString("RecName", listItem.get(nCurrentRow).get("name").toString());
						bnd.putString("RecPhone", listItem.get(nCurrentRow).get("phone").toString());
						bnd.putString("RecProvince", listItem.get(nCurrentRow).get("province").toString());
						bnd.putString("RecCity",listItem.get(nCurrentRow).get("city").toString());
						bnd.putString("RecArea", listItem.get(nCurrentRow).get("area").toString());
						bnd.putString("RecAddress", listItem.get(nCurrentRow).get("address").toString());
						bnd.putString("RecMrdz", listItem.get(nCurrentRow).get("mrdz").toString());
						bnd.putString("RecPhotoz", listItem.get(nCurrentRow).get("photoz").toString());
						bnd.putString("RecPhotof", listItem.get(nCurrentRow).get("photof").toString());
						it.putExtras(bnd);
						it.setClass(ShdzActivity.this, SetShdzActivity.class);

						startActivityForResult(it, 102);
					}                	
					                	
                });
                 
                LinearLayout menuButtonDel =(LinearLayout) popupWindow_view.findViewById(R.id.menuDel);
                menuButtonDel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						
						if (nCurrentRow==-1)
						{
							new XksoftAlertDialog(ShdzActivity.this).builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
							return;
						}
						
						// delete reads the id of the row at nCurrentRow, so it relies on the -1
						// check just above.
						delete();
					}                	
					                	
               });                  
                
            }  
        });	
	    
	    listViewZl = (XListView) findViewById(R.id.listViewZl);
	    // onLoadMore has no body; only pull-to-refresh reloads, and it reloads the whole list.
	    listViewZl.setPullLoadEnable(false);//上拉不启用
	    listViewZl.setPullRefreshEnable(true);	    	    
	    listViewZl.setXListViewListener(this);
	    listViewZl.setAdapter(listItemAdapter);
	    listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The position-1 check treats positions as one ahead of listItem indices. A tap
				 // past the end only logs, and a valid tap does nothing here, because selection is
				 // handled by the views bound in getView.
				 if(position-1>=listItem.size()){
					 System.out.println("found index>size error");
					 return;
	              }
			}	
        });
	    	    		
	    // The first load starts as soon as the screen is built.
	    ListZl();	    
	}
	
	/**
	 * Loads all addresses on a new thread. It GETs the list action with loginbh from
	 * MyApplication, parses the body as a JSON array, rebuilds listItemPage and posts message 1.
	 * Any exception, including a body that is not a JSON array, posts message 2 and leaves
	 * listItem as it was.
	 */
	public void ListZl()
	{	
		new Thread() {
			public void run() {
			
			try {				
				String url=myApp.getServerIp() +"/shdzAction!MobileList.action?loginbh="+myApp.getLoginBh();			
				HttpGet httpget=new HttpGet(url);
				HttpClient httpclient= new DefaultHttpClient();										
				HttpResponse response=httpclient.execute(httpget);
															
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
								
				JSONArray jsonarray=new JSONArray(result);						
				
				// Cleared and refilled under its lock, which message 1 also takes to copy it, so
				// overlapping refreshes do not mix their rows.
				synchronized (listItemPage) {
				listItemPage.clear();
								
				for(int nrow=0;nrow<jsonarray.length();nrow++){
					
					JSONObject jsonobject =jsonarray.getJSONObject(nrow);
					
					// getInt throws on a missing or non-numeric id, and that sends the whole load
					// to message 2.
					String strId=Integer.toString(jsonobject.getInt("id"));
					// Example: name A, phone 123 and mrdz 是 give the title "A    123    *", with
					// four spaces between the parts.
					String strTitle=jsonobject.getString("name")
							+"    "+jsonobject.getString("phone")
							;	
					if (jsonobject.getString("mrdz").equals("是"))
					{
						strTitle=strTitle+"    *";
					}
					
					HashMap<String, Object> map = new HashMap<String, Object>();	
					map.put("id", strId);					
					map.put("title", strTitle);
					map.put("province", jsonobject.getString("province"));
					map.put("city", jsonobject.getString("city"));
					map.put("area", jsonobject.getString("area"));	
					map.put("address", jsonobject.getString("address"));
					// addresslist joins the four parts with no separator and is the second text
					// shown in each row.
					map.put("addresslist", jsonobject.getString("province")+jsonobject.getString("city")+jsonobject.getString("area")+jsonobject.getString("address"));
					
					map.put("name", jsonobject.getString("name"));	
					map.put("phone", jsonobject.getString("phone"));	
					map.put("mrdz", jsonobject.getString("mrdz"));
					map.put("photoz", jsonobject.getString("photoz"));
					map.put("photof", jsonobject.getString("photof"));
										
					
					// xz is the selection flag, "1" for the chosen row. Every reload starts with
					// no row chosen.
					map.put("xz", "0");
										
					listItemPage.add(map);
				}
				}

				mHandler.sendEmptyMessage(1);	
				
				// The selection is reset from this thread after message 1 is posted, matching the
				// unflagged rows of the new data.
				nCurrentRow=-1;	
			    					    		  
			 }catch (Exception e) {
				e.printStackTrace();		
				mHandler.sendEmptyMessage(2);	
			}
		}
		}.start();
	}
	
	@Override
	public void onRefresh() {
		ListZl();
	}

	@Override
	public void onLoadMore() {
		
	}	
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK return from the add (101) or edit (102) screen triggers a reload. A
		// cancelled screen leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {

				ListZl();

			}else if (requestCode == 102){

				ListZl();
			}			
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes the selected row on the server. Message 3, with the row's id, is posted when the
	 * server answers with status 200 and not "false"; a failure or an exception posts message 5.
	 */
	public void delete()
	{
			// Read here, on the UI thread, while nCurrentRow is the row the user chose.
			final String strId=listItem.get(nCurrentRow).get("id").toString();
			new Thread() {
			public void run() {					
			
			try {	
								
				
				// The request carries the row's server id, not its list index.
				String url=myApp.getServerIp() +"/shdzAction!MobileDelete.action"
						+"?id="+strId
						;
				
		        HttpGet httpget=new HttpGet(url);
				HttpClient httpclient= new DefaultHttpClient();										
				HttpResponse response=httpclient.execute(httpget);			
				// The body is read only when the status is 200, and any body other than the text
				// false counts as success.
				if (response.getStatusLine().getStatusCode()==200 && !EntityUtils.toString(response.getEntity(), "utf-8").equals("false"))
					mHandler.obtainMessage(3, strId).sendToTarget(); 
				else
					mHandler.sendEmptyMessage(5);
			}
			catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(5);
			}	
			}
		}.start();
	}

	/**
	 * SimpleAdapter does the text binding. These overrides take the count and the items from
	 * listItem and use the position as the item id.
	 */
	public class MyAdapter extends SimpleAdapter { 
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) { 

			super(context, data, resource, from, to) ; 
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

		/**
		 * Both click handlers are rebuilt each time a view is bound or recycled. They are tagged
		 * with the current position, so a recycled view acts on its new row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) { 
			View view = super.getView(position, convertView, parent) ;
			
			RadioButton radioXz = (RadioButton) view.findViewById(R.id.radioXz);
			radioXz.setTag(position);//点击选择
			radioXz.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// The tag holds the position set when this view was last bound.
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strXz=listItem.get(nCurrentRow).get("xz").toString();
					
					// Clearing every flag first keeps at most one row selected. Tapping the
					// selected row again unselects it, and nCurrentRow goes back to -1.
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (strXz.equals("0")){
						listItem.get(nCurrentRow).put("xz", "1");
					}else {
						listItem.get(nCurrentRow).put("xz", "0");
						nCurrentRow=-1;
					}					
					
					listItemAdapter.notifyDataSetChanged();
				}
	        });	
			
			LinearLayout layoutShdz = (LinearLayout) view.findViewById(R.id.layoutShdz);	
			layoutShdz.setTag(position);//点击选择
			layoutShdz.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Unlike the radio, a tap on the row body toggles the flag but keeps
					// nCurrentRow set. It then always opens the edit screen for that row with
					// request code 102.
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String strXz=listItem.get(nCurrentRow).get("xz").toString();
					
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (strXz.equals("0")){
						listItem.get(nCurrentRow).put("xz", "1");
					}else {
						listItem.get(nCurrentRow).put("xz", "0");
					}					
					
					listItemAdapter.notifyDataSetChanged();
					
					
					Intent it = new Intent();
					Bundle bnd = new Bundle();		
					bnd.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
					bnd.putString("RecName", listItem.get(nCurrentRow).get("name").toString());
					bnd.putString("RecPhone", listItem.get(nCurrentRow).get("phone").toString());
					bnd.putString("RecProvince", listItem.get(nCurrentRow).get("province").toString());
					bnd.putString("RecCity",listItem.get(nCurrentRow).get("city").toString());
					bnd.putString("RecArea", listItem.get(nCurrentRow).get("area").toString());
					bnd.putString("RecAddress", listItem.get(nCurrentRow).get("address").toString());
					bnd.putString("RecMrdz", listItem.get(nCurrentRow).get("mrdz").toString());
					bnd.putString("RecPhotoz", listItem.get(nCurrentRow).get("photoz").toString());
					bnd.putString("RecPhotof", listItem.get(nCurrentRow).get("photof").toString());
					it.putExtras(bnd);
					it.setClass(ShdzActivity.this, SetShdzActivity.class);

					startActivityForResult(it, 102);
				}
	        });	
			
			// Each redraw restores the radio state from the xz flag, and a flagged row also sets
			// nCurrentRow, so the selection follows the flags after every notifyDataSetChanged.
			if (listItem.get(position).get("xz").toString().equals("0")){
				radioXz.setChecked(false);
				}else {
				radioXz.setChecked(true);
				nCurrentRow=position;
				}					
				        		        	  
			return view; 
		} 
	} 

}
