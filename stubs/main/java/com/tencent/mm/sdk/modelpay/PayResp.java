package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for WeChat's SDK (old package, not served): a payment's answer, type 5. */
public class PayResp extends BaseResp {
	public int getType() {
		return 5;
	}
}
