/*
 * Hosts the payment page in a plain WebView and bridges it to native code. onCreate reads orderId,
 * schoolId, token and type from the intent, and event configures the WebView, registers
 * PactInterface under the JavaScript name "pact" and loads the fixed page url. When that exact url
 * finishes loading, MyWebViewClient calls the page's Initdata function with the order values. The
 * page reports back through the bridge: finishPay posts a WxPayBean on the EventBus, finish closes
 * the activity, toast shows a message and getToken returns the stored token. MyWebViewClient
 * records each started page in pageUrl, which getToken checks.
 */
package com.callevel.eduhadoop.activity.publics;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.WxPayBean;

import org.greenrobot.eventbus.EventBus;

public class PayWebActivity extends BaseActivity {

    private String orderId;
    private String schoolId;
    private String token;
    private String type;
    private WebView webView;
    private LinearLayout llWeb;
    private String url = "https://school-service.example/wxpay/index.html";
    // the page now loading in the WebView; the bridge reads it off the main thread
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        orderId = getIntent().getStringExtra("orderId");
        schoolId = getIntent().getStringExtra("schoolId");
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");
        init();
        event();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        llWeb = (LinearLayout) findViewById(R.id.ll);
        webView = (WebView) findViewById(R.id.web);
    }

    private void event() {
        webView.getSettings().setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        //缩放至屏幕的大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setNeedInitialFocus(true);
        // Registered before loadUrl below, so the bridge is present on the first page the WebView
        // loads.
        webView.addJavascriptInterface(new PactInterface(), "pact");
        // 设置此属性，可任意比例缩放。
        webView.getSettings().setUseWideViewPort(false);
        // 缩放比例 1
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);// 允许访问文件
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);
        webView.setWebViewClient(new MyWebViewClient());

        // The page's Initdata call waits for onPageFinished, after this load completes.
        webView.loadUrl(url);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with any scheme other than http or https are handed to the system as
            // ACTION_VIEW intents and never loaded in the WebView; http and https links return
            // false and load in place.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no app for this scheme (e.g. the payment app is not installed): stay on the page
                }
                LogUtils.e("YSF加载的地址的shouldOverrideUrlLoading：" + url);
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.e("YSF加载的地址Finished:" + url);
            // The comparison is exact, so a page reached by a redirect or with a different query
            // string does not receive Initdata.
            if (url.equals(PayWebActivity.this.url)) {
                // The values are concatenated unquoted, so orderId 42, schoolId 7 and type 1
                // produce javascript:Initdata(42,7,1,123), with the last argument passed as
                // written.
                webView.loadUrl("javascript:Initdata("+orderId+","+schoolId+","+type+",123)");
                Log.e("YSF","调用了"+orderId+"&&"+schoolId+"&&"+type);
                Log.e("YSF","调用了"+orderId+"&&"+schoolId+"&&"+type);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Pages with the weixin scheme return early, so pageUrl keeps the previous page and
            // the superclass callback is skipped.
            if (url.startsWith("weixin")) {
                return;
            }
            // getToken checks whichever page started last, so during a navigation it already sees
            // the new page.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
            LogUtils.e("YSF加载的地址Started:" + url);

        }
    }

    public class PactInterface {

        @JavascriptInterface
        public void finishPay(String result) {
            LogUtils.e("YSFweb", "返回的内容:finishPay"+result);
            // The raw result string is wrapped and posted on the default EventBus; this method
            // leaves the activity open.
            EventBus.getDefault().post(new WxPayBean(result));
        }

        @JavascriptInterface
        public void finish() {
            LogUtils.e("YSFweb", "返回的内容:finish");
            // Bridge calls do not arrive on the main thread, so closing the activity is posted to
            // the WebView's UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    PayWebActivity.this.finish();
                }
            });

        }


        @JavascriptInterface
        public void toast(String message) {
            ToastUtils.showShort(message);
            LogUtils.e("YSFweb", "返回的内容" + message);
        }

        /** Only a page of the payment site, loaded over HTTPS, gets the token. */
        @JavascriptInterface
        public String getToken() {
            // String.valueOf turns a null pageUrl into "null", which has no scheme, so before any
            // page has started the method returns an empty string.
            Uri page = Uri.parse(String.valueOf(pageUrl));
            // A page over https on the same host as the url field gets the token; the same host
            // over http, or another https host, gets "".
            boolean paySite = "https".equals(page.getScheme()) && Uri.parse(url).getHost().equals(page.getHost());
            return paySite ? SPUtils.getInstance().getString("token") : "";
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, all WebView cookies are removed and synced; then the clients are
        // detached, JavaScript is turned off and the cache, disk files included, is cleared.
        CookieSyncManager.createInstance(mContext);  //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        cookieManager.removeAllCookie();// Removes all cookies.
        CookieSyncManager.getInstance().sync(); // forces sync manager to sync now

        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        // Back steps through the WebView's history first, and the activity closes only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishT();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
