/*
 * Holds the fields of one payment order as strings behind plain getters and setters. Every field
 * except the user id belongs to the instance. The user id is static, so setting it through any
 * order changes what every order, old or new, returns.
 */
package com.renvanex.sgs.q360;

/**
 * One order for the 360 pay screen, filled by QiHuUtils.pay. The 360 user id is kept statically:
 * the anti-addiction query registers the user of the last order.
 */
public class QihooPayInfo {
	/**
	 * Package-visible and shared by all instances; it is null until first set and then keeps the
	 * most recent value until the process ends.
	 */
	static String qihooUserId;
	private String moneyAmount;
	private String exchangeRate;
	private String productId;
	private String productName;
	private String notifyUri;
	private String appName;
	private String appUserId;
	private String appUserName;
	private String appExt1;
	private String appExt2;
	private String appOrderId;

	public String getQihooUserId() { return qihooUserId; }
	/**
	 * Writes the static field, not this order, so the call on one object changes getQihooUserId
	 * for all of them.
	 */
	public void setQihooUserId(String qihooUserId) { QihooPayInfo.qihooUserId = qihooUserId; }
	public String getMoneyAmount() { return moneyAmount; }
	/**
	 * The amount and the rate are kept as text; nothing here parses them, so a value is passed on
	 * exactly as it was given.
	 */
	public void setMoneyAmount(String moneyAmount) { this.moneyAmount = moneyAmount; }
	public String getExchangeRate() { return exchangeRate; }
	public void setExchangeRate(String exchangeRate) { this.exchangeRate = exchangeRate; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getNotifyUri() { return notifyUri; }
	public void setNotifyUri(String notifyUri) { this.notifyUri = notifyUri; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAppUserId() { return appUserId; }
	public void setAppUserId(String appUserId) { this.appUserId = appUserId; }
	public String getAppUserName() { return appUserName; }
	public void setAppUserName(String appUserName) { this.appUserName = appUserName; }
	public String getAppExt1() { return appExt1; }
	public void setAppExt1(String appExt1) { this.appExt1 = appExt1; }
	public String getAppExt2() { return appExt2; }
	public void setAppExt2(String appExt2) { this.appExt2 = appExt2; }
	public String getAppOrderId() { return appOrderId; }
	public void setAppOrderId(String appOrderId) { this.appOrderId = appOrderId; }
}
