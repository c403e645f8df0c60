package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WeChat's SDK (old package, not served), a sign-in, share and billing service.
 * registerApp succeeds; WeChat counts as installed and supported only when its package is on the
 * device; sendReq keeps each request in sentRequests and returns true. Nothing answers by itself:
 * WeChat's answers reach the app through WXHelper.handleResp, as its WeChat entry activity passes
 * them.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, String appid, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appid) {
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
