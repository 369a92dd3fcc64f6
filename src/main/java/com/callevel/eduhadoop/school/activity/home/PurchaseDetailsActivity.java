package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.AllShowListView;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.PurchaseFileAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.PurchaseDetailBean;
import com.callevel.eduhadoop.entity.PurchaseFileBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.LeaveTimelineAdapter;
import com.callevel.eduhadoop.school.entity.RefrePurchaseBean;
import com.callevel.eduhadoop.utils.OpenFileUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyLv;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetailsActivity extends BaseActivity implements View.OnClickListener,PurchaseFileAdapter.DownListener{

    private AllShowListView lv;
    private LeaveTimelineAdapter adapter;
    private int type;
    private LinearLayout llAudit;
    private Button btPass, btRepulse,btSub;
    private int id;
    private PurchaseDetailBean detailBean;
    private ProgressDialog progressDialog;
    private TextView tvTitle, tvReason, tvSchool,tvProposer,tvPhone,tvDate,tvStatus;
    private ScrollView scrollView;


    private MyLv lvFile;
    private ArrayList<PurchaseFileBean> fileBeans;
    private PurchaseFileAdapter fileAdapter;
    private ArrayList<String> data;
    private String pPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        id = getIntent().getIntExtra("id",3);

        FileDownloader.setup(mContext);
        createFileDir();
        inits();
        event();

        EventBus.getDefault().register(this);//注册
    }

    @Subscribe()//订阅
    public void finish(FinishBean finishBean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册
    }

    private void inits() {
        type = getIntent().getIntExtra("type",1);
        setTitle("购置详情");

        scrollView = findViewById(R.id.scrollView);
        llAudit = findViewById(R.id.llAudit);
        btSub=findViewById(R.id.btSub);
        tvTitle = findViewById(R.id.tvTitle);
        tvReason = findViewById(R.id.tvReason);
        tvSchool = findViewById(R.id.tvSchool);
        tvProposer = findViewById(R.id.tvProposer);
        tvPhone = findViewById(R.id.tvPhone);
        tvDate = findViewById(R.id.tvDate);
        tvStatus = findViewById(R.id.tvStatus);
        btPass = findViewById(R.id.btPass);
        btRepulse = findViewById(R.id.btRepulse);
        lv = findViewById(R.id.lv);
        adapter = new LeaveTimelineAdapter(this);
        lv.setAdapter(adapter);

        lvFile=findViewById(R.id.lvFile);
        fileBeans = new ArrayList<PurchaseFileBean>();
        fileBeans.add(new PurchaseFileBean());
        fileAdapter = new PurchaseFileAdapter(mContext,fileBeans);
        lvFile.setAdapter(fileAdapter);

        progressDialog=new ProgressDialog(mContext);

        llAudit.setVisibility(View.GONE);
        setData();
        scrollView.smoothScrollBy(0,0);
    }

    private void setData() {
        progressDialog.show();
        OkGo.<String>get("https://school-oa.example/oaapi/app/purchase/getPurchaseInfo/"+id).headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject o=new JSONObject(response.body());
                        if (Utils.isOk(o)){
                            detailBean=Utils.getGson().fromJson(o.optString("data"),PurchaseDetailBean.class);
                            if (detailBean!=null){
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
        tvTitle.setText(detailBean.getTitle());
        tvReason.setText(detailBean.getDescription());
        tvSchool.setText(detailBean.getSchoolName());
        tvProposer.setText(detailBean.getUserName());
        tvPhone.setText(detailBean.getLinkTel());
        tvDate.setText(detailBean.getAddTime());

        String statusS = "";
        switch (detailBean.getStatus()){
            case 0:
                statusS = "待批准";
                break;
            case 1:
                statusS = "已通过";
                break;
            case 2:
                statusS = "已拒绝";
                break;
            case 3:
                statusS = "已结束";
                break;
        }

        if (!Utils.isEmpty(detailBean.getFileUrl())){
            String sourceStrArray[]=detailBean.getFileUrl().split(",");
            fileBeans.clear();
            for (int i = 0; i < sourceStrArray.length; i++) {
                String url = sourceStrArray[i];
                PurchaseFileBean bean = new PurchaseFileBean();
                bean.setUrl(url);
                String name = Utils.getFileName(url);
                bean.setName(name);
                boolean downloaded=isInDownDir(name) && Utils.existFile(pPath+name) && new File(pPath+name).length() > 0;
                if (downloaded){
                    // 文件存在
                    bean.setDownFlag(1);
                    bean.setUrl(pPath + bean.getName());
                }
                fileBeans.add(bean);
            }
            fileAdapter.setData(fileBeans);
        }


        tvStatus.setText(statusS);
        tvStatus.setTextColor(Color.parseColor(Utils.getPurchaseColor(detailBean.getStatus())));
        if (!Utils.isListEmpty(detailBean.getLogList())){
            if (detailBean.getStatus() == 2){
                detailBean.getLogList().get(detailBean.getLogList().size()-1).setRefuseContent(detailBean.getRefuseContent());
            }
            Collections.reverse(detailBean.getLogList());
            adapter.setData(detailBean.getLogList());
        }


        if (type == 1 && detailBean.getStatus() == 0){
            llAudit.setVisibility(View.VISIBLE);
        }else{
            llAudit.setVisibility(View.GONE);
        }

        if (type == 2 && detailBean.getStatus() == 1){
            btSub.setVisibility(View.VISIBLE);
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btRepulse.setOnClickListener(this);
        btPass.setOnClickListener(this);
        btSub.setOnClickListener(this);
        fileAdapter.setListener(this);
    }

    private boolean isInDownDir(String name) {
        try {
            String base = new File(pPath).getCanonicalPath() + File.separator;
            String target = new File(pPath + name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void createFileDir(){
        // 用于存储下载的文件
        //下载文件地址 获取SD卡的目录 添加一个子目录eduhadoop/downfile
        pPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/eduhadoop/downfile/school/purchasefile/";
        File file=new File(pPath);
        // 如果目录不中存在创建这个目录
        if(!file.exists()){
            file.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btPass:
                    startActivityT(new Intent(mContext, ThroughAuditingActivity.class).putExtra("id", id));
                    break;
                case R.id.btRepulse:
                    startActivityT(new Intent(mContext, RefusalReasonActivity.class).putExtra("id", id));
                    break;
                case R.id.btSub:
                    endPurchase();
                    break;
            }
        }
    }

    private void endPurchase() {
        progressDialog.show();
        OkGo.<String>put("https://school-oa.example/oaapi/app/purchase/updatePurchaseStatus/"+id+"/3").headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject o=new JSONObject(response.body());
                        if (Utils.isOk(o)){
                            EventBus.getDefault().post(new RefrePurchaseBean(3));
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
    public void down(int position) {
        final PurchaseFileBean detailBean = fileBeans.get(position);
        if (detailBean.getDownFlag() == 0) {

            if (detailBean.isDown()) {
                Utils.toastShort(mContext,"正在下载文件中");
                return;
            }

            if (Utils.isEmpty(detailBean.getUrl())){
                Utils.toastShort(mContext,"无效的下载地址");
                return;
            }

            if (!isInDownDir(detailBean.getName())){
                Utils.toastShort(mContext,"无效的下载地址");
                return;
            }

            detailBean.setDown(true);

            File file = new File(pPath+detailBean.getName());
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileDownloader.getImpl().create(detailBean.getUrl())
                    .setPath(pPath+detailBean.getName())
                    .setForceReDownload(true)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            LogUtils.e("等待pending");
                            if (detailBean != null) {
                                detailBean.setProgress(0);
                            }
                            if (fileAdapter != null){
                                fileAdapter.notifyDataSetChanged();
                            }
                        }

                        /**
                         * 通过FileDownloader 类的回调方法告诉用户下载情况及进度
                         */
                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (detailBean != null) {
                                detailBean.setProgress((int) ((soFarBytes * 100L) / totalBytes));
                                LogUtils.e("progress" + detailBean.getProgress() + "&&" + soFarBytes + "&&" + totalBytes);
                            }
                            if (fileAdapter != null){
                                fileAdapter.notifyDataSetChanged();
                            }
                        }

                        /**
                         * 下载完成
                         */
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            if (detailBean != null) {
                                detailBean.setDown(false);
                                detailBean.setDownFlag(1);
                                detailBean.setUrl(pPath + detailBean.getName());
                                LogUtils.e("completed" + detailBean.getProgress());
                            }
                            if (fileAdapter != null){
                                fileAdapter.notifyDataSetChanged();
                            }
                        }


                        /**
                         * 暂时不用
                         */
                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            Toast.makeText(mContext,"下载出错"+e.getMessage(),Toast.LENGTH_SHORT).show();
                            if (detailBean != null) {
                                detailBean.setDown(false);
                            }
                            if (fileAdapter != null){
                                fileAdapter.notifyDataSetChanged();
                            }
                            LogUtils.e("error"+e.getMessage());
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    }).start();
        } else {
            OpenFileUtils.openFile(mContext,detailBean.getUrl());
        }


    }
}
