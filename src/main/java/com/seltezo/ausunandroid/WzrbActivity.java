/*
 * A fragment that shows two switchable grids of icons, categories and brands, loaded from a
 * server, plus a search box and four toggle buttons. onActivityCreated looks up the views, wires
 * the listeners, shows a waiting layout and starts two background threads, GetWzrb and GetBrand.
 * Each thread parses a JSON list into its shared array (strRbList or strBrandList) and caches
 * every icon to external storage through returnBitMap. Each thread then posts a message to
 * mHandler, which runs SetWzrb or SetBrand on the main thread to build the grid and sets that
 * load's done flag; closeWaitDialog hides the waiting layout only once both flags are true.
 * Tapping a grid icon or searching opens WzdaActivity with a bundle of filter strings.
 */
package com.seltezo.ausunandroid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class WzrbActivity extends Fragment {

	MyApplication myApp;
	
	private Handler mHandler;
	
	private View rootView;
	
	/**
	 * Each flag turns true when its load has finished, whether it succeeded or failed, and the
	 * waiting layout stays up until both are true.
	 */
	boolean bGetWzrb;
	boolean bGetBrand;
	
	LinearLayout layoutWait;
	LinearLayout layoutWzrbMain;
	LinearLayout layoutWzrb;
	LinearLayout layoutBrandMain;
	LinearLayout layoutBrand;
	
	TextView textRbMc;
	LinearLayout layoutRbLine;
	
	TextView textBrandMc;
	LinearLayout layoutBrandLine;
	
	ImageButton buttonKjg1;
	ImageButton buttonKjg2;
	ImageButton buttonFkjg1;
	ImageButton buttonFkjg2;
	
	/**
	 * Holds the number, 1 to 4, of the highlighted toggle button; it starts at 1 and is read only
	 * when a category icon is tapped, so a change affects later taps only.
	 */
	int nBaseWzrb;
	
	/**
	 * Each array has 100 rows of 5 columns: 0 is the name, 1 is vsh, 2 is the cached icon Uri
	 * string or "", 3 is adbh, and 4 is always blank. A loader thread writes a row and the main
	 * thread reads it after the message. The first row with an empty name ends the list.
	 */
	String[][] strRbList = new String[100][5];
	String[][] strBrandList = new String[100][5];
	
	public WzrbActivity() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field so that a later onCreateView call returns the same
		// view with its grids already built.
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.activity_wzrb, null);  
            // a new view, as a recreated fragment has, is set up anew in onActivityCreated
            ((MyApplication)getActivity().getApplication()).setShowWzrb(false);
        }  
        // A view can have only one parent, so the kept view is detached from any earlier container
        // before it is returned for reuse.
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
        return rootView;  
    } 	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		myApp = (MyApplication)getActivity().getApplication();
	
		// The application-wide flag makes this setup and the network loads run only once per
		// view; when it is already set, the fields and listeners are not set up again.
		if(!myApp.getShowWzrb()){
			//获取参数
			bGetWzrb = false;
			bGetBrand = false;
			
	        layoutWait = (LinearLayout)getView().findViewById(R.id.layoutWait);
	        layoutWzrbMain = (LinearLayout)getView().findViewById(R.id.layoutWzrbMain);
	        layoutWzrb = (LinearLayout)getView().findViewById(R.id.layoutWzrb);
	        layoutBrandMain = (LinearLayout)getView().findViewById(R.id.layoutBrandMain);
	        layoutBrand = (LinearLayout)getView().findViewById(R.id.layoutBrand);
			textRbMc = (TextView)getView().findViewById(R.id.textRbMc);
	        layoutRbLine = (LinearLayout)getView().findViewById(R.id.layoutRbLine);
			textBrandMc = (TextView)getView().findViewById(R.id.textBrandMc);
	        layoutBrandLine = (LinearLayout)getView().findViewById(R.id.layoutBrandLine);

	        //分辨率
	        nBaseWzrb = 1;
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			float scale = dm.density;
			int densityDpi = dm.densityDpi;
			
			// A Handler built with no Looper binds to the thread that creates it, here the main
			// thread. Loader threads post codes to it: 1 and 2 for success, 3 and 4 for failure.
			// Failure codes still set the done flag, so a failed load cannot hold the waiting
			// layout open.
			mHandler = new Handler(){						
				public void handleMessage(Message msg){						
					// a load that answers after the fragment has left its activity has no screen to fill
					if (getActivity()==null) return;
					switch(msg.what){
					case 1:	
						SetWzrb();
						bGetWzrb = true;
						closeWaitDialog();
						break;
					case 2:	
						SetBrand();
						bGetBrand = true;
						closeWaitDialog();
						break;
					case 3:	
						Toast.makeText(getActivity(), "获取商品类别数据失败，请重试!", Toast.LENGTH_LONG).show();
						bGetWzrb = true;
						closeWaitDialog();
						break;
					case 4:	
						Toast.makeText(getActivity(), "获取品牌数据失败，请重试!", Toast.LENGTH_LONG).show();
						bGetBrand = true;
						closeWaitDialog();
						break;
					default:
						break;
					}
					// After handling its own codes, the handler passes the message on to the base
					// Handler as well.
					super.handleMessage(msg);										
				}						
			};	
			
			
			//查找事件
			Button buttonFind = (Button)getView().findViewById(R.id.buttonFind);
			// Only an exactly empty search string is refused; any other text, spaces included,
			// opens WzdaActivity with Find set and every other key an empty string.
			buttonFind.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	EditText editFind = (EditText)getView().findViewById(R.id.editTextFind);
		        	String strFind = editFind.getText().toString();
		        	if(strFind.equals("")){
		        		XksoftAlertDialog alert = new XksoftAlertDialog(getActivity());
			        	alert.builder().setTitle("提  示")
								       .setMsg("查询条件不能为空!")
								       .setPositiveButton("确  定", null)
								       .show();
		        	}
		        	else{
		    			Intent intent=new Intent(); 
		    		    Bundle bundle = new Bundle();  
		    		    bundle.putString("Wzrb", "");  
		    		    bundle.putString("Find", strFind); 
		    		    bundle.putString("FlagKjg", "");
		    		    bundle.putString("FlagZy", "");
		    		    bundle.putString("Brand", "");
		    			intent.putExtras(bundle);
		    			intent.setClass(getActivity(),WzdaActivity.class);
		    			startActivity(intent);		        		
		        	}
		        }
			});

			//按钮事件
			buttonKjg1 = (ImageButton)getView().findViewById(R.id.imageButtonKjg1);
			buttonKjg2 = (ImageButton)getView().findViewById(R.id.imageButtonKjg2);
			buttonFkjg1 = (ImageButton)getView().findViewById(R.id.imageButtonFkjg1);
			buttonFkjg2 = (ImageButton)getView().findViewById(R.id.imageButtonFkjg2);
			
			// Each of the four buttons gives itself a white background and its "b" image, greys
			// the other three with their "g" images, and stores its number in nBaseWzrb. Exactly
			// one button therefore looks selected at a time.
			buttonKjg1.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	buttonKjg1.setBackgroundColor(getResources().getColor(R.color.SysWhite)); 
		        	buttonKjg1.setImageResource(R.drawable.kjg1b); 
		        	buttonKjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg2.setImageResource(R.drawable.kjg2g); 
		        	buttonFkjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg1.setImageResource(R.drawable.fkjg1g); 
		        	buttonFkjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg2.setImageResource(R.drawable.fkjg2g); 
		        	nBaseWzrb = 1;
		        }
			});

			buttonKjg2.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	buttonKjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg1.setImageResource(R.drawable.kjg1g); 
		        	buttonKjg2.setBackgroundColor(getResources().getColor(R.color.SysWhite)); 
		        	buttonKjg2.setImageResource(R.drawable.kjg2b); 
		        	buttonFkjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg1.setImageResource(R.drawable.fkjg1g); 
		        	buttonFkjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg2.setImageResource(R.drawable.fkjg2g); 
		        	nBaseWzrb = 2;
		        }
			});

			buttonFkjg1.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	buttonKjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg1.setImageResource(R.drawable.kjg1g); 
		        	buttonKjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg2.setImageResource(R.drawable.kjg2g); 
		        	buttonFkjg1.setBackgroundColor(getResources().getColor(R.color.SysWhite)); 
		        	buttonFkjg1.setImageResource(R.drawable.fkjg1b); 
		        	buttonFkjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg2.setImageResource(R.drawable.fkjg2g); 
		        	nBaseWzrb = 3;
		        }
			});

			buttonFkjg2.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	buttonKjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg1.setImageResource(R.drawable.kjg1g); 
		        	buttonKjg2.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonKjg2.setImageResource(R.drawable.kjg2g); 
		        	buttonFkjg1.setBackgroundColor(getResources().getColor(R.color.SysSmallGray)); 
		        	buttonFkjg1.setImageResource(R.drawable.fkjg1g); 
		        	buttonFkjg2.setBackgroundColor(getResources().getColor(R.color.SysWhite)); 
		        	buttonFkjg2.setImageResource(R.drawable.fkjg2b); 
		        	nBaseWzrb = 4;
		        }
			});
			
			//分类设置
			textRbMc.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	textRbMc.setTextColor(getResources().getColor(R.color.SysYellow)); 
		        	layoutRbLine.setVisibility(View.VISIBLE);
		        	layoutWzrbMain.setVisibility(View.VISIBLE);

		        	textBrandMc.setTextColor(getResources().getColor(R.color.SysGray)); 
		        	layoutBrandLine.setVisibility(View.INVISIBLE);
		        	layoutBrandMain.setVisibility(View.GONE);
		        }
			});

			textBrandMc.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	textBrandMc.setTextColor(getResources().getColor(R.color.SysYellow)); 
		        	layoutBrandLine.setVisibility(View.VISIBLE);
		        	layoutBrandMain.setVisibility(View.VISIBLE);

		        	textRbMc.setTextColor(getResources().getColor(R.color.SysGray)); 
		        	layoutRbLine.setVisibility(View.INVISIBLE);
		        	layoutWzrbMain.setVisibility(View.GONE);
		        }
			});
	        
			//获取数据
			showWaitDialog();
	
			GetWzrb();
			GetBrand();
			
			// Setting the flag after the threads start makes a later onActivityCreated on the same
			// view skip this whole setup.
			myApp.setShowWzrb(true);
		}
	}	
	
	//图片缓存
    public Uri returnBitMap(String url,String dir,String filename) {  
    	// Returns a file Uri for the icon cached at <external storage>/seltezo/<dir>/<filename>,
    	// downloading it first when the file is absent. It returns null when storage is not
    	// mounted, when the name leads outside dir, or when the download fails.
    	String strDir = Environment.getExternalStorageDirectory().getPath();
    	Uri uri = null;
    	
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
		     File marsFile  = new File(strDir + "/seltezo/" + dir);
		     if (!marsFile.exists()){
		         marsFile.mkdirs();        
		     } 
		    	 
    		 File file = new File(strDir + "/seltezo/" + dir + "/" + filename);  
    		 // Checks both the final file and its tmp twin: a filename such as "../x" resolves
    		 // outside the folder, and null is returned before anything is read or written.
    		 if(!isInsideDir(marsFile, file)
    				 || !isInsideDir(marsFile, new File(strDir + "/seltezo/" + dir + "/tmp" + filename))) {
    			 return null;
    		 }
    		 // An existing cached file is returned as it is, with no new request, so a file
    		 // already on disk is what later calls will use.
    		 if(file.exists()) {  
    			 uri = Uri.fromFile(file);
    		 }
    		 else {
    			 InputStream inputStream = null;
    			 FileOutputStream fos = null;
    			 HttpURLConnection conn = null;
    			 File filetmp = null;
    			 try {  
    				 URL myFileUrl = new URL(url);  
    				 conn = (HttpURLConnection) myFileUrl.openConnection();  
    				 // Only the connection phase is limited here, to 5000 ms.
    				 conn.setConnectTimeout(5000);  
    				 conn.setDoInput(true);  
    				 conn.connect();  
    				 
    				 // The body is written to "tmp" plus the filename and renamed afterwards, so
    				 // an interrupted download never sits under the final name that the exists
    				 // check relies on.
    				 filetmp = new File(strDir + "/seltezo/" + dir + "/tmp" + filename);  
    				 inputStream = conn.getInputStream();  
    				 fos = new FileOutputStream(filetmp);  
    				 byte[] buffer = new byte[1024];  
    				 int len = 0;  
    				 while ((len = inputStream.read(buffer)) != -1) {  
    					 fos.write(buffer, 0, len);  
    				 }  
    				 inputStream.close();  
    				 fos.close();  
    				 conn.disconnect();
    				 
    				 filetmp.renameTo(file);
    				 
    				 uri = Uri.fromFile(file);
    			 } catch (IOException e) {  
    				 // On any I/O failure the streams are closed, the connection is dropped and
    				 // the partial tmp file is deleted; uri stays null.
    				 try { if(inputStream!=null) inputStream.close(); if(fos!=null) fos.close(); } catch (IOException e2) { }
    				 if(conn!=null) conn.disconnect(); if(filetmp!=null) filetmp.delete();
    				 e.printStackTrace();  
    			 }  
    		 }
        }
        else{
			// called from the loading threads: the toast is posted to the main thread
			getActivity().runOnUiThread(new Runnable(){ public void run(){ Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show(); } });
        }
        return uri;  
    }	

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The separator is
     * appended so that a sibling folder sharing the prefix, such as ".../wzrbfjx/a" against
     * ".../wzrbfj", does not count as inside. If a path cannot be resolved, the method answers
     * false.
     */
    private boolean isInsideDir(File dir, File target) {
    	try {
    		String base = dir.getCanonicalPath() + File.separator;
    		return target.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
	/**
	 * Runs the category request on a new thread so the network calls and the icon downloads stay
	 * off the main thread; the result is reported only through mHandler.
	 */
	private void GetWzrb(){
		new Thread() {
			@Override
			public void run() {
				try{
					// The endpoint is the application's server address with the list action
					// appended.
					String baseUrl = myApp.getServerIp() + "/wzrbAction!MobileList.action";
					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					
					// All 100 rows are blanked before parsing, so rows from an earlier, longer
					// list cannot survive and SetWzrb finds an empty name right after the last
					// entry.
					for(int j=0; j<100; j++){
						strRbList[j][0] = "";
						strRbList[j][1] = "";
						strRbList[j][2] = "";
						strRbList[j][3] = "";
						strRbList[j][4] = "";
					}
					JSONArray jsonArray = new JSONArray(resultString);
				
					// Each object must carry mc, vsh, icon and adbh; a missing key throws a
					// JSONException, and more than 100 entries throw an index exception. Either
					// one lands in the catch below as failure code 3, with the rows filled so far
					// left in place. Icons are fetched one after another on this thread.
					for (int i=0;i<jsonArray.length();i++){
						 JSONObject jsonobject = jsonArray.getJSONObject(i);
						 strRbList[i][0] = jsonobject.getString("mc").trim();
						 strRbList[i][1] = jsonobject.getString("vsh").trim();
						 String strFileName = jsonobject.getString("icon");
						 String strUrl = myApp.getServerIp() + "/wzrbfj/" + strFileName;
						 // A null Uri from returnBitMap leaves this entry without an icon.
						 Uri uriIcon = returnBitMap(strUrl, "wzrbfj", strFileName);
						 strRbList[i][2] = uriIcon == null ? "" : uriIcon.toString();
						 strRbList[i][3] = jsonobject.getString("adbh").trim();
					 }
						 
					//生成信息 
					mHandler.sendEmptyMessage(1);
				}
				catch(Exception e){
					e.printStackTrace();
					//生成信息 
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Builds the category grid into layoutWzrb in rows of four cells, using the usable width
	 * computed below.
	 */
	private void SetWzrb(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float scale = dm.density;
		int densityDpi = dm.densityDpi;
		// The usable width is the screen width in dp minus 60 dp, converted back to pixels. For
		// example, 1080 px at density 3.0 gives 360 dp, then 300 dp, then 900 px, so each cell is
		// 225 px wide.
		int dpWidth = (int)(width/scale);
		dpWidth = dpWidth - 60;
		width = (int) (dpWidth * scale);
		
		int nLineNum = 0;
		LinearLayout layoutLine = null;
		// Stops at the first empty name. A row is added when its fourth cell is placed. A partial
		// row is padded with empty cells to keep four equal columns: with 6 entries, the row
		// holding entries 0 to 3 is added at i=3, and at i=6 two blanks fill the second row before
		// it is added. With all 100 rows filled, the loop ends without a terminator, but since 100
		// is a multiple of 4, the last row has already been added.
		for(int i=0; i<strRbList.length; i++){
			if(strRbList[i][0].equals("")){
				if(nLineNum > 0){
					for(int k=nLineNum; k<4; k++){
						LinearLayout layoutProg = new LinearLayout(getActivity());
						layoutProg.setOrientation(LinearLayout.VERTICAL);
				    	
			    	    TableLayout.LayoutParams paraCell=new TableLayout.LayoutParams();
			    	    paraCell.weight=1;
			    	    paraCell.topMargin=(int) (8*scale);
			    	    paraCell.bottomMargin=(int) (8*scale);
			    	    paraCell.width=(width/4);
			    	    
			    	    layoutProg.setLayoutParams(paraCell);  //将线性布局作为进度块容器
			    	    
			    	    layoutLine.addView(layoutProg);
					}
					layoutWzrb.addView(layoutLine);
				}
				break;
			}
			
			if(nLineNum == 0){
			   layoutLine = new LinearLayout(getActivity());
			}
			    
		    LinearLayout layoutProg = new LinearLayout(getActivity());
		    layoutProg.setOrientation(LinearLayout.VERTICAL);
	    	
    	    TableLayout.LayoutParams paraCell=new TableLayout.LayoutParams();
    	    paraCell.weight=1;
    	    paraCell.topMargin=(int) (8*scale);
    	    paraCell.bottomMargin=(int) (8*scale);
    	    paraCell.width=(width/4);
    	    
    	    layoutProg.setLayoutParams(paraCell);  //将线性布局作为进度块容器
    	    
		    TableLayout.LayoutParams paraIcon = new TableLayout.LayoutParams();
		    // Category icons are 40 dp squares centred at the top of their cell.
		    paraIcon.width=(int) (40 * scale);
		    paraIcon.height=(int) (40 * scale);
		    paraIcon.gravity=Gravity.CENTER_HORIZONTAL;
		    
			Button bn = new Button(getActivity());
			bn.setLayoutParams(paraIcon);
			
			// The drawable is read from the file path inside the Uri string stored in column 2.
			Drawable d = Drawable.createFromPath(Uri.parse(strRbList[i][2]).getPath());
			bn.setBackgroundDrawable(d);
			// The tag stores the row index so that the listener can find its entry. The index is
			// read back through toString and parseInt.
			bn.setTag(i);
			bn.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	String strTag = v.getTag().toString();
		        	int nIndex = Integer.parseInt(strTag);
		        	
	    			Intent intent=new Intent(); 
	    		    Bundle bundle = new Bundle();  
	    		    bundle.putString("Wzrb", strRbList[nIndex][0]);  
	    		    bundle.putString("Find", "");
	    		    // Maps the toggle to the FlagKjg/FlagZy pair: 1 gives 是/否, 2 gives 是/是, 3
	    		    // gives 否/否, and 4 gives 否/是.
	    		    if(nBaseWzrb == 1){
	    		    	bundle.putString("FlagKjg", "是"); 
	    		    	bundle.putString("FlagZy", "否");
	    		    }
	    		    else if(nBaseWzrb == 2){
	    		    	bundle.putString("FlagKjg", "是"); 
	    		    	bundle.putString("FlagZy", "是");
	    		    }
	    		    else if(nBaseWzrb == 3){
	    		    	bundle.putString("FlagKjg", "否"); 
	    		    	bundle.putString("FlagZy", "否");
	    		    }
	    		    else if(nBaseWzrb == 4){
	    		    	bundle.putString("FlagKjg", "否"); 
	    		    	bundle.putString("FlagZy", "是");
	    		    }
	    		    bundle.putString("Brand", "");
	    			intent.putExtras(bundle);
	    			intent.setClass(getActivity(),WzdaActivity.class);
	    			startActivity(intent);
		        }
			});
			layoutProg.addView(bn);
		    
		    TextView lb = new TextView(getActivity());
		    lb.setGravity(Gravity.CENTER_HORIZONTAL);
		    lb.setText(strRbList[i][0]);
		    lb.setTextColor(getResources().getColor(R.color.SysGray));
		    lb.setTextSize(12);
		    layoutProg.addView(lb);
		    
		    layoutLine.addView(layoutProg);
		    
		    // Counts the cells in the current row; at four the row is attached and the next entry
		    // starts a new one.
		    nLineNum = nLineNum + 1;
		    if(nLineNum == 4){
		    	nLineNum = 0;
				layoutWzrb.addView(layoutLine);
		    }
		}
	}
	
	/**
	 * Loads the brand list the same way as GetWzrb, but from the brand action, into strBrandList
	 * and the brandfj icon folder. It reports code 2 on success and 4 on failure.
	 */
	private void GetBrand(){
		new Thread() {
			@Override
			public void run() {
				try{
					String baseUrl = myApp.getServerIp() + "/brandAction!MobileList.action";
					HttpGet httpGet = new HttpGet(baseUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String resultString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					 
					// All 100 rows are blanked so that SetBrand stops right after the last brand
					// of this response.
					for(int j=0; j<100; j++){
						strBrandList[j][0] = "";
						strBrandList[j][1] = "";
						strBrandList[j][2] = "";
						strBrandList[j][3] = "";
						strBrandList[j][4] = "";
					}
					JSONArray jsonArray = new JSONArray(resultString);
					
					// The same key, size and failure rules as the category loader apply here, with
					// failures reported as code 4.
					for (int i=0;i<jsonArray.length();i++){
						 JSONObject jsonobject = jsonArray.getJSONObject(i);
						 strBrandList[i][0] = jsonobject.getString("mc").trim();
						 strBrandList[i][1] = jsonobject.getString("vsh").trim();
						 String strFileName = jsonobject.getString("icon");
						 String strUrl = myApp.getServerIp() + "/brandfj/" + strFileName;
						 Uri uriIcon = returnBitMap(strUrl, "brandfj", strFileName);
						 strBrandList[i][2] = uriIcon == null ? "" : uriIcon.toString();
						 strBrandList[i][3] = jsonobject.getString("adbh").trim();
					 }
						 
					//生成信息 
					mHandler.sendEmptyMessage(2);
				}
				catch(Exception e){
					e.printStackTrace();
					//生成信息 
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	
	/**
	 * Lays out brands like SetWzrb, with three differences: it uses the full screen width split by
	 * four without the 60 dp reduction, 58 dp icons and 13-point labels.
	 */
	private void SetBrand(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float scale = dm.density;
		int densityDpi = dm.densityDpi;
				
		int nLineNum = 0;
		LinearLayout layoutLine = null;
		// The loop rules match SetWzrb: it stops at the first empty name, and the last partial row
		// is padded to four cells before it is added.
		for(int i=0; i<strBrandList.length; i++){
			if(strBrandList[i][0].equals("")){
				if(nLineNum > 0){
					for(int k=nLineNum; k<4; k++){
						LinearLayout layoutProg = new LinearLayout(getActivity());
						layoutProg.setOrientation(LinearLayout.VERTICAL);
				    	
			    	    TableLayout.LayoutParams paraCell=new TableLayout.LayoutParams();
			    	    paraCell.weight=1;
			    	    paraCell.topMargin=(int) (8*scale);
			    	    paraCell.bottomMargin=(int) (8*scale);
			    	    paraCell.width=(width/4);
			    	    
			    	    layoutProg.setLayoutParams(paraCell);  //将线性布局作为进度块容器
			    	    
						layoutLine.addView(layoutProg);
					}
					layoutBrand.addView(layoutLine);
				}
				break;
			}
			
			if(nLineNum == 0){
			   layoutLine = new LinearLayout(getActivity());
			}
			    
		    LinearLayout layoutProg = new LinearLayout(getActivity());
		    layoutProg.setOrientation(LinearLayout.VERTICAL);
	    	
    	    TableLayout.LayoutParams paraCell=new TableLayout.LayoutParams();
    	    paraCell.weight=1;
    	    paraCell.topMargin=(int) (8*scale);
    	    paraCell.bottomMargin=(int) (8*scale);
    	    paraCell.width=(width/4);
    	    
    	    layoutProg.setLayoutParams(paraCell);  //将线性布局作为进度块容器
    	    
		    TableLayout.LayoutParams paraIcon = new TableLayout.LayoutParams();
		    paraIcon.width=(int) (58 * scale);
		    paraIcon.height=(int) (58 * scale);
		    paraIcon.gravity=Gravity.CENTER_HORIZONTAL;
		    
			Button bn = new Button(getActivity());
			bn.setLayoutParams(paraIcon);
			
			Drawable d = Drawable.createFromPath(Uri.parse(strBrandList[i][2]).getPath());
			bn.setBackgroundDrawable(d);
			// The row index goes in the tag for the listener. A brand tap sets only Brand and
			// ignores the toggle buttons.
			bn.setTag(i);
			bn.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	String strTag = v.getTag().toString();
		        	int nIndex = Integer.parseInt(strTag);
		        	
	    			Intent intent=new Intent(); 
	    		    Bundle bundle = new Bundle();
	    		    bundle.putString("Wzrb", "");
	    		    bundle.putString("Brand", strBrandList[nIndex][0]);
	    		    bundle.putString("Find", "");
	    		    bundle.putString("FlagKjg", "");
	    		    bundle.putString("FlagZy", "");
	  			    intent.putExtras(bundle);
	    			intent.setClass(getActivity(),WzdaActivity.class);
	    			startActivity(intent);
		        }
			});
		    layoutProg.addView(bn);
		    
		    TextView lb = new TextView(getActivity());
		    lb.setGravity(Gravity.CENTER_HORIZONTAL);
		    lb.setText(strBrandList[i][0]);
		    lb.setTextColor(getResources().getColor(R.color.SysGray));
		    lb.setTextSize(13);
		    layoutProg.addView(lb);
		    
		    layoutLine.addView(layoutProg);
		    
		    nLineNum = nLineNum + 1;
		    // When the fourth cell is placed, the row is attached to layoutBrand and the counter
		    // restarts.
		    if(nLineNum == 4){
		    	nLineNum = 0;
				layoutBrand.addView(layoutLine);
		    }
		}
	}
	
	/**
	 * Called once before both loads start.
	 */
	public void showWaitDialog(){   
		layoutWait.setVisibility(View.VISIBLE);

	}    

	/**
	 * Called after each load reports. The first load to finish leaves the layout visible, and only
	 * the second one hides it.
	 */
	public void closeWaitDialog(){   
		if(bGetWzrb && bGetBrand){
			layoutWait.setVisibility(View.GONE);
		}
	}    	
}
