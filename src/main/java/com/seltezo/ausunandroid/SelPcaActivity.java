/*
 * Builds a cascading province, city and district picker from a local SQLite database and returns
 * the chosen names to the calling activity. Each level is filled by a query keyed on the code of
 * the row chosen one level up. The spinners' selection listeners drive the chain: a province
 * choice reloads cities and districts, a city choice clears and reloads districts, and a district
 * choice records the final name. The three name fields are the shared state that the OK button
 * packs into the result.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SelPcaActivity extends Activity {
	/**
	 * Each load method opens the database, reassigns db and closes it again in its finally block,
	 * so db is only usable inside one load.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	private Spinner provinceSpinner, citySpinner, districtSpinner = null;
	/**
	 * These stay null until a selection event sets them, and any null is returned as is by the OK
	 * button.
	 */
	private String province, city, district = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selpca);
		
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("选择省、市、区");
		
		provinceSpinner = (Spinner) findViewById(R.id.spinner1);
		citySpinner = (Spinner) findViewById(R.id.spinner2);
		districtSpinner = (Spinner) findViewById(R.id.spinner3);

		provinceSpinner.setPrompt("省/直辖市");
		citySpinner.setPrompt("城市");
		districtSpinner.setPrompt("地区");
		// The listeners are attached before the first load so that the selection the province
		// spinner reports for its initial list starts the cascade.
		provinceSpinner.setOnItemSelectedListener(new ProvinceOnSelectedListener());
		districtSpinner.setOnItemSelectedListener(new DistrictOnSelectedListener());
		citySpinner.setOnItemSelectedListener(new CityOnSelectedListener());

		dbm = new DBManager(this);
		provinceSpinner();
		
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The district name travels under the key Area.
				bundle.putString("Province", province);
				bundle.putString("City", city);
				bundle.putString("Area", district);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Loads every province row into the first spinner. Any exception is only printed, so the
	 * spinner gets whatever rows were read before the failure, which may be none.
	 */
	public void provinceSpinner() {
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		List<CommonItem> provinces = new ArrayList<CommonItem>();

		try {
			String sql = "select * from province";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Column index 2 is the third column of select *, so the name read depends on the
				// table's column order rather than on a column name.
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				Log.i("tag", "id: " + id + "code: " + code);
				// the name column is stored as a GBK-encoded blob
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				CommonItem myListItem = new CommonItem();
				myListItem.setName(name);
				// The row's own code is stored as the item's pcode, and the next level uses it as
				// the parent key in where pcode=?.
				myListItem.setPcode(code);
				provinces.add(myListItem);
			}
			Log.i("tag", "provinces size: " + provinces.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs whether or not the loop failed, so the cursor and database are closed
			// before the adapter is built from the collected list.
			dbm.closeDatabase();
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		
		CommonAdapter provinceAdapter = new CommonAdapter(this, provinces);
		provinceSpinner.setAdapter(provinceAdapter);
	}

	/**
	 * Fills the city spinner with rows whose pcode equals the given code, and an unknown code
	 * gives an empty spinner. Opening the database is inside the try here, so a failure to open is
	 * also only printed.
	 */
	public void citySpinner(String pcode) {
		Cursor cursor = null;
		List<CommonItem> citys = new ArrayList<CommonItem>();

		try {
			dbm.openDatabase();
			db = dbm.getDatabase();
			String sql = "select * from city where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				CommonItem myListItem = new CommonItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				citys.add(myListItem);
			}
			Log.i("tag", "citys size: " + citys.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.closeDatabase();
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		
		CommonAdapter cityAdapter = new CommonAdapter(this, citys);
		citySpinner.setAdapter(cityAdapter);
	}

	/**
	 * Fills the district spinner with rows whose pcode equals the given code, using the same read,
	 * decode and cleanup steps as the city load.
	 */
	public void districtSpinner(String pcode) {
		Cursor cursor = null;
		List<CommonItem> districts = new ArrayList<CommonItem>();

		try {
			dbm.openDatabase();
			db = dbm.getDatabase();
			String sql = "select * from district where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				CommonItem myListItem = new CommonItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				districts.add(myListItem);
			}
			Log.i("tag", "districts size: " + districts.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.closeDatabase();
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		
		CommonAdapter districtAdapter = new CommonAdapter(this, districts);
		districtSpinner.setAdapter(districtAdapter);
	}

	class ProvinceOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			province = ((CommonItem) adapterView.getItemAtPosition(position)).getName();
			String pcode = ((CommonItem) adapterView.getItemAtPosition(position)).getPcode();
			citySpinner(pcode);
			districtSpinner(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	class CityOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// The district is cleared here and set again when the reloaded district spinner fires
			// its own selection. A city without districts fires none and leaves it empty.
			city = ((CommonItem) adapterView.getItemAtPosition(position)).getName();
			district = "";
			String pcode = ((CommonItem) adapterView.getItemAtPosition(position)).getPcode();
			districtSpinner(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	class DistrictOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Records the last level and shows all three current names, so every district change,
			// including the one after a reload, displays the full path.
			district = ((CommonItem) adapterView.getItemAtPosition(position)).getName();
			Toast.makeText(SelPcaActivity.this, province + " " + city
					+ " " + district, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

}
