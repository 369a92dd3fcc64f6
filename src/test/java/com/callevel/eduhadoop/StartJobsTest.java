package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.activity.publics.NewWebActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.login.ForgetPwdActivity;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;
import com.callevel.eduhadoop.school.activity.login.VerifyLoginActivity;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.widget.BottomBar;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;


/** Start, log in (also on a new device and with a forgotten password), the main screen's tabs, the class drawer, log out. */
public class StartJobsTest extends AppTest {

    private static LoginActivity loginScreen() {
        return next(open(MainActivity.class, new Intent()), LoginActivity.class);
    }

    private static MainActivity enter(LoginActivity login, String phone, String pwd) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, pwd);
        click(login, R.id.btLogin);
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    private static BottomBar bar(MainActivity main) {
        return main.findViewById(R.id.bottomBar);
    }

    private static void tab(MainActivity main, int position) {
        bar(main).getItem(position).performClick();
        Screens.waitFor(() -> true);
    }

    @Test
    public void startShowsLoginAndALoggedInUserStartsOnTheMainScreen() {
        LoginActivity login = loginScreen();
        assertEquals("欢迎登录启明学堂学校端", text(login, R.id.tvBarTitle));
        login(ADVISER);
        MainActivity main = open(MainActivity.class, new Intent());
        assertFalse(main.isFinishing());
        waitForText(main, "首页");
    }

    @Test
    public void knownPhoneOnVerifiedDeviceReachesMainScreen() {
        SPUtils.getInstance().put("token_valid" + ADVISER, true);
        LoginActivity login = loginScreen();
        MainActivity main = enter(login, ADVISER, ADVISER_PWD);
        assertTrue(login.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("isLogin"));
        assertFalse(SPUtils.getInstance().getString("token").isEmpty());
        waitForText(main, "首页");
    }

    @Test
    public void loginWritesNoTokenToTheLog() {
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("OkGo").addHandler(handler);
        try {
            login(ADVISER);
        } finally {
            Logger.getLogger("OkGo").removeHandler(handler);
        }
        assertFalse(String.join("\n", logged).contains(SPUtils.getInstance().getString("token")));
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() {
        SPUtils.getInstance().put("token_valid" + ADVISER, true);
        LoginActivity login = loginScreen();
        type(login, R.id.etPhone, ADVISER);
        type(login, R.id.etPwd, "wrong1");
        click(login, R.id.btLogin);
        Screens.waitFor(() -> "密码错误".equals(Screens.toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = loginScreen();
        type(login, R.id.etPwd, "123456");
        click(login, R.id.btLogin);
        assertEquals("请输入手机号", Screens.toast());
        type(login, R.id.etPhone, "1380000");
        click(login, R.id.btLogin);
        assertEquals("手机号格式不正确", Screens.toast());
        ShadowToast.reset();
        type(login, R.id.etPhone, "3");
        click(login, R.id.btLogin);
        assertEquals("手机号格式不正确", Screens.toast());
        // the loading dialog shows only when a request goes out
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstLoginOnADeviceVerifiesTheSmsCode() {
        LoginActivity login = loginScreen();
        type(login, R.id.etPhone, ADVISER);
        type(login, R.id.etPwd, ADVISER_PWD);
        click(login, R.id.btLogin);
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        VerifyLoginActivity verify = next(login, VerifyLoginActivity.class);
        click(verify, R.id.tvGetCode);
        Screens.waitFor(() -> text(verify, R.id.tvGetCode).matches("([1-2]?[0-9]|30)s"));
        String code = backend.sentSmsCode(ADVISER);

        click(verify, R.id.llXy);
        assertEquals("请先阅读用户协议", Screens.toast());
        click(verify, R.id.tvXy);
        next(verify, NewWebActivity.class);
        click(verify, R.id.llXy);
        type(verify, R.id.etCode, code + "0");
        click(verify, R.id.btLogin);
        Screens.waitFor(() -> "验证码错误".equals(Screens.toast()));
        assertFalse(login.isFinishing());
        type(verify, R.id.etCode, code);
        click(verify, R.id.btLogin);
        Screens.waitFor(verify::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("token_valid" + ADVISER));
        waitForText(next(verify, MainActivity.class), "首页");
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsIn() {
        SPUtils.getInstance().put("token_valid" + ADVISER, true);
        LoginActivity login = loginScreen();
        click(login, R.id.tvForget);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.etPhone, ADVISER);
        click(forget, R.id.tvGetCode);
        Screens.waitFor(() -> backend.sentSmsCode(ADVISER) != null);
        Screens.waitFor(() -> text(forget, R.id.tvGetCode).matches("([1-2]?[0-9]|30)s"));
        String sent = backend.sentSmsCode(ADVISER);
        click(forget, R.id.tvGetCode);   // during the countdown no second code goes out
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        Screens.waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        assertEquals(sent, backend.sentSmsCode(ADVISER));
        type(forget, R.id.etCode, backend.sentSmsCode(ADVISER));
        type(forget, R.id.etPwd1, "new 12");
        type(forget, R.id.etPwd2, "new 12");
        click(forget, R.id.btChange);
        assertEquals(Constant.PWDERROR, Screens.toast());
        type(forget, R.id.etPwd1, "newPwd12");
        type(forget, R.id.etPwd2, "newPwd12");
        click(forget, R.id.btChange);
        Screens.waitFor(forget::isFinishing);

        OkActivity ok = next(forget, OkActivity.class);
        assertEquals("设置成功", text(ok, R.id.tvBarTitle));
        click(ok, R.id.btConfirm);
        waitForText(enter(next(ok, LoginActivity.class), ADVISER, "newPwd12"), "首页");
    }

    @Test
    public void successScreensOfTypes2To4CloseOnConfirm() {
        for (int type = 2; type <= 4; type++) {
            OkActivity ok = open(OkActivity.class, new Intent().putExtra("type", type));
            click(ok, R.id.btConfirm);
            assertTrue(ok.isFinishing());
        }
    }

    @Test
    public void mainScreenHasFiveTabsThatSwitchAndShowTheirCounts() {
        login(ADVISER);
        MainActivity main = open(MainActivity.class, new Intent());
        BottomBar bar = bar(main);
        assertEquals(5, bar.getChildCount());
        assertFalse(texts(main).contains("退出登录"));
        tab(main, 4);
        assertTrue(texts(main).contains("退出登录"));
        tab(main, 1);
        assertFalse(texts(main).contains("退出登录"));
        waitForText(main, "一年级1班");

        EventBus.getDefault().post(new MsgCountBean(7, 3));
        assertEquals("[卡务, 7]", Screens.texts(bar.getItem(3)).toString());
    }

    @Test
    public void doorkeeperHasFourTabsWithoutTheClassTab() {
        login(DOORKEEPER);
        MainActivity main = open(MainActivity.class, new Intent());
        BottomBar bar = bar(main);
        assertEquals(4, bar.getChildCount());
        assertEquals("消息", Screens.texts(bar.getItem(1)).get(0));
        tab(main, 3);
        assertTrue(texts(main).contains("退出登录"));
    }

    @Test
    public void choosingAClassInTheDrawerReloadsTheClassTab() {
        login("13800000002", "TEST_ACCOUNT_PASSWORD_B");
        MainActivity main = open(MainActivity.class, new Intent());
        tab(main, 1);
        waitForText(main, "一年级1班");
        click(main, R.id.llClass);
        ListView lv = main.findViewById(R.id.lvClass);
        // two grades each have a 1班 and a 2班: the drawer names the grade too
        assertEquals("[一年级1班, 一年级2班, 二年级1班, 二年级2班]", Screens.texts(lv).toString());
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals("201", String.valueOf(Constant.NOW_CLASS_ID));
        Screens.waitFor(() -> "二年级1班".equals(text(main, R.id.tvClass)));
    }

    @Test
    public void logoutFromTheMineTabReturnsToLoginAndTheNextStartShowsLogin() {
        login(ADVISER);
        MainActivity main = open(MainActivity.class, new Intent());
        tab(main, 4);
        click(main, R.id.tvExit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tonkiRight).performClick();
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        loginScreen();
    }
}
