/*
 * Lets a user reset a password with a phone verification code. Four text watchers keep one flag
 * per field, and checkBt restyles the submit button depending on whether all four are non-empty.
 * Tapping the code label validates the phone number and requests an SMS through a signed URL; on
 * success a 30-second countdown starts, and the label's own text serves as the state that blocks
 * resends. Submitting re-checks every field, requires both passwords to match and pass
 * Utils.isPwd, then posts the phone, the code and the MD5 of the new password; success closes this
 * screen and opens OkActivity.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 手机号
     */
    private ClearEditText etPhone;
    /**
     * 验证码
     */
    private ClearEditText etCode;
    /**
     * 新密码
     */
    private ClearEditText etPwd1;
    /**
     * 再次输入新密码
     */
    private ClearEditText etPwd2;
    private TextView tvGetCode;
    private Button btChange;
    /**
     * One flag per input, true while that field holds any text; set by the watchers in event() and
     * read by checkBt.
     */
    private boolean isPhone;
    private boolean isCode;
    private boolean isPwd1;
    private boolean isPwd2;
    private int type;
    private ProgressDialog progressDialog;
    /**
     * Trimmed field values captured at click time; getCode and resetPwd read these fields rather
     * than the views.
     */
    private String phone;
    private String code;
    private String pwd1;
    private String pwd2;

    /**
     * Runs 30 s and ticks every second. Its label text is what the tvGetCode branch in onClick
     * checks to decide whether a new code may be requested.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time up to whole seconds: 29400 ms gives (29400 + 999) / 1000 =
            // 30, and 1 ms gives 1, so the label never shows 0s.
            tvGetCode.setText((millisUntilFinished + 999) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restoring this exact text is what allows the next code request.
            tvGetCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        inits();
        event();
    }

    private void inits() {
        setTitle("忘记密码");
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etPwd1 = findViewById(R.id.etPwd1);
        etPwd2 = findViewById(R.id.etPwd2);
        tvGetCode = findViewById(R.id.tvGetCode);
        btChange = findViewById(R.id.btChange);
        progressDialog = new ProgressDialog(ForgetPwdActivity.this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btChange.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length counts untrimmed text, so a field holding only spaces counts as
                // filled here but fails the trimmed check on submit.
                isPhone = s.length() > 0;
                checkBt();
            }
        });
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
        etPwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isPwd1 = s.length() > 0;
                checkBt();
            }
        });
        etPwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isPwd2 = s.length() > 0;
                checkBt();
            }
        });
    }

    /**
     * Only the background changes; the button stays clickable, and onClick re-validates every
     * field itself.
     */
    private void checkBt() {
        if (isPhone && isCode && isPwd1 && isPwd2) {
            btChange.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        } else {
            btChange.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch, back navigation included, runs only when
        // DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvGetCode:
                    // while the countdown of the last code runs, no other code is sent
                    if (!tvGetCode.getText().toString().equals("获取验证码"))
                        break;
                    phone = etPhone.getText().toString().trim();
                    // An empty phone is rejected before the format check, and each failure shakes
                    // the phone field.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort("请输入手机号再获取验证码");
                        etPhone.setShakeAnimation();
                    } else if (!RegexUtils.isMobileSimple(phone)) {
                        ToastUtils.showShort("手机号格式不正确");
                        etPhone.setShakeAnimation();
                    } else {
                        getCode();
                    }
                    break;
                case R.id.btChange:
                    phone = etPhone.getText().toString().trim();
                    code = etCode.getText().toString().trim();
                    pwd1 = etPwd1.getText().toString().trim();
                    pwd2 = etPwd2.getText().toString().trim();
                    // Checks run in field order and stop at the first failure, so only one toast
                    // shows; for example, with the code empty and the passwords different, only
                    // the code message appears.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort("请输入手机号码");
                        etPhone.setShakeAnimation();
                    } else if (TextUtils.isEmpty(code)) {
                        ToastUtils.showShort("请输入验证码");
                        etCode.setShakeAnimation();
                    } else if (TextUtils.isEmpty(pwd1)) {
                        ToastUtils.showShort("请输入密码");
                        etPwd1.setShakeAnimation();
                    } else if (TextUtils.isEmpty(pwd2)) {
                        ToastUtils.showShort("请再次输入密码");
                        etPwd2.setShakeAnimation();
                    } else if (!pwd1.equals(pwd2)) {
                        ToastUtils.showShort("两次密码不一致");
                        etPwd2.setShakeAnimation();
                    } else if (!Utils.isPwd(pwd1) || !Utils.isPwd(pwd2)) {
                        Utils.toastShort(mContext, Constant.PWDERROR);
                    } else {
                        resetPwd();
                    }
                    break;
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        progressDialog.show();
        // The sign is the lowercase hex MD5 of the phone, an underscore and this millisecond
        // timestamp; phone, timestamp and sign all go into the URL path.
        String timestamp = System.currentTimeMillis() + "";
        String sign = EncryptUtils.encryptMD5ToString((phone + "_" + timestamp).getBytes()).toLowerCase();
        OkGo.<String>get("https://edu.example/systemapi/sys/sms/send/" + phone + "/" + timestamp + "/" + sign + "/1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The countdown starts only on a success response, so a failed
                                    // send leaves the label at its request text and allows an
                                    // immediate retry.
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

    /**
     * 修改密码
     */
    private void resetPwd() {
        progressDialog.show();
        // The new password is sent as its lowercase hex MD5, never as typed, while the phone and
        // code go as entered after trimming.
        OkGo.<String>post("https://edu.example/userapi/user/resetPwd")
                .params("phone", phone)
                .params("newPwd", EncryptUtils.encryptMD5ToString(pwd1.getBytes()).toLowerCase())
                .params("code", code)
                .params("type", 5)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // finishT runs before startActivityT, and OkActivity receives
                                    // the same type value 5 that was sent with the request.
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class)
                                            .putExtra("type", 5));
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
        // Cancelling stops later onTick or onFinish calls from writing to tvGetCode after the
        // screen is gone.
        mCountDownTimer.cancel();
    }
}
