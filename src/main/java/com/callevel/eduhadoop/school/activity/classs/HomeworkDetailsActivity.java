/*
 * Shows one homework record fetched from the server by the id passed in the launching Intent: its
 * title, publisher and date, HTML content, a three-column grid of images and a list of attached
 * files. onCreate builds the views, wires the listeners and makes the local download folder; the
 * fetch fills the image list `imgs` and the file list `data`, which back the two adapters. A tap
 * on a file row either downloads it into that folder with FileDownloader, updating the row as
 * bytes arrive, or opens the local copy once it exists. Images picked through the picture selector
 * come back in onActivityResult and are inserted into the same grid.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.helper.PermissionHelper;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.AllShowListView;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.adapter.FileDetailsAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.FileDetailBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.RecyclerItemDecoration;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.utils.HtmlFromUtils;
import com.callevel.eduhadoop.utils.OpenFileUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the back button and the click listeners set in event() route into this activity; the grid
 * and file list are refreshed only by notifying their adapters after the backing lists change.
 */
public class HomeworkDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Homework id read from the Intent extra "id"; it defaults to 0 when the extra is absent, and
     * that 0 is still sent in the request path.
     */
    private int id;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;
    private ProgressDialog progressDialog;
    private RecyclerView rv;
    /**
     * Backing list of the image grid, shared by reference with RvAddPicAdapter, so adding here and
     * calling notifyDataSetChanged is enough to show new entries.
     */
    private ArrayList<ImgsBean> imgs;
    private RvAddPicAdapter adapter;
    /**
     * Reused for each picker result: cleared and refilled in onActivityResult.
     */
    private ArrayList<LocalMedia> selectList;
    private AllShowListView lv;
    private FileDetailsAdapter lvAdapter;
    /**
     * Rebuilt on every successful fetch and then handed to lvAdapter; click handling reads rows
     * back through lvAdapter.getData().
     */
    private ArrayList<FileDetailBean> data;
    private LinearLayout llFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details);
        id=getIntent().getIntExtra("id",0);
        // FileDownloader must be set up with a context before getImpl() is used in the file click
        // handler.
        FileDownloader.setup(mContext);
        // inits starts the network fetch before createFileDir sets pPath; the response handler
        // reads pPath, so it depends on the folder path being set by the time the callback runs.
        inits();
        event();
        createFileDir();
    }
    /**
     * Absolute local folder, ending in a slash, into which attachments are downloaded and where
     * existing copies are looked up.
     */
    private String pPath;

    private void createFileDir() {
        // Files are stored directly under this path, so two attachments whose URLs end in the same
        // file name map to the same local file.
        pPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eduhadoop/downfile/school/homework/";
        File file = new File(pPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    private void inits() {
        setTitle("作业详情");
        progressDialog = new ProgressDialog(mContext);
        tvTitle = findViewById(R.id.tvTitle);
        tvDate = findViewById(R.id.tvDate);
        tvContent = findViewById(R.id.tvContent);
        llFile = findViewById(R.id.llFile);
        rv=findViewById(R.id.rv);
        // The image adapter is built on the same list object that getData and onActivityResult
        // later fill.
        imgs = new ArrayList<>();
        adapter=new RvAddPicAdapter(this,imgs);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Spacing is 5 dp converted to pixels for the current screen density, applied across the
        // same 3 columns as the grid manager.
        rv.addItemDecoration(new RecyclerItemDecoration(Utils.dip2px(mContext,5.0F),3));
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        selectList=new ArrayList<>();

        lv=findViewById(R.id.lv);
        lvAdapter=new FileDetailsAdapter(this);
        lv.setAdapter(lvAdapter);
        getData();
    }
    /**
     * Fetches the homework, shows a progress dialog until a response or error arrives, and fills
     * both lists from the JSON "data" object.
     */
    private void getData() {
        progressDialog.show();
        // The id and a trailing 0 form the last two path segments; the saved "token" is sent as
        // the API-User-Token header.
        OkGo.<String>get("https://edu.example/studentapi/homeWork/getHomeworkInfo/"+id+"/0")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // An empty body or a non-ok status leaves the screen blank without a
                        // message; only a JSON parse failure is logged.
                        if (response.body() == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (Utils.isOk(json)) {
                                JSONObject dataJson = json.optJSONObject("data");
                                if (dataJson == null) return;
                                tvTitle.setText(dataJson.optString("title"));
                                HtmlFromUtils.setTextFromHtml(HomeworkDetailsActivity.this,tvContent,dataJson.optString("content"));
                                tvDate.setText("发布人："+dataJson.optString("userName")+"        日期："+dataJson.optString("addTime"));
                                // imgUrl is a comma-separated list; empty pieces are skipped, so
                                // "a.jpg,,b.jpg" yields two images, each marked type 1.
                                String picStr=dataJson.optString("imgUrl");
                                String[] arr=picStr.split(",");
                                for (int i = 0; i <arr.length; i++) {
                                    if (!Utils.isEmpty(arr[i])) {
                                        ImgsBean bean=new ImgsBean(arr[i]);
                                        bean.setType(1);
                                        imgs.add(bean);
                                    }
                                }
                                adapter.notifyDataSetChanged();

                                // The file list is replaced rather than appended; if fileName is
                                // empty the method returns here and lvAdapter keeps whatever it
                                // had.
                                data=new ArrayList<>();
                                String fileName=dataJson.optString("fileName");
                                String fileUrl=dataJson.optString("fileUrl");
                                String fileSize=dataJson.optString("fileSize");
                                if(Utils.isEmpty(fileName)) return;
                                // Names, URLs and sizes are parallel comma-separated lists matched
                                // by index, e.g. "a.pdf,b.doc", "u1,u2", "10K,20K" give two rows;
                                // String.split drops trailing empty pieces, so counts can differ
                                // if one list ends in a comma.
                                String[] nameArr=fileName.split(",");
                                String[] urlArr=fileUrl.split(",");
                                String[] sizeArr=fileSize.split(",");
                                // On a count mismatch a toast is shown and no file rows are added
                                // at all.
                                if(nameArr.length!=urlArr.length||sizeArr.length!=nameArr.length) {
                                    Utils.toastShort(mContext,"返回的文件信息有误");
                                    return;
                                }
                                for (int i = 0; i <nameArr.length ; i++) {
                                    FileDetailBean bean=new FileDetailBean();
                                    bean.setFileName(nameArr[i]);
                                    bean.setFileUrl(urlArr[i]);
                                    bean.setFileSize(sizeArr[i]);
                                    // If a file with the URL's file name already exists in the
                                    // download folder, the row starts as status 1 and its URL is
                                    // replaced with the local path, so a tap opens it instead of
                                    // downloading.
                                    File file=new File(pPath+Utils.getFileName(bean.getFileUrl()));
                                    if(file.exists()) {
                                        bean.setStatus(1);
                                        bean.setFileUrl(pPath+Utils.getFileName(bean.getFileUrl()));
                                    }
                                    data.add(bean);
                                }
                                lvAdapter.setData(data);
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
                    }
                });
    }
    /**
     * Wires the back button, the image grid callbacks and the file row button.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        adapter.setListener(new RvAddPicAdapter.OnAddClickListener() {
            @Override
            public void Look(int position, List<LocalMedia> selectList) {
                LogUtils.e("P = "+position);
                Intent intent=new Intent(HomeworkDetailsActivity.this, PictureExternalPreviewActivity2.class);
                intent.putExtra("previewSelectList",(Serializable)selectList);
                intent.putExtra("position",position);
                startActivityT(intent);
                overridePendingTransition(R.anim.a5,0);
            }

            @Override
            public void onAddClick(int position) {
                // Only when both permission groups are granted does it create the custom folder
                // and launch the picker; the requested count is Constant.MAXPIC minus the current
                // list size plus one.
                boolean hasPermission = PermissionUtils.isGranted("android.permission-group.CAMERA", "android.permission-group.STORAGE");
                if(hasPermission){
                    boolean isFlag = FileUtils.createOrExistsDir(Constant.CUSTOM_PATH);
                    if(isFlag) {
                        Utils.pictureSelector(HomeworkDetailsActivity.this, Constant.MAXPIC-imgs.size()+1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH );
                    }
                }else{
                    PermissionHelper.INSTANCE.requestCamera("允许'存储空间'权限后才能选择图片", new PermissionHelper.OnPermissionCallbackListener() {
                        @Override
                        public void onPermissionGranted() {
                            Utils.pictureSelector(HomeworkDetailsActivity.this,  Constant.MAXPIC-imgs.size()+1, null, PictureConfig.CHOOSE_REQUEST, Constant.CUSTOM_PATH );
                        }

                        @Override
                        public void onPermissionDenied(@NotNull List<String> denied, @NotNull List<String> deniedForever) {
                            // An empty denied list sends control back to onAddClick, which
                            // re-checks permissions; otherwise a hint dialog is shown whose button
                            // does nothing further.
                            if(denied.size() == 0){
                                onAddClick(position);
                            }else{
                                DialogHelper.INSTANCE.showHintDialog("允许'存储空间'权限后才能选择图片", new CustomDialog.DialogListener() {
                                    @Override
                                    public void doClickButton(@NotNull Button which, @NotNull CustomDialog dialog) {

                                    }
                                });
                            }
                        }
                    });
                }

            }

            @Override
            public void OnDelClick(int position) {

            }
        });
        // Status 0 means the file is not stored locally and must be downloaded; any other status
        // opens the stored path.
        lvAdapter.setListener(new FileDetailsAdapter.BtOnClickListener() {
            @Override
            public void OnClick(int position) {
                FileDetailBean bean=lvAdapter.getData().get(position);
                if(bean.getStatus()==0) {
                    // The isDown flag blocks a second download of the same row while one is
                    // running; it is cleared on completion or error.
                    if(bean.isDown()) {
                        Utils.toastShort(mContext,"正在下载文件中");
                        return;
                    }
                    if(Utils.isEmpty(bean.getFileUrl())) {
                        Utils.toastShort(mContext,"无效的下载地址");
                        return;
                    }
                    bean.setDown(true);
                    // The local name is the text after the last slash, e.g. ".../docs/plan.pdf"
                    // becomes "plan.pdf".
                    String filename=bean.getFileUrl().substring(bean.getFileUrl().lastIndexOf("/")+1);
                    File file=new File(pPath+filename);
                    // An empty file is created first if none exists; setForceReDownload(true) then
                    // makes the downloader fetch the file even though this target is already
                    // present.
                    if(!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileDownloader.getImpl().create(bean.getFileUrl())
                            .setPath(pPath+filename).setForceReDownload(true)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    LogUtils.e("等待pending");
                                    bean.setProgress(0);
                                    lvAdapter.notifyDataSetChanged();
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    // Progress is a whole percentage, computed in long arithmetic
                                    // so large byte counts cannot overflow int: 512 of 2048 bytes
                                    // gives 51200 / 2048 = 25.
                                    bean.setProgress((int) (soFarBytes * 100L / totalBytes));
                                    LogUtils.e("progress"+bean.getProgress()+"&&"+soFarBytes+"&&"+totalBytes);
                                    lvAdapter.notifyDataSetChanged();
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    bean.setDown(false);
                                    bean.setStatus(1);
                                    // The row's URL is swapped for the local path so the next tap
                                    // opens the file through OpenFileUtils.
                                    bean.setFileUrl(pPath+Utils.getFileName(bean.getFileUrl()));
                                    lvAdapter.notifyDataSetChanged();
                                    LogUtils.e("completed"+bean.getProgress());

                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // On error the row returns to a downloadable state, status
                                    // still 0, so the user can tap again.
                                    Toast.makeText(mContext,"下载出错"+e.getMessage(),Toast.LENGTH_SHORT).show();
                                    bean.setDown(false);
                                    lvAdapter.notifyDataSetChanged();
                                    LogUtils.e("error"+e.getMessage());
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {

                                }
                            }).start();
                    Log.e("YSF", filename);
                }else {
                    OpenFileUtils.openFile(mContext,bean.getFileUrl());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when isFastDoubleClick returns true; any other result returns
        // without acting.
        if (!DoubleUtils.INSTANCE.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==PictureConfig.CHOOSE_REQUEST && resultCode==RESULT_OK){
            selectList.clear();
            // 图片选择结果回调
            selectList.addAll(PictureSelector.obtainMultipleResult(data));
            // 优先取压缩后的路径，为空时取原图路径
            for (int i = 0; i < selectList.size(); i++) {
                // The compressed path is preferred and the original path is used when it is empty.
                String picPath = selectList.get(i).getCompressPath();
                if (Utils.isEmpty(picPath)) {
                    picPath = selectList.get(i).getPath();
                }
                //添加图片到展示集合的倒数第二位
                imgs.add(imgs.size() - 1, new ImgsBean(picPath));
            }
            //控制图片的数量
            if (imgs.size() == Constant.MAXPIC+1) imgs.remove(imgs.size()-1);
            // After insertion, if the list has reached MAXPIC + 1 entries its last entry is
            // removed, leaving at most MAXPIC, and the adapter is given the updated list.
            adapter.setImgs(imgs);
        }
    }
}
