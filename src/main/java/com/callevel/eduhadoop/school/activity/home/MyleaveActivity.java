/*
 * Shows a leave screen with four tabs, each a LeaveFragment in a ViewPager, in one of two modes
 * read from the intent's "type" extra. A value of 1 gives the list mode, whose right-hand action
 * opens LeaveActivity; any other value gives the approval mode. Header taps and page swipes both
 * go through positionChange, which recolours the four label and underline pairs and moves the
 * pager, so the header and the pager stay on one index. The activity is registered with EventBus
 * from onCreate to onDestroy, and while registered, ReferLeaveBean events refresh a subset of the
 * fragments.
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

import com.blankj.utilcode.util.LogUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.fragment.LeaveFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyleaveActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl1,rl2,rl3,rl4;
    private ImageView ivBack;
    private TextView tv1,tv2,tv3,tv4;
    private View line1,line2,line3,line4;
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private List<Fragment> fragments;
    /**
     * Kept as fields as well as in the fragments list so refData can refresh particular pages;
     * pager positions 0-3 hold fragments 1-4.
     */
    private LeaveFragment leaveFragment1,leaveFragment2,leaveFragment3,leaveFragment4;

    /**
     * 1 请假列表 其他 请假审批
     */
    private int type = 1;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myleave);
        EventBus.getDefault().register(this);
        inits();
        event();
        // Posted after inits, so type already holds the intent's value: 251 is sent in list mode
        // and 260 otherwise, each with 1 as the second argument.
        EventBus.getDefault().post(new RedEvent(type==1?251:260,1));
    }

    private void inits() {
        // A missing extra falls back to 1, the list mode. Because the value is also handed to
        // every fragment, it must be read before the fragments are created below.
        type = getIntent().getIntExtra("type",1);
        if(type==1){
            setTitle("请假列表");
            setSave("请假");
        }else{
            setTitle("请假审批");
            // Approval mode clears the right-hand text, although event still attaches the click
            // listener to tvRight.
            setSave("");
        }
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
        // A limit of 3 keeps up to three pages alive on each side of the current one, which with
        // four pages covers all of them, so paging never destroys any of the four page views.
        viewPager.setOffscreenPageLimit(3);
        fragments = new ArrayList<>();

        // The first argument is the tab number 1-4, one higher than its pager position; the second
        // is the mode.
        leaveFragment1 = LeaveFragment.newInstance(1,type);
        leaveFragment2 = LeaveFragment.newInstance(2,type);
        leaveFragment3 = LeaveFragment.newInstance(3,type);
        leaveFragment4 = LeaveFragment.newInstance(4,type);
        fragments.add(leaveFragment1);
        fragments.add(leaveFragment2);
        fragments.add(leaveFragment3);
        fragments.add(leaveFragment4);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        viewPager.setPageTransformer(true,new ScalePageTransformer());

    }

    private void event() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                positionChange(position);

            }
        });
    }
    /**
     * Resets all four labels and underlines to the idle colours, then highlights the one for
     * position; a position outside 0-3 leaves all of them idle. Moving the pager fires
     * onPageSelected, which calls this method again with the same position. That second call stops
     * there, because the pager is already on that page and sends no further callback.
     */
    public void positionChange(int position) {
        tv1.setTextColor(ContextCompat.getColor(this,R.color.hintColor));
        tv2.setTextColor(ContextCompat.getColor(this,R.color.hintColor));
        tv3.setTextColor(ContextCompat.getColor(this,R.color.hintColor));
        tv4.setTextColor(ContextCompat.getColor(this,R.color.hintColor));
        line1.setBackgroundColor(ContextCompat.getColor(this,R.color.baseColor));
        line2.setBackgroundColor(ContextCompat.getColor(this,R.color.baseColor));
        line3.setBackgroundColor(ContextCompat.getColor(this,R.color.baseColor));
        line4.setBackgroundColor(ContextCompat.getColor(this,R.color.baseColor));

        switch (position) {
            case 0:
                tv1.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                line1.setBackgroundColor(ContextCompat.getColor(this,R.color.baseBlue));

                break;
            case 1:
                tv2.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                line2.setBackgroundColor(ContextCompat.getColor(this,R.color.baseBlue));
                break;
            case 2:
                tv3.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                line3.setBackgroundColor(ContextCompat.getColor(this,R.color.baseBlue));
                break;
            case 3:
                tv4.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                line4.setBackgroundColor(ContextCompat.getColor(this,R.color.baseBlue));
                break;
            default:
                break;
        }

        viewPager.setCurrentItem(position);
    }
    @Override
    public void onClick(View v) {
        // A click is acted on only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true;
        // otherwise it is dropped.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvRight:
                    startActivityT(new Intent(this, LeaveActivity.class));
                    break;
                // Header n maps to pager position n-1; for example, rl3 selects position 2 and so
                // shows leaveFragment3.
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
                default:
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the fragment refreshes run on the UI thread even when the
     * event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(ReferLeaveBean referLeaveBean){
        LogUtils.e("YSF11","我是referLeaveBean"+referLeaveBean.getType());
        // Type 1 refreshes the first three tabs and type 2 refreshes the first, second and fourth;
        // any other type is only logged. For example, a bean with type 2 leaves leaveFragment3 as
        // it was.
        if(referLeaveBean.getType()==1){
            leaveFragment1.refData();
            leaveFragment2.refData();
            leaveFragment3.refData();
        }else if(referLeaveBean.getType()==2){
            leaveFragment1.refData();
            leaveFragment2.refData();
            leaveFragment4.refData();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, EventBus would keep a reference to
        // the finished activity and keep delivering ReferLeaveBean events to it.
        EventBus.getDefault().unregister(this);
    }
}
