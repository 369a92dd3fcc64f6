/*
 * Exercises MainActivity's class tab and the class screens reached from it against the test
 * backend, mostly as the class adviser and, for the no-class case, as the principal. classTab logs
 * in, opens the second bottom-bar item and keeps the ClassFragment's view in tab. menu, tapRow and
 * tap then open the screens whose intents next() starts. Rows are read by building each adapter
 * view off screen and laying it out 720 pixels wide, so the checks do not depend on which rows are
 * drawn. loadMoreAfterAFailure compares a list paged through a lost connection with a freshly
 * opened copy of the same screen.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.classs.AbnormalRecordActivity;
import com.callevel.eduhadoop.school.activity.classs.AttendanceActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassScoreDetailActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassScoreListActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassTimeTableActivity;
import com.callevel.eduhadoop.school.activity.classs.DormAttendanceActivity;
import com.callevel.eduhadoop.school.activity.classs.GateAttendanceActivity;
import com.callevel.eduhadoop.school.activity.classs.GradeDetailsActivity;
import com.callevel.eduhadoop.school.activity.classs.MyTimeTableActivity;
import com.callevel.eduhadoop.school.activity.classs.NewStudentListActivity;
import com.callevel.eduhadoop.school.activity.classs.PublishEvaluateActivity;
import com.callevel.eduhadoop.school.activity.classs.StudentDetailActivity;
import com.callevel.eduhadoop.school.activity.classs.StudentListActivity;
import com.callevel.eduhadoop.school.activity.home.AddressBookActivity;
import com.callevel.eduhadoop.school.activity.home.AttendanceDetailsActivity;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.school.fragment.main.ClassFragment;
import com.callevel.eduhadoop.widget.BottomBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Issue 5: the 班级 tab and its class screens, for the class chosen in MainActivity's drawer. */
public class ClassTabJobsTest extends AppTest {

    /**
     * This is the main screen of the current test. next() reads the screens started from it.
     */
    private MainActivity main;
    /**
     * This is the class tab's root view, kept so its grid and notice views can be found after
     * later steps.
     */
    private View tab;

    /** SPUtils and EventBus keep state across tests in one sandbox: start each test clean. */
    /** Logs in, opens the main screen and its 班级 tab. */
    private void classTab(String phone) {
        login(phone);
        main = open(MainActivity.class, new Intent());
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // Item 1 is the second tab.
        bar.getItem(1).performClick();
        // The first top-level fragment hosts the tabs in its child manager, and there the class
        // tab is tagged with its class name.
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().getFragments().get(0);
        tab = f.getChildFragmentManager().findFragmentByTag(ClassFragment.class.getName()).getView();
    }

    /** The adviser's 班级 tab once the first class, 一年级1班, has loaded. */
    private void adviserTab() {
        classTab(ADVISER);
        // The adviser's name in the header appears once the first class has loaded.
        waitForText(main, "班主任：王丽");
    }

    private <T extends Activity> T menu(String name, Class<T> cls) {
        // The menu grid is a list-like view, so menu entries are tapped as rows by their label.
        tapRow(tab.findViewById(R.id.gv), name);
        return next(main, cls);
    }

    /** The texts of every row of a list or grid (rows laid out, so nested lists show theirs). */
    private static List<String> rows(AdapterView<?> lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, not taken from the screen, so rows
            // scrolled out of view are read too.
            View v = lv.getAdapter().getView(i, null, lv);
            // The width is exactly 720 pixels. A height spec of 0 is UNSPECIFIED, so a row grows
            // to its full height and nested lists lay out all their items.
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
            // Laying the row out gives nested views their sizes, so Screens.texts can read them.
            v.layout(0, 0, 720, v.getMeasuredHeight());
            out.addAll(Screens.texts(v));
        }
        return out;
    }

    private static void waitForRows(AdapterView<?> lv, String text) {
        try {
            Screens.waitFor(() -> rows(lv).contains(text));
        } catch (AssertionError e) {
            // On timeout, the message lists the rows actually there, which the plain wait would
            // not show.
            throw new AssertionError("no row " + text + " in " + rows(lv));
        }
    }

    /** Taps the first row of a list or grid that shows the text. */
    private static void tapRow(AdapterView<?> lv, String text) {
        // The rows may still be loading, so this waits before looking for an index.
        waitForRows(lv, text);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (Screens.texts(v).contains(text)) {
                // The guard needs 600 ms since the last click, just as a plain tap does.
                idle();
                // The click passes the freshly built row view and its position. Listeners that
                // read the item by position get the matching row.
                lv.performItemClick(v, i, i);
                Screens.waitFor(() -> true);
                // Only the first matching row is tapped. waitForRows has already failed the test
                // if none matched.
                return;
            }
        }
    }

    /** A guarded click (DoubleUtils): half a second after the last one. */
    private static void tap(View v) {
        // A click within the guard's interval would be dropped without any error, so the looper is
        // advanced first.
        idle();
        v.performClick();
        Screens.waitFor(() -> true);
    }

    private static void idle() {
        // 600 ms of looper time is more than the guard's interval of half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Leaves the screen as the system does (paused, stopped, destroyed, its window gone), running nothing else. */
    private static void leave(Activity a) {
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(a);
        screen.callActivityOnStop(a);
        screen.callActivityOnDestroy(a);
        // Removing the decor view detaches the screen's views, as happens once a closed screen's
        // window goes.
        a.getWindowManager().removeViewImmediate(a.getWindow().peekDecorView());
    }

    /**
     * Page 1 shown, a load-more on a lost connection, then one online: the list holds the first two
     * pages, none skipped, as the same screen opened anew holds them after one load-more.
     */
    private void loadMoreAfterAFailure(Activity screen) {
        ListView lv = screen.findViewById(R.id.lv);
        SmartRefreshLayout layout = screen.findViewById(R.id.refreshLayout);
        // Page 1 holds 10 rows.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 10);
        // One load-more fails with the connection lost, then another runs with it back.
        loadMoreAfterALostPage(layout);
        // A second copy of the screen is opened with the same intent, so it asks for the same
        // list.
        Activity fresh = open(screen.getClass(), screen.getIntent());
        ListView pages = fresh.findViewById(R.id.lv);
        Screens.waitFor(() -> pages.getAdapter().getCount() == 10);
        ((SmartRefreshLayout) fresh.findViewById(R.id.refreshLayout)).autoLoadMore();
        // After one good load-more, the fresh copy holds pages 1 and 2.
        Screens.waitFor(() -> pages.getAdapter().getCount() > 10);
        try {
            // If the failed attempt had still moved the page on, the first list would hold rows
            // 1-10 and 21-30 against the fresh 1-20, and these rows would differ.
            Screens.waitFor(() -> rows(lv).equals(rows(pages)));
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(lv) + " instead of " + rows(pages));
        }
    }

    /** Turns the wheels of the picker on screen to these rows and presses its 确定. */
    private static void pick(int... rows) {
        // The picker is the latest dialog, and its wheels are searched from the window's decor
        // view.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected depth-first, so index 0 is the first in layout order, for a date
        // that is the year.
        wheels(root, wheels);
        // Wheels beyond the given rows keep their values, as when only year and month are set.
        for (int i = 0; i < rows.length; i++) wheels.get(i).setValue(rows[i]);
        tap(root.findViewWithTag("submit"));
    }

    /**
     * This walks the tree depth-first and adds each NumberPicker in layout order, without looking
     * inside a picker's own children.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Today plus the months and days given. */
    private static Calendar cal(int months, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // The month is added before the day, and Calendar clamps the day. For example, one month
        // back from 31 March gives the last day of February.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** A date picker's wheels (year, month, day) for that day. */
    private static int[] date(int months, int days) {
        Calendar c = cal(months, days);
        // The wheels count years from 1900, months from 0 and days from row 0 for day 1. For
        // example, 5 March 2024 gives {124, 2, 4}.
        return new int[]{c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1};
    }

    private static String day(int months, int days, String pattern) {
        // Locale.US keeps the digits Western, to match what the screens show.
        return new SimpleDateFormat(pattern, Locale.US).format(cal(months, days).getTime());
    }

    @Test
    public void classTabShowsChosenClassNoticesAndCounts() {
        adviserTab();
        waitForText(main, "一年级1班");
        waitForText(main, "人数：12人");
        waitForText(main, "班级通知1：明天穿校服");
        // unread 请假审批 (4) and 家长留言 (12) on the grid, their total on the tab's badge
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // The badge shows 4 + 12 = 16, the total of the two unread counts.
        Screens.waitFor(() -> Screens.texts(bar.getItem(1)).contains("16"));
        AdapterView<?> gv = tab.findViewById(R.id.gv);
        assertTrue(rows(gv).toString(), rows(gv).containsAll(List.of("请假审批", "4", "家长留言", "12")));
        // a RedEvent puts a red dot on 班级成绩; status 1 takes it off
        EventBus.getDefault().post(new RedEvent(1, 0));
        // Grid position 2 is the third entry, the one the red dot belongs to.
        assertEquals(View.VISIBLE, gv.getAdapter().getView(2, null, gv).findViewById(R.id.redFlag).getVisibility());
        EventBus.getDefault().post(new RedEvent(1, 1));
        assertEquals(View.GONE, gv.getAdapter().getView(2, null, gv).findViewById(R.id.redFlag).getVisibility());
        // the board turns to the next notice after 5 s; a tap opens the one shown
        Screens.waitFor(() -> tab.findViewById(R.id.tvNotice2).getVisibility() == View.VISIBLE);
        tap(tab.findViewById(R.id.llNotice));
        Screens.waitFor(() -> { // the notice is fetched before its screen opens
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(NewsDetailsActivity.class.getName());
        });
        waitForText(next(main, NewsDetailsActivity.class), "班级通知2：周五家长会");
        // another class from the drawer; its adviser is someone else, so no 请假审批
        tap(tab.findViewById(R.id.llClass));
        // The class list is in the main screen's drawer, which the class header opened.
        tapRow(main.findViewById(R.id.lvClass), "一年级2班");
        waitForText(main, "班主任：吴娟");
        assertFalse(rows(gv).contains("请假审批"));
        // The badge now counts only the 12 messages.
        assertEquals("[班级, 12]", Screens.texts(bar.getItem(1)).toString());
    }

    @Test
    public void noticeBoardStopsWithTheClosedTab() {
        adviserTab();
        waitForText(main, "班级通知1：明天穿校服");
        View second = tab.findViewById(R.id.tvNotice2);
        // Nothing else is run before the check, so a timer still pending would show up later.
        leave(main);
        Screens.waitFor(() -> true);
        // This is the notice board's state at the moment the screen closed.
        int shown = second.getVisibility();
        long end = System.currentTimeMillis() + 6000; // longer than a turn of the board
        // The wait runs on wall-clock time, not looper time.
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        // An unchanged visibility means the board's timer stopped along with the screen.
        assertEquals(shown, second.getVisibility());
    }

    @Test
    public void classTabWorksWithItsViewMadeAgain() {
        adviserTab();
        FragmentManager fm = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        Fragment classTab = fm.findFragmentByTag(ClassFragment.class.getName());
        // Detaching and attaching again destroys the tab's view and creates a new one, as when the
        // tab is left and reopened.
        fm.beginTransaction().detach(classTab).commitNow();
        fm.beginTransaction().attach(classTab).commitNow();
        AdapterView<?> gv = classTab.getView().findViewById(R.id.gv);
        // The event must reach the grid of the new view, not the discarded one.
        EventBus.getDefault().post(new RedEvent(1, 0));
        assertEquals(View.VISIBLE, gv.getAdapter().getView(2, null, gv).findViewById(R.id.redFlag).getVisibility());
    }

    @Test
    public void withoutAClassTheTabAsksToChooseOne() {
        Constant.NOW_CLASS_ID = "101"; // left by an earlier login in this process
        classTab(PRINCIPAL);
        // The principal has no class, so the stale id is cleared once the tab has loaded.
        Screens.waitFor(() -> Constant.NOW_CLASS_ID.isEmpty());
        tap(tab.findViewById(R.id.llClass));
        // The drawer says there is no class to choose.
        waitForText(main, "暂无班级");
        tap(tab.findViewById(R.id.tvStudentList));
        // Without a class, the student list is refused with a toast.
        assertEquals("请先选择班级", Screens.toast());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Tapping a grid entry without a class starts no screen.
        tapRow(tab.findViewById(R.id.gv), "班级成绩");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void studentListProfileScoresAndAComment() {
        adviserTab();
        tap(tab.findViewById(R.id.tvStudentList));
        StudentListActivity list = next(main, StudentListActivity.class);
        ListView lv = list.findViewById(R.id.lv);
        // The row is tapped only after the list has loaded, so the header counts below are filled
        // by then.
        tapRow(lv, "梁秀");
        // The header shows 12 students, 1 of them on leave.
        assertEquals("12", text(list, R.id.tvTotalNum));
        assertEquals("1", text(list, R.id.tvLeaveNum));
        StudentDetailActivity detail = next(list, StudentDetailActivity.class);
        waitForText(detail, "学号：2024101001");
        // the latest exam (期中考试): total, average, class and grade rank
        waitForText(detail, "286");
        assertEquals("[71.5, 5, 9]", List.of(text(detail, R.id.tvAvgScore), text(detail, R.id.tvClassRanking),
                text(detail, R.id.tvGradeRanking)).toString());
        ListView comments = detail.findViewById(R.id.lv);
        // Comments come 10 per page, and one load-more brings the total of 12.
        Screens.waitFor(() -> comments.getAdapter().getCount() == 10);
        ((SmartRefreshLayout) detail.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> comments.getAdapter().getCount() == 12);
        tap(detail.findViewById(R.id.btEvaluate));
        PublishEvaluateActivity evaluate = next(detail, PublishEvaluateActivity.class);
        assertEquals("梁秀", text(evaluate, R.id.tvName));
        // Whitespace-only content is refused, as it counts as empty.
        type(evaluate, R.id.etContent, "  ");
        tap(evaluate.findViewById(R.id.tvSub));
        Screens.waitFor(() -> "请先输入评价内容".equals(Screens.toast()));
        type(evaluate, R.id.etContent, "本周进步很大");
        tap(evaluate.findViewById(R.id.tvSub));
        // A successful submit closes the form.
        Screens.waitFor(evaluate::isFinishing);
        // The student's screen, still open, shows the new comment without being reopened.
        waitForRows(comments, "本周进步很大");
        // The new comment is listed before an older one.
        assertTrue(rows(comments).indexOf("本周进步很大") < rows(comments).indexOf("学习认真，积极向上。"));
    }

    @Test
    public void classScoresPerSubjectSortedAndAStudentsReport() {
        adviserTab();
        ClassScoreListActivity exams = menu("班级成绩", ClassScoreListActivity.class);
        ListView lv = exams.findViewById(R.id.lv);
        waitForRows(lv, "期中考试");
        loadMoreAfterAFailure(exams);
        // The exam list holds 12 exams in all.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 12);
        tapRow(lv, "期中考试");
        ClassScoreDetailActivity detail = next(exams, ClassScoreDetailActivity.class);
        // A one-element array lets the lambda below hand out the page it found.
        AdapterView<?>[] page = new AdapterView<?>[1];
        // A subject's page and its list only exist once the pager has made them, so this polls
        // until subject 1's list shows students.
        Screens.waitFor(() -> (page[0] = page(detail, "1")) != null && rows(page[0]).contains("冯秀"));
        assertEquals(List.of("语文", "数学", "英语", "科学"), Screens.texts(detail.findViewById(R.id.rv)));
        // The list's first item is the header with the class counts.
        View head = ((ListView) page[0]).getAdapter().getView(0, null, page[0]);
        // The header shows 12 examined, 6 passed and an average of 64.7.
        assertEquals("[12, 6, 64.7]", List.of(text(head, R.id.tvTotalNum), text(head, R.id.tvPassNum),
                text(head, R.id.tvAvgScore)).toString());
        // Each student's name is followed by their score.
        assertEquals(List.of("冯秀", "98分"), rows(page[0]).subList(rows(page[0]).indexOf("冯秀"), rows(page[0]).indexOf("冯秀") + 2));
        // low to high
        tap(head.findViewById(R.id.tvOrder));
        // Row 1 of the order picker sorts low to high.
        pick(1);
        Screens.waitFor(() -> rows(page[0]).indexOf("谢霞明") < rows(page[0]).indexOf("冯秀"));
        // 学生成绩单: a keyword finds the student, whose report opens
        tap(detail.findViewById(R.id.tvRight));
        NewStudentListActivity students = next(detail, NewStudentListActivity.class);
        ListView slv = students.findViewById(R.id.lv);
        waitForRows(slv, "谢霞明");
        // The student list is paged the same way as the other lists.
        loadMoreAfterAFailure(students);
        type(students, R.id.etSearch, "梁");
        tap(students.findViewById(R.id.tvSearch));
        // The keyword search leaves out students whose names do not match.
        Screens.waitFor(() -> !rows(slv).contains("谢霞明"));
        tapRow(slv, "梁秀");
        GradeDetailsActivity report = next(students, GradeDetailsActivity.class);
        waitForText(report, "梁秀 : 67分");
        assertEquals("[286, 71.5, 5, 9]", List.of(text(report, R.id.tvAllGrade), text(report, R.id.tvAverage),
                text(report, R.id.tvClassRank), text(report, R.id.tvGradeRank)).toString());
        waitForText(report, "65.3");
        // every subject she is examined in has its tab
        ViewGroup tabs = report.findViewById(R.id.rv);
        assertEquals(List.of("语文", "数学", "英语", "科学"), Screens.texts(tabs));
        // The fourth tab is the last subject.
        tap(tabs.getChildAt(3));
        waitForText(report, "梁秀 : 52分");
        // leaving the report while a subject's score loads closes its loading dialog
        GradeDetailsActivity again = open(GradeDetailsActivity.class, report.getIntent());
        ViewGroup againTabs = again.findViewById(R.id.rv);
        // This waits until the reopened report has all four subject tabs.
        Screens.waitFor(() -> Screens.texts(againTabs).size() == 4);
        // This passes the click guard without running anything after the click.
        idle();
        // performClick is used without tap's wait, so the subject's request is still pending and
        // its loading dialog still showing.
        againTabs.getChildAt(3).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        leave(again);
        // Closing the screen also closed its loading dialog.
        assertFalse(loading.isShowing());
    }

    /** The list of the subject's page, once the page is made. */
    private static AdapterView<?> page(Activity a, String subjectId) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // This returns the list of the first made page whose arguments name the subject, or
            // null while no such page exists.
            if (f.getView() != null && subjectId.equals(f.getArguments().getString("subjectId"))) return f.getView().findViewById(R.id.lv);
        }
        return null;
    }

    private static String text(View v, int id) {
        // This reads a TextView under any view, such as a list's header row, and not only under an
        // activity.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void classTimetableByWeekdayAndMyTimetable() {
        adviserTab();
        String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday, so minus 1 indexes the array, which starts on
        // Sunday.
        String today = names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        boolean tuesday = today.equals("星期二");
        ClassTimeTableActivity table = menu("班级课表", ClassTimeTableActivity.class);
        // The class timetable opens on today's weekday.
        assertEquals(today, text(table, R.id.tvWeek));
        // another weekday: Tuesday, or Wednesday when today is Tuesday
        tap(table.findViewById(R.id.tvWeek));
        // Judging from the expected labels, the picker's rows start on Monday, so row 1 is Tuesday
        // and row 2 is Wednesday.
        pick(tuesday ? 2 : 1);
        assertEquals(tuesday ? "星期三" : "星期二", text(table, R.id.tvWeek));
        ListView lv = table.findViewById(R.id.lv);
        waitForRows(lv, "第6节");
        // These are the three texts of one lesson: period, subject and teacher, ending at the
        // teacher's name.
        List<String> lesson = rows(lv).subList(rows(lv).indexOf("李强") - 2, rows(lv).indexOf("李强") + 1);
        assertEquals(List.of(tuesday ? "第3节" : "第4节", "数学", "李强"), lesson);
        // a day that fails to load shows no lessons, not those of the day before
        boolean thursday = today.equals("星期四");
        offline(() -> {
            tap(table.findViewById(R.id.tvWeek));
            // Row 3 is Thursday and row 4 is Friday, again skipping today.
            pick(thursday ? 4 : 3);
        });
        // The weekday label changes even though that day's lessons failed to load.
        assertEquals(thursday ? "星期五" : "星期四", text(table, R.id.tvWeek));
        // The list is emptied rather than left showing the previous day.
        assertEquals(List.of(), rows(lv));
        // 我的课表: the teacher's lessons of that day in both classes
        tap(table.findViewById(R.id.tvRight));
        MyTimeTableActivity mine = next(table, MyTimeTableActivity.class);
        // The teacher's own timetable starts from today, not from the weekday picked on the class
        // timetable.
        assertEquals(today, text(mine, R.id.tvWeek));
        tap(mine.findViewById(R.id.tvWeek));
        pick(tuesday ? 2 : 1);
        ListView mlv = mine.findViewById(R.id.lv);
        waitForRows(mlv, "一年级2班");
        // The first lesson of the day belongs to the first class; rows of the second class follow.
        assertEquals(List.of(tuesday ? "第2节" : "第3节", "语文", "一年级1班"), rows(mlv).subList(0, 3));
    }

    @Test
    public void gateAttendanceHeaderRecordsAnomaliesAndAMonthOfEvents() {
        adviserTab();
        AttendanceActivity attendance = menu("班级考勤", AttendanceActivity.class);
        tap(attendance.findViewById(R.id.llGateAttendance));
        GateAttendanceActivity gate = next(attendance, GateAttendanceActivity.class);
        ListView lv = gate.findViewById(R.id.lv);
        waitForRows(lv, "离校");
        // today: 12 students, 8 in school, 3 gone out, 1 on leave
        assertEquals("[1班, 12, 8, 3, 1]", List.of(text(gate, R.id.tvClass), text(gate, R.id.tvTotalNum),
                text(gate, R.id.tvAccessedNum), text(gate, R.id.tvUnAccessNum), text(gate, R.id.tvLearnNum)).toString());
        // The first row shows the student, the gate, today's time and the direction of the event.
        assertEquals(List.of("刘静", "东门", day(0, 0, "yyyy-MM-dd") + " 16:42", "离校"), rows(lv).subList(0, 4));
        loadMoreAfterAFailure(gate);
        // The list ends with two pages of 10 rows.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 20);
        // 异常记录, then only yesterday's
        tap(gate.findViewById(R.id.tvRight));
        AbnormalRecordActivity abnormal = next(gate, AbnormalRecordActivity.class);
        ListView alv = abnormal.findViewById(R.id.lv);
        waitForRows(alv, "梁秀");
        loadMoreAfterAFailure(abnormal);
        tap(abnormal.findViewById(R.id.tvDate));
        // date(0, -1) turns the year, month and day wheels to yesterday.
        pick(date(0, -1));
        Screens.waitFor(() -> !rows(alv).contains("梁秀"));
        // Yesterday has 4 anomalies, none of them for the student shown before.
        assertEquals(4, alv.getAdapter().getCount());
        assertTrue(rows(alv).contains("异常推送时间：" + day(0, -1, "yyyy-MM-dd") + " 08:30"));
        tapRow(alv, "冯秀");
        AttendanceDetailsActivity events = next(abnormal, AttendanceDetailsActivity.class);
        waitForText(events, "冯秀");
        // this month's in/out events grouped by day, then last month's
        ListView elv = events.findViewById(R.id.lv);
        // Events are grouped under day headings in MM-dd format, the first for today.
        waitForRows(elv, day(0, 0, "MM-dd"));
        assertTrue(rows(elv).containsAll(List.of("07:27", "进校")));
        tap(events.findViewById(R.id.tvDate));
        int[] lastMonth = date(-1, 0);
        // Only the year and month wheels are turned, since the screen shows a whole month.
        pick(lastMonth[0], lastMonth[1]);
        assertEquals(day(-1, 0, "yyyy-MM"), text(events, R.id.tvDate));
        // Last month's events include the 15th.
        waitForRows(elv, day(-1, 0, "MM") + "-15");
        // Today's heading is gone, so the list was replaced, not added to.
        assertFalse(rows(elv).contains(day(0, 0, "MM-dd")));
    }

    @Test
    public void dormAttendanceOpensABoardersEvents() {
        adviserTab();
        AttendanceActivity attendance = menu("班级考勤", AttendanceActivity.class);
        tap(attendance.findViewById(R.id.llDormAttendance));
        DormAttendanceActivity dorm = next(attendance, DormAttendanceActivity.class);
        ListView lv = dorm.findViewById(R.id.lv);
        waitForRows(lv, "归寝");
        // All 4 boarders are back in the dormitory, none are missing and none are on leave.
        assertEquals("[4, 4, 0, 0]", List.of(text(dorm, R.id.tvTotalNum), text(dorm, R.id.tvAccessedNum),
                text(dorm, R.id.tvUnAccessNum), text(dorm, R.id.tvLearnNum)).toString());
        // The first row shows the student and the dormitory building.
        assertEquals(List.of("刘静", "1号宿舍楼"), rows(lv).subList(0, 2));
        loadMoreAfterAFailure(dorm);
        tapRow(lv, "刘静");
        AttendanceDetailsActivity events = next(dorm, AttendanceDetailsActivity.class);
        waitForText(events, "寄宿生");
        waitForRows(events.findViewById(R.id.lv), "出宿舍");
        // The boarder's events for today include the evening check into the dormitory.
        assertTrue(rows(events.findViewById(R.id.lv)).containsAll(List.of(day(0, 0, "MM-dd"), "21:12", "进宿舍")));
    }

    @Test
    public void classTeachersListAndACallToOne() {
        adviserTab();
        // With the permission granted, tapping a teacher places the call at once instead of asking
        // for the permission.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        AddressBookActivity book = menu("老师通讯", AddressBookActivity.class);
        ListView lv = book.findViewById(R.id.lv);
        waitForRows(lv, "何慧");
        // The class has 5 teachers.
        assertEquals(5, lv.getAdapter().getCount());
        assertTrue(rows(lv).containsAll(List.of("王丽", "语文老师", "李强", "数学老师")));
        // The class teacher list has no search bar.
        assertEquals(View.GONE, book.findViewById(R.id.llSearch).getVisibility());
        tapRow(lv, "李强");
        Intent call = shadowOf(book).getNextStartedActivity();
        // A direct call intent is started, not the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }
}
