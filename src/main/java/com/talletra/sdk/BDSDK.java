/*
 * Drives the Baidu game SDK for this channel: it reads appid, appkey, market, debugModel and
 * island from SDKConfigData, initializes BDGameSDK, logs in, and trades the Baidu access token for
 * a game login on a remote auth endpoint. Payment first fetches a signed order from a trade/sign
 * endpoint and then calls BDGameSDK.pay. All entry points share one singleton whose SDKState field
 * gates what may run next. A login requested before init finishes triggers init and resumes
 * through the loginAfterInit flag. Every outcome goes back through ChannelSDK as a numeric result
 * code, a LoginResult or a PayResult.
 */
package com.talletra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.talletra.http.HttpCallBack;
import com.talletra.http.HttpManagerApi;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BDSDK {
    private static BDSDK instance;
    /**
     * Set only by login, so that logout can close the float view; it stays null if login was never
     * called on this instance.
     */
    private Activity mActivity;
    /**
     * Read through ordinal comparisons in bdSdkLogin, isInited and isLogined, so the enum order
     * below is part of the logic.
     */
    private SDKState state = SDKState.StateDefault; /**sdk的当前的状态 */
    private String channel = ""; /**渠道号 */
    private String expansion = ""; /**当前渠道 */
    private boolean debugMode = false; /**是否调用测试模式 */
    private boolean isLand = false;         //横屏、竖屏，横屏：true
    private String appid;
    private String appKey;
    /**
     * Set when login is requested before init has finished; the init success callback clears it
     * and then starts the login.
     */
    private boolean loginAfterInit = false; /**初始化完成后继续登录 */
    private Log4Android log = new Log4Android("BDSDK");

    /**SDK当前的状态
     * {StateDefault  默认
     * StateIniting  初始化中
     * StateInited   已初始化
     * StateLogin    登陆中
     * StateLogined  已登录
     * } */
    enum SDKState {
        /**
         * Keep this order: isInited accepts every state at or after StateInited, so StateLogin
         * (ordinal 3) counts as inited while isLogined, which needs ordinal 4, is still false.
         */
        StateDefault,
        StateIniting,   /**sdk 初始化中 */
        StateInited,    /** sdk 初始化完毕 */
        StateLogin,     /**sdk 登陆中 */
        StateLogined,   /**sdk 已经登录 */
    }

    private BDSDK() {
    }

    /** 获取单例
     *
     * @return
     */
    static BDSDK getInstance() {
        // Created lazily on the first call; every caller shares this one instance and its state.
        if (instance == null) {
            instance = new BDSDK();
        }
        return instance;
    }

    /**
     * Copies the channel parameters into fields. Both initSDK and login call it, so the latest
     * params are in place before the Baidu calls that read them.
     */
    private void parseSDKParams(SDKConfigData params) {
        appid  = params.getString("appid");
        log.i("appid = " + appid);

        appKey  = params.getString("appkey");
        log.i( "解析参数");
        expansion = ChannelSDK.getInstance().getCurrChannel();
        channel = params.getString("market");

        // Only the value 1 enables the debug domain; 0 or any other number selects release. island
        // follows the same rule for landscape.
        int tempDebug = params.getInt("debugModel");
        if (tempDebug == 1) {
            debugMode = true;
        } else {
            debugMode = false;
        }

        int tempLand = params.getInt("island");
        if (tempLand == 1) {
            isLand = true;
        } else {
            isLand = false;
        }
        log.i("appid = " + appid + ", channel = " + channel + ", debugModel = " + debugMode
                +",isLand = "+isLand);

    }

    /** 百度的初始化
     *
     * @param activity
     */
    void initSDK(Activity activity, SDKConfigData params) {
        log.i( "外部调用初始化====");

        parseSDKParams(params);

        bdSdkInitSDK(activity);
    }

    /** 登陆
     *
     * @param activity
     */
    void login(Activity activity, SDKConfigData params) {
        log.i( "外部调用登录====");
        mActivity = activity;

        parseSDKParams(params);

        bdSdkLogin(activity);
    }

    /**
     * Logs out of Baidu and hides the float view if an activity is known. It drops state back to
     * StateInited so the next login goes straight to BDGameSDK.login without re-initializing, then
     * reports result code 8.
     */
    void bdSdkLogout() {
        BDGameSDK.logout();
        if(mActivity != null)
            bdSdkCloseFloatView(mActivity);
        state = SDKState.StateInited;
        ChannelSDK.getInstance().onResult(8, "bd logout成功");
    }

    /**
     * Builds the BDGameSDKSetting from the parsed fields and starts the asynchronous init. State
     * becomes StateIniting at once, and only the callback moves it on. The method also registers
     * the account-switch listener and the lifecycle callbacks, and creates the analytics and
     * ad-page helpers.
     */
    void bdSdkInitSDK(final Activity activity) {
        log.i( "调用BD初始化====");
        state = SDKState.StateIniting;
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        // A non-numeric appid is logged, and the app ID falls back to 0.
        int mAppid = 0;
        try {
            mAppid = Integer.valueOf(appid.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            log.i( "无法转换为数字");
        }
        mBDGameSDKSetting.setAppID(mAppid);
        mBDGameSDKSetting.setAppKey(appKey);
        if(debugMode){
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        }else{
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }
        if(isLand){
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        }else{
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }
        // Result code 0 means success here; any other code resets state to StateDefault and
        // reports code 2 with Baidu's description.
        BDGameSDK.init(activity, mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch(resultCode){
                    case 0:
                        log.i( "初始化失败0");
                        // Drops a success that arrives after state has already moved on, for
                        // example after onDestroy reset it to StateDefault, and reports it as
                        // failure code 2 instead.
                        if(state != SDKState.StateIniting){
                            ChannelSDK.getInstance().onResult(2, "bd sdk init fail. not initing. curr state is:" + String.valueOf(state));
                            return;
                        }
                        state = SDKState.StateInited;
                        log.i( "初始化成功");
                        ChannelSDK.getInstance().onResult(1, "bd sdk init success");
                        BDGameSDK.getAnnouncementInfo(activity);
                        // Finishes the login that bdSdkLogin deferred; the flag is cleared first
                        // so a later init does not log in again.
                        if (loginAfterInit) {
                            loginAfterInit = false;
                            bdSdkLogin(activity);
                        }
                        break;
                    default:
                        log.i( "初始化失败");
                        state = SDKState.StateDefault;
                        ChannelSDK.getInstance().onResult(2, "bd sdk init fail.err:" + resultDesc);
                        break;
                }
            }
        });

        // Registered on every init call, before the init callback arrives.
        accountSwitch(activity);

        // Created only once and bound to the activity of the first init; later inits reuse them
        // even when given a different activity.
        if (mActivityAnalytics == null) {
            mActivityAnalytics = new ActivityAnalytics(activity);
        }

        if (mActivityAdPage == null) {
            mActivityAdPage = new ActivityAdPage(activity, new ActivityAdPage.Listener() {
                @Override
                public void onClose() {
                }
            });
        }
        // Hooks host lifecycle events through ChannelSDK. Pause and resume are forwarded to
        // BDGameSDK, and resume and stop to the ad page, all using the activity captured by this
        // init call.
        ChannelSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onPause() {
                super.onStop();
                BDGameSDK.onPause(activity);
            }

            @Override
            public void onStop() {
                super.onStop();
                mActivityAdPage.onStop();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                // Resets to StateDefault so the next login request goes through init again.
                state = SDKState.StateDefault;
            }

            @Override
            public void onResume() {
                super.onResume();
                mActivityAdPage.onResume();
                BDGameSDK.onResume(activity);
            }

            @Override
            public void onRestart() {
                super.onRestart();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        });
    }

    /**
     * Assigned in bdSdkInitSDK; the lifecycle callbacks registered there rely on mActivityAdPage
     * being set by then.
     */
    ActivityAnalytics mActivityAnalytics = null;

    ActivityAdPage mActivityAdPage = null;

    /**转换登录参数
     *
     * @param uid
     * @param gameId
     * @param name
     * @param token
     * @param vtoken
     * @return
     */
    private LoginResult encodeLoginResult(String uid, String gameId, String name,String token, String vtoken) {
        // String concatenation turns a null channel into the text null rather than passing null to
        // LoginResult.
        String channel = "" + getChannel();
        LoginResult res = new LoginResult(uid, gameId, name, channel, expansion, token, vtoken);
        return res;
    }

    /**调用登陆
     *
     * @param activity
     */
     void bdSdkLogin(final Activity activity) {
        /*尚未初始化完成时先进行初始化*/
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            // State is StateDefault or StateIniting here: the login is remembered and init is
            // (re)started, and the init success callback calls back into this method once state is
            // StateInited.
            loginAfterInit = true;
            bdSdkInitSDK(activity);
        } else if (!SDKTools.isNetworkAvailable(activity)) {
            // Code 0 is reported when there is no network; state is left unchanged.
            ChannelSDK.getInstance().onResult(0, "The network now is unavailable");
        } else {
            // Entered before the asynchronous Baidu login. Code 0 moves to StateLogined, shows the
            // float view and sends the access token to verify, whose server reply delivers the
            // LoginResult.
            state = SDKState.StateLogin;
            log.i( "调用BD登录====");
            BDGameSDK.login(new IResponse<Void>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, Void extraData) {
                    log.i("this resultCode is " + resultCode);
                    switch(resultCode){
                        //登录成功
                        case 0:
                            state = SDKState.StateLogined;
                            BDGameSDK.getLoginUid();
                            String accessToken = BDGameSDK.getLoginAccessToken();
                            BDGameSDK.showFloatView(activity);  // 登录后展示悬浮按钮
                            verify(accessToken, activity);
                            break;
                        // Code -20 reports failure code 5 like other failures, but leaves state at
                        // StateLogin.
                        case -20:
                            ChannelSDK.getInstance().onResult(5, resultDesc);
                            break;
                        //登录失败
                        default:
                            // Any other code returns to StateInited, so a retry does not
                            // re-initialize.
                            state = SDKState.StateInited;
                            ChannelSDK.getInstance().onResult(5, resultDesc);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Registered after a verified login. Code -21 reports 8 while Baidu still shows a logged-in
     * user; otherwise it resets to StateInited and reports 5. Code 0 verifies the new account's
     * token, leaving state at StateLogin until verify sets StateLogined.
     */
    private void setSuspendWindowChangeAccountListener(final Activity activity) {
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch(resultCode){
                    case -21:
                        if(BDGameSDK.isLogined()){
                            ChannelSDK.getInstance().onResult(8, resultDesc);
                        }else {
                            state = SDKState.StateInited;
                            ChannelSDK.getInstance().onResult(5, resultDesc);
                        }
                        break;
                    case 0:
                        state = SDKState.StateLogined;
                        BDGameSDK.getLoginUid();
                        String accessToken = BDGameSDK.getLoginAccessToken();
                        state = SDKState.StateLogin;
                        verify(accessToken, activity);
                        break;
                }
            }
        });
    }

    /**
     * Registered after a verified login; code 0 from Baidu is reported as result code 8, the same
     * code logout uses.
     */
    private void setSessionInvalidListener() {
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if(resultCode == 0){
                    ChannelSDK.getInstance().onResult(8, "会话失效，开发者需要重新登录或者重启游戏");
                }
            }
        });

    }


    /**
     * Maps the signed trade into Baidu's order. The server trade number serves as both the
     * cooperator serial and the extension info. The price is total_fee taken as cents, so a
     * total_fee of 600 charges 6.00 at ratio 1. payParams is only logged.
     */
    private PayOrderInfo decodePayParams(PayParams payParams, BDPayParams bdPayParams) {
        log.i("The payParams is " + payParams.toString());

        PayOrderInfo pInfo = new PayOrderInfo();
        pInfo.setCooperatorOrderSerial(bdPayParams.tradeNo);//   订单信息
        pInfo.setProductName(bdPayParams.name);  /**商品名称 */
        pInfo.setTotalPriceCent(bdPayParams.totalFee); /**商品金额 单位是分 */
        pInfo.setRatio(1);  /**与人民币的比例 */
        pInfo.setExtInfo(bdPayParams.tradeNo); /**扩展信息 */
        return pInfo;
    }


    /**验证参数
     *
     * @param accessToken
     * @param activity
     * @return
     */
    String verify(String accessToken, final Activity activity) {
        // Exchanges the Baidu access token for the game login. The outcome arrives only through
        // the HTTP callback: failure reports code 5, and success builds and stores the
        // LoginResult. The return value is always null.
        Map<String, String> map = new HashMap<>();
        map.put("token", "");
        map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
        map.put("channelid", channel);
        map.put("code", accessToken);
        map.put("ua", SDKTools.getUserAgentStr(activity));
        map.put("channelVersion","3.6.3");
        String url = "https://game-api.example/game/mchv2/auth/login";
        HttpCallBack<String> callback = new HttpCallBack<String>(){

            @Override
            public void doSucess(String response, String... extraDatas) {
                log.i("response:" + response);
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(response);
                    // parseError returns true when ec is zero, negative or absent, so this branch
                    // handles a positive ec and reports it with code 5.
                    if (!parseError(response)) {
                        ChannelSDK.getInstance().onResult(5, "errorcode=" + resultJson.optInt("ec"));
                    } else {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        String code = dataJson.getString("code");
                        String vtoken = dataJson.getString("vtoken");
                        String ucid = dataJson.getString("uid");
                        String token = dataJson.getString("token");
                        String gameId = dataJson.getString("gameid");
                        String name = dataJson.getString("name");
                        log.i( "ucid=" + ucid + ", gameId=" + gameId + "======");
                        LoginResult result = encodeLoginResult(ucid, gameId,name,token, vtoken);
                        // setLoginResult runs before onLoginResult, so listeners woken by the
                        // login already find the stored result that getSign later reads.
                        state = SDKState.StateLogined;
                        ChannelSDK.getInstance().setLoginResult(result);
                        setSessionInvalidListener();
                        setSuspendWindowChangeAccountListener(activity);
                        ChannelSDK.getInstance().onLoginResult(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing data object or key also lands here, because getString and
                    // getJSONObject throw JSONException, and it is reported as code 5.
                    ChannelSDK.getInstance().onResult(5, "json数据格式错误");
                }
            }

            @Override
            public void doFailure(Exception error, int msg) {
                ChannelSDK.getInstance().onResult(5, "登录失败 error=" + msg);
            }

            @Override
            public void doCancel() {
                ChannelSDK.getInstance().onResult(5, "登录失败");
            }

        };
        HttpManagerApi.getInstance().getResponseFromApi(map, url, callback,activity);
        return null;
    }


    /** 支付
     *
     * @param activity
     * @param data
     */
    void pay(Activity activity, PayParams data) {
        log.i( "进行支付---=====");
        try {
            // Checks init, not login, before asking the server for a signed order; code 2 means
            // not initialized and code 0 means no network.
            if (!isInited()) {
                ChannelSDK.getInstance().onResult(2, "The sdk is not inited.");
            } else if (!SDKTools.isNetworkAvailable(activity)) {
                ChannelSDK.getInstance().onResult(0, "The network now is unavailable");
            } else {
                getSign(data, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**获取签名
     *
     * @param data
     * @param activity
     */
    private void getSign(final PayParams data, final Activity activity) {
        log.i( "获取签名=====");
        Map<String, String> map = new HashMap<>();
        // Takes token, uid and gameid from the LoginResult stored by verify, so a verified login
        // must come before payment.
        LoginResult loginResult = ChannelSDK.getInstance().getLoginResult();
        log.i( "gameId=" + loginResult.getGameId());
        map.put("token", loginResult.getToken());
        map.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
        map.put("channelid", channel);
        map.put("uid", loginResult.getUid());
        map.put("gameid",loginResult.getGameId());
        // An empty external string is sent as an empty app_trade_no.
        if(!StringUtils.isEmpty(data.getExtenalString())){
            map.put("app_trade_no", data.getExtenalString());
        }else{
            map.put("app_trade_no", "");
        }
        map.put("productid", data.getProductId());
        map.put("ua", SDKTools.getUserAgentStr(activity));
        String url = "https://game-api.example/game/mchv2/trade/sign";
        log.i("url:" + url);

        HttpCallBack<String> callback = new HttpCallBack<String>(){

            @Override
            public void doSucess(String response, String... extraDatas) {
                log.i("response:" + response);
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(response);
                    // A positive ec from the sign server reports code 11 through onResult rather
                    // than through a PayResult.
                    if (!parseError(response)) {
                        ChannelSDK.getInstance().onResult(11, "errorcode=" + resultJson.optInt("ec"));
                    } else {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        String tradeNo = dataJson.optString("trade_no");
                        // optString and optLong fall back to empty text and 0 when a key is
                        // missing, so a sparse reply still reaches bdSdkPay.
                        long totalFee = dataJson.optLong("total_fee");
                        String externalTradeNo = dataJson.optString("app_trade_no");
                        String name = dataJson.optString("name");
                        String sign = dataJson.optString("sign");
                        log.i("tradeNo=" + tradeNo + ", totalFee=" + totalFee + ", externalTradeNo=" + externalTradeNo + ", sign=" + sign);
                        BDPayParams bdPayParams = new BDPayParams(name,tradeNo, externalTradeNo, totalFee, sign);
                        bdSdkPay(data,bdPayParams,activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply, including a missing data object, becomes pay failure code
                    // 11; a cancelled request below becomes 20.
                    ChannelSDK.getInstance().onPayResult(new PayResult(11, data.getProductId(), data.getExtenalString()));
                }

            }

            @Override
            public void doFailure(Exception error, int msg) {
                PayResult resultCancel = new PayResult(11, data.getProductId(), data.getExtenalString());
                ChannelSDK.getInstance().onPayResult(resultCancel);
            }

            @Override
            public void doCancel() {
                PayResult resultCancel = new PayResult(20, data.getProductId(), data.getExtenalString());
                ChannelSDK.getInstance().onPayResult(resultCancel);
            }

        };
        HttpManagerApi.getInstance().getResponseFromApi(map, url, callback,activity);
    }


    /**百度支付
     *
     * @param data
     * @param bdPayParams
     * @param activity
     */
    private void bdSdkPay(final PayParams data, BDPayParams bdPayParams, Activity activity){
        final PayOrderInfo pInfo = decodePayParams(data, bdPayParams);
        if (pInfo == null) {
            ChannelSDK.getInstance().onResult(2, "The SDK is not inited");
        } else {
            BDGameSDK.pay(pInfo, null, new IResponse<PayOrderInfo>(){

                @Override
                public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                    // Baidu codes map to pay results: 0 (success) to 10, -31 (failure) to 11, -30
                    // (cancel) to 20, and -32 (submitted, outcome unknown) also to 10. Any other
                    // code sends no result.
                    switch (resultCode) {
                        case 0:
                            PayResult result = new PayResult(10, data.getProductId(), data.getExtenalString());
                            ChannelSDK.getInstance().onPayResult(result);
                            break;
                        case -31:
                            PayResult resultFail = new PayResult(11, data.getProductId(), data.getExtenalString());
                            ChannelSDK.getInstance().onPayResult(resultFail);
                            break;
                        case -30:
                            PayResult resultCancel = new PayResult(20, data.getProductId(), data.getExtenalString());
                            ChannelSDK.getInstance().onPayResult(resultCancel);
                            break;
                        case -32:
                            PayResult resultSubmit = new PayResult(10, data.getProductId(), data.getExtenalString());
                            ChannelSDK.getInstance().onPayResult(resultSubmit);
                            log.i( "订单已经提交，支付结果未知");
                            break;
                    }
                }

            });
        }
    }

    private void bdSdkCloseFloatView(final Activity activity){
        BDGameSDK.closeFloatView(activity);
    }

    /**百度 退出
     *
     * @param activity
     */
    void bdSdkExit(Activity activity) {
        log.i( "UC9game 登出======");
        // State is reset before Baidu's exit flow starts; code 16 is sent only when Baidu confirms
        // the game exit.
        state = SDKState.StateDefault;
        BDGameSDK.gameExit(activity, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                ChannelSDK.getInstance().onResult(16,"百度退出了");
            }
        });
    }


    String getChannel() {
        return channel;
    }

    boolean isInited() {
        // True from StateInited onward, including while logging in or logged in.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    boolean isLogined() {
        // Only StateLogined, the last state, satisfies this.
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**解析错误结果
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private boolean parseError(String result) throws JSONException {
        // Parses the reply a second time and treats an ec of 0 or below, or a missing ec (read as
        // 0), as success; callers branch on true as the good case.
        JSONObject resultJson = new JSONObject(result);
        return resultJson.optInt("ec") <= 0;
    }


    /** 账号切换
     *
     * @param activity
     */
    public void accountSwitch(final Activity activity) {
        // Sets Baidu's account-change listener and is called from every init. Any code first sets
        // StateLogin. Then -21 reports failure 5 and stays there, -20 restores StateLogined, and 0
        // verifies the new token, whose success sets StateLogined.
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {

                state = SDKState.StateLogin;
                switch (resultCode) {
                    case -21:
                        ChannelSDK.getInstance().onResult(5, "百度切换账号失败");
                        break;
                    case -20:
                        state = SDKState.StateLogined;
                        break;
                    case 0:
                        String token = BDGameSDK.getLoginAccessToken();  // 获取Token
                        verify(token, activity);
                        break;
                }
            }
        });

    }

}
