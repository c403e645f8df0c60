package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (old package, not served): a request to WeChat. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
