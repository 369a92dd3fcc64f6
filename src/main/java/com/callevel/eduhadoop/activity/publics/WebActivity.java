package com.callevel.eduhadoop.activity.publics;

/**
 * 链接网页（首页轮播图的链接）：与 NewWebActivity 相同，extras 为 title 和 url。
 */
public class WebActivity extends NewWebActivity {
}
