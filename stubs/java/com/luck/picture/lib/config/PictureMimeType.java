// Stand-in for PictureSelector v2 com.luck.picture.lib.config.PictureMimeType: media kinds for openGallery.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
