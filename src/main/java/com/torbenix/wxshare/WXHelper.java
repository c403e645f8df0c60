/*
 * Connects the app to the WeChat SDK for sharing, OAuth login and payment, keeping all state in
 * static fields. init must run first: it takes AndroidHelper.mContext as the Activity used for
 * UI-thread posting, registers the app id and opens the "wx" preferences that hold saved tokens.
 * login either succeeds at once from stored tokens, refreshes them, or starts authorization with
 * wakeWXForAuth. WeChat's answer returns through handleResp, which chains exchangeCodeForToken
 * (fetch a nonce) into exchangeCodeForToken2 (trade the code for tokens), then saveAuthInfo and
 * onWXLoginSuccess or onWXLoginFail. Share and pay requests are built on the UI thread, and their
 * outcomes also arrive in handleResp, which reports them to native code or to MainActivity's view.
 */
package com.torbenix.wxshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torbenix.ejoysdk.http.AsyncHttpClient;
import com.torbenix.ejoysdk.http.HttpRequestMethod;
import com.torbenix.ejoysdk.http.HttpResponseHandler;
import com.torbenix.farm.AndroidHelper;
import com.torbenix.farm.JniProxy;
import com.torbenix.farm.MainActivity;
import com.torbenix.farm.RR;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXHelper {
    private static String TAG = "WX";
    /**
     * Upper bound in bytes on JPEG thumbnail data; bmpToByteArray returns null above it.
     */
    private static int THUMB_LENGTH_LIMIT = 32768;
    /**
     * Null until init succeeds; init sets it back to null when registration fails, which makes
     * isInstall and isSupport return false.
     */
    private static IWXAPI api;
    private static SharedPreferences sp= null;
    /**
     * Shared by saveAuthInfo and logout, each of which gets a fresh editor from sp before writing.
     */
    private static SharedPreferences.Editor spe;
    /**
     * Non-null while the login progress dialog is showing; it is assigned and cleared only inside
     * UI-thread runnables.
     */
    private static ProgressDialog dialog = null;
    private static Activity mActivity;
    /**
     * Base URL that the code-exchange methods append relative paths such as "notify/weixin/nonce"
     * to, so it must be set through set_ejoy_platform_url before a login exchange and must end so
     * that plain concatenation forms a valid URL.
     */
    private static String mPlatformUrl;
    private static String mAppid;

    private static AsyncHttpClient hc;
    /**
     * Lazily creates the one client shared by the token refresh and both code-exchange requests.
     */
    public static AsyncHttpClient getAsyncHttpClient(){
        if(hc == null){
            hc = new AsyncHttpClient();
        }
        return hc;
    }

    /**
     * Keys in the "wx" preferences file; the two expire-time keys hold absolute Unix times in
     * seconds.
     */
    private static String ACCESS_TOKEN_KEY = "accesstoken";
    private static String ACCESS_TOKEN_EXPIRE_TIME_KEY = "atet";
    private static String REFRESH_TOKEN_KEY = "refreshtoken";
    private static String REFRESH_TOKEN_EXPIRE_TIME_KEY = "rtet";
    private static String OPEN_ID_KEY = "openid";

    /**
     * Must run before the other methods, since mActivity, api and sp are all set here and
     * AndroidHelper.mContext must be an Activity or the cast throws. Returns registerApp's result;
     * on false api is cleared, so later share requests return false or send nothing, while sp and
     * mAppid stay set.
     */
    public static boolean init(String appid) {
        mActivity = (Activity) AndroidHelper.mContext;
        api = WXAPIFactory.createWXAPI(AndroidHelper.mContext, appid, true);
        mAppid = appid;
        sp = mActivity.getSharedPreferences("wx", 0);
        boolean ret = api.registerApp(appid);
        if(ret  == false){
            api = null;
        }
        return ret;
    }

    public static void set_ejoy_platform_url(String platform){
        mPlatformUrl = platform;
    }

    public static String getAppid(){
        return mAppid;
    }

    static public boolean isInstall(){
        return (api == null) ? false : api.isWXAppInstalled();
    }
    
    static public boolean isSupport(){
        return (api == null) ? false : api.isWXAppSupportAPI();
    }

    /**
     * Returns true once title and url are non-empty and the send is posted to the UI thread, even
     * when api is null, in which case the runnable sends nothing. Whether WeChat accepted the
     * share is reported later through handleResp. is_friend picks a chat session, otherwise the
     * timeline.
     */
    public static boolean sendUrl(final String title, final String msgtxt, final String url, final String thumb, final boolean is_friend){
        Boolean ret = false;
        if(title.length() != 0 && url.length() != 0){
            ret = true;
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (api != null){
                        // 初始化一个WXWebpageObject对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = msgtxt;
                        Bitmap thumbBmp;
                        // An empty thumb path falls back to the app icon; a path that cannot be
                        // decoded yields a null bitmap, which bmpToByteArray turns into null
                        // thumbData.
                        if(thumb.length() == 0){
                            int iconId = RR.drawable_icon(mActivity);
                            thumbBmp = BitmapFactory.decodeResource(mActivity.getResources(), iconId);
                        }else{
                            thumbBmp = BitmapFactory.decodeFile(thumb);
                        }
                        // needRecycle is true because the bitmap is used only to build these
                        // bytes.
                        msg.thumbData = bmpToByteArray(thumbBmp, true);

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // buildTransaction appends the current millisecond time to the type, e.g.
                        // "webpage" plus 1234567890123 gives "webpage1234567890123".
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = is_friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        // 调用api接口发送数据到微信
                        api.sendReq(req);
                    }
                }
            });
        }

        return ret;
    }

    /**
     * Unlike sendUrl, checks api on the calling thread and rejects null or empty text before
     * posting; true only means the send was posted.
     */
    public static boolean sendText(final String text, final boolean is_friend){
        if(api == null || text == null || text.length() == 0){
            return false;
        }
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (api != null){
                    // 初始化一个WXTextObject对象
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;

                    // 用WXTextObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    // The same text also goes into description, so the message carries it in both
                    // the media object and the description.
                    msg.description = text;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
                    req.message = msg;
                    req.scene = is_friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    // 调用api接口发送数据到微信
                    api.sendReq(req);
                }
            }
        });
        return true;
    }

    /**
     * Existence of both files is checked on the calling thread, so a missing file returns false
     * synchronously; decoding and sending happen later on the UI thread, and true only means the
     * work was posted.
     */
    public static boolean sendImage(final String text, final String path, final String thumb_path, final boolean is_friend){
        if(api == null){
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, String.format("file not exist %s", path));
            return false;
        }
        File thumb_file = new File(thumb_path);
        if (!thumb_file.exists()) {
            Log.e(TAG, String.format("file not exist %s", thumb_path));
            return false;
        }
        
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (api != null){
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    WXImageObject imgObj = new WXImageObject(bmp);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    Bitmap thumbBmp = BitmapFactory.decodeFile(thumb_path);
                    msg.thumbData = bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = is_friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                    // The send result is only logged, since this method has already returned to
                    // its caller.
                    boolean ret = api.sendReq(req);
                    if(!ret){
                        Log.e(TAG, "wx app sendImage fail");
                    }else{
                        Log.d(TAG, "wx app sendImage");
                    }
                    // bmp is recycled only after sendReq, since imgObj was built from it; the
                    // thumbnail bitmap was already recycled inside bmpToByteArray.
                    bmp.recycle();
                }
            }
        });

        return true;
    }
    
    private static String buildTransaction(final String type) {
        // A null type yields just the millisecond time; two calls with the same type in the same
        // millisecond produce equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses to JPEG at quality 80 and returns null when the result exceeds THUMB_LENGTH_LIMIT
     * (32768 bytes) or the bitmap is null (a file that could not be decoded), so the caller then
     * assigns null to thumbData. With needRecycle true the bitmap is recycled here, so callers
     * must not use it afterwards.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression has to come before recycle, as a recycled bitmap can no longer be
        // compressed.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try{
            output.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(result.length > THUMB_LENGTH_LIMIT){
            Log.e(TAG, String.format("wx app sendImage fail %d %d", result.length, THUMB_LENGTH_LIMIT));
            result = null;
        }
        return result;
    }

    /**
     * Each getter returns "" or 0 when nothing is saved, the same state logout restores; sp must
     * already be set by init.
     */
    public static String getAccessToken(){
        return sp.getString(ACCESS_TOKEN_KEY, "");
    }

    public static Long getAccessTokenExpireTime(){
        return sp.getLong(ACCESS_TOKEN_EXPIRE_TIME_KEY, 0L);
    }

    public static Long getRefreshTokenExpireTime(){
        return sp.getLong(REFRESH_TOKEN_EXPIRE_TIME_KEY, 0L);
    }

    public static String getRefreshToken(){
        return sp.getString(REFRESH_TOKEN_KEY, "");
    }

    public static String getOpenID(){
        return sp.getString(OPEN_ID_KEY, "");
    }
    
    /**
     * expt is the token lifetime in seconds, stored as an absolute expiry: now 1000 and expt 7200
     * store 8200. The refresh-token expiry is fixed at 30 days (2592000 s) from now, whatever the
     * server says. Any empty string or a non-positive expt writes nothing and returns false, which
     * callers report as a storage failure. commit writes synchronously and its result is not
     * checked.
     */
    private static boolean saveAuthInfo(String at, String rt, int expt, String openid) {
        //微信返回带过来的expires_in是以秒为单位的
        boolean ret = false;
        if(at.length() > 0 && rt.length() > 0 && expt > 0 && openid.length() > 0){
            long now = System.currentTimeMillis()/1000;
            long at_expt_ts = now + expt;
            long rt_expt_ts = now + 30*24*3600; // 写死30天后过期
            spe = sp.edit();
            spe.putString(ACCESS_TOKEN_KEY, at);
            spe.putLong(ACCESS_TOKEN_EXPIRE_TIME_KEY, at_expt_ts);
            spe.putLong(REFRESH_TOKEN_EXPIRE_TIME_KEY, rt_expt_ts);
            spe.putString(REFRESH_TOKEN_KEY, rt);
            spe.putString(OPEN_ID_KEY, openid);
            spe.commit();
            ret = true;
        }
        return ret;
    }

    /**
     * Requires stored access and refresh tokens and a positive access expiry; the open id is not
     * checked.
     */
    private static boolean isLogginedBefore(){
        return  getAccessToken().length() > 0 && 
                getRefreshToken().length() > 0 && 
                (getAccessTokenExpireTime() > 0L);
    }
            
    /**
     * Both values are Unix seconds placed in Timestamp only to compare them, so Timestamp's
     * millisecond meaning does not affect the outcome. Expired when now is at or past the stored
     * time: stored 8200 and now 8200 give true. A stored 0, meaning nothing saved, counts as not
     * expired.
     */
    public static boolean isAccessTokenExpired(){
        boolean res = false;
        Long expt = getAccessTokenExpireTime();
	    if(expt != 0){
		    Timestamp now = new Timestamp(System.currentTimeMillis()/1000);
		    Timestamp saved = new Timestamp(expt);
            Log.i(TAG, "accessTokenExpire:" + saved.getTime() + " now:" + now.getTime());
            if(now.compareTo(saved) >= 0){
                res = true;
            }
	    }
	    return res;
    }

    /**
     * Equality still counts as usable here, because after is strict: stored 8200 and now 8200 give
     * true. A missing or non-positive expiry also returns true.
     */
    public static boolean canRefreshToken(){
        boolean res = true;
        Long expt = getRefreshTokenExpireTime();
	    if(expt > 0){
		    Timestamp now = new Timestamp(System.currentTimeMillis()/1000);
		    Timestamp saved = new Timestamp(expt);
            res = !now.after(saved);
	    }
	    return res;
    }

    /**
     * Calls WeChat's OAuth refresh endpoint directly with the stored refresh token. With
     * isForLogin true a valid reply is saved and ends in onWXLoginSuccess; with it false a valid
     * reply is parsed but not saved or reported. HTTP failures and parse exceptions call
     * onWXLoginFail whatever isForLogin is.
     */
    public static void refreshAccessToken(boolean isForLogin){
        Log.i(TAG, "refreshToken");
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" 
            + mAppid
            + "&grant_type=refresh_token"
            + "&refresh_token="
            + getRefreshToken();
        AsyncHttpClient ahc = getAsyncHttpClient();
        ahc.request(HttpRequestMethod.GET, url, null, null, new HttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] content) {
                try {
                    String body = new String(content);
                    Log.i(TAG, "refreshAccessToken body length:" + body.length());
                    JSONObject jsonObj = new JSONObject(body);
                    // The endpoint marks errors with an errcode field, so its absence is taken as
                    // success; a missing field among those read next throws into the catch.
                    if(!jsonObj.has("errcode")){
                        String accessToken  = jsonObj.getString("access_token");  
                        int expiresTime     = jsonObj.getInt("expires_in");  
                        String refreshToken = jsonObj.getString("refresh_token");  
                        String openid       = jsonObj.getString("openid");  
                        String scope        = jsonObj.getString("scope");
                        if(isForLogin){
                            if(saveAuthInfo(accessToken, refreshToken, expiresTime, openid)){
                                onWXLoginSuccess();
                            }else{
                                onWXLoginFail(50003, "登录信息储存失败");
                            }
                        }
                    }else{
                        if(isForLogin){
                            onWXLoginFail(jsonObj.getInt("errcode"), jsonObj.getString("errmsg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onWXLoginFail(50001, "平台信息交换失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] content) {
                onWXLoginFail(52001, "更新登陆信息失败");
            }

            @Override
            public void onFailure(Throwable throwable) {
                onWXLoginFail(52001, "更新登陆信息失败");
            }
        });
    }

    /**
     * Shows a non-cancelable dialog while the code exchange runs; exchangeCodeForToken opens it,
     * and onWXLoginSuccess and onWXLoginFail both close it.
     */
    public static void showWaitDlg(){
        if(dialog == null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    dialog = ProgressDialog.show(mActivity, "登录提示","正在登录，请稍等...", false);
                }
            });
        }
    }

    public static void hideWaitDlg(){
        if(dialog != null){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // dialog is cleared after dismissal so the next showWaitDlg creates a new one.
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }

    /**
     * Starts authorization with scope snsapi_userinfo; WeChat replies through handleResp with an
     * auth code. api is not checked here, so init must have succeeded.
     */
    public static void wakeWXForAuth(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ejoy";
        Log.i(TAG,"send auth req to wx");
        api.sendReq(req);
    }

    /**
     * Passes the open id and access token read back from preferences to the view; mActivity must
     * be a MainActivity.
     */
    public static void onWXLoginSuccess(){
        hideWaitDlg();
        MainActivity activity = (MainActivity) mActivity;
        Log.i(TAG, "WXLoginSuccess"+ getOpenID());
        activity.mView.onLoginSuccess(getOpenID(), getAccessToken(), "");
    }

    /**
     * Closes the wait dialog, reports errcode and errmsg to the view with a leading 0 argument,
     * and also shows an alert with errmsg.
     */
    public static void onWXLoginFail(int errcode, String errmsg){
        hideWaitDlg();
        MainActivity activity = (MainActivity) mActivity;
        activity.mView.onLoginFail(0, errcode, errmsg);
        AndroidHelper.createAlertDlg("登陆失败", errmsg, "确定");
    }

    /**
     * When WeChat is not installed only an alert is shown and no view callback fires. Otherwise
     * stored tokens choose among immediate success, refresh and full authorization, and with no
     * stored tokens authorization starts directly.
     */
    public static void login(){
        if(!isInstall()){
            AndroidHelper.createAlertDlg("登录失败","没有安装微信或者版本过低","确定");
        }else{
            if(isLogginedBefore() == true){
		        if(isAccessTokenExpired() == false){
			        // token可用, 直接回调登陆成功，游戏启动
                    onWXLoginSuccess();
                }else if(canRefreshToken() == true){
			        // token过期, refreshToken可用, 直接刷新token，回调登陆成功，游戏启动
                    refreshAccessToken(true);
                }else{
			        // token过期, refreshToken过期, 直接重新登陆
                    wakeWXForAuth();
                }
            }else{
                wakeWXForAuth();
            }
        }
    }
    
    public static void handleReq(BaseReq req){
        // No request type is handled; every request falls to the empty default.
        switch (req.getType()) {
            default:
                break;
        }
    }

    /**
     * Second step of the code exchange: POSTs the form-encoded code and nonce to the platform,
     * with the Content-Type supplied in params. A reply counts as success only when its status
     * field equals 200; otherwise status and errmsg go to onWXLoginFail as the error code and
     * message.
     */
    public static void exchangeCodeForToken2(final String nonce, final String code){
        String url = mPlatformUrl + "notify/weixin/access_token";
        AsyncHttpClient ahc = getAsyncHttpClient();
        String entry = null;
        try {
            // Both values are URL-encoded as UTF-8 because the body is sent as
            // application/x-www-form-urlencoded.
            entry = "code=" + URLEncoder.encode (code,"UTF-8") + "&nonce=" + URLEncoder.encode(nonce, "UTF-8");
            Log.i(TAG, "post entry length:" + entry.length());
        } catch (Exception e1) {
            e1.printStackTrace();
            onWXLoginFail(51000, "平台信息交换失败");
        }
        
        JSONObject params = new JSONObject();
        try {
            params.put("Content-Type", "application/x-www-form-urlencoded");
        } catch (JSONException e1) {
            e1.printStackTrace();
            onWXLoginFail(51000, "平台信息交换失败");
        }
        
        ahc.request(HttpRequestMethod.POST, url, params, entry.getBytes(), new HttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] content) {
                try {
                    String body = new String(content);
                    Log.i(TAG, "CodeForToken2 body length:" + body.length());
                    JSONObject jsonObj = new JSONObject(body);  
                    // errmsg is read even on success, so a reply without it throws into the catch
                    // and reports 50001.
                    int errcode = jsonObj.getInt("status");
                    String errmsg = jsonObj.getString("errmsg");
                    Log.i(TAG, "parse json code: " + errcode + "errmsg: " + errmsg);
                    if(errcode == 200){
                        String accessToken  = jsonObj.getString("access_token");  
                        int expiresTime     = jsonObj.getInt("expires_in");
                        String refreshToken = jsonObj.getString("refresh_token");
                        String openid       = jsonObj.getString("openid");
                        String scope        = jsonObj.getString("scope");
                        if(saveAuthInfo(accessToken, refreshToken, expiresTime, openid)){
                            onWXLoginSuccess();
                        }else{
                            onWXLoginFail(50003, "登录信息储存失败");
                        }
                    }else{
                        onWXLoginFail(errcode, errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onWXLoginFail(50001, "平台信息交换失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] content) {
                onWXLoginFail(51000, "平台信息交换失败");
            }

            @Override
            public void onFailure(Throwable throwable) {
                onWXLoginFail(51000, "平台信息交换失败");
            }
        });
    }
    
    /**
     * First step after WeChat returns an auth code: shows the wait dialog, GETs a nonce from the
     * platform and passes the raw response body, unparsed, as the nonce to exchangeCodeForToken2.
     */
    public static void exchangeCodeForToken(final String code){
        showWaitDlg();
        String url = mPlatformUrl + "notify/weixin/nonce";
        AsyncHttpClient ahc = getAsyncHttpClient();
        ahc.request(HttpRequestMethod.GET, url, null, null, new HttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] content) {
                String nonce = new String(content);
                Log.i(TAG, "get nonce :" + nonce);
                exchangeCodeForToken2(nonce, code);
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] content) {
                onWXLoginFail(50002, "平台信息交换失败");
            }

            @Override
            public void onFailure(Throwable throwable) {
                onWXLoginFail(50002, "平台信息交换失败");
            }
        });

    }

    /**
     * Removing all five keys makes the getters return "" and 0, so isLogginedBefore becomes false
     * and the next login goes straight to authorization.
     */
    public static void logout(){
        spe = sp.edit();
        spe.remove(ACCESS_TOKEN_KEY);
        spe.remove(ACCESS_TOKEN_EXPIRE_TIME_KEY);
        spe.remove(REFRESH_TOKEN_EXPIRE_TIME_KEY);
        spe.remove(REFRESH_TOKEN_KEY);
        spe.remove(OPEN_ID_KEY);
        spe.commit();
    }

    /**
     * Expects JSON with a code field; only "SUCCESS" continues, filling a PayReq with this app's
     * id and the wx object's partnerid, prepayid, package, noncestr, timestamp and sign. Any other
     * code reports desc through onBuyFail, and a missing field reports a JSON decode error. The
     * payment result arrives later in handleResp.
     */
    public static void buy(final String json){
        if(!isInstall()){
            AndroidHelper.createAlertDlg("登录失败","没有安装微信或者版本过低","确定");
            MainActivity activity = (MainActivity) mActivity;
            activity.mView.onBuyFail("没有安装微信或者版本过低");
        }else{
            Runnable payRunnable = new Runnable() { 
                @Override 
                public void run() {

                    MainActivity activity = (MainActivity) mActivity;
                    // mAppid stays null until init has run.
                    if(mAppid == null){
                        activity.mView.onBuyFail("config appid first");
                    }else{
                        Log.d(TAG,"wx_pay args:" + json);
                        try {
                            JSONObject jo = new JSONObject(json);
                            if(!jo.getString("code").equals("SUCCESS")){
                                activity.mView.onBuyFail(jo.getString("desc"));
                                Log.d(TAG,"wx_pay fail:" + jo.getString("code") + "," + jo.getString("desc"));
                            }else{
                                JSONObject jwx = jo.getJSONObject("wx");
                                PayReq request = new PayReq();
                                request.appId = getAppid();
                                request.partnerId = jwx.getString("partnerid");
                                request.prepayId = jwx.getString("prepayid");
                                request.packageValue = jwx.getString("package");
                                request.nonceStr = jwx.getString("noncestr");
                                request.timeStamp = jwx.getString("timestamp");
                                request.sign = jwx.getString("sign");
                                Log.d(TAG,"wx_pay_request, appid:" + request.appId
                                        + " partnerid:"  + request.partnerId
                                        + " prepayid:" + request.prepayId
                                        + " packageValue:" + request.packageValue
                                        + " nonceStr:" + request.nonceStr
                                        + " ts:" + request.timeStamp
                                        + " sign:" + request.sign);
                                api.sendReq(request);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.mView.onBuyFail("JSON decode error");
                        }
                    }
                } 
            };
            mActivity.runOnUiThread(payRunnable);
        }
    }
    
    public static void handleResp(BaseResp resp) {
        Log.i(TAG, "cmd:" + resp.getType() + " code:" + resp.errCode + " msg:" + resp.errStr);
        // Dispatches on the SDK response type, compared against literal values 1, 2 and 5; other
        // types are ignored.
        switch (resp.getType()) {
            case 1: // 授权登录
                {
                    // Only ERR_OK carries an auth code; the cast relies on type 1 being an auth
                    // response.
                    if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                        SendAuth.Resp respout = (SendAuth.Resp)resp;
                        String code = respout.code;
                        Log.i(TAG,"SENDAUTH code received");
                        exchangeCodeForToken(code);
                    }else{
                        onWXLoginFail(resp.errCode, resp.errStr);
                    }
                }
                break;
            case 2: // 分享
                if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                    // Native code gets 1 for ERR_OK and 0 for any other errCode, cancellation
                    // included.
                    JniProxy.nativeOnShareResult(1);
                }else{
                    JniProxy.nativeOnShareResult(0);
                }
                break;
            case 5: // 支付
                MainActivity activity = (MainActivity) mActivity;
                Log.i(TAG,"WX PAY: " + resp.errCode + " , " + resp.errStr);
                // errCode -2, -1 and 0 map to cancellation, failure and success; any other value
                // reports nothing to the view.
                switch(resp.errCode){
                    case -2: 
                        activity.mView.onBuyFail("用户取消支付");
                        break;
                    case -1: 
                        activity.mView.onBuyFail("支付异常" + resp.errStr);
                        break;
                    case 0:
                        activity.mView.onBuySuccess("", resp.toString());
                        Log.d(TAG,"用户支付成功" +  resp.toString());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
