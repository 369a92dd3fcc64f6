/*
 * Loads one repair order by the id passed in the Intent and shows it. onCreate reads the extras,
 * inits binds the views and two three-column picture grids and then calls getData, which fetches
 * the order and on success hands the parsed RepairsBean to setUi. setUi fills the text views,
 * loads the repair and handling pictures into the grids and chooses from the order status which
 * sections and buttons to show. The confirm button, for an order in status 2, sends a status
 * update, posts RefreRepairsBean(1) so the list screen refreshes, and closes this screen.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.helper.PermissionHelper;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.school.entity.RefreRepairsBean;
import com.callevel.eduhadoop.school.entity.RepairsBean;
import com.callevel.eduhadoop.utils.Utils;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修详情
 */
public class RepairsDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reporter side of the order: school, category, place, time, contact and the reported content,
     * all filled by setUi.
     */
    private TextView tvSchool, tvType, tvSite, tvDate, tvSender, tvSenderPhone, tvSenderContent;
    private LinearLayout llTime;
    private TextView tvTime;
    private LinearLayout llDealerInfo;
    /**
     * Handler side of the order; llDealerInfo wraps these and setUi shows it only for some
     * statuses.
     */
    private TextView tvConductor, tvConductorPhone, tvStatus, tvConductorContent;
    private RecyclerView rv, rv2;
    /**
     * imgs backs adapter (the repair pictures in rv) and imgs2 backs adapter2 (the handling
     * pictures in rv2); setUi appends to these same lists and then notifies the adapter, so they
     * must not be replaced by new lists.
     */
    private ArrayList<ImgsBean> imgs;
    private ArrayList<ImgsBean> imgs2;
    private RvAddPicAdapter adapter, adapter2;
    private LinearLayout llDeal;
    private Button btConfirm;
    /**
     * Stays null until getData parses a response; onClick ignores the confirm button while it is
     * null.
     */
    private RepairsBean bean;
    private ProgressDialog progressDialog;
    private ArrayList<LocalMedia> selectList;
    /**
     * Order id from the "id" extra, used in both the GET and the PUT URLs.
     */
    private int id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_details);
        progressDialog = new ProgressDialog(mContext);
        // A missing "id" extra gives 0, and the request then goes to getRepairInfo/0.
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 1);
        inits();
        event();
    }

    private void inits() {
        setTitle("报修详情");
        llTime = findViewById(R.id.llTime);
        tvTime = findViewById(R.id.tvTime);

        tvSchool = findViewById(R.id.tvSchool);
        tvType = findViewById(R.id.tvType);
        tvSite = findViewById(R.id.tvSite);
        tvDate = findViewById(R.id.tvDate);
        tvSender = findViewById(R.id.tvSender);
        tvSenderPhone = findViewById(R.id.tvSenderPhone);
        tvSenderContent = findViewById(R.id.tvSenderContent);
        llDeal = findViewById(R.id.llDeal);
        // llDeal, llDealerInfo and btConfirm start hidden and are shown only by setUi once the
        // status is known, so nothing status-specific appears while loading or after a failed
        // load.
        llDeal.setVisibility(View.GONE);
        tvStatus = findViewById(R.id.tvStatus);
        tvConductor = findViewById(R.id.tvConductor);
        tvConductorPhone = findViewById(R.id.tvConductorPhone);
        tvConductorContent = findViewById(R.id.tvConductorContent);
        llDealerInfo = findViewById(R.id.llDealerInfo);
        llDealerInfo.setVisibility(View.GONE);
        btConfirm = findViewById(R.id.btConfirm);
        btConfirm.setVisibility(View.GONE);

        rv = findViewById(R.id.rv);
        rv2 = findViewById(R.id.rv2);
        imgs = new ArrayList<>();
        imgs2 = new ArrayList<>();
        adapter = new RvAddPicAdapter(this, imgs);
        adapter2 = new RvAddPicAdapter(this, imgs2);
        // Each grid has its own GridLayoutManager with three columns; a RecyclerView cannot share
        // one layout manager with another.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Spacing of 5dp, turned into pixels for this screen, for a three-column grid.
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext, 5), 3));
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 3);
        rv2.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext, 5), 3));
        rv2.setLayoutManager(layoutManager2);
        rv2.setAdapter(adapter2);
        // Called last, after both adapters exist, because setUi adds to imgs and imgs2 and
        // notifies adapter and adapter2.
        getData();
    }


    private void getData() {
        // Shown here and dismissed in both onSuccess and onError, so each outcome of the request
        // closes it.
        progressDialog.show();
        // The id is appended to the path, and the token saved under "token" in SPUtils goes in the
        // API-User-Token header.
        OkGo.<String>get("https://edu.school.example/oaapi/app/device/getRepairInfo/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // A null body, a response Utils.isOk rejects, or unparsable JSON leaves
                        // the screen unfilled; parse errors are only printed.
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // Only the "data" field is parsed into RepairsBean; setUi runs
                                    // only when that yields a non-null bean.
                                    bean = Utils.getGson().fromJson(jsonObject.optString("data"), RepairsBean.class);
                                    if (bean != null) {
                                        setUi();
                                    }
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

    private void setUi() {
        tvSchool.setText(bean.getSchoolName());

        // The place shows the address only when the title equals the content and an address
        // exists; otherwise it shows the title. Example: title "Projector", content "Projector",
        // address "Room 3" gives "Room 3"; title "Lamp", content "Broken" gives "Lamp".
        if (bean.getTitle().equals(bean.getContent()) && !Utils.isEmpty(bean.getAddress())) {
            tvSite.setText(bean.getAddress());
        } else {
            tvSite.setText((bean.getTitle()));
        }

        tvType.setText(bean.getArgName());
        tvDate.setText(bean.getAddTime());
        tvSender.setText(bean.getLinkMan());
        tvSenderPhone.setText(bean.getLinkTel());
        tvSenderContent.setText(bean.getContent());

        if (!Utils.isEmpty(bean.getRepairPictures())) {
            // The picture field is a comma-separated list, each piece becoming one ImgsBean;
            // "a.jpg,b.jpg" gives two grid items. String.split drops trailing empty pieces, so
            // "a.jpg," gives one.
            String[] pics = bean.getRepairPictures().split(",");
            for (int i = 0; i < pics.length; i++) {
                imgs.add(new ImgsBean(pics[i]));
            }
            adapter.notifyDataSetChanged();
        }

        if (!Utils.isEmpty(bean.getDealPictures())) {
            String[] pics = bean.getDealPictures().split(",");
            for (int i = 0; i < pics.length; i++) {
                imgs2.add(new ImgsBean(pics[i]));
            }
            adapter2.notifyDataSetChanged();
        }

        // 按状态显示处理信息
        int status = bean.getStatus();
        boolean isShowTip = false;
        boolean isShowTv = false;
        String s = "";
        // Shifting by one maps status 0..3 to cases 1..4: 0 pending, 1 in progress, 2 handled, 3
        // finished. Example: status 2 goes to case 3, shows the confirm button and both handling
        // sections. Any other status matches no case, leaves s empty and hides both sections.
        switch (status + 1) {
            case 1:
                s = "待处理";
                break;
            case 2:
                s = "处理中";
                isShowTv = true;
                break;
            case 3:
                // Only status 2 shows this button, and onClick checks status 2 again before
                // sending.
                btConfirm.setVisibility(View.VISIBLE);
                btConfirm.setText("确认已处理");
                s = "已处理";
                isShowTip = true;
                isShowTv = true;
                break;
            case 4:
                // Only a finished order shows the completion time row.
                llTime.setVisibility(View.VISIBLE);
                tvTime.setText(bean.getCompleteTime());
                s = "已结束";
                isShowTip = true;
                isShowTv = true;
                break;
        }
        // llDeal is shown for statuses 2 and 3, llDealerInfo for statuses 1 to 3.
        if (isShowTip) {
            llDeal.setVisibility(View.VISIBLE);
        } else {
            llDeal.setVisibility(View.GONE);
        }
        if (isShowTv) {
            llDealerInfo.setVisibility(View.VISIBLE);
        } else {
            llDealerInfo.setVisibility(View.GONE);
        }
        tvStatus.setText(s);
        // Set for every status, including those whose section stays hidden.
        tvConductorContent.setText(bean.getDealDesc());
        tvConductor.setText(bean.getHandleName());
        tvConductorPhone.setText(bean.getPhone());
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btConfirm.setOnClickListener(this);
        // Tapping the add cell opens the picture picker only once camera and storage permission is
        // held; otherwise it first asks for permission.
        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                if (PermissionUtils.isGranted("android.permission-group.CAMERA", "android.permission-group.STORAGE")) {
                    // If the picture directory cannot be created, the tap does nothing.
                    if (FileUtils.createOrExistsDir(Constant.CUSTOM_PATH)) {
                        // The number of pictures allowed is MAXPIC minus the current count, plus
                        // one, and PictureConfig.CHOOSE_REQUEST is the picker's request code. No
                        // onActivityResult in this class reads the result.
                        Utils.pictureSelector(RepairsDetailsActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                    }
                } else {
                    // After a grant the picker opens directly, without the directory check made on
                    // the granted path above.
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(RepairsDetailsActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                        }

                        @Override
                        public void onPermissionDenied(List<String> list, List<String> list1) {
                            // An empty first list from the denial callback sends the tap through
                            // onAddClick again, re-checking permission; otherwise a hint dialog is
                            // shown whose button adds no action of its own.
                            if (list.size() == 0) {
                                onAddClick(position);
                            } else {
                                DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                    @Override
                                    public void doClickButton(@NotNull Button button, @NotNull CustomDialog dialog) {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void Look(int i, List<LocalMedia> list) {
                LogUtils.e("P = " + i);
                Intent intent = new Intent(RepairsDetailsActivity.this, PictureExternalPreviewActivity2.class);
                intent.putExtra("previewSelectList", (Serializable) list);
                intent.putExtra("position", i);
                startActivityT(intent);
                overridePendingTransition(R.anim.preview_enter_anim, 0);
            }

            @Override
            public void OnDelClick(int i) {

            }
        });
        // The handling-picture grid gets the same add, preview and delete behaviour as the
        // repair-picture grid above.
        adapter2.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                if (PermissionUtils.isGranted("android.permission-group.CAMERA", "android.permission-group.STORAGE")) {
                    if (FileUtils.createOrExistsDir(Constant.CUSTOM_PATH)) {
                        Utils.pictureSelector(RepairsDetailsActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                    }
                } else {
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(RepairsDetailsActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                        }

                        @Override
                        public void onPermissionDenied(List<String> list, List<String> list1) {
                            if (list.size() == 0) {
                                onAddClick(position);
                            } else {
                                DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                    @Override
                                    public void doClickButton(@NotNull Button button, @NotNull CustomDialog dialog) {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void Look(int i, List<LocalMedia> list) {
                LogUtils.e("P = " + i);
                Intent intent = new Intent(RepairsDetailsActivity.this, PictureExternalPreviewActivity2.class);
                intent.putExtra("previewSelectList", (Serializable) list);
                intent.putExtra("position", i);
                startActivityT(intent);
                overridePendingTransition(R.anim.preview_enter_anim, 0);
            }

            @Override
            public void OnDelClick(int i) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // A click is handled only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btConfirm:
                    // A tap before the order has loaded does nothing.
                    if (bean == null) {
                        return;
                    }
                    // The PUT path is the id followed by the new status, so an order in status 2
                    // (handled) moves to status 3 (finished); any other status sends nothing.
                    if (bean.getStatus() == 2) {
                        progressDialog.show();
                        OkGo.<String>put("https://edu.school.example/oaapi/app/device/updateRepairStatus/" + id + "/3")
                                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        progressDialog.dismiss();
                                        if (response.body() != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body());
                                                if (Utils.isOk(jsonObject)) {
                                                    // RepairsActivity.refreshData turns type 1 into
                                                    // refData on its third and fourth tabs, then this
                                                    // screen closes; on a rejected response or an error
                                                    // the screen stays open with only the dialog
                                                    // dismissed.
                                                    EventBus.getDefault().post(new RefreRepairsBean(1));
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
                    break;
            }
        }
    }


}
