// Stand-in for AgentWeb: WebLifeCycle, forwards the activity lifecycle to the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebLifeCycle {
    private final WebView webView;
    private final ViewGroup frame;

    WebLifeCycle(WebView webView, ViewGroup frame) {
        this.webView = webView;
        this.frame = frame;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        // AgentWeb also calls pauseTimers here; this stub leaves timers running.
        webView.onPause();
    }

    /** Stops loading, takes the web view out of its layout and frees it. */
    public void onDestroy() {
        webView.stopLoading();
        if (frame.getParent() instanceof ViewGroup) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame.removeView(webView);
        webView.destroy();
    }
}
