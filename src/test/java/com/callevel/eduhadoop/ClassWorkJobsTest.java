/*
 * Robolectric tests that drive the adviser's class-work screens: homework, class notices, leave
 * approval, parents' messages and student awards. Each test logs in as the adviser and reaches its
 * screen in one of two ways: through the 班级 tab menu, or by opening the activity directly with the
 * extras the screen reads. It then taps views, confirms pickers and polls with Screens.waitFor
 * until lists and counters reach the expected values. The fields main and tab are shared between
 * classTab, drain, menu and the notice test, so classTab must run before either field is read.
 * Pickers and fragments sit in private fields, so they are reached by reflection through field.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.entity.PrizeInfoBean;
import com.callevel.eduhadoop.entity.ShortcutMenuBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.Utils.MenuData;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.classs.ChooseStudentActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassNoticeActivity;
import com.callevel.eduhadoop.school.activity.classs.HomeworkActivity;
import com.callevel.eduhadoop.school.activity.classs.HomeworkDetailsActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveApprovalActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveMsgActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishAwardActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishClassNoticeActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishHomeWorkActivity;
import com.callevel.eduhadoop.school.activity.classs.ReplyActivity;
import com.callevel.eduhadoop.school.activity.classs.ReplyDetailsActivity;
import com.callevel.eduhadoop.school.activity.home.LeaveActivity;
import com.callevel.eduhadoop.school.activity.home.LeaveDateilsActivity;
import com.callevel.eduhadoop.school.activity.home.PrizeInfoDetailsActivity;
import com.callevel.eduhadoop.school.activity.home.RefusalReasonActivity;
import com.callevel.eduhadoop.school.activity.home.StudentAwardActivity;
import com.callevel.eduhadoop.school.activity.home.ThroughAuditingActivity;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.RvAddPicAdapter;
import com.callevel.eduhadoop.school.entity.ImgsBean;
import com.callevel.eduhadoop.school.entity.LeaveMsgBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
import com.callevel.eduhadoop.school.fragment.main.ClassFragment;
import com.callevel.eduhadoop.utils.Utils;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** Issue 6: class work from the 班级 tab (homework, notices, leave, parents' messages) and awards. */
public class ClassWorkJobsTest extends AppTest {

    /**
     * Set by classTab or the award test. drain and menu read its queue of started activities, so
     * it must be set before either runs.
     */
    private MainActivity main;
    /**
     * Root view of the ClassFragment, set only by classTab. The notice test reads its tvNotice,
     * which works only because menu has already called classTab.
     */
    private View tab;

    @Test
    public void homeworkFiltersOpensDetailsAndDownloadsAttachment() throws Exception {
        HomeworkActivity hw = menu("学生作业", HomeworkActivity.class);
        ListView lv = hw.findViewById(R.id.lv);
        // The first page holds 10 rows, and loading more brings the total to 12.
        Screens.waitFor(() -> lv.getCount() == 10);
        ((SmartRefreshLayout) hw.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getCount() == 12);
        click(hw, R.id.tvSubject);
        // Confirming subject row 1 narrows the list from 12 to 3 rows.
        pick(hw, 1);
        Screens.waitFor(() -> lv.getCount() == 3);
        click(hw, R.id.tvDate);
        // A day of -1 picks yesterday, which should leave one homework visible.
        pickDay(hw, -1);
        waitForText(hw, "语文作业13");
        assertEquals(1, lv.getCount());
        // A null view is enough here because the screen's item listener only needs the position.
        lv.performItemClick(null, 0, 0);
        HomeworkDetailsActivity d = next(hw, HomeworkDetailsActivity.class);
        waitForText(d, "资料1.txt");
        RecyclerView rv = d.findViewById(R.id.rv);
        // Wait until the RecyclerView has laid out its single picture tile before tapping it.
        Screens.waitFor(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.ivPic).performClick();
        next(d, PictureExternalPreviewActivity2.class);
        ListView files = d.findViewById(R.id.lv);
        // This runs before the download tap so that the library's bind request finds a service.
        bindDownloadService();
        // getView with a null convertView builds a fresh row for item 0, and its tvDown listener
        // is the one the adapter sets.
        files.getAdapter().getView(0, null, files).findViewById(R.id.tvDown).performClick();
        Screens.waitFor(() -> {
            tick(); // the library hands its messages over with small delays
            // Once the file has arrived, the row's button label changes to 打开.
            return texts(d).contains("打开");
        });
        // A second tap on the finished row should open the file with an ACTION_VIEW intent rather
        // than download it again.
        files.getAdapter().getView(0, null, files).findViewById(R.id.tvDown).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
    }

    @Test
    public void homeworkLoadMoreAfterAFailedOneShowsTheNextPage() {
        login(ADVISER);
        // The activity is opened directly with the classId extra, so the 班级 tab is never loaded.
        HomeworkActivity hw = open(HomeworkActivity.class, new Intent().putExtra("classId", "101"));
        // 12 rows is the 10 on the first page plus the 2 on the page that first failed.
        loadMoreAfterAFailedOne(hw.getWindow().getDecorView(), 12);
    }

    @Test
    public void publishHomeworkNeedsSubjectThenUploadsPictureAndListsIt() throws Exception {
        HomeworkActivity hw = menu("学生作业", HomeworkActivity.class);
        click(hw, R.id.tvRight);
        PublishHomeWorkActivity p = next(hw, PublishHomeWorkActivity.class);
        type(p, R.id.etTitle, "背诵古诗");
        type(p, R.id.etContent, "背诵《静夜思》");
        // With title and content filled in but no subject chosen, submit stays disabled.
        assertFalse(p.findViewById(R.id.btSub).isEnabled());
        // Keep the drawable the state-list background shows while disabled, so it can be compared
        // by identity once the button is enabled.
        Object pale = p.findViewById(R.id.btSub).getBackground().getCurrent();
        click(p, R.id.btSub);
        // Tapping submit before a subject is chosen shows this toast and does not publish.
        assertEquals("请先选择科目", Screens.toast());
        click(p, R.id.llSubject);
        pick(p, 0);
        assertTrue(p.findViewById(R.id.btSub).isEnabled());
        // enabled, it no longer draws its pale disabled look
        assertFalse(pale == p.findViewById(R.id.btSub).getBackground().getCurrent());
        // Request code 188 routes the gallery result back to the add-picture grid; one picture is
        // chosen.
        pickPictures(p, 188, 1);
        // the picture tile says 删除, only the add tile says 添加
        Screens.waitFor(() -> Screens.texts(p.findViewById(R.id.rv)).toString().equals("[删除, 添加]"));
        click(p, R.id.btSub);
        // A successful publish finishes the publish screen and starts the confirmation screen.
        Screens.waitFor(p::isFinishing);
        OkActivity ok = next(p, OkActivity.class);
        waitForText(ok, "作业发布成功！");
        click(ok, R.id.btConfirm);
        // After confirming, the homework list reloads and shows the new title.
        waitForText(hw, "背诵古诗");
        ((ListView) hw.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        HomeworkDetailsActivity d = next(hw, HomeworkDetailsActivity.class);
        RecyclerView rv = d.findViewById(R.id.rv);
        // The new homework's details show the one uploaded picture.
        Screens.waitFor(() -> rv.getChildCount() == 1);
    }

    @Test
    public void classNoticeOpensAndPublishedNoticeWithPictureIsListed() throws Exception {
        ClassNoticeActivity cn = menu("班级通知", ClassNoticeActivity.class);
        ListView lv = cn.findViewById(R.id.lv);
        // Notices page in tens, like the other lists here.
        Screens.waitFor(() -> lv.getCount() == 10);
        lv.performItemClick(null, 0, 0);
        waitForText(next(cn, NewsDetailsActivity.class), "班级通知1：明天穿校服");
        click(cn, R.id.tvRight);
        PublishClassNoticeActivity p = next(cn, PublishClassNoticeActivity.class);
        type(p, R.id.etTitle, "家长会通知");
        type(p, R.id.etContent, "周五下午三点开家长会");
        pickPictures(p, 188, 1);
        // The publish goes out with one picture attached, picked above.
        click(p, R.id.btSub);
        Screens.waitFor(p::isFinishing);
        OkActivity ok = next(p, OkActivity.class);
        click(ok, R.id.btConfirm);
        // The newly published notice is expected at the top of the list.
        Screens.waitFor(() -> "家长会通知".equals(((NewsBean) lv.getItemAtPosition(0)).getTitle()));
        // The stored image URL should point at the uploaded file rather than the local path.
        assertTrue(((NewsBean) lv.getItemAtPosition(0)).getImgUrl().contains("/files/u"));
        // The 班级 tab's notice line also updates to the latest title; tab was set by the menu call
        // at the start of this test.
        Screens.waitFor(() -> ((TextView) tab.findViewById(R.id.tvNotice)).getText().toString().equals("家长会通知"));
    }

    @Test
    public void classNoticeLoadMoreAfterAFailedOneShowsTheNextPage() {
        ClassNoticeActivity cn = menu("班级通知", ClassNoticeActivity.class);
        loadMoreAfterAFailedOne(cn.getWindow().getDecorView(), 12);
    }

    @Test
    public void leaveApprovalCountsFiltersPagesApprovesAndRefuses() throws Exception {
        LeaveApprovalActivity la = menu("请假审批", LeaveApprovalActivity.class);
        ListView lv = la.findViewById(R.id.lv);
        // The counters read all, passed, waiting and refused, so "12 4 4 4" means 12 leaves split
        // into three groups of 4.
        Screens.waitFor(() -> lv.getCount() == 10 && counters(la).equals("12 4 4 4"));
        ((SmartRefreshLayout) la.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getCount() == 12);
        // Position 11 is the last row of the second page, which proves the loaded rows can be
        // opened.
        lv.performItemClick(null, 11, 11);
        waitForText(next(la, LeaveDateilsActivity.class), "刘静");
        click(la, R.id.tvStatus);
        // Status row 1 is the waiting filter: it leaves 4 rows, matching the waiting counter.
        pick(la, 1);
        Screens.waitFor(() -> lv.getCount() == 4);
        lv.performItemClick(null, 1, 1);
        LeaveDateilsActivity d = next(la, LeaveDateilsActivity.class);
        waitForText(d, "唐伟");
        click(d, R.id.btPass);
        click(next(d, ThroughAuditingActivity.class), R.id.btSub);
        // Passing one leave removes it from the waiting list, so 4 becomes 3.
        Screens.waitFor(() -> d.isFinishing() && lv.getCount() == 3);
        lv.performItemClick(null, 0, 0);
        LeaveDateilsActivity d2 = next(la, LeaveDateilsActivity.class);
        waitForText(d2, "梁秀");
        click(d2, R.id.btRepulse);
        RefusalReasonActivity r = next(d2, RefusalReasonActivity.class);
        type(r, R.id.etReason, "请家长到校说明");
        click(r, R.id.btSub);
        // After one pass and one refusal, the counters read passed 4→5, waiting 4→2 and refused
        // 4→5, while the total stays 12.
        Screens.waitFor(() -> lv.getCount() == 2 && counters(la).equals("12 5 2 5"));
        click(la, R.id.tvDate);
        // Four days from today matches exactly one leave.
        pickDay(la, 4);
        Screens.waitFor(() -> lv.getCount() == 1);
        waitForText(la, "冯秀");
    }

    @Test
    public void leaveApprovalLoadMoreAfterAFailedOneShowsTheNextPage() {
        LeaveApprovalActivity la = menu("请假审批", LeaveApprovalActivity.class);
        loadMoreAfterAFailedOne(la.getWindow().getDecorView(), 12);
    }

    @Test
    public void studentChooserLoadMoreAfterAFailedOneShowsTheNextPage() {
        login(ADVISER);
        // The chooser reads its class id from the cId extra, not from classId.
        ChooseStudentActivity cs = open(ChooseStudentActivity.class, new Intent().putExtra("cId", "101"));
        loadMoreAfterAFailedOne(cs.getWindow().getDecorView(), 12);
    }

    @Test
    public void leaveFilledInForOneStudentShowsInApproval() throws Exception {
        LeaveApprovalActivity la = menu("请假审批", LeaveApprovalActivity.class);
        // Wait for the first page before opening the leave form, so the later list check compares
        // against loaded data.
        Screens.waitFor(() -> ((ListView) la.findViewById(R.id.lv)).getCount() == 10);
        click(la, R.id.tvRight);
        LeaveActivity leave = next(la, LeaveActivity.class);
        GridView types = leave.findViewById(R.id.gv);
        // The form offers 5 leave types; tick gets past the click guard before the item click.
        Screens.waitFor(() -> types.getCount() == 5);
        tick();
        types.performItemClick(null, 1, 1);
        click(leave, R.id.llStudent);
        // The chooser is built from a parcelled copy of the intent, so it cannot change objects
        // the leave form still holds, as on a device.
        ChooseStudentActivity cs = nextCopied(leave, ChooseStudentActivity.class);
        ListView students = cs.findViewById(R.id.lv);
        Screens.waitFor(() -> students.getCount() == 10);
        // Two different rows are tapped in turn; the assertion below pins which single name the
        // form shows.
        row(students, 1);
        row(students, 0);
        click(cs, R.id.tvRight);
        assertEquals("梁秀", text(leave, R.id.tvName));
        click(leave, R.id.tvStartTime);
        // The leave starts tomorrow and ends the day after.
        pickDay(leave, 1);
        click(leave, R.id.tvEndTime);
        pickDay(leave, 2);
        type(leave, R.id.etReason, "补填：看牙医");
        click(leave, R.id.btCommit);
        Screens.waitFor(leave::isFinishing);
        waitForText(la, "补填：看牙医");
        // "13 5 4 4": the total rises by one and so does passed, so a leave the teacher files is
        // counted as already passed.
        Screens.waitFor(() -> counters(la).equals("13 5 4 4"));
    }

    @Test
    public void parentMessageReplyMovesToRepliedWithDetails() throws Exception {
        LeaveMsgActivity lm = menu("家长留言", LeaveMsgActivity.class);
        // Both tabs are private fragments, each with its own ListView, reached by reflection.
        ListView waiting = ((Fragment) field(lm, "leaveMsgFragment1")).getView().findViewById(R.id.lv);
        ListView replied = ((Fragment) field(lm, "leaveMsgFragment2")).getView().findViewById(R.id.lv);
        Screens.waitFor(() -> waiting.getCount() == 10 && replied.getCount() == 10);
        waiting.performItemClick(null, 0, 0);
        ReplyActivity reply = next(lm, ReplyActivity.class);
        waitForText(reply, "老师您好，想了解孩子最近的学习情况（1）");
        type(reply, R.id.etContent, "孩子最近进步很大");
        click(reply, R.id.btSub);
        Screens.waitFor(reply::isFinishing);
        OkActivity ok = next(reply, OkActivity.class);
        waitForText(ok, "您已回复成功");
        click(ok, R.id.btConfirm);
        // Replying moves the message: the replied list's first row carries the reply, and the
        // waiting list's first row becomes message 1702.
        Screens.waitFor(() -> "孩子最近进步很大".equals(((LeaveMsgBean) replied.getItemAtPosition(0)).getConsultReplyContent())
                && "1702".equals(((LeaveMsgBean) waiting.getItemAtPosition(0)).getId()));
        replied.performItemClick(null, 0, 0);
        ReplyDetailsActivity rd = next(lm, ReplyDetailsActivity.class);
        waitForText(rd, "孩子最近进步很大");
        // The reply details show both the reply and the parent's original message.
        assertTrue(texts(rd).contains("老师您好，想了解孩子最近的学习情况（1）"));
    }

    @Test
    public void parentMessagesLoadMoreAfterAFailedOneShowsTheNextPage() {
        login(ADVISER);
        LeaveMsgActivity lm = open(LeaveMsgActivity.class, new Intent());
        // The waiting fragment's view serves as the screen root, because its list and refresh
        // layout live inside it.
        loadMoreAfterAFailedOne(((Fragment) field(lm, "leaveMsgFragment1")).getView(), 12);
    }

    @Test
    public void awardForChosenStudentsIsListedOpensAsReadAndFilters() throws Exception {
        login(ADVISER);
        // MainActivity is opened here directly instead of through classTab, so tab stays unset in
        // this test.
        main = open(MainActivity.class, new Intent());
        drain();
        // Menu id 261 starts the award screen without going through the tab grid.
        MenuData.startActivity(main, 261);
        StudentAwardActivity sa = next(main, StudentAwardActivity.class);
        ListView lv = sa.findViewById(R.id.lv);
        // Also wait for optionsGrade, which the grade picker used at the end of the test needs.
        Screens.waitFor(() -> lv.getCount() == 10 && field(sa, "optionsGrade") != null);
        click(sa, R.id.tvRight);
        PublishAwardActivity pa = next(sa, PublishAwardActivity.class);
        ChooseStudentActivity cs = chooser(pa);
        assertTrue(texts(cs).contains("选择年级") && texts(cs).contains("选择班级"));
        // Select the first three students.
        for (int i = 0; i < 3; i++) row(cs.findViewById(R.id.lv), i);
        click(cs, R.id.tvRight);
        GridView chosen = pa.findViewById(R.id.gv);
        // Deleting the third chip uses a freshly built view for position 2, whose ivDel listener
        // removes that student.
        chosen.getAdapter().getView(2, null, chosen).findViewById(R.id.ivDel).performClick();
        ChooseStudentActivity again = chooser(pa);
        ListView all = again.findViewById(R.id.lv);
        // The reopened chooser marks rows 0 and 1 selected (1) and row 2 cleared (0), so the
        // deletion reached the chooser.
        assertEquals("1 1 0", selected(all, 0) + " " + selected(all, 1) + " " + selected(all, 2));
        // Tapping row 0 again deselects it, which leaves one chosen student.
        row(all, 0);
        click(again, R.id.tvRight);
        assertEquals(1, chosen.getCount());
        // The award is published as a criticism rather than a praise.
        click(pa, R.id.tvCriticism);
        type(pa, R.id.etContent, "上课讲话");
        click(pa, R.id.btSub);
        // A status of 0 means the new award is still unread.
        Screens.waitFor(() -> "谢霞明 上课讲话 0".equals(award(lv)));
        lv.performItemClick(null, 0, 0);
        // Opening it shows the criticism label.
        assertTrue(texts(next(sa, PrizeInfoDetailsActivity.class)).contains("批评"));
        ((SmartRefreshLayout) sa.findViewById(R.id.refreshLayout)).autoRefresh();
        // After a refresh the status reads 1, so opening the award marked it as read.
        Screens.waitFor(() -> "谢霞明 上课讲话 1".equals(award(lv)));
        click(sa, R.id.tvGrade);
        pick(sa, 0);
        click(sa, R.id.tvClass);
        // Class options exist only after a grade has been picked, so wait for them.
        Screens.waitFor(() -> field(sa, "optionsClass") != null);
        pick(sa, 1);
        // Grade 0 with class row 1 leaves 2 awards.
        Screens.waitFor(() -> lv.getCount() == 2);
    }

    @Test
    public void deletingFromAFullPictureGridBringsBackTheAddTile() throws Exception {
        login(ADVISER);
        // The screen is opened directly with classId, so no tab or menu is involved.
        PublishHomeWorkActivity p = open(PublishHomeWorkActivity.class, new Intent().putExtra("classId", "101"));
        // Fill every slot up to Constant.MAXPIC.
        pickPictures(p, 188, Constant.MAXPIC);
        RecyclerView rv = p.findViewById(R.id.rv);
        List<ImgsBean> tiles = ((RvAddPicAdapter) rv.getAdapter()).getImgs();
        // With the grid full, the last tile holds a picture, not the "ADD" marker.
        assertFalse(tiles.get(Constant.MAXPIC - 1).getPath().equals("ADD"));
        Screens.waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.ivDel).performClick();
        // tonkiRight is the confirming button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tonkiRight).performClick();
        // The size stays at MAXPIC because the add tile comes back in the freed last slot.
        assertEquals(Constant.MAXPIC, tiles.size());
        assertEquals("ADD", tiles.get(Constant.MAXPIC - 1).getPath());
    }

    // ---- helpers ----

    /** Logs in as the class adviser, opens the 班级 tab and waits for the first class to show. */
    private View classTab() {
        login(ADVISER);
        main = open(MainActivity.class, new Intent());
        drain();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // ClassFragment sits inside a top-level fragment's child manager, so both levels are
        // searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof ClassFragment) tab = c.getView();
            }
        }
        // The tab counts as ready once it shows the first class's name.
        Screens.waitFor(() -> ((TextView) tab.findViewById(R.id.tvClass)).getText().toString().equals("一年级1班"));
        return tab;
    }

    /** Forgets the screens started so far (the login screen's start of MainActivity). */
    private void drain() {
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue; next(main, ...) then sees only what the menu tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // nothing to follow
        }
    }

    /** Taps the 班级 tab's menu item with that name and follows to the screen it opens. */
    private <T extends Activity> T menu(String name, Class<T> cls) {
        GridView gv = classTab().findViewById(R.id.gv);
        // The click guard must have passed before the menu grid accepts a tap.
        tick();
        // Every item is checked; if no name matches, nothing is tapped.
        for (int i = 0; i < gv.getCount(); i++) {
            if (((ShortcutMenuBean) gv.getItemAtPosition(i)).getName().equals(name)) {
                gv.performItemClick(null, i, i);
            }
        }
        return next(main, cls);
    }

    /** next(), with the intent passed through a Parcel as the system does, so extras are copies. */
    private static <T extends Activity> T nextCopied(Activity from, Class<T> cls) {
        Parcel p = Parcel.obtain();
        // The intent is written whole to the parcel, extras included.
        shadowOf(from).getNextStartedActivity().writeToParcel(p, 0);
        // Rewind to the start before reading the intent back.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // Fail early if the screen started a different activity.
        assertEquals(cls.getName(), copy.getComponent().getClassName());
        // setup takes the copied activity through create, start and resume.
        return Robolectric.buildActivity(cls, copy).setup().get();
    }

    /**
     * Loads more once as on a lost connection, then again online: the page that failed shows,
     * with every row of both pages.
     */
    private void loadMoreAfterAFailedOne(View screen, int rows) {
        ListView lv = screen.findViewById(R.id.lv);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // Wait for the first page before triggering the failing load.
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(refresh);
        Screens.waitFor(() -> lv.getCount() == rows);
    }

    /** Moves the clock past the click guard's interval (DoubleUtils), as click() does. */
    private static void tick() {
        // 600 ms is enough to clear the guard's interval, so the next tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the list row whose own view handles the click. */
    private static void row(ListView lv, int position) {
        // Unlike performItemClick, this fires the row view's own listener, which the adapter sets.
        lv.getAdapter().getView(position, null, lv).performClick();
    }

    /** Opens the student chooser from the award screen and lists every student. */
    private static ChooseStudentActivity chooser(Activity from) {
        click(from, R.id.llChooseStudent);
        ChooseStudentActivity cs = nextCopied(from, ChooseStudentActivity.class);
        // Searching with no grade or class chosen lists every student.
        click(cs, R.id.tvSearch);
        Screens.waitFor(() -> ((ListView) cs.findViewById(R.id.lv)).getCount() == 10);
        return cs;
    }

    /** The first award row: name, content and read status. */
    private static String award(ListView lv) {
        PrizeInfoBean b = (PrizeInfoBean) lv.getItemAtPosition(0);
        // A status of 0 is unread and 1 is read, as the award test checks.
        return b.getName() + " " + b.getContent() + " " + b.getStatus();
    }

    private static int selected(ListView lv, int position) {
        // getSelect is compared with 1 for chosen and 0 for not chosen.
        return ((StudentBean) lv.getItemAtPosition(position)).getSelect();
    }

    /** 请假审批 counters: all, passed, waiting, refused. */
    private static String counters(Activity a) {
        return text(a, R.id.tvLeaveNum) + " " + text(a, R.id.tvPass) + " " + text(a, R.id.tvChecking) + " " + text(a, R.id.tvRefuse);
    }

    /** Confirms the screen's open option picker (field pvOptions) at that row. */
    private static void pick(Activity a, int row) {
        OptionsPickerView<?> p = field(a, "pvOptions");
        // The picker's rows may still be loading, so wait until the requested row exists.
        Screens.waitFor(() -> ((List<?>) field(p, "options1Items")).size() > row);
        p.setSelectOptions(row);
        // returnData hands the selection to the screen's listener, just as pressing confirm would.
        p.returnData();
        Screens.waitFor(() -> true);
    }

    /** Confirms the screen's open date picker (field pvTime) at today plus the days given. */
    private static void pickDay(Activity a, int days) {
        Calendar c = Calendar.getInstance();
        // Adding days to today gives the date: -1 is yesterday, 4 is four days ahead.
        c.add(Calendar.DAY_OF_MONTH, days);
        TimePickerView p = field(a, "pvTime");
        p.setDate(c);
        p.returnData();
        Screens.waitFor(() -> true);
    }

    /**
     * Puts PNGs in the device's Pictures folder, opens the gallery as the screen's add tile does
     * (Utils.pictureSelector; the tile itself would first create Constant.CUSTOM_PATH, an absolute
     * path at the file system's root), chooses them there and hands the result back to the screen.
     */
    private static void pickPictures(Activity a, int requestCode, int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The gallery lists this folder, so it must exist before the screen reads it.
        dir.mkdirs();
        // Requests up to MAXPIC pictures; the gallery intent lands in the activity's queue of
        // started activities.
        Utils.pictureSelector(a, Constant.MAXPIC, null, requestCode, Constant.CUSTOM_PATH);
        Intent request = shadowOf(a).getNextStartedActivity();
        for (int i = 0; i < count; i++) {
            // Each picture is a blank 40×30 PNG named board0, board1 and so on.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "board" + i + ".png"));
        }
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup().get();
        // The first child of the content view is the gallery layout, whose third child is the
        // picture list.
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            ((ListView) root.getChildAt(2)).performItemClick(null, i, i);
        }
        gallery.confirm();
        // The result is delivered against the original request, so its request code routes it to
        // the right handler.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
    }

    /** Robolectric does not bind services: hand the download library's own service to its bind request. */
    private static void bindDownloadService() {
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Register that binder for the service's component, so the library's bind call receives
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }
}
