/*
 * Static Android helpers that read device, network, package and clipboard state for the SDK. A
 * shared static Activity stored by init is used by the no-argument isNetworkAvailable and by
 * getPreference, so init must run first or those calls return false or null. The other helpers
 * take their own Activity or Context. getUserAgentStr puts several of these helpers together: it
 * builds one JSON string from the version code, manifest meta-data, the network class, device ids
 * from DeviceIdUtils and the game server from ChannelStatistics.
 */
package com.talletra.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talletra.sdk.VersionInfo;
import com.talletra.sdk.components.ChannelStatistics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SDKTools {

	/**
	 * Shared Activity set only by init; it stays null until then, so the methods that rely on it
	 * fall back to false or null.
	 */
	public static Activity activity = null;

	public static void init(Activity context) {
		activity = context;
	}

	/**
	 * 获取MAC地址
	 * 
	 * @return MAC地址
	 */
	public static String getMacAddress(Activity context) {
		// Starts as an empty string and stays so when Wi-Fi is unavailable, so callers always get
		// a non-null result.
		String mac = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			mac = info.getMacAddress();
			if (mac == null || mac.equals("")) {
				mac = "";
			}
		}
		return mac;
	}

	public static boolean isNetworkAvailable(Activity context) {
		boolean bisConnFlag = false;
		// With no active network, getActiveNetworkInfo gives null and isAvailable throws; the
		// catch keeps the flag false, so "no network" and "error" look the same to callers.
		try {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			bisConnFlag = network.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bisConnFlag;
	}
	/**
	 * Same check as the Activity overload but uses the static activity; before init the null field
	 * throws inside the try and the result is false.
	 */
	public static boolean isNetworkAvailable() {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			bisConnFlag = network.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bisConnFlag;
	}

	/**
	 * 判断字符串为空或为NULL
	 * 
	 * @param str
	 * @return 如果为空则返回true,不为空返回false
	 */
	public static boolean isNullOrEmpty(String str) {
		// Whitespace counts as empty, so "   " returns true, while " a " returns false.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 获取assets的文本文件内容
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	public static String getAssetConfigs(Context context, String file) {
		InputStreamReader read = null;
		BufferedReader reader = null;
		String configs = null;
		try {
			read = new InputStreamReader(context.getAssets().open(file));
			reader = new BufferedReader(read);
			StringBuilder sb = new StringBuilder();
			String tmp;

			// readLine drops line terminators and nothing is appended in their place, so a file
			// holding "a\nb" comes back as "ab".
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp);
			}
			// Reached only if the whole file was read; any failure leaves configs null, which is
			// what callers get.
			configs = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return configs;
	}

	/**
	 * 获取assets的txt文件的配置信息
	 * 
	 * @param context
	 *            上下文
	 * @param file
	 *            配置文件
	 * @return 无内容返回<code>null</code>。
	 */
	public static Map<String, String> getAssetPropConfig(Context context, String file) {
		InputStreamReader read = null;
		BufferedReader reader = null;
		Map<String, String> configs = null;
		try {
			read = new InputStreamReader(context.getAssets().open(file));
			reader = new BufferedReader(read);
			Properties prop = new Properties();

			// Parsed with java.util.Properties rules, so comment lines and key=value or key:value
			// pairs are handled by the library.
			prop.load(reader);
			Iterator<String> itor = prop.stringPropertyNames().iterator();
			configs = new HashMap<String, String>();
			while (itor.hasNext()) {
				String key = itor.next().trim();
				String value = prop.getProperty(key).trim();
				// Keys are trimmed before insertion, so if two keys become equal after trimming,
				// only the first one seen is kept.
				if (!configs.containsKey(key)) {
					configs.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or parsing yields null rather than a partial map, whereas
			// an empty file yields an empty map.
			configs = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return configs;
	}

	/**
	 * 获取当前应用的meta-data
	 * 
	 * @param activity
	 * @param key
	 * @return 不存在该属性则返回""。
	 */
	public static String getMetaData(Activity activity, String key) {

		String value = "";

		try {

			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			// If the manifest has no meta-data, metaData is null and the resulting exception is
			// caught, so the result stays "".
			if (appInfo != null && appInfo.metaData.containsKey(key)) {
				// Concatenating onto "" turns any meta-data type into text, so an integer entry
				// 100 comes back as "100".
				value += appInfo.metaData.get(key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/**
	 * 获取当前应用的meta-data
	 * 
	 * @param mContext
	 * @param key
	 * @return 不存在该属性则返回""。
	 */
	public static String getMetaData(Context mContext, String key) {
		String value = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			// Diagnostic output goes to standard output before the lookup, and the else branch
			// below also prints when the key is absent.
			System.out.print("getMetaData  packageName = " + packageName + ", packageManager = " + packageManager.toString());
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData.containsKey(key)) {
				value += appInfo.metaData.get(key);
			} else {
				System.out.println("appInfo 为空=====");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 获取包名
	 * 
	 * @param mContext
	 * @return 为空则返回null
	 */
	public static String getPackageName(Context mContext) {
		// Stays null only when no Context is given.
		String packageName = null;
		if (mContext != null) {
			packageName = mContext.getPackageName();
		}
		return packageName;
	}

	/**
	 * 获取当前app 版本号
	 * 
	 * @param activity
	 * @return
	 */
	public static int getVersionCode(Activity activity) {

		try {

			// -1 serves as the failure value both for a null activity and for a missing package.
			if (activity == null) {
				return -1;
			}

			PackageInfo info = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(),

			0);

			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			// do nothing
		}

		return -1;
	}

	/**
	 * 拷贝到剪贴板
	 * 
	 * @param activity
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipBoard(final Activity activity, final String text) {
		// The clipboard write is posted to the UI thread, so it may finish after this method
		// returns.
		activity.runOnUiThread(new Runnable() {

			@Override
			@SuppressLint("NewApi")
			public void run() {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
			}
		});

	}

	/**
	 * 获取可复制到剪贴板的内容
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getSystemKeyboard(final Activity activity) {
		String str = "";
		// The clipboard read is wrapped in a FutureTask so it can run on the UI thread while the
		// caller waits for its value.
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			@SuppressLint("NewApi")
			public String call() throws Exception {
				String str = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clip.hasText()) {

						str = clip.getText().toString();
					}

				}
				return str;
			}

		});

		// Called from the UI thread, runOnUiThread runs the task at once; from any other thread,
		// the get below blocks until the UI thread has run it.
		activity.runOnUiThread(futureResult);

		try {
			// If the wait is interrupted or the read throws, the error is printed and the empty
			// string is returned.
			str = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 获取user-agent字段
	 * 
	 * @param activity
	 * @return
	 */
	public static String getUserAgentStr(Activity activity) {
		JSONObject json = new JSONObject();
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(activity);
		try {
			// 获取SDK版本号
			json.put("sversion", VersionInfo.MDKVersionCode);
			// 获取游戏版本号
			json.put("gversion", getVersionCode(activity));
			// 获取自定义的client值
			json.put("client", "android");
			// 获取Android版本号
			json.put("rom", Build.VERSION.SDK_INT);

			// The market value is "" when the manifest has no "market" meta-data.
			json.put("market", SDKTools.getMetaData(activity.getApplicationContext(), "market"));
			// 获取设备ID 存在SharedPreferences中
			String uid = deviceIdUtils.getDeviceIdSP();
			json.put("uid", uid);
			// 获取设备ID 存在手机内部
			String kid = deviceIdUtils.getDeviceIdFile();
			json.put("kid", kid);

			json.put("model", Build.MODEL);
			// 获取网络类型
			String nw = getNetWorkClass(activity);
			json.put("network", nw);

			// A missing game-server provider is sent as "1", while a provider that returns null is
			// sent as "".
			if (ChannelStatistics.getInstance().getGameServer() != null) {
				String gameServer = ChannelStatistics.getInstance().getGameServer().gameServer();
				if (gameServer != null) {
					json.put("gameserver", gameServer);
				} else {
					json.put("gameserver", "");
				}
			} else {
				json.put("gameserver", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any JSONException stops filling the object, so the returned string holds only the keys
		// added before the failure.
		return json.toString();
	}

	/**
	 * 获取当前连接网络类型 WIFI,mobile
	 * 
	 * @param activity
	 * @return
	 */
	private String getNetWorkType(Activity activity) {
		// Gives "wifi" or "mobile", and null for no activity, no active network or any other
		// connection type.
		String netWorkType = null;
		if (activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netWorkType = "wifi";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netWorkType = "mobile";
				}
			}
		}
		return netWorkType;
	}

	/**
	 * 获取当前连接网络类型 WIFI,2g,3g,4g
	 * 
	 * @param context
	 * @return
	 */
	private static String getNetWorkClass(Context context) {
		// Unlike getNetWorkType, mobile connections are refined by subtype into "2g", "3g", "4g"
		// or "unknown"; other cases give null.
		String netWorkType = null;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netWorkType = "wifi";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netWorkType = getNetworkClass(networkInfo.getSubtype());
				}
			}
		}
		return netWorkType;
	}

	/**
	 * Maps a TelephonyManager subtype to a generation label; for example NETWORK_TYPE_LTE gives
	 * "4g", and any subtype not listed, such as NETWORK_TYPE_UNKNOWN, gives "unknown".
	 */
	private static String getNetworkClass(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";

		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3g";

		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "unknown";
		}
	}

	/**
	 * Depends on init having stored the activity; without it the caller gets null instead of
	 * preferences.
	 */
	public static SharedPreferences getPreference(String name, int model) {
		if (activity != null) {

			return activity.getSharedPreferences(name, model);
		}

		return null;

	}

	/**
	 * App是否在前台显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean isAppRunning = false;
		if (context != null) {
			// Returns a list of application processes that are running on the
			// device
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = context.getApplicationContext().getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
			// A null process list is treated as not in the foreground.
			if (appProcesses == null) {
				return isAppRunning;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Only the process whose name equals the package name counts, so work in
				// separately named processes of the same app is ignored.
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}

}
