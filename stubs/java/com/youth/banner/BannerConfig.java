// Stand-in for banner 1.x com.youth.banner.BannerConfig: the banner styles used.
package com.youth.banner;

public final class BannerConfig {

    /** A "position/count" indicator and the page's title along the bottom. */
    public static final int NUM_INDICATOR_TITLE = 3;

    private BannerConfig() {
    }
}
