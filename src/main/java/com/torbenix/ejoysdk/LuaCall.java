/*
 * Dispatches calls from Lua by their type string and sends results and events back to Lua. Every
 * entry point parses its JSON first and gives up on invalid JSON; sync_call then returns null.
 * async_call runs its handler on the UI thread, and that handler later answers through
 * onAsyncCallResponse with the same cbid. sync_call returns the handler's JSON as text at once.
 * invoke handles logging and key-store types on the calling thread and passes other types to
 * uiInvoke, and no reply is sent. The send methods tag a JSON message with a callback type and
 * pass it to LuaVM.onLuaCallback.
 */
package com.torbenix.ejoysdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaCall {

    /**
     * Parsing happens before scheduling, so bad JSON is dropped here and the Runnable gets a ready
     * JSONObject. An unknown type is only logged, so no reply is sent for that cbid.
     */
    public static void async_call(final String call_type, final int cbid, final String json, final byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "async call json error " + json);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "HTTP_GET":
                        EjoyHttp.get(cbid, params, chunk);
                        break;
                    case "HTTP_POST":
                        EjoyHttp.post(cbid, params, chunk);
                        break;
                    case "MODAL_OPEN":
                        EjoyModal.open(cbid, params, chunk);
                        break;
                    case "TIMER_ONCE":
                        Log.d("TIMER_ONCE", json);
                        EjoyTimer.once(cbid, params, chunk);
                        break;
                    default:
                        Log.d("ejoysdk", "async call type " + call_type + "not found");
                }
            }

        };

        // Posts to the LuaVM activity's UI thread. LuaVM.init must have run already, because
        // getInstance returns null until then.
        LuaVM.getInstance().getCtx().runOnUiThread(runnable);
    }

    /**
     * Runs on the caller's thread. It returns null for bad JSON or an unknown type, and otherwise
     * the handler's object as a JSON string. Example: KEYSTORE_GET with {"service":"s","key":"k"}
     * returns {"value":...}.
     */
    public static String sync_call(String call_type, String json, byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "sync call json error " + json);
            return null;
        }
        JSONObject ret = null;

        switch (call_type) {
            case "KEYSTORE_GET":
                ret = EjoyUtils.getKey(params, chunk);
                break;
            case "SYSINFO_IDFA":
                ret = EjoySysinfo.idfa(params, chunk);
                break;
            case "SYSINFO_SCREEN":
                ret = EjoySysinfo.getScreen(params, chunk);
                break;
            case "WEBVIEW_IS_OPENED":
                ret = EjoyWebView.isOpened(params, chunk);
                break;

            default:
                Log.d("ejoysdk", "sync call type " + call_type + "not found");
        }

        return ret != null ? ret.toString() : null;
    }

    /**
     * Logging and key-store writes run at once on the calling thread. Every other type goes to
     * uiInvoke, whose default case only logs the type.
     */
    public static void invoke(final String call_type, final String json, final byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ejoysdk", "async call json error " + json);
            return;
        }

        switch (call_type) {
            case "LOG_PARAMS":
                Log.d("ejoysdk", "log params" + params.toString());
                break;
            
            case "KEYSTORE_SET":
                EjoyUtils.setKey(params, chunk);
                break;
            case "KEYSTORE_DELETE":
                EjoyUtils.deleteKey(params, chunk);
                break;
            case "KEYSTORE_CLEAR":
                EjoyUtils.clearData(params, chunk);
                break;
            default:
                uiInvoke(call_type, params, chunk);
        }
    }

    /**
     * These handlers show views or start activities, and they are posted to the UI thread.
     */
    private static void uiInvoke(final String call_type, final JSONObject params, final byte[] chunk) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "TOAST_OPEN":
                        EjoyToast.open(params, chunk);
                        break;
                    case "SYSINFO_OPEN_URL":
                        EjoySysinfo.openUrl(params, chunk);
                        break;
                    case "WEBVIEW_OPEN":
                        EjoyWebView.open(params, chunk);
                        break;
                    case "WEBVIEW_CLOSE":
                        EjoyWebView.close(params, chunk);
                        break;
                    case "GOOGLE_LOGIN":
                        GooglePlayLogin.getInstance().signIn();
                        break;
                    case "GOOGLE_LOGOUT":
                        GooglePlayLogin.getInstance().signOut();
                        break;
                    default:
                        Log.d("ejoysdk", "invoke type " + call_type + "not found");
                }
            }

        };

        LuaVM.getInstance().getCtx().runOnUiThread(runnable);
    }

    /**
     * Delivered as an ASYNC_CALL callback under the cbid that the original async_call received.
     */
    public static void onAsyncCallResponse(int cbid, JSONObject json, byte[] chunk) {
        String msg = json.toString();

        LuaVM.getInstance().onLuaCallback("ASYNC_CALL", cbid, msg, chunk);
    }

    public static void sendWebViewEvent(int cbid, JSONObject info, byte[] chunk) {
        String msg = info.toString();
        LuaVM.getInstance().onLuaCallback("WEBVIEW_EVENT", cbid, msg, chunk);
    }

    public static void sendGooglePlayBillingEvent(int cbid, JSONObject info, byte[] chunk) {
        String msg = info.toString();
        LuaVM.getInstance().onLuaCallback("GPB_EVENT", cbid, msg, chunk);
    }

    public static void sendAppEvent(int cbid, JSONObject info, byte[] chunk) {
        String msg = info.toString();
        LuaVM.getInstance().onLuaCallback("APP_EVENT", cbid, msg, chunk);
    }

    /**
     * Sent only once LuaVM exists. The URL goes out as an APP_EVENT with callback id 0 and a
     * message like {"type":"handleOpenUrl","url":...}.
     */
    public static void handleOpenUrl(String url) {
        if (LuaVM.getInstance() != null) {
            final int handle_open_url_event = 0;
            JSONObject jobj = null;
            try {
                jobj = new JSONObject();
                jobj.put("type", "handleOpenUrl");
                jobj.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendAppEvent(handle_open_url_event, jobj, null);
        }
    }
}
