package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RefrePurchaseBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RefusalReasonActivity extends BaseActivity implements View.OnClickListener{

    private EditText etReason;
    private Button btSub;
    private String reason;
    private int id;
    private int type;
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refusal_reason);
        id=getIntent().getIntExtra("id",0);
        type=getIntent().getIntExtra("type",0);
        init();
        event();
    }

    private void init() {
        setTitle("拒绝原因");

        progressDialog=new ProgressDialog(mContext);
        etReason=findViewById(R.id.etReason);
        btSub=findViewById(R.id.btSub);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btSub.setOnClickListener(this);
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btSub.setEnabled(!Utils.isEmpty(s.toString()));
            }
        });
    }

    private void doRefuse() {
        progressDialog.show();

        String url2="https://school-oa.example/oaapi/app/oa/updateLeaveStatus/"+id+"/2";

        PutRequest<String> request = OkGo.<String>put(type == 0 ? "https://school-oa.example/oaapi/app/purchase/updatePurchaseStatus/"+id+"/2" : url2).headers("API-User-Token", SPUtils.getInstance().getString("token"));
        request.params("content", reason);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject o=new JSONObject(response.body());
                        if (Utils.isOk(o)){
                            if (type == 0) {
                                EventBus.getDefault().post(new RefrePurchaseBean(1));
                            }else {
                                EventBus.getDefault().post(new ReferLeaveBean(1));
                            }
                            EventBus.getDefault().post(new FinishBean());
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finishT();
                break;
            case R.id.btSub:
                reason=etReason.getText().toString().trim();
                if (Utils.isEmpty(reason)){
                    Utils.toastShort(mContext,"请先输入拒绝原因");
                    return;
                }
                doRefuse();
                break;
        }

    }
}
