/*
 * Completes login by SMS code for a phone number that LoginActivity sent on, together with its
 * plaintext password and type. A code can be requested only while the label reads its idle text,
 * and a successful request starts a 30-second countdown that rewrites that label. Logging in
 * requires the agreement box to be checked. The box can be checked only after the agreement link
 * has been opened. A successful code login stores the user fields and marks the number as verified
 * on this device. It then posts FinishBean so LoginActivity closes, opens MainActivity and
 * finishes.
 */
package com.callevel.eduhadoop.school.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.NewWebActivity;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoginActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private ClearEditText etCode;
    private TextView tvGetCode;
    private Button btLogin;
    /**
     * phone and password come from the intent extras set by LoginActivity, and password is
     * plaintext. code is the trimmed input.
     */
    private String phone, code, password;
    private boolean isCode;
    private int type;

    private ImageView ivXy;
    private TextView tvXy;
    /**
     * This becomes true once the agreement link is tapped and is never reset, so it gates only the
     * first check of the box.
     */
    private boolean agreementRead;
    private int xyStatus;// 0没有勾选 1勾选
    private LinearLayout llXy;

    /**
     * The label text also serves as state: while it shows seconds, onClick will not send another
     * code.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // This rounds the remaining milliseconds up to whole seconds: l=29995 shows "30s", and
            // l=1000 gives 1999/1000 and shows "1s".
            tvGetCode.setText((l + 999) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The label must get exactly this text back, because onClick compares against it
            // before allowing another request.
            tvGetCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login);
        // If the extra is missing, type falls back to 1.
        type = getIntent().getIntExtra("type", 1);

        inits();
        event();
        doXy();
    }

    private void doXy() {
        llXy = findViewById(R.id.llXy);
        ivXy = findViewById(R.id.ivXy);
        tvXy = findViewById(R.id.tvXy);
        llXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box needs agreementRead, but unchecking is always allowed.
                if (xyStatus == 0) {
                    if (!agreementRead) {
                        Utils.toastShort(mContext, "请先阅读用户协议");
                        return;
                    }
                    xyStatus = 1;
                } else {
                    xyStatus = 0;
                }
                setXyPic();

            }
        });
        tvXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set when the page is opened, whether or not it is actually read.
                agreementRead = true;
                startActivity(new Intent(mContext, NewWebActivity.class)
                        .putExtra("title", "启明学堂用户协议")
                        .putExtra("url", "https://edu.school-app.example/ys/secret.html"));
            }
        });
    }


    private void setXyPic() {
        // A status of 0 shows the unchecked image, and 1 shows the checked one.
        ivXy.setImageResource(xyStatus == 0 ? R.mipmap.n_box_seleted : R.mipmap.box_seleted);

    }

    private void inits() {
        setTitle("手机验证");

        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");

        etCode = findViewById(R.id.etCode);
        tvGetCode = findViewById(R.id.tvGetCode);
        btLogin = findViewById(R.id.btLogin);

        progressDialog = new ProgressDialog(this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btLogin.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCode = s.length() > 0;
                checkBt();
            }
        });
    }

    public void checkBt() {
        // This only changes the look of the button; onClick still checks the agreement box and the
        // code itself.
        btLogin.setBackground(ContextCompat.getDrawable(this, isCode ? R.drawable.bg_11a8ed_20 : R.drawable.bg_8011a8ed_20));
    }

    @Override
    public void onClick(View v) {
        // The click is acted on only when isFastDoubleClick() returns true.
        if (!DoubleUtils.INSTANCE.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.ivBack:
                // Leaving this way posts no FinishBean, so LoginActivity stays open beneath.
                finishT();
                break;
            case R.id.tvGetCode:
                // while the countdown of the last code runs, no other code is sent
                if (tvGetCode.getText().toString().equals("获取验证码"))
                    getCode();
                break;
            case R.id.btLogin:
                // The agreement check runs before the code check, so with the box unchecked an
                // empty code field never gets a message.
                if (xyStatus == 0) {
                    Utils.toastShort(mContext, "请先阅读并同意《启明学堂用户协议》");
                    return;
                }
                code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入验证码");
                    return;
                }
                codeLogin();
                break;
        }
    }

    private void getCode() {
        progressDialog.show();
        // The timestamp is in milliseconds. The same string goes into both the path and the
        // digest, so the two always match.
        String timestamp = System.currentTimeMillis() + "";
        // request signature: md5 of "phone_timestamp"
        String encode = EncryptUtils.encryptMD5ToString((phone + "_" + timestamp).getBytes()).toLowerCase();


        OkGo.<String>get("https://edu.school-app.example/systemapi/sys/sms/send/" + phone + "/" + timestamp + "/" + encode + "/" + "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject body = new JSONObject(response.body());
                                if (Utils.isOk(body)) {
                                    // The countdown starts only on an ok reply. After a failure
                                    // the label keeps its idle text, so the user can request a
                                    // code again at once.
                                    mCountDownTimer.start();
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

    private void codeLogin() {
        progressDialog.show();

        OkGo.<String>post("https://edu.school-app.example/userapi/user/code/login")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("phone", phone)
                .params("type", type)
                .params("password", EncryptUtils.encryptMD5ToString(password.getBytes()).toLowerCase())
                .params("code", code)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject body = new JSONObject(response.body());
                                if (Utils.isOk(body)) {
                                    SPUtils.getInstance().put("name", body.optJSONObject("data").optString("name"));
                                    SPUtils.getInstance().put("phone", body.optJSONObject("data").optString("userNo"));
                                    SPUtils.getInstance().put("uid", body.optJSONObject("data").optString("uid"));
                                    SPUtils.getInstance().put("token", body.optJSONObject("data").optString("token"));
                                    SPUtils.getInstance().put("schoolId", body.optJSONObject("data").optString("pid"));
                                    SPUtils.getInstance().put("deptId", body.optJSONObject("data").optString("deptId"));
                                    SPUtils.getInstance().put("roleId", body.optJSONObject("data").optInt("roleId"));
                                    SPUtils.getInstance().put("schoolName", body.optJSONObject("data").optString("schoolName"));
                                    // This marks the number as verified, so the next password
                                    // login with it goes straight to MainActivity.
                                    SPUtils.getInstance().put("token_valid" + phone, true);
                                    SPUtils.getInstance().put("isLogin", true);
                                    // Posting the event first lets the subscribed LoginActivity
                                    // finish itself, so neither login screen stays on the back
                                    // stack.
                                    EventBus.getDefault().post(new FinishBean());
                                    startActivityT(new Intent(mContext, MainActivity.class));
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks from writing to the label after the screen is gone.
        mCountDownTimer.cancel();
    }
}
