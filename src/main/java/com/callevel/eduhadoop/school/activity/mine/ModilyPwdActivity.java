/*
 * Lets a signed-in user change their password. onCreate binds the three input fields and the two
 * buttons. A tap on the change button reads and trims the three entries, checks them in a fixed
 * order and, only when all checks pass, calls updatePwd. updatePwd posts MD5 hashes of the old and
 * new passwords with the saved token. On an ok reply it closes this screen and opens the result
 * page with type 5. The progress dialog shown before the request is dismissed first in both the
 * success and the error callback.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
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
 * 修改密码：原密码 + 两次新密码，成功后到结果页重新登录
 */
public class ModilyPwdActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etOldPwd;
    private ClearEditText etPwd1;
    private ClearEditText etPwd2;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modily_pwd);
        setTitle("修改密码");
        etOldPwd = findViewById(R.id.etOldPwd);
        etPwd1 = findViewById(R.id.etPwd1);
        etPwd2 = findViewById(R.id.etPwd2);
        Button btChange = findViewById(R.id.btChange);
        progressDialog = new ProgressDialog(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        btChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when isFastDoubleClick returns true; any other click is dropped
        // with no feedback.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btChange:
                    // Values are trimmed, so an entry of only spaces counts as empty, and leading
                    // or trailing spaces never reach the hash.
                    String oldPwd = etOldPwd.getText().toString().trim();
                    String pwd1 = etPwd1.getText().toString().trim();
                    String pwd2 = etPwd2.getText().toString().trim();
                    // The checks run in order and only the first failure is reported. For example,
                    // old "abc" with new entries "x1" and "x2" fails at the match check and shakes
                    // the second field before the format check is ever reached.
                    if (TextUtils.isEmpty(oldPwd)) {
                        ToastUtils.showShort("请输入原密码");
                        etOldPwd.setShakeAnimation();
                    } else if (TextUtils.isEmpty(pwd1)) {
                        ToastUtils.showShort("请输入新密码");
                        etPwd1.setShakeAnimation();
                    } else if (TextUtils.isEmpty(pwd2)) {
                        ToastUtils.showShort("请再次输入新密码");
                        etPwd2.setShakeAnimation();
                    } else if (!pwd1.equals(pwd2)) {
                        ToastUtils.showShort("两次密码不一致");
                        etPwd2.setShakeAnimation();
                    } else if (!Utils.isPwd(pwd1)) {
                        Utils.toastShort(mContext, Constant.PWDERROR);
                    } else {
                        updatePwd(oldPwd, pwd1);
                    }
                    break;
            }
        }
    }

    private void updatePwd(String oldPwd, String newPwd) {
        progressDialog.show();
        // Both passwords are sent as lowercase hex MD5 of their bytes, never as plain text, with
        // the token saved in SPUtils under "token" as the header.
        OkGo.<String>post("https://edu.example/userapi/user/updatePwd")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("oldPwd", EncryptUtils.encryptMD5ToString(oldPwd.getBytes()).toLowerCase())
                .params("newPwd", EncryptUtils.encryptMD5ToString(newPwd.getBytes()).toLowerCase())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                // A reply that parses but is not ok leaves the screen open with
                                // the fields kept; nothing is shown from this branch.
                                if (Utils.isOk(object)) {
                                    // The form is finished before the result page starts, so going
                                    // back from that page does not return to this form.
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
}
