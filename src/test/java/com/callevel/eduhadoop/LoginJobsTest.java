package com.callevel.eduhadoop;

import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.school.activity.MainActivity;

import org.junit.Test;

public class LoginJobsTest extends AppTest {

    @Test
    public void knownPhoneOnVerifiedDeviceReachesMainScreen() {
        login(ADVISER);
        assertTrue(SPUtils.getInstance().getString("token").length() > 0);
        MainActivity main = open(MainActivity.class, new android.content.Intent());
        waitForText(main, "首页");
    }
}
