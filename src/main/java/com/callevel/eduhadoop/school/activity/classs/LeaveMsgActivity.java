/*
 * Hosts two LeaveMsgFragment pages, created with 1 and 2, in a ViewPager, with two tab headers
 * whose text and underline colors follow the selected page. A "type" extra of 1 opens on the
 * second page; otherwise the first is shown. Tapping a header switches pages. An OkEvent with id 2
 * or 5 refreshes both fragments and moves to the second page.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.fragment.main.LeaveMsgFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlWaitReply, rlReplied;
    private TextView tvWaitReply, tvReplied;
    private View replied, line1, line2, waitReply;
    private ViewPager viewPager;

    private ViewPagerAdapter vpAdapter;
    private List<Fragment> fragments;
    /**
     * Read from the "type" intent extra with a default of 0; only a value of 1 changes the
     * starting page.
     */
    private int type = 0;

    /**
     * Kept as fields, besides the fragment list, so the event handlers can call refData on each
     * page directly.
     */
    private LeaveMsgFragment leaveMsgFragment1,leaveMsgFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_msg);
        EventBus.getDefault().register(this);
        type = getIntent().getIntExtra("type", 0);
        inits();
        event();
        // Posts a RedEvent built with 3 and 1 once the pages and listeners are set up.
        EventBus.getDefault().post(new RedEvent(3, 1));
    }

    private void inits() {
        setTitle("家长留言");

        rlWaitReply = findViewById(R.id.rlWaitReply);
        rlReplied = findViewById(R.id.rlReplied);
        tvWaitReply = findViewById(R.id.tvWaitReply);
        tvReplied = findViewById(R.id.tvReplied);
        waitReply = findViewById(R.id.waitReply);
        replied = findViewById(R.id.replied);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        viewPager = findViewById(R.id.viewPager);
        fragments = new ArrayList<>();
        leaveMsgFragment1 = LeaveMsgFragment.newInstance(1);
        leaveMsgFragment2 = LeaveMsgFragment.newInstance(2);
        fragments.add(leaveMsgFragment1);
        fragments.add(leaveMsgFragment2);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        viewPager.setPageTransformer(true, new ScalePageTransformer());

        // The page-change listener is added later in event(), so this switch does not reach
        // onPageSelected; calling setBg directly makes the headers match the second page.
        if (type == 1) {
            viewPager.setCurrentItem(1);
            setBg(1);
        }
    }

    /**
     * Public toggle for the waitReply view: true shows it and false removes it from the layout;
     * nothing in this class calls it.
     */
    public void showRedFlag(boolean show){
        waitReply.setVisibility(show ? View.VISIBLE:View.GONE);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        rlWaitReply.setOnClickListener(this);
        rlReplied.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setBg(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Position 0 highlights the first header text and line1, position 1 highlights the second
     * header text and line2, and any other value leaves both dim.
     */
    private void setBg(int position) {
        tvWaitReply.setTextColor(position == 0 ? ContextCompat.getColor(this, R.color.textColor) : ContextCompat.getColor(this, R.color.hintColor));
        tvReplied.setTextColor(position == 1 ? ContextCompat.getColor(this, R.color.textColor) : ContextCompat.getColor(this, R.color.hintColor));
        line1.setBackgroundColor(position == 0 ? ContextCompat.getColor(this, R.color.baseBlue) : ContextCompat.getColor(this, R.color.baseColor));
        line2.setBackgroundColor(position == 1 ? ContextCompat.getColor(this, R.color.baseBlue) : ContextCompat.getColor(this, R.color.baseColor));

    }


    @Override
    public void onClick(View v) {
        // The cases run only when isFastDoubleClick returns true. tvRight has a listener but no
        // case, so its taps do nothing here.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.rlWaitReply:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rlReplied:
                    viewPager.setCurrentItem(1);
                    break;

            }
        }

    }

    /**
     * EventBus hands every OkEvent to both subscriber methods on the main thread, and each acts
     * only on its own id. Both ids therefore end with both fragments refreshed and the second page
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(OkEvent data){
        if (data!=null&&data.getEvent_id()==2){
            leaveMsgFragment1.refData();
            LogUtils.e("YSF123");
            leaveMsgFragment2.refData();
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Same result as refData, but for id 5 the page switches before the fragments refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refpage1(OkEvent data){
        if (data!=null&&data.getEvent_id()==5){
            LogUtils.e("YSF122");
            viewPager.setCurrentItem(1);
            leaveMsgFragment1.refData();
            leaveMsgFragment2.refData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
