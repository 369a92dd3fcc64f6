// Stand-in for AgentWeb: a WebView put into a parent layout, with an optional top progress bar and lifecycle calls.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Built with {@code AgentWeb.with(activity).setAgentWebParent(parent, params)
 * .useDefaultIndicator() (or .closeIndicator()).createAgentWeb().ready().go(url)}.
 * The WebView runs JavaScript and DOM storage and opens links inside itself, so its history
 * serves canGoBack()/goBack().
 */
public class AgentWeb {
    private final Activity activity;
    private final ViewGroup parent;
    private final ViewGroup.LayoutParams layoutParams;
    private final FrameLayout frame;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(AgentBuilder builder) {
        activity = builder.activity;
        parent = builder.parent;
        layoutParams = builder.layoutParams;
        frame = new FrameLayout(activity);
        final WebView webView = new WebView(activity);
        // Only JavaScript and DOM storage are switched on here, and links load through a plain
        // WebViewClient, whereas the library applies its own default settings (such as cache mode)
        // and its own client that hands special link schemes such as tel: to other apps.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        frame.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.indicator) {
            final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    bar.setProgress(newProgress);
                    bar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient());
        }
        webCreator = new WebCreator(webView);
        webLifeCycle = new WebLifeCycle(webView, frame);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Puts the web frame into the parent layout. */
    void attach() {
        if (frame.getParent() == null) {
            parent.addView(frame, layoutParams);
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A thin progress bar over the top of the page while it loads. */
        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder closeIndicator() {
            indicator = false;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
