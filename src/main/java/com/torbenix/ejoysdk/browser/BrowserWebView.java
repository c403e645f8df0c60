package com.torbenix.ejoysdk.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserWebView extends WebView {
    /**
     * Event codes passed to LuaCall.sendWebViewEvent: 0 carries notifyLua arguments and 1 marks a
     * close.
     */
    static private int JSARGS_EVENT = 0;
    static private int CLOSE_EVENT = 1;

    private BrowserInjection injection = null;
    private Dialog dialog = null;

    public BrowserWebView(Context context, Dialog dialog) {
        super(context);

        this.dialog = dialog;

        initSettings();
        initWebViewClient();
        initWebChromeClient();

        // The static debugging switch exists only from KitKat, so it is guarded by the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    public void setInjection(BrowserInjection injection) {
        this.injection = injection;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        //enable wide viewport
        webSettings.setUseWideViewPort(true);
    }

    private void initWebViewClient() {
        this.setWebViewClient(new WebViewClient() {
            // Returning false makes the WebView load every navigation itself instead of handing it
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //open all navigation in webview
                return false;
            }
        });
    }

    public void initWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            // org.json drops a key put with a null value, so a success reply has only "retval" and
            // a failure only "error"; for example {"error":"not allow in current domain"}.
            private String createJsPromptText(JSONObject retval, String error) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("retval", retval);
                    jsonObject.put("error", error);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompts without the prefix get the default handling. Handled prompts return true
                // so no prompt dialog is shown.
                boolean returnValue = true;
                if (!message.startsWith("jsinterface://")) {
                    returnValue = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                else if (injection.getItemByUrl(url) == null) {
                    result.confirm(createJsPromptText(null, "not allow in current domain"));
                }
                else {
                    String name;
                    JSONObject args;
                    try {
                        // defaultValue must parse as JSON with a string "name"; a missing "args"
                        // leaves args null. A parse failure confirms with the exception text so
                        // the page's prompt call still returns.
                        JSONObject funJson = new JSONObject(defaultValue);
                        name = funJson.getString("name");
                        args = funJson.optJSONObject("args");
                    }
                    catch (JSONException e) {
                        result.confirm(createJsPromptText(null, e.toString()));
                        return returnValue;
                    }

                    JSONObject retval = null;
                    String error = null;
                    // Every exception from dispatch, unknown names included, becomes the error
                    // text, so the prompt is confirmed on every path.
                    try {
                        retval = jsMethodDispatch(name, url, args);
                    }
                    catch (Exception e) {
                        error = e.toString();
                    }

                    result.confirm(createJsPromptText(retval, error));
                }

                return returnValue;
            }
        });
    }

    /**
     * The dialog is nulled after dismissal, so later calls do nothing.
     */
    public void closeBrowser() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void sendCloseBrowserEvent() {
        JSONObject result = new JSONObject();
        try {
            result.put("url", getUrl());
            result.put("type", "close");
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        LuaCall.sendWebViewEvent(CLOSE_EVENT, result, null);
    }

    private JSONObject jsMethodDispatch(String name, String url, JSONObject args) throws Exception {
        JSONObject retval;
        // An unknown name throws, which onJsPrompt turns into the error field.
        switch(name) {
            case "getStartupData" :
                retval = jsGetStartupData(url);
                break;
            case "closeBrowser" :
                retval = jsCloseBrowser();
                break;
            case "notifyLua" :
                retval = jsNotifyLua(url, args);
                break;
            default :
                throw new Exception("Not Support native function name");
        }

        return retval;
    }

    /**
     * An unmatched URL gives an empty object. A matched item without "startupData" gives null, so
     * the reply then has no "retval".
     */
    private JSONObject jsGetStartupData(String url) throws Exception {
        JSONObject item = injection.getItemByUrl(url);
        if (item == null) {
            return new JSONObject();
        }

        return item.optJSONObject("startupData");
    }

    private JSONObject jsCloseBrowser() throws Exception {
        closeBrowser();
        return new JSONObject();
    }

    /**
     * Forwards the page URL, its matched injection item and the page's args to Lua as event 0, and
     * replies with an empty object right away.
     */
    private JSONObject jsNotifyLua(String url, JSONObject args) throws Exception {
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("item", injection.getItemByUrl(url));
        result.put("args", args);

        LuaCall.sendWebViewEvent(JSARGS_EVENT, result, null);
        return new JSONObject();
    }
};
