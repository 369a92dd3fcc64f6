/*
 * Shows a fixed list of labelled profile rows in one of two modes. With type 0 the record is
 * fetched by the "id" extra; with type 1 a teacher bean comes in the intent. getData builds the
 * row labels from type and the stored roleId. setSecurityData and setTeacherData then fill in the
 * values by fixed index, so their indexes must follow getData's order. When the "canEdit" extra is
 * set, the user can pick a new head picture, which onActivityResult records as path. Save then
 * uploads the file, sends the returned file id in a second request, updates the picture, posts an
 * event and closes the screen.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.ItemAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ItemBean;
import com.callevel.eduhadoop.entity.UpHeaderBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.SecurityInfoBean;
import com.callevel.eduhadoop.school.entity.TeacherInfoBean;
import com.callevel.eduhadoop.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 -> 保安 1 -> 老师
     */
    private int type;

    /**
     * Read once from SPUtils at creation. The value 13 changes which rows getData builds and which
     * indexes the two fill methods write.
     */
    private int roleId;

    private ListView lv;

    /**
     * Taken from the "canEdit" extra, defaulting to false. It gates the save button, the icon, and
     * the head and save click listeners.
     */
    private boolean canEdit;

    private ProgressDialog progressDialog;

    /**
     * Used only by the type 0 request.
     */
    private String id;

    private ArrayList<ItemBean> data;
    private ItemAdapter adapter;

    private SecurityInfoBean securityInfoBean;
    private TeacherInfoBean teacherInfoBean;

    private LinearLayout llHead;

    private ImageView ivHead;
    private ImageView ivIcon;

    /**
     * Local file of the picked head picture. It is empty until onActivityResult sets it, and save
     * refuses to upload without it.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_detail);

        // type and roleId must be read before init, because getData, which init calls, branches on
        // both.
        type = getIntent().getIntExtra("type", 0);

        roleId = SPUtils.getInstance().getInt("roleId");

        id = getIntent().getStringExtra("id");
        canEdit = getIntent().getBooleanExtra("canEdit", false);

        init();

        event();
    }

    private void init() {
        progressDialog=new ProgressDialog(mContext);

        setTitle("个人信息");

        lv = findViewById(R.id.lv);
        if (canEdit) {
            setSave("保存");
        }
        llHead = findViewById(R.id.llHead);
        ivIcon=findViewById(R.id.ivIcon);
        ivIcon.setVisibility(canEdit?View.VISIBLE:View.GONE);

        // The list must exist before the adapter is built on it, and both must exist before either
        // fill method indexes adapter.getData().
        getData();
        adapter = new ItemAdapter(mContext, data);
        lv.setAdapter(adapter);

        // Looked up before the branch below, because setTeacherData loads the picture into it
        // synchronously.
        ivHead = findViewById(R.id.ivHead);

        // A type other than 0 or 1 leaves the rows showing labels only.
        if (type == 0) {
            setTitle("门卫信息");
            getSecurityInfo();
        } else if (type == 1) {
            // The teacher bean arrives as a Serializable extra, so no request is made for type 1.
            teacherInfoBean = (TeacherInfoBean) getIntent().getSerializableExtra("teacherInfo");
            setTeacherData();
        }
    }

    private void getSecurityInfo() {
        progressDialog.show();
        OkGo.<String>get("https://school-portal.example/userapi/user/appDoorkeeperDetail/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // A missing "data" field yields null here, and the null check
                                    // skips filling the rows.
                                    securityInfoBean = Utils.getGson().fromJson(jsonObject.optString("data"), SecurityInfoBean.class);
                                    if (securityInfoBean != null) {
                                        setSecurityData();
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

    /**
     * Row counts by case: type 0 with roleId 13 gives six rows (indexes 0–5); type 0 otherwise
     * gives seven (0–6); type 1 with roleId 13 gives five (0–4); type 1 otherwise gives six (0–5).
     * Every row is built with canDo set to false.
     */
    private void getData() {
        data = new ArrayList<>();

        ItemBean itemBean1 = new ItemBean();
        itemBean1.setName("账号");
        itemBean1.setCanDo(false);
        data.add(itemBean1);

        ItemBean itemBean2 = new ItemBean();
        itemBean2.setCanDo(false);
        itemBean2.setName("姓名");
        data.add(itemBean2);

        // The birth-date row exists only for type 0. It shifts every later row down by one, which
        // is why setSecurityData writes sex at index 3 while setTeacherData writes it at 2.
        if (type == 0) {
            ItemBean itemBean3 = new ItemBean();
            itemBean3.setCanDo(false);
            itemBean3.setName("出生年月");
            data.add(itemBean3);
        }

        ItemBean itemBean4 = new ItemBean();
        itemBean4.setCanDo(false);
        itemBean4.setName("性别");
        data.add(itemBean4);

        ItemBean itemBean5 = new ItemBean();
        itemBean5.setCanDo(false);
        itemBean5.setName("岗位");
        data.add(itemBean5);

        // roleId 13 adds a single school row whatever the type. Other roles add two rows, whose
        // order depends on type.
        if (roleId == 13) {
            ItemBean itemBean6 = new ItemBean();
            itemBean6.setCanDo(false);
            itemBean6.setName("所在学校");
            data.add(itemBean6);
        } else {
            if (type == 0) {
                ItemBean itemBean6 = new ItemBean();
                itemBean6.setCanDo(false);
                itemBean6.setName("所在学校");
                data.add(itemBean6);

                ItemBean itemBean7 = new ItemBean();
                itemBean7.setCanDo(false);
                itemBean7.setName("入职年份");
                data.add(itemBean7);
            } else {
                ItemBean itemBean6 = new ItemBean();
                itemBean6.setCanDo(false);
                itemBean6.setName("科目");
                data.add(itemBean6);

                ItemBean itemBean7 = new ItemBean();
                itemBean7.setCanDo(false);
                itemBean7.setName("所在学校");
                data.add(itemBean7);
            }
        }
    }

    private void setTeacherData() {
        Utils.loadHeadPic(mContext,teacherInfoBean.getHeader(),ivHead);

        // Indexes match the type 1 layout: 0 account, 1 name, 2 sex, 3 post, then either 4 school
        // (roleId 13) or 4 subject and 5 school.
        adapter.getData().get(0).setDesc(teacherInfoBean.getUserNo());
        adapter.getData().get(1).setDesc(teacherInfoBean.getTeachName());
        // Sex 1 maps to one label and 9 to a third; any other value keeps the second label.
        adapter.getData().get(2).setDesc(teacherInfoBean.getSex() == 1 ? "男" : "女");
        if (teacherInfoBean.getSex() == 9) {
            adapter.getData().get(2).setDesc("未知");
        }
        adapter.getData().get(3).setDesc(teacherInfoBean.getRoleName());
        if (roleId == 13) {
            adapter.getData().get(4).setDesc(teacherInfoBean.getSchoolName());
        } else {
            adapter.getData().get(4).setDesc(teacherInfoBean.getSubjectName());
            adapter.getData().get(5).setDesc(teacherInfoBean.getSchoolName());
        }
        // The descriptions were changed in place, so the list only redraws after this
        // notification.
        adapter.notifyDataSetChanged();
    }

    private void setSecurityData() {
        adapter.getData().get(0).setDesc(securityInfoBean.getUserNo());
        adapter.getData().get(1).setDesc(securityInfoBean.getName());
        adapter.getData().get(2).setDesc(securityInfoBean.getBirthday());
        adapter.getData().get(3).setDesc(securityInfoBean.getSex() == 1 ? "男" : "女");
        if (securityInfoBean.getSex() == 9) {
            adapter.getData().get(3).setDesc("未知");
        }
        adapter.getData().get(4).setDesc(securityInfoBean.getRoleName());
        // Index 6 exists only in the seven-row layout built for type 0 when roleId is not 13.
        // Index 5 is the school row in both type 0 layouts.
        if (roleId != 13) {
            adapter.getData().get(6).setDesc(securityInfoBean.getEntryDate());
        }
        adapter.getData().get(5).setDesc(securityInfoBean.getSchoolName());

        Utils.loadHeadPic(mContext,securityInfoBean.getHeader(),ivHead);
        adapter.notifyDataSetChanged();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Back is always wired. The head and save views are wired only in edit mode, so their
        // branches in onClick run only then.
        if (canEdit) {
            llHead.setOnClickListener(this);
            findViewById(R.id.tvRight).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.llHead:
                // The request code CHOOSE_HEAD routes the picker's result to the matching branch
                // in onActivityResult.
                Utils.pictureSelector(this,1,true,null,CHOOSE_HEAD);
                break;
            case R.id.tvRight:
                if (Utils.isEmpty(path)){
                    Utils.toastShort(mContext,"请先选择头像");
                    return;
                }
                // The picked file is uploaded only on save; picking alone changes just the
                // on-screen preview.
                upHead(path);
                break;
            default:
                break;
        }
    }
    /**
     * Two chained requests. A multipart upload sends the file as "file", and its data.fileid is
     * then sent as "header" in a PUT. The second request starts only after the first succeeds, and
     * the dialog shown once here is dismissed in both callbacks.
     */
    private void upHead(final String path) {
        progressDialog.show();
        File file = new File(path);
        OkGo.<String>post("https://school-portal.example/baseapi/common/upload/uploadFile/1")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    final String rs=jsonObject.optJSONObject("data").optString("fileid");
                                    OkGo.<String>put("https://school-portal.example/userapi/user/updateUserHeader")
                                            .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                                            .params("header",rs)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    progressDialog.dismiss();
                                                    if (response.body() != null) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response.body());
                                                            if (Utils.isOk(jsonObject)) {
                                                                Utils.toastShort(mContext,"修改成功");
                                                                // On success the screen shows the local file cropped
                                                                // to a circle and posts the new file id on the
                                                                // default EventBus for subscribers, then closes.
                                                                Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(ivHead);
                                                                EventBus.getDefault().post(new UpHeaderBean(rs));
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
     * Request code used both when launching the picker and when matching its result.
     */
    private final int CHOOSE_HEAD=100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns early and keeps any previously chosen path.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == CHOOSE_HEAD) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            if (images == null || images.size() == 0) {
                return;
            }
            // The compressed copy is used when one exists; otherwise the original path is used.
            path = images.get(0).getCompressPath();
            if (Utils.isEmpty(path)) {
                path = images.get(0).getPath();
            }

            // The preview appears right away, but nothing is uploaded until save is tapped.
            Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(ivHead);
        }
    }
}
