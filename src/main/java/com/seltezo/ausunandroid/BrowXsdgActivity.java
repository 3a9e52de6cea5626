/*
 * Shows one order record whose id arrives in the "Id" extra: getXsmx fetches it as JSON on a
 * worker thread and passes control back through mHandler, where message 1 runs showXsmx, message 2
 * reports a load failure and message 3 shows the photo. showXsmx fills the text views and shows or
 * hides the action buttons by which date and flag fields are empty. When the record names a photo,
 * returnBitMap downloads it into a folder on external storage on a second worker thread, or reuses
 * the copy already there. Each action button hands an "Rb" code back to the caller through
 * setResult and then closes the activity.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Loads its data once, from onCreate; nothing here fetches the record again later.
 */
public class BrowXsdgActivity extends Activity {

	Button buttonDgjs, buttonKdcx, buttonSqtk, buttonBuypf;
	private Handler mHandler;
	MyApplication myApp;
	ScrollView scrollViewBody;
	LinearLayout layoutWait;
	Dialog waitDialog;
	PopupWindow popupWindow;
	/**
	 * Written by the getXsmx worker thread and read on the main thread by showXsmx, which runs
	 * only after message 1 arrives.
	 */
	JSONObject jsonobjectXsmx;
	int nScreenWidth, nScreenHeight;
	float nScale;
	ImageView imgPhoto;
	TextView textTitle;
	String strBh, strId, strKdgs, strKdbh, strRqjs, strRqkd, strRqtk, strRqsl,
			strRqpf, strFlagend, strPhoto, strFlagKjg,strTksqrq,strPay;
	String[] strPhoneList;
	/**
	 * Number dialled from the chooser; it is reset to the first entry each time the chooser opens.
	 */
	String strSelectPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_xsdg);

		myApp = (MyApplication) getApplication();
		Bundle bl = getIntent().getExtras();
		strId = bl.getString("Id");
		strBh = bl.getString("Bh");
		// With no comma the array has one entry, so the tap on the phone button dials the whole
		// string without a chooser; an empty string also gives one entry, but the button is then
		// hidden.
		strPhoneList=myApp.getServicePhone().split(",");

		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("浏览订单");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth = dm.widthPixels;
		nScreenHeight = dm.heightPixels;
		nScale = dm.density;

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
		// The wait layout stays in view and the body stays hidden until showXsmx swaps them.
		layoutWait.setVisibility(View.VISIBLE);
		scrollViewBody = (ScrollView) findViewById(R.id.scrollViewBody);
		scrollViewBody.setVisibility(View.GONE);
		imgPhoto = (ImageView) findViewById(R.id.imagePhoto);

		// Created on the main thread in onCreate, so handleMessage runs there and may touch views;
		// the worker threads only send messages to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showXsmx();
					break;
				case 2:
					Toast.makeText(BrowXsdgActivity.this, "获取订单资料时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					// A null obj means returnBitMap could not give a file Uri, so an error toast
					// is shown instead.
					if (msg.obj != null) {
						// 设置Bitmap
						imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));

						String strDir = Environment
								.getExternalStorageDirectory().getPath();

						String strFile = strDir + "/seltezo/wzdafj/" + strPhoto;

						// 建立够显示的宽度的图片

						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Reads only the width and height into opts, without allocating pixels,
						// just to size the view.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);

						int bmpWidth = opts.outWidth;
						int bmpHeight = opts.outHeight;

						ViewGroup.LayoutParams para = imgPhoto.getLayoutParams();
						// Keeps the photo's aspect ratio at the full screen width; for example a
						// 1080 px screen and an 800x600 photo give 1080*600/800 = 810 px.
						// Multiplying first keeps the integer division from losing precision.
						para.height = nScreenWidth * bmpHeight / bmpWidth;
						imgPhoto.setLayoutParams(para);
					} else {
						Toast.makeText(BrowXsdgActivity.this, "获取图片时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton buttonClose = (ImageButton) findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BrowXsdgActivity.this.finish();
			}
		});

		ImageButton buttonTel = (ImageButton) findViewById(R.id.imageButtonRight);
		buttonTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Two or more comma-separated numbers open a single-choice dialog; otherwise the
				// dialer opens at once.
				if(strPhoneList.length>=2){
					AlertDialog.Builder customizeDialog = new AlertDialog.Builder(
							BrowXsdgActivity.this);

					customizeDialog.setTitle("请选择号码");
					customizeDialog.setIcon(android.R.drawable.ic_dialog_info);

					// Item 0 is shown checked, so it is the number dialled until another is tapped.
					strSelectPhone=strPhoneList[0];
					customizeDialog.setSingleChoiceItems(strPhoneList, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									strSelectPhone=strPhoneList[which];
								}
							});
					customizeDialog.setNeutralButton("拔  号",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent callIntent = new Intent();
									// ACTION_DIAL only fills in the number in the dialer; the user
									// still places the call.
									callIntent.setAction(Intent.ACTION_DIAL);
									callIntent.setData(Uri.parse("tel:"
											+ strSelectPhone));
									startActivity(callIntent);
								}
							});

					customizeDialog.setNegativeButton("取  消",
							null);

					customizeDialog.create().show();
					
				}else{
					Intent callIntent = new Intent();
					callIntent.setAction(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+ myApp.getServicePhone()));
					startActivity(callIntent);
				}

			}
		});
		
		buttonKdcx = (Button) findViewById(R.id.buttonKdcx);
		buttonKdcx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent();
				Bundle bd = new Bundle();
				bd.putString("Bh", strBh);
				in.putExtras(bd);
				in.setClass(BrowXsdgActivity.this, ExpressActivity.class);
				startActivity(in);
			}
		});

		buttonDgjs = (Button) findViewById(R.id.buttonDgjs);
		buttonDgjs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Code "3" is returned only when the user confirms; "否" just closes the dialog and
				// leaves the activity open.
				XksoftAlertDialog builderCheck = new XksoftAlertDialog(
						BrowXsdgActivity.this).builder();

				builderCheck.setTitle("提示");
				builderCheck.setMsg("确定收货吗?");
				builderCheck.setPositiveButton("是",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent in = new Intent();
								Bundle bd = new Bundle();
								bd.putString("Rb", "3");
								in.putExtras(bd);
								BrowXsdgActivity.this.setResult(RESULT_OK, in);
								BrowXsdgActivity.this.finish();
							}
						});

				builderCheck.setNegativeButton("否",
						null);

				builderCheck.show();
			}
		});
		
		buttonSqtk=(Button) findViewById(R.id.buttonSqtk);
		buttonSqtk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code "5" is returned at once, with no confirmation step.
				Intent in = new Intent();
				Bundle bd = new Bundle();
				bd.putString("Rb", "5");
				in.putExtras(bd);
				BrowXsdgActivity.this.setResult(RESULT_OK, in);
				BrowXsdgActivity.this.finish();
			}
		});
		
		buttonBuypf=(Button) findViewById(R.id.buttonBuypf);
		buttonBuypf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				Bundle bd = new Bundle();
				bd.putString("Rb", "4");
				in.putExtras(bd);
				BrowXsdgActivity.this.setResult(RESULT_OK, in);
				BrowXsdgActivity.this.finish();
			}
		});
		// With no service phone set, the call button stays in the layout but is hidden.
		if (myApp.getServicePhone().equals("")) {
			buttonTel.setVisibility(View.INVISIBLE);
		}

		// Runs after every listener is in place, so the buttons are wired before showXsmx can
		// change their visibility.
		getXsmx();

	}

	/**
	 * Returns a file Uri for the photo cached under /seltezo/wzdafj on external storage, downloading
	 * it first if absent; returns null when storage is not mounted, the name resolves outside that
	 * folder, or the download throws.
	 */
	public Uri returnBitMap(String strFj_url, String strPhoto) {

		String strDir = Environment.getExternalStorageDirectory().getPath();

		Uri uriData = null;

		// 判断sd卡上的文件夹是否存在
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			// Creates the whole folder chain on first use, so the file checks below have a parent
			// to resolve against.
			File mars_file = new File(strDir + "/seltezo/wzdafj");
			if (!mars_file.exists()) {
				mars_file.mkdirs();
			}

			File file = new File(strDir + "/seltezo/wzdafj/" + strPhoto);
			// A photo name holding path steps, such as "../x.jpg", resolves outside the folder and
			// yields null before any network work.
			if (!isInsideDir(mars_file, file)) {
				return null;
			}

			// An existing file counts as cached and is returned without a download.
			if (file.exists()) {
				// 判断文件是否存在
				uriData = Uri.fromFile(file);
				return uriData;
			}

			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			File filetmp = null;
			try {
				URL myFileUrl = new URL(strFj_url);
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				// 设置超时时间
				conn.setConnectTimeout(5 * 1000);

				// Only the connect timeout is set, at 5 seconds.
				conn.setDoInput(true);
				conn.connect();

				// 临时文件
				filetmp = new File(strDir + "/seltezo/wzdafj" + "/tmp"
						+ strPhoto);
				// The temporary name joins "tmp" to the photo name in the same folder, so "a.jpg"
				// downloads as "tmpa.jpg". It is checked against the folder just like the final
				// name.
				if (!isInsideDir(mars_file, filetmp)) {
					conn.disconnect();
					return null;
				}

				// 获取输入流
				is = conn.getInputStream();

				// 输出的文件流
				fos = new FileOutputStream(filetmp);

				// 开始读取
				byte[] buffer = new byte[1024];
				// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}

				// 完毕，关闭所有链接
				is.close();
				fos.close();
				conn.disconnect();

				// The final name appears only after the copy has finished, so an interrupted
				// download is never taken for a cached file by the existence check above.
				filetmp.renameTo(file);

				uriData = Uri.fromFile(file);

			} catch (IOException e) {
				// On an IOException the streams are closed, the connection dropped and the partial
				// temp file deleted, and uriData stays null.
				try { if (is != null) is.close(); if (fos != null) fos.close(); } catch (IOException e2) { }
				if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
				e.printStackTrace();
			}
		}

		else {
			// Called from a worker thread, so the toast is posted to the main thread.
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(BrowXsdgActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG)
					.show(); } });

		}
		// Null when storage is not mounted; the shortage of storage is only reported by the toast.
		return uriData;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator keeps a sibling folder whose name merely begins with the same
			// text from matching, and canonical paths resolve ".." first; any IOException counts
			// as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Request 101 returning "PayOk" equal to "1" passes code "2" back to this activity's
			// caller and closes it; other results leave it open.
			if (requestCode == 101) {
				if (data.getExtras().getString("PayOk").equals("1")) {
					Intent in = new Intent();
					Bundle bd = new Bundle();
					bd.putString("Rb", "2");
					in.putExtras(bd);
					BrowXsdgActivity.this.setResult(RESULT_OK, in);
					BrowXsdgActivity.this.finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getXsmx() {		
		// 请求地址
		new Thread() {
			public void run() {
				try {
					// The record id is appended to the server address from MyApplication as the id
					// query parameter.
					String baseUrl = myApp.getServerIp()
							+ "/xsmxAction!MobileGetXsmx.action?id=" + strId;

					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();

					HttpResponse httpResponse = httpClient.execute(httpGet);

					String resultString = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					// An empty body and any exception, including a JSON parse error, both end as
					// message 2, so the wait layout stays up.
					if (!resultString.equals("")) {

						jsonobjectXsmx = new JSONObject(resultString);
						mHandler.sendEmptyMessage(1);
					} else {

						mHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	public void showXsmx() {
		try {
			// Swapped first, so if a key is missing and getString throws, the body is still shown
			// with whatever fields were set before the catch.
			layoutWait.setVisibility(View.GONE);
			scrollViewBody.setVisibility(View.VISIBLE);
			
			TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText(jsonobjectXsmx.getString("wzmc"));
			
			TextView textViewBh = (TextView) findViewById(R.id.textViewBh);
			textViewBh.setText(jsonobjectXsmx.getString("bh"));
			
			TextView textViewGg = (TextView) findViewById(R.id.textViewGg);
			textViewGg.setText(jsonobjectXsmx.getString("gg"));
			
			TextView textViewDw = (TextView) findViewById(R.id.textViewDw);
			textViewDw.setText(jsonobjectXsmx.getString("dw"));
			
			TextView textViewDj = (TextView) findViewById(R.id.textViewDj);
			textViewDj.setText(jsonobjectXsmx.getString("djs") + "元");
			
			TextView textViewSl = (TextView) findViewById(R.id.textViewSl);
			textViewSl.setText(jsonobjectXsmx.getString("sls"));
			
			TextView textViewJe = (TextView) findViewById(R.id.textViewJe);
			textViewJe.setText("金额:" + jsonobjectXsmx.getString("jes"));
			
			TextView textViewTaxrate = (TextView) findViewById(R.id.textViewTaxrate);
			textViewTaxrate.setText(jsonobjectXsmx.getString("taxrates") + "%");
			
			TextView textViewZzsTaxrate = (TextView) findViewById(R.id.textViewZzsTaxrate);
			textViewZzsTaxrate.setText(jsonobjectXsmx.getString("zzstaxrates")+ "%");
			
			TextView textViewSe = (TextView) findViewById(R.id.textViewSe);
			textViewSe.setText("税额:" + jsonobjectXsmx.getString("ses"));
			
			TextView textViewWeight = (TextView) findViewById(R.id.textViewWeight);
			// Compared as text, so only the exact string "0.00" gets the 包邮 label; any other value
			// is shown with "kg".
			if (jsonobjectXsmx.getString("weights").equals("0.00")) {
				textViewWeight.setText("包邮");
			} else {
				textViewWeight.setText(jsonobjectXsmx.getString("weights") + "kg");
			}
			
			TextView textViewRqzd = (TextView) findViewById(R.id.textViewRqzd);
			textViewRqzd.setText(jsonobjectXsmx.getString("rqzd"));
			
			TextView textViewPaytime = (TextView) findViewById(R.id.textViewPaytime);
			textViewPaytime.setText(jsonobjectXsmx.getString("paytime"));
			
			TextView textViewRqkd = (TextView) findViewById(R.id.textViewRqkd);
			textViewRqkd.setText(jsonobjectXsmx.getString("rqkd"));
			
			TextView textViewRqjs = (TextView) findViewById(R.id.textViewRqjs);
			textViewRqjs.setText(jsonobjectXsmx.getString("rqjs"));
			
			TextView textViewSjname = (TextView) findViewById(R.id.textViewSjname);
			textViewSjname.setText(jsonobjectXsmx.getString("sjname"));
			
			TextView textViewSjaddress = (TextView) findViewById(R.id.textViewSjaddress);
			textViewSjaddress.setText(jsonobjectXsmx.getString("sjaddress"));
			
			TextView textViewSjphone = (TextView) findViewById(R.id.textViewSjphone);
			textViewSjphone.setText(jsonobjectXsmx.getString("sjphone"));
			
			LinearLayout layoutTk = (LinearLayout) findViewById(R.id.layoutTk);
			strTksqrq=jsonobjectXsmx.getString("tksqrq");
			// The refund section is filled only when tksqrq is non-empty; otherwise the whole
			// layout is hidden.
			if(!strTksqrq.equals("")){				
				TextView textViewTksqrq = (TextView) findViewById(R.id.textViewTksqrq);
				textViewTksqrq.setText(jsonobjectXsmx.getString("tksqrq"));	
				
				TextView textViewTksqbz = (TextView) findViewById(R.id.textViewTksqbz);
				textViewTksqbz.setText(jsonobjectXsmx.getString("tksqbz"));				
				
				TextView textViewTksprq = (TextView) findViewById(R.id.textViewTksprq);
				textViewTksprq.setText(jsonobjectXsmx.getString("tksprq"));	
				
				TextView textViewRqtk = (TextView) findViewById(R.id.textViewRqtk);
				textViewRqtk.setText(jsonobjectXsmx.getString("rqtk"));
			}else{
				layoutTk.setVisibility(View.GONE);
			}
			
   	    	strPay=jsonobjectXsmx.getString("pay");
			strRqjs=jsonobjectXsmx.getString("rqjs");
			strRqkd=jsonobjectXsmx.getString("rqkd");
			strRqsl=jsonobjectXsmx.getString("rqsl");
			strRqpf=jsonobjectXsmx.getString("rqpf");
			strRqtk=jsonobjectXsmx.getString("rqtk");
			strFlagend=jsonobjectXsmx.getString("flagend");
			strFlagKjg=jsonobjectXsmx.getString("flagkjg");
			strKdgs=jsonobjectXsmx.getString("kdgs");
			strKdbh=jsonobjectXsmx.getString("kdbh");

			// An empty string marks a step that has not happened; rqsl only chooses which label
			// buttonSqtk shows.
			if (strRqsl.equals("")) {
				buttonSqtk.setText("申请退款");
			} else {
				buttonSqtk.setText("申请退货");
			}

			// Together with the next check, buttonDgjs stays visible only when rqkd is set and
			// rqjs is empty; buttonKdcx depends on rqkd alone.
			if (strRqkd.equals("")) {
				buttonDgjs.setVisibility(View.GONE);
				buttonKdcx.setVisibility(View.GONE);
			}

			if (!strRqjs.equals("")) {
				buttonDgjs.setVisibility(View.GONE);
			}

			// The empty branch keeps buttonBuypf visible only when rqjs is set and rqpf is empty.
			if (!strRqjs.equals("") && strRqpf.equals("")) {				
			}else{
				buttonBuypf.setVisibility(View.GONE);
			}

			// Each rule below can only hide buttonSqtk, never show it again. For example, with
			// rqkd set and rqjs empty it is hidden while buttonDgjs and buttonKdcx stay visible.
			if (strPay.equals("否")||!strTksqrq.equals("")) {
				buttonSqtk.setVisibility(View.GONE);
			}

			if (!strRqsl.equals("") && strRqjs.equals("")) {
				buttonSqtk.setVisibility(View.GONE);
			}

			if (!strRqkd.equals("") && strRqjs.equals("")) {
				buttonSqtk.setVisibility(View.GONE);
			}

			if (strFlagend.equals("是")) {
				buttonSqtk.setVisibility(View.GONE);
			}
			
			// Stored in the field because the handler reads it again under message 3 to locate the
			// cached file and measure it.
			strPhoto = jsonobjectXsmx.getString("photo").trim();
			if (!strPhoto.equals("")) {
				// The download runs off the main thread; its result, null or a file Uri, comes
				// back as message 3.
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.what = 3;

						String strFj_url = myApp.getServerIp()
								+ "/wzdafj/" + strPhoto;
						msg.obj = returnBitMap(strFj_url, strPhoto);
						mHandler.sendMessage(msg);
					}
				}.start();
			} else {
				// With no photo name the image view is hidden and no thread is started.
				imgPhoto.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any JSONException from a missing key stops filling at that field; the remaining
			// views and button rules are left as they were.
			System.out.println("cjserror");
		}
	}
}
