/*
 * Hosts the bottom-tab shell. It builds four or five child tabs depending on the saved roleId,
 * loads them as sibling root fragments and switches between them from a BottomBar. When roleId is
 * 13 the class tab is left out, so tab positions and array slots shift; initView and
 * onActivityCreated use the same order so that a tab's position stays its slot in mFragments.
 * Unread counts arrive as MsgCountBean EventBus events and go to the tab at the event's index
 * while the view exists.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.BottomBar;
import com.callevel.eduhadoop.widget.BottomBarTab;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BaseFragment {


    /**
     * These are slot indices into mFragments and the bottom bar, not tab identities: with roleId
     * 13, SECOND is the message tab and FIVE is unused.
     */
    public static final int FIRST = 0;

    public static final int SECOND = 1;

    public static final int THIRD = 2;

    public static final int FOUR = 3;

    public static final int FIVE = 4;
    private static final int REQ_MSG = 10;

    /**
     * Sized for five tabs. onCreateView swaps in a four-slot array for roleId 13 before
     * onActivityCreated fills it.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];

    private BottomBar mBottomBar;

    private int id;

    /**
     * Read from the saved preferences in each onCreateView; any value other than 13 gives the
     * five-tab layout.
     */
    private int roleId;

    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainfragment, container, false);

        id = Utils.getIdentityCode();

        roleId = SPUtils.getInstance().getInt("roleId");

        if(roleId == 13){

            mFragments = new SupportFragment[4];
        }
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An existing HomeFragment child marks a restore after recreation. The children then
        // already exist and are looked up again rather than loaded a second time.
        SupportFragment firstFragment = findChildFragment(HomeFragment.class);

        if (firstFragment == null) {

            if(roleId == 13){

                mFragments[FIRST] = HomeFragment.newInstance();
                mFragments[SECOND] = MsgFragment.newInstance();
                mFragments[THIRD] =  CardServiceFragment.newInstance();
                mFragments[FOUR] = MineFragment.newInstance();
                // FIRST is the tab shown at start; the other children are added hidden.
                loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                        mFragments[FIRST],
                        mFragments[SECOND],
                        mFragments[THIRD],
                        mFragments[FOUR]);
            }else{
                mFragments[FIRST] = HomeFragment.newInstance();
                mFragments[SECOND] = ClassFragment.newInstance();
                mFragments[THIRD] = MsgFragment.newInstance();
                mFragments[FOUR] =  CardServiceFragment.newInstance();
                mFragments[FIVE] = MineFragment.newInstance();
                loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                        mFragments[FIRST],
                        mFragments[SECOND],
                        mFragments[THIRD],
                        mFragments[FOUR],
                        mFragments[FIVE]);
            }
        } else {

            if(roleId == 13){

                // The lookups follow the same slot order as the first load, so positions still
                // match the bar built in initView.
                mFragments[FIRST] = firstFragment;
                mFragments[SECOND] = findChildFragment(MsgFragment.class);
                mFragments[THIRD] = findChildFragment(CardServiceFragment.class);
                mFragments[FOUR] = findChildFragment(MineFragment.class);
            }else{

                mFragments[FIRST] = firstFragment;
                mFragments[SECOND] = findChildFragment(ClassFragment.class);
                mFragments[THIRD] = findChildFragment(MsgFragment.class);
                mFragments[FOUR] = findChildFragment(CardServiceFragment.class);
                mFragments[FIVE] = findChildFragment(MineFragment.class);
            }
        }
    }

    private void initView(View view) {
        // Registered in each onCreateView and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        mBottomBar = view.findViewById(R.id.bottomBar);
        // Tabs are added in the same order as the fragments in mFragments, so each tab's position
        // is also its array slot.
        if(roleId == 13){
           mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.home_icon, "首页"))
                   .addItem(new BottomBarTab(_mActivity, R.drawable.msg_icon, "消息"))
                   .addItem(new BottomBarTab(_mActivity, R.drawable.card_icon, "卡务"))
                   .addItem(new BottomBarTab(_mActivity, R.drawable.mine_icon, "我的"));
        }else{

            mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.home_icon, "首页"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.class_icon, "班级"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.msg_icon, "消息"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.card_icon, "卡务"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.mine_icon, "我的"));
        }


        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Shows the chosen child and hides the previous one; both positions index
                // mFragments directly.
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    @Subscribe
    public void refreshMsgCount(MsgCountBean b){

        // The same index names different tabs in the two layouts: 2 is the message tab with five
        // tabs and the card tab with four.
        mBottomBar.getItem(b.getIndex()).setUnreadCount(b.getCount());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * Opens the fragment through this fragment's own start rather than a child's, so it is not
     * placed inside fl_tab_container.
     */
    public void startBrotherFragment(SupportFragment fragment) {
        start(fragment);
    }
}
