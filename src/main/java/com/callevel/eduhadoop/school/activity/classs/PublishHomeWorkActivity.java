/*
 * Builds and submits a homework entry for the class whose id arrives in the intent extra
 * "classId". On creation it loads the subject list into a bottom picker and sets up a three-column
 * image grid that ends with an "ADD" placeholder tile while there is room. It wires the title,
 * content and subject inputs so the submit button is enabled only when all three hold text.
 * Submitting first uploads any local images in one multipart request, then posts the homework with
 * the returned file id; with no images it posts directly. On success it posts a HomeWorkBean
 * event, opens a confirmation screen and closes.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.helper.PermissionHelper;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.SubjectBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.HomeWorkBean;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishHomeWorkActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout llSubject;
    private Button btSub;
    private TextView tvSubject;
    private EditText etTitle, etContent;
    private Gson gson = Utils.getGson();
    /**
     * Subjects from the server; index i here matches index i in optionsData, so one picker
     * position maps to both the shown name and the subjectId.
     */
    private ArrayList<SubjectBean> list;
    private ArrayList<String> optionsData;
    private OptionsPickerView<String> pvOptions;
    /**
     * Id of the chosen subject; it stays 0 until a picker selection maps to a list entry, and
     * save() treats 0 as no subject chosen.
     */
    private int subjectId;
    private String title, content, classId;
    private ProgressDialog progressDialog;
    private RvAddPicAdapter adapter;
    private RecyclerView rv;
    /**
     * Grid model: picked image paths followed by a trailing ImgsBean("ADD") tile, which is dropped
     * once the grid holds Constant.MAXPIC pictures.
     */
    private ArrayList<ImgsBean> imgs;
    /**
     * Refilled from each picker result in onActivityResult; earlier picks are not kept in it.
     */
    private ArrayList<LocalMedia> selectList;
    private CustomDialog delDialog;
    private int delPosition;//将要被删除的item position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_home_work);

        // getStringExtra gives null when the extra is absent; the value is only read when building
        // gradeIds in saveInfo.
        classId = getIntent().getStringExtra("classId");

        // init must run before event and initDelDialog, because both use the adapter and views it
        // creates.
        init();
        event();
        initDelDialog();

    }

    /**
     * Builds the confirmation dialog opened by OnDelClick; the confirm handler reads delPosition
     * at press time, so it must be set before show().
     */
    private void initDelDialog() {
        delDialog = new CustomDialog(this);
        delDialog.setMessage("确定删除此图片？");
        delDialog.setLeftBtnColor(Color.parseColor("#999999"));
        delDialog.setRightBtnColor(ContextCompat.getColor(PublishHomeWorkActivity.this, R.color.baseBlue));
        Window dWindow = delDialog.getWindow();
        dWindow.setWindowAnimations(R.style.TonkiDialogAnimation); //设置窗口弹出动画
        delDialog.setLeftBtnListener("取消", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                delDialog.dismiss();
            }
        });
        delDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                // Removes the picture at the tapped tile index.
                adapter.getImgs().remove(delPosition);
                // A full grid has no ADD tile, so the last tile is a picture; put ADD back.
                if (adapter.getImgs().isEmpty() || !adapter.getImgs().get(adapter.getImgs().size() - 1).getPath().equals("ADD")) {
                    adapter.getImgs().add(new ImgsBean("ADD"));
                }
                // Redraws the whole grid, since a removal and a possible ADD insertion both shift
                // positions.
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void init() {
        progressDialog = new ProgressDialog(mContext);
        setTitle("布置作业");
        llSubject = findViewById(R.id.llSubject);
        tvSubject = findViewById(R.id.tvSubject);
        btSub = findViewById(R.id.btSub);
        // Stays disabled until setSubEnable finds subject, title and content all filled.
        btSub.setEnabled(false);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);

        // The picker must exist before getSubject's callback calls setPicker on it.
        initOptions();

        //图片
        rv = findViewById(R.id.rv);
        imgs = new ArrayList<>();
        // Starts with only the ADD tile, so an empty grid still offers a way to pick images.
        imgs.add(new ImgsBean("ADD"));
        adapter = new RvAddPicAdapter(this, imgs, true);
        GridLayoutManager manager = new GridLayoutManager(PublishHomeWorkActivity.this, 3);
        // 5dp of spacing converted to pixels, spread over 3 columns to match the layout manager's
        // span count.
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext, 5.0F), 3));
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        selectList = new ArrayList<>();
        // Called last, so the picker and views its callback feeds are already built.
        getSubject();

    }

    /**
     * Fetches subjects for Constant.NOW_CLASS_ID, not the classId extra, and loads their names
     * into the picker. Parse errors are only logged. An empty or failed list leaves the picker
     * without options, so no subject can be chosen.
     */
    private void getSubject() {
        OkGo.<String>get("https://campus.example/studentapi/homeWork/getSubjectList/" + Constant.NOW_CLASS_ID)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    list = gson.fromJson(object.optString("data"), new TypeToken<List<SubjectBean>>() {
                                    }.getType());
                                    if (list != null && list.size() != 0) {
                                        // Names are added in list order so picker index options1
                                        // maps back to list.get(options1) for the subjectId.
                                        optionsData = new ArrayList<>();
                                        for (int i = 0; i < list.size(); i++) {
                                            optionsData.add(list.get(i).getSubjectName());
                                        }
                                        pvOptions.setPicker(optionsData);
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
                    }
                });
    }

    /**
     * The activity itself handles these events: clicks go through onClick and text edits through
     * afterTextChanged.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);

        llSubject.setOnClickListener(this);
        btSub.setOnClickListener(this);
        etTitle.addTextChangedListener(this);
        etContent.addTextChangedListener(this);

        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                // With permission, it makes sure the output folder exists, then opens the picker
                // limited to the free slots. imgs includes the ADD tile, so with 3 pictures
                // imgs.size() is 4 and the limit is MAXPIC - 4 + 1 = MAXPIC - 3. If the folder
                // can't be created, nothing opens.
                if (PermissionUtils.isGranted("android.permission-group.CAMERA", "android.permission-group.STORAGE")) {
                    if (FileUtils.createOrExistsDir(Constant.CUSTOM_PATH)) {
                        Utils.pictureSelector(PublishHomeWorkActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                    }
                } else {
                    // Without permission it asks for it; on grant the picker opens with the same
                    // slot limit, without the folder check done above.
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(PublishHomeWorkActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                        }

                        @Override
                        public void onPermissionDenied(@NotNull List<String> deniedPermissions, @NotNull List<String> hasAlwaysDeniedPermissions) {
                            // An empty denied list means nothing was refused, so the click is
                            // replayed and re-enters the grant check above.
                            if (deniedPermissions.size()==0){
                                onAddClick(position);
                                return;
                            }
                            // Otherwise only a hint dialog is shown; its button callback is empty,
                            // so nothing retries by itself.
                            DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                @Override
                                public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {

                                }
                            });
                        }
                    });
                }
            }


            @Override
            public void Look(int position, List<LocalMedia> selectList) {
                LogUtils.e("P = " + position);
                Intent intent = new Intent(PublishHomeWorkActivity.this, PictureExternalPreviewActivity2.class);
                intent.putExtra("previewSelectList", (Serializable) selectList);
                intent.putExtra("position", position);
                startActivityT(intent);
                overridePendingTransition(R.anim.a5, 0);
            }

            @Override
            public void OnDelClick(int position) {
                // Remembers which tile to remove; the dialog's confirm handler reads it.
                delPosition = position;
                delDialog.show();
            }
        });
    }

    /**
     * Builds the subject picker. Its options are set later by getSubject, so until that request
     * succeeds the picker has nothing to show.
     */
    private void initOptions() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (optionsData != null && optionsData.size() != 0)
                    tvSubject.setText(optionsData.get(options1));
                // Both lists share one order, so the same index gives the label shown above and
                // the id sent to the server.
                if (list != null && list.size() != 0)
                    subjectId = list.get(options1).getSubjectId();

                // A subject choice may be the last missing input, so it re-checks whether submit
                // can be enabled.
                setSubEnable();
            }
        })
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确定按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setCancelColor(Color.parseColor("#333333"))//取消按钮文字颜色
                .setSubmitColor(Color.parseColor("#11A8ED"))//确定按钮文字颜色
                .setTitleSize(15)//标题文字大小
                .setTitleText("选择科目")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.llSubject:
                // Hides the keyboard first so it does not cover the picker.
                Utils.hideSoftInput(PublishHomeWorkActivity.this);
                pvOptions.show();
                break;
            case R.id.btSub:
                save();
                break;
        }
    }

    /**
     * Checks the subject, stores trimmed title and content in the fields that saveInfo reads, then
     * either uploads images first or saves directly.
     */
    private void save() {
        // The button is enabled once tvSubject has text, but subjectId is what the server
        // receives, and it stays 0 until a selection maps to a list entry.
        if (subjectId == 0) {
            Utils.toastShort(mContext, "请先选择科目");
            return;
        }
        title = etTitle.getText().toString().trim();
        content = etContent.getText().toString().trim();

        //处理图片
        ArrayList<File> files = new ArrayList<>();
        // Collects local files: the ADD placeholder is skipped, and only entries with type 0 go
        // into the upload.
        for (int i = 0; i < imgs.size(); i++) {
            ImgsBean bean = imgs.get(i);
            if (!bean.getPath().equals("ADD") && bean.getType() == 0) {
                files.add(new File(bean.getPath()));
            }
        }
        // No files: it saves at once with an empty image id, which saveInfo leaves out of the
        // params.
        if (files.size() == 0) {
            saveInfo("");
            return;
        }
        progressDialog.show();
        // All files go in one multipart request under the repeated field name "file"; the
        // response's data.fileid is passed on as the image reference.
        OkGo.<String>post("https://campus.example/baseapi/common/upload/uploadFile/6")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .addFileParams("file", files)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object) && object.optJSONObject("data") != null) {
                                    LogUtils.e("先上传文件" + object.toString() + "&&" + files.size());
                                    String fileid = object.optJSONObject("data").optString("fileid");
                                    // The dialog stays open here; saveInfo reuses it and closes it
                                    // when its own request ends.
                                    saveInfo(fileid);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached when the body is missing, malformed, not ok or lacks data: the
                        // dialog closes and the homework is not saved.
                        progressDialog.dismiss();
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
     * Posts the homework with the subjectId, title and content captured by save().
     */
    private void saveInfo(String ids) {
        // Shown here because the no-image path arrives before any dialog was opened.
        if (!progressDialog.isShowing())
            progressDialog.show();
        HttpParams p = new HttpParams();
        p.put("subjectId", subjectId);
        p.put("title", title);
        p.put("content", content);
        // String concatenation turns classId into text; a null extra becomes the text "null".
        p.put("gradeIds", classId + "");
        // imgUrl is sent only when an upload produced an id.
        if (!Utils.isEmpty(ids))
            p.put("imgUrl", ids);
        OkGo.<String>post("https://campus.example/studentapi/homeWork/addHomeWork")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(p)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed before parsing, so a non-ok reply leaves the user on the form
                        // with no message.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The empty HomeWorkBean signals EventBus subscribers of that
                                    // type; the confirmation screen opens with type 13 before this
                                    // screen closes.
                                    EventBus.getDefault().post(new HomeWorkBean());
                                    startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 13));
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        setSubEnable();
    }

    /**
     * Enables submit only when the subject label, title and content are all non-empty after
     * trimming; both text edits and picker selection call it.
     */
    private void setSubEnable() {
        String subject = tvSubject.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(subject) || Utils.isEmpty(title) || Utils.isEmpty(content))
            btSub.setEnabled(false);
        else
            btSub.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the image picker are handled; a cancel or another request
        // leaves the grid as it is.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList.clear();
            selectList.addAll(PictureSelector.obtainMultipleResult(data));
            for (int i = 0; i < selectList.size(); i++) {
                // Prefers the compressed file and falls back to the original path when no
                // compressed one exists.
                String path = selectList.get(i).getCompressPath();
                if (Utils.isEmpty(path)) {
                    path = selectList.get(i).getPath();
                }
                // Inserts before the last element, the ADD tile, so that tile stays at the end.
                imgs.add(imgs.size() - 1, new ImgsBean(path));
            }
            // Starting from ADD alone, picking MAXPIC images gives MAXPIC + 1 entries and the
            // trailing ADD is dropped; picking fewer keeps it.
            if (imgs.size() == Constant.MAXPIC + 1)
                imgs.remove(imgs.size() - 1);
            adapter.setImgs(imgs);
        }
    }

}
