/*
 * Adapts the IUser interface to the BDSDK singleton. Constructing it starts Baidu init at once
 * with ChannelSDK's current parameters, login passes those parameters again, and logout and exit
 * forward to BDSDK. Toolbar, account switch, pause, anti-addiction, real-name and role submission
 * do nothing here.
 */
package com.talletra.sdk;

import android.app.Activity;

import com.talletra.sdk.utils.StringUtils;

import java.util.Map;

public class BDUser implements IUser {
    private Activity activity;

    /**
     * The activity given here is used for every later init and login, not the activity passed to
     * the other methods.
     */
    public BDUser(Activity activity) {
        this.activity = activity;
        initSDK();
    }

    public void initSDK() {
        BDSDK.getInstance().initSDK(activity, ChannelSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        BDSDK.getInstance().login(activity, ChannelSDK.getInstance().getSDKParams());
    }

    @Override
    public void showToolBar(Activity activity) {

    }

    @Override
    public void hideToolBar(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {
        BDSDK.getInstance().bdSdkLogout();
    }

    @Override
    public void accountSwitch(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {
        BDSDK.getInstance().bdSdkExit(activity);
    }

    @Override
    public void pause(Activity activity) {

    }

    @Override
    public void antiAddictionQuery(Activity activity) {

    }

    @Override
    public void realNameRegister(Activity activity) {

    }

    @Override
    public void submitLoginGameRole(Map<String, String> data, Activity activity) {

    }

    /**
     * Only login, exit and logout report true; any other name, including an empty one, reports
     * false.
     */
    @Override
    public boolean isFuncitonSupport(String functionName) {
        if (!StringUtils.isEmpty(functionName)) {
            if(functionName.equals("login") ||functionName.equals("exit") ||functionName.equals("logout") ){
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

}
