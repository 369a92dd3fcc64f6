package com.callevel.eduhadoop.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;

/**
 * Puts an AgentWeb into a LinearLayout that fills it, showing either an HTML text or a URL.
 * When the screen already has one (current is not null), that one is reused and only the new
 * page is loaded.
 */
public class AgentWebUtils {

    /**
     * Shows an HTML text (e.g. a notice body) without a progress bar.
     */
    public static AgentWeb initWeb(Activity activity, AgentWeb current, String html, LinearLayout parent) {
        AgentWeb agentWeb = current;
        if (agentWeb == null) {
            // go(null) loads nothing; the HTML below is the first page.
            agentWeb = AgentWeb.with(activity)
                    .setAgentWebParent(parent, new LinearLayout.LayoutParams(-1, -1))
                    .closeIndicator()
                    .createAgentWeb()
                    .ready()
                    .go(null);
        }
        // Null base URL: relative links and pictures in the HTML do not resolve, so they must be
        // absolute.
        agentWeb.getWebCreator().getWebView()
                .loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return agentWeb;
    }

    /**
     * Loads a URL, with a progress bar while the page loads. The int only tells this overload
     * apart from the HTML one (callers pass 1).
     */
    public static AgentWeb initWeb(Activity activity, AgentWeb current, String url, LinearLayout parent, int type) {
        // On reuse, parent is ignored and the existing view and indicator stay.
        if (current != null) {
            current.getWebCreator().getWebView().loadUrl(url);
            return current;
        }
        return AgentWeb.with(activity)
                .setAgentWebParent(parent, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
    }
}
