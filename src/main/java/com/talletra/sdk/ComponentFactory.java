/*
 * Creates a component by reflection from the class name in the SDK parameters, calling its public
 * constructor that takes an Activity.
 */
package com.talletra.sdk;

import android.app.Activity;

/**
 * Creates the component class that the SDK parameters name for a type: 1 user, 2 pay.
 */
public class ComponentFactory {
	private static ComponentFactory instance;

	public static ComponentFactory getInstance() {
		if (instance == null) {
			instance = new ComponentFactory();
		}
		return instance;
	}

	public Object initComponent(int type) {
		// Any type other than 1 reads the pay key; ChannelSDK.init must have run first.
		String name = ChannelSDK.getInstance().getSDKParams().getString(type == 1 ? "user" : "pay");
		if (name == null) {
			return null;
		}
		try {
			// A missing class, a missing constructor or a constructor that throws is printed, and
			// the method returns null.
			return Class.forName(name).getConstructor(Activity.class)
					.newInstance(ChannelSDK.getInstance().getContext());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
