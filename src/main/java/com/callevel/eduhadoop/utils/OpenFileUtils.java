/*
 * Opens a local file in another app. The path is turned into a content URI from this app's
 * FileProvider and sent in an ACTION_VIEW intent that grants read access.
 */
package com.callevel.eduhadoop.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能处理该类型的应用打开本地文件
 */
public class OpenFileUtils {
    /**
     * Must match the authority declared for the FileProvider, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.callevel.eduhadoop.school.FileProvider";

    /**
     * @param path 本地文件路径；MIME 类型按扩展名确定，未知时为 * / *
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        // Takes the text after the last dot, lower-cased, so "Report.PDF" gives "pdf". A name with
        // no dot yields the whole name, which usually maps to no type.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets that app
        // open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the type, a toast is shown instead of the app crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("没有可以打开该文件的应用");
        }
    }
}
