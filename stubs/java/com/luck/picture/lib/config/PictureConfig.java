// Stand-in for PictureSelector v2 com.luck.picture.lib.config.PictureConfig: request code, selection modes, extra keys.
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** Result intent extra: the chosen LocalMedia as a Serializable ArrayList. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
