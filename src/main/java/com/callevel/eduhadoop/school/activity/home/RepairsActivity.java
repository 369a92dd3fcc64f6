/*
 * Shows repair orders spread over four tabs and keeps the tab header, the pager and the tab
 * fragments in step. onCreate registers with EventBus, builds the views and the four
 * RepairsFragment pages in inits, wires taps and swipes in event, and then posts a RedEvent. A
 * header tap and a swipe both end in positionChange, which recolours the header and moves the
 * pager. refreshData listens for RefreRepairsBean events and calls refData on chosen fragments
 * through the fields set in inits.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.entity.RefreRepairsBean;
import com.callevel.eduhadoop.school.fragment.RepairsFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设备报修列表
 */
public class RepairsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Activity that shows repair orders as four tabs, each a RepairsFragment paged by a ViewPager;
     * the header row rl1..rl4 and the pager stay in step through positionChange.
     */
    private ImageView ivBack;
    /**
     * Header views come in sets by index: rl, tv and line number k belong to pager position k-1,
     * so rl3, tv3 and line3 stand for position 2.
     */
    private TextView tv1, tv2, tv3, tv4;
    private View line1, line2, line3, line4;
    private RelativeLayout rl1, rl2, rl3, rl4;
    private ViewPager viewPager;

    private ViewPagerAdapter vpAdapter;
    private List<Fragment> fragments;
    /**
     * Kept as fields as well as in the list, so refreshData can call refData on a given tab
     * without asking the adapter for it.
     */
    private RepairsFragment repairsFragment1, repairsFragment2, repairsFragment3, repairsFragment4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs);
        // Register before the post below and before any child fragment can post RefreRepairsBean,
        // so refreshData receives every event; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        inits();
        event();
        EventBus.getDefault().post(new RedEvent(255,1));
    }

    private void inits() {
        setTitle("设备报修");
        setSave("报修");
        ivBack = findViewById(R.id.ivBack);
        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);
        rl3 = findViewById(R.id.rl3);
        rl4 = findViewById(R.id.rl4);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 3 keeps all four fragments alive, so repairsFragment1..4 keep their views and
        // refreshData can refresh tabs that are not on screen.
        viewPager.setOffscreenPageLimit(3);

        fragments = new ArrayList<>();
        // The arguments 1..4 pair with pager positions 0..3, and this list order is what
        // positionChange and refreshData rely on.
        repairsFragment1 = RepairsFragment.newInstance(1);
        repairsFragment2 = RepairsFragment.newInstance(2);
        repairsFragment3 = RepairsFragment.newInstance(3);
        repairsFragment4 = RepairsFragment.newInstance(4);
        fragments.add(repairsFragment1);
        fragments.add(repairsFragment2);
        fragments.add(repairsFragment3);
        fragments.add(repairsFragment4);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        // With true the pager draws its pages from last to first, and ScalePageTransformer is
        // applied to each page as it scrolls.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
    }

    private void event() {
        ivBack.setOnClickListener(this);
        // tvRight is not declared here and comes from BaseActivity; onClick opens
        // RepairsRobotActivity when it is tapped.
        tvRight.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping calls positionChange, which then calls setCurrentItem on the page that
                // is already selected; the pager treats that as no change, so this does not loop.
                positionChange(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Resets all four headers to hintColor text and baseColor lines, then marks only the chosen
     * one, and moves the pager last. Example: positionChange(1) leaves tv2 in textColor and line2
     * in baseBlue, with the other three plain, and shows repairsFragment2.
     */
    public void positionChange(int i) {
        tv1.setTextColor(ContextCompat.getColor(this, R.color.hintColor));
        tv2.setTextColor(ContextCompat.getColor(this, R.color.hintColor));
        tv3.setTextColor(ContextCompat.getColor(this, R.color.hintColor));
        tv4.setTextColor(ContextCompat.getColor(this, R.color.hintColor));
        line1.setBackgroundColor(ContextCompat.getColor(this, R.color.baseColor));
        line2.setBackgroundColor(ContextCompat.getColor(this, R.color.baseColor));
        line3.setBackgroundColor(ContextCompat.getColor(this, R.color.baseColor));
        line4.setBackgroundColor(ContextCompat.getColor(this, R.color.baseColor));
        // A value outside 0..3 matches no case, so every header stays in the plain colours before
        // setCurrentItem is called.
        switch (i) {
            case 0:
                tv1.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                line1.setBackgroundColor(ContextCompat.getColor(this, R.color.baseBlue));
                break;
            case 1:
                tv2.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                line2.setBackgroundColor(ContextCompat.getColor(this, R.color.baseBlue));
                break;
            case 2:
                tv3.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                line3.setBackgroundColor(ContextCompat.getColor(this, R.color.baseBlue));
                break;
            case 3:
                tv4.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                line4.setBackgroundColor(ContextCompat.getColor(this, R.color.baseBlue));
                break;
        }
        // After a header tap this selects a new page, so onPageSelected calls positionChange again
        // with the same index; that pass repaints the same colours and its setCurrentItem finds
        // the page already current.
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true;
        // otherwise the tap is dropped.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.rl1:
                    positionChange(0);
                    break;
                case R.id.rl2:
                    positionChange(1);
                    break;
                case R.id.rl3:
                    positionChange(2);
                    break;
                case R.id.rl4:
                    positionChange(3);
                    break;
                case R.id.tvRight:
                    startActivityT(new Intent(this, RepairsRobotActivity.class));
                    break;
                case R.id.ivBack:
                    finishT();
                    break;
            }
        }
    }


    /**
     * Type 1 refreshes the third and fourth tabs, type 2 the first, and any other type does
     * nothing. RepairsDetailsActivity posts type 1 after a repair is confirmed. With the default
     * thread mode this runs on the thread that posted the event.
     */
    @Subscribe
    public void refreshData(RefreRepairsBean bean) {
        if (bean.getType() == 1) {
            repairsFragment3.refData();
            repairsFragment4.refData();
        } else if (bean.getType() == 2) {
            repairsFragment1.refData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; EventBus would otherwise keep a reference to this
        // destroyed activity and keep calling refreshData.
        EventBus.getDefault().unregister(this);
    }
}
