// Stand-in for PictureSelector v2 com.luck.picture.lib.PictureSelector: opens the stand-in gallery and reads its result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Only pictures are offered (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        // The mime type is ignored; the library also lists videos or audio for other media kinds.
        return new PictureSelectionModel(activity);
    }

    /** The pictures chosen in the gallery (a new list; empty when nothing came back). */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Serializable extra = data == null ? null : data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (extra instanceof List) {
            result.addAll((List<LocalMedia>) extra);
        }
        return result;
    }
}
