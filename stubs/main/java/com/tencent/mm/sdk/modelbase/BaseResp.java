package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (old package, not served): WeChat's answer to a request. */
public abstract class BaseResp {
	public interface ErrCode {
		/**
		 * The SDK also names the failure codes, such as ERR_USER_CANCEL (-2) and ERR_AUTH_DENIED
		 * (-4).
		 */
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();
}
