/*
 * Shows a list of LocalMedia pictures full screen, one per ViewPager page, starting at the
 * "position" extra. A "current/total" counter is kept in step with paging. PreviewAdapter builds
 * each page as a bare ImageView loaded by Glide, and a tap on a picture or on the back icon closes
 * the screen.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of pictures (local files or URLs), paged with a ViewPager and opened on the
 * picture at "position". A tap on a picture closes the preview.
 */
public class PictureExternalPreviewActivity2 extends BaseActivity {
    private List<LocalMedia> images;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview2);
        // A missing "previewSelectList" extra becomes an empty list, so the adapter and the
        // counter never work on null.
        images = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        setTitle("预览");
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishT();
            }
        });
        tvIndex = findViewById(R.id.tvIndex);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndex(i);
            }
        });
        // The counter is also set directly, because selecting the page that is already current,
        // such as position 0, raises no page change.
        viewPager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Converts the zero-based page to one-based. Example: position 2 of 5 pictures shows
        // "3/5".
        tvIndex.setText((position + 1) + "/" + images.size());
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the ImageView itself, as instantiateItem returns it, so identity
            // decides the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LocalMedia media = images.get(position);
            // The compressed file is used when there is one; otherwise the original path, a file
            // or a URL, is loaded.
            String path = media.getCompressPath() == null ? media.getPath() : media.getCompressPath();
            Glide.with(PictureExternalPreviewActivity2.this).load(path).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishT();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, so only the pages the ViewPager keeps
            // stay in the container.
            container.removeView((View) object);
        }
    }
}
