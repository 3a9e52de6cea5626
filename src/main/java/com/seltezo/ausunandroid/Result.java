/*
 * Splits a payment result string of the form key={value};... into a status code, its text, the
 * success field and a signature check. The caller builds it, calls parseResult once, then reads
 * the package-private fields, which stay "" and false until then.
 */
package com.seltezo.ausunandroid;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Alipay's answer to PayTask.pay: "resultStatus={..};memo={..};result={..}".
 * PayActivity reads resultStatus (text), resultStatusCode, success and isSignOk.
 */
public class Result {
	// Alipay's public key: the app holds none, so no answer's signature verifies.
	private static final String ALIPAY_PUBLIC_KEY = "";

	String resultStatus = "";       //状态说明
	String resultStatusCode = "";   //状态码,9000为成功
	String success = "";            //result中的success
	boolean isSignOk = false;       //result的签名是否正确

	private String strResult;

	public Result(String strResult) {
		// A null answer becomes "", so parseResult yields an empty code, the not-finished text and
		// no valid signature.
		this.strResult = strResult == null ? "" : strResult;
	}

	/**
	 * 解析支付宝返回的结果
	 */
	public void parseResult() {
		resultStatusCode = getValue(strResult, "resultStatus");
		resultStatus = getStatusText(resultStatusCode);
		String strContent = getValue(strResult, "result");
		success = getField(strContent, "success");
		// 签名的内容是sign_type之前的部分
		int i = strContent.indexOf("&sign_type=");
		// i > 0 requires some text ahead of "&sign_type="; that text is what gets checked against
		// the sign field.
		isSignOk = i > 0 && checkSign(strContent.substring(0, i), getField(strContent, "sign"));
	}

	private static String getStatusText(String code) {
		if (code.equals("9000")) return "操作成功";
		if (code.equals("8000")) return "正在处理中";
		if (code.equals("4000")) return "系统异常";
		if (code.equals("6001")) return "用户中途取消支付操作";
		if (code.equals("6002")) return "网络连接出错";
		return "支付未完成";
	}

	// key={value} 中的value
	private static String getValue(String str, String key) {
		int i = str.indexOf(key + "={");
		if (i < 0) return "";
		// Skips the key and "={": for "resultStatus={9000};memo={}" i becomes 14, and reading up
		// to the next brace gives "9000". With no closing brace the rest of the string is
		// returned.
		i += key.length() + 2;
		int j = str.indexOf("}", i);
		return j < 0 ? str.substring(i) : str.substring(i, j);
	}

	// key="value" 中的value
	private static String getField(String str, String key) {
		for (String item : str.split("&")) {
			// The first item starting with key= wins, with quotes removed: success="true" gives
			// true.
			if (item.startsWith(key + "=")) return item.substring(key.length() + 1).replace("\"", "");
		}
		return "";
	}

	// RSA(SHA1)验签,用支付宝的公钥
	private static boolean checkSign(String content, String sign) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
