/*
 * Shows the organization selection layout and adds no behaviour beyond setting it as the content
 * view.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;

import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;

public class ChooseOrganizationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_organization);
    }


}
