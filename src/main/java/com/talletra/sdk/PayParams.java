/*
 * Holds two values fixed at construction; toString prints both, for example PayParams
 * [productId=p1, extenalString=x].
 */
package com.talletra.sdk;

/**
 * 支付参数: the product and the game's own string that the pay result carries back.
 */
public class PayParams {
	private String productId;
	private String extenalString;

	public PayParams(String productId, String extenalString) {
		this.productId = productId;
		this.extenalString = extenalString;
	}

	public String getProductId() {
		return productId;
	}

	public String getExtenalString() {
		return extenalString;
	}

	@Override
	public String toString() {
		return "PayParams [productId=" + productId + ", extenalString=" + extenalString + "]";
	}
}
