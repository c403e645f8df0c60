/*
 * Wraps one native Lua state for the host activity and carries messages from Java into it. init
 * builds the shared instance from the activity, the state pointer and an optional handler, and
 * getInstance returns null until then. The constructor reads two string resources to set the
 * isGoogle and canAliPay flags. sdkInit sets up the SDK natively and can run a loader script from
 * the assets. doString runs Lua text and keeps its result for getLastResult.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LuaVM {
	private static LuaVM _gLuaVM;
	
	private static final String TAG = "EjoySDK";
	
	private Activity ctx = null;
	/**
	 * Native pointer to the Lua state, passed to every native call.
	 */
	private long 	luaState = 0;
	private LuaCallbackHandler handler;
	
	public boolean isGoogle = false;
	public boolean canAliPay = false;

	private String lastRet = "";
	
	private LuaVM(FragmentActivity app, long L, LuaCallbackHandler handler) {
		ctx = app;
		luaState = L;
		this.handler = handler;

		// Each flag is true only when the resource text is exactly "true".
		isGoogle = app.getString(R.string.ejoy_use_google_play).equals("true");
		canAliPay = app.getString(R.string.ejoy_use_alipay).equals("true");

		Log.d(TAG, "LuaVM"); 
		
		if (isGoogle) {
			GooglePlayLogin.getInstance().onCreate(app);
		}
		
		if (canAliPay) {
		}
	}

	public static LuaVM getInstance() {
		return _gLuaVM;
	}

	public static void init(FragmentActivity app, long L, LuaCallbackHandler handler) {
		// Each call replaces the shared instance.
		_gLuaVM = new LuaVM(app, L, handler);
	}

	public void onStart() {
		
		if (isGoogle) {
			GooglePlayLogin.getInstance().onStart();
		}

	}
	
	public String getLastResult() {
		return lastRet;
	}
	
	public void doString(String lua_string) {
		lastRet = nativeDoString(luaState, lua_string);
	}

	public static void output(String msg) {
		Log.d(TAG, msg);
	}
	
	public void sdkInit(AssetManager mgr, boolean setupLoader) {
		ejoySDKinit(luaState, mgr);
		Log.d(TAG, "sdkInit");

		if (setupLoader) {
	        try {
				// Reads the asset into memory and runs it as one Lua chunk. An IO error is only
				// printed, and the script is not run.
				InputStream is = mgr.open("ejoysdk_lua/ejoysdk_loader.lua" );
				  int size = is.available();
				  byte[] buffer = new byte[size];
				  is.read(buffer);
				  is.close();
				  String lua_string = new String(buffer);
				  doString(lua_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityResult(  int requestCode, int resultCode, Intent data) {
		if (isGoogle) {
			GooglePlayLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	// native methods

	public static native long    luaNewState();
	public static native void    luaClose(long L);
	private static native String nativeDoString(long L, String lua_string);
	private static native void   ejoySDKinit(long L, AssetManager mgr);
	private static native void   luaCallback(long L, String cbType, int cbId, String msg, byte[] chunk);

	public Activity getCtx() {
		return ctx;
	}
	
	/**
	 * With a handler, the native call runs on the handler's thread whatever thread called this
	 * method. Without a handler, it runs on the caller's thread.
	 */
	public void onLuaCallback(final String cb_type, final int cbid, final String Msg, final byte[] chunk) {
		if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    luaCallback(luaState, cb_type, cbid, Msg, chunk);
                }
            });
        } else
        {
            luaCallback(luaState, cb_type, cbid, Msg, chunk);
        }
	}
}
