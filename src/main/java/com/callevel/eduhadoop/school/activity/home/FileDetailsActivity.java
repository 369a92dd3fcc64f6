/*
 * Shows one received file notice with its attachments, downloads each attachment into a folder on
 * external storage, and opens attachments that are already on disk. onCreate reads the list item
 * passed in the launching intent, sets up the downloader, asks for read-storage permission, then
 * builds the views, which starts the detail request and prepares the download folder. The detail
 * response fills the header fields and rebuilds the shared `data` list from three comma-separated
 * strings. The adapter's button callback reads that same list by position: status 0 starts a
 * download, any other status opens the local path. Download callbacks update the entry and refresh
 * the adapter.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.AllShowListView;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.FileDetailsAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FileDetailBean;
import com.callevel.eduhadoop.entity.FileListBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.OpenFileUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类简述：文件详情
 */
public class FileDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item passed by the list screen under the key "bean". When it is null, setData returns at
     * once and no request is made.
     */
    private FileListBean bean;
    private ScrollView scrollView;
    private TextView tvContent;
    private TextView tvSender;
    private TextView tvReceive;
    private TextView tvTitle;
    private TextView tvDate;
    private AllShowListView lv;
    private FileDetailsAdapter adapter;
    /**
     * Replaced with a new list by each detail response and handed to the adapter, so the click
     * handler's data.get(position) looks at the same rows the adapter shows.
     */
    private ArrayList<FileDetailBean> data;
    private ProgressDialog progressDialog;

    /**
     * Folder path ending in a slash, so file names are appended to it directly.
     */
    private String pPath;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);
        bean = (FileListBean) getIntent().getSerializableExtra("bean");
        // Must run before FileDownloader.getImpl().create in the click handler.
        FileDownloader.setup(mContext);
        request();
        inits();
        event();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void request() {
        // The permission request is asynchronous, so onCreate goes on to inits without waiting for
        // the user's answer.
        requestPermissions(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 100);
    }

    private void inits() {
        setTitle("文件详情");
        progressDialog = new ProgressDialog(mContext);
        scrollView = findViewById(R.id.scrollView);
        tvContent = findViewById(R.id.tvContent);
        tvSender = findViewById(R.id.tvSender);
        tvTitle = findViewById(R.id.tvTitle);
        tvDate = findViewById(R.id.tvDate);
        tvReceive = findViewById(R.id.tvReceive);

        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new FileDetailsAdapter(this);
        lv.setAdapter(adapter);
        // Starts an asynchronous request; the title and date from the list item are set at once,
        // before any response.
        setData();

        scrollView.smoothScrollBy(0, 0);
        createFileDir();
    }

    /**
     * Builds pPath under the external storage root and creates any missing directories. A folder
     * that already exists is left unchanged.
     */
    private void createFileDir() {
        //判断文件是否存在，不存在创建
        pPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eduhadoop/downfile/school/";

        File pFile = new File(pPath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
    }

    private void setData() {
        if (bean == null) return;
        // Each callback dismisses this dialog: onSuccess and onError.
        progressDialog.show();
        OkGo.<String>get("https://api.eduportal.example/oaapi/app/file/getFileInfo/" + bean.getFileId())
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // When Utils.isOk rejects the response, no view or list is
                                // updated.
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject data1 = jsonObject.optJSONObject("data");
                                    if (data1 == null) {
                                        return;
                                    }

                                    tvTitle.setText(data1.optString("title"));
                                    tvSender.setText(data1.optString("sendName"));
                                    tvContent.setText(data1.optString("content"));
                                    tvDate.setText(data1.optString("addTime"));

                                    // The new list drops all rows from earlier responses. The
                                    // adapter receives this same instance below, so positions in
                                    // the click handler match.
                                    data = new ArrayList<>();
                                    String fileName = data1.optString("fileName");
                                    String fileUrl = data1.optString("fileUrl");
                                    String fileSize = data1.optString("fileSize");
                                    // With no file names, only the header fields change; the
                                    // method returns before adapter.setData.
                                    if (Utils.isEmpty(fileName)) {
                                        return;
                                    }
                                    // Index i of each array forms one attachment. For example,
                                    // names "a.pdf,b.doc", URLs "u/a.pdf,u/b.doc" and sizes
                                    // "10,20" give two entries. String.split drops trailing empty
                                    // pieces, which can make the lengths differ.
                                    String[] fileNames = fileName.split(",");
                                    String[] fileUrls = fileUrl.split(",");
                                    String[] fileSizes = fileSize.split(",");
                                    // Any length mismatch shows a toast, and no rows are set.
                                    if (fileNames.length != fileUrls.length || fileSizes.length != fileNames.length) {
                                        Utils.toastShort(mContext, "返回的文件信息有误");
                                        return;
                                    }

                                    for (int i = 0; i < fileNames.length; i++) {
                                        FileDetailBean bean = new FileDetailBean();
                                        bean.setFileName(fileNames[i]);
                                        bean.setFileUrl(fileUrls[i]);
                                        bean.setFileSize(fileSizes[i]);

                                        //判断文件是否存在，修改状态
                                        File file1 = new File(pPath + Utils.getFileName(bean.getFileUrl()));
                                        if (file1.exists() && file1.length() > 0) {
                                            bean.setStatus(1);
                                            bean.setFileUrl(pPath + Utils.getFileName(bean.getFileUrl()));
                                        }

                                        data.add(bean);
                                    }
                                    adapter.setData(data);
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
        // These lines run right after the request is queued. The list item's title and date show
        // first, and the detail response overwrites them.
        tvTitle.setText(bean.getTitle());
        tvDate.setText(bean.getAddTime());
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        adapter.setListener(new FileDetailsAdapter.BtOnClickListener() {
            @Override
            public void OnClick(int position) {
                FileDetailBean detailBean = data.get(position);

                // Status 0 means not on disk. The isDown flag stops a second download of the same
                // entry while one is running.
                if (detailBean.getStatus() == 0) {
                    if (detailBean.isDown()) {
                        Utils.toastShort(mContext, "正在下载文件中");
                        return;
                    }

                    if (Utils.isEmpty(detailBean.getFileUrl())) {
                        Utils.toastShort(mContext, "无效的下载地址");
                        return;
                    }
                    // Cleared again in completed and in error; paused leaves it set.
                    detailBean.setDown(true);
                    // The local name is the text after the last slash: "x/y/report.pdf" gives
                    // "report.pdf". With no slash, lastIndexOf returns -1 and the whole URL is
                    // used.
                    String fileName = detailBean.getFileUrl().substring(detailBean.getFileUrl().lastIndexOf("/") + 1);

                    // The empty file made here does not mark the entry as downloaded, because
                    // setData's check also needs a length above zero.
                    File file = new File(pPath + fileName);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // setForceReDownload(true) makes the library fetch the file again even when
                    // its own records show the target as finished.
                    FileDownloader.getImpl().create(detailBean.getFileUrl())
                            .setPath(pPath + fileName)
                            .setForceReDownload(true)
                            .setListener(new FileDownloadListener() {

                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    LogUtils.e("等待pending");
                                    if (detailBean != null) {
                                        detailBean.setProgress(0);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (detailBean != null) {
                                        // Percentage uses long math: 512 of 2048 bytes gives 51200
                                        // / 2048 = 25. The 100L keeps soFarBytes * 100 from
                                        // overflowing int for files above about 21 million bytes.
                                        detailBean.setProgress((int) (soFarBytes * 100L / totalBytes));
                                        LogUtils.e("progress" + detailBean.getProgress() + "&&" + soFarBytes + "&&" + totalBytes);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    if (detailBean != null) {
                                        detailBean.setDown(false);
                                        detailBean.setStatus(1);
                                        // After this, status 1 makes the next click open the file,
                                        // and the URL becomes the local path. It uses the same
                                        // Utils.getFileName naming as the existence check in
                                        // setData.
                                        detailBean.setFileUrl(pPath + Utils.getFileName(detailBean.getFileUrl()));
                                        LogUtils.e("completed" + detailBean.getProgress());
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // Status stays 0, and isDown is cleared, so the user can tap
                                    // to try again.
                                    Toast.makeText(mContext, "下载出错" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    if (detailBean != null) {
                                        detailBean.setDown(false);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    LogUtils.e("error" + e.getMessage());
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }
                            }).start();
                    Log.e("FileDetails", fileName);
                } else {
                    // Opens the local path stored at load time or on completed.
                    OpenFileUtils.openFile(mContext, detailBean.getFileUrl());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen only when DoubleUtils.INSTANCE.isFastDoubleClick()
        // returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            if (v.getId() == R.id.ivBack) {
                finishT();
            }
        }
    }
}
