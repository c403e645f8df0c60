/*
 * Holds the outcome of a payment: an error code, the product id and an external trade number, each
 * with a getter and setter.
 */
package com.talletra.sdk;

/**
 * 
 * 返回对象
 *
 */
public class PayResult {
	private int errorCode;
	private String productId;
	private String externalTradeNo;
	
	/**
	 * Defaults to error code -1 and empty strings rather than nulls, so fields can be read before
	 * any are set.
	 */
	public PayResult(){
		errorCode=-1;
		productId="";
		externalTradeNo="";
	}
	
	public PayResult(int errorCode, String productId, String externalTradeNo) {
		super();
		this.errorCode = errorCode;
		this.productId = productId;
		this.externalTradeNo = externalTradeNo;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
	
	public void setExternalTradeNo(String externalTradeNo) {
		this.externalTradeNo = externalTradeNo;
	}
	
	public String getExternalTradeNo() {
		return externalTradeNo;
	}

	
}
