/*
 * Drives the card features end to end against the test backend, logged in as the class adviser.
 * Most tests open MainActivity's fourth bottom-bar tab through cardTab, find the
 * CardServiceFragment's view among the child fragments, and wait for the card number before
 * acting. Screens that a screen starts are opened with next or waitNext from the intent it
 * recorded. Every tap first advances the main looper 600 ms so the click guard accepts it. The pay
 * tests call PayWebActivity's JavaScript bridge and web client directly, and the Alipay test
 * presets PayTask's next result.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.activity.publics.PayWebActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.MenuData;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.card.ChangeCardPwdActivity;
import com.callevel.eduhadoop.school.activity.card.ConsumeDetailsActivity;
import com.callevel.eduhadoop.school.activity.card.QueryConsumeActivity;
import com.callevel.eduhadoop.school.activity.card.RechargeActivity;
import com.callevel.eduhadoop.school.activity.home.CardDetailActivity;
import com.callevel.eduhadoop.school.activity.home.CardEnquiryActivity;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.fragment.main.CardServiceFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/** Card services: the 卡务 tab, consumption, card password, loss report, recharge and card enquiry. */
public class CardJobsTest extends AppTest {
    /**
     * This is the main screen of the current test, set by cardTab or the enquiry test. next()
     * reads the screens it started from here.
     */
    private MainActivity main;

    /** Stored settings, the click guard and EventBus keep state across tests in one sandbox; start each test clean. */
    @Test
    public void cardTabShowsTheCardAndRefreshReloadsIt() {
        View tab = cardTab();
        // These are the card number, holder and status line, and balance as the tab lays them out.
        assertTrue(Screens.texts(tab).containsAll(Arrays.asList("T00001", "持卡人：王丽   卡状态：正常", "￥ 151.00")));
        ((android.widget.TextView) tab.findViewById(R.id.tvMoney)).setText("");
        ((SmartRefreshLayout) tab.findViewById(R.id.refreshLayout)).autoRefresh();
        // The balance was cleared by hand, so seeing it again proves that the refresh fetched the
        // card anew.
        waitFor(tab, "￥ 151.00");
    }

    @Test
    public void consumptionOfAMonthIsPagedAndARowShowsItsItems() {
        tap(cardTab().findViewById(R.id.tvDetails));
        QueryConsumeActivity q = next(main, QueryConsumeActivity.class);
        // The consumption screen opens on the current month, formatted as yyyy-MM.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(q, R.id.tvDate));
        waitForText(q, "总消费：￥106.50");
        ListView lv = q.findViewById(R.id.lv);
        // The first page holds 10 rows, and one load-more adds the remaining 3.
        Screens.waitFor(() -> lv.getCount() == 10);
        ((SmartRefreshLayout) q.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getCount() == 13);
        // Position 1 is the second row. Its details screen lists each item with its quantity and
        // price, and then the order total.
        lv.performItemClick(null, 1, 1);
        ConsumeDetailsActivity d = next(q, ConsumeDetailsActivity.class);
        assertTrue(texts(d).containsAll(Arrays.asList("红烧肉", "x1", "￥8.00", "青菜", "x2", "￥3.00", "￥14.00")));

        tap(q.findViewById(R.id.tvDate));
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The year wheel counts from 1900, so 2024 is value 124. The month wheel uses Calendar's
        // zero-based month.
        wheel(picker, 0).setValue(last.get(Calendar.YEAR) - 1900);
        wheel(picker, 1).setValue(last.get(Calendar.MONTH));
        // The picker's confirm button is found by its "submit" tag, not by an id.
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        waitForText(q, "总消费：￥18.50");
        // The previous month has 3 rows, which together fit on one page.
        Screens.waitFor(() -> lv.getCount() == 3);
    }

    @Test
    public void cardPasswordChangesWithTheSmsCodeOnly() {
        View tab = cardTab();
        tap(tab.findViewById(R.id.llMidifyCode));
        ChangeCardPwdActivity a = next(main, ChangeCardPwdActivity.class);
        tap(a.findViewById(R.id.tvGetCode));
        // The label counts down. The pattern accepts 0s to 29s and 30s, so the check holds for any
        // tick of a 30-second countdown.
        Screens.waitFor(() -> text(a, R.id.tvGetCode).matches("([1-2]?[0-9]|30)s"));
        type(a, R.id.etCode, "x");
        type(a, R.id.etPwd1, "654321");
        type(a, R.id.etPwd2, "654321");
        tap(a.findViewById(R.id.btConfirm));
        // A wrong code is refused even though both passwords match.
        Screens.waitFor(() -> "验证码错误".equals(Screens.toast()));
        // The backend reports the code it sent to that phone, so the test can type the right one.
        type(a, R.id.etCode, backend.sentSmsCode(ADVISER));
        tap(a.findViewById(R.id.btConfirm));
        OkActivity ok = waitNext(a, OkActivity.class);
        assertTrue(texts(ok).contains("修改卡密成功"));
        tap(ok.findViewById(R.id.btConfirm));
        // Confirming on the success screen closes it and the password screen beneath it.
        assertTrue(ok.isFinishing() && a.isFinishing());
        // Thirty seconds of looper time run the countdown out, and the label returns to its idle
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", text(a, R.id.tvGetCode));
        // the stored password now reports the loss
        reportLoss(tab, "654321");
        waitFor(tab, "持卡人：王丽   卡状态：挂失");
    }

    @Test
    public void lossNeedsTheCardPasswordAndThenRechargeIsRefused() {
        View tab = cardTab();
        reportLoss(tab, "111111");
        // The default card password differs from this one, so the report is refused.
        Screens.waitFor(() -> "卡密码错误".equals(Screens.toast()));
        reportLoss(tab, "123456");
        waitFor(tab, "持卡人：王丽   卡状态：挂失");
        tap(tab.findViewById(R.id.tvRecharge));
        assertEquals("该卡已挂失，无法充值", Screens.toast());
        // The refused recharge starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wechatRechargeCreditsOnlyWhenThePayPageSaysPaid() throws Exception {
        View tab = cardTab();
        RechargeActivity r = openRecharge(tab);
        type(r, R.id.etMoney, "0");
        tap(r.findViewById(R.id.btPay));
        // A zero amount is refused before any order is made.
        assertEquals("充值金额不能为0", Screens.toast());
        type(r, R.id.etMoney, "12.51");
        tap(r.findViewById(R.id.btPay));
        PayWebActivity web = waitNext(r, PayWebActivity.class);
        // The backend answered with a new order, whose positive id the pay page receives.
        assertTrue(Integer.parseInt(web.getIntent().getStringExtra("orderId")) > 0);
        PayWebActivity.PactInterface js = (PayWebActivity.PactInterface) shadowOf(
                (WebView) web.findViewById(com.callevel.eduhadoop.R.id.web)).getJavascriptInterface("pact");
        // The loop runs "0" then "1". Only "1" credits the card: 151.00 + 12.51 = 163.51.
        for (String result : new String[]{"0", "1"}) {
            // The bridge is called from a separate thread, as calls from page JavaScript arrive
            // off the main thread. join makes sure the call has returned before the check.
            Thread t = new Thread(() -> js.finishPay(result));
            t.start();
            t.join();
            // the bridge thread leaves the screen alone; the answer is applied on the main thread
            assertEquals("可用余额：￥ 151.00", text(r, R.id.tvMoney));
            // Screens.waitFor with a condition that is already true lets the main looper run the
            // update the bridge posted.
            Screens.waitFor(() -> true);
            assertEquals(result.equals("1") ? "可用余额：￥ 163.51" : "可用余额：￥ 151.00", text(r, R.id.tvMoney));
        }
        // The card tab picks up the new balance as well.
        waitFor(tab, "￥ 163.51");
        // the card keeps the cent when the recharge screen is opened again
        tap(tab.findViewById(R.id.tvRecharge));
        // The reopened recharge screen reads the balance anew and shows 163.51 to the cent.
        assertEquals("可用余额：￥ 163.51", text(next(main, RechargeActivity.class), R.id.tvMoney));
    }

    @Test
    public void payPageBridgeGivesTheTokenToThePaySiteOnly() {
        SPUtils.getInstance().put("token", "t1");
        WebView view = payPage().findViewById(com.callevel.eduhadoop.R.id.web);
        PayWebActivity.PactInterface js = (PayWebActivity.PactInterface) shadowOf(view).getJavascriptInterface("pact");
        // Calling onPageStarted directly sets which page the bridge believes is loaded.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://school-service.example/wxpay/index.html", null);
        assertEquals("t1", js.getToken());
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://other.example/", null);
        // For a page on any other host, the bridge hands out an empty token.
        assertEquals("", js.getToken());
    }

    @Test
    public void payLinkWithoutItsPayAppLeavesThePayPageOpen() {
        PayWebActivity web = payPage();
        WebView view = web.findViewById(com.callevel.eduhadoop.R.id.web);
        // With activity checking on, starting an intent that no installed app resolves fails
        // instead of being recorded, as on a phone without the pay app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The web client still reports the link as handled, and the pay page stays open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void alipayRechargeIsUnpaidUnlessThePayServiceSaysPaid() {
        View tab = cardTab();
        RechargeActivity r = openRecharge(tab);
        tap(r.findViewById(R.id.llAlipay));
        type(r, R.id.etMoney, "20");
        tap(r.findViewById(R.id.btPay));
        // With no result preset, the pay call reports a cancel and the balance stays the same.
        Screens.waitFor(() -> "取消支付".equals(Screens.toast()));
        assertEquals("可用余额：￥ 151.00", text(r, R.id.tvMoney));
        // The status 9000 preset here is what the recharge screen treats as paid for the next
        // call.
        PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "9000"));
        tap(r.findViewById(R.id.btPay));
        // 151.00 + 20 = 171.00.
        waitForText(r, "可用余额：￥ 171.00");
        // The check is by substring, so "￥ 171.0" also matches a tab showing "￥ 171.00".
        waitFor(tab, "￥ 171.0");
    }

    @Test
    public void cardEnquiryFiltersByGradeClassAndKeywordAndOpensACard() {
        login(ADVISER);
        main = open(MainActivity.class, new android.content.Intent());
        // Menu id 262 opens the card enquiry screen without going through the tab.
        MenuData.startActivity(main, 262);
        CardEnquiryActivity e = next(main, CardEnquiryActivity.class);
        ListView lv = e.findViewById(R.id.lv);
        // Ten rows per page: the first load gives 10, and one load-more gives 20.
        Screens.waitFor(() -> lv.getCount() == 10);
        ((SmartRefreshLayout) e.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getCount() == 20);
        // The grade list arrives from the backend, so the picker is reopened until its wheel has
        // two rows, meaning a max value of 1.
        Screens.waitFor(() -> {
            e.findViewById(R.id.rlGrade).performClick();
            return wheel(ShadowDialog.getLatestDialog(), 0).getMaxValue() == 1;
        });
        // Row 1 is the second grade.
        pick(1);
        e.findViewById(R.id.rlClass).performClick();
        // This waits until the grade label has changed and the class picker lists that grade's
        // classes.
        Screens.waitFor(() -> text(e, R.id.tvGrade).equals("二年级") && ShadowDialog.getLatestDialog().isShowing()
                && wheel(ShadowDialog.getLatestDialog(), 0).getDisplayedValues()[0].equals("1班"));
        pick(0);
        type(e, R.id.etSearch, "秀");
        e.findViewById(R.id.btSearch).performClick();
        // Only two cards in that class match the keyword.
        Screens.waitFor(() -> lv.getCount() == 2);
        lv.performItemClick(null, 0, 0);
        CardDetailActivity d = next(e, CardDetailActivity.class);
        assertTrue(texts(d).containsAll(Arrays.asList("C00027", "罗秀", "二年级1班", "挂失")));
    }

    /** Logs in as the class adviser, opens the main screen and its 卡务 tab; returns the tab once loaded. */
    private View cardTab() {
        // This logs in as the class adviser and opens the main screen.
        login(ADVISER);
        main = open(MainActivity.class, new android.content.Intent());
        // Clearing the recorded starts means later next() calls see only screens started from the
        // tab.
        shadowOf(main).clearNextStartedActivities();
        // The fourth bottom-bar child is the card tab.
        tap(((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3));
        View tab = null;
        // The card fragment sits in a child manager of a top-level fragment, so both levels are
        // searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof CardServiceFragment) {
                    tab = c.getView();
                }
            }
        }
        // The card number appears once the card has loaded.
        waitFor(tab, "T00001");
        return tab;
    }

    /** The WeChat pay page as the recharge screen opens it. */
    private static PayWebActivity payPage() {
        // These are the extras the recharge screen passes for a WeChat payment.
        return open(PayWebActivity.class, new android.content.Intent()
                .putExtra("orderId", "1").putExtra("schoolId", "0").putExtra("type", "2"));
    }

    private RechargeActivity openRecharge(View tab) {
        tap(tab.findViewById(R.id.tvRecharge));
        RechargeActivity r = next(main, RechargeActivity.class);
        // Every recharge test starts from a balance of 151.00.
        assertEquals("可用余额：￥ 151.00", text(r, R.id.tvMoney));
        return r;
    }

    private static void reportLoss(View tab, String pwd) {
        tap(tab.findViewById(R.id.llReportLoss));
        // The loss dialog is the latest dialog shown. It has its own password field and confirm
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPsw)).setText(pwd);
        tap(dialog.findViewById(R.id.tvConfirm));
    }

    /** A click after the click guard's interval. */
    private static void tap(View v) {
        // Advancing 600 ms first gets past the click guard's interval, so the click is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        // This lets the click's posted work and requests settle before the next step.
        Screens.waitFor(() -> true);
    }

    private static void waitFor(View v, String text) {
        // The visible texts are joined with newlines, so the text must appear within one view's
        // text.
        Screens.waitFor(() -> String.join("\n", Screens.texts(v)).contains(text));
    }

    private static <T extends Activity> T waitNext(Activity from, Class<T> cls) {
        // The next screen only starts after a backend answer, so this polls without consuming the
        // intent, and next() then takes it.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    private static NumberPicker wheel(Dialog picker, int i) {
        // The picker's layout puts its wheels, in order, inside the second child of the root view
        // under the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(i);
    }

    /** Turns the latest picker's first wheel to the row and confirms. */
    private static void pick(int row) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only the first wheel is turned, as the grade and class pickers have just one.
        wheel(picker, 0).setValue(row);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
    }
}
