/*
 * Hosts two QuestionnaireFragment pages in a ViewPager, built with types 1 and 2, and keeps the
 * two tab labels and underlines in step with the page shown. Tapping a tab only moves the pager,
 * and the page-change listener then calls setBg, so tab taps and swipes share one highlight path.
 * The fragments are kept in fields so that refData, run on the main thread for EventBus events 3
 * and 4, can reload both. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.fragment.QuestionnaireFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调查问卷：两个标签页，"问卷填写"（type 1，点击去答题）和"问卷统计"（type 2，点击看答案统计）。
 * 右上角"发起问卷"。问卷发布（OkEvent 3）或提交（OkEvent 4）后两页都重新加载。
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTab1, tvTab2;
    private View line1, line2;
    private ViewPager viewPager;
    /**
     * Held so the event handler can reach the same instances the pager shows.
     */
    private QuestionnaireFragment fragment1, fragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        EventBus.getDefault().register(this);
        setTitle("调查问卷");
        setSave("发起问卷");
        tvTab1 = findViewById(R.id.tvTab1);
        tvTab2 = findViewById(R.id.tvTab2);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        viewPager = findViewById(R.id.viewPager);
        fragment1 = QuestionnaireFragment.newInstance(1);
        fragment2 = QuestionnaireFragment.newInstance(2);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setBg(position);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the first highlight is set
        // here by hand.
        setBg(0);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
    }

    /**
     * The selected tab gets the darker text and a visible underline. The other underline is
     * INVISIBLE rather than GONE, so the tab row keeps its layout. Any position other than 0 or 1
     * would clear both highlights.
     */
    private void setBg(int position) {
        tvTab1.setTextColor(position == 0 ? 0xFF333333 : 0xFF999999);
        tvTab2.setTextColor(position == 1 ? 0xFF333333 : 0xFF999999);
        line1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        line2.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvRight:
                    startActivityT(new Intent(mContext, IssueQuestionnaireActivity.class));
                    break;
                case R.id.tvTab1:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tvTab2:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(OkEvent event) {
        // Any other event id is ignored, and a null event is skipped rather than dereferenced.
        if (event != null && (event.getEvent_id() == 3 || event.getEvent_id() == 4)) {
            fragment1.refData();
            fragment2.refData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so a destroyed activity no longer
        // receives events.
        EventBus.getDefault().unregister(this);
    }
}
