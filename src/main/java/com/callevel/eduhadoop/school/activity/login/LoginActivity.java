/*
 * Handles password login for the app's identity roles, and sends a phone number that is not yet
 * verified on this device on to SMS verification. Which identity code applies sets both the title
 * and the numeric type sent to the server. The two text watchers keep isPhone and isPwd current,
 * and checkBt restyles the button from them. onClick checks the input and posts the MD5-hashed
 * password. On an ok reply it stores the user fields in SPUtils and then goes either to
 * MainActivity or to VerifyLoginActivity. In the second case this screen stays open until a
 * FinishBean event arrives.
 */
package com.callevel.eduhadoop.school.activity.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.BuildConfig;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etPhone, etPwd;
    private Button btLogin;
    private ImageView iv;
    /**
     * These are true while the matching field holds at least one character. The text watchers set
     * them and checkBt reads them.
     */
    private boolean isPhone, isPwd;
    private ProgressDialog progressDialog;
    private TextView tvForget;
    /**
     * phone starts as the optional "phone" extra used to prefill the field. Each login tap
     * overwrites it with the trimmed input. pwd holds the trimmed plaintext password.
     */
    private String phone, pwd;
    /**
     * Set in inits from Utils.getIdentityCode(). An identity code outside 1 to 5 leaves it at 0.
     */
    private int type;
    /**
     * Time in milliseconds of the last back press that showed the hint. Because it starts at 0,
     * the first back press always shows the hint and never exits.
     */
    private Long firstTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This stays true only while this screen exists, because onDestroy sets it back to false.
        Constant.exitLogin = true;

        phone = getIntent().getStringExtra("phone");

        inits();
        event();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void inits() {
        // The flag is true while this screen is set up. onClick clears it on every login tap, even
        // when validation then fails.
        SPUtils.getInstance().put("inLoginActicity", true);
        // Maps identity code to the type parameter: 1 gives 6, 2 and 3 both give 4, 4 gives 2, and
        // 5 gives 1.
        switch (Utils.getIdentityCode()) {
            case 1:
                setTitle("欢迎登录启明学堂家长端");
                type = 6;
                break;
            case 2:
                setTitle("欢迎登录启明学堂学校端");
                type = 4;
                break;
            case 3:
                setTitle("欢迎登录启明学堂学校端");
                type = 4;
                break;
            case 4:
                setTitle("欢迎登录启明学堂教育局端");
                type = 2;
                break;
            case 5:
                setTitle("欢迎登录启明学堂平台端");
                type = 1;
                break;
        }
        // ivBack is not declared in this class, so it is the field inherited from BaseActivity. It
        // must be assigned here because event() hides its parent view.
        ivBack = findViewById(R.id.ivBack);
        iv = findViewById(R.id.iv);
        tvForget = findViewById(R.id.tvForget);

        etPhone = findViewById(R.id.etPhone);
        if (!Utils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
        etPwd = findViewById(R.id.etPwd);
        btLogin = findViewById(R.id.btLogin);

        etPhone.setTypeface(Typeface.SANS_SERIF);
        etPwd.setTypeface(Typeface.SANS_SERIF);

        progressDialog = new ProgressDialog(this);

        // Registration is needed so that finish(FinishBean) receives events. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * VerifyLoginActivity posts a FinishBean after a successful code login, which closes this
     * screen left beneath it.
     */
    @Subscribe
    public void finish(FinishBean bean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.exitLogin = false;
        EventBus.getDefault().unregister(this);
    }

    private void event() {
        ((View) ivBack.getParent()).setVisibility(View.GONE); // with its word 返回
        btLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the raw length, so spaces alone count as input here, although
                // onClick trims before validating.
                isPhone = s.length() > 0;
                checkBt();
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isPwd = s.length() > 0;
                checkBt();
            }
        });
    }

    /**
     * 根据输入切换登录按钮背景
     */
    private void checkBt() {
        // This only changes the look of the button; it stays clickable either way, and onClick
        // does the real validation.
        if (isPhone && isPwd) {
            btLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        } else {
            btLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }

    @Override
    public void onClick(View v) {
        // The click is acted on only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true;
        // otherwise it is ignored.
        if (!DoubleUtils.INSTANCE.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.tvForget:
                startActivityT(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.btLogin:
                SPUtils.getInstance().put("inLoginActicity", false);
                phone = etPhone.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    etPhone.setShakeAnimation();
                    return;
                }

                // shortcut inputs that fill in fixed test accounts, only in a debug build
                if (BuildConfig.DEBUG && phone.equals("3")) {
                    phone = "13800000001";
                    pwd = "TEST_ACCOUNT_PASSWORD_A";
                }
                if (BuildConfig.DEBUG && phone.equals("1")) {
                    phone = "13800000002";
                    pwd = "TEST_ACCOUNT_PASSWORD_B";
                }
                // The format check runs after the debug substitution, so the shortcut inputs are
                // replaced by full numbers before this check.
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("手机号格式不正确");
                    etPhone.setShakeAnimation();
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShort("请输入密码");
                    etPwd.setShakeAnimation();
                    return;
                }
                // Both callbacks dismiss the dialog, so it closes whether the request succeeds or
                // fails.
                progressDialog.show();
                // The password is sent as the lowercase hex MD5 of the trimmed text's bytes, never
                // as plain text.
                OkGo.<String>post("https://edu.school-app.example/userapi/user/login")
                        .params("type", type)
                        .params("phone", phone)
                        .params("password", EncryptUtils.encryptMD5ToString(pwd.getBytes()).toLowerCase())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    try {
                                        JSONObject body = new JSONObject(response.body());
                                        // Utils.isOk decides whether the reply counts as success.
                                        // On a reply that is not ok, nothing happens beyond
                                        // closing the dialog.
                                        if (Utils.isOk(body)) {
                                            SPUtils.getInstance().put("name", body.optJSONObject("data").optString("name"));
                                            SPUtils.getInstance().put("phone", body.optJSONObject("data").optString("userNo"));
                                            SPUtils.getInstance().put("uid", body.optJSONObject("data").optString("uid"));
                                            SPUtils.getInstance().put("token", body.optJSONObject("data").optString("token"));
                                            SPUtils.getInstance().put("schoolId", body.optJSONObject("data").optString("pid"));
                                            SPUtils.getInstance().put("deptId", body.optJSONObject("data").optString("deptId"));
                                            SPUtils.getInstance().put("roleId", body.optJSONObject("data").optInt("roleId"));
                                            SPUtils.getInstance().put("schoolName", body.optJSONObject("data").optString("schoolName"));

                                            // a number not yet verified on this device goes through SMS verification
                                            if (!SPUtils.getInstance().getBoolean("token_valid" + phone)) {
                                                startActivityT(new Intent(mContext, VerifyLoginActivity.class)
                                                        .putExtra("phone", phone)
                                                        .putExtra("password", pwd)
                                                        .putExtra("type", type));
                                            } else {
                                                // Only this branch finishes the screen itself. The
                                                // verification branch leaves it open until the
                                                // FinishBean event.
                                                SPUtils.getInstance().put("isLogin", true);
                                                startActivityT(new Intent(mContext, MainActivity.class));
                                                finish();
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
                                super.onError(response);
                                Utils.OkGoError(response);
                            }
                        });

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=10000 shows the hint and stores 10000. A second press at t=11500
        // is 1500 ms later, which is not over 2000, so the app exits. A press at t=13000 instead
        // would show the hint again.
        Long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime > 2000) {
                ToastUtils.showShort("再按一次返回键退出");
                firstTime = secondTime;
                return true;
            } else {
                // The exit moves the task to the back, finishes every activity and kills
                // background processes.
                moveTaskToBack(true);
                ToastUtils.cancel();
                ActivityUtils.finishAllActivities(true);
                ProcessUtils.killAllBackgroundProcesses();
            }
        }
        // Keys other than back, and a back press that takes the exit branch, both reach the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

}
