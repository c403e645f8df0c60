/*
 * Plain holder for one payment's item name, trade numbers, amount and signature. Both trade
 * numbers default to empty strings, and the no-argument constructor leaves the other fields unset.
 */
package com.talletra.sdk;

/**
 * 支付参数类
 * 
 */
class BDPayParams {
	
	
	
	/**
	 * 商品名
	 */
	public String name;

	/**
	 * 交易单号
	 */
	public String tradeNo = "";

	/**
	 * 外部交易单号
	 */
	public String externalTradeNo = "";

	/**
	 * 交易金额
	 */
	public long totalFee;

	/**
	 * 签名
	 */
	public String sign;

	public BDPayParams() {
		super();
	}

	public BDPayParams(String name, String tradeNo, String externalTradeNo,
			long totalFee, String sign) {
		super();
		this.name = name;
		this.tradeNo = tradeNo;
		this.externalTradeNo = externalTradeNo;
		this.totalFee = totalFee;
		this.sign = sign;
	}
}
