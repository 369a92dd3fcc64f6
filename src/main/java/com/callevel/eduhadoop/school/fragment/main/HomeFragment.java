/*
 * Builds the home screen of the school app: a banner carousel, a grid of shortcut menus, and short
 * lists of news and notices, all refreshed by pull-to-refresh. Each section is filled by its own
 * asynchronous request that sends the saved token as the API-User-Token header and parses the body
 * only when Utils.isOk accepts it. The shortcut grid and its unread badges depend on the shared
 * data list, which starts with a single add-shortcut entry, gets the permitted menus inserted
 * ahead of it from the per-user record in DBAdapter, and gets rebuilt on EventBus events. A safety
 * check-in button reads the record state on start, and confirming the dialog writes a record,
 * after which the button stays disabled.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.CustomDialog;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.activity.publics.NoticeActivity;
import com.callevel.eduhadoop.activity.publics.NoticeDetailActivity;
import com.callevel.eduhadoop.activity.publics.WebActivity;
import com.callevel.eduhadoop.adapter.NewsAdapter;
import com.callevel.eduhadoop.adapter.NoticeAdapter;
import com.callevel.eduhadoop.adapter.ShortcutMenuAdapter;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.AdjustMenuBean;
import com.callevel.eduhadoop.entity.BannerBean;
import com.callevel.eduhadoop.entity.MenuControlBean;
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.entity.NoticeBean;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.entity.UnReadBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.MenuData;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.home.EditFastMenuListActivity;
import com.callevel.eduhadoop.school.activity.home.NewsActivity;
import com.callevel.eduhadoop.school.entity.MenuBean;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.GlideImageLoader;
import com.callevel.eduhadoop.widget.MyLv;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.dialog.PictureDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Hosting activity, cast in onCreateView; pull-to-refresh and the RedEvent handler call its
     * getUnRead to fetch unread counts again.
     */
    private MainActivity mActivity;
    private Banner banner;
    /**
     * Backs banner clicks by position; getBannerData resets it to an empty list before each
     * request, so a click while loading finds no entries and is ignored.
     */
    private ArrayList<BannerBean> bannerBeans;
    private LinearLayout llNotice;
    private TextView tvAll, tvNotice;
    /**
     * Shortcut grid whose items come from data; a click is resolved by the item at the same
     * position in data.
     */
    private GridView gv; //快捷
    private MyLv lv; //新闻
    private MyLv lvNotice; //通知
    private ImageView ivSafe;

    private String[] urls = {
            "http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-003.jpg",
            "http://img.ivsky.com/img/tupian/pre/201809/26/baixue_senlin-013.jpg",
            "http://img.ivsky.com/img/tupian/pre/201809/09/bingchuan-009.jpg"
    };

    private ArrayList<String> test = new ArrayList<>();
    private ShortcutMenuAdapter shortcutMenuAdapter;
    /**
     * Shared item list of shortcutMenuAdapter: permitted menus first, then the add-shortcut entry
     * last; setMenuData, getData and getStoredMenuData all modify this same instance.
     */
    private ArrayList<ShortcutMenuBean> data;
    /**
     * Replaced by each news response; item clicks index this field, so it must stay the same list
     * that was handed to newsAdapter.setData.
     */
    private ArrayList<NewsBean> newsData;
    private NewsAdapter newsAdapter;
    private NoticeAdapter noticeAdapter;
    /**
     * Replaced by each notice response and read by notice clicks, like newsData.
     */
    private ArrayList<NoticeBean> noticeBeans;
    private SmartRefreshLayout refreshLayout;
    /**
     * Private preferences file opened in initView; the preference reads in this fragment go
     * through SPUtils instead.
     */
    private SharedPreferences sp;
    /**
     * Local store of the current user's menu layout (all, home and more ids); both getAuthData and
     * the menu rebuilds read it.
     */
    private DBAdapter dbAdapter;
    private CustomDialog tipDialog;
    /**
     * Check-in state from the server: 0 means no record yet, and any value above 0 turns the
     * safety icon to its completed image and makes a tap on it do nothing.
     */
    private int safeFlag;
    /**
     * Used as a progress dialog around the check-in request.
     */
    private PictureDialog pictureDialog;


    /**
     * Builds the fragment with an empty argument bundle; nothing reads the arguments.
     */
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The EventBus registration here is matched by the unregister in onDestroyView, so each
        // created view registers once. initView must run before event(), because event() attaches
        // listeners to views that initView looks up.
        View view = inflater.inflate(R.layout.homefragment, container, false);
        mActivity = (MainActivity) getActivity();
        EventBus.getDefault().register(this);
        initView(view);
        event();
        initDialog();
        return view;
    }

    /**
     * Sets up the confirmation dialog for the safety icon: the left button only closes it, and the
     * right button submits a check-in through addSafeRecord.
     */
    private void initDialog() {
        tipDialog = new CustomDialog(getContext());
        tipDialog.setMessage("中国平安我平安!");
        tipDialog.setLeftBtnColor(Color.parseColor("#999999"));
        tipDialog.setRightBtnColor(ContextCompat.getColor(getContext(), R.color.baseBlue));
        tipDialog.getWindow().setWindowAnimations(R.style.TonkiDialogAnimation);
        tipDialog.setLeftBtnListener("取消", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
            }
        });
        tipDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                addSafeRecord();
            }
        });
    }

    /**
     * Runs on the main thread. Badges are applied only once the grid holds more than the lone
     * add-shortcut entry; otherwise no menu could match, and setMenuData applies the cached
     * Constant.unReadBean later when it fills the menus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //接受未读消息数量数据
    public void getUnread(UnReadBean data) {
        if (data == null) return;
        if (shortcutMenuAdapter == null) return;
        if (Utils.isListEmpty(shortcutMenuAdapter.getData())) {
            return;
        } else {
            if(shortcutMenuAdapter.getData().size()==1){
                return;
            }
        }
        setUnreadUi(data);
    }

    /**
     * For each shortcut, takes the first unread entry with the same id, copies its count onto the
     * item and adds it to the total. Example: shortcuts with ids 3 and 7 and unread entries {7:2,
     * 9:5} give item 7 a badge of 2 and a total of 2, because 9 matches no shortcut. The total is
     * then posted as a MsgCountBean with a second argument of 0.
     */
    public void setUnreadUi(UnReadBean data) {
        int count=0;
        for (int i = 0; i < shortcutMenuAdapter.getData().size(); i++) {
            ShortcutMenuBean shortcutMenuBean = shortcutMenuAdapter.getData().get(i);
            for (int j = 0; j < data.getData().size(); j++) {
                UnReadBean.UnRead unRead = data.getData().get(j);
                if (shortcutMenuBean.getId() == unRead.getId()) {
                    shortcutMenuBean.setNum(unRead.getNum());
                    count=count+unRead.getNum();
                    break;
                }
            }
        }
        shortcutMenuAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new MsgCountBean(count,0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView so that events stop reaching this fragment after
        // its views are gone.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        // The banner is set up first so that it exists before getBannerData's callback touches it.
        // getData seeds data before the adapter is created.
        initBanner(view);
        dbAdapter = new DBAdapter(getActivity());
        pictureDialog=new PictureDialog(getContext());
        sp = getActivity().getSharedPreferences("eduhadoop", Context.MODE_PRIVATE);
        tvAll = view.findViewById(R.id.tvAll);
        tvNotice = view.findViewById(R.id.tvNotice);

        ivSafe = view.findViewById(R.id.ivSafe);
        gv = view.findViewById(R.id.gv);
        data = new ArrayList<>();
        getData();
        shortcutMenuAdapter = new ShortcutMenuAdapter(data, getActivity());
        gv.setAdapter(shortcutMenuAdapter);

        lv = view.findViewById(R.id.lv);
        newsData = new ArrayList<>();
        newsAdapter = new NewsAdapter(getActivity(), newsData);

        lv.setAdapter(newsAdapter);

        lvNotice = view.findViewById(R.id.lvNotice);
        noticeBeans = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(getActivity(), noticeBeans, 1);
        lvNotice.setAdapter(noticeAdapter);
        // These requests are sent before initRefreshView assigns refreshLayout, and the news and
        // notice callbacks call finishRefresh on it.
        getBannerData();
        getNewsList();
        getNoticeList();
        getAuthData();
        initRefreshView(view);
        // getAuthData, which fills the shortcut menus, runs only here; pull-to-refresh does not
        // reload menu permissions.
        getSafeRecord();
    }

    /**
     * Asks for the first page of three notices of type 0, replaces the noticeBeans field with the
     * parsed records and hands them to the adapter. On success or error it ends the refresh
     * animation.
     */
    private void getNoticeList() {
        HttpParams params = new HttpParams();
        params.put("noticeType", 0);
        params.put("pc", 1);
        params.put("ps", 3);
        OkGo.<String>post("https://campus-api.example/systemapi/sys/notice/getSysNoticeList")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        if (response.body() != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                if (Utils.isOk(jo)) {
                                    JSONObject jsonObject = jo.optJSONObject("data");
                                    Gson gson = new Gson();
                                    // If "data" is absent, jsonObject is null and this call throws
                                    // NullPointerException, which the JSONException catch does not
                                    // handle.
                                    noticeBeans = gson.fromJson(jsonObject.optString("records"),
                                            new TypeToken<List<NoticeBean>>() {
                                            }.getType());
                                    if (noticeBeans != null) {
                                        noticeAdapter.setData(noticeBeans);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Only pull-down refresh is enabled. A refresh reloads the banner, news and notices, and asks
     * the activity to fetch unread counts again.
     */
    private void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBannerData();
                getNewsList();
                getNoticeList();
                mActivity.getUnRead();
            }
        });
    }

    /**
     * Fetches the menus the user may access and merges them with the user's stored home-screen
     * order in DBAdapter. The first seven menus go to the home screen and the rest go to the
     * "more" list, then setMenuData shows the result. On a request error, setMenuData still shows
     * whatever was stored before.
     */
    private void getAuthData() {
        OkGo.<String>get("https://campus-api.example/authapi/menu/getAuthResource")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("YSFgetAuthData", response.body());
                        if (response.body() != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                if (Utils.isOk(jo)) {
                                    String menuList = jo.optString("data");
                                    // An empty data string ends processing, so the stored layout
                                    // and the grid are left as they were.
                                    if(Utils.isEmpty(menuList)){
                                        return;
                                    }
                                    ArrayList<MenuBean> list = Utils.getGson().fromJson(menuList,
                                            new TypeToken<List<MenuBean>>() {
                                            }.getType());

                                    if(!Utils.isListEmpty(list)){
                                        MenuBean temp=null;
                                        int index=-1;
                                        // Looks for the first menu with id 238 or a name
                                        // containing "在线课堂" and moves it to the front of the list,
                                        // so the default layout puts it first on the home screen.
                                        for (int i = 0; i < list.size(); i++) {
                                            MenuBean menuBean = list.get(i);
                                            if(menuBean.getMenuId()==238||menuBean.getMenuName().contains("在线课堂")){
                                                temp=menuBean;
                                                index=i;
                                                break;
                                            }
                                        }

                                        if(index!=-1&&temp!=null){
                                            list.remove(index);
                                            list.add(0,temp);

                                            String uid = SPUtils.getInstance().getString("uid");
                                            // Once per uid, when that menu is found, the stored
                                            // layout is deleted and the flag isReset+uid is saved,
                                            // so the next step rebuilds from the server order with
                                            // the moved menu first.
                                            if(!SPUtils.getInstance().getBoolean("isReset"+uid)){
                                                dbAdapter.delAuthDataByUid();
                                                SPUtils.getInstance().put("isReset"+uid,true);
                                            }
                                        }
                                    }

                                    String allIds = "";
                                    String homeIds = "";
                                    String moreIds = "";
                                    // Default split by position: indices 0 to 6 go to homeIds and
                                    // the rest to moreIds. With 10 menus, homeIds holds the first
                                    // 7 ids and moreIds the last 3, and allIds holds all 10.
                                    for (int i = 0; i < list.size(); i++) {
                                        int menuId = list.get(i).getMenuId();
                                        allIds = Utils.addString(allIds, menuId + "");

                                        if (i < 7) {
                                            homeIds = Utils.addString(homeIds, menuId + "");
                                        } else {
                                            moreIds = Utils.addString(moreIds, menuId + "");
                                        }

                                    }
                                    MenuControlBean authData = dbAdapter.getAuthDataByUid();
                                    // With no stored record, the default split is saved with flag
                                    // 0. With a stored record, the split is saved with flag 1, but
                                    // first it is recomputed from the stored home order if one
                                    // exists.
                                    if (Utils.isEmpty(authData.getAllids())) {
                                        //说明没数据
                                        dbAdapter.addAuthData(allIds, homeIds, moreIds, 0);
                                    } else {//说明有数据
                                        if (!Utils.isEmpty(authData.getHomeids())) {//说明已经排序过拉
                                            ArrayList<Integer> list1 = new ArrayList<>();

                                            String userMenuOrder = authData.getHomeids();
                                            // The stored home order is parsed by splitting on
                                            // commas, so each part must be an integer.
                                            String[] split = userMenuOrder.split(",");
                                            ArrayList<Integer> newList = new ArrayList<>();
                                            for (int i = 0; i < split.length; i++) {
                                                newList.add(Integer.parseInt(split[i]));
                                            }

                                            homeIds = "";

                                            // Keeps the stored home ids that the server still
                                            // allows, in their stored order, and removes each
                                            // match from list. Stored ids the server no longer
                                            // returns are dropped.
                                            for (int i = 0; i < newList.size(); i++) {
                                                Integer integer = newList.get(i);
                                                for (int j = 0; j < list.size(); j++) {
                                                    MenuBean menuBean = list.get(j);
                                                    if (integer == menuBean.getMenuId()) {
                                                        list1.add(menuBean.getMenuId());
                                                        homeIds = Utils.addString(homeIds, integer + "");
                                                        list.remove(j);
                                                        break;
                                                    }
                                                }
                                            }

                                            //剩下未排序的先补满首页，其余放入更多
                                            moreIds = "";
                                            // The remaining menus first fill the home screen up to
                                            // seven, and any extra go to more. Example: stored
                                            // "9,5,42" with 42 not allowed gives home 9,5 and
                                            // maxSize 5; if 7 menus remain, the first 5 join home
                                            // and the last 2 become moreIds. If 5 or fewer remain,
                                            // all of them join home and moreIds stays empty.
                                            int maxSize = 7 - list1.size();
                                            if (list.size() > maxSize) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (i < maxSize) {
                                                        list1.add(list.get(i).getMenuId());
                                                        homeIds = Utils.addString(homeIds, list.get(i).getMenuId() + "");
                                                    } else {
                                                        moreIds = Utils.addString(moreIds, list.get(i).getMenuId() + "");
                                                    }
                                                }
                                            } else {
                                                for (int i = 0; i < list.size(); i++) {
                                                    list1.add(list.get(i).getMenuId());
                                                    homeIds = Utils.addString(homeIds, list.get(i).getMenuId() + "");
                                                }
                                            }

                                        }
                                        dbAdapter.addAuthData(allIds, homeIds, moreIds, 1);
                                    }

                                    setMenuData();//跟新首页菜单的方法
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        setMenuData();
                        super.onError(response);
                    }
                });
    }

    /**
     * Inserts the stored menus ahead of the existing entries in data, so the add-shortcut entry
     * stays last. Unread badges received before the menus existed are then applied from the cached
     * Constant.unReadBean. With no stored ids, the grid is left unchanged.
     */
    private void setMenuData() {
        MenuControlBean authData = dbAdapter.getAuthDataByUid();
        if(Utils.isEmpty(authData.getAllids())){
            return;
        }
        data.addAll(0,MenuData.getCurrentMenu(authData.getAllids(),authData.getHomeids(),authData.getMoreids(),1));
        shortcutMenuAdapter.notifyDataSetChanged();
        if(Constant.unReadBean!=null){
            setUnreadUi(Constant.unReadBean);
        }

    }

    /**
     * Runs on the main thread; only an OkEvent with id 12 reloads news and notices, and other ids
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(OkEvent data) {
        if (data.getEvent_id() == 12) {
            getNewsList();
            getNoticeList();
        }
    }

    /**
     * Asks for the first page of three news items for the saved schoolId with an empty keyword. It
     * replaces newsData with the parsed records, passes them to the adapter and ends the refresh
     * animation on success or error.
     */
    private void getNewsList() {
        HttpParams params = new HttpParams();
        params.put("schoolType", 4);
        params.put("pid", SPUtils.getInstance().getString("schoolId"));
        params.put("pc", 1);
        params.put("ps", 3);
        OkGo.<String>post("https://campus-api.example/systemapi/app/sys/getSysNewsList/4")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("keyword", "")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        if (response.body() != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                if (Utils.isOk(jo)) {
                                    JSONObject jsonObject = jo.optJSONObject("data");
                                    Gson gson = Utils.getGson();
                                    // Like the notice request, a missing "data" object leads to a
                                    // NullPointerException here.
                                    newsData = gson.fromJson(jsonObject.optString("records"),
                                            new TypeToken<List<NewsBean>>() {
                                            }.getType());
                                    if (newsData != null) {
                                        newsAdapter.setData(newsData);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        refreshLayout.finishRefresh();
                        super.onError(response);
                    }
                });
    }

    /**
     * Loads the banner list and passes its images and titles to the banner with a numeric
     * indicator and titles. start() is called whenever the response is accepted, even when parsing
     * gave null. This request does not end the pull-to-refresh animation, and it has no error
     * handler of its own.
     */
    private void getBannerData() {
        bannerBeans = new ArrayList<>();
        //发送获取banner请求
        OkGo.<String>get("https://campus-api.example/baseapi/banner/list")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            if (Utils.isOk(jo)) {
                                bannerBeans = Utils.getGson().fromJson(jo.optString("data"),
                                        new TypeToken<List<BannerBean>>() {
                                        }.getType());

                                if (bannerBeans != null) {
                                    ArrayList<String> img = new ArrayList<>();
                                    ArrayList<String> title = new ArrayList<>();
                                    for (BannerBean bb : bannerBeans) {
                                        img.add(bb.getPicture());
                                        title.add(bb.getTitle());
                                    }
                                    banner.setImages(img);
                                    banner.setBannerTitles(title);
                                    banner.setBannerStyle(BannerConfig.NUM_INDICATOR_TITLE);
                                } else {
                                    Utils.toastShort(getContext(), "获取banner数据失败");
                                }
                                banner.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clicks open the web page of the entry at the same position in bannerBeans. They are ignored
     * while that list is empty or null.
     */
    private void initBanner(View view) {
        banner = view.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //banner监听事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bannerBeans == null || bannerBeans.size() == 0)
                    return;
                startActivity(new Intent(mActivity, WebActivity.class).putExtra("title", "链接")
                        .putExtra("url", bannerBeans.get(position).getLinkUrl()));
            }
        });
    }

    /**
     * Resets data to hold only the add-shortcut entry (type 1, id 100); the grid click handler
     * recognises this entry by its name.
     */
    private void getData() {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            data.clear();
        }
        //添加快捷按钮
        ShortcutMenuBean bean = new ShortcutMenuBean();
        bean.setType(1);
        bean.setId(100);
        bean.setName("添加快捷");
        bean.setResId(R.mipmap.add_icon);
        data.add(bean);
    }

    /**
     * Rebuilds data from the stored layout, menus first and the add-shortcut entry last. With no
     * stored ids, only the add-shortcut entry remains.
     */
    private void getStoredMenuData() {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            data.clear();
        }

        //添加快捷按钮
        ShortcutMenuBean bean = new ShortcutMenuBean();
        bean.setType(1);
        bean.setId(100);
        bean.setName("添加快捷");
        bean.setResId(R.mipmap.add_icon);

        MenuControlBean authData = dbAdapter.getAuthDataByUid();
        if(Utils.isEmpty(authData.getAllids())){
            data.add(bean);
            return;
        }

        data.addAll(0,MenuData.getCurrentMenu(authData.getAllids(),authData.getHomeids(),authData.getMoreids(),1));
        data.add(bean);
    }

    /**
     * With no threadMode given, EventBus runs this on the thread that posted the event; it
     * rebuilds the grid from the stored layout.
     */
    @Subscribe
    public void adjust(AdjustMenuBean data) {
        getStoredMenuData();
        shortcutMenuAdapter.notifyDataSetChanged();
    }

    private void event() {
        tvAll.setOnClickListener(this);
        tvNotice.setOnClickListener(this);
        ivSafe.setOnClickListener(this);
        // Clicks pass through DoubleUtils.isFastDoubleClick before doing anything. The
        // add-shortcut entry, matched by name, opens the shortcut editor, and any other item is
        // opened by its id through MenuData.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    if (data.get(position).getName().equals("添加快捷")) {
                        startActivity(new Intent(activity, EditFastMenuListActivity.class));
                    } else {
                        MenuData.startActivity(getActivity(), data.get(position).getId());
                    }
                }
            }
        });
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked notice is taken from noticeBeans at the same position and passed as
                // the "bean" extra to the detail screen.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivity(new Intent(activity, NoticeDetailActivity.class).putExtra("bean",
                            noticeBeans.get(position)));
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as notices, but the news item is taken from newsData.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("bean",
                            newsData.get(position)));
                }
            }
        });
    }

    /**
     * Runs on the main thread and asks the activity to fetch unread counts again; the null check
     * covers the case where mActivity has not been set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upRedFlag(RedEvent data) {
        if (mActivity != null) {
            mActivity.getUnRead();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps go through the same isFastDoubleClick gate as the list clicks. The notice screen is
        // opened with type 4.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tvAll://全部
                    startActivity(new Intent(activity, NewsActivity.class));
                    break;
                case R.id.tvNotice:
                    startActivity(new Intent(activity, NoticeActivity.class).putExtra("type", 4));
                    break;
                case R.id.ivSafe:
                    // Once a check-in is recorded, the tap does nothing.
                    if(safeFlag>0)return;
                    tipDialog.show();
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog, asks the server to insert a check-in record and closes the dialog
     * on success or error. Only an accepted response sets safeFlag to 1 and swaps the icon, so a
     * failed attempt leaves the button usable.
     */
    private void addSafeRecord(){
        pictureDialog.show();
        OkGo.<String>get("https://campus-api.example/userapi/user/insertSafeRecord")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        pictureDialog.dismiss();
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            if(Utils.isOk(jo)){
                                safeFlag=1;
                                ivSafe.setImageResource(R.mipmap.safe_over);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        pictureDialog.dismiss();
                        Utils.OkGoError(response);
                    }
                });
    }

    /**
     * Reads the user's check-in state on startup. The numeric "data" becomes safeFlag, and optInt
     * gives 0 when the field is missing, which keeps the button enabled. Dismissing pictureDialog
     * here is harmless even though this request never shows it.
     */
    private void getSafeRecord(){
        OkGo.<String>get("https://campus-api.example/userapi/user/selectIfRecord")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        pictureDialog.dismiss();
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            if(Utils.isOk(jo)){
                                safeFlag = jo.optInt("data");
                                if(safeFlag>0){
                                    ivSafe.setImageResource(R.mipmap.safe_over);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }
}
