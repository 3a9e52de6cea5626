/*
 * Builds the personal-centre fragment: a header with the logged-in number or name and its credit,
 * and a fixed menu list whose rows open other screens. ListZl fills listItemPage on a worker
 * thread and posts message 3, and the main-thread handler then copies those rows into listItem,
 * the list the adapter shows. The login row sits at index 4, and both the logout branch and
 * onActivityResult rewrite its title and message in place. Rows other than ids 5 and 6 need a
 * login number; without one they open LoginActivity with request code 101, whose OK result
 * refreshes the header and that row.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CenterActivity extends Fragment {
    MyApplication myApp;
    ListView listViewZl;
    SimpleAdapter listItemAdapter;
    TextView textBh;
    TextView textCredit;
    /**
     * Position of the most recently clicked row, set on each item click.
     */
    int nCurrentRow;
    /**
     * The adapter's backing list; it is filled by the handler and edited in place by the logout
     * branch and onActivityResult, all on the main thread.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging list filled by the worker thread in ListZl and copied into listItem by the handler.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    private Handler mHandler;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_center, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the app's Application class to be MyApplication, which holds the login
        // state read throughout this class.
        myApp = (MyApplication) getActivity().getApplication();

        TextView textTitle = (TextView) getView().findViewById(R.id.textTitle);
        textTitle.setText("个人中心");

        textBh = (TextView) getView().findViewById(R.id.textBh);
        textCredit = (TextView) getView().findViewById(R.id.textCredit);
        // An empty login number means nobody is logged in, so the header shows the not-logged-in
        // text and a blank credit.
        if (myApp.getLoginBh().isEmpty()) {
            textBh.setText("未登录");
            textCredit.setText("");
        } else {
            // Shows the login name when there is one, otherwise falls back to the login number.
            if (myApp.getLoginMc().isEmpty()) {
                textBh.setText(myApp.getLoginBh());
            } else {
                textBh.setText(myApp.getLoginMc());
            }
            textCredit.setText("积分:" + myApp.getCredit());
        }

        // Binds the row keys title, message and logo to the three views; logo holds a drawable
        // resource id.
        listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.itemcenter, new String[]{"title", "message", "logo"},
                new int[]{R.id.textViewItemTitle, R.id.textViewItemMessage, R.id.imageLogo});

        // Created here, on the main thread, so handleMessage runs on the UI thread; it must exist
        // before ListZl is called at the end, or the worker would post to a null handler.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        // Clears and refills the same list instance the adapter holds, so
                        // notifyDataSetChanged is enough; assigning a new list to listItem would
                        // leave the adapter showing the old one.
                        listItem.clear();
                        listItem.addAll(listItemPage);
                        listItemAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        Toast.makeText(getActivity(), "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Tapping the header only acts while logged out, opening login with request code 101.
        textBh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApp.getLoginBh().isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        });

        listViewZl = (ListView) getView().findViewById(R.id.listViewZl);
        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                nCurrentRow = position;

                // The id is stored as an Integer, so toString yields text such as "5" for the
                // string comparisons below.
                String strId = listItem.get(position).get("id").toString();

                if (strId.equals("5")) {
                    // 关于
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("Rb", "about");
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ReadmeActivity.class);
                    startActivity(intent);
                } else if (strId.equals("6")) {
                    // 新手上路
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HelpActivity.class);
                    startActivity(intent);
                } else {

                    // Every id except 5 and 6 falls through to here and requires a login number
                    // before its screen opens.
                    if (myApp.getLoginBh().isEmpty()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 101);
                    } else {
                        // 个人资料
                        if (strId.equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SysSetActivity.class);
                            startActivity(intent);
                        }
                        // 收货地址
                        else if (strId.equals("2")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ShdzActivity.class);
                            startActivity(intent);
                        }
                        // 修改密码
                        else if (strId.equals("3")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ChgkeyActivity.class);
                            startActivity(intent);
                        }
                        // 退出登录
                        else if (strId.equals("4")) {
                            myApp.setLoginBh("");
                            myApp.setLoginMc("");

                            // Index 4 is the login row because ListZl adds it fifth (ids 1, 2, 8,
                            // 7, 4, ...); reordering rows in ListZl must be mirrored here and in
                            // onActivityResult.
                            listItem.get(4).put("title", "用户登录");
                            listItem.get(4).put("message", "用户登录云帆");
                            listItemAdapter.notifyDataSetChanged();

                            textBh.setText("未登录");
                            textCredit.setText("");

                        } else if (strId.equals("7")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ZfsqActivity.class);
                            startActivity(intent);
                        } else if (strId.equals("8")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), XsdgActivity.class);
                            // Request code 201; an OK result switches the app to the home tab in
                            // onActivityResult.
                            startActivityForResult(intent, 201);
                        }
                    }
                }
            }
        });

        ListZl();
    }

    public void ListZl() {
        // Rows are built off the main thread and reach the screen only through the handler;
        // listItemPage is cleared first so repeated calls do not duplicate rows.
        new Thread() {
            public void run() {
                try {
                    listItemPage.clear();

                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("id", 1);
                    map1.put("logo", R.drawable.sysset);
                    map1.put("title", "个人资料");
                    map1.put("message", "设置个人资料信息");
                    listItemPage.add(map1);

                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("id", 2);
                    map2.put("logo", R.drawable.shdz);
                    map2.put("title", "收货地址");
                    map2.put("message", "维护收货地址信息");
                    listItemPage.add(map2);

                    HashMap<String, Object> map8 = new HashMap<String, Object>();
                    map8.put("id", 8);
                    map8.put("logo", R.drawable.xsdg);
                    map8.put("title", "我的订单");
                    map8.put("message", "订单管理");
                    listItemPage.add(map8);

                    HashMap<String, Object> map7 = new HashMap<String, Object>();
                    map7.put("id", 7);
                    map7.put("logo", R.drawable.dtk);
                    map7.put("title", "积分兑换");
                    map7.put("message", "税分兑换现金");
                    listItemPage.add(map7);

                    HashMap<String, Object> map4 = new HashMap<String, Object>();
                    map4.put("id", 4);
                    map4.put("logo", R.drawable.userlogin);

                    // The login row's label is chosen from the login state at the moment the list
                    // is built.
                    if (myApp.getLoginBh().isEmpty()) {
                        map4.put("title", "用户登录");
                        map4.put("message", "用户登录云帆");
                    } else {
                        map4.put("title", "退出登录");
                        map4.put("message", "当前用户退出登录");
                    }
                    listItemPage.add(map4);

                    HashMap<String, Object> map3 = new HashMap<String, Object>();
                    map3.put("id", 3);
                    map3.put("logo", R.drawable.chgkey);
                    map3.put("title", "修改密码");
                    map3.put("message", "修改用户密码");
                    listItemPage.add(map3);

                    HashMap<String, Object> map6 = new HashMap<String, Object>();
                    map6.put("id", 6);
                    map6.put("logo", R.drawable.help);
                    map6.put("title", "新手上路");
                    map6.put("message", "购物流程与问题解答");
                    listItemPage.add(map6);

                    HashMap<String, Object> map5 = new HashMap<String, Object>();
                    map5.put("id", 5);
                    map5.put("logo", R.drawable.aboutlogo);
                    map5.put("title", "关于云帆");
                    map5.put("message", "云帆购物平台介绍");
                    listItemPage.add(map5);

                    // Message 3 makes the handler copy listItemPage into listItem and refresh the
                    // list.
                    mHandler.sendEmptyMessage(3);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 4 shows a failure toast and leaves listItem unchanged.
                    mHandler.sendEmptyMessage(4);
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act; a cancelled login or order screen leaves this fragment as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // Turns the login row at index 4 into the logout row, which assumes the list has
                // already been filled by ListZl.
                listItem.get(4).put("title", "退出登录");
                listItem.get(4).put("message", "当前用户退出登录");
                listItemAdapter.notifyDataSetChanged();

                if (myApp.getLoginMc().isEmpty()) {
                    textBh.setText(myApp.getLoginBh());
                } else {
                    textBh.setText(myApp.getLoginMc());
                }

                textCredit.setText("积分:" + myApp.getCredit());
            } else if (requestCode == 201) {
                // The tab host is fetched from the application, so this fragment can switch tabs
                // without a reference to the host activity.
                myApp.getmTabHost().setCurrentTabByTag("tabhome");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
