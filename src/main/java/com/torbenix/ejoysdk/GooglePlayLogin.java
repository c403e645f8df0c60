package com.torbenix.ejoysdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Process-wide singleton. LuaVM forwards its lifecycle calls here only when Google Play is
 * enabled.
 */
public class GooglePlayLogin   {
    private static final String TAG = "GOOGLE_PLAY";
    private static final String LUA_CB = "GOOGLE_LOGIN_EVENT";
    private static final int RC_SIGN_IN = 9001;
    private static final int LUA_CB_GOOGLE_LOGIN = 1;

    private FragmentActivity main = null;
    
    private static GooglePlayLogin _gGooglePlayerLogin = null;

    private GooglePlayLogin() {

    }

    /**
     * Lazily created without locking. It is reached from LuaVM setup and from the UI thread.
     */
    public static GooglePlayLogin getInstance() {
        if (_gGooglePlayerLogin == null) {
            _gGooglePlayerLogin = new GooglePlayLogin();
        }
        return _gGooglePlayerLogin;
    }

    public void onStart() {

    }

    public void onCreate(FragmentActivity app) {
        this.main = app;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void signIn() {

    }

    public void signOut() {

    }
}
