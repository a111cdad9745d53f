package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng social's WeChat callback screen: a plain Activity that WeChat share would return to.
 */
public class WXCallbackActivity extends Activity {
}
