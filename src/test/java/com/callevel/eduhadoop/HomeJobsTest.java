/*
 * Drives the main screen's 首页 tab under Robolectric, and the screens reached from its shortcut
 * grid, banner, notice and news lists, checking shown texts, started intents and stored data. Each
 * case logs in as a role through home(), which opens MainActivity and returns the nested
 * HomeFragment's view. Taps then go through helpers that first advance the main looper 600 ms so
 * the click guard lets them through. Picker and confirm dialogs are driven by waiting for the
 * latest showing dialog that has a 确定 button, setting NumberPicker values and pressing it. Some
 * cases change server state directly over OkHttp before a refresh, and the shared `main` field is
 * the source activity that next() reads started screens from.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.activity.publics.NewsSearchActivity;
import com.callevel.eduhadoop.activity.publics.NoticeActivity;
import com.callevel.eduhadoop.activity.publics.NoticeDetailActivity;
import com.callevel.eduhadoop.activity.publics.NoticeSearchActivity;
import com.callevel.eduhadoop.activity.publics.WebActivity;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.AdjustMenuBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.home.*;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.EditFastMenuAdapter;
import com.callevel.eduhadoop.school.fragment.main.HomeFragment;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs of the main screen's 首页 tab and of the screens its shortcuts open. */
public class HomeJobsTest extends AppTest {
    /**
     * Reassigned by every home() call, so next(main, ...) always reads from the most recently
     * opened main screen.
     */
    private MainActivity main;

    /**
     * Waits for the first notice title because that text only appears once the home tab has loaded
     * its data. HomeFragment is not top-level: it is looked for among the child fragments of each
     * top-level fragment, and the first one found gives the returned view.
     */
    private View home(String phone) {
        login(phone);
        main = open(MainActivity.class, new Intent());
        waitForText(main, "通知公告1：关于假期安排的通知");
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof HomeFragment) return c.getView();
        throw new AssertionError("no home tab");
    }

    /** The texts of every row of a list or grid, in order. */
    private static List<String> rows(AdapterView<?> lv) {
        // Each row view is built afresh with getView(i, null, lv), so the texts come from the
        // adapter's data, not from what is laid out. A tile with a badge gives two entries in
        // order, e.g. "我的请假" then "3".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.addAll(Screens.texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    /** Taps the first row of a list or grid that shows the text. */
    private static void tapRow(AdapterView<?> lv, String text) {
        // Lets the click guard's interval pass since the previous tap before clicking.
        idle(600);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (Screens.texts(v).contains(text)) {
                // The freshly built row view is passed with its position as both position and id;
                // only the first matching row is clicked.
                lv.performItemClick(v, i, i);
                Screens.waitFor(() -> true);
                return;
            }
        }
        // Lists every row's texts so a failure shows what the list held.
        throw new AssertionError("no row " + text + " in " + rows(lv));
    }

    /** A click after the click guard's interval. */
    private static void tap(View v) {
        idle(600);
        v.performClick();
        Screens.waitFor(() -> true);
    }

    /**
     * Advances Robolectric's paused main-looper clock, running any tasks that fall due within that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses the button with the text in the latest dialog (pickers' and CustomDialog's 确定), once it shows. */
    private static void press(String text) {
        tap(find(shown().getWindow().getDecorView(), text));
    }

    /** The latest dialog once it shows with its buttons (HTTP answers open some pickers). */
    private static Dialog shown() {
        // Requires the dialog to be showing and to hold a 确定 button, so an older dismissed dialog,
        // or a picker still waiting on its HTTP data, does not count.
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), "确定") != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for a TextView (buttons included, as they extend TextView) whose text
     * equals the string exactly; the first match in child order wins, null if none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Relies on the picker dialog's layout: the content view's first child is the root, and the
     * root's second child holds the wheels in order, so i = 0 is the leftmost wheel.
     */
    private static NumberPicker wheel(int i) {
        Dialog picker = shown();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(i);
    }

    /** Turns the latest picker's first wheel to the row and confirms. */
    private static void pick(int row) {
        wheel(0).setValue(row);
        press("确定");
    }

    /** The editor's cell showing the menu name (the grid laid out first). */
    private static View cell(RecyclerView rv, String name) {
        // Cells exist only after measure and layout, so the grid is measured 720 px wide and with
        // unbounded height, which lets items past a screen's height be bound too, then laid out at
        // the measured height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        // Returns the laid-out child whose texts include the name anywhere, e.g. a cell whose
        // texts hold both the menu name and its edit label.
        for (int i = 0; i < rv.getChildCount(); i++) if (Screens.texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        throw new AssertionError("no " + name + " in " + Screens.texts(rv));
    }

    /**
     * The editor is reached through the grid tile 添加快捷, which stays on the bar even with no saved
     * shortcuts.
     */
    private EditFastMenuListActivity editor(View home) {
        tapRow(home.findViewById(R.id.gv), "添加快捷");
        return next(main, EditFastMenuListActivity.class);
    }

    /** Opens a menu the way a user reaches one that is not on the home bar: from the shortcut editor. */
    private <T extends Activity> T menu(String name, Class<T> cls) {
        // Opens a new ADVISER main screen on each call; only moreRv is searched, so the name must
        // be one not already on the home bar.
        EditFastMenuListActivity ed = editor(home(ADVISER));
        tap(cell(ed.findViewById(R.id.moreRv), name));
        return next(ed, cls);
    }

    @Test
    public void homeTabShowsBannerShortcutsNoticesNewsAndUnreadCounts() throws Exception {
        // The grid lists each shortcut name followed by its unread count where it has one, with
        // 添加快捷 last; the local auth record keeps the bar's menu ids as one comma-separated string.
        View home = home(ADVISER);
        AdapterView<?> gv = home.findViewById(R.id.gv);
        Screens.waitFor(() -> rows(gv).contains("设备报修"));
        assertEquals(Arrays.asList("在线课堂", "我的考勤", "我的请假", "3", "办公通讯", "文件接收", "5", "购置申请", "3",
                "设备报修", "4", "添加快捷"), rows(gv));
        assertEquals("368,250,251,252,253,254,255", new DBAdapter().getAuthDataByUid().getHomeids());
        // The "15" matches the sum of the grid badges, 3 + 5 + 3 + 4 = 15; reading one leave later
        // lowers both it and the 我的请假 badge by one.
        assertTrue(texts(main).containsAll(Arrays.asList("首页", "15", "校园新闻：读书月启动（3）")));
        // the banner's page opens its link
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // The banner's pager is the banner view's first child; tapping its first page must start
        // WebActivity with that page's link as the url extra.
        tap(banner.getChildAt(0));
        // getNextStartedActivity removes the intent it returns, so later checks only see screens
        // started after this point.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/banner/0", web.getStringExtra("url"));
        tapRow(home.findViewById(R.id.lvNotice), "通知公告2：教职工会议通知");
        // The detail header carries yesterday's date, built with LocalDate, whose toString is
        // yyyy-MM-dd.
        waitForText(next(main, NoticeDetailActivity.class), "发布人:陈明   发布时间:" + LocalDate.now().minusDays(1) + " 09:00:00");
        tapRow(home.findViewById(R.id.lv), "校园新闻：科技节开幕（2）");
        waitForText(next(main, NewsDetailsActivity.class), "校园新闻：科技节开幕（2）");
        // a leave read elsewhere: pull to refresh reloads the counts
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(backend.getBaseUrl() + "/oaapi/app/oa/getLeaveInfo/900")
                .header("API-User-Token", SPUtils.getInstance().getString("token")).build()).execute().close();
        ((SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        // The server now has one leave fewer unread, so the refreshed total reads 14.
        Screens.waitFor(() -> texts(main).contains("14"));
        assertTrue(rows(gv).containsAll(Arrays.asList("我的请假", "2")));
    }

    @Test
    public void safetyCheckInIsStoredAndShowsSafe() {
        // Tapping the safety icon asks for confirmation; after 确定 the icon's drawable switches to
        // the safe_over resource.
        View home = home(ADVISER);
        ImageView ivSafe = home.findViewById(R.id.ivSafe);
        tap(ivSafe);
        press("确定");
        Screens.waitFor(() -> shadowOf(ivSafe.getDrawable()).getCreatedFromResId() == R.mipmap.safe_over);
        // the next start asks the server and shows it checked in; a tap no longer asks again
        ImageView again = home(ADVISER).findViewById(R.id.ivSafe);
        Screens.waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.mipmap.safe_over);
        // Kept to compare by identity: if the second tap opened a confirmation, the latest dialog
        // would be a different object.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(again);
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void everyShortcutOpensItsScreen() {
        // The first seven names are the ADVISER's saved shortcuts, shown in mineRv; the rest sit
        // in moreRv. 请假审批 and 购置审批 open the same activities as 我的请假 and 购置申请.
        EditFastMenuListActivity ed = editor(home(ADVISER));
        Object[][] screens = {{"在线课堂", ChooseGradeActivity.class}, {"我的考勤", MyAttendanceActivity.class},
                {"我的请假", MyleaveActivity.class}, {"办公通讯", AddressBookActivity.class}, {"文件接收", FileListActivity.class},
                {"购置申请", PurchaseActivity.class}, {"设备报修", RepairsActivity.class}, {"学校课表", TimetableActivity.class},
                {"我的课表", com.callevel.eduhadoop.school.activity.classs.MyTimeTableActivity.class},
                {"校车考勤", CarRecordsActivity.class}, {"出入记录", AccessRecordActivity.class}, {"请假审批", MyleaveActivity.class},
                {"学生奖惩", StudentAwardActivity.class}, {"卡务查询", CardEnquiryActivity.class},
                {"保安档案", SecurityArchivesActivity.class}, {"购置审批", PurchaseActivity.class}};
        for (Object[] s : screens) {
            // Arrays.asList(...).indexOf finds each row by identity, since arrays use identity
            // equals, giving its position: 设备报修 at index 6 uses mineRv, 学校课表 at 7 uses moreRv.
            RecyclerView rv = ed.findViewById(Arrays.asList(screens).indexOf(s) < 7 ? R.id.mineRv : R.id.moreRv);
            tap(cell(rv, (String) s[0]));
            // Robolectric only records the start, so the editor stays current and each turn reads
            // the intent from its own tap.
            Intent started = shadowOf(ed).getNextStartedActivity();
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), started.getComponent().getClassName());
            // The approval menus must carry type 2; the default 0 makes a missing extra fail.
            if (s[0].equals("请假审批") || s[0].equals("购置审批")) assertEquals(2, started.getIntExtra("type", 0));
        }
    }

    @Test
    public void editedShortcutsAreSavedAndTheHomeBarFollows() {
        // Steps: enter edit mode, try to add an eighth menu, remove one, add another, move it to
        // the front, then press 完成 to save.
        View home = home(ADVISER);
        EditFastMenuListActivity ed = editor(home);
        RecyclerView mine = ed.findViewById(R.id.mineRv);
        RecyclerView more = ed.findViewById(R.id.moreRv);
        tap(ed.findViewById(R.id.tvRight));
        assertEquals("完成", text(ed, R.id.tvRight));
        tap(cell(more, "学校课表").findViewById(R.id.tvEdit));
        // The bar already holds seven shortcuts, so adding 学校课表 is refused with this toast.
        assertEquals("首页最多添加7个菜单", Screens.toast());
        tap(cell(mine, "在线课堂").findViewById(R.id.tvEdit));
        // With 在线课堂 removed there is room; 学校课表 is added at the end of mineRv, index 6, which
        // onMoveItem(6, 0) then moves to the front.
        tap(cell(more, "学校课表").findViewById(R.id.tvEdit));
        // a drag to the front (the drag manager moves the item in the adapter)
        WrapperAdapterUtils.findWrappedAdapter(mine.getAdapter(), EditFastMenuAdapter.class).onMoveItem(6, 0);
        // Pressing 完成 saves, and the open home grid already shows the new order without reopening
        // the main screen.
        tap(ed.findViewById(R.id.tvRight));
        List<String> bar = Arrays.asList("学校课表", "我的考勤", "我的请假", "办公通讯", "文件接收", "购置申请", "设备报修", "添加快捷");
        // All-digit texts are unread badges; filtering them leaves only the menu names in bar
        // order.
        assertEquals(bar, rows(home.findViewById(R.id.gv)).stream().filter(t -> !t.matches("\\d+")).collect(java.util.stream.Collectors.toList()));
        // kept in the local table: the next start shows the same bar
        AdapterView<?> gv = home(ADVISER).findViewById(R.id.gv);
        // The new main screen must build the same bar from the locally kept ids.
        Screens.waitFor(() -> rows(gv).contains("学校课表"));
        assertEquals(bar, rows(gv).stream().filter(t -> !t.matches("\\d+")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void withoutSavedShortcutsTheHomeBarKeepsTheAddTile() {
        View home = home(ADVISER);
        // With the local auth record deleted, posting AdjustMenuBean makes the home tab rebuild
        // its bar with only the add tile, which must still open the editor.
        new DBAdapter().delAuthDataByUid();
        EventBus.getDefault().post(new AdjustMenuBean());
        assertEquals(Arrays.asList("添加快捷"), rows(home.findViewById(R.id.gv)));
        editor(home);
    }

    @Test
    public void newsByLevelOpenAndSearchKeepsHistory() {
        // tvAll opens the news screen; its first page shows 家长开放日（16） but not 运动会圆满落幕（1）, which
        // appears only once the pager is on index 3.
        tap(home(ADVISER).findViewById(R.id.tvAll));
        NewsActivity news = next(main, NewsActivity.class);
        waitForText(news, "校园新闻：家长开放日（16）");
        assertFalse(texts(news).contains("校园新闻：运动会圆满落幕（1）"));
        ((ViewPager) news.findViewById(R.id.viewPager)).setCurrentItem(3);
        waitForText(news, "校园新闻：运动会圆满落幕（1）");
        tap(news.findViewById(R.id.ivRight));
        NewsSearchActivity search = next(news, NewsSearchActivity.class);
        // Searching with an empty keyword only shows a toast.
        tap(search.findViewById(R.id.ivSearch));
        assertEquals("请先输入搜索关键字！", Screens.toast());
        type(search, R.id.etSearch, "运动会");
        tap(search.findViewById(R.id.ivSearch));
        AdapterView<?> lv = search.findViewById(R.id.lv);
        Screens.waitFor(() -> rows(lv).contains("校园新闻：运动会圆满落幕（19）"));
        assertFalse(rows(lv).contains("校园新闻：运动会圆满落幕（13）"));
        tapRow(lv, "校园新闻：运动会圆满落幕（7）");
        waitForText(next(search, NewsDetailsActivity.class), "校园新闻：运动会圆满落幕（7）");
        // The search screen is reopened from the news screen; the keyword searched before must now
        // be in its history flow layout.
        tap(news.findViewById(R.id.ivRight));
        assertTrue(Screens.texts(next(news, NewsSearchActivity.class).findViewById(R.id.flow_layout)).contains("运动会"));
    }

    @Test
    public void schoolNewsPageLostToTheConnectionComesWithTheNextLoadMore() {
        tap(home(ADVISER).findViewById(R.id.tvAll));
        NewsActivity news = next(main, NewsActivity.class);
        ViewPager pager = news.findViewById(R.id.viewPager);
        pager.setCurrentItem(3);
        waitForText(news, "校园新闻：运动会圆满落幕（1）");
        // The fragment at pager index 3 holds the school news list that this case pages through.
        View school = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        AdapterView<?> lv = school.findViewById(R.id.lv);
        // The first load fills one page of 10 rows; after the lost page, the next load more must
        // still bring the rest, 15 rows in all, including row (11).
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(school.findViewById(R.id.refreshLayout));
        Screens.waitFor(() -> lv.getCount() == 15);
        assertTrue(rows(lv).contains("校园新闻：安全教育讲座（11）"));
    }

    @Test
    public void noticesPageSearchAndClearHistory() {
        // Notices load 10 at a time: a load more brings the total to 18, and row 18 opens its
        // detail.
        tap(home(ADVISER).findViewById(R.id.tvNotice));
        NoticeActivity notices = next(main, NoticeActivity.class);
        AdapterView<?> lv = notices.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == 10);
        ((SmartRefreshLayout) notices.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getCount() == 18);
        tapRow(lv, "通知公告18：教职工会议通知");
        waitForText(next(notices, NoticeDetailActivity.class), "通知公告18：教职工会议通知");
        tap(notices.findViewById(R.id.ivRight));
        NoticeSearchActivity search = next(notices, NoticeSearchActivity.class);
        type(search, R.id.etSearch, "防汛");
        tap(search.findViewById(R.id.ivSearch));
        AdapterView<?> found = search.findViewById(R.id.lv);
        // Searching 防汛 finds 4 notices, and the keyword is kept in the history.
        Screens.waitFor(() -> found.getCount() == 4);
        // the word is kept: the next search screen shows it; clearing empties it for good
        tap(notices.findViewById(R.id.ivRight));
        search = next(notices, NoticeSearchActivity.class);
        assertEquals(Arrays.asList("防汛"), Screens.texts(search.findViewById(R.id.flow_layout)));
        // ivDel asks for confirmation; after 确定 the history flow layout is empty.
        tap(search.findViewById(R.id.ivDel));
        press("确定");
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.flow_layout)).getChildCount());
        Dialog cleared = ShadowDialog.getLatestDialog();
        tap(search.findViewById(R.id.ivDel));
        // With the history empty, another ivDel tap must not show the dismissed confirmation
        // again.
        assertFalse(cleared.isShowing());
    }

    @Test
    public void officeAddressBookSearchesByNameAndCalls() {
        View home = home(ADVISER);
        // CALL_PHONE is granted up front so tapping a contact can start ACTION_CALL.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tapRow(home.findViewById(R.id.gv), "办公通讯");
        AddressBookActivity book = next(main, AddressBookActivity.class);
        AdapterView<?> lv = book.findViewById(R.id.lv);
        Screens.waitFor(() -> rows(lv).contains("李强"));
        type(book, R.id.etNewSearch, "王");
        // Searching 王 filters the list: 李强 goes and 王丽 stays; tapping her starts a call to her
        // tel: number.
        tap(book.findViewById(R.id.tvSearch));
        Screens.waitFor(() -> !rows(lv).contains("李强"));
        assertTrue(rows(lv).contains("王丽"));
        tapRow(lv, "王丽");
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void securityArchivesPageAndARowOpensItsDoorkeeper() {
        SecurityArchivesActivity list = menu("保安档案", SecurityArchivesActivity.class);
        AdapterView<?> lv = list.findViewById(R.id.lv);
        // 10 rows come first; the load more after the lost page brings the total to 13, and 韩霞's
        // row opens a detail with 门卫信息 and 入职年份.
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(list.findViewById(R.id.refreshLayout));
        Screens.waitFor(() -> lv.getCount() == 13);
        tapRow(lv, "韩霞");
        SecurityDetailActivity d = next(list, SecurityDetailActivity.class);
        waitForText(d, "韩霞");
        assertTrue(texts(d).containsAll(Arrays.asList("门卫信息", "出生年月", "保安", "入职年份")));
    }

    @Test
    public void aDoorkeeperSeesADoorkeeperWithoutEntryYear() {
        // The DOORKEEPER has 保安档案 on its own home grid; the detail shows the birth date and school
        // but no 入职年份 row.
        tapRow(home(DOORKEEPER).findViewById(R.id.gv), "保安档案");
        SecurityArchivesActivity list = next(main, SecurityArchivesActivity.class);
        AdapterView<?> lv = list.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == 10);
        tapRow(lv, "何超");
        SecurityDetailActivity d = next(list, SecurityDetailActivity.class);
        waitForText(d, "1980-03-10");
        assertTrue(texts(d).contains("启明实验学校"));
        assertFalse(texts(d).contains("入职年份"));
    }

    @Test
    public void schoolTimetableOfAClassAndWeekday() {
        TimetableActivity t = menu("学校课表", TimetableActivity.class);
        // Choosing a class before a grade is refused with a toast.
        tap(t.findViewById(R.id.rlClass));
        assertEquals("请先选择年级", Screens.toast());
        tap(t.findViewById(R.id.rlGrade));
        pick(0);
        tap(t.findViewById(R.id.rlClass));
        // With the first grade and class picked, the day's timetable lists 6 periods, each row
        // showing period, subject and teacher.
        pick(0);
        AdapterView<?> lv = t.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == 6);
        assertEquals(Arrays.asList("第1节", "英语", "周静杰"), Screens.texts(lv.getAdapter().getView(0, null, lv)));
        tap(t.findViewById(R.id.rlWeek));
        // Wheel row 2 selects 星期三, and the list reloads for that day.
        pick(2);
        assertEquals("星期三", text(t, R.id.tvWeekDay));
        Screens.waitFor(() -> Screens.texts(lv.getAdapter().getView(0, null, lv)).contains("何慧"));
    }

    @Test
    public void schoolBusLiveTripIsConfirmedAboardThenOff() throws Exception {
        CarRecordsActivity records = menu("校车考勤", CarRecordsActivity.class);
        AdapterView<?> lv = records.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == 10);
        // The live trip is among the first three rows, showing its plate and 进行中.
        assertTrue(rows(lv).subList(0, 3).containsAll(Arrays.asList("川A12345", "进行中")));
        tapRow(lv, "进行中");
        SchoolBusAttendanceActivity bus = next(records, SchoolBusAttendanceActivity.class);
        waitForText(bus, "确认全部上车");
        // Capacity 40, 9 aboard and 3 off for the live trip.
        assertEquals(Arrays.asList("40", "9", "3", "川A12345"), Arrays.asList(text(bus, R.id.tvMax), text(bus, R.id.tvCurrt),
                text(bus, R.id.tvGetOff), text(bus, R.id.tvCarNum)));
        AdapterView<?> riders = bus.findViewById(R.id.lv);
        Screens.waitFor(() -> riders.getCount() == 10);
        loadMoreAfterALostPage(bus.findViewById(R.id.refreshLayout));
        // The rider list loads 10 and then, after the lost page, 12 in all.
        Screens.waitFor(() -> riders.getCount() == 12);
        tap(bus.findViewById(R.id.btSub));
        // Confirming everyone aboard hides btSub until the refresh shows the next step.
        Screens.waitFor(() -> bus.findViewById(R.id.btSub).getVisibility() == View.GONE);
        // at school the riders swipe off at the bus's card reader; the screen reloads
        for (int student : new int[]{2, 3, 4, 6, 7, 8, 10, 11, 12}) {
            new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(backend.getBaseUrl()
                    + "/schoolapi/car/record/swipeCard/2600/" + student).build()).execute().close();
        }
        ((SmartRefreshLayout) bus.findViewById(R.id.refreshLayout)).autoRefresh();
        waitForText(bus, "确认全部下车");
        // The nine swipes add to the 3 already off: 3 + 9 = 12, and the button now reads 确认全部下车.
        assertEquals("12", text(bus, R.id.tvGetOff));
        tap(bus.findViewById(R.id.btSub));
        // peekNextStartedActivity leaves the intent in place, so next() can still take OkActivity
        // afterwards.
        Screens.waitFor(() -> shadowOf(bus).peekNextStartedActivity().getComponent().getClassName().equals(OkActivity.class.getName()));
        OkActivity ok = next(bus, OkActivity.class);
        assertTrue(texts(ok).contains("恭喜您已完成本班次跟车！"));
        // Once finished, the trip no longer shows 进行中 in the records list.
        Screens.waitFor(() -> !rows(lv).contains("进行中"));
        // an earlier finished trip has everyone off
        tapRow(lv, "川A12346");
        SchoolBusAttendanceActivity done = next(records, SchoolBusAttendanceActivity.class);
        // The earlier finished trip shows 4 off and 0 aboard.
        Screens.waitFor(() -> "4".equals(text(done, R.id.tvGetOff)));
        assertEquals("0", text(done, R.id.tvCurrt));
    }

    @Test
    public void gateRecordsOfAClassOpenAStudentsMonth() throws Exception {
        AccessRecordActivity a = menu("出入记录", AccessRecordActivity.class);
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh();
        assertEquals("请先选择年级", Screens.toast());
        tap(a.findViewById(R.id.tvGrade));
        pick(0);
        tap(a.findViewById(R.id.tvClass));
        pick(0);
        AdapterView<?> lv = a.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(a.findViewById(R.id.refreshLayout));
        Screens.waitFor(() -> lv.getCount() == 20);
        // the 11th row is the first of page 2 as the server lists it
        org.json.JSONObject first = new org.json.JSONObject(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.getBaseUrl() + "/doorapi/gate/log/logList/2/10?classId=101")
                .header("API-User-Token", SPUtils.getInstance().getString("token")).build()).execute().body().string())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        // The 11th row, index 10, must equal the first record of server page 2 (size 10) for class
        // 101, compared on its first three texts: name, gate name and time.
        assertEquals(Arrays.asList(first.getString("name"), first.getString("gateName"), first.getString("addTime")),
                Screens.texts(lv.getAdapter().getView(10, null, lv)).subList(0, 3));
        String name = Screens.texts(lv.getAdapter().getView(0, null, lv)).get(0);
        idle(600);
        // The click carries no view; only position 0 reaches the item listener.
        lv.performItemClick(null, 0, 0);
        AttendanceDetailsActivity d = next(a, AttendanceDetailsActivity.class);
        // The detail shows the student from the first row, with class 一年级1班 and a 进校 entry.
        waitForText(d, name);
        waitForText(d, "一年级1班");
        waitForText(d, "进校");
    }

    @Test
    public void cardEnquiryPageLostToTheConnectionComesWithTheNextLoadMore() {
        CardEnquiryActivity e = menu("卡务查询", CardEnquiryActivity.class);
        AdapterView<?> lv = e.findViewById(R.id.lv);
        // 10 rows first, 20 after the load more that follows the lost page; C00011 is among the
        // later ones.
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(e.findViewById(R.id.refreshLayout));
        Screens.waitFor(() -> lv.getCount() == 20);
        assertTrue(rows(lv).contains("C00011"));
    }

    @Test
    public void awardsPageLostToTheConnectionComesWithTheNextLoadMore() {
        StudentAwardActivity s = menu("学生奖惩", StudentAwardActivity.class);
        AdapterView<?> lv = s.findViewById(R.id.lv);
        // The awards list ends at 14 rows once the lost page is loaded.
        Screens.waitFor(() -> lv.getCount() == 10);
        loadMoreAfterALostPage(s.findViewById(R.id.refreshLayout));
        Screens.waitFor(() -> lv.getCount() == 14);
    }

    @Test
    public void myAttendanceShowsMyGateRecordsByMonth() {
        tapRow(home(ADVISER).findViewById(R.id.gv), "我的考勤");
        MyAttendanceActivity my = next(main, MyAttendanceActivity.class);
        // The current month shows 17:20 and other entries, but not 07:40, which belongs to last
        // month.
        waitForText(my, "17:20");
        assertTrue(texts(my).containsAll(Arrays.asList("07:50", "07:45", "出校", "东门")));
        assertFalse(texts(my).contains("07:40"));
        tap(my.findViewById(R.id.tvDate));
        LocalDate last = LocalDate.now().minusMonths(1);
        // The month picker's wheels take offsets: year minus 1900 and month minus 1.
        wheel(0).setValue(last.getYear() - 1900);
        wheel(1).setValue(last.getMonthValue() - 1);
        press("确定");
        waitForText(my, "07:40");
        // tvDate shows yyyy-MM, the first seven characters of the ISO date; the current month's
        // 17:20 is then gone.
        assertEquals(last.toString().substring(0, 7), text(my, R.id.tvDate));
        assertFalse(texts(my).contains("17:20"));
    }

    @Test
    public void onlineClassGroupsVideosByStageAndPlaysTheTappedOne() {
        tapRow(home(ADVISER).findViewById(R.id.gv), "在线课堂");
        ChooseGradeActivity c = next(main, ChooseGradeActivity.class);
        waitForText(c, "录播课堂");
        ViewGroup ll = c.findViewById(R.id.ll);
        // One section per group, two here, with 直播教室 first, whose grid lists the live classrooms.
        assertEquals(2, ll.getChildCount());
        assertEquals("直播教室", ((TextView) ll.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        AdapterView<?> live = ll.getChildAt(0).findViewById(R.id.gv);
        tapRow(live, "一年级2班");
        PlayViedoActivity play = next(c, PlayViedoActivity.class);
        // Tapping 一年级2班 plays that classroom's live stream URL.
        assertEquals("https://example.org/live/102.m3u8", play.getIntent().getStringExtra("url"));
        // Rebuilt from the adapter's data, the tapped tile at position 1 now draws its name in
        // white.
        TextView current = live.getAdapter().getView(1, null, live).findViewById(R.id.tvName);
        assertEquals(android.graphics.Color.WHITE, current.getCurrentTextColor());
    }
}
