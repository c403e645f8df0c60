/*
 * Broadcast action strings for update results, and the callback code for an update check.
 */
package com.talletra.http;

class Constant {

    public static final String ACTION_UPDATE_FINISH = "com.talvetra.com.HTTPFINISH";
    public static final String ACTION_UPDATE_DONT = "com.talvetra.com.DONTUPDATE";

    public static final int CB_CHECKUPDATE = 31;
}
