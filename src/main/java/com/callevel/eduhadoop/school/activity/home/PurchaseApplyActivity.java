/*
 * Collects a purchase application: a title, a body text and up to Constant.MAXPIC pictures. The
 * pictures appear in a three-column grid whose last cell is an "ADD" placeholder while there is
 * room for more. Pressing next checks the text, uploads any new local pictures in one request to
 * obtain a file id, and opens SchoolStructureActivity with the title, body and id. A later IdBean
 * event makes structureOk submit the application through addPurchase, using the fields stored when
 * next was pressed. For that reason this activity stays registered from onCreate until onDestroy.
 * A successful submission finishes it and opens a confirmation screen, and a FinishBean event also
 * closes it.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.helper.PermissionHelper;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.activity.publics.StructureActivity;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.IdBean;
import com.callevel.eduhadoop.entity.StructureBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/*购置申请*/
public class PurchaseApplyActivity extends BaseActivity implements View.OnClickListener {


    private ClearEditText etTitle;//标题
    private EditText etContent;//正文
    private Button btNext;//下一步

    //正文图片
    private RecyclerView rv;
    private RvAddPicAdapter adapter;//正文图片的adapter
    /**
     * Holds the chosen picture paths followed by the "ADD" placeholder while fewer than MAXPIC
     * pictures are present. onAddClick and onActivityResult both count on the placeholder being
     * the last entry.
     */
    private ArrayList<ImgsBean> imgs;//正文图片的data


    /**
     * title and content are captured, trimmed, when next is pressed, and fileUrl is set in
     * gotoSave. addPurchase sends all three, so it can only send real values after next has been
     * handled.
     */
    private String title, content, fileUrl;
    /**
     * Each flag is true when its field has at least one character. The text watchers update the
     * flags and checkBt reads them. Spaces count here, unlike the trimmed check in onClick.
     */
    private boolean isTitle, isContent;
    /**
     * getStructure fills this list: a type 1 reply replaces its contents, and the type 3 reply
     * that follows is appended before the list goes to StructureActivity.
     */
    private ArrayList<StructureBean> structureBeans = new ArrayList<>();
    private CustomDialog delDialog;//删除图片的dialog
    /**
     * OnDelClick sets this just before the dialog is shown, and the confirm handler reads it once
     * the user agrees.
     */
    private int delPosition;
    /**
     * Shared by the upload, getStructure and addPurchase requests. Each request shows it, and its
     * callbacks dismiss it.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_apply);
        inits();
        event();
        initDelDialog();
        EventBus.getDefault().register(this);
    }

    private void initDelDialog() {
        delDialog = new CustomDialog(this);
        delDialog.setMessage("确定删除此图片？");
        delDialog.setLeftBtnColor(Color.parseColor("#999999"));
        delDialog.setRightBtnColor(ContextCompat.getColor(this, R.color.baseBlue));
        delDialog.getWindow().setWindowAnimations(R.style.TonkiDialogAnimation);
        delDialog.setLeftBtnListener("取消", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                delDialog.dismiss();
            }
        });
        delDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                // Removes the confirmed picture, then puts the "ADD" placeholder back if the list
                // was full and so had none. For example, with a limit of 9, removing p4 from
                // [p1..p9] gives [8 pictures, ADD]. A list that becomes empty gets no placeholder.
                adapter.getImgs().remove(delPosition);
                if (!Utils.isListEmpty(adapter.getImgs()) && !adapter.getImgs().get(adapter.getImgs().size() - 1).getPath().equals("ADD")) {
                    adapter.getImgs().add(new ImgsBean("ADD"));
                }
                // A whole refresh is used because every position after delPosition shifts down by
                // one.
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void inits() {
        setTitle("购置申请");
        progressDialog = new ProgressDialog(this);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        btNext = findViewById(R.id.btNext);
        rv = findViewById(R.id.rv);
        imgs = new ArrayList<>();
        // The grid starts with only the placeholder, so its first cell opens the picker.
        imgs.add(new ImgsBean("ADD"));
        adapter = new RvAddPicAdapter(this, imgs, true);
        // Three columns, matching the span count given to the item decoration along with its 5dp
        // gap.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext, 5), 3));
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        // selectList is declared further down with the picture-result code. It is created here,
        // before any picker result can arrive.
        selectList = new ArrayList<>();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btNext.setOnClickListener(this);

        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isTitle = s.length() > 0;
                checkBt();
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isContent = s.length() > 0;
                checkBt();
            }
        });

        //点加号
        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                // When both groups are granted, the picker opens only if the output directory
                // exists or can be created. If it cannot be created, the tap does nothing.
                if (PermissionUtils.isGranted("android.permission-group.CAMERA", "android.permission-group.STORAGE")) {
                    if (FileUtils.createOrExistsDir(Constant.CUSTOM_PATH)) {
                        // Asks for at most MAXPIC - imgs.size() + 1 pictures, where the + 1
                        // cancels out the placeholder. With a limit of 9 and [p1, p2, p3, ADD],
                        // that is 9 - 4 + 1 = 6 more.
                        Utils.pictureSelector(PurchaseApplyActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                    }
                } else {
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(PurchaseApplyActivity.this, Constant.MAXPIC - imgs.size() + 1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH);
                        }

                        @Override
                        public void onPermissionDenied(@NotNull List<String> list, @NotNull List<String> list1) {
                            // When the first denied list is empty, the whole add flow is retried
                            // for the same cell. Otherwise a hint dialog is shown, and its button
                            // takes no further action here.
                            if (list.size() == 0) {
                                onAddClick(position);
                            } else {
                                DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                    @Override
                                    public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {

                                    }
                                });
                            }
                        }
                    });
                }

            }

            // The list handed in by the adapter, not the selectList field of the same name, goes
            // to the preview screen together with the tapped position.
            @Override
            public void Look(int position, List<LocalMedia> selectList) {
                LogUtils.e("P = " + position);
                Intent intent = new Intent(PurchaseApplyActivity.this, PictureExternalPreviewActivity2.class);
                intent.putExtra("previewSelectList", (Serializable) selectList);
                intent.putExtra("position", position);
                startActivityT(intent);
                // Slides the preview in with the a5 animation and gives this screen no exit
                // animation.
                overridePendingTransition(R.anim.a5, 0);
            }

            @Override
            public void OnDelClick(int position) {
                delPosition = position;
                delDialog.show();
            }
        });
    }

    /**
     * Only recolours next as a cue. The button stays clickable, and onClick repeats the checks and
     * shows toasts.
     */
    private void checkBt() {
        if (isTitle && isContent) {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        } else {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }


    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btNext:
                    // Kept in fields because gotoSave, and later addPurchase, read them after this
                    // handler returns. Each empty field stops the flow with a toast before any
                    // upload.
                    title = etTitle.getText().toString().trim();
                    content = etContent.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showShort("请输入标题");
                        return;
                    }

                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort("请输入正文");
                        return;
                    }


                    //过滤出需要上传的图片
                    ArrayList<File> files = new ArrayList<>();
                    // Skips the placeholder and any entry whose type is not 0, so only type-0
                    // entries are uploaded. For example, [local p1, p2 of type 1, ADD] uploads
                    // just p1.
                    for (int i = 0; i < imgs.size(); i++) {
                        ImgsBean bean = imgs.get(i);
                        if (!bean.getPath().equals("ADD") && bean.getType() == 0) {
                            files.add(new File(bean.getPath()));
                        }
                    }

                    if (files.size() == 0) {
                        // With nothing to upload, the flow continues with an empty file id.
                        gotoSave("");

                    } else {//上传图片
                        progressDialog.show();
                        // All files go in one multipart request under the same "file" key, and the
                        // single fileid in the reply stands for the whole set.
                        OkGo.<String>post("https://edu.example/baseapi/common/upload/uploadFile/3")
                                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                                .addFileParams("file", files)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        progressDialog.dismiss();
                                        if (response.body() != null) {
                                            try {
                                                JSONObject object = new JSONObject(response.body());
                                                // A reply that is not ok, has no data, or fails to
                                                // parse only closes the dialog and the user stays on
                                                // this screen.
                                                if (Utils.isOk(object) && object.optJSONObject("data") != null) {
                                                    LogUtils.e("先上传文件" + object.toString() + "&&" + files.size());
                                                    //上传成功，带着文件id进行下一步
                                                    String fileId = object.optJSONObject("data").optString("fileid");
                                                    gotoSave(fileId);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        // On failure the dialog closes and no next screen opens,
                                        // so the user can press next again.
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

    private void gotoSave(String fileId) {//下一步，带着标题、正文和文件id
        // Kept for addPurchase, which runs later from structureOk. The same id is also sent to
        // SchoolStructureActivity as the fileUrl extra.
        fileUrl = fileId;
        // title and content come from the fields set in onClick. isLeave false and type 2 are
        // passed as given.
        startActivityT(new Intent(this, SchoolStructureActivity.class)
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("fileUrl", fileId)
                .putExtra("isLeave", false)
                .putExtra("type", 2));
    }


    /*********
     * 组织架构
     ***********/
    private void getStructure(int type) {
        // The dialog stays up through a type 1 reply because that reply chains a type 3 request.
        // Only a type 3 success, or an error, closes it here.
        progressDialog.show();
        OkGo.<String>get("https://edu.example/baseapi/common/getSchoolDeptTreeList/" + type)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (type == 3) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    ArrayList<StructureBean> tempData = Utils.getGson().fromJson(object.optString("data")
                                            , new TypeToken<ArrayList<StructureBean>>() {
                                            }.getType());
                                    if (tempData != null && tempData.size() > 0) {
                                        // A type 1 reply replaces the collected departments and
                                        // then fetches type 3. Any other type appends its reply
                                        // and opens StructureActivity with the combined list. A
                                        // reply that is not ok or is empty stops the chain at this
                                        // point.
                                        if (type == 1) {
                                            structureBeans.clear();
                                            structureBeans.addAll(tempData);
                                            getStructure(3);
                                        } else {
                                            structureBeans.addAll(tempData);
                                            startActivity(new Intent(mContext, StructureActivity.class)
                                                    .putExtra("type", 2)
                                                    .putExtra("data", structureBeans));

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
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Runs on the main thread, so addPurchase can show the dialog and start its request directly.
     * A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void structureOk(IdBean idBean) {
        if (idBean != null) {
            addPurchase(idBean.getId());
        }
    }

    /**
     * Has no threadMode, so EventBus calls it on the thread that posted the event. The inner
     * finish() is the Activity's no-argument method, not this subscriber.
     */
    @Subscribe
    public void finish(FinishBean des) {
        finish();
    }


    private void addPurchase(String id) {//最后一步
        // Sends the title, body and file id stored earlier as form parameters, together with the
        // department id taken from the event.
        progressDialog.show();
        OkGo.<String>post("https://edu.example/oaapi/app/purchase/addPurchase")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("title", title)
                .params("fileUrl", fileUrl)
                .params("description", content)
                .params("deptId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                // Only an ok reply leaves the form: this activity finishes and a
                                // confirmation screen opens with type 6. Any other reply just
                                // closes the dialog, and the form stays for another try.
                                if (Utils.isOk(object)) {
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 6));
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
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering happens only on destroy, not on stop, so IdBean and FinishBean events
        // still reach this screen while SchoolStructureActivity is on top.
        EventBus.getDefault().unregister(this);
    }

    /**
     * *******************************
     * 正文图片
     ******************************/
    private ArrayList<LocalMedia> selectList;// 图片选择结果


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the grid unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    //正文图片选择
                    case PictureConfig.CHOOSE_REQUEST:
                        // Cleared first so it holds only this pick. Pictures from earlier picks
                        // remain in imgs.
                        selectList.clear();
                        selectList.addAll(PictureSelector.obtainMultipleResult(data));
                        for (int i = 0; i < selectList.size(); i++) {
                            // Prefers the compressed file and falls back to the original path when
                            // there is no compressed one.
                            String path = selectList.get(i).getCompressPath();
                            if (Utils.isEmpty(path)) {
                                path = selectList.get(i).getPath();
                            }
                            // Inserting at size - 1 keeps the placeholder last. For example, [p1,
                            // ADD] plus picks p2 and p3 becomes [p1, p2, p3, ADD].
                            imgs.add(imgs.size() - 1, new ImgsBean(path));
                        }
                        // Once the pictures fill every slot, for example 9 pictures plus the
                        // placeholder with a limit of 9, the placeholder is dropped and no add
                        // cell is shown. The delete dialog puts it back.
                        if (imgs.size() == Constant.MAXPIC + 1) {
                            imgs.remove(imgs.size() - 1);
                        }
                        adapter.setImgs(imgs);

                        break;

                }
                break;
        }
    }

}
