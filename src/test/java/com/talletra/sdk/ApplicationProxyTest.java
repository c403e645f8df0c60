/*
 * Checks that ChannelApplication forwards its own lifecycle calls to the proxy class named in the
 * app's meta-data, in call order, and forwards nothing when no proxy is named. The proxy writes
 * into a static list, because the application creates the proxy itself and the test holds no
 * reference to it.
 */
package com.talletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationProxyTest {
	/**
	 * Static, so it outlives each test; each test clears it before starting.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** A channel's application proxy, as its packager would hand it in. */
	public static class RecordingProxy implements IApplicationListener {
		public void onProxyCreate() {
			calls.add("create");
		}

		public void onProxyAttachBaseContext(Context base) {
			calls.add("attach");
		}

		public void onProxyConfigurationChanged(Configuration config) {
			calls.add("configuration");
		}
	}

	/**
	 * Calls the application in the order Android does: attach, create, then a configuration
	 * change.
	 */
	private void startApplication() {
		ChannelApplication application = new ChannelApplication();
		application.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
		application.onCreate();
		application.onConfigurationChanged(new Configuration());
	}

	@Test
	public void proxyNamedByMetaDataGetsTheApplicationsCalls() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// Writes the proxy's class name into the package's application meta-data through
		// Robolectric's shadow package manager, before the application starts and reads it.
		shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData
				.putString("U8_APPLICATION_PROXY_NAME", ".ApplicationProxyTest$RecordingProxy");
		calls.clear();
		startApplication();
		// The recorded order must match the order of the calls in startApplication, one entry
		// each.
		assertEquals("[attach, create, configuration]", calls.toString());
	}

	@Test
	public void withoutAProxyTheApplicationRunsAlone() {
		calls.clear();
		startApplication();
		// Without the meta-data entry set here, no proxy exists, so the list stays empty.
		assertEquals("[]", calls.toString());
	}
}
