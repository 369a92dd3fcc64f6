/*
 * Shows the teacher's class screen: class name, head teacher, pupil count, a rotating notice board
 * and a grid of shortcut menus that open class activities. EventBus events drive it: a class
 * change reloads class info and notices and adds or removes the leave-approval menu, red-flag and
 * unread events update menu badges, and event id 12 reloads notices. Class info, the notice list
 * and notice details are fetched over HTTP with OkGo, sending the saved token as API-User-Token. A
 * Timer with MyTask rotates notice titles through the shared index np; getClassNews resets np and
 * restarts that timer, and onDestroyView cancels it.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.adapter.ShortcutMenuAdapter;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.entity.UnReadBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.classs.AttendanceActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassNoticeActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassScoreListActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassTimeTableActivity;
import com.callevel.eduhadoop.school.activity.classs.HomeworkActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveApprovalActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveMsgActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishClassNoticeActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishHomeWorkActivity;
import com.callevel.eduhadoop.school.activity.classs.StudentListActivity;
import com.callevel.eduhadoop.school.activity.home.AddressBookActivity;
import com.callevel.eduhadoop.school.entity.ClassBean;
import com.callevel.eduhadoop.school.entity.ClassInfo;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyGv;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the class page; it handles view clicks itself and subscribes to EventBus
 * between onCreateView and onDestroyView.
 */
public class ClassFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity mActivity;
    private View view;
    //班级名
    private TextView tvClass;
    //班级布局
    private LinearLayout llClass;
    //学生名单
    private TextView tvStudentList;
    //学生人数
    private TextView tvNumber;
    //班主任
    private TextView tvHeadmaster;
    //公告布局
    private LinearLayout llNotice;
    //公告通知
    private TextView tvNotice;
    private TextView tvNotice2;
    //桌面布局
    private MyGv gv;
    //发布作业
    private LinearLayout llPublishHomeWork;
    //发布通知
    private LinearLayout llPublishNotice;
    /**
     * Parallel to resIds: getData gives the item at index i the label menus[i], the icon resIds[i]
     * and the id i. The click switch in event() and classIdOk rely on these ids.
     */
    private String[] menus = {"班级考勤", "请假审批", "班级成绩", "班级课表", "班级通知", "学生作业", "老师通讯", "家长留言"};
    private int[] resIds = {R.mipmap.vacate, R.mipmap.score_message, R.mipmap.schedule, R.mipmap.homework_b,
            R.mipmap.rewards, R.mipmap.teacher_m, R.mipmap.teacher_evaluation, R.mipmap.mine_message};

    /**
     * Menu items in grid order, built by getData. Menu names are matched against event and unread
     * names, so they must stay equal to the strings in menus.
     */
    private ArrayList<ShortcutMenuBean> data;

    private ShortcutMenuAdapter shortcutMenuAdapter;
    //下拉刷新
    private SmartRefreshLayout refreshLayout;
    //班级ID
    private String classId;

    //班级信息
    private ClassInfo classInfo;

    /**
     * Notices parsed in getClassNews; null or empty means nothing to rotate or open.
     */
    private ArrayList<ClassNews> classNews;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while notices are rotating; each reload cancels and nulls it before starting a
     * new one.
     */
    private Timer timer;
    private MyTask task;

    private String[] urls = {"http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-003.jpg", "http://img.ivsky.com/img/tupian/pre/201809/26/baixue_senlin-013.jpg", "http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-009.jpg"};

    /**
     * Builds the fragment with an empty argument bundle; it reads no arguments.
     */
    public static ClassFragment newInstance() {
        Bundle args = new Bundle();
        ClassFragment fragment = new ClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.classfragment, container, false);
        mActivity = (MainActivity) getActivity();
        // Registration here is matched by unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // init must run before event(), which attaches listeners to the views init looks up.
        init();
        event();
        return view;
    }

    /**
     * Looks up the views, fills data through getData before the adapter is built so the grid opens
     * with all eight menus, then creates the progress dialog used by the network calls.
     */
    private void init() {
        tvClass = view.findViewById(R.id.tvClass);
        llClass = view.findViewById(R.id.llClass);
        tvStudentList = view.findViewById(R.id.tvStudentList);
        tvNumber = view.findViewById(R.id.tvNumber);
        tvHeadmaster = view.findViewById(R.id.tvHeadmaster);
        llNotice = view.findViewById(R.id.llNotice);
        tvNotice = view.findViewById(R.id.tvNotice);
        tvNotice2 = view.findViewById(R.id.tvNotice2);
        llPublishHomeWork = view.findViewById(R.id.llPublishHomeWork);
        llPublishNotice = view.findViewById(R.id.llPublishNotice);
        gv = view.findViewById(R.id.gv);
        data = new ArrayList<>();
        task = new MyTask();
        initRefreshView(view);
        getData();
        shortcutMenuAdapter = new ShortcutMenuAdapter(data, getActivity());
        gv.setAdapter(shortcutMenuAdapter);
        progressDialog = new ProgressDialog(activity);
    }

    /**
     * Load-more is turned off; a pull-down reloads class info and notices. Only getClassData's
     * callbacks finish the refresh animation.
     */
    private void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getClassData();
                getClassNews();
            }
        });
    }

    /**
     * 更改红点标记
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upRedFlag(RedEvent event) {
        // Maps the event index to a menu label; indexes 1 to 4 select score, homework, parent
        // message and leave approval, and any other index leaves the name empty and returns below.
        String name = "";
        switch (event.getIndex()) {
            //成绩
            case 1:
                name = "班级成绩";
                break;
            //作业
            case 2:
                name = "学生作业";
                break;
            //家长留言
            case 3:
                name = "家长留言";
                break;
            //请假审批
            case 4:
                name = "请假审批";
                break;

            default:
                break;
        }

        if (data == null || Utils.isEmpty(name)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getName().equals(name)) {
                // Turns the status into a flag with |status - 1|: status 1 gives flag 0 and status
                // 0 gives flag 1. Only the first menu with the matching name changes.
                data.get(i).setFlag(Math.abs(event.getStatus() - 1));
                break;
            }
        }
        shortcutMenuAdapter.notifyDataSetChanged();
    }

    /**
     * 更换班级
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void classIdOk(ClassBean bean) {
        // The new class id is stored for the publish screens, while the requests below build their
        // URLs from Constant.NOW_CLASS_ID.
        classId = bean.getClassId();
        getClassData();
        // Stops the rotation and shows the "no notices" text so titles from the previous class
        // don't stay on screen while the new list loads.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tvNotice.setText("暂无通知");
        tvNotice2.setText("暂无通知");
        getClassNews();

        if (data == null) {
            return;
        }

        // The leave-approval menu sits at index 1 and is shown only when the class has an adviser.
        // With 8 items and no adviser it is removed; with 7 items and an adviser it is rebuilt
        // from menus[1] and resIds[1] with id 1. Because ids stay fixed, the click switch still
        // opens the right screens after the removal.
        if (data.size() == 8 && Utils.isEmpty(bean.getClassAdviser())) {
            data.remove(1);
            shortcutMenuAdapter.notifyDataSetChanged();
        } else if (data.size() == 7 && !Utils.isEmpty(bean.getClassAdviser())) {
            ShortcutMenuBean shortcutMenuBean = new ShortcutMenuBean();
            shortcutMenuBean.setResId(resIds[1]);
            shortcutMenuBean.setId(1);
            shortcutMenuBean.setName(menus[1]);
            data.add(1, shortcutMenuBean);
            shortcutMenuAdapter.notifyDataSetChanged();
        }
        // Badge counts are set again after the menu list changes, using the last unread data kept
        // in Constant.
        if (Constant.unReadBean!=null)setUnreadUi(Constant.unReadBean);
    }

    /**
     * 刷新公告
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(OkEvent bean) {
        // Only event id 12 reloads the notice board; other OkEvent ids are ignored.
        if (bean.getEvent_id() == 12) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            tvNotice.setText("暂无通知");
            tvNotice2.setText("暂无通知");
            getClassNews();
        }
    }

    /**
     * 获取班级信息
     */
    private void getClassData() {
        progressDialog.show();
        OkGo.<String>get("https://school-api.example/baseapi/classInfo/getClassInfo/" + Constant.NOW_CLASS_ID)
                .headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                refreshLayout.finishRefresh();
                progressDialog.dismiss();
                if (response.body() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    LogUtils.e("YSF11", response.body());
                    if (Utils.isOk(jsonObject)) {
                        // optInt gives 0 when classCount is missing, so the count then reads 0
                        // rather than failing.
                        String classCount = jsonObject.optJSONObject("data").optInt("classCount") + "";
                        tvNumber.setText("人数：" + classCount + "人");
                        classInfo = Utils.getGson().fromJson(jsonObject.optString("data"), ClassInfo.class);
                        if (classInfo != null) {
                            setClassInfo();
                        }
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                progressDialog.dismiss();
                refreshLayout.finishRefresh();
                Utils.OkGoError(response);
                super.onError(response);
            }
        });
    }

    private void setClassInfo() {
        // The class label joins the grade name and the class name with no separator.
        tvClass.setText(classInfo.getGradeName() + classInfo.getClassName());
        tvHeadmaster.setText("班主任：" + classInfo.getTeacherName());
    }

    /**
     * Index of the notice title shown most recently; MyTask advances it, getClassNews resets it to
     * 0, and getClassDetails opens the notice at this index.
     */
    private int np = 0;

    /**
     * Cancels any rotation and resets np before the request, so a late tick never reads an index
     * into the old list. Success with items shows the first title in both views and starts
     * rotation; an empty list, a failed result or a network error leaves the "no notices" text.
     */
    private void getClassNews() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        np = 0;
        progressDialog.show();
        OkGo.<String>get("https://school-api.example/systemapi/news/getClassNews/" + Constant.NOW_CLASS_ID)
                .headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (Utils.isOk(jsonObject)) {
                        // Gson maps the data array into ClassNews objects, reading their id and
                        // title fields.
                        classNews = Utils.getGson().fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<ClassNews>>() {
                        }.getType());
                        if (classNews == null || classNews.size() <= 0) {
                            tvNotice.setText("暂无通知");
                            tvNotice2.setText("暂无通知");
                        } else {
                            tvNotice.setText(classNews.get(0).getTitle());
                            tvNotice2.setText(classNews.get(0).getTitle());
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // A fresh timer and task are used each time because a cancelled Timer
                            // cannot take new tasks. The first tick comes 5000 ms after the load
                            // and the rest follow every 5000 ms.
                            timer = new Timer();
                            task = new MyTask();
                            timer.schedule(task, 5000, 5000);
                        }
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        tvNotice.setText("暂无通知");
                        tvNotice2.setText("暂无通知");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                progressDialog.dismiss();
                Utils.OkGoError(response);
                super.onError(response);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                tvNotice.setText("暂无通知");
                tvNotice2.setText("暂无通知");
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Builds the eight menu items. For example, index 1 gives the leave-approval label,
        // resIds[1] and id 1.
        for (int i = 0; i < resIds.length; i++) {
            ShortcutMenuBean shortcutMenuBean = new ShortcutMenuBean();
            shortcutMenuBean.setResId(resIds[i]);
            shortcutMenuBean.setId(i);
            shortcutMenuBean.setName(menus[i]);
            data.add(shortcutMenuBean);
        }
    }

    private void event() {
        llClass.setOnClickListener(this);
        tvStudentList.setOnClickListener(this);
        llPublishHomeWork.setOnClickListener(this);
        llPublishNotice.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        //GV点击
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The body runs only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()){
                    if (Utils.isEmpty(Constant.NOW_CLASS_ID)) {
                        Utils.toastShort(getContext(), "请先选择班级");
                        return;
                    }
                    // Switches on the item's id, not on its position, because removing leave
                    // approval moves every later item down one position. For example, with 7
                    // items, position 1 has id 2 and opens class scores.
                    switch (shortcutMenuAdapter.getData().get(position).getId()) {
                        //班级考勤
                        case 0:
                            startActivity(new Intent(activity, AttendanceActivity.class));
                            break;
                        //请假审批
                        case 1:
                            startActivity(new Intent(activity, LeaveApprovalActivity.class));
                            break;
                        //班级成绩
                        case 2:
                            startActivity(new Intent(activity, ClassScoreListActivity.class));
                            break;
                        //班级课表
                        case 3:
                            startActivity(new Intent(activity, ClassTimeTableActivity.class));
                            break;
                        //班级通知
                        case 4:
                            startActivity(new Intent(activity, ClassNoticeActivity.class));
                            break;
                        //学生作业
                        case 5:
                            startActivity(new Intent(activity, HomeworkActivity.class).putExtra("classId", Constant.NOW_CLASS_ID));
                            break;
                        //老师通讯
                        case 6:
                            startActivity(new Intent(activity, AddressBookActivity.class).putExtra("type", 1));
                            break;
                        //家长留言
                        case 7:
                            startActivity(new Intent(activity, LeaveMsgActivity.class));
                            break;


                        default:
                            break;
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click except the class selector needs a chosen class; llClass stays active so that
        // one can be chosen from the drawer.
        if (v.getId() != R.id.llClass && Utils.isEmpty(Constant.NOW_CLASS_ID)) {
            Utils.toastShort(getContext(), "请先选择班级");
            return;
        }
        switch (v.getId()) {
            //班级
            case R.id.llClass:
                mActivity.showDrawerlayout();
                break;
            //学生列表
            case R.id.tvStudentList:
                startActivity(new Intent(mActivity, StudentListActivity.class));
                break;
            //发布作业
            case R.id.llPublishHomeWork:
                // Both publish screens get the classId last set by classIdOk; it is null until a
                // class-change event arrives.
                startActivity(new Intent(mActivity, PublishHomeWorkActivity.class).putExtra("classId", classId));
                break;
            //发布通知
            case R.id.llPublishNotice:
                startActivity(new Intent(mActivity, PublishClassNoticeActivity.class).putExtra("classId", classId));
                break;
            //公告板
            case R.id.llNotice:
                // Opens details only when notices were loaded, so classNews.get(np) has something
                // to read.
                if (classNews != null && classNews.size() > 0) {
                    getClassDetails();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the notice at index np, the title most recently rotated in, and opens
     * NewsDetailsActivity with type 1. The poster name from data.name is copied onto the parsed
     * newsInfo before it is passed on.
     */
    private void getClassDetails() {
        progressDialog.show();
        OkGo.<String>get("https://school-api.example/systemapi/news/getNewsById/" + classNews.get(np).getId())
                .headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (Utils.isOk(jsonObject)) {
                        NewsBean newsBean = Utils.getGson().fromJson(jsonObject.optJSONObject("data").optString("newsInfo"), NewsBean.class);
                        if (newsBean != null) {
                            newsBean.setName(jsonObject.optJSONObject("data").optString("name"));
                            startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("type", 1).putExtra("bean", newsBean));
                        }
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                progressDialog.dismiss();
                Utils.OkGoError(response);
                super.onError(response);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The notice rotation turns this view's notices: it stops with the view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread. It returns when the
     * adapter or its list is not ready, or when the list holds only one item.
     */
    @Subscribe
    public void getUnread(UnReadBean bean) {
        if (bean == null) return;
        if (shortcutMenuAdapter == null) return;
        if (Utils.isListEmpty(shortcutMenuAdapter.getData())) return;
        if (shortcutMenuAdapter.getData().size() == 1) return;
        setUnreadUi(bean);
    }

    /**
     * For each menu, the first unread entry with the same name sets its count, and matched counts
     * are summed. For example, score 2 and parent message 3 give 5, which is posted as
     * MsgCountBean(5, 1). Menus with no match keep their old count and are not summed.
     */
    public void setUnreadUi(UnReadBean beanData) {
        int allNum = 0;
        for (int i = 0; i < shortcutMenuAdapter.getData().size(); i++) {
            ShortcutMenuBean bean = shortcutMenuAdapter.getData().get(i);
            for (int j = 0; j < beanData.getData().size(); j++) {
                UnReadBean.UnRead unRead = beanData.getData().get(j);
                if (bean.getName().equals(unRead.getName())) {
                    bean.setNum(unRead.getNum());
                    allNum += unRead.getNum();
                    break;
                }
            }
        }
        shortcutMenuAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new MsgCountBean(allNum, 1));
    }

    /**
     * Runs on the Timer thread and moves all view work to the UI thread. Each tick hides whichever
     * of the two notice views is visible, and a hidden view advances np by one and shows that
     * title. np wraps when it reaches the list size, so with three notices it goes 0, 1, 2, 0.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Slides the change in from the top over 1000 ms on API 21 and above; older
                    // versions switch the views without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 开始执行动画
                        TransitionManager.beginDelayedTransition(llNotice, new Slide(Gravity.TOP).setDuration(1000));
                    }
                    if (tvNotice.getVisibility() == View.VISIBLE) {
                        tvNotice.setVisibility(View.GONE);
                    } else {
                        np++;
                        if (np == classNews.size()) {
                            np = 0;
                        }
                        if (!Utils.isListEmpty(classNews)) {
                            tvNotice.setText(classNews.get(np).getTitle());
                            tvNotice.setVisibility(View.VISIBLE);
                        }
                    }
                    if (tvNotice2.getVisibility() == View.VISIBLE) {
                        tvNotice2.setVisibility(View.GONE);
                    } else {
                        np++;
                        if (np == classNews.size()) {
                            np = 0;
                        }
                        if (!Utils.isListEmpty(classNews)) {
                            tvNotice2.setText(classNews.get(np).getTitle());
                            tvNotice2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Notice entry read by Gson: id is used to fetch details in getClassDetails, and title is
     * shown on the board.
     */
    class ClassNews {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
