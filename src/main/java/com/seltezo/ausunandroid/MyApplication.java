/*
 * Holds process-wide state shared by the app's screens: login identity, region and address,
 * recipient details, payment settings, display flags, and the tab host and IWXAPI client that
 * MainActivity sets. onCreate seeds defaults once per process, before any activity runs; after
 * that every field is read and written through plain getters and setters with no validation or
 * synchronization. Values last only as long as the process. Fields that onCreate leaves unset
 * (rqlogin, servicePhone, sjName, sjPhone, creditToPayje, creditToChgje, kjgUnion) start null,
 * unlike the seeded strings, so readers of those need null checks.
 */
package com.seltezo.ausunandroid;

import android.app.Application;
import android.support.v4.app.FragmentTabHost;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class MyApplication extends Application {

	private String loginBh;
	private String loginMc;
	private String rqlogin;// 二维码登录
	private String autoLogin;// 自动登录
	private String address;
	private String province;
	private String city;
	private String area;
	private int icon;
	private int credit;
	private String serverIp;// 服务器ip地址
	private String softVer;// 版本
	private String servicePhone;
	private String sysDB;
	private boolean showWzrb;// 是否显示商店
	private boolean showHome;// 是否显示首页
	private String agentBh;// 所属经销商编号
	private IWXAPI wzfApi;// 微信appId注册对象
	private String wzfPartner;// 微信商户号 微支付
	private String wzfAppId;// 微信appid
	private String zfbPartner;
	/**
	 * onCreate resets it to 0; the field is a plain int, so nothing keeps it within the five
	 * listed codes.
	 */
	private int wzfPayOk;// 0 未启动付款 1 启动付款 2 支付成功 3 支付取消 4 支付失败
	private String jsrBh;// 订货接受人设置
	private String sjName;// 收件人名称
	private String sjPhone;// 收件人电话
	private String sjProvince;// 收件人省
	private String sjCity;// 收件人市
	private String sjArea;// 收件人区
	private String sjAddress;// 收件人地址
	private FragmentTabHost mTabHost;// 主页tab
	/**
	 * maxJe, minSe and Zsbl hold numbers as strings (defaults "1000", "50", "70"), so readers must
	 * parse them before doing arithmetic.
	 */
	private String maxJe;// 最高投资额度
	private String minSe;// 最低税额
	private String Zsbl;// 返点总额%

	/**
	 * These flags are compared as text; both quick-pay flags start as "否".
	 */
	private String kjgZfb;// 开通快捷则支付标志
	private String kjgWzf;// 开通快捷微支付标志
	private String creditToPayje;// 积分可抵金额
	private String creditToChgje;// 积分兑换金额
	private int minCreditToChg;// 扫描获积分数字

	private String kjgUnion;// 开通银联支付做标志
	private String ad07Wzbh;//首页图片文章编号
	private String ad07Photo;//首页图片文章图片
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Despite its name, serverIp holds a full URL with a scheme rather than a bare address.
		serverIp = "http://www.server.example";
		softVer = "2.02";// 安卓版本
		// This absolute path points into this package's private data directory, so it must match
		// the package name.
		sysDB = "/data/data/com.seltezo.ausunandroid/seltezo.db";// 安卓数据库保存位置
		showWzrb = false;
		showHome = false;
		loginBh = "";
		loginMc = "";
		// autoLogin is a string flag, and it defaults to "0".
		autoLogin = "0";
		province = "";
		city = "";
		area = "";
		agentBh = "";
		jsrBh = "";
		address = "";
		wzfPartner = "";
		wzfAppId = "";
		zfbPartner = "";
		wzfPayOk = 0;
		sjProvince = "";// 收件人省
		sjCity = "";// 收件人市
		sjArea = "";// 收件人区
		sjAddress = "";// 收件人地址
		maxJe = "1000";
		minSe = "50";
		Zsbl = "70";
		kjgZfb = "否";
		kjgWzf = "否";
		credit = 0;
		icon = 0;
		minCreditToChg =0;
		ad07Wzbh = "";
		ad07Photo = "";

	}

	public String getLoginBh() {
		return loginBh;
	}

	public void setLoginBh(String loginBh) {
		this.loginBh = loginBh;
	}

	public String getLoginMc() {
		return loginMc;
	}

	public void setLoginMc(String loginMc) {
		this.loginMc = loginMc;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRqlogin() {
		return rqlogin;
	}

	public void setRqlogin(String rqlogin) {
		this.rqlogin = rqlogin;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getSoftVer() {
		return softVer;
	}

	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getSysDB() {
		return sysDB;
	}

	public void setSysDB(String sysDB) {
		this.sysDB = sysDB;
	}

	/**
	 * This boolean getter uses the get prefix rather than is; callers use getShowWzrb and
	 * getShowHome.
	 */
	public boolean getShowWzrb() {
		return showWzrb;
	}

	public void setShowWzrb(boolean showWzrb) {
		this.showWzrb = showWzrb;
	}

	public boolean getShowHome() {
		return showHome;
	}

	public void setShowHome(boolean showHome) {
		this.showHome = showHome;
	}

	public String getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getAgentBh() {
		return agentBh;
	}

	public void setAgentBh(String agentBh) {
		this.agentBh = agentBh;
	}

	public String getSjName() {
		return sjName;
	}

	public void setSjName(String sjName) {
		this.sjName = sjName;
	}

	public String getSjPhone() {
		return sjPhone;
	}

	public void setSjPhone(String sjPhone) {
		this.sjPhone = sjPhone;
	}

	public String getSjAddress() {
		return sjAddress;
	}

	public void setSjAddress(String sjAddress) {
		this.sjAddress = sjAddress;
	}

	/**
	 * This returns null unless MainActivity registered with a non-empty app id, so every caller
	 * must check for null.
	 */
	public IWXAPI getWzfApi() {
		return wzfApi;
	}

	public void setWzfApi(IWXAPI wzfApi) {
		this.wzfApi = wzfApi;
	}

	public String getWzfPartner() {
		return wzfPartner;
	}

	public void setWzfPartner(String wzfPartner) {
		this.wzfPartner = wzfPartner;
	}

	public String getWzfAppId() {
		return wzfAppId;
	}

	public void setWzfAppId(String wzfAppId) {
		this.wzfAppId = wzfAppId;
	}

	public String getZfbPartner() {
		return zfbPartner;
	}

	public void setZfbPartner(String zfbPartner) {
		this.zfbPartner = zfbPartner;
	}

	/**
	 * Readers compare the result against the codes listed at the field; 0 is the value after
	 * onCreate.
	 */
	public int getWzfPayOk() {
		return wzfPayOk;
	}

	public void setWzfPayOk(int wzfPayOk) {
		this.wzfPayOk = wzfPayOk;
	}

	/**
	 * Holds the tab host set by MainActivity; MainActivity.onDestroy clears it along with its own
	 * copy, so it keeps no destroyed activity's view.
	 */
	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	/**
	 * MainActivity passes null from onDestroy, so readers of getmTabHost must handle null.
	 */
	public void setmTabHost(FragmentTabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	public String getMaxJe() {
		return maxJe;
	}

	public void setMaxJe(String maxJe) {
		this.maxJe = maxJe;
	}

	public String getMinSe() {
		return minSe;
	}

	public void setMinSe(String minSe) {
		this.minSe = minSe;
	}

	public String getJsrBh() {
		return jsrBh;
	}

	public void setJsrBh(String jsrBh) {
		this.jsrBh = jsrBh;
	}

	public String getSjProvince() {
		return sjProvince;
	}

	public void setSjProvince(String sjProvince) {
		this.sjProvince = sjProvince;
	}

	public String getSjCity() {
		return sjCity;
	}

	public void setSjCity(String sjCity) {
		this.sjCity = sjCity;
	}

	public String getSjArea() {
		return sjArea;
	}

	public void setSjArea(String sjArea) {
		this.sjArea = sjArea;
	}

	public String getKjgZfb() {
		return kjgZfb;
	}

	public void setKjgZfb(String kjgZfb) {
		this.kjgZfb = kjgZfb;
	}

	public String getKjgWzf() {
		return kjgWzf;
	}

	public void setKjgWzf(String kjgWzf) {
		this.kjgWzf = kjgWzf;
	}

	public String getCreditToPayje() {
		return creditToPayje;
	}

	public void setCreditToPayje(String creditToPayje) {
		this.creditToPayje = creditToPayje;
	}

	public String getCreditToChgje() {
		return creditToChgje;
	}

	public void setCreditToChgje(String creditToChgje) {
		this.creditToChgje = creditToChgje;
	}

	/**
	 * minCreditToChg is an int and starts at 0, unlike the credit amounts beside it, which are
	 * strings and start null.
	 */
	public int getMinCreditToChg() {
		return minCreditToChg;
	}

	public void setMinCreditToChg(int minCreditToChg) {
		this.minCreditToChg = minCreditToChg;
	}
	public String getZsbl() {
		return Zsbl;
	}

	/**
	 * The field name is capitalized, so the plain assignment already targets the field without
	 * this.
	 */
	public void setZsbl(String zsbl) {
		Zsbl = zsbl;
	}

	public String getKjgUnion() {
		return kjgUnion;
	}

	public void setKjgUnion(String kjgUnion) {
		this.kjgUnion = kjgUnion;
	}

	/**
	 * ad07Wzbh and ad07Photo both start empty after onCreate, so readers can tell that no
	 * home-page article has been set.
	 */
	public String getAd07Wzbh() {
		return ad07Wzbh;
	}

	public void setAd07Wzbh(String ad07Wzbh) {
		this.ad07Wzbh = ad07Wzbh;
	}

	public String getAd07Photo() {
		return ad07Photo;
	}

	public void setAd07Photo(String ad07Photo) {
		this.ad07Photo = ad07Photo;
	}

}
