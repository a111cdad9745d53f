package com.torrovia.yunvs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理微信返回的页面
 */
public class WXEntryActivity extends WXCallbackActivity {

}
