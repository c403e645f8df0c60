/*
 * Tracks one API host plus an optional list of fallback addresses and picks which of them requests
 * should use. onFailed counts consecutive failures and, every switchCount failures, calls
 * moveToNext to step from the original host through each temp address and back again. onSuccess
 * resets the count, and getCurrentHost reads the chosen host. The constructor also marks the two
 * API hosts as needing a session id and starts the AP host on the temp list. equals and hashCode
 * use only the original host, so instances can act as map keys by host name.
 */
package com.talletra.http;

import com.talletra.sdk.utils.Log4Android;

import java.util.HashMap;

class ApiHost {
    static final String APIHost = "api.talvetra.com";
    static final String GAMEAPIHost = "game-api.talvetra.com";
    static final String APHost = "ap.talvetra.com";
    static final String RefereeHost = "referee.talvetra.com";
    static final int IMJPort = 443;

    static final String CaFileUrl = "http://img.talvetra.com/cache/900/cacerts/MomoRootCA.der";
    static final String CaFileName = "MomoRootCA.der";

    public static final int TYPE_ORIGINAL = 1;
    public static final int TYPE_TEMP = 2;
    /**
     * One day in seconds: 24 * 60 * 60 = 86400.
     */
    public static final long CHECK_VERSION_TIME = 24 * 60 * 60;// 一天

    public static final int HOSTTYPE_IDC = 1;
    public static final int HOSTTYPE_IMJ = 2;
    public static final int HOSTTYPE_CDN = 3;
    public static final int HOSTTYPE_REFEREE = 4;

    private Log4Android log = new Log4Android(this);
    /**
     * Position in tempHostArray used while currentType is TYPE_TEMP; it is reset to 0 when the
     * cycle wraps back to the original host.
     */
    private int currentTempIndex;
    private int currentType;
    private int failedCount;
    private String originalHost;
    private InternetAddress[] tempHostArray;
    private String caFilename;
    private int hostType;
    /**
     * Wall-clock milliseconds of the first failure in the current run, or 0 after onSuccess.
     */
    private long failedStartTime;
    private long ctMax;
    private boolean needSessionid;

    /**
     * Static map from a host name to a fixed address or alternate host name, filled once at class
     * load by an anonymous-subclass initializer.
     */
    @SuppressWarnings("serial")
    static final HashMap<String, String> Hosts = new HashMap<String, String>() {
        {

            put("api.talvetra.com", "211.151.193.64");
            put("img.momocdn.com", "img.wemomo.com");
            put("m.talvetra.com", "211.151.193.64");
            put("www.talvetra.com", "211.151.193.64");
            put("cdnst.momocdn.com", "cdnst.wemomo.com");
            put("referee.talvetra.com", "58.83.197.14");
        }
    };

    /**
     * Number of failures needed before switching hosts when no positive count has been set.
     */
    private static final int SWITCH_DEFAULT = 2;
    public static boolean IS_IGNORE_CERTIFICATE = false;

    private int switchCount = SWITCH_DEFAULT;

    /**
     * Wraps a single fallback host string as a one-element temp list.
     */
    public ApiHost(String original, String addTempHost) {
        this(original);
        tempHostArray = new InternetAddress[] { new InternetAddress(addTempHost, 0) };

    }

    public ApiHost(String original, InternetAddress[] ips) {
        this(original);
        tempHostArray = ips;
    }

    public ApiHost(String original) {
        this.originalHost = original;
        currentTempIndex = 0;
        currentType = TYPE_ORIGINAL;
        this.failedCount = 0;

        // The API and game API hosts are matched case-insensitively. The AP host match is
        // case-sensitive and makes that host start on the temp list instead of the original.
        if (original.equalsIgnoreCase(APIHost) || original.equalsIgnoreCase(GAMEAPIHost)) {
            setNeedSessionid(true);
        } else {
            if (original.equals(APHost)) {
                currentType = TYPE_TEMP;
            }
        }
        setCaFilename(CaFileName);
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hosttype) {
        this.hostType = hosttype;
    }

    public long getFailedStartTime() {
        return failedStartTime;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    public void setSwitchCount(int count) {
        // Zero or negative counts fall back to SWITCH_DEFAULT, so the modulus in onFailed never
        // divides by zero.
        if (count <= 0) {
            this.switchCount = SWITCH_DEFAULT;
        } else {
            this.switchCount = count;
        }
    }

    public long getCtMax() {
        return ctMax;
    }

    public void setCtMax(long ctMax) {
        this.ctMax = ctMax;
    }

    /**
     * Returns the running failure count. With switchCount 2, failures 1, 2, 3 and 4 move the host
     * after the 2nd and the 4th, so each host gets two tries before the switch.
     */
    public synchronized int onFailed() {
        if (failedCount == 0) {
            failedStartTime = System.currentTimeMillis();
        }
        failedCount++;
        if (switchCount <= 0) {
            switchCount = SWITCH_DEFAULT;
        }
        if (failedCount % switchCount == 0) {
            moveToNext();
        }
        return failedCount;
    }

    /**
     * Advances one step in the cycle original, temp[0], temp[1] and so on, then back to original.
     * With no temp entries it stays on the original. With three entries, a step from index 2
     * raises the index to 3, which wraps to 0 and returns the type to original.
     */
    public void moveToNext() {
        if (currentType == TYPE_ORIGINAL) {
            if (tempHostArray == null || tempHostArray.length <= 0) {
                currentType = TYPE_ORIGINAL;
            } else {
                currentType = TYPE_TEMP;
            }
        } else if (currentType == TYPE_TEMP) {
            if (tempHostArray == null) {
                currentType = TYPE_ORIGINAL;
            } else {
                currentTempIndex++;
                if (currentTempIndex >= tempHostArray.length) {
                    currentTempIndex = 0;
                    currentType = TYPE_ORIGINAL;
                } else {
                    currentType = TYPE_TEMP;
                }
            }
        }
    }

    /**
     * Clears the failure run but keeps the current type and index, so later requests stay on
     * whichever host just succeeded.
     */
    public void onSuccess() {
        failedCount = 0;
        failedStartTime = 0;
    }

    public synchronized String getCurrentHost() {
        String currentHost;

        // Falls back to the original host when the temp list is missing or empty. An out-of-range
        // index, possible after setTempArray shrinks the list, is first reset to 0.
        if (currentType == TYPE_TEMP && tempHostArray != null && tempHostArray.length > 0) {
            if (currentTempIndex >= tempHostArray.length) {
                currentTempIndex = 0;
            }
            currentHost = tempHostArray[currentTempIndex].host;
        } else {
            currentHost = originalHost;
        }

        return currentHost;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getCurrentType() {
        return currentType;
    }

    public String getOriginalHost() {
        return originalHost;
    }

    public synchronized void setOriginalHost(String originalHost) {
        this.originalHost = originalHost;
    }

    /**
     * Unlike getCurrentHost, this ignores currentType: it returns the indexed temp host whenever
     * the index is in range, otherwise the original host.
     */
    public String getCurrentTempHost() {
        if (tempHostArray != null && currentTempIndex < tempHostArray.length && currentTempIndex > -1) {
            return tempHostArray[currentTempIndex].host;
        }
        return getOriginalHost();
    }

    public synchronized void setTempArray(InternetAddress[] ipHosts) {
        this.tempHostArray = ipHosts;
    }

    public InternetAddress[] getTempArray() {
        return tempHostArray;
    }

    public String getCaFilename() {
        return caFilename;
    }

    public void setCaFilename(String caFilename) {
        this.caFilename = caFilename;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((originalHost == null) ? 0 : originalHost.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApiHost other = (ApiHost) obj;
        if (originalHost == null) {
            if (other.getOriginalHost() != null)
                return false;
        } else if (!originalHost.equals(other.getOriginalHost()))
            return false;
        return true;
    }

    /**
     * Exact, case-sensitive comparison against the original host; the argument must not be null,
     * since equals is called on it.
     */
    public boolean match(String host) {
        return host.equals(originalHost);
    }

    public boolean needSessionid() {
        return needSessionid;
    }

    public void setNeedSessionid(boolean needSessionid) {
        this.needSessionid = needSessionid;
    }

    @Override
    public String toString() {
        return "ApiHost [originalHost=" + originalHost + ", ipHost=" + tempHostArray + ", caFilename=" + caFilename
                + "]";
    }

}
