/*
 * Shows HTML, including its remote images, in a TextView without blocking the main thread.
 * setTextFromHtml parses the HTML on a new thread, where Html.fromHtml calls loadImage for each
 * image tag. loadImage fetches each picture synchronously through Glide and scales it to the
 * view's width, and the finished text is then posted back to the UI thread.
 */
package com.callevel.eduhadoop.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;

/**
 * 显示 HTML 内容（含网络图片）的 TextView 工具
 */
public class HtmlFromUtils {

    /**
     * 在子线程中解析 HTML 并下载其中的图片，完成后在主线程显示。图片按 TextView 宽度等比缩小。
     */
    public static void setTextFromHtml(final Activity activity, final TextView textView, final String html) {
        // Empty input leaves the view's current text as it is and starts no thread.
        if (Utils.isEmpty(html)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The null tag handler means tags that Html does not know are skipped.
                final Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return loadImage(activity, textView, source);
                    }
                }, null);
                // setText must run on the UI thread, so the parsed result is handed back through
                // the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(spanned);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread; a picture that cannot be loaded is left out (null).
     */
    private static Drawable loadImage(Activity activity, TextView textView, String source) {
        try {
            // submit().get() blocks until the image has loaded, which is why this code must run
            // off the main thread.
            Drawable drawable = Glide.with(activity.getApplicationContext()).asDrawable().load(source).submit().get();
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // This is 0 before the view is laid out; in that case no scaling happens and the image
            // keeps its own size.
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                // Height is scaled first, while width still holds the original value; for example,
                // 1200x800 in a view 600 wide gives 600x400.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            // Html draws a drawable only within its bounds, so without this the image would take
            // no space.
            drawable.setBounds(0, 0, width, height);
            return drawable;
        } catch (Exception e) {
            LogUtils.e("HtmlFromUtils", source, e);
            return null;
        }
    }
}
