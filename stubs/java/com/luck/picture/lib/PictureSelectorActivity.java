// Stand-in for PictureSelector v2's gallery screen: lists the pictures in the device's Pictures folder, a tap
// toggles one (up to the maximum), "完成" returns the chosen ones (compressed / cropped as asked) to the caller.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_SELECTED = "selectionMedia";
    static final String EXTRA_CROP = "enableCrop";
    static final String EXTRA_COMPRESS = "compress";

    private static final int COMPRESS_MAX_SIDE = 1280;

    private final List<File> pictures = new ArrayList<>();
    /** Paths of the chosen pictures, in the order they were chosen. */
    private final Set<String> selected = new LinkedHashSet<>();
    private int max;
    private TextView tvTitle;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 9));
        List<LocalMedia> preset = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (preset != null) {
            for (LocalMedia media : preset) {
                selected.add(media.getPath());
            }
        }
        // Pictures are found only by walking the public Pictures folder and matching file endings,
        // while the library queries the MediaStore for images across the device.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#393A3E"));
        tvTitle = barText("");
        TextView tvDone = barText("完成");
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvDone);
        root.addView(bar);

        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("没有图片");
        tvEmpty.setGravity(Gravity.CENTER);
        // A plain list with one row per picture takes the place of the library's thumbnail grid,
        // and no camera entry is offered.
        ListView lv = new ListView(this);
        adapter = new PictureAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(pictures.get(position).getPath());
            }
        });
        root.addView(tvEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(lv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tvEmpty.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        setContentView(root);
        updateTitle();
    }

    /** A single-picture gallery swaps the choice; otherwise a tap adds or removes one, up to the maximum. */
    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (max == 1) {
                selected.clear();
            }
            if (selected.size() < max) {
                selected.add(path);
            } else {
                Toast.makeText(this, String.format(Locale.CHINA, "你最多可以选择%d张图片", max), Toast.LENGTH_SHORT).show();
            }
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /** Returns the chosen pictures to the caller, as the "完成" button does. */
    public void confirm() {
        boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        ArrayList<LocalMedia> result = new ArrayList<>();
        int index = 0;
        for (String path : selected) {
            LocalMedia media = new LocalMedia(path);
            if (compress) {
                // Cropping happens only inside compress, so with crop on and compress off the
                // pictures come back uncropped, while the library crops on its own crop screen and
                // reports the result through getCutPath.
                media.setCompressPath(compress(path, crop, index++));
            }
            result.add(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /** Writes a JPEG copy no larger than COMPRESS_MAX_SIDE (a centred square when cropping); null if it fails. */
    private String compress(String path, boolean crop, int index) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, COMPRESS_MAX_SIDE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (crop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The crop is always the largest centred square, chosen without showing the user
            // anything, unlike the library's interactive crop step.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File dir = new File(getCacheDir(), "picture_compress");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSide) {
        int size = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (size * 2) >= maxSide) {
            size *= 2;
        }
        return size;
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                collect(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                pictures.add(f);
            }
        }
    }

    private void updateTitle() {
        tvTitle.setText(String.format(Locale.CHINA, "选择图片 (%d/%d)", selected.size(), max));
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        int pad = dp(12);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(PictureSelectorActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(8), dp(4), dp(8), dp(4));
                ImageView iv = new ImageView(PictureSelectorActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(iv, new LinearLayout.LayoutParams(dp(64), dp(64)));
                TextView tv = new TextView(PictureSelectorActivity.this);
                tv.setPadding(dp(12), 0, 0, 0);
                row.addView(tv);
            }
            File file = pictures.get(position);
            boolean chosen = selected.contains(file.getPath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, dp(64));
            ((ImageView) row.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
            ((TextView) row.getChildAt(1)).setText((chosen ? "✓ " : "") + file.getName());
            row.setBackgroundColor(chosen ? Color.parseColor("#CCE5FF") : Color.TRANSPARENT);
            return row;
        }
    }
}
