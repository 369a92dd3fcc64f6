/*
 * Lists message threads or replies in pages of ten inside a pull-to-refresh list, chosen by the
 * type argument. getData builds the page URL from type and the page counter pn. Its callback
 * either replaces the adapter rows (page 1) or appends them, records total, and for type 1 tells
 * the host LeaveMsgActivity whether to show its red flag. Pull-to-refresh, refData and an EventBus
 * event with status 0 all reset pn to 1 and reload; load-more advances pn only while fewer rows
 * than total have been requested. Tapping a row stores its position in cp, so a later status-1
 * event can mark that row as replied.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.classs.LeaveMsgActivity;
import com.callevel.eduhadoop.school.activity.classs.ReplyActivity;
import com.callevel.eduhadoop.school.activity.classs.ReplyDetailsActivity;
import com.callevel.eduhadoop.school.adapter.LeaveMsgAdapter;
import com.callevel.eduhadoop.school.entity.LeaveMsgBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgFragment extends BaseFragment{

    private SmartRefreshLayout refreshLayout;
    private ListView lv;
    private LinearLayout llNoData;

    private LeaveMsgAdapter lvAdapter;
    /**
     * Holds only the last page received; the adapter owns the accumulated rows of all loaded
     * pages.
     */
    private ArrayList<LeaveMsgBean> lvData;

    private View view;

    /**
     * Also decides which detail screen a tapped row opens and whether the red flag is updated.
     */
    private int type = 1;//1：留言  2：回复

    /**
     * A 1-based page index sent in the request path. onError steps it back after a failed
     * load-more, so the same page is requested next time.
     */
    private int pn = 1;
    /**
     * Read from data.total on each success. For example, total 25 allows pages 2 and 3 (10 < 25,
     * 20 < 25) and stops at 30.
     */
    private int total  = 0;//总条数

    private ProgressDialog progressDialog;
    /**
     * The host activity, cast in onCreateView; it is used only to drive its red flag for type 1.
     */
    private LeaveMsgActivity mActivity;
    /**
     * The adapter position of the last tapped row; refreshData reads it on a status-1 event to
     * mark that row as replied.
     */
    private int cp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // Without arguments, type keeps its default of 1.
            type = getArguments().getInt("type");
        }
    }

    /**
     * 创建指定类型的留言fragment
     */
    public static LeaveMsgFragment newInstance(int type) {

        Bundle args = new Bundle();
        LeaveMsgFragment fragment = new LeaveMsgFragment();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.refresh_lv_layout,null);

        mActivity = (LeaveMsgActivity) getActivity();

        inits();
        event();

        // Registered on every onCreateView and unregistered in onDestroyView, so events arrive
        // only while a view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe
    public void refreshData(LeaveMsgBean b){

        // Status 0 reloads from the first page. Status 1 changes the reply status of the row at cp
        // from 0 to 1 and redraws. Other statuses are ignored.
        if(b.getStatus() == 0){//刷新

            pn = 1;
            getData();
        }else if(b.getStatus() == 1){

            // Only a row still at 0 is changed, so repeated status-1 events for the same row
            // redraw at most once.
            if(lvAdapter.getData().get(cp).getConsultReplyStatus() == 0){

                lvAdapter.getData().get(cp).setConsultReplyStatus(1);
                lvAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 注销EventBus
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void inits(){


        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        lv = view.findViewById(R.id.lv);
        lvAdapter = new LeaveMsgAdapter(activity,type);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(activity);
        getData();
    }

    private void getData(){
        progressDialog.show();
        // The endpoint follows type, and the path ends with pn, the page size 10 and a fixed 0;
        // type 2 on page 3 requests getConsultReply/3/10/0.
        OkGo.<String>get("https://campus-server.example" +
                ( type==1 ? "/userapi/consult/getConsultInfoList/":"/userapi/consult/getConsultReply/") +pn+"/"+10+"/"+0)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn still holds the page just requested, so it tells which refresh-layout
                        // animation to end.
                        if(pn==1){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadMore();
                        }
                        if(response.body()!=null){

                            try {
                                JSONObject o = new JSONObject(response.body());
                                if(Utils.isOk(o)){
                                    // A success without a "data" object is read as an empty page.
                                    if(o.optJSONObject("data") == null) o.put("data", new JSONObject("{\"records\":[]}"));
                                    // The placeholder object put in above means optJSONObject
                                    // cannot return null here; optInt gives 0 when total is
                                    // absent.
                                    total = o.optJSONObject("data").optInt("total");
                                    if(o.has("data")){

                                        // The parsed page replaces lvData, even when the result is
                                        // null.
                                        lvData = Utils.getGson().fromJson(o.optJSONObject("data").optString("records"),
                                                new TypeToken<ArrayList<LeaveMsgBean>>(){}.getType());
                                    }
                                    // Page 1 replaces the adapter contents and toggles the empty
                                    // placeholder; later pages only append and never touch the
                                    // placeholder.
                                    if(pn == 1){

                                        if(lvData != null){

                                            lvAdapter.setData(lvData);
                                            if(lvData.size() >0){

                                                llNoData.setVisibility(View.GONE);
                                            }else{

                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        }else{

                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    }else{

                                        if(lvData != null){

                                            lvAdapter.addData(lvData);
                                        }
                                    }
                                    if(mActivity != null){

                                        if(type == 1){

                                            // The flag follows Utils.isListEmpty on lvData, which
                                            // holds only the last received page; after a load-more
                                            // it therefore reflects that page alone.
                                            mActivity.showRedFlag(Utils.isListEmpty(lvData) ? false:true);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        if(pn==1){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadMore();
                        }
                        // A failed load-more undoes the increment made in onLoadMore; page 1 stays
                        // at 1.
                        if(pn > 1) pn--;
                        if(mActivity != null){

                            if(type == 1){

                                // lvData still holds the page from the previous success here, so
                                // the flag repeats that state.
                                mActivity.showRedFlag(Utils.isListEmpty(lvData) ? false:true);
                            }
                        }
                    }
                });
    }

    private void event(){


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Rows are read from the adapter, which holds all loaded pages, rather than from
                // lvData.
                LeaveMsgBean bean = lvAdapter.getData().get(i);

                cp = i;

                // Type 2 rows open the reply detail screen and any other type opens the reply
                // screen; both get the row id under "id".
                if(type == 2){

                    startActivity(new Intent(activity, ReplyDetailsActivity.class)
                            .putExtra("id",bean.getId()));
                }else{

                    startActivity(new Intent(activity, ReplyActivity.class)
                            .putExtra("id",bean.getId()));
                }

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pn = 1;
                getData();

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // pn*10 is the number of rows already requested. With pn 2 and total 20, 20 < 20
                // is false, so no third page is fetched.
                if(pn*10 < total){
                    pn++;
                    getData();
                }else{
                    // With nothing left to load, the started load-more is still ended after one
                    // second so its footer leaves the loading state.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    },1000);

                }
            }
        });
    }

    /**
     * Reloads from the first page, the same way pull-to-refresh does.
     */
    public void refData(){

        pn = 1;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
