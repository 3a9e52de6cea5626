/*
 * Shows the delivery tracking for one order: the order number comes in the intent extras under
 * "Bh", ListZl fetches the tracking JSON for it on a worker thread, and a main-thread handler
 * shows the courier name, tracking number and the list of status entries. The handler takes
 * message 1 for success, 2 for a failed request or parse, and 3 for an empty reply.
 * Pull-to-refresh and load-more are disabled, and the listener callbacks onRefresh and onLoadMore
 * have empty bodies.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressActivity extends Activity implements XListView.IXListViewListener {

    MyApplication myApp;

    XListView listViewZl;
    SimpleAdapter listItemAdapter;
    TextView textViewKdgs;
    TextView textViewKdbh;

    /**
     * Order number taken from the intent extras and sent as the bh query parameter.
     */
    String strBh;
    /**
     * Courier name and tracking number, written by the worker thread before it posts message 1 and
     * read by the handler.
     */
    String strKdgs;
    String strKdbh;

    /**
     * The adapter's backing list, changed only by the handler on the main thread.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    /**
     * Staging list filled by the worker thread and copied into listItem on message 1.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

    Dialog waitDialog;
    PopupWindow popupWindow;
    TextView textTitle;
    private Handler mHandler;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("物流详情");

        myApp = (MyApplication) getApplication();

        Bundle myBundle = getIntent().getExtras();
        // The caller must pass extras with "Bh"; without extras, getExtras returns null and this
        // line throws.
        strBh = myBundle.getString("Bh");

        // Binds each entry's status, statusdec and rq keys to the three text views of the row.
        listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.itemexpress, new String[]{"status", "statusdec",
                "rq"}, new int[]{R.id.textViewItemStatus,
                R.id.textViewItemStatusDec, R.id.textViewItemRq});

        textViewKdgs = (TextView) findViewById(R.id.textViewKdgs);
        textViewKdbh = (TextView) findViewById(R.id.textViewKdbh);

        // Created in onCreate on the main thread, before ListZl starts the worker, so posted
        // messages are handled on the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Safe to read here because the worker assigns both fields before sending
                        // message 1.
                        textViewKdgs.setText("快递公司:" + strKdgs);
                        textViewKdbh.setText("快递单号:" + strKdbh);

                        // Refills the same list instance the adapter holds, then notifies it.
                        listItem.clear();
                        listItem.addAll(listItemPage);
                        listItemAdapter.notifyDataSetChanged();

                        // Ends any refresh indicator and stamps the time of this load.
                        listViewZl.stopRefresh();
                        listViewZl.setRefreshTime(new JspCalendar().getDateTime());
                        break;
                    case 2:
                        Toast.makeText(ExpressActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                        listViewZl.stopRefresh();
                        listViewZl.stopLoadMore();
                        break;
                    case 3:
                        Toast.makeText(ExpressActivity.this, "此单没有快递物流信息", Toast.LENGTH_LONG).show();
                        listViewZl.stopRefresh();
                        listViewZl.stopLoadMore();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ImageButton buttonClose = (ImageButton) this
                .findViewById(R.id.imageButtonLeft);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        listViewZl = (XListView) findViewById(R.id.listViewZl);
        // Both pull gestures are turned off, so the list only loads once, from onCreate.
        listViewZl.setPullLoadEnable(false);
        listViewZl.setPullRefreshEnable(false);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only logs when the position minus one falls past the end of the data; nothing is
                // opened on click.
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

                    String urlstr;
                    // The order number is appended to the query string as it is, without URL
                    // encoding.
                    urlstr = myApp.getServerIp()
                            + "/kdxxAction!MobileExpress.action?bh=" + strBh;
                    HttpGet httpget = new HttpGet(urlstr);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient
                            .execute(httpget);
                    String strChkJson = EntityUtils.toString(
                            response.getEntity(), "UTF-8");

                    // An empty body means the order has no tracking information, which is reported
                    // with message 3.
                    if (!strChkJson.equals("")) {

                        // The reply object holds kdgsmc, kdbh and json, where json is a string
                        // containing an array that is parsed a second time below.
                        JSONObject jsonobjectTest = new JSONObject(strChkJson);

                        strKdgs = jsonobjectTest.getString("kdgsmc");
                        strKdbh = jsonobjectTest.getString("kdbh");
                        String strJson = jsonobjectTest.getString("json");

                        JSONArray jsonarray = new JSONArray(strJson);

                        // Cleared only on a successful parse, so on failure listItemPage keeps its
                        // previous rows.
                        listItemPage.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray
                                    .getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            // Each entry maps ftime to rq, status to status and context to
                            // statusdec; a missing key throws and ends in message 2.
                            map.put("rq", jsonobject.getString("ftime"));
                            map.put("status", jsonobject.getString("status"));
                            map.put("statusdec",
                                    jsonobject.getString("context"));

                            listItemPage.add(map);
                        }

                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(3);

                    }
                } catch (Exception e) {
                    // Any exception, including a missing JSON key or a bad network reply, is
                    // reported with message 2.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreate.
     */
    public void onRefresh() {

    }

    /**
     * Left empty because load-more is disabled in onCreate.
     */
    public void onLoadMore() {

    }
}
