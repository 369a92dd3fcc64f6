package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;
import android.view.View;

import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;

public class PurchaseReceiveActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_receive);
        inits();
        event();
    }

    private void inits() {
        setTitle("选择组织结构");


    }

    private void event() {

    }

    @Override
    public void onClick(View v) {

    }
}
