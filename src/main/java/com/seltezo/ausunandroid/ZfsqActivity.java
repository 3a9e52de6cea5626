/*
 * Shows a pull-to-refresh list of the logged-in user's records, fetched as JSON from the server,
 * and lets the user select one row to edit or delete it, or add a new one, through a popup menu.
 * Network calls run on plain background threads. Each thread reports back to a main-thread Handler
 * by message code. A loaded page is built in listItemPage under a lock and then copied into
 * listItem, which the adapter displays. The selected row is tracked by nCurrentRow together with a
 * per-row "xz" flag, and this selection gates the edit and delete actions.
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

public class ZfsqActivity extends Activity implements XListView.IXListViewListener { 

XListView listViewZl;
private Handler mHandler;
PopupWindow popupWindow;
TextView textTitle;
Dialog waitDialog;
/**
 * Index into listItem of the selected row, or -1 when none; set by row and radio clicks and by
 * getView, and reset after each reload and delete.
 */
int nCurrentRow;

/**
 * listItem is the adapter's data and is only changed on the UI thread; listItemPage is filled by
 * the loader thread and guarded by synchronizing on itself.
 */
ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
MyAdapter listItemAdapter;
MyApplication myApp;

@SuppressLint("NewApi")
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_zfsq); 

((TextView) findViewById(R.id.textTitle)).setText("积分兑换");

// The six display keys are bound in order to the six TextViews of the item layout; MyAdapter reads
// the same listItem for its count and items.
listItemAdapter = new MyAdapter(this,
  listItem,
  R.layout.itemzfsq,
  new String[] {"rqzdlist","creditlist","jelist","fkrblist", "fkzhlist", "statuslist"},
  new int[] {R.id.textViewItemRqzd,R.id.textViewItemCredit,R.id.textViewItemJe,R.id.textViewItemFkrb,R.id.textViewItemFkzh,R.id.textViewItemStatus}
 );

myApp = (MyApplication)getApplication();

nCurrentRow=-1;

//Handler
mHandler = new Handler() {
 @Override
 public void handleMessage(Message msg) {
  switch (msg.what) {
   case 1:
    	// Copying under the same lock the loader holds while filling means a half-built page is
    	// never copied.
    	synchronized (listItemPage) {
    	listItem.clear();
    	listItem.addAll(listItemPage);
    	}
    	listItemAdapter.notifyDataSetChanged();
    	listViewZl.stopRefresh();
    	listViewZl.setRefreshTime(new JspCalendar().getDateTime());
    	break;
   case 2:
    Toast.makeText( ZfsqActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
    listViewZl.stopRefresh();
    listViewZl.stopLoadMore();
    break;
   case 3:
   {	//积分返回
    // The deleted row's credit is added back to the application-wide credit, e.g. a row credit of
    // 50 with a current 200 gives 250.
    HashMap<?, ?> mapRow=(HashMap<?, ?>)msg.obj;
    String strCredit= mapRow.get("credit").toString();
    myApp.setCredit(myApp.getCredit()+Integer.parseInt(strCredit));
	//删除
    for (int i = 0; i < listItem.size(); i++)
     if (listItem.get(i).get("id").equals(mapRow.get("id"))) listItem.remove(i);
    listItemAdapter.notifyDataSetChanged();
    //当前为空
    nCurrentRow=-1;
   }
    break;
   case 4:
    Toast.makeText( ZfsqActivity.this, "当前记录不允许删除!", Toast.LENGTH_LONG).show();
    break;
  }   
  super.handleMessage(msg);
 }
};

//关闭事件
ImageButton buttonClose= (ImageButton)this.findViewById(R.id.imageButtonLeft);
buttonClose.setOnClickListener(new View.OnClickListener() {
 public void onClick(View v) {
  ZfsqActivity.this.finish();
 }
});

ImageButton buttonRight= (ImageButton)this.findViewById(R.id.imageButtonRight);
buttonRight.setOnClickListener(new View.OnClickListener() {
 public void onClick(View v) {
  // Any earlier popup is dismissed first, so only one menu is ever open.
  if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
	DisplayMetrics dm = new DisplayMetrics();  
	getWindowManager().getDefaultDisplay().getMetrics(dm);  
	float scale=dm.density;  
	
	View popupWindow_view = getLayoutInflater().inflate(R.layout.popmenuzfsq,
			null, false);
	// The popup is 110 by 145 dp, converted to pixels by density; at density 2.0 it is 220 by 290
	// px and is shown 14 px below the button.
	popupWindow = new PopupWindow(popupWindow_view, (int)(scale*110), (int)(scale*145), true);		
	// PopupWindow needs a background drawable for the outside-touch dismissal set below to take
	// effect.
	popupWindow.setBackgroundDrawable(new BitmapDrawable());
	popupWindow.showAsDropDown(v, 0, (int)(scale*7));
	popupWindow.setFocusable(true);
	popupWindow.setOutsideTouchable(true);
	popupWindow.update();

	LinearLayout menuButtonAdd = (LinearLayout) popupWindow_view.findViewById(R.id.menuAdd);		
	menuButtonAdd.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			popupWindow.dismiss();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// An empty RecId with request code 101 marks the add path; onActivityResult reloads
			// the list when it returns RESULT_OK.
			bundle.putString("RecId", "");
			intent.putExtras(bundle);
			intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);
			startActivityForResult(intent, 101);
		}
	});

	LinearLayout menuButtonEdit = (LinearLayout) popupWindow_view.findViewById(R.id.menuEdit);		
	menuButtonEdit.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			popupWindow.dismiss();
			
			if (nCurrentRow==-1) {				
				new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
			    .setMsg("请先选择项目").setPositiveButton("确定", null).show();
				return;
			}

			// Rows with a non-empty "rqsp" value cannot be edited.
			String strRqsp=listItem.get(nCurrentRow).get("rqsp").toString();
			if (!strRqsp.equals("")) {
				new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
			    .setMsg("已付款不允许修改").setPositiveButton("确定", null).show();
				return;				
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The editor gets the raw field values, not the label-prefixed display strings.
			bundle.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
			bundle.putString("RecBh", listItem.get(nCurrentRow).get("bh").toString());
			bundle.putString("RecCredit", listItem.get(nCurrentRow).get("credit").toString());
			bundle.putString("RecJe", listItem.get(nCurrentRow).get("je").toString());
			bundle.putString("RecFkzh", listItem.get(nCurrentRow).get("fkzh").toString());
			bundle.putString("RecFkrb", listItem.get(nCurrentRow).get("fkrb").toString());
			bundle.putString("RecRqsp", listItem.get(nCurrentRow).get("rqsp").toString());
			intent.putExtras(bundle);
			intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);
			startActivityForResult(intent, 102);
		}
	});
	
	LinearLayout menuButtonDel = (LinearLayout) popupWindow_view.findViewById(R.id.menuDel);		
	menuButtonDel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			popupWindow.dismiss();

			if (nCurrentRow==-1) {				
				new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
			    .setMsg("请先选择项目").setPositiveButton("确定", null).show();
				return;
			}

			// The same "rqsp" rule blocks deleting.
			String strRqsp=listItem.get(nCurrentRow).get("rqsp").toString();
			if (!strRqsp.equals("")) {
				new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
			    .setMsg("已付款不允许删除").setPositiveButton("确定", null).show();
				return;				
			}
			//删除
			delete();
		}
	});

}
});

//Listview
// 下拉刷新 底部显示
listViewZl = (XListView) findViewById(R.id.listViewZl);
// Load-more stays off and onLoadMore is empty, so the whole list arrives in one request.
listViewZl.setPullLoadEnable(false);
listViewZl.setPullRefreshEnable(true);
listViewZl.setXListViewListener(this);
listViewZl.setAdapter(listItemAdapter); 
listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
  if(position-1<listItem.size()){

  }else{
   System.out.println("found index>size error");
  }
 }
});

//同步列表
ListZl();
}

/**
 * Fetches the list on a new thread with a GET request and parses the body as a JSON array. Each
 * object becomes a map holding label-prefixed display strings plus raw fields for the editor. Any
 * exception, such as a network error, a non-array body or a missing key, posts message 2 and
 * leaves listItem as it was.
 */
public void ListZl()
{
new Thread(){
 public void run(){
  try{   
	  
	String strUrl = myApp.getServerIp() + "/zfsqAction!MobileList.action?loginbh=" + myApp.getLoginBh();

   HttpGet request = new HttpGet(strUrl);
   HttpClient client = new DefaultHttpClient();
   HttpResponse response = client.execute(request);
   String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
   JSONArray jsonarray = new JSONArray(strResult);
   synchronized (listItemPage) {
   listItemPage.clear();
   for (int i = 0; i < jsonarray.length(); i++) {
    JSONObject jsonobject = jsonarray.getJSONObject(i);

    // The id is read as an int and stored as a string, because message 3 compares ids with string
    // equality.
    String strId=Integer.toString(jsonobject.getInt("id"));
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("id", strId);
    map.put("rqzdlist","申请日期:"+jsonobject.getString("rqzd"));
       map.put("creditlist", "积分:"+jsonobject.getString("credit"));
       map.put("jelist", "金额:"+jsonobject.getString("jes"));
       map.put("fkzhlist", "收款帐号:"+jsonobject.getString("fkzh"));
       map.put("fkrblist", "收款类别:"+jsonobject.getString("fkrb"));
       
       // The payment status shown comes from "rqfk": empty means not paid, anything else means
       // paid.
       String strStatus=jsonobject.getString("rqfk");
       if (strStatus.equals("")) {
           map.put("statuslist", "付款:否");  
       }else{
           map.put("statuslist", "付款:是");          	   
       }
       map.put("bh",jsonobject.getString("bh"));
       map.put("rqzd",jsonobject.getString("rqzd"));
       map.put("credit",jsonobject.getString("credit"));
       map.put("je",jsonobject.getString("jes"));
       map.put("fkzh",jsonobject.getString("fkzh"));
       map.put("fkrb",jsonobject.getString("fkrb"));
       map.put("rqsp",jsonobject.getString("rqsp"));
       
       // Every row starts unselected, with "xz" set to "0".
       map.put("xz", "0");
    listItemPage.add(map);
   }
   }
   mHandler.sendEmptyMessage(1);
   
   // The selection is reset on the worker thread after message 1 is posted.
   nCurrentRow=-1;
  }catch (Exception e)
  {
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

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
// Only RESULT_OK triggers a reload, and both request codes reload the same way.
if (resultCode == Activity.RESULT_OK) {
    if (requestCode == 101) {
ListZl();
    }else if (requestCode ==102) { 
ListZl();
    }  
}
super.onActivityResult(requestCode, resultCode, data);
}

/**
 * Requires nCurrentRow to be a valid index. The row is captured before the thread starts, so a
 * later change of selection cannot change which id is deleted.
 */
public void delete() {
	final HashMap<String, Object> mapRow=listItem.get(nCurrentRow);
	new Thread() {
		public void run() {
			try {
				//删除
				String strId=mapRow.get("id").toString();
				String strUrl = myApp.getServerIp() + "/zfsqAction!MobileDelete.action?id=" + strId;
				HttpGet request = new HttpGet(strUrl);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject jsonobject = new JSONObject(strResult);
				// The server must answer with a JSON object holding "sSuccess"; only the exact
				// string "false" gives message 4, and any other value gives message 3.
				String sSuccess = jsonobject.getString("sSuccess");
								
				if (sSuccess.equals("false")) {
					mHandler.sendEmptyMessage(4);
				}else {
					mHandler.obtainMessage(3, mapRow).sendToTarget();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions also post 4, so a network failure shows the same toast as a refusal.
				mHandler.sendEmptyMessage(4);
			}
		}
	}.start();

}

/**
 * Count and items are read straight from the outer listItem, the same list given to the
 * superclass.
 */
public class MyAdapter extends SimpleAdapter {
   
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
   /**
    * Click handlers are rebound with the position as tag on every call, because row views are
    * recycled across positions.
    */
   public View getView(final int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);    
	  
      RadioButton radioXz=(RadioButton)view.findViewById(R.id.radioXz);
      radioXz.setTag(position); 
      radioXz.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
    	// Clicking the radio of an unselected row clears every "xz" and marks that row, so at most
    	// one row holds "1". Clicking the selected row clears it and sets nCurrentRow to -1. For
    	// example, with row 1 selected, clicking row 2 leaves only row 2 at "1" and nCurrentRow at
    	// 2.
    	nCurrentRow=Integer.parseInt(v.getTag().toString());
        String strXz=listItem.get(nCurrentRow).get("xz").toString();
         
        for(int p=0;p<listItem.size();p++) {
        	listItem.get(p).put("xz", "0");
        }
        
        if (strXz.equals("0")) {
        	listItem.get(nCurrentRow).put("xz", "1");
        }else {
        	listItem.get(nCurrentRow).put("xz", "0");         	
        	nCurrentRow=-1;
        }
        listItemAdapter.notifyDataSetChanged(); 
       }
      });
      
      LinearLayout layoutZfsq=(LinearLayout)view.findViewById(R.id.layoutZfsq);
      layoutZfsq.setTag(position); 
      layoutZfsq.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
    	// A click anywhere on the row toggles the flag the same way, but leaves nCurrentRow at the
    	// clicked row. It then always opens the editor with request 102, without the "rqsp" check
    	// the menu uses.
    	nCurrentRow=Integer.parseInt(v.getTag().toString());
        String strXz=listItem.get(nCurrentRow).get("xz").toString();
           
        for(int p=0;p<listItem.size();p++) {
          	listItem.get(p).put("xz", "0");
        }
        
        if (strXz.equals("0")) {
          	listItem.get(nCurrentRow).put("xz", "1");
        }else {
          	listItem.get(nCurrentRow).put("xz", "0");         	
        }
        listItemAdapter.notifyDataSetChanged(); 

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
		bundle.putString("RecBh", listItem.get(nCurrentRow).get("bh").toString());
		bundle.putString("RecCredit", listItem.get(nCurrentRow).get("credit").toString());
		bundle.putString("RecJe", listItem.get(nCurrentRow).get("je").toString());
		bundle.putString("RecFkrb", listItem.get(nCurrentRow).get("fkrb").toString());
		bundle.putString("RecFkzh", listItem.get(nCurrentRow).get("fkzh").toString());
		bundle.putString("RecRqsp", listItem.get(nCurrentRow).get("rqsp").toString());
		intent.putExtras(bundle);
		intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);
		startActivityForResult(intent, 102);
       }
      });
          
      // The checked state is taken from "xz"; drawing a selected row also sets nCurrentRow to its
      // position.
      if (listItem.get(position).get("xz").toString().equals("0")) {
    	  radioXz.setChecked(false);
      }else{
    	  radioXz.setChecked(true); 
    	  nCurrentRow=position;
      }
      return view;
   }
}

}
