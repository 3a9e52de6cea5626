/*
 * Builds the app's main screen as a tab host with five fragment tabs, each labelled by a view
 * inflated from one shared layout. On creation it also registers the IWXAPI client when
 * MyApplication holds a non-empty app id, and stores it there for other screens. The back key must
 * be pressed twice within two seconds to exit; exiting unregisters the client, finishes the
 * activity and ends the process.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MainActivity extends FragmentActivity {
	private FragmentTabHost mTabHost = null;
	private View indicator = null;
	private long mExitTime = 0;
	MyApplication myApp;
	private IWXAPI api;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The cast needs MyApplication to be the application class declared for this package; any
		// other class throws ClassCastException here.
		myApp = ((MyApplication) this.getApplication());
		// 下面进行微信appId注册
		if (!myApp.getWzfAppId().isEmpty()) {
			api = WXAPIFactory.createWXAPI(this, myApp.getWzfAppId());
			api.registerApp(myApp.getWzfAppId());
			myApp.setWzfApi(api);
		}

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the selected tab's fragment is placed in
		// realtabcontent.
		mTabHost.setup(MainActivity.this, getSupportFragmentManager(),
				R.id.realtabcontent);

		// 首页
		indicator = getIndicatorView("首页", R.drawable.tab_home_btn);
		// The tag string identifies the tab, and the first tab added is the one shown at start.
		mTabHost.addTab(mTabHost.newTabSpec("tabhome").setIndicator(indicator),
				HomeActivity.class, null);
		// 分类
		indicator = getIndicatorView("分类", R.drawable.tab_rb_btn);
		mTabHost.addTab(mTabHost.newTabSpec("tabrb").setIndicator(indicator),
				WzrbActivity.class, null);
		// 活动
		indicator = getIndicatorView("活动", R.drawable.tab_poster_btn);
		mTabHost.addTab(mTabHost.newTabSpec("taborder").setIndicator(indicator),
				PosterActivity.class, null);
		// 购物车
		indicator = getIndicatorView("购物车", R.drawable.tab_cart_btn);
		mTabHost.addTab(
				mTabHost.newTabSpec("tabcart").setIndicator(indicator),
				CartActivity.class, null);
		// 个人中心
		indicator = getIndicatorView("个人中心", R.drawable.tab_sys_btn);
		mTabHost.addTab(
				mTabHost.newTabSpec("tabcenter").setIndicator(indicator),
				CenterActivity.class, null);

		// The tab host is shared through the application so other screens can reach it; it is
		// cleared there when this activity is destroyed.
		myApp.setmTabHost(mTabHost);
	}

	// 生成标签页的图标和文字视图
	private View getIndicatorView(String name, int drawId) {
		// Inflating with a null parent drops the root's layout params from tab_item_view; the tab
		// widget lays the view out itself.
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageLogo);
		imageView.setImageResource(drawId);

		TextView textView = (TextView) view.findViewById(R.id.textName);
		textView.setText(name);

		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
		myApp.setmTabHost(null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: mExitTime starts at 0, so the first press always shows the toast and
			// records time t; a press at t+1500 exits, while one at t+2500 shows the toast again
			// and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitApp() {
		// api stays null when the app id was empty at creation.
		if (api != null) {
			api.unregisterApp();
		}
		finish();
		// Ending the process discards every MyApplication field, so the next launch starts again
		// from the onCreate defaults.
		System.exit(0);

	}

}
