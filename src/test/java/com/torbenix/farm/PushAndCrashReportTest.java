/*
 * Checks two services the app starts at launch. Push registration must put its user id into Lua as
 * APP_EVENT messages. Crash reporting must take the user id and player data that are set through
 * BuglyHelper.
 */
package com.torbenix.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.baidu.push.PushHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.torbenix.bubly.BuglyHelper;

import org.json.JSONObject;
import org.junit.Test;

public class PushAndCrashReportTest extends FarmTestBase {

	@Test
	public void deviceRegisteredAtStartReachesLuaBeforeAndAfterTheUserId() throws Exception {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The id is already set before the test registers anything, so push was bound during
		// startup; the id is the hex hash of "farm-push-key:" plus the device id.
		assertEquals(Integer.toHexString(("farm-push-key:" + device).hashCode()), PushHelper.getUserId());
		lua("events = {} ejoysdk.on('APP_EVENT', function(cbid, msg) events[#events + 1] = msg end)");
		// Registers again only once Lua listens, so the events that this answer raises are
		// collected in the events table.
		new PushHelper(activity, "farm-push-key").registerDevice();
		JSONObject registered = new JSONObject(awaitLua("events[1]"));
		assertEquals("onRegisterDevice", registered.getString("type"));
		assertEquals(PushHelper.getUserId(), registered.getString("userId"));
		// A second event must carry the same user id as the first.
		assertEquals(PushHelper.getUserId(), new JSONObject(awaitLua("events[2]")).getString("userId"));
	}

	@Test
	public void crashReportStartsWithTheAppAndTakesThePlayer() {
		assertFalse(activity.isFinishing());
		BuglyHelper.setUserId("farmer-9");
		BuglyHelper.setPlayerInfo("Ann", "p-77");
		assertEquals("farmer-9", CrashReport.getUserId());
		assertEquals("Ann", CrashReport.getUserData(activity, "playerName"));
		assertEquals("p-77", CrashReport.getUserData(activity, "playerId"));
	}
}
