/*
 * Collects a bank name, card type and reserved phone number, plus an agreement toggle, and shows
 * readiness through the next button's background. Each text watcher records whether its field is
 * non-empty and then calls checkBt. The agreement row flips a flag that drives both checkBt and
 * the tick icon. The flags only steer the button's look: the click handler reads and trims every
 * field again, so input made only of spaces lights up the button but is still rejected.
 */
package com.callevel.eduhadoop.school.activity.card;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;

public class AddCard2Activity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etName;
    private ClearEditText etType;
    private ClearEditText etPhone;

    private Button btNext;
    private ImageView ivIcon;
    private LinearLayout llAgreement;

    private String name, type, phone;
    /**
     * Java sets each of these flags to false, so the button starts in its not-ready look and the
     * agreement starts unticked.
     */
    private boolean isName, isType, isPhone, isAgreement = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card2);
        inits();
        event();
    }

    private void inits() {
        setTitle("添加银行卡");
        etName = findViewById(R.id.etName);
        etType = findViewById(R.id.etType);
        etPhone = findViewById(R.id.etPhone);
        btNext = findViewById(R.id.btNext);
        ivIcon = findViewById(R.id.ivIcon);
        llAgreement = findViewById(R.id.llAgreement);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btNext.setOnClickListener(this);
        llAgreement.setOnClickListener(this);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is taken before trimming, so a field holding only spaces counts as filled
                // here; the other two watchers work the same way.
                isName = s.length() > 0;
                checkBt();
            }
        });
        etType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isType = s.length() > 0;
                checkBt();
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isPhone = s.length() > 0;
                checkBt();
            }
        });
    }

    /**
     * The first background is used only when all four flags are true; the other is used in every
     * other case, including before any text is typed.
     */
    private void checkBt() {
        if (isName && isType && isPhone && isAgreement) {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        } else {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }

    private void agreementChange() {
        // Shows the selected image when isAgreement is true and the unselected one otherwise, so
        // it must run after the flag is flipped for icon and state to agree.
        ivIcon.setImageDrawable(ContextCompat.getDrawable(this, isAgreement ? R.mipmap.selected : R.mipmap.n_selected));
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when isFastDoubleClick returns true; on false the click is dropped.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.llAgreement:
                    // Flipping the flag and then calling checkBt updates the button look at once,
                    // without waiting for a text change.
                    isAgreement = !isAgreement;
                    checkBt();
                    agreementChange();
                    break;
                case R.id.btNext:
                    // Trimmed values are checked in the order name, type, phone, agreement. The
                    // first failure shows its toast and returns, so one click shows at most one
                    // message.
                    name = etName.getText().toString().trim();
                    type = etType.getText().toString().trim();
                    phone = etPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort("请先填银行名");
                        return;
                    }
                    if (TextUtils.isEmpty(type)) {
                        ToastUtils.showShort("请先填写银行卡类型");
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort("请先填写银行预留电话");
                        return;
                    }
                    if (!isAgreement) {
                        ToastUtils.showShort("请先同意《用户协议》");
                        return;
                    }
                    break;
            }
        }
    }
}
