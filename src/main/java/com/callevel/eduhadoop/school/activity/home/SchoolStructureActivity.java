/*
 * Lets the user pick one department from a two- or three-level tree and submit a leave request or
 * a purchase request against it, either creating a new record or updating an existing one.
 * onCreate reads the intent extras, inits builds the views and calls getData, which either uses a
 * tree passed in the intent or loads it over HTTP, and event then wires the tree clicks and
 * buttons. onThirdClick keeps a single checked node through the position fields, and the commit
 * branch of onClick walks the tree to find that node's deptId before calling the leave endpoints
 * or addPurchase. When id is 0 the user must also pick a mode through llSuper or llDept, which
 * becomes the last path segment of the create URL.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.StructureAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.LeaveInfoBean;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.entity.StructureBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.entity.RefrePurchaseBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织架构
 */
public class SchoolStructureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * llMode is shown only when creating a new record (id == 0); llSuper and llDept switch mode to
     * 1 and 2.
     */
    private LinearLayout llSuper, llDept, llMode;
    private ImageView ivSuper, ivDept;
    private ExpandableListView lv;
    private StructureAdapter adapter;
    private ArrayList<StructureBean> data;
    /**
     * Screen variant from the "type" extra, default 2; only type 2 reacts to row selection in
     * onThirdClick and to the commit button, while type 1 makes the commit button visible with its
     * label.
     */
    private int type;

    /**
     * Single-selection bookkeeping for the tree: position1..3 hold the group, child and grandchild
     * indexes of the checked third-level node, and position4..5 the group and child of a checked
     * second-level row. A -1 in position1 or position4 means that level has never been picked, and
     * position2, position3 and position5 are read only when their leading index is not -1.
     */
    private int position1 = -1, position2, position3, position4 = -1, position5;
    private Button btCommit;
    private String schoolId;
    private ProgressDialog progressDialog;
    /**
     * Approval route: 0 until the user taps a row, 1 after llSuper, 2 after llDept; when creating
     * (id == 0) it is appended to the addLeave or addPurchase URL, and commit refuses mode 0.
     */
    private int mode = 0;

    /**
     * True, the default, submits a leave request built from bean; false submits a purchase request
     * from title, content and fileUrl, and also makes getData load two extra department trees.
     */
    private boolean isLeave;

    /**
     * Record id from the intent; 0 means create a new leave or purchase with POST, any other value
     * updates that record with PUT and keeps the mode picker hidden.
     */
    private int id;
    private String fileUrl;
    /**
     * Leave form values gathered before this screen; needed only when isLeave and id == 0, and
     * commit stops with a toast if it is null then.
     */
    private LeaveInfoBean bean;
    private String title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_structure);
        // Extras are read before inits, since inits, getData and the commit path all branch on
        // isLeave, id and the purchase fields.
        isLeave = getIntent().getBooleanExtra("isLeave", true);
        schoolId = SPUtils.getInstance().getString("schoolId");
        id = getIntent().getIntExtra("id", 0);
        fileUrl = getIntent().getStringExtra("fileUrl");
        bean = (LeaveInfoBean) getIntent().getSerializableExtra("bean");

        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        // inits must run before event, because event registers listeners on the adapter and views
        // that inits creates through getData and findViewById.
        inits();
        event();
    }

    private void inits() {
        type = getIntent().getIntExtra("type", 2);
        progressDialog = new ProgressDialog(mContext);
        lv = findViewById(R.id.lv);
        btCommit = findViewById(R.id.btCommit);
        // lv must already be found here, because getData attaches the adapter to it at its end;
        // the mode views below are looked up afterwards since getData does not touch them.
        getData();

        if (type == 1) {
            setTitle("选择组织结构");
            btCommit.setVisibility(View.VISIBLE);
            btCommit.setText("提交");
        } else {
            setTitle("选择组织结构");
        }
        llMode = findViewById(R.id.llMode);
        llSuper = findViewById(R.id.llSuper);
        llDept = findViewById(R.id.llDept);
        ivSuper = findViewById(R.id.ivSuper);
        ivDept = findViewById(R.id.ivDept);


        // For a new record the mode picker is shown and the tree hidden until mode 2 is chosen;
        // for an update the tree stays visible and mode stays 0, which the update endpoints do not
        // use.
        if (id == 0) {
            llMode.setVisibility(View.VISIBLE);
            lv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-picking the current mode does nothing; otherwise both radio icons are redrawn and the
     * tree is hidden for mode 1 and shown for mode 2. Example: tapping llDept from mode 0 sets
     * mode 2, marks ivDept, unmarks ivSuper and shows lv.
     */
    private void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        ivSuper.setImageResource(this.mode == 1 ? R.mipmap.selected : R.mipmap.n_seleted);
        ivDept.setImageResource(this.mode == 2 ? R.mipmap.selected : R.mipmap.n_seleted);
        lv.setVisibility(this.mode == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A serialized "data" extra is used as is; otherwise an empty list is shown while an
     * asynchronous request loads the tree. Leave requests need one call, departments by schoolId;
     * purchases chain three calls, each started only after the previous one succeeded with usable
     * data, and concatenate their lists, so group indexes follow departments by school, then the
     * school tree, then the center tree.
     */
    private void getData() {
        data = (ArrayList<StructureBean>) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new ArrayList<>();
            // Shown only when fetching; on the purchase path it stays up until the third call
            // answers or any call fails.
            progressDialog.show();
            OkGo.<String>get("https://edu.campus-portal.example/baseapi/common/getDeptListBySchoolId/" + schoolId)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // For purchases the dialog is kept because two more calls follow.
                            if (isLeave) {
                                progressDialog.dismiss();
                            }
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    if (Utils.isOk(object)) {
                                        // Replaces the placeholder list with the parsed array; the
                                        // adapter keeps the old list until setData runs below or
                                        // at the end of the chain.
                                        data = Utils.getGson().fromJson(object.optString("data"), new TypeToken<ArrayList<StructureBean>>() {

                                        }.getType());
                                        // not a leave request: append the school and center department trees
                                        if (!isLeave) {
                                            OkGo.<String>get("https://edu.campus-portal.example/baseapi/common/getSchoolDeptTreeList/1")
                                                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onSuccess(Response<String> response) {
                                                            if (response.body() != null) {
                                                                try {
                                                                    JSONObject object = new JSONObject(response.body());
                                                                    if (Utils.isOk(object)) {
                                                                        ArrayList<StructureBean> list = Utils.getGson().fromJson(object.optString("data"), new TypeToken<ArrayList<StructureBean>>() {

                                                                        }.getType());
                                                                        // Guards against a missing or null "data" field
                                                                        // parsed by Gson, and against data from the first
                                                                        // call, before appending.
                                                                        if (list != null && data != null) {
                                                                            data.addAll(list);
                                                                            // This call is keyed by the stored schoolId
                                                                            // preference, read again here rather than taken from
                                                                            // the schoolId field.
                                                                            OkGo.<String>get("https://edu.campus-portal.example/baseapi/common/getCenterDeptTreeList/" + SPUtils.getInstance().getString("schoolId"))
                                                                                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                                                                                    .execute(new StringCallback() {
                                                                                        @Override
                                                                                        public void onSuccess(Response<String> response) {
                                                                                            progressDialog.dismiss();
                                                                                            if (response.body() != null) {
                                                                                                try {
                                                                                                    JSONObject object = new JSONObject(response.body());
                                                                                                    if (Utils.isOk(object)) {
                                                                                                        ArrayList<StructureBean> list = Utils.getGson().fromJson(object.optString("data"), new TypeToken<ArrayList<StructureBean>>() {

                                                                                                        }.getType());
                                                                                                        if (list != null && data != null) {
                                                                                                            data.addAll(list);
                                                                                                            // On the purchase path the adapter is refreshed only
                                                                                                            // here, so the tree stays empty until all three
                                                                                                            // calls have succeeded.
                                                                                                            adapter.setData(data);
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
                                                                                            progressDialog.dismiss();


                                                                                            super.onError(response);
                                                                                        }
                                                                                    });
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
                                                            progressDialog.dismiss();


                                                            super.onError(response);
                                                        }
                                                    });
                                        } else if (data != null) {
                                            // Leave path: a single response is enough to refresh
                                            // the adapter.
                                            adapter.setData(data);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Any failure reports through Utils.OkGoError and dismisses the
                            // dialog, which ends the chain and leaves the list as it was.
                            Utils.OkGoError(response);
                            progressDialog.dismiss();


                            super.onError(response);
                        }
                    });
        }
        // Built right after the request is started, with the list from the intent or the empty
        // placeholder, so event can attach its listener at once; the responses later hand their
        // list over through setData.
        adapter = new StructureAdapter(this, data, 2);
        lv.setAdapter(adapter);

    }

    /**
     * Routes the back, commit and mode rows to onClick and handles the adapter's three row-click
     * callbacks; it relies on adapter having been created in getData.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btCommit.setOnClickListener(this);
        llSuper.setOnClickListener(this);
        llDept.setOnClickListener(this);
        adapter.setListener(new StructureAdapter.OnCListener() {
            @Override
            public void onFirstClick(int i) {
                // The ExpandableListView call and the bean's open flag change together, so the
                // flag read on the next click stays in step with the real expansion.
                if (!data.get(i).isOpen()) {
                    lv.expandGroup(i);
                    data.get(i).setOpen(true);

                } else {
                    lv.collapseGroup(i);
                    data.get(i).setOpen(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSecondClick(int i, int i1) {
                // No ExpandableListView call is made for second-level rows; only the bean's open
                // flag flips before the adapter is notified.
                if (!data.get(i).getChildren().get(i1).isOpen()) {
                    data.get(i).getChildren().get(i1).setOpen(true);
                } else {
                    data.get(i).getChildren().get(i1).setOpen(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onThirdClick(int i, int i1, int i2) {
                // Selection runs only for type 2; i2 == -1 means the second-level row itself was
                // tapped, any other i2 a third-level row, and a single node stays checked across
                // both levels.
                if (type == 2) {
                    if (i2 != -1) {
                        // First third-level pick: check it, remember it, and uncheck any checked
                        // second-level row. Example: with (1,0) checked through position4 = 1 and
                        // position5 = 0, tapping (0,1,2) checks that node and clears (1,0).
                        if (position1 == -1) {
                            data.get(i).getChildren().get(i1).getChildren().get(i2).setChecked(1);

                            position1 = i;
                            position2 = i1;
                            position3 = i2;
                            if (position4 != -1) {
                                data.get(position4).getChildren().get(position5).setChecked(0);
                            }
                        } else {
                            // The previous third-level pick is cleared before the new one is
                            // checked; tapping the same node again unchecks and rechecks it, so a
                            // second tap never clears the selection.
                            data.get(position1).getChildren().get(position2).getChildren().get(position3).setChecked(0);
                            data.get(i).getChildren().get(i1).getChildren().get(i2).setChecked(1);

                            position1 = i;
                            position2 = i1;
                            position3 = i2;
                            if (position4 != -1) {
                                data.get(position4).getChildren().get(position5).setChecked(0);
                            }
                        }
                    } else {
                        // Second-level picks follow the same pattern; position1 is never reset to
                        // -1, so later taps may uncheck the stored third-level node again, which
                        // changes nothing once it is already 0.
                        if (position4 == -1) {
                            data.get(i).getChildren().get(i1).setChecked(1);
                            position4 = i;
                            position5 = i1;

                            if (position1 != -1) {
                                data.get(position1).getChildren().get(position2).getChildren().get(position3).setChecked(0);
                            }
                        } else {
                            data.get(position4).getChildren().get(position5).setChecked(0);
                            if (position1 != -1) {
                                data.get(position1).getChildren().get(position2).getChildren().get(position3).setChecked(0);
                            }
                            data.get(i).getChildren().get(i1).setChecked(1);

                            position4 = i;
                            position5 = i1;

                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when isFastDoubleClick returns true; otherwise the click is
        // dropped.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {

                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btCommit:
                    // Commit does anything only for type 2.
                    if (type == 2) {

                        String mId = "";
                        // In each group a checked second-level row is taken at once, otherwise its
                        // third-level rows are searched. Each break leaves only the innermost
                        // loop, so the walk goes on and a later checked node would overwrite mId;
                        // mId stays "" when nothing is checked.
                        for (StructureBean bean : data) {
                            if(bean.getChildren()!=null&&bean.getChildren().size()>0){
                                for (StructureBean.ChildrenBeanX bx:bean.getChildren()){
                                    if (bx.getChecked()==1){
                                        mId=bx.getDeptId();
                                        break;
                                    }else{
                                        if (bx.getChildren()!=null&&bx.getChildren().size()>0){
                                            for (StructureBean.ChildrenBeanX.ChildrenBean bxs:bx.getChildren()){
                                                 if (bxs.getChecked()==1){
                                                     mId=bxs.getDeptId();
                                                     break;
                                                 }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                            // An empty mId is rejected when updating, or when creating in mode 2,
                            // where a department is required. Creates in mode 1 continue with an
                            // empty deptId, and creates in mode 0 pass here but are stopped by the
                            // mode checks further down. Example: id = 0, mode = 1, nothing checked
                            // leads on with mId "".
                            if (type == 2 && Utils.isEmpty(mId)) {
                                if (id == 0 && mode == 2) {
                                    Utils.toastShort(mContext, "请先选择审批人");
                                    return;
                                }
                                if (id != 0) {
                                    Utils.toastShort(mContext, "请先选择审批人");
                                    return;
                                }
                            }

                            // Purchase requests branch off here, so the leave-only bean check
                            // below does not apply to them.
                            if (!isLeave) {
                                addPurchase(mId);
                                return;
                            }
                            if (id == 0) {
                                if (bean == null) {
                                    Utils.toastShort(mContext, "请假信息不足");
                                    return;
                                }
                                if (mode == 0) {
                                    Utils.toastShort(mContext, "请先选择审批人");
                                    return;
                                }

                                progressDialog.show();
                                // Create leave: mode is the last path segment, and the fields from
                                // bean go as request parameters together with the chosen deptId.
                                OkGo.<String>post("https://edu.campus-portal.example/oaapi/app/oa/addLeave/" + mode)
                                        .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                                        .params("name", bean.getName())
                                        .params("linkTel", bean.getLinkTel())
                                        .params("argId", bean.getArgId())
                                        .params("reason", bean.getReason())
                                        .params("beginTime", bean.getBeginTime())
                                        .params("endTime", bean.getEndTime())
                                        .params("deptId", mId)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                progressDialog.dismiss();
                                                if (response.body() != null) {
                                                    try {
                                                        JSONObject object = new JSONObject(response.body());
                                                        if (Utils.isOk(object)) {
                                                            // On success FinishBean and ReferLeaveBean(2) are
                                                            // posted on the default EventBus for subscribers
                                                            // elsewhere, then OkActivity opens with type 14 and
                                                            // this screen closes. If Utils.isOk is false the
                                                            // dialog is only dismissed and the user stays here.
                                                            EventBus.getDefault().post(new FinishBean());
                                                            EventBus.getDefault().post(new ReferLeaveBean(2));
                                                            startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 14));
                                                            finishT();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Response<String> response) {
                                                progressDialog.dismiss();
                                                Utils.OkGoError(response);
                                                super.onError(response);
                                            }
                                        });
                            } else {
                                progressDialog.show();
                                // Update leave: record id and deptId go in the path with a fixed
                                // trailing 2, and mode is not sent.
                                OkGo.<String>put("https://edu.campus-portal.example/oaapi/app/oa/updateLeaveInfo/" + id + "/" + mId + "/2")
                                        .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                progressDialog.dismiss();
                                                if (response.body() != null) {
                                                    try {
                                                        JSONObject object = new JSONObject(response.body());
                                                        if (Utils.isOk(object)) {
                                                            EventBus.getDefault().post(new FinishBean());

                                                            EventBus.getDefault().post(new ReferLeaveBean(2));
                                                            startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 14));
                                                            finishT();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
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


                    }
                    break;
                case R.id.llSuper:
                    setMode(1);
                    break;
                case R.id.llDept:
                    setMode(2);
                    break;
            }
        }
    }

    /**
     * Keeps the same create and update split as the leave path: id == 0 requires a chosen mode and
     * POSTs title, fileUrl, content as description and deptId, while any other id PUTs id and mId
     * in the path. Both success paths post FinishBean and RefrePurchaseBean(2), open OkActivity
     * with type 6 and finish.
     */
    private void addPurchase(String mId) {
        if (id == 0) {
            if (mode == 0) {
                Utils.toastShort(mContext, "请先选择审批人");
                return;
            }

            progressDialog.show();
            // In mode 1 mId may be empty here, and it is still sent as deptId.
            OkGo.<String>post("https://edu.campus-portal.example/oaapi/app/purchase/addPurchase/" + mode)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                    .params("title", title)
                    .params("fileUrl", fileUrl)
                    .params("description", content)
                    .params("deptId", mId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            progressDialog.dismiss();
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    if (Utils.isOk(object)) {
                                        EventBus.getDefault().post(new FinishBean());
                                        EventBus.getDefault().post(new RefrePurchaseBean(2));

                                        startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 6));
                                        finishT();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            progressDialog.dismiss();

                            Utils.OkGoError(response);
                            super.onError(response);
                        }
                    });
        } else {
            progressDialog.show();
            // The trailing 2 is appended as a number; example: id 15 and mId "8" give
            // .../updatePurchase/15/8/2.
            OkGo.<String>put("https://edu.campus-portal.example/oaapi/app/purchase/updatePurchase/" + id + "/" + mId + "/" + 2)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            progressDialog.dismiss();
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    if (Utils.isOk(object)) {
                                        EventBus.getDefault().post(new FinishBean());
                                        EventBus.getDefault().post(new RefrePurchaseBean(2));

                                        startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 6));
                                        finishT();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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


    }
}
