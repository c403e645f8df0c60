/*
 * Shared error codes and their user-facing messages, held as interface constants. Codes in the
 * 40xxx range pair with an EMSG_ message where one exists; CLIENT_NET and CLIENT_OTHER have none.
 * The SERVER_ codes in the 30xxx range and SDCARD_ERROR carry no message here.
 */
package com.talvetra.game.video.sdk.log;

public interface MDKError {

    public static final String EMSG_UNKNOWN = "请求失败，请重试";
    public static final int CLIENT_UNKNOWN = 40100;

    public static final String EMSG_AUTH = "权限验证失败";
    public static final int CLIENT_AUTH_UNKNOWN = 40102;

    public static final String EMSG_JSON = "JSON数据解析失败";
    public static final int CLIENT_JSONFORMAT = 40104;

    public static final String EMSG_PARAME = "客户端参数设置错误";
    public static final int CLIENT_PARAMETERS = 40105;

    public static final String EMSG_NETWORK_UNAVAILABLE = "当前网络不可用，请检查";
    public static final int CLIENT_NETWORK_UNFIND = 40106;

    public static final String EMSG_HTTP_STATUSERROR = "网络请求失败，请稍后重试";
    public static final int CLIENT_HTTP_STATUSERROR = 40107;

    public static final String EMSG_APPLICATION_CONTEXT = "程序上下文为空";
    public static final int APPLICATION_CONTEXT = 40230;

    public static final String EMSG_NOT_PROVICER = "不支持当前拍摄模式";
    public static final int CLIENT_NOT_PROVIDER = 40231;

    /**
     * CLIENT_NET has no message constant of its own.
     */
    public static final int CLIENT_NET = 40200;

    public static final String EMSG_REQUEST_TIMEOUT = "网络请求超时";
    public static final int CLIENT_TIMEOUT = 40210;

    public static final String EMSG_SSL = "网络认证失败，请确认手机时间正确";
    public static final int CLIENT_SSL = 40211;

    /**
     * EMSG_SSL_SECURITY has no code constant; CLIENT_SSL is paired with EMSG_SSL above.
     */
    public static final String EMSG_SSL_SECURITY = "网络安全验证失败，请稍后重试";

    public static final int CLIENT_OTHER = 40201;

    /**
     * Server-side codes come without message text, so any text for them has to come from
     * elsewhere.
     */
    public static final int SERVER_TOKEN_EXPIRED = 30002;
    public static final int SERVER_REMOVE_AUTH = 30007;
    public static final int SERVER_PARAME = 30101;
    public static final int SERVER_PAY_PARAME = 30214;

    public static final int SERVER_TOKEN_INVALIDATE = 30001;

    public static final int SDCARD_ERROR = 40219;

}
