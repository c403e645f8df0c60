/*
 * Keeps the table of API hosts used by the legacy strategy, keyed by host name, and refreshes it
 * in the background. initApiHosts seeds the table from ApiConfig.HOST_MAP, then overlays entries
 * decrypted from a config file in the app's files directory; getApiHost throws until that has run.
 * checkReflush and repeated connection failures queue a fetch through RefereeFetcher on the
 * executor, which merges the result into the table and rewrites the config file. A root CA file is
 * downloaded alongside when absent. Callers register each open connection with addActiveConnection
 * and report its outcome with removeActiveConnection, so per-host failure counts can trigger an
 * early refresh.
 */
package com.talvetra.game.video.sdk.http.manager;

import android.content.SharedPreferences;

import com.talvetra.game.video.sdk.SDKKit;
import com.talvetra.game.video.sdk.log.MoMoLog;
import com.talvetra.game.video.sdk.utils.FileUtils;
import com.talletra.sdk.utils.StringUtils;
import com.talletra.sdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefereeService {

    public static final String REFEREE_HOST = "referee.host.example";

    /**
     * Maps host name to ApiHost. It is synchronized because the executor thread writes it while
     * request threads read it.
     */
    private Map<String, ApiHost> apiHosts = Collections.synchronizedMap(new HashMap<String, ApiHost>());

    /**
     * Maps each registered connection to the host it was opened for; entries leave only through
     * removeActiveConnection.
     */
    private Map<HttpURLConnection, ApiHost> connectionHosts = Collections.synchronizedMap(new HashMap<HttpURLConnection, ApiHost>());

    /**
     * Maps the calling thread's id to the last connection it registered; a second registration on
     * the same thread replaces the first.
     */
    private Map<Long, HttpURLConnection> connectionThreadIds = Collections.synchronizedMap(new HashMap<Long, HttpURLConnection>());

    /**
     * Set once by loadHostConfig, even when parsing the saved config fails, and checked by
     * getApiHost.
     */
    private boolean hostsInitialized = false;

    private static RefereeService instance;

    /**
     * Background executor for host syncs and CA downloads, which keeps file and network work off
     * the calling thread.
     */
    ThreadPoolExecutor executor = new RefereeExecutor(1, 2);

    private int[] imjPorts; // imj 服务对应的port;

    private RefereeService() {
    }

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized RefereeService getInstance() {
        if (instance == null) {
            instance = new RefereeService();
        }

        return instance;
    }

    /**
     * 刷新imj端口号
     */
    protected synchronized void updateIMJPort(int[] port) {
        this.imjPorts = port;
    }

    public int[] getImjPorts() {
        return imjPorts;
    }

    /**
     * Skips the refresh while the last one is recent. A last time of zero, meaning none was
     * recorded, always refreshes.
     */
    public void checkReflush() {
        long lasttime = getLastReflushTime();
        long updateInterval = getUpdateInterval();
        if (0 != lasttime) {
            // Elapsed seconds; abs keeps the value positive if the clock was set back.
            long offset = Math.abs(System.currentTimeMillis() - lasttime) / 1000;

            // Because of the second clause, any gap under one day (86400 s) returns early, and a
            // stored interval can only add a longer wait. With interval 3600, offset 7200 still
            // returns. With interval 172800, offset 100000 returns by the first clause, while
            // offset 200000 fails both clauses and refreshes.
            if (updateInterval != 0 && offset < updateInterval || offset < 60 * 60 * 24) {
                return;
            }
        }

        // Both tasks are queued on the executor, so this returns at once.
        syncHostsAsync();
        downloadCaFileAsync();
    }

    private void syncHostsAsync() {
        MoMoLog.i("ansyc download hosts...");
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Whatever fetchHosts leaves in aInt is saved as the update interval that
                    // checkReflush compares against.
                    AtomicInteger aInt = new AtomicInteger();
                    List<ApiHost> configs = RefereeFetcher.getInstance().fetchHosts(aInt);
                    // Recorded only after fetchHosts returns, so a failed fetch leaves the
                    // previous time in place.
                    recordReflushTime();
                    saveUpdateInterval(aInt.get());
                    JSONArray jsonarray = new JSONArray();
                    for (ApiHost apiHost : configs) {
                        JSONObject valueJson = new JSONObject();
                        // Hosts with an empty name are left out of both the saved file and the
                        // table. Fetched hosts replace table entries of the same name, and entries
                        // that were not fetched stay.
                        if (!StringUtils.isEmpty(apiHost.getOriginalHost())) {
                            valueJson.put("host", apiHost.getOriginalHost());
                            valueJson.put("type", apiHost.getHostType());
                            valueJson.put("scount",apiHost.getFailSwitchCount());
                            valueJson.put("ctmax", apiHost.getCtMax());
                            if (apiHost.getTempArray() != null && apiHost.getTempArray().length > 0) {
                                JSONArray ipJsonArray = new JSONArray();
                                // Only each IpHost's ip is saved; loadHostConfig rebuilds the
                                // entries with 0 as the second argument.
                                for (IpHost ipHost : apiHost.getTempArray()) {
                                    ipJsonArray.put(ipHost.ip);
                                }
                                valueJson.put("ip", ipJsonArray);
                            }
                            jsonarray.put(valueJson);
                            apiHosts.put(apiHost.getOriginalHost(),apiHost);
                        }
                    }

                    // imj 端口也一并存入配置文件
                    if (imjPorts != null && imjPorts.length > 0) {
                        JSONObject imjJson = new JSONObject();
                        JSONArray imjPortArray = new JSONArray();
                        for (int i = 0; i < imjPorts.length; i++) {
                            imjPortArray.put(imjPorts[i]);
                        }
                        imjJson.put("imj",imjPortArray);
                        jsonarray.put(imjJson);
                    }

                    MoMoLog.i("~~~~~~jsonarray=" + jsonarray);

                    // The file is written only after the whole array is built, so any exception
                    // before this point leaves the previous file as it was.
                    saveConfig(jsonarray.toString());
                } catch (Exception e) {
                    MoMoLog.e(e);

                    //当抓取出现问题，并且这个是由于解析出问题
                    if (e instanceof JSONException){
                        ApiHost apiHost = getApiHost(REFEREE_HOST);
                        if (apiHost != null){
                            apiHost.incrementFailCount();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the CA file from the files directory if it is present. Otherwise it queues a
     * download and returns null, so callers must handle null until a later call finds the file.
     */
    File getCaFile() {
        MoMoLog.i("start to get local ca file...");
        File dir = SDKKit.defaultkit().getContext().getFilesDir();
        if (dir != null) {
            File file = new File(dir, "MomoRootCA.der");

            if (file.exists()) {
                MoMoLog.i("file exist, return file....");
                return file;
            }
        }

        downloadCaFileAsync();
        return null;
    }

    private void downloadCaFileAsync() {

        MoMoLog.i("check and download cafile task...");
        executor.execute(new Runnable() {

            @Override
            public void run() {
                File dir = SDKKit.defaultkit().getContext().getFilesDir();
                if (dir != null) {
                    File file = new File(dir, "MomoRootCA.der");

                    // Checked again inside the task, so repeated queuing does not re-download a
                    // file that has already arrived.
                    if (!file.exists()) {
                        MoMoLog.i("caFile not exists, start to download....");
                        RefereeFetcher.getInstance().downloadFile("https://img.cdn.example/cache/900/cacerts/RootCA.der", "MomoRootCA.der");
                    }

                }
            }
        });
    }

    /**
     * Returns null for an unknown host name, and throws RuntimeException if initApiHosts has not
     * yet run.
     */
    protected ApiHost getApiHost(String host) {

        if (!hostsInitialized) {
            throw new RuntimeException("host list not init");
        }

        return apiHosts.get(host);
    }

    /**
     * A null apiHost still records the thread's connection. removeActiveConnection then finds no
     * host and leaves that thread entry in place.
     */
    protected void addActiveConnection(HttpURLConnection connection, ApiHost apiHost) {
        if (apiHost != null){
            connectionHosts.put(connection, apiHost);
        }

        connectionThreadIds.put(Thread.currentThread().getId(), connection);
    }

    /**
     * Status 1 resets the host's failure count, and status 2 counts a failure and returns true;
     * both drop the thread entry, and other values only drop it. A connection with no recorded
     * host changes nothing and returns false.
     */
    protected boolean removeActiveConnection(HttpURLConnection connection, int status) {
        boolean result = false;
        if (connection != null) {
            ApiHost apiHost = connectionHosts.get(connection);
            if (apiHost != null) {
                connectionHosts.remove(connection);
                if (status == 1) {
                    apiHost.resetFailCount();
                    connectionThreadIds.remove(Thread.currentThread().getId());
                } else if (status == 2) {

                    int count = apiHost.incrementFailCount();

                    // A refresh is queued only after at least five failures with more than 120000
                    // ms since getLastFailTime, and only if the last refresh is unrecorded or more
                    // than 600000 ms (10 minutes) old. E.g. count 5, last failure 3 minutes ago
                    // and last refresh 15 minutes ago queues a sync and a CA download.
                    if (System.currentTimeMillis() - apiHost.getLastFailTime() > 1000 * 120 && count >= 5) {
                        long lasttime = getLastReflushTime();

                        if (lasttime == 0 || System.currentTimeMillis() - lasttime > 60 * 1000 * 10) {
                            syncHostsAsync();
                            downloadCaFileAsync();
                        }
                    }

                    connectionThreadIds.remove(Thread.currentThread().getId());
                    result = true;
                } else {
                    connectionThreadIds.remove(Thread.currentThread().getId());
                }
            }
        }

        return result;
    }

    /**
     * Only the first call loads anything; later calls return at once because hostsInitialized is
     * already set.
     */
    public void initApiHosts() {
        loadHostConfig();
    }

    private void loadHostConfig() {
        if (!hostsInitialized) {
            // Defaults from ApiConfig.HOST_MAP go in first, so saved entries with the same host
            // name replace them.
            for (String key : ApiConfig.HOST_MAP.keySet()) {
                apiHosts.put(key, new ApiHost(key, ApiConfig.HOST_MAP.get(key)));
            }

            String configText = readConfig();
            if (!StringUtils.isEmpty(configText)) {
                try {
                    JSONArray jsonArray = new JSONArray(configText);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject hostJson = jsonArray.getJSONObject(i);
                        // 格式：{"host":..., "type":..., "scount":..., "ctmax":..., "ip":[...]}
                        // 或者：{"imj":[端口, ...]}
                        if (hostJson.has("imj")) {
                            JSONArray imjPortArray = hostJson.optJSONArray("imj");
                            if (imjPortArray != null) {
                                int[] apArray = new int[imjPortArray.length()];
                                for (int j = 0; j < imjPortArray.length(); j++) {
                                    apArray[j] = imjPortArray.getInt(j);
                                }
                                this.imjPorts = apArray;
                            }
                            continue;
                        }
                        String host = hostJson.optString("host");
                        int hostType = hostJson.optInt("type");
                        int switchcount = hostJson.optInt("scount");
                        long ctmax = hostJson.optLong("ctmax");

                        IpHost[] ipHosts = null;

                        JSONArray ipJsonArray = hostJson.optJSONArray("ip");
                        // A missing ip key gives null here, which leaves the host with a null
                        // IpHost array rather than an empty one.
                        String[] ipArray = parseStringArray(ipJsonArray);

                        if (ipArray != null) {
                            ipHosts = new IpHost[ipArray.length];
                            for (int j = 0; j < ipArray.length; j++) {
                                ipHosts[j] = new IpHost(ipArray[j], 0);
                            }
                        }

                        // Entries without a host name are dropped after their fields have been
                        // read.
                        if (!StringUtils.isEmpty(host)) {
                            ApiHost apiHost = new ApiHost(host);
                            apiHost.setHostType(hostType);
                            apiHost.setTempArray(ipHosts);
                            apiHost.setCtMax(ctmax);
                            apiHost.setFailSwitchCount(switchcount);
                            apiHosts.put(host, apiHost);
                        }
                    }

                } catch (JSONException e) {
                    MoMoLog.e(e);
                }
            }

            hostsInitialized = true;
        }
    }

    /**
     * Unlike BaseAPI.toJavaArray, this returns null for a null array.
     */
    private String[] parseStringArray(JSONArray jsonArray) {

        if (jsonArray != null) {

            String[] result = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                result[i] = jsonArray.optString(i);
            }

            return result;

        } else {
            return null;
        }
    }

    /**
     * Encrypts the JSON text with L1Encrypt and writes it to the config file. An IOException is
     * printed and swallowed, so the in-memory table stays updated while the file may not be.
     */
    private void saveConfig(String config) {
        try {
            File dir = SDKKit.defaultkit().getContext().getFilesDir();
            if (dir != null) {
                File refereeConfigFile = new File(SDKKit.defaultkit().getContext().getFilesDir(),
                        "445999");
                if (!refereeConfigFile.exists()) {
                    refereeConfigFile.createNewFile();
                }
                MoMoLog.i("refereeConfigFile" + config);
                // The same literal names the file and, parsed as an int, is passed to L1Encrypt;
                // readConfig passes the same value to L1Decrypt.
                String encodeConfig = Utils.L1Encrypt(config, Integer.parseInt("445999"));
                FileUtils.writeStr(refereeConfigFile, encodeConfig);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted config text, or an empty string when the files directory is null, the
     * file is absent or reading fails. loadHostConfig treats an empty string as no saved config.
     */
    private String readConfig() {

        try {
            File dir = SDKKit.defaultkit().getContext().getFilesDir();
            if (dir != null) {
                File refereeConfigFile = new File(dir, "445999");
                if (refereeConfigFile.exists()) {
                    MoMoLog.i("refereeConfigFile  获取数据之前");
                    String encrypted = FileUtils.readStr(refereeConfigFile);
                    return new String(Utils.L1Decrypt(encrypted, Integer.valueOf("445999")));
                }
            }
        } catch (IOException e) {
            MoMoLog.e(e);
        }
        return "";

    }

    /**
     * Epoch milliseconds of the last completed fetch, or 0 if none was recorded.
     */
    private long getLastReflushTime() {
        long lasttime = SDKKit.defaultkit().getPreference("referee_prefrence", 0).getLong("referee_lastreflush", 0L);

        return lasttime;
    }

    private void recordReflushTime() {
        SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", 0);
        SharedPreferences.Editor edit = sp.edit();

        edit.putLong("referee_lastreflush", System.currentTimeMillis());

        // commit writes synchronously on the executor thread before the fetched hosts are saved.
        edit.commit();

    }

    /**
     * Compared as seconds in checkReflush. It is 0 when no interval was stored, which leaves only
     * the one-day rule.
     */
    private long getUpdateInterval() {
        return SDKKit.defaultkit().getPreference("referee_prefrence", 0).getLong("refereeupdateinterval", 0L);
    }

    private void saveUpdateInterval(long time) {
        SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", 0);
        SharedPreferences.Editor edit = sp.edit();

        edit.putLong("refereeupdateinterval", time);

        edit.commit();
    }

}
