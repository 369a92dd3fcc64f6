/*
 * Lets a user write a class notice with a title, body text and optional pictures, and post it for
 * the class id passed in the intent. Picked pictures go into a three-column grid whose last tile
 * is an "ADD" placeholder; the picker is launched from that tile and its result comes back through
 * onActivityResult. Submitting goes through save(), which first uploads any local pictures as one
 * multipart request and then hands the returned file id to saveInfo(). saveInfo() posts the notice
 * and, on an ok reply, opens the success screen and closes this one. A progress dialog spans both
 * requests.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.utils.Utils;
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassNoticeActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

    private ProgressDialog progressDialog;
    private EditText etTitle,etContent;
    /**
     * Set only in save() and read by saveInfo(), so saveInfo must run after save has filled them.
     */
    private String title,content;
    /**
     * Taken from the "classId" intent extra and posted as the gradeIds parameter.
     */
    private String classId;
    private Button btSub;
    //选择图片
    private RecyclerView rv;
    private RvAddPicAdapter adapter;
    /**
     * Grid entries. The entry whose path is "ADD" is the add-picture tile; it stays last while
     * fewer than Constant.MAXPIC photos are chosen.
     */
    private ArrayList<ImgsBean> imgs;
    /**
     * Holds only the most recent picker result; it is not the full set of chosen pictures, which
     * lives in imgs.
     */
    private ArrayList<LocalMedia> selectList;//当前选择的照片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_class_notice);
        classId = getIntent().getStringExtra("classId");
        init();
        event();
    }

    private void init() {
        progressDialog = new ProgressDialog(mContext);
        setTitle("发布班级通知");
        btSub = findViewById(R.id.btSub);
        // Starts disabled because both fields are empty; setSubEnable turns it on once each has
        // non-blank text.
        btSub.setEnabled(false);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        rv = findViewById(R.id.rv);
        imgs = new ArrayList<>();
        // Seeds the grid with only the add tile, so imgs.size() is always the photo count plus one
        // while the tile is present.
        imgs.add(new ImgsBean("ADD"));
        adapter = new RvAddPicAdapter(this,imgs);
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        // Adds 5dp of spacing, converted to pixels, for the 3-column layout set just below.
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext,5),3));
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        selectList = new ArrayList<>();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btSub.setOnClickListener(this);
        etTitle.addTextChangedListener(this);
        etContent.addTextChangedListener(this);
        //添加图片
        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                // The picker opens only if the custom directory exists or can be created; if that
                // fails the tap does nothing.
                if (PermissionUtils.isGranted("android.permission-group.CAMERA","android.permission-group.STORAGE")) {
                    //拍照和存储权限；同时得到了
                    if(FileUtils.createOrExistsDir(Constant.CUSTOM_PATH)){
                        // The limit passed is the slots still free, since imgs counts the add
                        // tile. With a limit of 9 and two photos chosen, imgs has 3 entries and 9
                        // - 3 + 1 = 7 more may be picked.
                        Utils.pictureSelector(PublishClassNoticeActivity.this, Constant.MAXPIC-imgs.size()+1,null,PictureConfig.CHOOSE_REQUEST,Constant.CUSTOM_PATH);
                    }
                } else {
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(PublishClassNoticeActivity.this, Constant.MAXPIC-imgs.size()+1,null,PictureConfig.CHOOSE_REQUEST,Constant.CUSTOM_PATH);
                        }

                        @Override
                        public void onPermissionDenied(@NotNull List<String> deniedPermissions,@NotNull List<String> allPermissions) {
                            // An empty denied list re-runs onAddClick, so the grant check and
                            // directory step are tried again.
                            if (deniedPermissions.size() == 0) {
                                onAddClick(position);
                            } else {
                                // Only informs the user; the button handler is empty, so closing
                                // it does nothing further.
                                DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                    @Override
                                    public void doClickButton(Button button, @NotNull CustomDialog customDialog) {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void Look(int position, List<LocalMedia> getLocalMedia) {
                LogUtils.e("P = " + position);
                Intent intent = new Intent(PublishClassNoticeActivity.this,PictureExternalPreviewActivity2.class);
                // The list is passed as Serializable, and position tells the preview screen which
                // picture to open first.
                intent.putExtra("previewSelectList", (Serializable) getLocalMedia);
                intent.putExtra("position", position);
                startActivityT(intent);
                overridePendingTransition(R.anim.a5,0);
            }

            @Override
            public void OnDelClick(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finishT();
                break;
            case R.id.btSub://保存
                save();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        setSubEnable();
    }

    /**
     * Trimming keeps whitespace-only input from enabling submit.
     */
    private void setSubEnable(){
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if(!Utils.isEmpty(title)&&!Utils.isEmpty(content)){
            btSub.setEnabled(true);
        }else{
            btSub.setEnabled(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns another result code, leaving the grid unchanged.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if(requestCode== PictureConfig.CHOOSE_REQUEST){
                // Cleared first so pictures from an earlier pick are not inserted a second time.
                selectList.clear();
                selectList.addAll(PictureSelector.obtainMultipleResult(data));
                //刷新添加到本地的集合
                for (int i = 0; i < selectList.size(); i++) {
                    // Prefers the compressed file and falls back to the original path when no
                    // compressed one exists.
                    String path = selectList.get(i).getCompressPath();
                    if(Utils.isEmpty(path)){
                        path = selectList.get(i).getPath();
                    }
                    // Inserting at size() - 1 places each photo just before the add tile, keeping
                    // the tile last.
                    imgs.add(imgs.size() - 1, new ImgsBean(path));
                }
                // The add tile is dropped once the grid holds the maximum. With a limit of 9, nine
                // photos plus the tile make 10 entries, so the tile goes and no further picks can
                // start.
                if(imgs.size() == Constant.MAXPIC+1){
                    imgs.remove(imgs.size()-1);
                }
                adapter.setImgs(imgs);
            }
        }
    }

    /**
     * Collects local files from the grid and uploads them before posting the notice; with none it
     * posts straight away.
     */
    private void save() {
        title = etTitle.getText().toString().trim();
        content = etContent.getText().toString().trim();
        //先把图片保存到服务器
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            ImgsBean bean = imgs.get(i);
            // Skips the add tile, and only entries whose getType() is 0 are sent as files.
            if(!bean.getPath().equals("ADD")){
                if(bean.getType()==0){
                    files.add(new File(bean.getPath()));
                }
            }
        }
        // With no files the notice is posted with an empty imgUrl; saveInfo shows the progress
        // dialog itself.
        if(files.size()==0){
            saveInfo("");
        }else{
            progressDialog.show();
            // Sends every file under the "file" key with the stored token. The fileid from the
            // reply's data object becomes the notice's imgUrl.
            OkGo.<String>post("https://api.campus-notes.example/baseapi/common/upload/uploadFile/6")
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                    .addFileParams("file", files)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (Utils.isOk(jsonObject) && jsonObject.optJSONObject("data") != null) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        String img = data.optString("fileid");
                                        // Returning here skips the dismiss below, so the dialog
                                        // stays up through the notice request.
                                        saveInfo(img);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached on a null body, a non-ok result, no data object or unparsable
                            // JSON. The user stays on the screen with the dialog closed.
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
    }

    /**
     * 把title，content保存到服务器
     */
    private void saveInfo(String img) {
        // The dialog is already showing when arriving from the upload path, so it is only shown
        // when posting without pictures.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        OkGo.<String>post("https://api.campus-notes.example/systemapi/news/addClassNews")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("title",title)
                .params("content",content)
                .params("gradeIds",classId)
                .params("imgUrl",img)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // A reply that is not ok leaves the user on this screen with the
                                // dialog dismissed and the text kept.
                                if (Utils.isOk(jsonObject)) { //展示成功页面
                                    // Type 12 is the value this screen passes to OkActivity when
                                    // it opens it.
                                    startActivityT(new Intent(mContext,OkActivity.class).putExtra("type",12));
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
