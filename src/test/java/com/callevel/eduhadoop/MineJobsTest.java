/*
 * Robolectric tests that drive the school app's messages and 我的 tabs, questionnaires, version
 * upgrade, push handling and several single-purpose screens against the test backend inherited
 * from AppTest. Most tests sign in, open a screen, wait with Screens.waitFor for the backend's
 * reply to reach the views, then act and assert on views, toasts, dialogs and started intents. A
 * Posted subscriber is registered on the default EventBus before each test and unregistered after
 * it, so tests can check which events a screen posted and in what order. The private helpers reach
 * tab fragments, list rows, badges and date pickers, some through reflection on private fields.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.activity.publics.AboutUsActivity;
import com.callevel.eduhadoop.activity.publics.ContactListActivity;
import com.callevel.eduhadoop.activity.publics.CustomerServiceActivity;
import com.callevel.eduhadoop.activity.publics.EditInfoActivity;
import com.callevel.eduhadoop.activity.publics.LevelTwoStructureActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.EditInfoBean;
import com.callevel.eduhadoop.entity.IdBean;
import com.callevel.eduhadoop.entity.TwoStructureBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.home.SecurityDetailActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseActivity;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;
import com.callevel.eduhadoop.school.activity.message.MessageActivity;
import com.callevel.eduhadoop.school.activity.mine.AnswerActivity;
import com.callevel.eduhadoop.school.activity.mine.FeedBackActivity;
import com.callevel.eduhadoop.school.activity.mine.IssueQuestionnaireActivity;
import com.callevel.eduhadoop.school.activity.mine.ModilyPwdActivity;
import com.callevel.eduhadoop.school.activity.mine.QuestionnaireActivity;
import com.callevel.eduhadoop.school.activity.mine.QuestionnaireDetailsActivity;
import com.callevel.eduhadoop.school.activity.mine.SchoolInfoActivity;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.entity.MsgBean;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.entity.TeacherInfoBean;
import com.callevel.eduhadoop.school.fragment.QuestionnaireFragment;
import com.callevel.eduhadoop.school.fragment.main.MineFragment;
import com.callevel.eduhadoop.school.fragment.main.MsgFragment;
import com.callevel.eduhadoop.widget.BottomBar;
import com.callevel.eduhadoop.widget.BottomBarTab;
import com.garrevex.tonki.utils.DoubleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelectorActivity;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** Issue 9: the messages and mine tabs, questionnaires, version upgrade, push, and the screens nobody opens yet. */
public class MineJobsTest extends AppTest {

    /** Records what the screens post on the EventBus. */
    public static class Posted {
        /**
         * Events in arrival order; tests read them by index, so got.get(0) is the first matching
         * event of the current test because JUnit 4 builds a fresh test instance, and with it a
         * fresh Posted, for every test method.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * EventBus picks a subscriber method by its parameter type, so each overload records only
         * its own event class; events of any other type reach none of these methods and are not
         * recorded.
         */
        @Subscribe
        public void on(MsgBean b) {
            got.add(b);
        }

        @Subscribe
        public void on(RedEvent b) {
            got.add(b);
        }

        @Subscribe
        public void on(EditInfoBean b) {
            got.add(b);
        }

        @Subscribe
        public void on(IdBean b) {
            got.add(b);
        }
    }

    /**
     * One recorder per test instance; it is the object registered and unregistered around each
     * test.
     */
    private final Posted posted = new Posted();

    @Before
    public void listen() {
        // Registered before the test body so events posted while a screen is still starting are
        // already captured.
        EventBus.getDefault().register(posted);
    }

    @After
    public void stopListening() {
        // The default bus lives for the whole process; unregistering keeps a finished test's
        // recorder from collecting the next test's events.
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void messagesTabCountsUnreadPerTypeAndReadingATypeClearsIt() {
        MainActivity main = start();
        ListView lv = tab(main, MsgFragment.class).getView().findViewById(R.id.lv);
        // Polls until the backend's reply fills the message list; the count is the number of
        // message types shown.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 7);   // types 20 and 21 are not listed
        // Tab 2 of the bottom bar carries the total unread count across all listed types.
        assertEquals("19", badge(main, 2));
        // Row 0 reads name, unread count and latest title, each on its own line, because rows()
        // joins a row's texts with newlines.
        assertTrue(rows(lv).get(0), rows(lv).get(0).matches("系统消息\\n3\\n系统维护通知.*"));
        item(lv, 0);
        MessageActivity m = next(main, MessageActivity.class);
        ListView ml = m.findViewById(R.id.lv);
        // Opening type 1 loads its first page.
        Screens.waitFor(() -> ml.getAdapter().getCount() == 11);  // a page of 10 and the footer
        ((SmartRefreshLayout) m.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more adds the last two messages: twelve rows plus the footer.
        Screens.waitFor(() -> ml.getAdapter().getCount() == 13);
        // Reading the system messages takes their 3 off the total badge: 19 − 3 = 16.
        Screens.waitFor(() -> "16".equals(badge(main, 2)));
        // With nothing unread the count line is gone, so the title follows the name directly.
        assertTrue(rows(lv).get(0).startsWith("系统消息\n系统维护通知"));
    }

    @Test
    public void messagePageThatFailedToLoadIsAskedForAgain() {
        signIn(ADVISER);
        // Both extras are passed as strings, the same way the notification handler passes "type".
        MessageActivity m = open(MessageActivity.class, new Intent().putExtra("type", "1").putExtra("studentId", "0"));
        ListView ml = m.findViewById(R.id.lv);
        Screens.waitFor(() -> ml.getAdapter().getCount() == 11);
        SmartRefreshLayout more = m.findViewById(R.id.refreshLayout);
        // Page 2 fails once and has to be requested again; the test then checks that nothing is
        // lost or repeated.
        loadMoreAfterALostPage(more);
        Screens.waitFor(() -> ml.getAdapter().getCount() == 13);   // all 12 and the footer
    }

    @Test
    public void mineTabShowsTheProfileAndANewHeadPictureIsUploaded() throws Exception {
        MainActivity main = start();
        // Waits for the profile to fill the name field before reading it.
        mineList(main);
        View mine = tab(main, MineFragment.class).getView();
        assertEquals("王丽", ((TextView) mine.findViewById(R.id.tvPName)).getText().toString());
        assertEquals("启明实验学校    班主任", ((TextView) mine.findViewById(R.id.tvCName)).getText().toString());
        mine.findViewById(R.id.rlInfo).performClick();
        SecurityDetailActivity d = next(main, SecurityDetailActivity.class);
        waitForText(d, "13800000001");
        // Puts a real 40×40 PNG in the public Pictures folder so the picture selector has an image
        // to list.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        pic.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", pic);
        d.findViewById(R.id.llHead).performClick();
        // The head click starts the selector for a result; the test builds that selector itself
        // from the same intent.
        ShadowActivity.IntentForResult ask = shadowOf(d).getNextStartedActivityForResult();
        PictureSelectorActivity g = Robolectric.buildActivity(PictureSelectorActivity.class, ask.intent).setup().get();
        ListView gl = find(g.getWindow().getDecorView(), ListView.class);
        // Selects the first image in the selector's list, the one just written.
        gl.performItemClick(null, 0, 0);
        g.confirm();
        // Hands the selector's result back to the detail screen as if the system had returned it.
        shadowOf(d).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        // Saving uploads the picture and the changed profile.
        click(d, R.id.tvRight);
        Screens.waitFor(() -> "修改成功".equals(Screens.toast()));
        mine.findViewById(R.id.rlInfo).performClick();
        // Opening the profile again passes the refreshed bean, so its header shows what the
        // backend stored.
        TeacherInfoBean info = (TeacherInfoBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("teacherInfo");
        // The header must be a backend file URL ending in u<digits>.jpg or .png, which means the
        // upload produced the stored header.
        assertTrue(info.getHeader(), info.getHeader().matches("http://127.0.0.1:\\d+/files/u\\d+\\.(jpg|png)"));
    }

    @Test
    public void feedbackIsSentAfterAnEmptyTitleIsRefused() {
        MainActivity main = start();
        item(mineList(main), 0);
        FeedBackActivity f = next(main, FeedBackActivity.class);
        type(f, R.id.etContent, "食堂菜价偏高");
        // The content is filled but the title is empty, so the screen refuses before sending.
        tap(f, R.id.tvSub);
        assertEquals("请填写标题", Screens.toast());
        type(f, R.id.etTitle, "食堂");
        tap(f, R.id.tvSub);
        // Waits until the backend has answered and the success screen was requested, then opens
        // it.
        OkActivity ok = onReply(f, OkActivity.class);
        waitForText(ok, "反馈提交成功！");
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        MainActivity main = start();
        item(mineList(main), 1);
        ModilyPwdActivity m = next(main, ModilyPwdActivity.class);
        // ADVISER_PWD is the account's current password, so only the new one changes.
        type(m, R.id.etOldPwd, ADVISER_PWD);
        type(m, R.id.etPwd1, "abc12345");
        type(m, R.id.etPwd2, "abc12345");
        tap(m, R.id.btChange);
        OkActivity ok = onReply(m, OkActivity.class);
        // The success screen offers to go to login, which means the password change signed the
        // user out.
        waitForText(ok, "去登录");
        tap(ok, R.id.btConfirm);
        next(ok, LoginActivity.class);
        // The login flag is cleared, so the app does not treat the user as still signed in.
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        // Logs in with the new password.
        login(ADVISER, "abc12345");
    }

    @Test
    public void passwordChangeRefusesAWeakNewOneAndAWrongOldOne() {
        signIn(ADVISER);
        ModilyPwdActivity m = open(ModilyPwdActivity.class, new Intent());
        type(m, R.id.etOldPwd, "wrong123");
        type(m, R.id.etPwd1, "abc");
        type(m, R.id.etPwd2, "abc");
        // A three-letter new password fails the local strength check; the toast appears at once
        // and no request is made.
        tap(m, R.id.btChange);
        assertEquals(Constant.PWDERROR, Screens.toast());
        type(m, R.id.etPwd1, "abc12345");
        type(m, R.id.etPwd2, "abc12345");
        tap(m, R.id.btChange);
        // A strong new password with the wrong old one reaches the backend, and its refusal comes
        // back as a toast.
        Screens.waitFor(() -> "原密码错误".equals(Screens.toast()));
        // After neither refusal does the screen move on.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void answeringASingleChoiceSurveyCountsTheOneOptionKept() throws Exception {
        MainActivity main = start();
        item(mineList(main), 2);
        QuestionnaireActivity qa = next(main, QuestionnaireActivity.class);
        // Waits for the first tab ("fragment1") to list its 10 questionnaires.
        ListView fl = list(qa, "fragment1", 10);
        item(fl, 0);
        QuestionnaireDetailsActivity d = next(qa, QuestionnaireDetailsActivity.class);
        waitForText(d, "食堂满意度（1）");
        choose(d, 1);
        // Picking A after B in a single-choice question leaves only A selected.
        choose(d, 0);   // single choice: A replaces B
        tap(d, R.id.btSub);
        waitForText(onReply(d, OkActivity.class), "问卷提交成功");

        // The results are only viewed under the principal's account, through the second tab.
        signIn(PRINCIPAL);
        QuestionnaireActivity pq = open(QuestionnaireActivity.class, new Intent());
        item(list(pq, "fragment2", 10), 0);
        AnswerActivity a = next(pq, AnswerActivity.class);
        waitForText(a, "已有6人填写");
        // Six answers in all: 4 of 6 is 66.7%, shown as 67%, and 2 of 6 is 33.3%, shown as 33%. A
        // has the four, so the submitted answer was counted for A only.
        assertEquals("[A. 满意, 67% / 4人, B. 一般, 33% / 2人, C. 不满意, 0% / 0人]", results(a).toString());
    }

    @Test
    public void multipleChoiceSurveyNeedsAnAnswerAndLeavesTheListOnceSent() throws Exception {
        signIn(ADVISER);
        QuestionnaireActivity qa = open(QuestionnaireActivity.class, new Intent());
        ListView fl = list(qa, "fragment1", 10);
        item(fl, 1);
        QuestionnaireDetailsActivity d = next(qa, QuestionnaireDetailsActivity.class);
        waitForText(d, "课后服务意向（2）");
        // Submitting with nothing chosen is refused, and the toast names the first unanswered
        // question.
        tap(d, R.id.btSub);
        assertEquals("请先回答第1题", Screens.toast());
        choose(d, 0);
        // Two options stay chosen because this question allows multiple choice.
        choose(d, 2);
        tap(d, R.id.btSub);
        OkActivity ok = onReply(d, OkActivity.class);
        tap(ok, R.id.btConfirm);
        // After confirming the success screen, the list reloads without the answered
        // questionnaire.
        Screens.waitFor(() -> !rows(fl).toString().contains("课后服务意向（2）"));
    }

    @Test
    public void surveyPageThatFailedToLoadIsAskedForAgain() throws Exception {
        signIn(ADVISER);
        QuestionnaireActivity qa = open(QuestionnaireActivity.class, new Intent());
        ListView fl = list(qa, "fragment1", 10);
        // fragment1 is private, so reflection is used to reach the fragment's refresh layout.
        Field f = QuestionnaireActivity.class.getDeclaredField("fragment1");
        f.setAccessible(true);
        SmartRefreshLayout more = ((QuestionnaireFragment) f.get(qa)).getView().findViewById(R.id.refreshLayout);
        loadMoreAfterALostPage(more);
        // Ten rows from page 1 plus the two on page 2; this list shows no footer row.
        Screens.waitFor(() -> fl.getAdapter().getCount() == 12);
    }

    @Test
    public void surveyResultsShowRoundedPercentages() throws Exception {
        MainActivity main = start();
        item(mineList(main), 2);
        QuestionnaireActivity qa = next(main, QuestionnaireActivity.class);
        // Switches to the second tab, which lists one questionnaire here.
        tap(qa, R.id.tvTab2);
        item(list(qa, "fragment2", 1), 0);
        AnswerActivity a = next(qa, AnswerActivity.class);
        // The header gives the total the percentages are computed from.
        waitForText(a, "已有15人填写");
        // 8 of 15 is 53% (not 52%), 7 of 15 is 47%
        assertEquals("[A. 满意, 53% / 8人, B. 一般, 47% / 7人, C. 不满意, 0% / 0人]", results(a).toString());
    }

    @Test
    public void surveyResultsShowWhereTheLocaleWritesADecimalComma() throws Exception {
        signIn(ADVISER);
        QuestionnaireActivity qa = open(QuestionnaireActivity.class, new Intent());
        tap(qa, R.id.tvTab2);
        item(list(qa, "fragment2", 1), 0);
        // Locale.setDefault changes the whole JVM, so the old value is saved and put back in
        // finally for the tests that run after this one.
        Locale before = Locale.getDefault();
        // The locale is switched after the tap but before the results screen is built, so
        // formatting happens under German rules, where decimals use a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            AnswerActivity a = next(qa, AnswerActivity.class);
            waitForText(a, "已有15人填写");
            // The expected strings match the default-locale test exactly, so the percentages come
            // out the same under this locale.
            assertEquals("[A. 满意, 53% / 8人, B. 一般, 47% / 7人, C. 不满意, 0% / 0人]", results(a).toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void publishedSurveyIsListedUnderMine() throws Exception {
        MainActivity main = start();
        item(mineList(main), 2);
        QuestionnaireActivity qa = next(main, QuestionnaireActivity.class);
        // The "mine" list is captured before publishing; it holds one survey until the new one
        // arrives.
        ListView mine = list(qa, "fragment2", 1);
        tap(qa, R.id.tvRight);
        IssueQuestionnaireActivity iq = next(qa, IssueQuestionnaireActivity.class);
        type(iq, R.id.etTitle, "春游地点调查");
        iq.findViewById(R.id.llType).performClick();
        // The type dialog is the latest one shown; llSingle picks single choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.llSingle).performClick();
        iq.findViewById(R.id.llRespondent).performClick();
        // The respondent dialog opens after the type dialog closes; its first target is chosen and
        // confirmed.
        Dialog who = ShadowDialog.getLatestDialog();
        who.findViewById(R.id.ll1).performClick();
        who.findViewById(R.id.llConfirmTarget).performClick();
        iq.findViewById(R.id.tvStartTime).performClick();
        // The start date is today and the end date a week later, so the order check passes.
        pickDay(iq, 0);
        iq.findViewById(R.id.tvEndTime).performClick();
        pickDay(iq, 7);
        iq.findViewById(R.id.tvAdd).performClick();
        ListView lv = iq.findViewById(R.id.lv);
        // The added question is row 1 of the issue list and is filled in through a freshly built
        // row view.
        View q = lv.getAdapter().getView(1, null, lv);
        type(q, R.id.etTitle, "去哪里春游？");
        // One add-option click leaves option rows 0 and 1, which are filled with two places.
        q.findViewById(R.id.llAddOption).performClick();
        ListView ol = q.findViewById(R.id.lvOption);
        type(ol.getAdapter().getView(0, null, ol), R.id.etOption, "公园");
        type(ol.getAdapter().getView(1, null, ol), R.id.etOption, "博物馆");
        iq.findViewById(R.id.btIssue).performClick();
        OkActivity ok = onReply(iq, OkActivity.class);
        waitForText(ok, "问卷发布成功！");
        tap(ok, R.id.btConfirm);
        // The list reloads after confirmation and includes the new title.
        Screens.waitFor(() -> rows(mine).toString().contains("春游地点调查"));
    }

    @Test
    public void surveyEndBeforeItsStartIsRefused() throws Exception {
        signIn(ADVISER);
        IssueQuestionnaireActivity iq = open(IssueQuestionnaireActivity.class, new Intent());
        iq.findViewById(R.id.tvStartTime).performClick();
        pickDay(iq, 7);
        iq.findViewById(R.id.tvEndTime).performClick();
        // An end date of today, before the +7 start, is refused.
        pickDay(iq, 0);
        assertEquals("结束时间不能小于开始时间", Screens.toast());
        // The end field never gets a yyyy-MM-dd date, so the refused date was not kept.
        assertFalse(text(iq, R.id.tvEndTime).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void surveyEndIsCheckedAgainstTheShownStartAfterARefusedStart() throws Exception {
        signIn(ADVISER);
        IssueQuestionnaireActivity iq = open(IssueQuestionnaireActivity.class, new Intent());
        iq.findViewById(R.id.tvStartTime).performClick();
        pickDay(iq, 2);
        iq.findViewById(R.id.tvEndTime).performClick();
        pickDay(iq, 7);
        iq.findViewById(R.id.tvStartTime).performClick();
        // Start +10 would fall after the end at +7, so it is refused and the start stays at +2.
        pickDay(iq, 10);
        assertEquals("开始时间不能大于结束时间", Screens.toast());
        iq.findViewById(R.id.tvEndTime).performClick();
        // End today falls before the start shown (+2), so it is refused too.
        pickDay(iq, 0);
        assertEquals("结束时间不能小于开始时间", Screens.toast());
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        // The end field still holds the +7 date, written as yyyy-MM-dd in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(end.getTime()), text(iq, R.id.tvEndTime));
    }

    @Test
    public void schoolIntroductionAndAboutUsShowTheirHtml() {
        MainActivity main = start();
        ListView lv = mineList(main);
        item(lv, 3);
        SchoolInfoActivity school = next(main, SchoolInfoActivity.class);
        // Row 3 loads the school introduction from the backend into the web view.
        Screens.waitFor(() -> html(school).contains("创办于1998年"));
        assertTrue(texts(school).contains("学校介绍"));
        // 关于我们 shows the text the tab asked for when it opened
        Screens.waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        item(lv, 4);
        SchoolInfoActivity about = next(main, SchoolInfoActivity.class);
        assertTrue(texts(about).contains("关于我们"));
        // Row 4 opens the same screen class with the about-us HTML.
        assertTrue(html(about).contains("启明学堂是面向学校"));
    }

    @Test
    public void customerServiceRowCallsItsNumber() {
        MainActivity main = start();
        item(mineList(main), 5);
        CustomerServiceActivity c = next(main, CustomerServiceActivity.class);
        ListView lv = c.findViewById(R.id.lv);
        // Waits for the backend's two service rows.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("客服热线\n4008001234", rows(lv).get(0));
        // CALL_PHONE is granted before the tap so the row can place the call.
        shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        item(lv, 0);
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number in row 0 becomes a tel: URI.
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void newerVersionIsFlaggedDownloadedAndOfferedForInstall() {
        MainActivity main = start();
        ListView lv = mineList(main);
        // An empty badge on tab 4 is a plain red dot, shown because a newer version exists.
        Screens.waitFor(() -> "".equals(badge(main, 4)));
        // Row 6 (版本升级) shows its own red dot.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(6, null, lv).findViewById(R.id.vRed).getVisibility());
        // the package manager reads the download as this app, signed with the same key
        PackageManager pm = main.getPackageManager();
        Signature key = new Signature("0a1b2c3d");
        // The installed package and the downloaded archive are given the same signature, so the
        // download reads as this app signed with the same key.
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = new Signature[]{key};
        // The archive info is tied to the APK path that the upgrade writes to.
        shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
        Intent install = upgrade(main, lv);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered to the installer through a FileProvider content URI, not as a file
        // path.
        assertEquals("content://com.callevel.eduhadoop.school.FileProvider/external/eduhadoop/apk/app.apk",
                install.getDataString());
        // The downloaded file stays on disk with its contents.
        assertTrue(apk().length() > 0);
    }

    @Test
    public void downloadThatIsNotThisAppIsDeletedAndNotInstalled() {
        MainActivity main = start();
        // No archive info is registered for the APK here, so the download cannot be matched to
        // this app and no install screen is requested.
        assertNull(upgrade(main, mineList(main)));
        assertEquals("应用更新失败,请重试", Screens.toast());
        // The rejected download is removed.
        assertFalse(apk().exists());
    }

    @Test
    public void downloadFailedOnALostConnectionClosesItsProgressDialog() {
        MainActivity main = start();
        ListView lv = mineList(main);
        // Storage permission is granted so that only the connection can make the download fail.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item(lv, 6);
        Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 V2.1"));
        // the connection is lost: the download finds no server and the device has no network
        backend.stop();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tonkiRight).performClick();
        // Confirming replaces the update dialog with a progress dialog that is showing at first.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The failed download must close the progress dialog.
        Screens.waitFor(() -> !progress.isShowing());
        assertEquals("网络连接失败,请检查您的网络", Screens.toast());
        // No installer is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void afterLoginTheUidBecomesThePushAliasOnce() {
        signIn(ADVISER);
        open(MainActivity.class, new Intent());
        // The shared preferences file under this name is where the alias is expected to be
        // written; the test reads the alias from it.
        SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        // The alias-set flag in SPUtils turns true once the alias is in place.
        Screens.waitFor(() -> SPUtils.getInstance().getBoolean(Constant.AliasKey));
        // The alias is the signed-in account's uid, "1".
        assertEquals("1", jpush.getString("alias", null));
        // Clears the stored alias so any second write would show.
        jpush.edit().clear().commit();
        open(MainActivity.class, new Intent());
        // This waitFor's condition is already true; it serves as a settle step before the check.
        Screens.waitFor(() -> true);
        // Nothing is written again, because the flag from the first run is still set.
        assertNull(jpush.getString("alias", null));
    }

    @Test
    public void deliveredNotificationsPostTheirEventAndOpenTheirScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 posts a MsgBean and type 13 a RedEvent, so they land in got at 0 and 1 in
        // broadcast order.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 13);
        assertTrue(posted.got.get(0) instanceof MsgBean);
        assertEquals(251, ((RedEvent) posted.got.get(1)).getIndex());
        // Opening a type-18 notification starts the message list for that type; "type" is passed
        // as a string.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 18);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("18", open.getStringExtra("type"));
        // Type 12 starts the purchase screen instead, with an int "type" extra of 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 12);
        open = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", 0));
    }

    @Test
    public void contactListPagesParentsAndDialsTheOneTapped() {
        signIn(ADVISER);
        // Here "type" is an int and "deptId" a string; the list pages parents of that department.
        ContactListActivity c = open(ContactListActivity.class, new Intent().putExtra("type", 4).putExtra("deptId", "1"));
        ListView lv = c.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getAdapter().getCount() == 10);
        ((SmartRefreshLayout) c.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Load-more adds a second page of ten.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 20);
        item(lv, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // Tapping row 0 shows a confirm dialog with the parent's name and number.
        assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("梁秀 13900000001"));
        // The dialog's right button dials instead of calling, so no CALL_PHONE grant is needed.
        d.findViewById(R.id.tonkiRight).performClick();
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void contactPageThatFailedToLoadIsAskedForAgain() {
        signIn(ADVISER);
        ContactListActivity c = open(ContactListActivity.class, new Intent().putExtra("type", 4).putExtra("deptId", "1"));
        ListView lv = c.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getAdapter().getCount() == 10);
        SmartRefreshLayout more = c.findViewById(R.id.refreshLayout);
        loadMoreAfterALostPage(more);
        Screens.waitFor(() -> lv.getAdapter().getCount() == 20);
        item(lv, 10);   // the first row of page 2
        // The dialog shows that row's contact, so page 2 came in once and in order after the lost
        // request.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("曾霞霞 13901000011"));
    }

    @Test
    public void editInfoPostsTheTrimmedTextAndRefusesNone() {
        EditInfoActivity e = open(EditInfoActivity.class, new Intent().putExtra("title", "邮箱"));
        // With no text entered the title goes into the refusal toast.
        click(e, R.id.tvRight);
        assertEquals("请先输入邮箱", Screens.toast());
        // Leading and trailing spaces are trimmed before posting.
        type(e, R.id.etInfo, " wl@school.cn ");
        click(e, R.id.tvRight);
        // The bean is read from the recorder, the only way this screen hands back its result.
        EditInfoBean b = (EditInfoBean) posted.got.get(0);
        assertEquals("邮箱 wl@school.cn", b.getTitle() + " " + b.getContent());
        // The screen closes itself after posting.
        assertTrue(e.isFinishing());
    }

    @Test
    public void aboutUsShowsTheHtmlItIsGiven() {
        AboutUsActivity a = open(AboutUsActivity.class,
                new Intent().putExtra("title", "关于我们").putExtra("content", "<p>启明学堂</p>"));
        assertTrue(texts(a).contains("关于我们"));
        // The content extra is loaded into the web view as given.
        assertEquals("<p>启明学堂</p>", html(a));
    }

    @Test
    public void levelTwoStructurePostsTheChosenDepartment() {
        // Gson needs a TypeToken to build a typed ArrayList; the list is then passed as the "data"
        // extra.
        ArrayList<TwoStructureBean> depts = new Gson().fromJson("[{\"deptName\":\"教务处\",\"children\":"
                + "[{\"deptId\":\"121\",\"deptName\":\"语文组\"},{\"deptId\":\"122\",\"deptName\":\"数学组\"}]}]",
                new TypeToken<ArrayList<TwoStructureBean>>() {
                }.getType());
        LevelTwoStructureActivity l = open(LevelTwoStructureActivity.class,
                new Intent().putExtra("title", "部门").putExtra("data", depts));
        // Submitting before choosing is refused with a toast that names the title.
        click(l, R.id.btSub);
        assertEquals("请先选择部门", Screens.toast());
        ExpandableListView lv = l.findViewById(R.id.lv);
        // Child 1 of group 0 is the department with id 122; it is chosen by clicking a freshly
        // built child view.
        lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv).performClick();
        click(l, R.id.btSub);
        // The chosen id reaches the caller as an IdBean on the bus.
        assertEquals("122", ((IdBean) posted.got.get(0)).getId());
        assertTrue(l.isFinishing());
    }

    @Test
    public void levelTwoStructureKeepsOneChoiceAcrossGroups() {
        ArrayList<TwoStructureBean> depts = new Gson().fromJson("[{\"deptName\":\"教务处\",\"children\":"
                + "[{\"deptId\":\"121\",\"deptName\":\"语文组\"}]},{\"deptName\":\"办公室\",\"children\":"
                + "[{\"deptId\":\"131\",\"deptName\":\"后勤组\"}]}]",
                new TypeToken<ArrayList<TwoStructureBean>>() {
                }.getType());
        LevelTwoStructureActivity l = open(LevelTwoStructureActivity.class,
                new Intent().putExtra("title", "部门").putExtra("data", depts));
        ExpandableListView lv = l.findViewById(R.id.lv);
        // Chooses 121 in the first group and then 131 in the second.
        lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv).performClick();
        lv.getExpandableListAdapter().getChildView(1, 0, true, null, lv).performClick();
        click(l, R.id.btSub);
        // Only the last choice is kept across groups, so the id posted is 131.
        assertEquals("131", ((IdBean) posted.got.get(0)).getId());
    }

    // ---- helpers ----

    private MainActivity start() {
        // Signs in as the adviser and opens the main screen; most tests start here.
        signIn(ADVISER);
        return open(MainActivity.class, new Intent());
    }

    /** Logs in and forgets the main screen the login screen asked for (tests open their own). */
    private void signIn(String phone) {
        login(phone);
        // Without this, next() or getNextStartedActivity would return the main screen the login
        // requested instead of the one the test expects.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The screen opened once the backend has answered. */
    private static <T extends Activity> T onReply(Activity from, Class<T> cls) {
        Screens.waitFor(() -> {
            // peek leaves the intent in the queue, so the following next() can take it; only the
            // oldest pending intent is checked.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return next(from, cls);
    }

    /** Opens the 我的 tab and returns its list once the profile has loaded. */
    private static ListView mineList(MainActivity main) {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(4).performClick();
        View mine = tab(main, MineFragment.class).getView();
        // A non-empty name field means the profile reply has arrived and the list is in place.
        Screens.waitFor(() -> ((TextView) mine.findViewById(R.id.tvPName)).length() > 0);
        return mine.findViewById(R.id.lv);
    }

    private static <F extends Fragment> F tab(MainActivity main, Class<F> cls) {
        // The tab fragments sit one level down, in each top-level fragment's child manager; the
        // first instance of the class wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) return cls.cast(c);
            }
        }
        // Fails the test when no such tab fragment exists.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The badge of a bottom tab: null when hidden, "" for a plain red dot. */
    private static String badge(MainActivity main, int position) {
        BottomBarTab t = ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(position);
        // The badge is the tab's last child view.
        TextView u = (TextView) t.getChildAt(t.getChildCount() - 1);
        return u.getVisibility() == View.VISIBLE ? u.getText().toString() : null;
    }

    /**
     * Confirms 版本升级's dialog and waits for the download; returns the install screen asked for, if any.
     * The click shows a progress dialog; the update dialog replaces it once the backend has answered.
     */
    private static Intent upgrade(MainActivity main, ListView lv) {
        // Write permission lets the download save the APK.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item(lv, 6);
        // Waits for the update dialog text; the tap first shows a progress dialog while the
        // version is fetched.
        Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 V2.1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tonkiRight).performClick();
        // Either toast ends the wait, so one helper serves both the success test and the failure
        // test.
        Screens.waitFor(() -> "下载完成,请安装".equals(Screens.toast()) || "应用更新失败,请重试".equals(Screens.toast()));
        // Null when no install screen was requested.
        return shadowOf(main).getNextStartedActivity();
    }

    private static File apk() {
        // Path of the download under external storage, the same one the FileProvider URI points
        // to.
        return new File(Environment.getExternalStorageDirectory(), "eduhadoop/apk/app.apk");
    }

    private static void push(String action, int type) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast within this app's receivers; the extra is JSON such as
        // {"type":13}.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + "}"));
        // A settle step, so the receiver's work is done before the caller checks events or
        // intents.
        Screens.waitFor(() -> true);
    }

    /** The list of a QuestionnaireActivity tab (field fragment1 / fragment2) once it holds n rows. */
    private static ListView list(QuestionnaireActivity qa, String fragment, int n) throws Exception {
        // Reflection reads the private tab fragment field named by the caller.
        Field f = QuestionnaireActivity.class.getDeclaredField(fragment);
        f.setAccessible(true);
        Screens.waitFor(() -> {
            try {
                // Before the fragment has a view, this stays false instead of throwing.
                View v = ((QuestionnaireFragment) f.get(qa)).getView();
                return v != null && ((ListView) v.findViewById(R.id.lv)).getAdapter().getCount() == n;
            } catch (IllegalAccessException e) {
                // setAccessible has been called, so this is not expected; it is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        });
        // Read again once the wait ends.
        return ((QuestionnaireFragment) f.get(qa)).getView().findViewById(R.id.lv);
    }

    /** Taps an option of the first question. */
    private static void choose(QuestionnaireDetailsActivity d, int option) {
        // The first child of llQuestion is question 1, and its lv lists that question's options.
        ListView ol = ((ViewGroup) d.findViewById(R.id.llQuestion)).getChildAt(0).findViewById(R.id.lv);
        // The click goes to the option row's inner ll, the view whose click selects the option.
        ol.getAdapter().getView(option, null, ol).findViewById(R.id.ll).performClick();
    }

    /** The answer rows of AnswerActivity: option text, then percentage and count. */
    private static List<String> results(AnswerActivity a) {
        ExpandableListView lv = a.findViewById(R.id.lv);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // Only group 0, the first question, is read; each option yields its text, percentage and
        // count in turn, giving three strings per option.
        for (int c = 0; c < ad.getChildrenCount(0); c++) {
            out.addAll(Screens.texts(ad.getChildView(0, c, false, null, lv)));
        }
        return out;
    }

    /** Each adapter row's texts, joined by newlines. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Every adapter position is read, footers included, from freshly built views.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(String.join("\n", Screens.texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    /** The HTML the screen's web view shows ("" while it has none, e.g. before the backend answers). */
    private static String html(Activity a) {
        WebView w = find(a.getWindow().getDecorView(), WebView.class);
        // Reads the data string of the last load with base URL.
        return w == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first, parent before children; returns the first match or null.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void item(ListView lv, int position) {
        // Runs 600 ms of main-looper time first, past the half-second click guard, so a quick
        // second click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The row view is built fresh, and its position also serves as the item id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // A settle step after the click.
        Screens.waitFor(() -> true);
    }

    /** A guarded click (DoubleUtils): half a second after the last one. */
    private static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(a, id);
    }

    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    /** Confirms the screen's date picker (field pvTime) at today plus the days given. */
    private static void pickDay(Activity a, int days) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The picker is a private field of the screen class itself, not of a parent class.
        Field f = a.getClass().getDeclaredField("pvTime");
        f.setAccessible(true);
        TimePickerView p = (TimePickerView) f.get(a);
        p.setDate(c);
        // Confirms the date, which runs the screen's own start or end check.
        p.returnData();
    }
}
