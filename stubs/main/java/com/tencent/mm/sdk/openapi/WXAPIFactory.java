package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WeChat's SDK (old package, not served), a sign-in, share and billing service.
 * registerApp succeeds; WeChat counts as installed and supported only when its package is on the
 * device; sendReq keeps each request in sentRequests and returns true. Nothing answers by itself:
 * the WeChat app answers by starting the app's entry activity with the intent that answerIntent
 * makes, and handleIntent reads that answer back out and passes it to the handler's onResp.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<BaseReq>();
	private static final String TYPE = "wechat_answer_type";
	private static final String ERR_CODE = "wechat_answer_err_code";
	private static final String ERR_STR = "wechat_answer_err_str";
	private static final String CODE = "wechat_answer_code";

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

			// Follows installation alone; the SDK also checks that WeChat's version supports the
			// API.
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			// Only records the request, whereas the SDK opens WeChat with it.
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				switch (intent == null ? 0 : intent.getIntExtra(TYPE, 0)) {
				case 1:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					resp = auth;
					break;
				case 2:
					resp = new SendMessageToWX.Resp();
					break;
				case 5:
					resp = new PayResp();
					break;
				default:
					return false;
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/**
	 * The WeChat app's side: the intent it starts the app with to answer a request, to the app's
	 * wxapi.WXPayEntryActivity for a pay answer and to its wxapi.WXEntryActivity otherwise.
	 */
	public static Intent answerIntent(Context context, BaseResp resp) {
		String entry = resp.getType() == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
		Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + entry)
				.putExtra(TYPE, resp.getType()).putExtra(ERR_CODE, resp.errCode).putExtra(ERR_STR, resp.errStr);
		if (resp instanceof SendAuth.Resp) {
			intent.putExtra(CODE, ((SendAuth.Resp) resp).code);
		}
		return intent;
	}
}
