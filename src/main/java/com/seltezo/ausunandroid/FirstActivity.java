/*
 * Runs the launch screen: it prepares the local cart table, checks the server for a newer build,
 * and then sends the user on to the next screen. onCreate reads flags from preferences and creates
 * or migrates the table. After a two-second timer, or a tap on the help image, it posts message 1
 * to mHandler. Worker threads for the version check, the APK download and auto login report back
 * only by numbered messages to mHandler, which runs every dialog and screen change on the main
 * thread. A newer server version leads to download, signature check and install; otherwise saved
 * credentials may be sent to log in before the about or main screen opens.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FirstActivity extends Activity {
	/**
	 * Application object shared with other screens; the server address, the database path and all
	 * values parsed from server replies are read from and written to it.
	 */
	MyApplication myApp ;

	/**
	 * Raw preference strings; every flag is compared against the literal "0" or "1", and
	 * strBh/strKey are the saved login pair posted by checkLogin.
	 */
	private String strCreateDB,strAutoLogin,strSaveKey,strBh,strKey,strShowAbout;
	
	/**
	 * Version string reported by the server; set on the version-check thread, shown in the notice
	 * dialog and handed to myApp in showMainActivity.
	 */
	String strNewVer = "";
	/**
	 * Created in showDownloadDialog; messages 2 and 7 close it, and case 2 relies on it having
	 * been created first.
	 */
	Dialog downloadDialog;
	/**
	 * Set by the download dialog's cancel button on the main thread; the download loop checks it
	 * before writing each chunk and stops when it is true.
	 */
	boolean interceptFlag = false;
	/**
	 * Percentage written by the download thread and read by handler case 4 to move the progress
	 * bar.
	 */
	int progress=0;
	/**
	 * Created in onCreate without a Looper argument, so it binds to the main thread and lets
	 * worker threads touch the UI indirectly.
	 */
	private Handler mHandler;
	ProgressBar mProgress;
	/**
	 * One-shot timer that starts the version check; handler case 1 cancels and clears both it and
	 * its task.
	 */
	private Timer mTimerMsg;
	private TimerTask mTimerTaskMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
		// Preference "createdb" holds the cart schema stage: "0" means no table yet, and "7" is
		// the stage reached by a fresh table, which already has every column.
		myApp = (MyApplication)this.getApplication();
		//读取系统设置
		SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
		strCreateDB = share.getString("createdb", "0");
		strAutoLogin = share.getString("autologin", "0");
		strSaveKey = share.getString("savekey", "0");
		strBh = share.getString("loginbh", "");
		strKey = share.getString("loginkey", "");
		strShowAbout = share.getString("showabout", "0");
		// The auto-login flag is copied to the application object so other screens can read it.
		myApp.setAutoLogin(strAutoLogin);
		
		//创建购物车数据库
    	if (strCreateDB.equals("0")) { 
    		// The database file path comes from myApp, so the cart table lives wherever getSysDB
    		// points.
    		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			// A count query over sqlite_master always yields one row, 0 or 1, which tells whether
			// a cart table already exists.
			Cursor c = db.rawQuery("SELECT count(*) sl FROM sqlite_master WHERE type='table' AND name='cart'", null);
			if (c != null) {
				c.moveToFirst();  
				int len = Integer.parseInt(c.getString(0));
				// The table is created only when absent, so reinstalling preferences over an
				// existing database does not fail on a duplicate create.
				if (len < 1) {
					// This definition already includes every column that updateTable adds in
					// stages 1 to 5.
					db.execSQL("create table cart(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"wzbh VARCHAR(20)," +
							"wzmc VARCHAR(100)," +
							"gg varchar(100)," +
							"dw varchar(50)," +
							"sl INTEGER," +
							"dj NUMERIC(18,2) default 0," +
							"je NUMERIC(18,2) default 0," +
							"xz INTEGER," +
							"photo VARCHAR(50)," +
							"flagkjg VARCHAR(2) default ''," +
							"presell VARCHAR(2) default ''," +
							"flagzy VARCHAR(2) default ''," +
							"taxrate NUMERIC(18,2) default 0," +
							"xfs NUMERIC(18,2) default 0," +
						    "zzs NUMERIC(18,2) default 0," +
						    "se NUMERIC(18,2) default 0," +
						    "weight NUMERIC(18,2) default 0," +
						    "amount NUMERIC(18,2) default 0," +
						    "zzstaxrate NUMERIC(18,2) default 0," +
						    "sellerbh VARCHAR(20) default ''," +
						    "xm1 VARCHAR(100)," +
						    "xm2 VARCHAR(100)" +
						    ")");
				}
			}
			c.close();
			db.close();
			SharedPreferences.Editor editor = share.edit();
    		// Jumping straight to "7" skips every migration in updateTable, since the table just
    		// built needs none of them.
    		editor.putString("createdb", "7");
    		editor.commit();
    	}else{
    		//创建数据库后，有新表或字段，在这里更新
    		updateTable();
    	}

		// Message codes: 1 start the check, 2 download done, 3 newer version, 4 progress, 5 leave
		// this screen, 6 log in, 7 network or check error, 8 bad credentials, 9 login error.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Clearing the timer here stops a second check after a help tap, because the
					// pending task is cancelled before it fires.
					if (mTimerMsg != null)
					{
						mTimerMsg.cancel();
						mTimerMsg = null;
					}

					if (mTimerTaskMsg != null)
					{
						mTimerTaskMsg.cancel();
						mTimerTaskMsg = null;
					}
					checkSoft();
					break;
				case 2:
					downloadDialog.cancel();
					installApk();
					break;
				case 3:
					showNoticeDialog();
					break;
				case 4:
					// mProgress exists only after showDownloadDialog, which runs before
					// downloadApk can send this message.
					mProgress.setProgress(progress);
					break;
				case 5:
					showMainActivity();
					break;
				case 6:
					checkLogin();
					break;
				case 7:
					//提示连接失败
					if (downloadDialog != null) {
						downloadDialog.dismiss();
					}
					// A version-check or download failure ends the activity once the user
					// confirms.
					XksoftAlertDialog builderCheck = new XksoftAlertDialog(FirstActivity.this).builder();
					builderCheck.
					setTitle("提示").
					setMsg("软件版本检测时出现错误，请检查网络情况!").
					setPositiveButton("确  定", new OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}).
					show();
					break;
				case 8:
					//提示登录失败
					new XksoftAlertDialog(FirstActivity.this).builder()
					.setTitle("提示")
					.setMsg("用户名或密码不正确\r\n请重试！")
					.setPositiveButton("确定", new OnClickListener() {
						public void onClick(View v) {
							// Even after failed auto login the user is taken on to the next
							// screen, where they can log in by hand.
							showMainActivity();
						}
					}).show();
					break;
				case 9:
					//提示登录异常
					new XksoftAlertDialog(FirstActivity.this).builder()
					.setTitle("提示")
					.setMsg("用户登录时出现错误")
					.setPositiveButton("确定", new OnClickListener() {
						public void onClick(View v) {
							showMainActivity();
						}
					}).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}			
		};

		
		//帮助
		ImageView imageViewHelp = (ImageView)findViewById(R.id.imageViewHelp); 
		imageViewHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A help tap starts the check at once instead of waiting for the timer.
				mHandler.sendEmptyMessage(1);
			}
		});
		
		
		mTimerMsg = new Timer();
		mTimerTaskMsg = new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(1);
			}
		};
		// Two-second delay before the version check, during which the launch layout stays on
		// screen.
		mTimerMsg.schedule(mTimerTaskMsg, 2000);
		
	}
	
	/**
	 * Each stage adds the columns of one schema step, stores the next stage number in preferences
	 * and updates strCreateDB, so the following if runs in the same call. A device at "1" passes
	 * through every stage up to "7". Because the stage is saved before the next one starts, an
	 * interrupted run resumes at the first step not yet done.
	 */
	public void updateTable(){
		if (strCreateDB.equals("1")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("ALTER TABLE cart ADD presell VARCHAR(2) default ''");
			// Existing rows are set to an empty string so they match the column default.
			db.execSQL("update cart set presell=''");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "2");
			editor.commit();
			strCreateDB = "2";
		}
		
		if (strCreateDB.equals("2")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("ALTER TABLE cart ADD sellerbh VARCHAR(20) default ''");
			db.execSQL("update cart set sellerbh=''");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "3");
			editor.commit();
			strCreateDB = "3";
		}
		
		if (strCreateDB.equals("3")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("ALTER TABLE cart ADD flagzy VARCHAR(2) default ''");
			db.execSQL("update cart set flagzy=''");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "4");
			editor.commit();
			strCreateDB = "4";
		}
		
		if (strCreateDB.equals("4")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("ALTER TABLE cart ADD xfs NUMERIC(18,2) default 0");
			db.execSQL("ALTER TABLE cart ADD zzs NUMERIC(18,2) default 0");
			db.execSQL("update cart set xfs=0,zzs=0");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "5");
			editor.commit();
			strCreateDB = "5";
		}
		
		if (strCreateDB.equals("5")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("ALTER TABLE cart ADD zzstaxrate NUMERIC(18,2) default 0");
			db.execSQL("update cart set zzstaxrate=0");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "6");
			editor.commit();
			strCreateDB = "6";
		}
		
		// The last stage deletes every row in the cart instead of changing the schema.
		if (strCreateDB.equals("6")) { 
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			db.execSQL("delete from cart");
			db.close();
			SharedPreferences share = this.getSharedPreferences("seltezo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("createdb", "7");
			editor.commit();
		}
	}

	/**
	 * 向服务器端检测软件版本
	 */
	private void checkSoft() {
		// With no connected network the check is abandoned and the activity is finished.
		if (!isOpenNetwork()) {
			new XksoftAlertDialog(this).builder()
			.setTitle("提示")
			.setMsg("网络连接失败，请确认网络连接!")
			.setPositiveButton("确定", null).show();
			finish();
			return;
		}
		new Thread() {
			public void run() {
				try {
					// Plain GET on the server's check action; the reply is one JSON object with
					// settings and the current version.
					String s = myApp.getServerIp()+"/syssetAction!MobileCheckSoft.action?osrb=1";
					HttpGet httpGet = new HttpGet(s);
					HttpClient httpClient = new DefaultHttpClient();
					// postInvalidate is the View method that may be called from a thread other
					// than the UI thread.
					findViewById(android.R.id.content).postInvalidate();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String resultString = EntityUtils.toString(httpResponse
							.getEntity(), "UTF-8");
					//解析json字符串
					JSONObject jsonobjectTest = new JSONObject(resultString);
					
					//保存到全局变量中
					myApp.setServicePhone(jsonobjectTest.getString("sServicePhone"));
					// JSONObject.getString throws when a key is missing, which lands in the catch
					// below and shows the error dialog.
					myApp.setZfbPartner(jsonobjectTest.getString("sZfbPartner"));
					myApp.setWzfPartner(jsonobjectTest.getString("sWzfPartner"));
					myApp.setWzfAppId(jsonobjectTest.getString("sWzfAppId"));
					myApp.setMaxJe(jsonobjectTest.getString("sMaxJe"));
					myApp.setMinSe(jsonobjectTest.getString("sMinSe"));
					myApp.setZsbl(jsonobjectTest.getString("sZsbl"));
					strNewVer = jsonobjectTest.getString("sVer");
				    //判断是否有新版本
					String strVer = myApp.getSoftVer();
                    // An empty version counts as 0, so a blank reply never triggers an update.
                    if (strNewVer.equals("")) {
                    	strNewVer = "0";
                    }
                    // Subtracting 0.001 keeps equal versions from comparing as older. For example,
                    // server "2.1" becomes 2.099; local "2.0" is below it, so message 3 is sent,
                    // while local "2.1" is not and the flow goes on.
                    String strTmpNewVer = Double.toString(Double.valueOf(strNewVer)-0.001);
					if (Double.parseDouble(strVer) < Double.parseDouble(strTmpNewVer)) {
						mHandler.sendEmptyMessage(3);
					}else{
						// Auto login runs only when both the auto-login and save-key flags are
						// "1"; checkLogin starts its own thread.
						if (strAutoLogin.equals("1") && strSaveKey.equals("1")) {
							checkLogin();
						}else{
							mHandler.sendEmptyMessage(5);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, JSON or number parsing, ends in message 7.
					mHandler.sendEmptyMessage(7);
				}
			}
		}.start();
		
	}
	

	/**
	 * Streams the APK from the server's download path into a folder on external storage, posting
	 * progress after each chunk and message 2 when the stream ends.
	 */
	private void downloadApk() {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					String strDir = Environment.getExternalStorageDirectory().getPath();
					File mars_file = new File(strDir+"/seltezo");
					if (!mars_file.exists()) {
						mars_file.mkdirs();// 生成文件夹
					}
					File file = new File(strDir+"/seltezo/seltezoAndroid.apk");
										
					URL myFileUrl = new URL(myApp.getServerIp()+"/download/seltezoAndroid.apk");
					conn = (HttpURLConnection) myFileUrl
							.openConnection();
					// Five-second limit applies only to connecting, not to reading the body.
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();
					int length = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int count = 0;
					do {
						int len = is.read(buffer);
						// The cancel flag is checked before the chunk is counted or written.
						if (len == -1 || interceptFlag) {
							break;
						}
						count += len;
						// Progress is the share of bytes so far against the declared length:
						// 512000 of 2048000 bytes gives 25.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(4);
						fos.write(buffer, 0, len);
					} while (true);
					is.close();
					fos.close();
					conn.disconnect();

					// 下载完了，安装
					mHandler.sendEmptyMessage(2);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(7);
				} catch (IOException e) {
					// On I/O failure the stream and connection are closed quietly before the error
					// dialog is requested.
					try { if (is != null) is.close(); if (fos != null) fos.close(); } catch (IOException e2) { }
					if (conn != null) conn.disconnect();
					e.printStackTrace();
					mHandler.sendEmptyMessage(7);
				} 
			}
		}.start();
	}
	
	/**
	 * Hands the downloaded file to the system package installer, but only after it passes
	 * matchesOwnSignature; a failing file is deleted and the screen stays as it is.
	 */
	private void installApk() {
		String strDir = Environment.getExternalStorageDirectory().getPath();
		File apkfile = new File(strDir+"/seltezo/seltezoAndroid.apk");
		if (!apkfile.exists()) {
			return;
		}
		if (!matchesOwnSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(i);
		// Finishing here lets the installer replace the running app.
		finish();
	}
	
	/**
	 * Returns true only when the archive can be parsed, both it and the installed app carry
	 * signatures, the package names match, and Arrays.equals finds the same signatures in the same
	 * order. A lookup failure for the own package yields false.
	 */
	private boolean matchesOwnSignature(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Shown when the server reports a newer version; confirming opens the download dialog.
	 */
	private void showNoticeDialog() {
		XksoftAlertDialog builder = new XksoftAlertDialog(this).builder();
		builder.
			setTitle("软件升级提醒").
			setMsg("检测到软件有最新版本V"+strNewVer+"\r\n请下载更新！").
			setPositiveButton("确  定", new OnClickListener() {
				public void onClick(View v) {
					showDownloadDialog();
				}
			}).
			show(); 
	}

	/**
	 * Builds the progress dialog, keeps its bar in mProgress and starts the download at once, so
	 * the bar exists before any progress message arrives.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
		builder.setTitle("软件升级下载进度");
		final LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(
				R.layout.progress, null);
		builder.setView(dialogLayout);
		mProgress = (ProgressBar) dialogLayout
				.findViewById(R.id.progress);
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only raises the flag; the download thread notices it on its next read.
						interceptFlag = true;
					}
				});
		downloadDialog = builder.create();
		downloadDialog.show();

		downloadApk();
	}

	/**
	 * True only when an active network exists, reports itself connected and is in state CONNECTED;
	 * any exception gives false.
	 */
	public boolean isOpenNetwork() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void showMainActivity() {
		// Records the server's version in the application object before moving on.
		myApp.setSoftVer(strNewVer);
		// Preference "showabout" still at "0" sends the user to the about screen; any other value
		// goes to the main screen.
		if (strShowAbout.equals("0")) {
			Intent intent = new Intent();
			intent.setClass(FirstActivity.this, AboutActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(FirstActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Posts the saved login pair as a UTF-8 form; the literal reply "login_fail" means bad
	 * credentials, and anything else is parsed as a JSON profile.
	 */
	private void checkLogin() {
		new Thread() {
			public void run() {
				try {
					String s = myApp.getServerIp()+"/loginAction!MobileLoginCustomer.action?osrb=1";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("loginbh", strBh));
					params.add(new BasicNameValuePair("loginkey", strKey));
					HttpPost httpPost = new HttpPost(s);
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient httpClient = new DefaultHttpClient();
					findViewById(android.R.id.content).postInvalidate();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String resultString = EntityUtils.toString(httpResponse
							.getEntity(), "UTF-8");
					if (!resultString.equals("login_fail")) {
						//解析json字符串
						JSONObject jsonobjectTest = new JSONObject(
								resultString);  
	                    
						//保存到全局变量中
						myApp.setLoginBh(jsonobjectTest.getString("sBh"));
						myApp.setLoginMc(jsonobjectTest.getString("sMc"));
						myApp.setAddress(jsonobjectTest.getString("sAddress"));
						// Numeric fields arrive as strings and are parsed here; a non-numeric
						// value throws and leads to message 9.
						myApp.setIcon(Integer.parseInt(jsonobjectTest.getString("sIcon")));
						myApp.setProvince(jsonobjectTest.getString("sProvince"));
						myApp.setCity(jsonobjectTest.getString("sCity"));
						myApp.setArea(jsonobjectTest.getString("sArea"));
						myApp.setAgentBh(jsonobjectTest.getString("sAgentBh"));
						myApp.setJsrBh(jsonobjectTest.getString("sJsrBh"));

						myApp.setSjName(jsonobjectTest.getString("sSjName"));
						myApp.setSjPhone(jsonobjectTest.getString("sSjPhone"));
						myApp.setSjProvince(jsonobjectTest.getString("sSjProvince"));
						myApp.setSjCity(jsonobjectTest.getString("sSjCity"));
						myApp.setSjArea(jsonobjectTest.getString("sSjArea"));
						myApp.setSjAddress(jsonobjectTest.getString("sSjAddress"));
						myApp.setMaxJe(jsonobjectTest.getString("sMaxJe"));
						myApp.setMinSe(jsonobjectTest.getString("sMinSe"));
						
						myApp.setKjgZfb(jsonobjectTest.getString("sKjgZfb"));
						myApp.setKjgWzf(jsonobjectTest.getString("sKjgWzf"));
						myApp.setKjgUnion(jsonobjectTest.getString("sKjgUnion"));
						
						myApp.setCredit(Integer.parseInt(jsonobjectTest.getString("sCredit")));
						myApp.setCreditToPayje(jsonobjectTest.getString("sCreditToPayje"));
						myApp.setCreditToChgje(jsonobjectTest.getString("sCreditToChgje"));
						myApp.setMinCreditToChg(Integer.parseInt(jsonobjectTest.getString("sMinCreditToChg")));
						
						// Only after every profile field has been stored does the flow move to the
						// next screen.
						mHandler.sendEmptyMessage(5);
					}else{
						mHandler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(9);
				}
			}
		}.start();
	}
}
