/*
 * Routes host-list initialization and refresh checks to RefereeService or NewRefereeManager,
 * according to StrategyManager's flag read on each call.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talvetra.game.video.sdk.log.MoMoLog;

/**
 * 新接口/旧接口 按策略切换
 */
public class RefereeManager {

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely when this class is first
     * initialized by a getInstance call.
     */
    static class InstanceHolder {

        private static final RefereeManager INSTANCE = new RefereeManager();
    }

    public static RefereeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initApiHost() {

        if (!StrategyManager.getInstance().isNewStrategy()) {
            MoMoLog.i("初始化老策略-------");
            RefereeService.getInstance().initApiHosts();
        } else {
            MoMoLog.i("初始化新策略-------");
            NewRefereeManager.getInstance().initHosts();
        }
    }

    public void checkUpdateRefereeConfig() {

        if (!StrategyManager.getInstance().isNewStrategy()) {
            RefereeService.getInstance().checkReflush();
        } else {
            NewRefereeManager.getInstance().checkUpdate();
        }
    }

}
