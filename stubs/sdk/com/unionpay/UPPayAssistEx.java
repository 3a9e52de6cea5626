// Stand-in for the UnionPay SDK's UPPayAssistEx: starts the stand-in payment screen for a result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
