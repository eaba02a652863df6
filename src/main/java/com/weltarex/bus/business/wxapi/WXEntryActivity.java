package com.weltarex.bus.business.wxapi;

import ctrip.business.share.wxapi.WXBaseEntryActivity;

/**
 * WeChat hands its answers only to <applicationId>.wxapi.WXEntryActivity; the share module's
 * WXBaseEntryActivity does the work.
 */
public class WXEntryActivity extends WXBaseEntryActivity {
}
