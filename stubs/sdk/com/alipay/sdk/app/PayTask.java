// Stand-in for the Alipay SDK's PayTask: answers "user cancelled" (6001) unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String answer = CANCELLED;

	public PayTask(Activity activity) {
	}

	// For tests: the answer every later pay() gives.
	public static void setAnswer(String result) {
		answer = result;
	}

	/**
	 * orderInfo is ignored, unlike the SDK, which pays that order.
	 */
	public String pay(String orderInfo) {
		return answer;
	}
}
