/*
 * Sets up Bugly crash reporting and attaches user data to later reports. initCrashReport must run
 * first, because the other methods pass the Context it stores.
 */
package com.torbenix.bubly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {

    private static Context mContext = null;

    public static void initCrashReport(Context app) {
        // Kept for setPlayerInfo and setUserId, which read mContext. The field is null until this
        // line runs.
        mContext = app;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        // App-not-responding monitoring is turned off for this strategy.
        strategy.setEnableANRCrashMonitor(false);
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * The player's name and id go with each crash report as user data.
     */
    public static void setPlayerInfo(String playerName, String playerId) {
        CrashReport.putUserData(mContext, "playerName", playerName);
        CrashReport.putUserData(mContext, "playerId", playerId);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(mContext, userId);
    }

}
