/*
 * Drives Google Sign-In and reports each result to Lua as a GOOGLE_LOGIN_EVENT callback. One
 * shared instance holds the activity given to onCreate; onStart, signIn and signOut all use it, so
 * onCreate must come first. signIn starts the sign-in activity under RC_SIGN_IN, and the host
 * forwards the result to onActivityResult. That method reads either the account or the
 * ApiException status and passes it to sendToLua. LuaVM calls onCreate, onStart and
 * onActivityResult only when its isGoogle flag is set.
 */
package com.torbenix.ejoysdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayLogin   {
    private static final String TAG = "GOOGLE_PLAY";
    private static final String LUA_CB = "GOOGLE_LOGIN_EVENT";
    /**
     * Request code for the sign-in activity. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Callback id sent with every login event.
     */
    private static final int LUA_CB_GOOGLE_LOGIN = 1;

    private FragmentActivity main = null;
    
    private static GooglePlayLogin _gGooglePlayLogin = null;

    private GooglePlayLogin() {

    }

    /**
     * Creates the shared instance on first use, and later calls return the same one.
     */
    public static GooglePlayLogin getInstance() {
        if (_gGooglePlayLogin == null) {
            _gGooglePlayLogin = new GooglePlayLogin();
        }
        return _gGooglePlayLogin;
    }

    /**
     * An account already signed in is sent to Lua at once.
     */
    public void onStart() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(main);
        if (account != null) {
            sendToLua(account, 0);
        }
    }

    public void onCreate(FragmentActivity app) {
        this.main = app;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when the intent carries a failed sign-in, which
                // sends control to the catch branch.
                sendToLua(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class), 0);
            } catch (ApiException e) {
                Log.d(TAG, "sign in failed " + e.getStatusCode());
                // A null account makes sendToLua report success false together with this status
                // code.
                sendToLua(null, e.getStatusCode());
            }
        }
    }

    /**
     * Google sign-in for an id token that the game's server (R.string.ejoy_server_client_id) checks.
     */
    private GoogleSignInClient getClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(main.getString(R.string.ejoy_server_client_id))
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(main, options);
    }

    public void signIn() {
        // Each call builds a new client with the same options. The result comes back through
        // onActivityResult.
        main.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        getClient().signOut();
    }

    /**
     * The account's id, email, name and id token, or the failure's status code.
     */
    private void sendToLua(GoogleSignInAccount account, int statusCode) {
        JSONObject info = new JSONObject();
        try {
            info.put("success", account != null);
            if (account != null) {
                info.put("id", account.getId());
                info.put("email", account.getEmail());
                info.put("name", account.getDisplayName());
                info.put("idToken", account.getIdToken());
            } else {
                info.put("code", statusCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaVM.getInstance().onLuaCallback(LUA_CB, LUA_CB_GOOGLE_LOGIN, info.toString(), null);
    }
}
