package com.seltezo.ausunandroid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time it was made, as date and date-time text.
 */
public class JspCalendar {
	private Date date;

	public JspCalendar() {
		// The instant is fixed when the object is made, so both getters always format the same
		// moment. Locale.US keeps the digits ASCII whatever the device locale is.
		date = new Date();
	}

	// yyyy-MM-dd
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	// yyyy-MM-dd HH:mm:ss
	public String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
