/*
 * Error codes and user-facing messages for the SDK's networking. Client-side codes fall in the
 * 40xxx range, codes returned by the server in the 30xxx range with payment failures in 30210 to
 * 30218, and message strings are paired with codes, such as EMSG_REQUEST_TIMEOUT with
 * CLIENT_TIMEOUT.
 */
package com.talletra.http;

interface MDKError {
	// 客户端错误码
	int CLIENT_UNKNOWN = 40100;
	int CLIENT_AUTH_REPEAT = 40101;
	int CLIENT_AUTH_UNKNOWN = 40102;
	int CLIENT_AUTH_SSO_FAILED = 40103;
	int CLIENT_JSONFORMAT = 40104;// JSON解析失败
	int CLIENT_PARAMETERS = 40105;// 客户端参数设置错误
	int CLIENT_NETWORK_UNFIND = 40106;// 当前网络不可用，请检查
	int CLIENT_HTTP_STATUSERROR = 40107;// 网络请求失败，请稍后重试

	int CLIENT_INSTANLL_NOT = 40108;// 未安装客户端

	int CLIENT_BIND = 40110;// 使用正式账号登录时不能调用绑定
	int CLIENT_LOGIN_FAIL = 40111;// 登录失败

	int CLIENT_FRIEND_TRADE = 40323;
	int CLIENT_PAY_START = 40325;

	int CLIENT_GUEST_USER = 40213;// 游客账号
	int CLIENT_VERSION = 40212;// 版本问题

	/**
	 * DownLoadHttpManager uses this code with EMSG_REQUEST_TIMEOUT when a read times out.
	 */
	int CLIENT_TIMEOUT = 40210;// 网络超时
	int CLIENT_SSL = 40211;// SSL错误
	int CLIENT_NET = 40200;// 网络错误
	int CLIENT_NORMAL_BIND = 40214;// 未绑定的普通账号不能调用绑定接口
	int CLIENT_OTHER = 40201;// 其他网络错误

	int CLIENT_WEB_PAY_FAIL = 40500;// 网页支付失败

	// 服务器返回的错误码
	int SERVER_TOKEN_EXPIRED = 30002;
	int SERVER_TOKEN_INVALIDATE = 30001;
	int SERVER_SESSION_INVALIDATE = 30005;
	int SERVER_SSO_FAILED = 30003;
	int SERVER_SSO_PARAME = 30004;
	int SERVER_API_AUTH = 30006;
	int SERVER_OTHER = 30400;

	int SERVER_PARAME = 30101;// 请求参数有误

	int SERVER_BLOCK = 30201;

	int SERVER_FAILED = 30500;// 服务器错误

	// 支付失败
	int SERVER_PAYING = 30210;// 当前正在支付
	int SERVER_PAY_FAILED = 30211;// 当前订单支付失败
	int SERVER_PAY_PRODUCT_NOTEXIST = 30212;// 请求充值产品不存在
	int SERVER_PAY_LOWBALANCE = 30213;// 支付余额不足
	int SERVER_PAY_PARAME = 30214;// 参数有误
	int SERVER_PAY_OTHER = 30215;// 其他原因支付失败
	int SERVER_PAY_SIGN = 30216;
	int SERVER_PAY_VERIFY = 30217;
	int SERVER_PAY_CHECK = 30218;

	String EMSG_SSL = "网络认证失败，请确认手机时间正确";
	String EMSG_SSL_SECURITY = "网络安全验证失败，请稍后重试";// 安全验证异常
	/**
	 * Same text as EMSG_PARAME.
	 */
	String EMSG_VERSION = "客户端参数设置错误";
	String EMSG_GUEST_MSG_PROFILE = "您还是临时帐号，无法访问个人资料";
	String EMSG_GUEST_MSG_MOMOBA = "您还是临时帐号，无法进入陌陌吧";
	String EMSG_GUEST_MSG_GROUP = "您还是临时帐号，无法访问群组资料";
	String EMSG_PARAME = "客户端参数设置错误";
	String EMSG_LOGIN_FAIL = "停服公告";
	String EMSG_CLIENT_BINF = "正式账号登录不能调用绑定接口";
	String EMSG_NORMAL_BIND = "非一键登录未绑定账户不能调用绑定接口";
	String EMSG_CLIENT_INSTANLL_NOT = "为安装陌陌客户端";
	String EMSG_AUTH = "权限验证失败";
	String EMSG_HTTP_STATUSERROR = "网络请求失败，请稍后重试";
	String EMSG_NETWORK_UNAVAILABLE = "当前网络不可用，请检查";

	String EMSG_JSON = "服务器数据解析失败";
	String EMSG_BIND_FAIL_1 = "绑定失败，陌陌账号已绑定，请更换陌陌账号";
	String EMSG_BIND_FAIL = "绑定失败，该游客账号已被绑定";
	String EMSG_REQUEST_TIMEOUT = "网络请求超时";
	String EMSG_UNKNOWN = "请求失败，请重试";

	/**
	 * Result codes for share, bind and push failures, all in the 30xxx range.
	 */
	int SHARE_RESULT_FAIL = 30600;
	int BIND_FAILED = 30020;// 游客绑定失败
	int BIND_FAILED_1 = 30008;
	int PUSH_RESULT_FAIL = 30700;

}
