/*
 * Collects a repair order on one form and submits it, uploading any chosen pictures first.
 * onCreate builds the views and fills school, contact name and phone from SPUtils. It then wires
 * the listeners in event, prepares the delete confirmation and requests the school's repair types
 * for the single-choice grid. The pictures live in imgs, which the grid adapter, the picker result
 * in onActivityResult and the delete dialog all share; each of them keeps the add tile as the last
 * item while there is room. submit checks the fields in a fixed order, then calls addRepair either
 * directly or after a multipart upload whose returned file id it passes on. On success the order
 * screen posts the refresh event, opens a result screen and closes itself.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.helper.PermissionHelper;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.adapter.LeaveTypeAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.LeaveTypeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.school.entity.RefreRepairsBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyGv;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修：a new repair order with what the repair details show — type, place, description (sent as
 * its title too, so that the details show the place), contact and pictures. The school is the
 * signed-in user's. Pictures are uploaded first and their file id goes with the order; a new order
 * is pending, so the pending tab of RepairsActivity is reloaded through RefreRepairsBean(2).
 */
public class RepairsRobotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to the picture picker; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int CHOOSE_PIC = 188;

    private TextView tvSchool;
    private MyGv gv;
    private LeaveTypeAdapter typeAdapter;
    private EditText etAddress, etContent, etName, etPhone;
    private Button btSub;
    private RecyclerView rv;
    private RvAddPicAdapter adapter;
    /**
     * The chosen pictures followed by the "ADD" tile, which is dropped once MAXPIC are chosen.
     */
    private ArrayList<ImgsBean> imgs;
    /**
     * Built once in onCreate and reused for every delete; delPosition tells it which item to
     * remove.
     */
    private CustomDialog delDialog;
    /**
     * Set by OnDelClick just before the dialog is shown, and read only by the dialog's confirm
     * button.
     */
    private int delPosition;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_robot);
        inits();
        event();
        initDelDialog();
        getTypes();
    }

    private void inits() {
        setTitle("报修");
        progressDialog = new ProgressDialog(this);
        tvSchool = findViewById(R.id.tvSchool);
        gv = findViewById(R.id.gv);
        etAddress = findViewById(R.id.etAddress);
        etContent = findViewById(R.id.etContent);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        btSub = findViewById(R.id.btSub);
        rv = findViewById(R.id.rv);

        // Prefilled from saved preferences; name and phone stay editable, and submit reads
        // whatever the fields hold at that moment.
        tvSchool.setText(SPUtils.getInstance().getString("schoolName"));
        etName.setText(SPUtils.getInstance().getString("name"));
        etPhone.setText(SPUtils.getInstance().getString("phone"));

        typeAdapter = new LeaveTypeAdapter(this);
        gv.setAdapter(typeAdapter);

        imgs = new ArrayList<>();
        // Starts with only the add tile, so an empty form shows one tappable cell.
        imgs.add(new ImgsBean("ADD"));
        // The adapter receives this same list object, so every change made to imgs here, followed
        // by notifyDataSetChanged, is what the grid shows.
        adapter = new RvAddPicAdapter(this, imgs, true);
        // Sets spacing of 5 dp for the three-column grid set on the next line.
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext, 5), 3));
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter(adapter);
    }

    private void initDelDialog() {
        delDialog = new CustomDialog(this);
        delDialog.setMessage("确定删除此图片？");
        delDialog.setLeftBtnColor(Color.parseColor("#999999"));
        delDialog.setRightBtnColor(ContextCompat.getColor(this, R.color.baseBlue));
        delDialog.setLeftBtnListener("取消", null);
        delDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                // Example: removing b from [a, b, ADD] gives [a, ADD], which already ends in the
                // tile. A full list holds MAXPIC pictures and no tile, so after a removal it ends
                // in a picture and the check below appends ADD. An emptied list also gets the tile
                // back.
                imgs.remove(delPosition);
                // A full grid has no add tile; removing a picture makes room again.
                if (imgs.isEmpty() || !imgs.get(imgs.size() - 1).getPath().equals("ADD")) {
                    imgs.add(new ImgsBean("ADD"));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btSub.setOnClickListener(this);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One type at most: tapping the checked one unchecks it.
                ArrayList<LeaveTypeBean> types = typeAdapter.getData();
                // check is true when the tapped item was unchecked. Example: with item 2 checked,
                // tapping 2 gives check false and every item ends unchecked; tapping 0 gives check
                // true and only item 0 ends checked.
                boolean check = types.get(position).getIsChecked() == 0;
                for (int i = 0; i < types.size(); i++) {
                    types.get(i).setIsChecked(check && i == position ? 1 : 0);
                }
                typeAdapter.notifyDataSetChanged();
            }
        });
        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                // The picker opens only after the permission request succeeds; a denial shows a
                // hint and the picker is not opened.
                PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The picker writes to Constant.CUSTOM_PATH, so that directory is created
                        // first if absent. For the count below: with two pictures and the tile,
                        // imgs.size() is 3, so MAXPIC minus 2 more pictures may be picked.
                        FileUtils.createOrExistsDir(Constant.CUSTOM_PATH);
                        // The add tile is in imgs, so it is counted back.
                        Utils.pictureSelector(RepairsRobotActivity.this, Constant.MAXPIC - imgs.size() + 1, null, CHOOSE_PIC, Constant.CUSTOM_PATH);
                    }

                    @Override
                    public void onPermissionDenied(@NotNull List<String> list, @NotNull List<String> list1) {
                        // The listener does nothing, so the hint only informs the user; tapping
                        // add again repeats the permission request.
                        DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                            @Override
                            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {

                            }
                        });
                    }
                });
            }

            @Override
            public void Look(int position, List<LocalMedia> selectList) {
                Intent intent = new Intent(RepairsRobotActivity.this, PictureExternalPreviewActivity2.class);
                // The adapter's LocalMedia list is passed as a Serializable extra along with the
                // tapped position, so the preview opens on that picture.
                intent.putExtra("previewSelectList", (Serializable) selectList);
                intent.putExtra("position", position);
                startActivityT(intent);
                overridePendingTransition(R.anim.a5, 0);
            }

            @Override
            public void OnDelClick(int position) {
                // Only records the position; nothing is removed until the dialog's confirm button
                // runs.
                delPosition = position;
                delDialog.show();
            }
        });
    }

    /**
     * Repair types of the user's school, shown as a grid to check one of.
     */
    private void getTypes() {
        // The school id from preferences selects the list. The dialog is dismissed in both
        // callbacks. Until the types arrive the grid is empty, and submit stops at the type check.
        progressDialog.show();
        OkGo.<String>get("https://edu.school.example/oaapi/app/device/getRepairTypeList/" + SPUtils.getInstance().getString("schoolId"))
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    ArrayList<LeaveTypeBean> types = Utils.getGson().fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<LeaveTypeBean>>() {
                                    }.getType());
                                    // An empty or missing list keeps the grid empty and shows a
                                    // toast, so the form cannot pass the type check.
                                    if (types != null && types.size() > 0) {
                                        typeAdapter.setData(types);
                                    } else {
                                        ToastUtils.showShort("获取报修类型失败！");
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

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btSub:
                    submit();
                    break;
            }
        }
    }

    private void submit() {
        // Stays empty when nothing is checked, which fails the first check below; the grid keeps
        // at most one item checked.
        String argId = "";
        for (LeaveTypeBean type : typeAdapter.getData()) {
            if (type.getIsChecked() == 1) {
                argId = type.getArgId();
            }
        }
        final String address = etAddress.getText().toString().trim();
        final String content = etContent.getText().toString().trim();
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        // The checks run in this order and stop at the first failure, so each tap shows at most
        // one toast.
        if (Utils.isEmpty(argId)) {
            ToastUtils.showShort("请先选择报修类型");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("请输入报修地点");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入报修内容");
            return;
        }
        // Name and phone share one message, which is shown when either is empty after trimming.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入联系人和联系电话");
            return;
        }

        // Every item except the add tile becomes a File, in grid order.
        ArrayList<File> files = new ArrayList<>();
        for (ImgsBean bean : imgs) {
            if (!bean.getPath().equals("ADD")) {
                files.add(new File(bean.getPath()));
            }
        }
        final String type = argId;
        // Without pictures no upload is made, and repairPictures is sent empty.
        if (files.isEmpty()) {
            addRepair(type, content, address, content, name, phone, "");
            return;
        }
        progressDialog.show();
        // All files go in one multipart request under the "file" key; the reply's data.fileid is
        // the only picture reference sent with the order.
        OkGo.<String>post("https://edu.school.example/baseapi/common/upload/uploadFile/3")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .addFileParams("file", files)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed here before addRepair shows the dialog again for the second
                        // request; a non-OK reply stops here and leaves the form filled.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    addRepair(type, content, address, content, name, phone, object.optJSONObject("data").optString("fileid"));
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

    /**
     * title receives the description from submit; pictures is either the upload's file id or an
     * empty string.
     */
    private void addRepair(String argId, String title, String address, String content, String name, String phone, String pictures) {
        progressDialog.show();
        OkGo.<String>post("https://edu.school.example/oaapi/app/device/addRepair")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("argId", argId)
                .params("title", title)
                .params("address", address)
                .params("content", content)
                .params("linkMan", name)
                .params("linkTel", phone)
                .params("repairPictures", pictures)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The event, the result screen and finishT run only on an OK
                                    // reply; any other reply leaves the form open for another try.
                                    EventBus.getDefault().post(new RefreRepairsBean(2));
                                    startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 7));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results for other request codes once super has seen them.
        if (resultCode != RESULT_OK || requestCode != CHOOSE_PIC) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        for (LocalMedia media : selectList) {
            // The compressed file is preferred; an empty compress path falls back to the original
            // path.
            String path = media.getCompressPath();
            if (Utils.isEmpty(path)) {
                path = media.getPath();
            }
            // New pictures go before the add tile.
            imgs.add(imgs.size() - 1, new ImgsBean(path));
        }
        // Example: with MAXPIC minus one pictures and one more picked, imgs holds MAXPIC pictures
        // plus the tile, which is MAXPIC + 1 items, so the tile at the end is removed and the grid
        // shows no add cell.
        if (imgs.size() == Constant.MAXPIC + 1) {
            imgs.remove(imgs.size() - 1);
        }
        // Needed because the adapter holds this same list and learns of the inserts only through
        // this call.
        adapter.notifyDataSetChanged();
    }
}
