/*
 * Checks the server for an SDK update and turns the answer into either a direct login or an update
 * dialog. checkSDKUpdate starts an MDKOperateTask, whose executeTask runs checkUpadateClose to
 * post the request and parse the JSON into an UpdateInfo. onTaskSuccess then hands that to
 * dealUpdate, which either logs in or calls showUpdateDialog. A forced update downloads on a new
 * thread with a progress bar inside the dialog, while an optional one hands the link to
 * DownLoadService and goes on to login. Each dialog path ends in userComponent.login() or a code 5
 * result on ChannelSDK.
 */
package com.talletra.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletra.exception.MDKException;
import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.IUser;
import com.talletra.sdk.bean.UpdateInfo;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新部分
 * 
 */
public class UpdateApi extends BaseAPI {

	private Log4Android log = new Log4Android("UpdateApi");
	/**
	 * Guards against repeated taps on the download button. It is a single field on this instance,
	 * so every dialog this object shows shares it, and it is cleared only when a forced download
	 * cannot start or throws.
	 */
	private boolean isOnClick = false;

	/**
	 * 检查sdk更新
	 * 
	 * @param userComponent
	 *            可以为空
	 */
	public void checkSDKUpdate(Activity activity, String iconName,IUser userComponent) {
		// The check runs as a background task, so this method returns before any response arrives;
		// the result reaches dealUpdate later through MDKOperateTask.onTaskSuccess.
		new MDKOperateTask<Object>(activity, Constant.CB_CHECKUPDATE, iconName, userComponent).executeTaskPool();
		log.i("checkSDKUpdate======");
	}

	/**
	 * An update value of "1" means no update is needed and goes straight to login, while "2" opens
	 * a dialog whose mode comes from must ("1" optional, "2" forced). Any other update value, an
	 * empty must or any other must value shows nothing and calls neither login nor onResult.
	 */
	private void dealUpdate(final Activity activity, UpdateInfo updatInfo,
			final String iconName,final IUser userComponent) {
		String update = updatInfo.getUpdate();
		if (!StringUtils.isEmpty(update)) {
			if (update.equals("1")) {
				log.i("不需要更新======");
				// userComponent may be null, as the javadoc above allows; in that case ChannelSDK
				// receives code 5 instead of a login.
				if (userComponent != null) {
					userComponent.login();
				} else {
					ChannelSDK.getInstance().onResult(5,
							"登录失败");
				}
			} else if (update.equals("2")) {
				log.i("需要更新======");
				String must = updatInfo.getMust();
				String[] contents = updatInfo.getContent();
				final String updateLink = updatInfo.getLink();
				final String appName = updatInfo.getAppName();
				if (!StringUtils.isEmpty(must)) {
					// Joins the change lines with a newline after each one. For content ["a","b"]
					// the text becomes "a\nb\n", and a null or empty array leaves it empty.
					String content = "";
					if (contents != null && contents.length > 0) {
						for (int i = 0; i < contents.length; i++) {
							content += (contents[i] + "\n");
						}
					}
					// 非强制更新
					if (must.equals("1")) {
						showUpdateDialog(activity, false, content, updateLink,
								iconName, appName, userComponent);
						// 强制更新
					} else if (must.equals("2")) {
						showUpdateDialog(activity, true, content, updateLink,
								iconName, appName, userComponent);
					}
				}
			}
		}
	}

	/**
	 * Builds the dialog from a style, layout and view ids looked up by name through MResource.
	 * When isMustUpdate is true the cancel button is hidden and the dialog cannot be cancelled, so
	 * downloading is the only choice; otherwise cancel dismisses it and continues to login.
	 */
	@SuppressLint("NewApi")
	private void showUpdateDialog(final Activity activity,
			final boolean isMustUpdate, String updateItem,final String updateUrl,
			final String iconName,final String appName,final IUser userComponent) {
		final Dialog dialog = new Dialog(
				activity,
				MResource.getIdByName(activity, "style",
						"channel_update_dialog"));
		View view = LayoutInflater.from(activity).inflate(
				MResource.getIdByName(activity, "layout",
						"channel_dialog_upload"), null);
		TextView mdk_tv_update = (TextView) view.findViewById(MResource.getIdByName(activity, "id","mdk_tv_update"));
		final ProgressBar progressBar = (ProgressBar) view.findViewById(MResource.getIdByName(activity, "id","mdk_processBar"));
		// The bar stays hidden until a forced download starts.
		progressBar.setVisibility(View.GONE);
		mdk_tv_update.setText(updateItem);
		LinearLayout ll_ok = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id","ll_ok"));
		LinearLayout ll_cancel = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id","ll_cancel"));
		if(isMustUpdate){
			ll_cancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
		}else{
			ll_cancel.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);
		}
		ll_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.i("开始下载=====");
				if (isOnClick) {// 防止多次操作
					return;
				}
				isOnClick = true;
				// For a forced update the dialog stays open while the download thread drives
				// progressBar and dialog. For an optional one the dialog closes, DownLoadService
				// downloads in the background, and login proceeds at once without waiting.
				if (isMustUpdate) {
					progressBar.setVisibility(View.VISIBLE);
					// getFile returns null when external storage is unavailable.
					File file = getFile(updateUrl);
					if (file != null) {
						// The download runs off the UI thread. On MDKException the guard is
						// cleared so the user can tap again, and code 5 is reported.
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									DownLoadHttpManager downLoadHttpManager = new DownLoadHttpManager();
									downLoadHttpManager.downloadFileWithProgress(updateUrl, file, progressBar,dialog, activity);
								} catch (MDKException e) {
									e.printStackTrace();
									isOnClick = false;
									ChannelSDK.getInstance().onResult(5, "登录失败");
								}
							}
						};
						thread.start();
					} else {// SD卡不可用时无法下载，可再次点击
						isOnClick = false;
						progressBar.setVisibility(View.GONE);
						ChannelSDK.getInstance().onResult(5, "登录失败");
					}
				} else {
					dialog.dismiss();
					Intent downService = new Intent(activity,
							DownLoadService.class);
					downService.putExtra("link", updateUrl);
					downService.putExtra("pics", iconName);
					downService.putExtra("app_name", appName);
					activity.startService(downService);
					if (userComponent != null) {
						userComponent.login();
					} else {
						ChannelSDK.getInstance().onResult(5,"登录失败");
					}
				}
			}
		});

		// Only reachable for optional updates, since the cancel button is hidden when the update
		// is forced.
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (userComponent != null) {
					userComponent.login();
				} else {
					ChannelSDK.getInstance().onResult(5,"登录失败");
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Background task selected by typeValue; only Constant.CB_CHECKUPDATE does work here.
	 * executeTask stores the parsed answer in result and returns null, so onTaskSuccess reads the
	 * field rather than its argument.
	 */
	private class MDKOperateTask<T> extends BaseTask<Object, Object, Void> {
		String iconName;
		IUser userComponent;
		T result = null;
		HttpCallBack<T> callBack = null;
		int typeValue = 0;

		public MDKOperateTask(Context context, int typeValue, String iconName,IUser userComponent) {
			super(context);
			this.typeValue = typeValue;
			this.iconName = iconName;
			this.userComponent = userComponent;
		}

		@Override
		protected void onPreTask() {
		}

		@Override
		protected Void executeTask(Object... params) throws MDKException {
			switch (typeValue) {
			case Constant.CB_CHECKUPDATE:
				// The context is cast back to Activity here and in onTaskSuccess, so the task must
				// be built with an Activity, as checkSDKUpdate does.
				result = (T) checkUpadateClose(((Activity) getContext()));
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onTaskSuccess(Void params) {
			if (typeValue == Constant.CB_CHECKUPDATE) {
				Activity activity = (Activity) getContext();
				dealUpdate(activity, (UpdateInfo) result, iconName, userComponent);
			} else {
				if (callBack != null) {
					callBack.doSucess(result);
				}
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// Errors go to the base handler only while a context is still present.
			if (getContext() != null) {
				super.onTaskError(e);
			}
		}

		@Override
		protected void onTaskFinish() {
			// Announces the end of an update check with an action built from the package name, a
			// dot and Constant.ACTION_UPDATE_FINISH.
			if (typeValue == Constant.CB_CHECKUPDATE) {
				Intent broadcast = new Intent();
				broadcast.setAction(SDKTools.getPackageName(getContext())+ "." + Constant.ACTION_UPDATE_FINISH);
				getContext().sendBroadcast(broadcast);
			}
		}
	}

	/**
	 * Posts appid, the value from StringUtils.getStricket, the "market" meta-data as channelid and
	 * the user agent, then reads the "data" object. Only update is always set, and optString gives
	 * an empty string when it is absent. must, version, link, app_name and content are set only
	 * when present. A missing "data" object or a malformed body becomes an MDKException with
	 * MDKError.CLIENT_JSONFORMAT.
	 */
	private UpdateInfo checkUpadateClose(final Activity activity)throws MDKException {
		UpdateInfo updateInfo = new UpdateInfo();
		String appid = ChannelSDK.getInstance().getSDKVersionInfo().appid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appid);
		params.put("ticket", StringUtils.getStricket());
		params.put("channelid", SDKTools.getMetaData(activity.getApplicationContext(), "market"));
		params.put("ua", SDKTools.getUserAgentStr(activity));
		String resultString = doPost("https://game-api.example/game/mchv2/update/index",params);
		try {
			JSONObject updateObject = new JSONObject(resultString);
			JSONObject dataObject = updateObject.getJSONObject("data");
			updateInfo.setUpdate(dataObject.optString("update"));
			if (dataObject.has("must")) {
				updateInfo.setMust(dataObject.optString("must"));
			}
			if (dataObject.has("version")) {
				updateInfo.setVersion(dataObject.optString("version"));
			}
			if (dataObject.has("link")) {
				updateInfo.setLink(dataObject.optString("link"));
			}
			if (dataObject.has("app_name")) {
				updateInfo.setAppName(dataObject.optString("app_name"));
			}
			if (dataObject.has("content")) {
				JSONArray jsonArray = dataObject.optJSONArray("content");
				String[] contents = toJavaArray(jsonArray);
				updateInfo.setContent(contents);
			}
			return updateInfo;
		} catch (JSONException e) {
			log.d("checkUpadateClose=" + MDKError.CLIENT_JSONFORMAT);
			log.d("checkUpadateClose=" + MDKError.EMSG_JSON);
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, MDKError.EMSG_JSON,e);
		}
	}

	/**
	 * Joins the external storage root with DownLoadService.getFilePath(link). It returns null when
	 * there is no storage, and the caller treats that as a failure the user can retry.
	 */
	private File getFile(final String link) {// 获取下载保存的文件
		boolean isExistSDCard = DownLoadService.isExternalAvaliable();
		if (!isExistSDCard) {// 如果SDKcard不可用
			return null;
		} else {
			File downLoadFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),DownLoadService.getFilePath(link));
			return downLoadFile;
		}
	}

}
