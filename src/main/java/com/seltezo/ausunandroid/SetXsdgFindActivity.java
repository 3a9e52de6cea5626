/*
 * Collects search filters for an order list and returns them to the caller as a SQL where clause
 * in the "SQL" extra. Three text fields give order number, date and item name. Five radio groups
 * each either add nothing, when set to the "全部" label, or add one condition on a status column.
 * The OK handler reads every input and appends each active filter, using "where" for the first and
 * " and " for the rest, then finishes with RESULT_OK. The date button only fills the date field
 * through a date picker.
 */
package com.seltezo.ausunandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Calendar;

public class SetXsdgFindActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_xsdg_find);

		// Relaxes the main-thread policy; this screen makes no network calls itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		final EditText editTextBh = (EditText) findViewById(R.id.editTextBh);
		final EditText editTextRq = (EditText) findViewById(R.id.editTextRq);
		final EditText editTextWzmc = (EditText) findViewById(R.id.editTextWzmc);

		final RadioGroup groupSl = (RadioGroup) findViewById(R.id.radioGroupSl);
		final RadioGroup groupJs = (RadioGroup) findViewById(R.id.radioGroupJs);
		final RadioGroup groupTk = (RadioGroup) findViewById(R.id.radioGroupTk);
		final RadioGroup groupZf = (RadioGroup) findViewById(R.id.radioGroupZf);
		final RadioGroup groupPf = (RadioGroup) findViewById(R.id.radioGroupBuypf);

		Button buttonRq = (Button) findViewById(R.id.buttonRq);
		buttonRq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// The picker's month is zero-based, so month + 1 is used, and both parts are
				// padded to two digits. For example, month 2 and day 7 become "03" and "07",
				// giving year-03-07.
				DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						String strMonth = "";
						String strDay = "";
						if (month + 1 < 10) {
							strMonth = "0" + String.valueOf(month + 1);
						} else {
							strMonth = String.valueOf(month + 1);
						}
						if (dayOfMonth < 10) {
							strDay = "0" + String.valueOf(dayOfMonth);
						} else {
							strDay = String.valueOf(dayOfMonth);
						}

						editTextRq.setText(String.valueOf(year) + "-"
								+ strMonth + "-" + strDay);
					}
				};

				// The picker opens on the device's current date, not on what the field already
				// holds.
				DatePickerDialog dialog = new DatePickerDialog(
						SetXsdgFindActivity.this, listener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strBh = "";
				String strRq = "";
				String strWzmc = "";
				String strSl = "";
				String strJs = "";
				String strTk = "";
				String strZf = "";
				String strPf = "";

				// 单引号转义，防止输入破坏查询条件
				strBh = editTextBh.getText().toString().trim().replace("'", "''");
				strRq = editTextRq.getText().toString().trim().replace("'", "''");
				strWzmc = editTextWzmc.getText().toString().trim().replace("'", "''");

				// Each group needs a checked button, and the filters below compare that button's
				// label text.
				int radioButtonSlId = groupSl.getCheckedRadioButtonId();
				RadioButton rbsl = (RadioButton) findViewById(radioButtonSlId);
				strSl = rbsl.getText().toString().trim();

				int radioButtonJsId = groupJs.getCheckedRadioButtonId();
				RadioButton rbjs = (RadioButton) findViewById(radioButtonJsId);
				strJs = rbjs.getText().toString().trim();

				int radioButtonZfId = groupZf.getCheckedRadioButtonId();
				RadioButton rbzf = (RadioButton) findViewById(radioButtonZfId);
				strZf = rbzf.getText().toString().trim();

				int radioButtonPfId = groupPf.getCheckedRadioButtonId();
				RadioButton rbpf = (RadioButton) findViewById(radioButtonPfId);
				strPf = rbpf.getText().toString().trim();

				int radioButtonTkId = groupTk.getCheckedRadioButtonId();
				RadioButton rbtk = (RadioButton) findViewById(radioButtonTkId);
				strTk = rbtk.getText().toString().trim();

				// 生成查询sql
				String strSql = "";
				if (!(strBh.equals(""))) {
					if (strSql.equals("")) {
						strSql = "where bh='" + strBh + "'";
					} else {
						strSql = strSql + " and bh='" + strBh + "'";
					}
				}
				if (!(strRq.equals(""))) {
					if (strSql.equals("")) {
						// Compares only the first ten characters of rqzd, the length of the
						// yyyy-MM-dd text the picker writes.
						strSql = "where substring(rqzd,1,10)='" + strRq + "'";
					} else {
						strSql = strSql + " and substring(rqzd,1,10)='"
								+ strRq + "'";
					}
				}

				if (!(strWzmc.equals(""))) {
					if (strSql.equals("")) {
						strSql = "where wzmc like '%" + strWzmc + "%'";
					} else {
						strSql = strSql + " and wzmc like '%" + strWzmc + "%'";
					}
				}

				// Any label other than "是" counts as "no", and for this group the "no" case also
				// requires tksqrq to be non-empty.
				if (!(strSl.equals("全部"))) {
					if (strSql.equals("")) {
						if (strSl.equals("是")) {
							strSql = "where rqsl<>''";
						} else {
							strSql = "where rqsl='' and tksqrq<>''";
						}
					} else {
						if (strSl.equals("是")) {
							strSql = strSql + " and rqsl<>''";
						} else {
							strSql = strSql + " and rqsl='' and tksqrq<>''";
						}
					}

				}

				if (!(strJs.equals("全部"))) {
					if (strSql.equals("")) {
						if (strJs.equals("是")) {
							strSql = "where rqjs<>''";
						} else {
							strSql = "where rqjs=''";
						}
					} else {
						if (strJs.equals("是")) {
							strSql = strSql + " and rqjs<>''";
						} else {
							strSql = strSql + " and rqjs=''";
						}
					}

				}

				if (!(strTk.equals("全部"))) {
					if (strSql.equals("")) {
						if (strTk.equals("是")) {
							strSql = "where rqtk<>''";
						} else {
							strSql = "where rqtk=''";
						}
					} else {
						if (strTk.equals("是")) {
							strSql = strSql + " and rqtk<>''";
						} else {
							strSql = strSql + " and rqtk=''";
						}
					}

				}

				// Unlike the other groups, payment compares payzfb against fixed text values
				// rather than emptiness; any label other than "已付" selects the other value.
				if (!(strZf.equals("全部"))) {
					if (strSql.equals("")) {
						if (strZf.equals("已付")) {
							strSql = "where payzfb='是'";
						} else {
							strSql = "where payzfb='否'";
						}
					} else {
						if (strZf.equals("已付")) {
							strSql = strSql + " and payzfb='是'";
						} else {
							strSql = strSql + " and payzfb='否'";
						}
					}

				}
				// The review filter keys on the "已评" label; any other non-"全部" label selects rows
				// with an empty rqpf.
				if (!(strPf.equals("全部"))) {
					if (strSql.equals("")) {
						if (strPf.equals("已评")) {
							strSql = "where rqpf<>''";
						} else {
							strSql = "where rqpf=''";
						}
					} else {
						if (strPf.equals("已评")) {
							strSql = strSql + " and rqpf<>''";
						} else {
							strSql = strSql + " and rqpf=''";
						}
					}

				}

				// The clause already begins with "where", or is empty when every text field is
				// blank and every group is on "全部".
				Intent data = new Intent();
				data.putExtra("SQL", strSql);
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
