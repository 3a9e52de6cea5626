/*
 * Shows a single-choice list of entries fetched from the server for the category code passed in
 * the "Rbbh" extra, and returns the chosen entry's title to the caller. onCreate wires the views
 * and calls ListZl. ListZl downloads a JSON array on a worker thread into listItemPage, then posts
 * message 1 so the handler copies it into listItem on the UI thread. Each row map carries "id",
 * "title" and an "xz" flag of "0" or "1". The adapter's click handlers keep at most one flag at
 * "1", and the OK button reads that flag to pick the result.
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

public class SelZdActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * listItem is the list the adapter shows and is changed only on the UI thread; listItemPage is
	 * the worker thread's staging list, copied in by message 1 so the adapter never sees a
	 * half-filled list.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

	XListView listViewZl;
	MyAdapter listItemAdapter;
	PopupWindow popupWindow;

	private Handler mHandler;

	MyApplication myApp;
	Dialog waitDialog;
	TextView textTitle;

	String strRbbh;
	/**
	 * Index of the row last touched or found selected, -1 when none; getView, both row click
	 * handlers and the OK button all write it, so its value depends on which ran last.
	 */
	int nCurrentRow;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selzd);

		myApp = (MyApplication) getApplication();

		// getExtras() must be non-null and hold "Rbbh"; the same code is sent to the server as the
		// rbbh query parameter.
		strRbbh = this.getIntent().getExtras().getString("Rbbh");

		String strRbmc = "";
		// Only code "1" adds a word to the title; any other code leaves the title as the bare
		// prefix.
		if (strRbbh.equals("1")) {
			strRbmc = "退款原因";
		}

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("选择" + strRbmc);

		// Only "title" is bound automatically; the radio button's checked state is set by hand in
		// getView from the "xz" flag.
		listItemAdapter = new MyAdapter(this, listItem, R.layout.itemzd,
				new String[] { "title" }, new int[] { R.id.textViewItemTitle });

		nCurrentRow = -1;

		// The handler is created on the main thread, so the worker thread in ListZl reports back
		// through message codes: 1 success, 2 failure. Code 3 removes row nCurrentRow, which must
		// then be a valid index rather than -1, and code 4 only redraws.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Copying into the same list object keeps the adapter bound to it, instead of
					// pointing listItem at a new list.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					// 设置更新时间
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast.makeText(SelZdActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// 删除当前列
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					nCurrentRow = -1;
					break;
				case 4:
					// 刷新列表
					listItemAdapter.notifyDataSetChanged();
					break;

				}
				super.handleMessage(msg);
			}
		};

		Button buttonClose = (Button) findViewById(R.id.buttonCancel);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scans every row, so if several were flagged the last would win; the click
				// handlers keep at most one. Example: flags 0,1,0 set nCurrentRow to 1 and return
				// that row's title as extra "Zd".
				boolean bSel = false;
				for (int i = 0; i < listItem.size(); i++) {
					if (listItem.get(i).get("xz").toString().equals("1")) {
						bSel = true;
						nCurrentRow = i;
					}
				}
				if (!bSel) {
					new XksoftAlertDialog(SelZdActivity.this).builder().setTitle("提示")
							.setMsg("请先选择项目").setPositiveButton("确定", null)
							.show();
				} else {
					String strZd = listItem.get(nCurrentRow).get("title").toString();
					Intent data = new Intent();
					data.putExtra("Zd", strZd);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// Both pull gestures are off, which is why onRefresh and onLoadMore can stay empty; the
		// list loads once, from onCreate.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);

		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is compared after subtracting one; this handler selects
				// nothing, since selection is done by the row-view listeners set in getView.
				if (position - 1 >= listItem.size()) {
					System.out.println("found index>size error");
				}
			}
		});

		ListZl();

	}

	public void ListZl() {
		new Thread() {
			public void run() {
				try {
					String baseUrl = myApp.getServerIp()
							+ "/syszdAction!MobileList.action?rbbh=" + strRbbh;
					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String resultString = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					// The body must be a JSON array of objects with an integer "id" and a string
					// "mc". Any network, parse or missing-key error jumps to the catch and posts
					// message 2, leaving the shown list unchanged.
					JSONArray jsonArray = new JSONArray(resultString);

					// 在加载数据前，将原数据列表中的全部内容清空
					listItemPage.clear();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String strId = Integer.toString(jsonObject.getInt("id"));
						String strTitle = jsonObject.getString("mc");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", strId);
						map.put("title", strTitle);
						// Every fetched row starts unselected.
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

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * getCount and getItem read the outer listItem rather than the list handed to the constructor;
	 * in this activity they are the same object.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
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

			RadioButton radioXz = (RadioButton) view
					.findViewById(R.id.radioXz);
			// Rows are recycled, so the current position is stored in the tag and read at click
			// time to find the row.
			radioXz.setTag(position);
			radioXz.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Remembers the row's old flag, clears every flag, then flips this row.
					// Example: flags 1,0 and a click on row 0 give 0,0; a click on row 1 gives
					// 0,1.
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String strXz = listItem.get(nCurrentRow).get("xz").toString();

					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (strXz.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					} else {
						listItem.get(nCurrentRow).put("xz", "0");
					}
					// The radio path resets nCurrentRow to -1, while the row-layout path below
					// leaves it at the clicked row.
					nCurrentRow = -1;
					listItemAdapter.notifyDataSetChanged();
				}
			});
			
			LinearLayout layoutZd = (LinearLayout) view
					.findViewById(R.id.layoutZd);
			layoutZd.setTag(position);
			layoutZd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String strXz = listItem.get(nCurrentRow).get("xz").toString();

					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (strXz.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					} else {
						listItem.get(nCurrentRow).put("xz", "0");
					}
					listItemAdapter.notifyDataSetChanged();

				}
			});

			// The check state is set from "xz" on every call because a recycled view keeps its old
			// check state; a checked row also sets nCurrentRow.
			if (listItem.get(position).get("xz").toString().equals("0")) {
				radioXz.setChecked(false);
			} else {
				radioXz.setChecked(true);
				nCurrentRow=position;
			}

			return view;
		}

	}

}
