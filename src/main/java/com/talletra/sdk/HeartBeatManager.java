/*
 * Reports online time by posting a heartbeat to a server on a repeating timer while the app is in
 * the foreground. One shared instance owns a one-thread scheduler and a task that calls
 * updateHeartBeat each period; startHeartBeat and stopHeartBeat create and tear these down
 * together. A static screen on/off receiver, registered when the class loads, stops the timer on
 * screen off and starts it again on screen on. A failed post stops the timer and, depending on its
 * error code, either restarts it or unregisters the receiver.
 */
package com.talletra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talletra.exception.MDKException;
import com.talletra.http.BaseAPI;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 统计在线时长,每1分钟发一次统计数据
 */
class HeartBeatManager extends BaseAPI {

	private static final int DEFAULT_PERIOD = 1; // 默认周期1分钟 心跳间隔
	static Log4Android log = new Log4Android("HeartBeatManager");
	/**
	 * Static, but set by the constructor from SDKTools.activity; used for the foreground check and
	 * the "market" metadata lookup.
	 */
	private static Context mContext = null;

	/**
	 * Period in minutes, used both as the first delay and as the gap between runs.
	 */
	private int mPeriod = DEFAULT_PERIOD;
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd dd:mm:ss");
	/**
	 * Set by startHeartBeat and cleared by stopHeartBeat; while true, setHeartBeatPeriodMinutes is
	 * ignored.
	 */
	private boolean mStarted = false;
	private ScheduledExecutorService scheduler = null;
	private Runnable beeper = null;

	private int count = 0;

	/**
	 * Holder idiom: the instance is built on the first getInstance call and captures
	 * SDKTools.activity as it is at that moment.
	 */
	private static class HolderClass {
		private final static HeartBeatManager instance = new HeartBeatManager(SDKTools.activity);
	}

	public static HeartBeatManager getInstance() {
		return HolderClass.instance;
	}

	private HeartBeatManager(Context context) {
		mContext = context;
		count = 0;

	}

	/**
	 * 设置提交数据的时间，单位为分钟
	 * 
	 * @param minutes
	 */
	public void setHeartBeatPeriodMinutes(int minutes) {
		// A new period only takes effect on the next startHeartBeat after a stop, since a running
		// task was already scheduled with the old one.
		if (!mStarted) {
			mPeriod = minutes;
		}
	}

	private static boolean isReceiver = false;

	/**
	 * 心跳任务两种状态，锁屏和开屏,然后根据程序在前台后台状态设置统计数据,前台一分钟一次统计提交,后台不提交数据
	 */
	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// 屏幕锁屏时暂停统计
				log.i("锁屏=======");
				HeartBeatManager.getInstance().stopHeartBeat();
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// 屏幕打开时重新开始统计
				log.i("打开锁屏=======");
				HeartBeatManager.getInstance().startHeartBeat();
			}

		}
	};

	// 必须在receiver初始化之后注册
	static {
		// Runs once per class load; if SDKTools.activity is null at that point, registration is
		// skipped and nothing here tries again.
		if (!isReceiver) {
			registerScreenActionReceiver();
		}
	}

	///////////////////////////////////// 创建统计任务 /////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 开服开启行为统计心跳包计时任务
	 */
	synchronized void startHeartBeat() {
		mStarted = true;
		// Double-checked creation of the single-thread scheduler; the method already locks the
		// instance and the inner block also locks the class.
		if (scheduler == null) {
			synchronized (HeartBeatManager.class) {
				if (scheduler == null) {
					log.i("创建scheduler=====");
					scheduler = Executors.newScheduledThreadPool(1);
				}
			}
		}
		// Scheduling happens only when no task exists, so repeated start calls while running add
		// no second task; stopHeartBeat clears beeper so the next start schedules afresh.
		if (beeper == null) {
			log.i("创建 runner====");
			beeper = new Runnable() {
				public void run() {
					try {
						// 更新在线时长信息。--------------------------------begin
						count++;
						updateHeartBeat();
						// 更新在线时长信息。--------------------------------end
					} catch (MDKException e) {
						// Shutting down the scheduler from its own task lets this run finish but
						// cancels later runs. The three codes below also drop the screen receiver,
						// so screen-on no longer restarts the timer; any other code restarts at
						// once with a fresh scheduler and task.
						stopHeartBeat(); // 停止任务
						int code = e.getErrorCode();
						if (code == 20403 || code == 30002 || code == 30101) {
							unregisterScreenActionReceiver(); // 取消注册
						} else {
							getInstance().startHeartBeat();
						}
						e.printStackTrace();
					}

				}
			};

			// 第一个参数，是线程首先运行的等待延时，第三个参数，是每次运行间隔时间，单位秒
			// 获取到从外部设置的分钟数
			int startTime = mPeriod * 60;
			int each = mPeriod * 60;
			// Fixed delay: with the default period of 1, the first post comes 60 seconds after
			// start and each later one 60 seconds after the previous run ends. A period of 0 or
			// less gives a non-positive delay, which this call rejects with
			// IllegalArgumentException.
			scheduler.scheduleWithFixedDelay(beeper, startTime, each, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止行为统计心跳包计时器任务
	 */
	synchronized void stopHeartBeat() {
		// A no-op when no scheduler exists.
		if (scheduler != null) {
			scheduler.shutdown();
			mStarted = false;
			beeper = null;
			scheduler = null;
		}
	}

	/**
	 * 更新心跳数据
	 * 
	 * @throws MDKException
	 */
	String updateHeartBeat() throws MDKException {
		String result = "";
		// 这里是每一次执行任务都会判断程序是否在前台
		if (SDKTools.isAppOnForeground(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			String channelid = SDKTools.getMetaData(mContext.getApplicationContext(), "market");
			params.put("channelid", channelid);
			// uid, game id and token come from the ChannelSDK login result and are read again for
			// each post.
			params.put("uid", ChannelSDK.getInstance().getLoginResult().getUid());
			params.put("appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
			params.put("gameid", ChannelSDK.getInstance().getLoginResult().getGameId());
			params.put("token", ChannelSDK.getInstance().getLoginResult().getToken());
			params.put("ua", SDKTools.getUserAgentStr(SDKTools.activity));
			log.i("程序在前台，提交统计时长的心跳，一分钟一次请求。。。。。");
			String url = "https://game-api.example/game/mchv2/dc/heartbeat";
			// An MDKException from doPost reaches the task's handler in startHeartBeat.
			result = doPost(url, params);
		} else {
			log.i("程序在后台，不进行提交数据======");
		}
		return result;
	}

	/**************************************************** 注册和取消注册 **********************************************************************************************************/
	/**
	 * 注册App监听手机锁屏和解锁广播
	 */
	private static void registerScreenActionReceiver() {
		final Context context = SDKTools.activity;
		if (null != context && null != receiver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(receiver, intentFilter);
			// Set only when a non-null context actually registered the receiver.
			isReceiver = true;
		}
	}

	/**
	 * 反注册App监听手机锁屏和解锁广播
	 */
	private static void unregisterScreenActionReceiver() {
		final Context context = SDKTools.activity;
		if (null != context && null != receiver) {
			context.unregisterReceiver(receiver);
			isReceiver = false;
		}
	}
	/**************************************************** 注册和取消注册 **********************************************************************************************************/
}
