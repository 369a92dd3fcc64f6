/*
 * Changes a card's payment password after SMS verification. The user requests a code for the phone
 * stored in preferences, types it in, and enters a new six-character password twice. getCode sends
 * the SMS request and, on an ok reply, starts a 30-second countdown; its text on tvGetCode also
 * locks the get-code button until onFinish restores the original label. The confirm click
 * validates the fields in a fixed order, then updateCardPwd posts the code, card id and MD5 of the
 * new password, and on success closes this screen and opens OkActivity. The three text watchers
 * only change the confirm button's background.
 */
package com.callevel.eduhadoop.school.activity.card;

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
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCardPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPhone, tvGetCode;
    private ProgressDialog progressDialog;

    /**
     * Card whose password is changed. It is read from the cardId extra and sent unchanged to the
     * server, so it is null when the caller omits the extra.
     */
    private String cardId;

    private ClearEditText etCode, etPwd1, etPwd2;
    private Button btConfirm;

    private String code, pwd1, pwd2;

    private boolean isCode = false;
    private boolean isPwd1 = false;
    private boolean isPwd2 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_card_pwd);
        inits();
        event();
    }

    private void inits() {
        setTitle("修改卡密码");
        cardId = getIntent().getStringExtra("cardId");
        tvPhone = findViewById(R.id.tvPhone);
        tvGetCode = findViewById(R.id.tvGetCode);
        etCode = findViewById(R.id.etCode);
        etPwd1 = findViewById(R.id.etPwd1);
        etPwd2 = findViewById(R.id.etPwd2);
        btConfirm = findViewById(R.id.btConfirm);
        // The displayed phone is the one saved under the phone key; getCode later reads it back
        // from this view.
        tvPhone.setText(SPUtils.getInstance().getString("phone"));
        // One dialog is shared by both requests; each request shows it before sending and
        // dismisses it in both the success and error callbacks.
        progressDialog = new ProgressDialog(this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btConfirm.setOnClickListener(this);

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
                checkBtnStatus();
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
                checkBtnStatus();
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
                checkBtnStatus();
            }
        });
    }

    public void checkBtnStatus() {
        // Any empty field gives the not-ready background; the ready one appears only when the code
        // and both passwords have text.
        if (!isCode || !isPwd1 || !isPwd2) {
            btConfirm.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        } else {
            btConfirm.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks pass only when isFastDoubleClick returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvGetCode:
                    // while the countdown of the last code runs, no other code is sent
                    if (tvGetCode.getText().toString().equals("获取验证码"))
                        getCode();
                    break;
                case R.id.btConfirm:
                    // Trimmed values go into the shared code and pwd fields, which updateCardPwd
                    // reads afterwards, so these assignments must come before that call.
                    code = etCode.getText().toString().trim();
                    pwd1 = etPwd1.getText().toString().trim();
                    pwd2 = etPwd2.getText().toString().trim();
                    // Checks run in the order code, new password, its length, confirmation,
                    // equality. Each failure shows a toast, shakes the offending field (both
                    // password fields on a mismatch) and returns.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showShort("请输入验证码");
                        etCode.setShakeAnimation();
                        return;
                    }
                    if (TextUtils.isEmpty(pwd1)) {
                        ToastUtils.showShort("请输入新密码");
                        etPwd1.setShakeAnimation();
                        return;
                    }
                    // Only the length is compared, so any six characters pass; a five-character
                    // entry stops here with the six-digit toast.
                    if (pwd1.length() != 6) {
                        ToastUtils.showShort("请输入6位数字新密码");
                        etPwd1.setShakeAnimation();
                        return;
                    }
                    if (TextUtils.isEmpty(pwd2)) {
                        ToastUtils.showShort("请输入确认密码");
                        etPwd2.setShakeAnimation();
                        return;
                    }
                    if (!pwd1.equals(pwd2)) {
                        ToastUtils.showShort("两次密码不一致");
                        etPwd1.setShakeAnimation();
                        etPwd2.setShakeAnimation();
                        return;
                    }

                    updateCardPwd();
                    break;
            }
        }
    }

    private void getCode() {
        progressDialog.show();
        // .../systemapi/sys/sms/send/{curUserName}/{timeStamp}/{token}/{typeId}
        String phone = tvPhone.getText().toString().trim();
        // The token is the phone, an underscore and the millisecond time. Its lowercase MD5 hex
        // goes into the path beside the same timestamp, so phone p at time t yields the hash of
        // p_t.
        String timeStamp = System.currentTimeMillis() + "";
        String token = phone + "_" + timeStamp;
        OkGo.<String>get("https://edu-api.example/systemapi/sys/sms/send/" + phone + "/" + timeStamp + "/" + EncryptUtils.encryptMD5ToString(token.getBytes()).toLowerCase() + "/1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // The timer starts only on an ok reply. On any other reply, or on
                        // unparsable JSON, the button text stays unchanged, so another code can be
                        // requested at once.
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    mCountDownTimer.start();
                                    Utils.toastShort(mContext, "发送成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        // A network failure only dismisses the dialog and hands the response to
                        // Utils.OkGoError; the countdown is not started.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }


    private void updateCardPwd() {
        progressDialog.show();
        // Authenticates with the saved token header and sends the saved phone rather than the
        // displayed text. cardPwd carries the lowercase MD5 hex of pwd2, which equals pwd1 after
        // validation.
        OkGo.<String>post("https://edu-api.example/cardapi/card/updateCardPwd")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("phone", SPUtils.getInstance().getString("phone"))
                .params("code", code)
                .params("cardId", cardId)
                .params("cardPwd", EncryptUtils.encryptMD5ToString(pwd2.getBytes()).toLowerCase())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // This screen is closed before OkActivity opens with type 1,
                                    // so the result page takes the place of the form.
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class)
                                            .putExtra("type", 1));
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
     * Runs for 30 seconds and ticks each second. It is created with the activity but started only
     * by a successful getCode, and tvGetCode is assigned in inits before any tick can fire.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long l) {
            // Rounds the remaining milliseconds up to whole seconds: 29,990 ms shows 30s and 400
            // ms shows 1s, so 0s is never shown before onFinish.
            tvGetCode.setText((l + 999) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restoring this exact label is what lets a tvGetCode click call getCode again.
            tvGetCode.setText("获取验证码");
        }
    };
}
