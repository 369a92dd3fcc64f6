/*
 * First step of adding a bank card: collects a holder name and a card number, and on a valid click
 * opens AddCard2Activity. Text watchers set isName and isNumber from the raw field length and call
 * checkBt, which changes the next button's background. The click handler trims and re-validates
 * the fields without looking at those flags.
 */
package com.callevel.eduhadoop.school.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etName;
    private ClearEditText etNumber;
    private Button btNext;

    private String name, number;
    /**
     * Both flags start false (isName by Java default), so the button opens in its not-ready look.
     */
    private boolean isName, isNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        inits();
        event();
    }

    private void inits() {
        setTitle("添加银行卡");
        etName = findViewById(R.id.etName);
        etNumber = findViewById(R.id.etNumber);
        btNext = findViewById(R.id.btNext);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btNext.setOnClickListener(this);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isName = s.length() > 0;
                checkBt();
            }
        });
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isNumber = s.length() > 0;
                checkBt();
            }
        });
    }

    private void checkBt() {
        // The ready background appears only when both fields are non-empty; clearing either field
        // switches back to the other background.
        if (isName && isNumber) {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        } else {
            btNext.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when isFastDoubleClick returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btNext:
                    name = etName.getText().toString().trim();
                    number = etNumber.getText().toString().trim();
                    // Name is checked before number, and the first empty one stops the click with
                    // its own toast. A field of only spaces trims to empty and fails here, even
                    // though its watcher marked it filled.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort("请先填写姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(number)) {
                        ToastUtils.showShort("请先填写银行卡号");
                        return;
                    }
                    // The second step is opened with a bare Intent, so name and number are not
                    // passed on to it.
                    startActivityT(new Intent(this, AddCard2Activity.class));
                    break;
            }
        }
    }
}
