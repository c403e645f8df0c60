/*
 * Package-wide constants for the HTTP layer: host names, the API port, the CA certificate
 * location, the base API URL, a static host-to-address map and a flag for ignoring certificates.
 * Most of these values match those declared in ApiHost.
 */
package com.talletra.http;

import java.util.HashMap;

class Configs {
    static final String APIHost = "api.talvetra.com";
    static final String GAMEAPIHost = "game-api.talvetra.com";
    static final String APHost = "ap.talvetra.com";
    static final String RefereeHost = "referee.talvetra.com";
    static final int IMJPort = 443;
   
    static final String CaFileUrl = "http://img.talvetra.com/cache/900/cacerts/MomoRootCA.der";
    static final String CaFileName = "MomoRootCA.der";
   
    /**
     * One day in seconds, 86400.
     */
    static final long CHECK_VERSION_TIME = 24 * 60 * 60;// 一天

    /**
     * Not final, so code in the package can point it at another base URL at run time.
     */
    static String BASEAPIHOST="https://game-api.talvetra.com";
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
   
    static boolean IS_IGNORE_CERTIFICATE = false;
}
