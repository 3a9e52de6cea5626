/*
 * Shows one item's record, fetched from the server with the "Wzbh" intent extra, and lets the user
 * add it to a local SQLite cart table or buy it at once. onCreate wires the buttons and a
 * main-thread Handler, then calls getWzda, whose worker thread parses the reply into
 * jsonobjectWzda and posts message 8. showWzda then fills the views, starts one download thread
 * per non-empty image (messages 1 to 5, each through returnBitMap), and calls getBuypf, whose list
 * reaches showBuypf through message 6. Worker threads write the shared fields jsonobjectWzda and
 * listItemBuypf, and the main thread reads them only after the matching message arrives. The
 * caller gets extra "Rb" as "1" after an add and "2" after a buy.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowWzdaActivity extends Activity 
{
	/**
	 * Screen metrics are read once in onCreate. nScreenWidth is the width that each downloaded
	 * image is scaled to fit.
	 */
	float nScale;
	int nScreenWidth,nScreenHeight;
	Dialog waitDialog;
	private Handler mHandler;
	TextView textTitle;
	LinearLayout layoutWait,layoutBuypf,layoutBuy;
	ScrollView scrollViewBody;
	ImageView imgPhoto,imgFzphoto1,imgFzphoto2,imgFzphoto3,imgFzphoto4,imgKjgbuy;
	EditText editSl;
	MyApplication myApp;
	/**
	 * The number picked in the phone dialog. It is reset to the first entry each time the dialog
	 * opens, so confirming without a tap dials entry 0.
	 */
	String strSelectPhone,strDj;
	String[] strPhoneList;
	/**
	 * strFlagKjg and strDj stay "" until showWzda sets them from the server record. The buy button
	 * checks for "" and ignores taps while they are unset. The five photo names are also set in
	 * showWzda, and the handler reads them back to find the cached files.
	 */
	String strFlagKjg,strWzbh,strPhoto,strFzphoto1,strFzphoto2,strFzphoto3,strFzphoto4;
	/**
	 * Filled by the getBuypf worker thread and read by showBuypf on the main thread after message
	 * 6. Each map holds the keys id, rq, buyer, info and pfjg as strings.
	 */
	ArrayList<HashMap<String, Object>> listItemBuypf = new ArrayList<HashMap<String, Object>>();
    /**
     * Assigned on the getWzda worker thread before message 8 is sent, so showWzda always sees the
     * parsed object.
     */
    JSONObject jsonobjectWzda;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_wzda);
		myApp = (MyApplication)getApplication(); 
		
		// The launching intent must carry the "Wzbh" extra. strWzbh is put into both server URLs
		// and into the cart rows.
		Bundle bundleWzda=this.getIntent().getExtras();
		strWzbh = bundleWzda.getString("Wzbh");
		// The service phone setting is split on commas. For example, "a,b" gives two entries and
		// the tel button shows a choice dialog. A single number gives one entry, and the tel
		// button dials it directly.
		strPhoneList=this.myApp.getServicePhone().split(",");
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("商品资料");		
		//屏幕分辨率获取
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		nScreenWidth = dm.widthPixels;
		nScreenHeight = dm.heightPixels;
		nScale = dm.density;
		strFlagKjg="";
		strDj="";
		editSl = (EditText)findViewById(R.id.editSl);
		imgPhoto= (ImageView)findViewById(R.id.imagePhoto);
		imgFzphoto1= (ImageView)findViewById(R.id.imageFzphoto1);
		imgFzphoto2= (ImageView)findViewById(R.id.imageFzphoto2);
		imgFzphoto3= (ImageView)findViewById(R.id.imageFzphoto3);
		imgFzphoto4= (ImageView)findViewById(R.id.imageFzphoto4);
		imgKjgbuy = (ImageView)findViewById(R.id.imageKjgbuy);
		layoutWait   = (LinearLayout)this.findViewById(R.id.layoutWait);
		// Only the wait layout shows at first. The scroll body and the buy bar stay hidden until
		// showWzda reveals them, so nothing is tapped before the record is loaded.
		layoutWait.setVisibility(View.VISIBLE);
		scrollViewBody   = (ScrollView)this.findViewById(R.id.scrollViewBody);
		scrollViewBody.setVisibility(View.GONE);
		layoutBuypf =(LinearLayout)this.findViewById(R.id.layoutBuypf);
		layoutBuy =(LinearLayout)this.findViewById(R.id.layoutBuy);
		layoutBuy.setVisibility(View.GONE);
		//单击关闭按钮，就关闭当前界面
		ImageButton buttonClose = (ImageButton)this.findViewById(R.id.imageButtonLeft);
		buttonClose.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// Finishes without setResult, so the caller receives RESULT_CANCELED and no "Rb"
				// extra.
				BrowWzdaActivity.this.finish();
			}
		});		
		//单击评价按钮，就滚动到评论处
		Button buttonBuypf = (Button)this.findViewById(R.id.buttonBuypf);
		buttonBuypf.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// Scrolls the body so the top of the buypf list sits at the top of the view.
				scrollViewBody.scrollTo(0,layoutBuypf.getTop());
			}
		});
		//电话图标
		ImageButton buttonTel = (ImageButton)this.findViewById(R.id.imageButtonRight);
		buttonTel.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// When two or more numbers are configured, a single-choice dialog lets the user
				// pick one. Otherwise the whole setting string is used as the number.
				if(strPhoneList.length>=2)
				{
					//对话框默认选中第一个号码
					strSelectPhone=strPhoneList[0];
					AlertDialog.Builder builder = new AlertDialog.Builder(BrowWzdaActivity.this);
					builder.setTitle("请选择号码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setSingleChoiceItems(strPhoneList, 0, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							strSelectPhone=strPhoneList[which];
						}
					});
					builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							Intent intent = new Intent();    
					        // ACTION_DIAL only opens the dialer with the number filled in. The
					        // user still has to place the call.
					        intent.setAction(Intent.ACTION_DIAL);        
					        intent.setData(Uri.parse("tel:"+strSelectPhone));    
					        startActivity(intent); 
						}
					});
					builder.setNegativeButton("取  消", null);
					builder.create().show();
				}
				else
				{
					Intent intent = new Intent();    
			        intent.setAction(Intent.ACTION_DIAL);        
			        intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));    
			        startActivity(intent); 
				}
			}
		});
		// "".split(",") still yields one empty entry, so this check on the raw setting, not on the
		// array length, is what hides the button when no number is set.
		if(this.myApp.getServicePhone().equals(""))
		{
			buttonTel.setVisibility(View.INVISIBLE);
		}
		//加入购物车
		Button buttonAddCart = (Button)this.findViewById(R.id.buttonAddCart);
		buttonAddCart.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				String strSl = editSl.getText().toString();
				// An empty quantity is no number: the tap is ignored, as buy does.
				if(strSl.equals(""))return;
				// xz 0 adds the count to any existing cart row and keeps the other items'
				// selection. The "Rb" result "1" tells the caller an add happened.
				BrowWzdaActivity.this.saveCart(strWzbh, strSl, 0);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("Rb", "1");
				intent.putExtras(bundle);
				BrowWzdaActivity.this.setResult(RESULT_OK,intent);
				BrowWzdaActivity.this.finish();
			}
		});
		Button buttonBuy = (Button)this.findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// A tap is ignored until showWzda has supplied both the flag and the price.
				if(strFlagKjg.equals("")||strDj.equals(""))return;
				String strSl = editSl.getText().toString();
				// An empty quantity is no number: the tap is ignored as well.
				if(strSl.equals(""))return;
				// The cap applies only when the flag is "是" and the count is above 1. For example,
				// a price of "120.00", a count of 3 and a cap of "300" give 360 > 300, so the
				// dialog shows and nothing is saved. A count of 1 always goes through, whatever
				// the price.
				if(strFlagKjg.equals("是")&&Integer.parseInt(strSl)>1&&Double.parseDouble(strDj)*Integer.parseInt(strSl)>Double.parseDouble(myApp.getMaxJe()))
				{
					new XksoftAlertDialog(BrowWzdaActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("亲！跨境购每个订单金额不能超过:"+myApp.getMaxJe()+"元！")
					.setPositiveButton("确定", null)
					.show();	
				}
				else
				{
					// xz 1 makes this item the only selected cart row, holding just this count.
					// See saveCart. "Rb" "2" tells the caller to go on to buying.
					BrowWzdaActivity.this.saveCart(strWzbh, strSl, 1);
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("Rb", "2");
					intent.putExtras(bundle);
					BrowWzdaActivity.this.setResult(RESULT_OK,intent);
					BrowWzdaActivity.this.finish();
				}
			}
		});
		Button buttonAddOne = (Button)this.findViewById(R.id.buttonAddOne);
		buttonAddOne.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				String strSl = editSl.getText().toString();				
				// An empty quantity counts as none, so plus gives 1.
				if(strSl.equals(""))strSl="0";
				// For example, "4" becomes "5". The field's text is the only store of the count,
				// so every button reads it back from the EditText.
				strSl=Integer.toString(Integer.parseInt(strSl)+1);
				editSl.setText(strSl);
			}
		});
		Button buttonDelOne = (Button)this.findViewById(R.id.buttonDelOne);
		buttonDelOne.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				String strSl = editSl.getText().toString();
				// The quantity never goes below 1, and an empty one is left as it is. This check
				// compares the text, so it relies on the field holding a plain integer.
				if(strSl.equals("1")||strSl.equals(""))return;
				strSl=Integer.toString(Integer.parseInt(strSl)-1);
				editSl.setText(strSl);
			}
		});
		// Runs on the main thread. Worker threads post what codes here: 1 to 5 for the five
		// images, 6 and 7 for buypf success and failure, and 8 and 9 for the record's success and
		// failure.
		mHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				switch(msg.what) 
				{
				case 1://显示商品图片
					// msg.obj is the file Uri from returnBitMap, or null when the download or the
					// name check failed.
					if(msg.obj!=null)
					{
						imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));
						String strDir = Environment.getExternalStorageDirectory().getPath();
						String strFile = strDir+"/seltezo/wzdafj/"+strPhoto;
						BitmapFactory.Options opts =new BitmapFactory.Options();
						// inJustDecodeBounds reads only the image's width and height from the
						// cached file, without allocating pixels, so the view height can be set to
						// the file's aspect ratio.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);
					    int bmpWidth = opts.outWidth;
					    int bmpHeight = opts.outHeight;
					    ViewGroup.LayoutParams para;
	               		para = imgPhoto.getLayoutParams();
	               		// Scales the height so the image fills the screen width at its own ratio.
	               		// For example, a width of 1080 and an 800x600 image give 1080*600/800 =
	               		// 810 pixels.
	               		para.height = nScreenWidth*bmpHeight/bmpWidth;
	               		imgPhoto.setLayoutParams(para);
					}
					else
					{
						Toast.makeText(BrowWzdaActivity.this,"获取图片时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				case 2://显示详情图片1
					if(msg.obj!=null)
					{
						imgFzphoto1.setImageURI(Uri.parse(msg.obj.toString()));
						String strDir = Environment.getExternalStorageDirectory().getPath();
						String strFile = strDir+"/seltezo/wzdafj/"+strFzphoto1;
						BitmapFactory.Options opts =new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);
					    int bmpWidth = opts.outWidth;
					    int bmpHeight = opts.outHeight;
					    ViewGroup.LayoutParams para;
	               		para = imgFzphoto1.getLayoutParams();
	               		para.height = nScreenWidth*bmpHeight/bmpWidth;
	               		imgFzphoto1.setLayoutParams(para);
					}
					else
					{
						Toast.makeText(BrowWzdaActivity.this,"获取详情图片1时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				case 3://显示详情图片2
					if(msg.obj!=null)
					{
						imgFzphoto2.setImageURI(Uri.parse(msg.obj.toString()));
						String strDir = Environment.getExternalStorageDirectory().getPath();
						String strFile = strDir+"/seltezo/wzdafj/"+strFzphoto2;
						BitmapFactory.Options opts =new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);
					    int bmpWidth = opts.outWidth;
					    int bmpHeight = opts.outHeight;
					    ViewGroup.LayoutParams para;
	               		para = imgFzphoto2.getLayoutParams();
	               		para.height = nScreenWidth*bmpHeight/bmpWidth;
	               		imgFzphoto2.setLayoutParams(para);
					}
					else
					{
						Toast.makeText(BrowWzdaActivity.this,"获取详情图片2时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				case 4://显示详情图片3
					if(msg.obj!=null)
					{
						imgFzphoto3.setImageURI(Uri.parse(msg.obj.toString()));
						String strDir = Environment.getExternalStorageDirectory().getPath();
						String strFile = strDir+"/seltezo/wzdafj/"+strFzphoto3;
						BitmapFactory.Options opts =new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);
					    int bmpWidth = opts.outWidth;
					    int bmpHeight = opts.outHeight;
					    ViewGroup.LayoutParams para;
	               		para = imgFzphoto3.getLayoutParams();
	               		para.height = nScreenWidth*bmpHeight/bmpWidth;
	               		imgFzphoto3.setLayoutParams(para);
					}
					else
					{
						Toast.makeText(BrowWzdaActivity.this,"获取详情图片3时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				case 5://显示详情图片4
					if(msg.obj!=null)
					{
						imgFzphoto4.setImageURI(Uri.parse(msg.obj.toString()));
						String strDir = Environment.getExternalStorageDirectory().getPath();
						String strFile = strDir+"/seltezo/wzdafj/"+strFzphoto4;
						BitmapFactory.Options opts =new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strFile, opts);
					    int bmpWidth = opts.outWidth;
					    int bmpHeight = opts.outHeight;
					    ViewGroup.LayoutParams para;
	               		para = imgFzphoto4.getLayoutParams();
	               		para.height = nScreenWidth*bmpHeight/bmpWidth;
	               		imgFzphoto4.setLayoutParams(para);
					}
					else
					{
						Toast.makeText(BrowWzdaActivity.this,"获取详情图片4时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				case 6://商品评价
					// listItemBuypf was filled on the worker thread before message 6 was sent.
					showBuypf();
					break;
				case 7://商品评价错误
					Toast.makeText(BrowWzdaActivity.this,"获取商品评论时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 8://显示商品资料
					showWzda();
					break;
				case 9://商品资料错误
					Toast.makeText(BrowWzdaActivity.this,"获取商品资料时出现错误!", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
		        // The Handler base method runs after every case, including unknown what codes.
		        super.handleMessage(msg);
			}
		};
		//商品资料获取
		getWzda();
	}
	/**
	 * This returns a file Uri for the image cached under seltezo/wzdafj, downloading it from url on
	 * first use. It returns null when no SD card is mounted, the name is rejected, or the download
	 * fails. It blocks, so it is only called from worker threads.
	 */
	public Uri returnBitMap(String url,String filename) 
	{   	
		// Every branch assigns uri, and the single return hands back null for each failure path.
		Uri uri;
		String strDir = Environment.getExternalStorageDirectory().getPath();
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	    {
	        // Creates the cache directory on first use, so the downloads below can write into it.
	        File mars_file = new File(strDir+"/seltezo/wzdafj");
	        if (!mars_file.exists()) 
	        {
	        	mars_file.mkdirs();
	        }
	        File file=new File(strDir+"/seltezo/wzdafj/"+filename);
	        // The name is used both as the final file and, with a "tmp" prefix, as the download
	        // file. Both must resolve inside the cache directory, otherwise null is returned and
	        // nothing is written. A name such as "../x" would fail this check.
	        if(!isInsideDir(mars_file, file)||!isInsideDir(mars_file, new File(strDir+"/seltezo/wzdafj/tmp"+filename)))
	        {
	        	uri=null;
	        }
	        else if(file.exists())
	        {
	        	uri= Uri.fromFile(file);
	        }
	        else
	        {
	        	InputStream is = null;
	        	FileOutputStream fos = null;
	        	HttpURLConnection conn = null;
	        	File filetmp = null;
	        	try 
	        	{    
		            URL myFileUrl = new URL(url);    
		            conn = (HttpURLConnection) myFileUrl.openConnection();    
		            conn.setConnectTimeout(5000);    
		            conn.setDoInput(true);    
		            conn.connect();    
		            // The data is written to the tmp name and renamed only after the stream is
		            // fully read. A download cut off partway therefore never sits under the final
		            // name, which the exists check above would treat as a finished cache entry.
		            filetmp=new File(strDir+"/seltezo/wzdafj/tmp"+filename);
		            is = conn.getInputStream();    
		            fos = new FileOutputStream(filetmp);    
		            byte[] buffer = new byte[1024];    
		            int len;      
		            while ((len = is.read(buffer)) != -1) 
		            {    
		                  fos.write(buffer, 0, len);    
		            }    
		            is.close();    
		            fos.close(); 
		            conn.disconnect();
		            filetmp.renameTo(file);
		            System.out.println("网络图片end");   
		            uri=Uri.fromFile(file);
	        	} 
		        catch (IOException e) 
		        {    
		        	try { if(is!=null) is.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
		        	// On an IO failure, the streams and the connection are closed and the partial
		        	// tmp file is removed. The caller gets null, which the handler turns into an
		        	// error toast.
		        	if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
		        	uri=null; 
		        	e.printStackTrace(); 
		        }
	        }
	    }
	    else
	    {
	    	uri=null; 
	    	// Every caller calls this method from inside new Thread(), so the toast is posted to
	    	// the main thread.
	    	runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(BrowWzdaActivity.this,"请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
	    }
	    return uri;
	}
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
	 * separator keeps a sibling directory with a longer name, such as wzdafjX, from matching by
	 * prefix. Any failure to resolve a path counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			String strBase = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(strBase);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	//商品评价获取
	public void getBuypf()
	{
	    // Runs the request off the main thread and reports back only through mHandler messages 6
	    // and 7.
	    new Thread()
	    {
	         public void run()
	         {
	              try 
	              {
		        	  //发送请求
		              String baseUrl = myApp.getServerIp()+"/buypfAction!MobileListByWzbh.action?wzbh="+strWzbh;
		              HttpGet httpGet = new HttpGet(baseUrl);
		              HttpClient httpClient = new DefaultHttpClient();
		              HttpResponse httpResponse = httpClient.execute(httpGet);
		              String resultString = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		              JSONArray jsonArray = new JSONArray(resultString);
		              // The list is cleared before it is refilled, so a second call does not keep
		              // entries from the first.
		              listItemBuypf.clear();
		              for (int i = 0; i < jsonArray.length(); i++) 
		              {
		            	  JSONObject jsonobject=jsonArray.getJSONObject(i); 
		            	  HashMap<String, Object> map = new HashMap<String, Object>();
		            	  map.put("id", jsonobject.getString("id"));
		            	  map.put("rq", jsonobject.getString("rq"));
			              // buyer, info and pfjg are trimmed, while id and rq are stored as
			              // received. A missing key or malformed JSON throws, the code jumps to
			              // the catch, and message 7 is sent. Entries added before the failure
			              // stay in the list.
			              map.put("buyer", jsonobject.getString("buyer").trim());
			              map.put("info", jsonobject.getString("info").trim());
			              map.put("pfjg", jsonobject.getString("pfjg").trim());
			              listItemBuypf.add(map);	            	 
		              }
		              mHandler.sendEmptyMessage(6);	              
		         }
		         catch (Exception e) 
		         {
		             e.printStackTrace();  
		             mHandler.sendEmptyMessage(7);
		         } 
	         }
	    }.start();	  
	}
	/**
	 * Appends one inflated row per entry to layoutBuypf without removing the existing children, so
	 * each call adds more rows. With an empty list, one row is added with blank fields and the
	 * no-comment text.
	 */
	public void showBuypf()
	{
		for(int i=0; i < listItemBuypf.size(); i ++)
		{
			View buypfItemView = getLayoutInflater().inflate(R.layout.itembuypf, null);
			TextView textViewBuyer = (TextView) buypfItemView.findViewById(R.id.textViewBuyer);
			textViewBuyer.setText(listItemBuypf.get(i).get("buyer").toString());
			TextView textViewRq = (TextView) buypfItemView.findViewById(R.id.textViewRq);
			textViewRq.setText(listItemBuypf.get(i).get("rq").toString());
        	TextView textViewPfjg = (TextView) buypfItemView.findViewById(R.id.textViewPfjg);
        	textViewPfjg.setText(listItemBuypf.get(i).get("pfjg").toString());
        	TextView textViewInfo = (TextView) buypfItemView.findViewById(R.id.textViewInfo);
        	textViewInfo.setText(listItemBuypf.get(i).get("info").toString());
        	layoutBuypf.addView(buypfItemView);
        }
		if(listItemBuypf.size()<1)
		{
			View buypfItemView = getLayoutInflater().inflate(R.layout.itembuypf, null);
			TextView textViewBuyer = (TextView) buypfItemView.findViewById(R.id.textViewBuyer);
			textViewBuyer.setText("");
			TextView textViewRq = (TextView) buypfItemView.findViewById(R.id.textViewRq);
			textViewRq.setText("");
        	TextView textViewPfjg = (TextView) buypfItemView.findViewById(R.id.textViewPfjg);
        	textViewPfjg.setText("");
        	TextView textViewInfo = (TextView) buypfItemView.findViewById(R.id.textViewInfo);
        	textViewInfo.setText("暂时还没有客户对此商品评论!");
        	layoutBuypf.addView(buypfItemView);
		}
	}
	//商品资料获取
	public void getWzda()
	{
	    // Any failure, whether network, parsing, or an empty body, posts message 9. Only a parsed
	    // object posts message 8.
	    new Thread()
	    {
	         public void run()
	         {
	              try 
	              {
		        	  //发送请求
		              String baseUrl = myApp.getServerIp()+"/wzdaAction!MobileGetWzda.action?wzbh="+strWzbh;
		              HttpGet httpGet = new HttpGet(baseUrl);
		              HttpClient httpClient = new DefaultHttpClient();
		              HttpResponse httpResponse = httpClient.execute(httpGet);
		              String resultString = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		        	  // An empty reply posts message 9 without parsing. A non-empty reply that is
		        	  // not a JSON object throws into the catch, which also sends message 9.
		        	  if(!resultString.equals(""))
		        	  {
		        		  jsonobjectWzda = new JSONObject(resultString);
		        		  mHandler.sendEmptyMessage(8);   
		        	  }
		        	  else
		        	  {
		        		  mHandler.sendEmptyMessage(9);    	  
		        	  }
		         }
		         catch (Exception e) 
		         {
		        	 mHandler.sendEmptyMessage(9);    
		         } 
	         }
	    }.start();	  
	}
	public void showWzda()
	{
		// The wait layout is swapped for the body first. Any JSONException from a missing key then
		// ends the method at that step, so later fields, the image threads and getBuypf do not
		// run.
		try 
		{
			//关闭初始界面，显示画面
			layoutWait.setVisibility(View.GONE);
			scrollViewBody.setVisibility(View.VISIBLE);
			layoutBuy.setVisibility(View.VISIBLE);
			//商品名称赋值
			TextView textViewMc = (TextView)this.findViewById(R.id.textViewMc); 
			textViewMc.setText(jsonobjectWzda.getString("mc"));
			//英文名称赋值
			TextView textViewEmc = (TextView)this.findViewById(R.id.textViewEmc); 
			textViewEmc.setText(jsonobjectWzda.getString("emc"));
			// The English-name line is hidden when the value is empty. The same applies to the sm
			// section below.
			if(jsonobjectWzda.getString("emc").equals(""))
			{
				textViewEmc.setVisibility(View.GONE);
			}
			//规格赋值
			TextView textViewGg = (TextView)this.findViewById(R.id.textViewGg); 
			textViewGg.setText(jsonobjectWzda.getString("gg"));
			//产地赋值
			TextView textViewCountry = (TextView)this.findViewById(R.id.textViewCountry); 
			textViewCountry.setText(jsonobjectWzda.getString("country"));
			//品牌赋值
			TextView textViewBrand = (TextView)this.findViewById(R.id.textViewBrand); 
			textViewBrand.setText(jsonobjectWzda.getString("brand"));
			//期货赋值
			TextView textViewPresell = (TextView)findViewById(R.id.textViewPresell);
			if(jsonobjectWzda.getString("presell").equals("是"))
			{
				textViewPresell.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewPresell.setVisibility(View.INVISIBLE);
			}
			//计量单位赋值
			TextView textViewDw = (TextView)this.findViewById(R.id.textViewDw); 
			textViewDw.setText(jsonobjectWzda.getString("dw"));
			//税率赋值
			TextView textViewTaxrate = (TextView)findViewById(R.id.textViewTaxrate);
			// The rate is compared as text, so only exactly "0.00" shows the free label. A value
			// such as "0" would show as "0%".
			if(jsonobjectWzda.getString("taxrates").equals("0.00"))
			{
				textViewTaxrate.setText("免税");
			}
			else
			{
				textViewTaxrate.setText(jsonobjectWzda.getString("taxrates")+"%");
			}
			//增值税赋值
			TextView textViewZzsTaxrate = (TextView)findViewById(R.id.textViewZzsTaxrate);
			if(jsonobjectWzda.getString("zzstaxrates").equals("0.00"))
			{
				textViewZzsTaxrate.setText("免税");
			}
			else
			{
				textViewZzsTaxrate.setText(jsonobjectWzda.getString("zzstaxrates")+"%");
			}
			//是否包邮赋值
			TextView textViewWeight = (TextView)findViewById(R.id.textViewWeight);
			// Only a weights value of exactly "0.00" selects the first label. Any other string
			// selects the second.
			if(jsonobjectWzda.getString("weights").equals("0.00"))
			{
				textViewWeight.setText("包邮");
			}
			else
			{
				textViewWeight.setText("不包邮");
			}
			//说明赋值
			TextView textViewSm = (TextView)this.findViewById(R.id.textViewSm); 
			textViewSm.setText(jsonobjectWzda.getString("sm"));
			LinearLayout layoutSm = (LinearLayout)findViewById(R.id.layoutSm);
			if(jsonobjectWzda.getString("sm").equals(""))
			{
				layoutSm.setVisibility(View.GONE);
			}
			//跨境购赋值
			if(jsonobjectWzda.getString("flagkjg").equals("是"))
			{
				imgKjgbuy.setVisibility(View.VISIBLE);
				strFlagKjg="是";
			}
			else
			{
				imgKjgbuy.setVisibility(View.GONE);
				strFlagKjg="否";
			}
			//单价赋值
			TextView textViewDj = (TextView)this.findViewById(R.id.textViewDj); 
			textViewDj.setText("￥"+jsonobjectWzda.getString("djs"));
			// The raw djs string is kept for the buy check, which parses it with
			// Double.parseDouble.
			strDj=jsonobjectWzda.getString("djs");
			//原价赋值
			TextView textViewYj = (TextView)this.findViewById(R.id.textViewYj); 
			textViewYj.setText("原价:￥"+jsonobjectWzda.getString("yjs"));
			// setFlags replaces all of the paint's flags with the strike-through flag alone.
			textViewYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if(jsonobjectWzda.getString("yjs").equals("0.00"))
			{
				textViewYj.setVisibility(View.INVISIBLE);
			}
			else
			{
				textViewYj.setVisibility(View.VISIBLE);
			}
			//备注赋值
			TextView textViewBz = (TextView)this.findViewById(R.id.textViewBz); 
			textViewBz.setText("    "+jsonobjectWzda.getString("bz"));
			//图片
			strPhoto=jsonobjectWzda.getString("photo"); 
			if(!strPhoto.equals(""))    
			{    
				 new Thread() 
				 {    
		                  public void run() 
		                  {    
		                	  Message msg = new Message();
		                	  msg.what = 1;
		                	  String strFj_url=myApp.getServerIp()+"/wzdafj/"+strPhoto;
		                	  // returnBitMap blocks on the network, which is why it runs here
		                	  // rather than on the main thread. The Uri, or null, travels to the
		                	  // handler in msg.obj.
		                	  msg.obj =returnBitMap(strFj_url,strPhoto);
		                      mHandler.sendMessage(msg);    
		                  } 
		          }.start();    		          
			}
			else
			{
				imgPhoto.setVisibility(View.GONE);
			}
			//详情图1
			strFzphoto1=jsonobjectWzda.getString("fzphoto1"); 
			if(!strFzphoto1.equals(""))    
			{    
				 new Thread() 
				 {    
		                  public void run() 
		                  {    
		                	  Message msg = new Message();
		                	  msg.what = 2;
		                	  String strFj_url=myApp.getServerIp()+"/wzdafj/"+strFzphoto1;
		                	  msg.obj =returnBitMap(strFj_url,strFzphoto1);
		                      mHandler.sendMessage(msg);    
		                  } 
		          }.start();    		          
			}
			else
			{
				imgFzphoto1.setVisibility(View.GONE);
			}	
			//详情图2
			strFzphoto2=jsonobjectWzda.getString("fzphoto2"); 
			if(!strFzphoto2.equals(""))    
			{    
				 new Thread() 
				 {    
		                  public void run() 
		                  {    
		                	  Message msg = new Message();
		                	  msg.what = 3;
		                	  String strFj_url=myApp.getServerIp()+"/wzdafj/"+strFzphoto2;
		                	  msg.obj =returnBitMap(strFj_url,strFzphoto2);
		                      mHandler.sendMessage(msg);    
		                  } 
		          }.start();    		          
			}
			else
			{
				imgFzphoto2.setVisibility(View.GONE);
			}
			//详情图3
			strFzphoto3=jsonobjectWzda.getString("fzphoto3"); 
			if(!strFzphoto3.equals(""))    
			{    
				 new Thread() 
				 {    
		                  public void run() 
		                  {    
		                	  Message msg = new Message();
		                	  msg.what = 4;
		                	  String strFj_url=myApp.getServerIp()+"/wzdafj/"+strFzphoto3;
		                	  msg.obj =returnBitMap(strFj_url,strFzphoto3);
		                      mHandler.sendMessage(msg);    
		                  } 
		          }.start();    		          
			}
			else
			{
				imgFzphoto3.setVisibility(View.GONE);
			}
			//详情图4
			strFzphoto4=jsonobjectWzda.getString("fzphoto4"); 
			if(!strFzphoto4.equals(""))    
			{    
				 new Thread() 
				 {    
		                  public void run() 
		                  {    
		                	  Message msg = new Message();
		                	  msg.what = 5;
		                	  String strFj_url=myApp.getServerIp()+"/wzdafj/"+strFzphoto4;
		                	  msg.obj =returnBitMap(strFj_url,strFzphoto4);
		                      mHandler.sendMessage(msg);    
		                  } 
		          }.start();    		          
			}
			else
			{
				imgFzphoto4.setVisibility(View.GONE);
			}
			//商品评论获取
			 getBuypf();	
		}
		catch (Exception e) 
        {
        } 
	}
	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image is no larger
	 * than requested. For example, a 2000x1500 image with a 500x500 target gives ratios
	 * round(1500/500) = 3 and round(2000/500) = 4, so the result is 3.
	 */
	public static int calculateInSampleSize
	( BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // 原始图片的宽高
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth) 
	    {
	        // 计算出实际宽高和目标宽高的比率
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
	        // 一定都会大于等于目标的宽和高。
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    	}
   		 return inSampleSize;
	}
	/**
	 * Rounds the initial estimate up to a power of two when it is 8 or less, otherwise up to a
	 * multiple of 8. For example, 5 becomes 8 (1 to 2 to 4 to 8), and 10 becomes (10+7)/8*8 = 16.
	 */
	public static int computeSampleSize
	(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) 
	{
	   int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
	   
	   int roundedSize;
	   if (initialSize <= 8) 
	   {
	       roundedSize = 1;
	       // Doubles roundedSize until it reaches initialSize. An initialSize of 1 or less leaves
	       // it at 1.
	       while (roundedSize < initialSize)
	    	   roundedSize <<= 1;
	   }
	   else 
		   roundedSize = (initialSize + 7) / 8 * 8;	   
	   return roundedSize;
	}	
	/**
	 * A value of -1 for either limit means that limit is not applied. For example, with a 1000x800
	 * image, maxNumOfPixels 200000 and minSideLength -1: lowerBound is ceil(sqrt(800000/200000)) =
	 * 2 and upperBound is 128, so the method returns 2.
	 */
	private static int computeInitialSampleSize
	(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) 
	{
		   double w = options.outWidth;
		   double h = options.outHeight;	   
		   // lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels.
		   // upperBound is the largest factor that keeps the shorter side at least minSideLength.
		   int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		   int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
		   if (upperBound < lowerBound)
		   {
		      // return the larger one when there is no overlapping zone.
			  return lowerBound;
		   }	   
		   if ((maxNumOfPixels == -1) && (minSideLength == -1))
		   {
			   return 1;
		   }
		   else if (minSideLength == -1) 
		   {
			   return lowerBound;
		   }
		   else
		   {
			   return upperBound;
		   }
	}	
    //购物车
	public void saveCart(String wzbh,String sl,int xz)
    { 	
    	 // Opens the database file named by the app setting on each call and closes it at the end,
    	 // so no connection is held between taps.
    	 SQLiteDatabase db =SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);	
    	 String strWzbh=wzbh;
    	 //立即购买时，取消其它商品的选中并先删除购物车里的此商品
    	 if(xz==1)
    	 {
    		 db.execSQL("update cart set xz=0");
			 db.execSQL("delete from cart where  wzbh=?", new Object[]{strWzbh});	
    	 }
		 //查询此商品是否已经在购物车里
		 Cursor c=db.rawQuery("select id,wzbh,wzmc,gg,dw,dj,sl,je from cart where wzbh=?", new String[]{strWzbh});	
		 // Any existing row for wzbh counts as present. Then sl is added to the stored count and
		 // je grows by the row's dj times the added count.
		 if(c.getCount()>=1)
	     {
			//已经在购物车里更新数量和金额
			db.execSQL("update cart set sl=sl+?,je=je+dj*? where wzbh=?", new Object[]{sl, sl, strWzbh});
		 }
		 else
		 {
			//新增物资
			ContentValues values=new ContentValues();
		    values.put("wzbh", strWzbh);
		    values.put("wzmc", "");
		    values.put("gg", "");
		    values.put("dw", "");
		    values.put("sl", sl);
		    values.put("dj", "0");
		    values.put("je", "0");
		    values.put("xz", xz);
		    values.put("photo", "");
		    values.put("xm1", "");
		    values.put("xm2", "");
		    db.insert("cart","id", values); 
		 }
		 c.close();  
		//关闭数据库
		db.close();
		// The same success toast is shown for both an add and a buy.
		Toast.makeText(this,"成功加入购物车!",Toast.LENGTH_SHORT).show();
    }
}
