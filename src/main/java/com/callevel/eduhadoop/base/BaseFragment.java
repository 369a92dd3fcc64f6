/*
 * Base fragment that routes navigation through a host activity, adding scene-transition animations
 * on API 21 and up. The host is captured in onCreate and falls back to the top activity when the
 * fragment is not yet attached. finish closes that whole host activity.
 */
package com.callevel.eduhadoop.base;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment {
    /**
     * Set in onCreate, and used by startActivity and finish.
     */
    public Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getActivity() returns null, the top activity is used instead.
        activity = getActivity() == null ? ActivityUtils.getTopActivity() : getActivity();

    }

    /**
     * Launches from the host activity, so any result would go to the activity, not to this
     * fragment.
     */
    @Override
    public void startActivity(Intent intent) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /** Started through the fragment, so the result comes back to this fragment's onActivityResult. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= 21) {
            super.startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * On API 21 and up, finishAfterTransition plays the return transition before the activity
     * closes.
     */
    public void finish() {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.finishAfterTransition();
        } else {
            activity.finish();
        }
    }
}
