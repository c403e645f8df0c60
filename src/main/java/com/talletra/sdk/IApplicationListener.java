/*
 * Receives the Application's create, attach-base-context and configuration-change events, passed
 * on from the proxy.
 */
package com.talletra.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 代理Application的回调, named by the manifest meta-data that ChannelApplication reads.
 */
public interface IApplicationListener {
	void onProxyCreate();

	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration config);
}
