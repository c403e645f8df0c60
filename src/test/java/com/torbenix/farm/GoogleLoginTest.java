/*
 * Tests the GOOGLE_LOGIN bridge using the sign-in library's own Storage and result intents. Before
 * start, an account valid for an hour is saved as the default account, so the app can find it when
 * it starts. A Lua listener keeps each GOOGLE_LOGIN_EVENT in the global google as the callback id
 * followed by the JSON message, and tests poll that global.
 */
package com.torbenix.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;

/** Google's sign-in service is the host: a test gives its answers, as the activity result or as the account it keeps. */
public class GoogleLoginTest extends FarmTestBase {
	private static final String SIGNED_IN = "1{\"success\":true,\"id\":\"1077\",\"email\":\"ann@farm.example\",\"name\":\"Ann\",\"idToken\":\"id-token-7\"}";
	/**
	 * Built with zaa; the expiry is an hour past now in seconds, so the account is still valid
	 * while the test runs.
	 */
	private final GoogleSignInAccount account = GoogleSignInAccount.zaa("1077", "id-token-7", "ann@farm.example", "Ann",
			null, null, null, System.currentTimeMillis() / 1000 + 3600, "1077", new HashSet<Scope>());

	/** The service keeps an account signed in earlier, before the app starts. */
	@Before
	@Override
	public void startApp() throws Exception {
		// Saved before super.startApp so that the activity's start already sees it; the override
		// keeps @Before, so JUnit runs this method in place of the base one.
		Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account,
				GoogleSignInOptions.DEFAULT_SIGN_IN);
		super.startApp();
	}

	@Before
	public void listenInLua() {
		// cbid .. msg joins the callback id and the JSON, which gives strings such as SIGNED_IN
		// with its leading 1.
		lua("ejoysdk.on('GOOGLE_LOGIN_EVENT', function(cbid, msg) google = cbid .. msg end)");
	}

	@Test
	public void signInAnswersTheAccountOrTheRefusal() {
		lua("ejoysdk.invoke('GOOGLE_LOGIN', '{}')");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// The sign-in screen is started for a result with request code 9001, and the test answers
		// it by hand with the account and a success status.
		assertEquals(9001, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
				.putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
		assertEquals(SIGNED_IN, awaitLua("google"));

		// Resetting google lets awaitLua wait for the next answer; a cancelled result carries only
		// a status, whose code is passed on as code.
		lua("google = nil");
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("googleSignInStatus", new Status(12501)));
		assertEquals("1{\"success\":false,\"code\":12501}", awaitLua("google"));
	}

	@Test
	public void accountKeptByTheServiceIsFoundAtStartUntilSignOut() {
		// Stopping and restarting the activity runs the start-time check again, which finds the
		// kept account without any sign-in screen; GOOGLE_LOGOUT then clears it from Storage.
		controller.pause().stop().restart();
		assertEquals(SIGNED_IN, awaitLua("google"));
		lua("ejoysdk.invoke('GOOGLE_LOGOUT', '{}')");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Storage.getInstance(activity).getSavedDefaultGoogleSignInAccount());
	}
}
