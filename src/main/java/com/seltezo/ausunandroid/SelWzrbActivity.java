/*
 * Fetches product categories from the server as JSON, shows them with one radio button per row,
 * and returns the single chosen title to the caller. A background thread parses the response into
 * listItemPage and posts message 1. The handler then copies that list into listItem on the main
 * thread and refreshes the adapter, while a failure posts message 2 instead. A selected row
 * carries an "xz" flag of "1", and nCurrentRow holds a row index between steps, with -1 meaning
 * none.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SelWzrbActivity extends Activity implements XListView.IXListViewListener {
	XListView listViewZl;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Only the loader thread fills this list, and it is copied into listItem when message 1
	 * arrives, so the displayed list is not changed off the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();	
	MyAdapter listItemAdapter;
	MyApplication myApp;
	
	private Handler mHandler;
	int nCurrentRow;
	TextView textTitle;
	Dialog waitDialog;
	PopupWindow popupWindow;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selwzrb);
		
		myApp = (MyApplication)this.getApplication();
		
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("选择商品类别");

		listItemAdapter = new MyAdapter(this, listItem, R.layout.itemwzrb,
				new String[] { "title" },
				new int[] { R.id.textViewItemTitle });

		nCurrentRow = -1;

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				switch (msg.what) {
				case 1:
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast.makeText(SelWzrbActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				// Removes the row at nCurrentRow, so the index must be valid when this message is
				// handled; it is reset to -1 afterwards.
				case 3:
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					nCurrentRow = -1;
					break;
				case 4:
					listItemAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		
		Button buttonClose = (Button) findViewById(R.id.buttonCancel);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bSel = false;
				// Scans every row for the "1" flag; the radio handler clears all flags before
				// setting one, so at most one row matches.
				for (int i = 0; i<listItem.size(); i++) {
					if (listItem.get(i).get("xz").toString().equals("1")) {
						bSel = true;
						nCurrentRow = i;
					}
				}
				if (!bSel) {
					new XksoftAlertDialog(SelWzrbActivity.this).builder()
					.setTitle("提示")
					.setMsg("请先选择项目")
					.setPositiveButton("确定", null).show();
					return;
				} else {
					// Only the title is returned, under the Wzrb key, and the row id is not passed
					// back.
					String strWzrb = listItem.get(nCurrentRow).get("title").toString();
					Intent data = new Intent();
					data.putExtra("Wzrb", strWzrb);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});			

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// 下拉刷新设置
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is shifted down by one before the bounds check. A click past the
				// data is logged and ignored, and other clicks do nothing because selection is
				// made through the radio button.
				if ((arg2 - 1) >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
			}
		});
		
		ListZl();

	}
		
	/**
	 * Runs the request on a new thread because the network call blocks. A network error, a body
	 * that is not an array, or an object without an integer id or a string mc falls into the catch
	 * and posts message 2, leaving listItem unchanged.
	 */
	public void ListZl() {
		new Thread() {
			@Override
			public void run() {
				try {
					String baseUrl = myApp.getServerIp() + "/wzrbAction!MobileList.action";
					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// UTF-8 is used only when the response names no charset.
					String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					
					JSONArray jsonArray = new JSONArray(resultString);
					
					listItemPage.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobject = jsonArray.getJSONObject(i);
						
						String strId = Integer.toString(jsonobject.getInt("id"));
						String strTitle = jsonobject.getString("mc");
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", strId);
						map.put("title", strTitle);
						// "xz" is the selection flag: "1" selected, "0" not
						map.put("xz", "0");

						listItemPage.add(map);
					}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}

		}.start();
	 }	
	
	/**
	 * Both pull features are switched off in onCreate, so these callbacks do nothing and the list
	 * is loaded once, by ListZl.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Count and items are read straight from the listItem field rather than from the list given to
	 * the constructor.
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
			View view = super.getView(position, convertView, parent);
			RadioButton radioXz = (RadioButton) view.findViewById(R.id.radioXz);
			// The tag records the row position, so the click listener knows which row's map to
			// change.
			radioXz.setTag(position);
			radioXz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String strXz = listItem.get(nCurrentRow).get("xz").toString();
					
					for (int i = 0; i<listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					// All flags are cleared first, then the clicked row becomes "1" only if it was
					// "0". With row 1 selected, clicking row 1 leaves no row selected, and
					// clicking row 2 selects only row 2.
					if (strXz.equals("0"))
						listItem.get(nCurrentRow).put("xz", "1");
					else
						listItem.get(nCurrentRow).put("xz", "0");
					
					// getView sets the index again when the redrawn list binds the checked row.
					nCurrentRow = -1;
					listItemAdapter.notifyDataSetChanged();

				}
			});
			
			// The checked state is set from the flag on every bind because row views are reused
			// and would otherwise keep another row's state.
			if (listItem.get(position).get("xz").toString().equals("0")) 
				radioXz.setChecked(false);
			else {
				radioXz.setChecked(true);
				nCurrentRow = position;
			}

			return view;
		}
	}

}
