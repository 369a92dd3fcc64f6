/*
 * Shows news in five tabs, where a horizontal RecyclerView strip of titles drives a ViewPager of
 * NewsFragment pages. Taps on a title and swipes of the pager both go through positionChange,
 * which marks one title selected, moves the pager and scrolls the strip. Page selection also
 * updates pid and schoolType, which the search button sends to NewsSearchActivity together with
 * type 4. The first four pages are built from the saved "schoolId" and the fifth from
 * Constant.NOW_CLASS_ID.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.callevel.eduhadoop.activity.publics.NewsSearchActivity;
import com.callevel.eduhadoop.adapter.NewsTitleAdapter;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NewsTitleBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.fragment.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RecyclerView rv;
    private NewsTitleAdapter rvAdapter;
    private ArrayList<NewsTitleBean> rvData;
    private NewsTitleBean rvBean;
    private ViewPagerAdapter vpAdapter;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private NewsFragment news1,news2,news3,news4,news5;
    private String pid = "";
    private int schoolType = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        inits();
        event();
    }

    private void inits() {
        setTitle("新闻动态");
        ivBack = findViewById(R.id.ivBack);
        initIvShare();
        ivRight.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.blue_search));
        rv = findViewById(R.id.rv);
        LinearLayoutManager manager =new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        rvAdapter = new NewsTitleAdapter(this);
        rv.setAdapter(rvAdapter);
        initRvData();
        viewPager = findViewById(R.id.viewPager);
        fragments = new ArrayList<>();
        // pid and schoolType start with the values for the first tab, so a search made before any
        // page change sends the school id and schoolType 1.
        pid = SPUtils.getInstance().getString("schoolId");
        schoolType = 1;
        String schoolId = SPUtils.getInstance().getString("schoolId");
        news1 = NewsFragment.newInstance(1,schoolId);
        news2 = NewsFragment.newInstance(2,schoolId);
        news3 = NewsFragment.newInstance(3,schoolId);
        news4 = NewsFragment.newInstance(4,schoolId);
        // The last tab is scoped to the current class rather than to the school, which is why
        // onPageSelected switches pid at fragments.size()-1.
        news5 = NewsFragment.newInstance(5,Constant.NOW_CLASS_ID);

        fragments.add(news1);
        fragments.add(news2);
        fragments.add(news3);
        fragments.add(news4);
        fragments.add(news5);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        viewPager.setPageTransformer(true,new ScalePageTransformer());
    }

    /**
     * The order and count here must match the fragment list; positionChange uses one index for
     * both the strip and the pager.
     */
    private void initRvData() {
        rvData = new ArrayList<>();
        rvBean = new NewsTitleBean("平台新闻", true, 0);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("教育局新闻", false, 1);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("中心校新闻", false, 2);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("学校新闻", false, 3);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("班级新闻", false, 4);
        rvData.add(rvBean);
        rvAdapter.setData(rvData);

    }

    private void event() {
        ivBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        rvAdapter.setOnItemClickListener(new NewsTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A title tap goes through only when isFastDoubleClick() returns true, the same
                // gate onClick uses.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    positionChange(position);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position p gives schoolType p+1. The last position, 4 with five fragments,
                // switches pid to Constant.NOW_CLASS_ID, and any other position switches it back
                // to the saved schoolId. For example, a tap on 班级新闻 at position 4 that changes the
                // page reaches here through setCurrentItem and leaves schoolType 5 with the class
                // id.
                positionChange(position);
                schoolType = position + 1;
                if(position == fragments.size()-1){
                    pid = Constant.NOW_CLASS_ID;
                }else{
                    pid = SPUtils.getInstance().getString("schoolId");
                }

            }
        });
    }
    /**
     * When position is within the list, exactly one title ends up with isselected set; an
     * out-of-range position leaves none selected. notifyDataSetChanged then redraws the whole
     * strip.
     */
    public void positionChange(int position) {
        for(int i = 0; i<rvAdapter.getData().size();i++){
            if(i!=position){
                rvAdapter.getData().get(i).setIsselected(false);
            }else{
                rvAdapter.getData().get(i).setIsselected(true);
            }
        }
        rvAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        // Scrolls the strip so the chosen title is visible, which matters when a swipe selects a
        // title that is off screen.
        rv.smoothScrollToPosition(position);
    }
    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.ivRight:
                    // Sends the pid and schoolType of the last selected page; these fields change
                    // only in onPageSelected.
                    startActivityT(new Intent(this, NewsSearchActivity.class).putExtra("type",4).putExtra("pid",pid).putExtra("schoolType",schoolType));
                    break;

                default:
                    break;
            }
        }
    }
}
