// Stand-in for AgentWeb: PreAgentWeb, the built AgentWeb before it is shown (ready) and pointed at a URL (go).
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Adds the web view to its parent layout. */
    public PreAgentWeb ready() {
        agentWeb.attach();
        return this;
    }

    /** Loads the URL; null loads nothing (the caller fills the page itself). */
    public AgentWeb go(String url) {
        if (url != null) {
            agentWeb.getWebCreator().getWebView().loadUrl(url);
        }
        return agentWeb;
    }
}
