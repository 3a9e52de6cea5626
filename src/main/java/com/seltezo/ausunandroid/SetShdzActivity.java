/*
 * Fills a delivery-address form from the launching intent and lets the user pick province, city
 * and area through SelPcaActivity (request 1) and the two ID photos through the image picker
 * (requests 2 and 3). save checks the form and then posts it on a worker thread. The JSON reply is
 * parsed on that thread, and every dialog and finish is passed back to the UI thread with
 * runOnUiThread. After onCreate, only onActivityResult changes the photo strings.
 */
package com.seltezo.ausunandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Adds (RecId "") or edits (RecId and the Rec* fields) one delivery address, with the ID-card
 * photos a direct-mail order needs. Saves through shdzAction!MobileSave and returns RESULT_OK with
 * Name, Phone, Province, City, Area and Address (the street alone).
 */
public class SetShdzActivity extends Activity {

	MyApplication myApp;
	/**
	 * RecId from the intent; "" selects add mode, and the value is posted unchanged as id in save.
	 */
	String strId;

	EditText editTextName, editTextPhone, editTextProvince, editTextCity, editTextArea, editTextAddress;
	CheckBox checkBoxMrdz;
	ImageView imageViewPhotoZ, imageViewPhotoF;

	// A newly picked photo as Base64 JPEG; "" keeps the one the server holds.
	String strPhotoz = "", strPhotof = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_shdz);
		myApp = (MyApplication) getApplication();

		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextProvince = (EditText) findViewById(R.id.editTextProvince);
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		editTextArea = (EditText) findViewById(R.id.editTextArea);
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		checkBoxMrdz = (CheckBox) findViewById(R.id.checkBoxMrdz);
		imageViewPhotoZ = (ImageView) findViewById(R.id.imageViewPhotoZ);
		imageViewPhotoF = (ImageView) findViewById(R.id.imageViewPhotoF);

		Bundle extras = getIntent().getExtras();
		// RecId must be present, since strId.equals is called on it here and again in the photo
		// checks below.
		strId = extras.getString("RecId");
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		if (strId.equals("")) {
			textTitle.setText("新增收货地址");
		} else {
			textTitle.setText("修改收货地址");
			editTextName.setText(extras.getString("RecName"));
			editTextPhone.setText(extras.getString("RecPhone"));
			editTextProvince.setText(extras.getString("RecProvince"));
			editTextCity.setText(extras.getString("RecCity"));
			editTextArea.setText(extras.getString("RecArea"));
			editTextAddress.setText(extras.getString("RecAddress"));
			// "是" in RecMrdz ticks the default-address box; any other value, null included, leaves
			// it unticked, matching the two values save posts.
			checkBoxMrdz.setChecked("是".equals(extras.getString("RecMrdz")));
		}

		Button buttonSelPca = (Button) findViewById(R.id.buttonSelPca);
		buttonSelPca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetShdzActivity.this, SelPcaActivity.class);
				// Request code 1 is matched in onActivityResult, which copies Province, City and
				// Area back into the form.
				startActivityForResult(intent, 1);
			}
		});

		// The ID-card photos, front (2) and back (3), come from the system's image picker.
		Button buttonFileZ = (Button) findViewById(R.id.buttonFileZ);
		buttonFileZ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
			}
		});
		Button buttonFileF = (Button) findViewById(R.id.buttonFileF);
		buttonFileF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 3);
			}
		});
		// Photos the server already holds are kept unless new ones are picked.
		if (!strId.equals("") && !extras.getString("RecPhotoz").equals("")) {
			buttonFileZ.setText("身份证正面(已上传)");
		}
		// Both checks stop at the strId test in add mode, so RecPhotoz and RecPhotof only need to
		// be supplied when editing.
		if (!strId.equals("") && !extras.getString("RecPhotof").equals("")) {
			buttonFileF.setText("身份证反面(已上传)");
		}

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/** Checks the form, posts it and, on sSuccess "true", returns the address to the caller. */
	void save() {
		String strName = editTextName.getText().toString().trim();
		String strPhone = editTextPhone.getText().toString().trim();
		String strProvince = editTextProvince.getText().toString().trim();
		String strCity = editTextCity.getText().toString().trim();
		String strArea = editTextArea.getText().toString().trim();
		String strAddress = editTextAddress.getText().toString().trim();

		String strError = "";
		// The checks run in this order and only the first failure is shown; city and area are not
		// required here.
		if (strName.equals("")) {
			strError = "收货人不能为空";
		} else if (strPhone.equals("")) {
			strError = "联系电话不能为空";
		} else if (strProvince.equals("")) {
			strError = "请选择省、市、区";
		} else if (strAddress.equals("")) {
			strError = "详细地址不能为空";
		}
		// A failed check returns before any request is built, so nothing is posted.
		if (!strError.equals("")) {
			new XksoftAlertDialog(SetShdzActivity.this).builder().setTitle("提示").setMsg(strError)
					.setPositiveButton("确定", null).show();
			return;
		}

		// params and the trimmed strName to strAddress locals are captured by the worker thread
		// and the result intent below.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", strId));
		params.add(new BasicNameValuePair("loginbh", myApp.getLoginBh()));
		params.add(new BasicNameValuePair("name", strName));
		params.add(new BasicNameValuePair("phone", strPhone));
		params.add(new BasicNameValuePair("province", strProvince));
		params.add(new BasicNameValuePair("city", strCity));
		params.add(new BasicNameValuePair("area", strArea));
		params.add(new BasicNameValuePair("address", strAddress));
		// The default-address flag is sent as "是" or "否", the same values onCreate reads back from
		// RecMrdz.
		params.add(new BasicNameValuePair("mrdz", checkBoxMrdz.isChecked() ? "是" : "否"));
		// photoz and photof are always sent, as "" when no new picture was picked on this screen.
		params.add(new BasicNameValuePair("photoz", strPhotoz));
		params.add(new BasicNameValuePair("photof", strPhotof));

		new Thread() {
		public void run() {
		try {
			// The URL is the server root from MyApplication plus the fixed save action, and the
			// body is a UTF-8 form.
			HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/shdzAction!MobileSave.action");
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			JSONObject jsonobject = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			// sSuccess must be present, because a missing key throws and falls through to the
			// generic failure dialog. sMessage is read only on failure.
			final boolean bSuccess = jsonobject.getString("sSuccess").equals("true");
			final String strMessage = bSuccess ? "" : jsonobject.getString("sMessage");
			// Views and dialogs may only be touched on the UI thread, so the outcome is handed
			// back through runOnUiThread.
			runOnUiThread(new Runnable() {
			public void run() {
			if (bSuccess) {
				// The result carries the trimmed values that were posted, not anything taken from
				// the response.
				Intent data = new Intent();
				data.putExtra("Name", strName);
				data.putExtra("Phone", strPhone);
				data.putExtra("Province", strProvince);
				data.putExtra("City", strCity);
				data.putExtra("Area", strArea);
				data.putExtra("Address", strAddress);
				setResult(RESULT_OK, data);
				finish();
			} else {
				new XksoftAlertDialog(SetShdzActivity.this).builder().setTitle("提示")
						.setMsg(strMessage).setPositiveButton("确定", null).show();
			}
			}
			});
		} catch (Exception e) {
			// Any network, HTTP or JSON error ends here with one fixed retry message, and the form
			// stays as typed.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
			public void run() {
			new XksoftAlertDialog(SetShdzActivity.this).builder().setTitle("提示").setMsg("保存失败，请重试!")
					.setPositiveButton("确定", null).show();
			}
			});
		}
		}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick brings no data, so nothing is done unless the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// All three region fields are replaced together from the picker's extras.
				Bundle b = data.getExtras();
				editTextProvince.setText(b.getString("Province"));
				editTextCity.setText(b.getString("City"));
				editTextArea.setText(b.getString("Area"));
			} else if (requestCode == 2 || requestCode == 3) {
				try {
					// data.getData() is the picked content URI, read through the ContentResolver
					// rather than as a file path.
					InputStream is = getContentResolver().openInputStream(data.getData());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					// A camera photo is cut down to 1024 px wide before it is sent.
					if (bmp.getWidth() > 1024) {
						// The height keeps the aspect ratio in integer math: 4000x3000 becomes
						// 1024 by 3000*1024/4000 = 768. Narrower images keep their size.
						bmp = Bitmap.createScaledBitmap(bmp, 1024, bmp.getHeight() * 1024 / bmp.getWidth(), true);
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG at quality 80, then Base64 with NO_WRAP, so the form field holds no
					// line breaks.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					String strPhoto = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
					// The preview shows the same scaled bitmap that was encoded.
					if (requestCode == 2) {
						strPhotoz = strPhoto;
						imageViewPhotoZ.setImageBitmap(bmp);
					} else {
						strPhotof = strPhoto;
						imageViewPhotoF.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					// A failed read or decode lands here and leaves the earlier photo string in
					// place; a null bitmap from decodeStream is one such case, through
					// bmp.getWidth.
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
