/*
 * Takes the product and the game's string in PayParams; pay returns nothing.
 */
package com.talletra.sdk;

/**
 * 支付接口
 */
public interface IPay {
	public void pay(PayParams data);
}
