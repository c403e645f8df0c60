/*
 * Lazily created singleton that gets the pay component from ComponentFactory in init and forwards
 * pay calls to it, so init must run before pay.
 */
package com.talletra.sdk.components;

import com.talletra.sdk.ComponentFactory;
import com.talletra.sdk.IPay;
import com.talletra.sdk.PayParams;

public class ChannelPay {
	private static ChannelPay instance;
	private IPay payComponent;

	private ChannelPay() {

	}

	public static ChannelPay getInstance() {
		if (instance == null) {
			instance = new ChannelPay();
		}
		return instance;
	}

	public void init() {
		payComponent = (IPay) ComponentFactory.getInstance().initComponent(2);
	}

	/**
	 * 支付接口
	 * @param data  支付参数
	 */
	public void pay(PayParams data) {
		// Before init, or if the factory gave back null, the request is dropped after a console
		// message.
		if (payComponent == null) {
			System.out.println("payComponent ==  null");
		} else {
			payComponent.pay(data);
		}
	}
}
