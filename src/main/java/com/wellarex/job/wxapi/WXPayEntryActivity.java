package com.wellarex.job.wxapi;

import com.wellarex.job.component.pay.PayEntryActivity;

/**
 * WeChat calls back to <package>.wxapi.WXPayEntryActivity, and PaySDK starts this name for WeChat
 * and Ping++ payments. All the work is in PayEntryActivity.
 */
public class WXPayEntryActivity extends PayEntryActivity {
}
