/*
 * Shows a list of purchase applications in one of two modes, chosen by the "type" intent extra:
 * type 1 shows an apply action on the right of the title bar, and type 2 hides it. A horizontal
 * row of five status titles sits above a ViewPager of five PurchaseFragment pages, one page per
 * status. Tapping a title and swiping a page both go through positionChange, which keeps the
 * highlighted title, the current page and the scroll of the title row in step. The screen is
 * registered with EventBus from onCreate to onDestroy, and while registered each RefrePurchaseBean
 * event refreshes the pages that the change affects.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.callevel.eduhadoop.adapter.NewsTitleAdapter;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.NewsTitleBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.entity.RefrePurchaseBean;
import com.callevel.eduhadoop.school.fragment.PurchaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    /**
     * Read from the intent in inits and defaults to 1 when the extra is absent. It picks the title
     * and the right-hand action, and it is passed to every page fragment.
     */
    private int type;

    //title的RecyclerView
    private NewsTitleAdapter rvAdapter;
    private RecyclerView rv;
    private NewsTitleBean rvBean;
    private ArrayList<NewsTitleBean> rvData;

    //fragment的ViewPager
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private List<Fragment> fragments;

    /**
     * Each fragment is also kept in its own field, besides the fragments list, so that addOk can
     * refresh particular status pages directly.
     */
    private PurchaseFragment purchaseFragment1, purchaseFragment2, purchaseFragment3, purchaseFragment4, purchaseFragment5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the ivBack, rv and viewPager ids that inits looks up.
        setContentView(R.layout.activity_news);
        EventBus.getDefault().register(this);
        // inits must run before event, which attaches listeners to the views and adapter that
        // inits creates. It must also run before the post below, which reads type: 254 is posted
        // for type 1 and 270 for any other type.
        inits();
        event();
        EventBus.getDefault().post(new RedEvent(type == 1 ? 254 : 270, 1));
    }


    private void inits() {
        type = getIntent().getIntExtra("type", 1);
        setTitle(type == 1 ? "购置申请" : "购置审批");
        ivBack = findViewById(R.id.ivBack);
        // For type 2 the right action gets an empty label and is also hidden, so its branch in
        // onClick can only be reached for type 1.
        setSave(type == 1 ? "申请" : "");
        if (type == 2) {
            tvRight.setVisibility(View.GONE);
        }
        rv = findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal, so the five status titles sit in one scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        rvAdapter = new NewsTitleAdapter(this);
        rv.setAdapter(rvAdapter);
        initRvData();


        viewPager = findViewById(R.id.viewPager);
        // There are five pages, so a limit of 4 keeps every page attached whichever page is
        // current. Pages are therefore not torn down while swiping, and addOk can refresh pages
        // that are off screen.
        viewPager.setOffscreenPageLimit(4);
        fragments = new ArrayList<>();

//        1：全部申请；2：审批中；3：已通过；4：已拒绝；5：已结束
        purchaseFragment1 = PurchaseFragment.newInstance(1, type);
        purchaseFragment2 = PurchaseFragment.newInstance(2, type);
        purchaseFragment3 = PurchaseFragment.newInstance(3, type);
        purchaseFragment4 = PurchaseFragment.newInstance(4, type);
        purchaseFragment5 = PurchaseFragment.newInstance(5, type);
        // List index i holds the fragment for status i + 1. This matches the title at index i in
        // initRvData, and positionChange relies on that match.
        fragments.add(purchaseFragment1);
        fragments.add(purchaseFragment2);
        fragments.add(purchaseFragment3);
        fragments.add(purchaseFragment4);
        fragments.add(purchaseFragment5);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        // Passing true draws the pages in reverse order while ScalePageTransformer scales them.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
    }

    private void initRvData() {
        rvData = new ArrayList<>();
        // Only the first title starts selected, which matches the ViewPager's starting page 0. The
        // int values run from 0 to 4 in list order.
        rvBean = new NewsTitleBean("全部申请", true, 0);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("审批中", false, 1);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("已通过", false, 2);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("已拒绝", false, 3);
        rvData.add(rvBean);
        rvBean = new NewsTitleBean("已结束", false, 4);
        rvData.add(rvBean);
        rvAdapter.setData(rvData);

    }


    private void event() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        rvAdapter.setOnItemClickListener(new NewsTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    positionChange(position);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping also routes through positionChange, so title highlight and page stay in
                // sync. setCurrentItem on the already current page does not select it again, so
                // this does not recurse.
                positionChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void positionChange(int position) {
        // Sets the selected flag only at position and clears it everywhere else. A position in
        // range therefore leaves exactly one title highlighted, and a position out of range clears
        // them all.
        for (int i = 0; i < rvAdapter.getData().size(); i++) {
            if (i != position) {
                rvAdapter.getData().get(i).setIsselected(false);
            } else {
                rvAdapter.getData().get(i).setIsselected(true);
            }
        }
        // A full refresh is used because any item's flag may have changed.
        rvAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        // Brings the chosen title into view after the page has moved, for example when a swipe
        // lands on the last status.
        rv.smoothScrollToPosition(position);
    }


    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;

                case R.id.tvRight:
                    startActivityT(new Intent(PurchaseActivity.this, PurchaseApplyActivity.class));

                    break;
            }
        }

    }

    /**
     * Refreshes only the tabs whose contents a change can alter: tab 1 always, plus tabs 2 and 4
     * (type 1, refused), 2 and 3 (type 2, approved) or 3 and 5 (type 3, an approved one finished).
     * Any other type refreshes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addOk(RefrePurchaseBean bean) {
        LogUtils.e("YSF", "我是要刷新了呀RefrePurchaseBean" + bean.getType());
        if (bean.getType() == 1) {
            purchaseFragment1.refData();
            purchaseFragment2.refData();
            purchaseFragment4.refData();
        } else if (bean.getType() == 2) {
            purchaseFragment1.refData();
            purchaseFragment2.refData();
            purchaseFragment3.refData();
        } else if (bean.getType() == 3) {
            purchaseFragment1.refData();
            purchaseFragment3.refData();
            purchaseFragment5.refData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so events posted after the screen is gone are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
