package com.seltezo.ausunandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the province/city/district database shipped as R.raw.city, copied on first use into the
 * app's private storage (tables province, city and district; the name is a GBK blob in column 2).
 */
public class DBManager {
	private static final String DB_NAME = "city.db";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		try {
			// The copy runs only when no city.db exists, so a changed R.raw.city never replaces a
			// file already copied.
			if (!file.exists()) {
				// The databases directory may not exist yet on a fresh install.
				file.getParentFile().mkdirs();
				InputStream is = context.getResources().openRawResource(R.raw.city);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
		} catch (Exception e) {
			// Any failure is only printed; database then stays null and getDatabase returns null.
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
