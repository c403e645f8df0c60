package com.torbenix.farm.wxapi;

/** WeChat starts this activity with its answers to pay. */
public class WXPayEntryActivity extends WXEntryActivity {
}
