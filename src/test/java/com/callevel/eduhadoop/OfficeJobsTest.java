/*
 * Drives the app's office screens under Robolectric as a user would: leave requests, purchases,
 * repairs and received files, each applied for by ADVISER or approved by PRINCIPAL. Each test
 * starts at menu(), which logs in, opens MainActivity and taps the home grid entry, or goes
 * through 添加快捷. The test then fills forms with tap, type and pickHour and follows each started
 * screen with next or await. waitForRows and Screens.waitFor spin the main looper until the
 * backend's answer lands. Taps are spaced by pause() for the DoubleUtils click guard, and
 * serveDownloads must run before any 下载 tap.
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
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callevel.eduhadoop.activity.publics.PictureExternalPreviewActivity2;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.home.EditFastMenuListActivity;
import com.callevel.eduhadoop.school.activity.home.FileDetailsActivity;
import com.callevel.eduhadoop.school.activity.home.FileListActivity;
import com.callevel.eduhadoop.school.activity.home.LeaveActivity;
import com.callevel.eduhadoop.school.activity.home.LeaveDateilsActivity;
import com.callevel.eduhadoop.school.activity.home.MyleaveActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseApplyActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseDetailsActivity;
import com.callevel.eduhadoop.school.activity.home.RefusalReasonActivity;
import com.callevel.eduhadoop.school.activity.home.RepairsActivity;
import com.callevel.eduhadoop.school.activity.home.RepairsDetailsActivity;
import com.callevel.eduhadoop.school.activity.home.RepairsRobotActivity;
import com.callevel.eduhadoop.school.activity.home.SchoolStructureActivity;
import com.callevel.eduhadoop.school.activity.home.ThroughAuditingActivity;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.fragment.main.HomeFragment;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Office work from the home menu: leave, purchases, repairs and received files. */
public class OfficeJobsTest extends AppTest {

    /**
     * Applies for a leave, picks one approver in the school tree, and checks that the request
     * shows as pending with its type and with the approval panel hidden from its own applicant.
     */
    @Test
    public void myLeaveIsSentToAnApproverAndListed() {
        MyleaveActivity mine = menu(ADVISER, "我的请假", MyleaveActivity.class);
        // Tab 0 is filled from the backend after the screen opens, so the rows are awaited rather
        // than read at once.
        waitForRows(list(mine, 0), "家中有事需请假（1）");
        click(mine, R.id.tvRight);
        LeaveActivity form = next(mine, LeaveActivity.class);
        waitForText(form, "病假");
        // Checking 事假 and then 病假 leaves 病假 as the type; the row check further down confirms that
        // 病假, not 事假, was sent.
        tap(form, "事假");
        tap(form, "病假");
        pickHour(form, R.id.tvStartTime, 8);
        pickHour(form, R.id.tvEndTime, 17);
        type(form, R.id.etReason, "看牙医");
        click(form, R.id.btCommit);
        // next, not await: the commit opens the approver tree straight away, while the OkActivity
        // below starts only once the backend has answered, hence await there.
        SchoolStructureActivity who = next(form, SchoolStructureActivity.class);
        tap(who, "提交部门审批");
        tap(who, "启明实验学校");
        tap(who, "校长室");
        tap(who, "校长");
        click(who, R.id.btCommit);
        waitForText(await(who, OkActivity.class), "您已提交请假申请！");
        // Once the application is accepted, the form closes itself, so going back does not show it
        // again.
        assertTrue(form.isFinishing());
        ListView pending = list(mine, 1);
        waitForRows(pending, "看牙医");
        assertTrue(rows(pending).get(0), rows(pending).get(0).contains("病假"));
        openRow(pending, 0);
        LeaveDateilsActivity details = next(mine, LeaveDateilsActivity.class);
        waitForText(details, "待批准");
        assertTrue(texts(details).contains("病假"));
        assertTrue(texts(details).contains("王丽提交申请"));
        // llAudit holds the approval buttons; a leave seen by its own applicant must not offer
        // them.
        assertFalse(details.findViewById(R.id.llAudit).isShown());
    }

    /**
     * Tab 0 of the leaves screen gets its later pages through load-more; a page whose load failed
     * must arrive with the next try, reaching 12 rows whose last title ends in （12）.
     */
    @Test
    public void myLeavesPageThatFailedToLoadComesWithTheNextLoadMore() {
        MyleaveActivity mine = menu(ADVISER, "我的请假", MyleaveActivity.class);
        ListView all = list(mine, 0);
        waitForRows(all, "家中有事需请假（1）");
        loadMoreAfterAFailedOne(more(mine, 0), all, 12);
        waitForRows(all, "家中有事需请假（12）");
    }

    /**
     * The form refuses an end hour before the start hour, and refuses a commit whose type was
     * unchecked after an earlier commit had already gone on to the approver tree.
     */
    @Test
    public void aTypeUncheckedAfterAnEarlierNextOrAnEndBeforeTheStartIsRefused() {
        MyleaveActivity mine = menu(ADVISER, "我的请假", MyleaveActivity.class);
        click(mine, R.id.tvRight);
        LeaveActivity form = next(mine, LeaveActivity.class);
        waitForText(form, "事假");
        // Start 17 and end 8 gives an end earlier than the start, so the form toasts instead of
        // taking the end; end 18 is accepted next.
        pickHour(form, R.id.tvStartTime, 17);
        pickHour(form, R.id.tvEndTime, 8);
        assertEquals("结束时间不能小于开始时间", Screens.toast());
        pickHour(form, R.id.tvEndTime, 18);
        type(form, R.id.etReason, "家中有事");
        // 事假 starts unchecked here, so this tap checks it and the commit below can go on.
        tap(form, "事假");
        click(form, R.id.btCommit);
        next(form, SchoolStructureActivity.class);
        // back on the form the user unchecks the type and goes on
        tap(form, "事假");
        click(form, R.id.btCommit);
        assertEquals("请先选择请假类型", Screens.toast());
        // Null here means that the refused second commit opened no screen.
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    /**
     * Passing the first waiting leave takes it off tab 1, so 5 rows drop to 4, and puts it on tab
     * 3.
     */
    @Test
    public void principalApprovesAWaitingLeave() {
        MyleaveActivity approvals = menu(PRINCIPAL, "请假审批", MyleaveActivity.class);
        ListView waiting = list(approvals, 1);
        waitForRows(waiting, "家中有事需请假（1）");
        assertEquals(5, rows(waiting).size());
        LeaveDateilsActivity details = openLeave(approvals, waiting);
        click(details, R.id.btPass);
        ThroughAuditingActivity pass = next(details, ThroughAuditingActivity.class);
        click(pass, R.id.btSub);
        // The detail screen closes only after the backend accepts the pass, so the test waits for
        // that before counting rows.
        Screens.waitFor(details::isFinishing);
        Screens.waitFor(() -> rows(waiting).size() == 4);
        waitForRows(list(approvals, 3), "家中有事需请假（1）");
    }

    /**
     * An empty reason is refused with a toast; with a reason, the leave moves from tab 1 to tab 2.
     */
    @Test
    public void principalRefusesALeaveOnlyWithAReason() {
        MyleaveActivity approvals = menu(PRINCIPAL, "请假审批", MyleaveActivity.class);
        ListView waiting = list(approvals, 1);
        waitForRows(waiting, "家中有事需请假（1）");
        LeaveDateilsActivity details = openLeave(approvals, waiting);
        click(details, R.id.btRepulse);
        RefusalReasonActivity refuse = next(details, RefusalReasonActivity.class);
        click(refuse, R.id.btSub);
        assertEquals("请先输入拒绝原因", Screens.toast());
        type(refuse, R.id.etReason, "期末考试周");
        click(refuse, R.id.btSub);
        Screens.waitFor(details::isFinishing);
        waitForRows(list(approvals, 2), "家中有事需请假（1）");
        Screens.waitFor(() -> !rows(waiting).toString().contains("家中有事需请假（1）"));
    }

    /**
     * Choosing 提交上级审批 on the pass screen sends the leave upward, and the leave leaves the
     * principal's waiting list.
     */
    @Test
    public void principalSendsALeaveUpToTheLevelAbove() {
        MyleaveActivity approvals = menu(PRINCIPAL, "请假审批", MyleaveActivity.class);
        ListView waiting = list(approvals, 1);
        waitForRows(waiting, "家中有事需请假（1）");
        LeaveDateilsActivity details = openLeave(approvals, waiting);
        click(details, R.id.btPass);
        ThroughAuditingActivity pass = next(details, ThroughAuditingActivity.class);
        tap(pass, "提交上级审批");
        click(pass, R.id.btSub);
        await(pass, OkActivity.class);
        // the principal's superior is the education centre's head, not the principal again
        Screens.waitFor(() -> rows(waiting).size() == 4);
        Screens.waitFor(() -> !rows(list(approvals, 0)).toString().contains("家中有事需请假（1）"));
    }

    /**
     * Choosing to continue the approval opens the school tree; picking a group sends the leave
     * there and closes both the detail and pass screens.
     */
    @Test
    public void principalHandsALeaveOnToADepartment() {
        MyleaveActivity approvals = menu(PRINCIPAL, "请假审批", MyleaveActivity.class);
        ListView waiting = list(approvals, 1);
        waitForRows(waiting, "家中有事需请假（1）");
        LeaveDateilsActivity details = openLeave(approvals, waiting);
        click(details, R.id.btPass);
        ThroughAuditingActivity pass = next(details, ThroughAuditingActivity.class);
        tap(pass, "继续审批（选择下一审批部门）");
        click(pass, R.id.btSub);
        SchoolStructureActivity to = next(pass, SchoolStructureActivity.class);
        waitForText(to, "启明实验学校");
        tap(to, "启明实验学校");
        tap(to, "教务处");
        tap(to, "数学组");
        click(to, R.id.btCommit);
        await(to, OkActivity.class);
        assertTrue(details.isFinishing() && pass.isFinishing());
        // now waiting on 数学组's leader, no longer on the principal
        Screens.waitFor(() -> rows(waiting).size() == 4);
        Screens.waitFor(() -> !rows(list(approvals, 0)).toString().contains("家中有事需请假（1）"));
    }

    /**
     * Applies for a purchase with one picture, sends it to an approver, and checks that the detail
     * screen lists the picture as a single downloadable file.
     */
    @Test
    public void purchaseWithAPictureIsSentForApprovalAndListed() throws Exception {
        PurchaseActivity mine = menu(ADVISER, "购置申请", PurchaseActivity.class);
        waitForRows(list(mine, 0), "购置申请：投影仪");
        click(mine, R.id.tvRight);
        PurchaseApplyActivity form = next(mine, PurchaseApplyActivity.class);
        type(form, R.id.etTitle, "购置申请：白板");
        type(form, R.id.etContent, "会议室需要一块白板。");
        addPicture(form);
        click(form, R.id.btNext);
        // await, because the approver tree opens only after the backend has answered the
        // submission.
        SchoolStructureActivity who = await(form, SchoolStructureActivity.class);
        tap(who, "提交部门审批");
        // The tree is loaded from the backend; its top entry must be shown before any school or
        // office can be tapped.
        waitForText(who, "教育服务中心");
        tap(who, "启明实验学校");
        tap(who, "校长室");
        tap(who, "校长");
        click(who, R.id.btCommit);
        waitForText(await(who, OkActivity.class), "您已提交审批");
        assertTrue(form.isFinishing());
        ListView waiting = list(mine, 1);
        waitForRows(waiting, "购置申请：白板");
        openRow(waiting, 0);
        PurchaseDetailsActivity details = next(mine, PurchaseDetailsActivity.class);
        waitForText(details, "待批准");
        assertTrue(texts(details).contains("会议室需要一块白板。"));
        List<String> files = rows(details.findViewById(R.id.lvFile));
        assertEquals(1, files.size());
        // The row text is the file name followed by the 下载 label of its button.
        assertTrue(files.get(0), files.get(0).endsWith(".jpg 下载"));
    }

    /**
     * Same load-more recovery as for leaves, on the purchases screen's tab 0, up to 12 rows.
     */
    @Test
    public void purchasesPageThatFailedToLoadComesWithTheNextLoadMore() {
        PurchaseActivity mine = menu(ADVISER, "购置申请", PurchaseActivity.class);
        ListView all = list(mine, 0);
        waitForRows(all, "购置申请：投影仪");
        loadMoreAfterAFailedOne(more(mine, 0), all, 12);
    }

    /**
     * Opens an approved purchase, downloads its attachment and checks the viewer request, then
     * confirms the purchase so that it moves from tab 2 to tab 4.
     */
    @Test
    public void approvedPurchaseAttachmentOpensAndThePurchaseIsFinished() throws IOException {
        PurchaseActivity mine = menu(ADVISER, "购置申请", PurchaseActivity.class);
        ListView approved = list(mine, 2);
        waitForRows(approved, "购置申请：打印纸");
        openRow(approved, 0);
        PurchaseDetailsActivity details = next(mine, PurchaseDetailsActivity.class);
        waitForText(details, "已通过");
        assertTrue(texts(details).contains("陈明已通过"));
        // Must come before the 下载 tap, or the download would have no service to bind to under
        // Robolectric.
        serveDownloads();
        tap(details, "下载");
        waitForDownload(details);
        tap(details, "打开");
        // The file is checked at its path under external storage and must start with the text the
        // test server serves.
        assertOpened(details, "eduhadoop/downfile/school/purchasefile/doc2.txt", "这是第2份资料的正文。");
        click(details, R.id.btSub);
        Screens.waitFor(details::isFinishing);
        waitForRows(list(mine, 4), "购置申请：打印纸");
        Screens.waitFor(() -> rows(approved).size() == 2);
    }

    /**
     * Passing the first of 4 waiting purchases leaves 3 on tab 1 and makes 5 on tab 2.
     */
    @Test
    public void principalApprovesAPurchase() {
        PurchaseActivity approvals = menu(PRINCIPAL, "购置审批", PurchaseActivity.class);
        ListView waiting = list(approvals, 1);
        waitForRows(waiting, "购置申请：投影仪");
        assertEquals(4, rows(waiting).size());
        openRow(waiting, 0);
        PurchaseDetailsActivity details = next(approvals, PurchaseDetailsActivity.class);
        waitForText(details, "待批准");
        click(details, R.id.btPass);
        ThroughAuditingActivity pass = next(details, ThroughAuditingActivity.class);
        click(pass, R.id.btSub);
        Screens.waitFor(details::isFinishing);
        Screens.waitFor(() -> rows(waiting).size() == 3);
        Screens.waitFor(() -> rows(list(approvals, 2)).size() == 5);
    }

    /**
     * Reports a repair with a category, place, text, phone and picture; then checks the details
     * page and that its picture opens in the preview screen.
     */
    @Test
    public void repairWithAPictureIsReportedAndShown() throws Exception {
        RepairsActivity repairs = menu(ADVISER, "设备报修", RepairsActivity.class);
        ListView pending = list(repairs, 0);
        waitForRows(pending, "报修：教室灯不亮");
        click(repairs, R.id.tvRight);
        RepairsRobotActivity form = next(repairs, RepairsRobotActivity.class);
        // The categories come from the backend; waiting for one of them makes sure 门窗 can be
        // tapped.
        waitForText(form, "电教");
        tap(form, "门窗");
        type(form, R.id.etAddress, "教学楼301室");
        type(form, R.id.etContent, "窗户把手松了。");
        // The name field comes filled in with the logged-in adviser's name.
        assertEquals("王丽", text(form, R.id.etName));
        type(form, R.id.etPhone, "13900001111");
        addPicture(form);
        click(form, R.id.btSub);
        waitForText(await(form, OkActivity.class), "您的报修已提交");
        // The pending tab is refreshed after the report, so the new repair appears at row 0.
        waitForRows(pending, "窗户把手松了。");
        openRow(pending, 0);
        RepairsDetailsActivity details = next(repairs, RepairsDetailsActivity.class);
        waitForText(details, "待处理");
        assertTrue(texts(details).containsAll(Arrays.asList("门窗", "王丽", "13900001111", "窗户把手松了。")));
        assertEquals("教学楼301室", text(details, R.id.tvSite));
        tapPicture(details, 0);
        PictureExternalPreviewActivity2 preview = next(details, PictureExternalPreviewActivity2.class);
        // 1/1 is the preview's counter: picture 1 of the single picture sent.
        waitForText(preview, "1/1");
    }

    /**
     * Confirming a processed repair closes the details and moves the repair from tab 2 to tab 3.
     */
    @Test
    public void processedRepairIsConfirmed() {
        RepairsActivity repairs = menu(ADVISER, "设备报修", RepairsActivity.class);
        ListView processed = list(repairs, 2);
        waitForRows(processed, "报修：门锁损坏");
        openRow(processed, 0);
        RepairsDetailsActivity details = next(repairs, RepairsDetailsActivity.class);
        waitForText(details, "已更换配件");
        click(details, R.id.btConfirm);
        Screens.waitFor(details::isFinishing);
        Screens.waitFor(() -> rows(processed).size() == 3);
        waitForRows(list(repairs, 3), "报修：门锁损坏");
    }

    /**
     * Opening a received file clears its unread dot; its attachment then downloads and is handed
     * to a viewer.
     */
    @Test
    public void receivedFileIsMarkedReadAndItsAttachmentDownloadedAndOpened() throws IOException {
        FileListActivity files = menu(ADVISER, "文件接收", FileListActivity.class);
        ListView lv = files.findViewById(R.id.lv);
        waitForRows(lv, "文件：教学计划");
        // The first page holds 10 files, and one load-more brings the total to 13.
        assertEquals(10, lv.getAdapter().getCount());
        ((SmartRefreshLayout) files.findViewById(R.id.refreshLayout)).autoLoadMore();
        Screens.waitFor(() -> lv.getAdapter().getCount() == 13);
        // getView builds a fresh row from the adapter's data, so the dot's state here reflects the
        // file's read flag, not a cached view.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.vRed).getVisibility());
        openRow(lv, 0);
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.vRed).getVisibility());
        FileDetailsActivity details = next(files, FileDetailsActivity.class);
        waitForText(details, "资料2.txt");
        assertEquals("请查收附件并按要求执行。", ((TextView) details.findViewById(R.id.tvContent)).getText().toString());
        serveDownloads();
        tap(details, "下载");
        waitForDownload(details);
        tap(details, "打开");
        assertOpened(details, "eduhadoop/downfile/school/doc1.txt", "这是第1份资料的正文。");
    }

    /**
     * Here the screen has no tabs, so its own refresh layout and list are passed, and 13 rows are
     * expected.
     */
    @Test
    public void receivedFilesPageThatFailedToLoadComesWithTheNextLoadMore() {
        FileListActivity files = menu(ADVISER, "文件接收", FileListActivity.class);
        ListView lv = files.findViewById(R.id.lv);
        waitForRows(lv, "文件：教学计划");
        loadMoreAfterAFailedOne(files.findViewById(R.id.refreshLayout), lv, 13);
    }

    // ---- helpers: a user's taps, with the half second between them that DoubleUtils asks for ----

    private static void pause() {
        // 600 ms of looper clock is a bit over the guard's half second, so the next click is never
        // taken as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps what shows the text: its nearest clickable view, or its row in a list. */
    private static void tap(View root, String text) {
        // The window is measured and laid out at 720 by 1280 so that list rows exist and have
        // positions before the text is searched for.
        pause();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        View v = find(root, text);
        if (v == null) throw new AssertionError("\"" + text + "\" not shown; shown: " + Screens.texts(root));
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            // A list row is clicked through the list with its position as both position and id, as
            // a real tap on a row would be.
            list.performItemClick(v, p, p);
        } else {
            v.performClick();
        }
        // A condition that is true at once still idles the main looper a single time, so work
        // posted by the click runs before the method returns.
        Screens.waitFor(() -> true);
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so a text in a gone tab or dialog is never matched; the
        // first visible exact match in depth-first order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Opens the first waiting leave and waits until its details show 待批准, the state every approval
     * test starts from.
     */
    private static LeaveDateilsActivity openLeave(MyleaveActivity from, ListView lv) {
        openRow(lv, 0);
        LeaveDateilsActivity details = next(from, LeaveDateilsActivity.class);
        waitForText(details, "待批准");
        return details;
    }

    /** Puts a photo in the phone's Pictures folder and picks it in the gallery from the form's add tile. */
    private static void addPicture(Activity form) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A blank 40 by 30 PNG is enough for the gallery to list and return a picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "photo.png"));
        // Granted up front so the gallery opens without asking for camera or storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission-group.CAMERA", "android.permission-group.STORAGE");
        tapPicture(form, 0);
        // Peeked before next takes it, so the same request can be answered below with the
        // gallery's result.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        PictureSelectorActivity gallery = next(form, PictureSelectorActivity.class);
        tap(gallery, "photo.png");
        tap(gallery, "完成");
        // Robolectric does not deliver the finished gallery's result to the form, so it is handed
        // back by hand.
        shadowOf(form).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Taps a tile of the screen's picture grid. */
    private static void tapPicture(Activity a, int index) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // After layout, getChildAt counts only attached tiles; tile 0 is the first one shown,
        // which on a new form is the add tile.
        pause();
        ((RecyclerView) a.findViewById(R.id.rv)).getChildAt(index).findViewById(R.id.ivPic).performClick();
    }

    /**
     * Android starts the FileDownloader service the app binds to; under Robolectric the test names it. The
     * library keeps its connection in statics, so a service bound in an earlier test of this JVM stays in use.
     */
    private static void serveDownloads() {
        // The connection lives in the library's statics, so a service bound by an earlier test is
        // reused rather than bound twice.
        if (FileDownloader.getImpl().isServiceConnected()) return;
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Builds the service, creates it and takes its binder for the bind intent.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // Registers that binder so the app's bindService call for this component connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
    }

    /** FileDownloader hands its news to the screen in messages a few milliseconds apart: let that time pass. */
    private static void waitForDownload(Activity a) {
        Screens.waitFor(() -> {
            // Each pass moves the clock 50 ms so that delayed progress messages are delivered; the
            // wait ends when the button reads 打开.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return texts(a).contains("打开");
        });
    }

    /** The screen asked a viewer to open the downloaded file (path under the phone's storage), which holds the served text. */
    private static void assertOpened(Activity a, String path, String text) throws IOException {
        // Takes, not peeks, the started intent, so a later check does not see it again.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the URI is compared, because the storage root in front of it depends on
        // the environment.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(path));
        File file = new File(Environment.getExternalStorageDirectory(), path);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(text));
    }

    /** Follows the screen the activity opens once the backend's answer has landed. */
    private static <T extends Activity> T await(Activity from, Class<T> screen) {
        Screens.waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            // Waits until the started screen is the expected class; an earlier, different start
            // keeps the wait going until it times out.
            return i != null && i.getComponent().getClassName().equals(screen.getName());
        });
        return next(from, screen);
    }

    /** Logs in and opens the menu entry from the home tab, or from 添加快捷 when it is not among the home seven. */
    private <T extends Activity> T menu(String phone, String name, Class<T> screen) {
        login(phone);
        // login leaves MainActivity as the application's next started intent; it is taken from
        // there and opened.
        MainActivity main = open(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HomeFragment home = null;
        // The home tab sits among the child fragments of the main screen's first fragment; if none
        // is a HomeFragment, home stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        GridView gv = home.getView().findViewById(R.id.gv);
        // The grid is filled asynchronously, so the wait lasts until the adapter holds more than
        // one entry.
        Screens.waitFor(() -> gv.getAdapter().getCount() > 1);
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // A fresh row view is built for each entry only to read its texts and to pass to the
            // item click.
            View v = gv.getAdapter().getView(i, null, gv);
            if (Screens.texts(v).contains(name)) {
                pause();
                gv.performItemClick(v, i, i);
                return next(main, screen);
            }
        }
        // None of the home grid's entries matched, so the full menu is opened from 添加快捷 and the
        // entry is tapped there.
        tap(home.getView(), "添加快捷");
        EditFastMenuListActivity all = next(main, EditFastMenuListActivity.class);
        tap(all, name);
        return next(all, screen);
    }

    /** The list of a screen's tab (a page of its ViewPager), or the screen's own list. */
    private static ListView list(FragmentActivity a, int page) {
        ViewPager vp = a.findViewById(R.id.viewPager);
        // The page index is the tab position; the list is the view with id lv in that page's
        // fragment.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView().findViewById(R.id.lv);
    }

    /** The pull-to-refresh layout of a screen's tab. */
    private static SmartRefreshLayout more(FragmentActivity a, int page) {
        ViewPager vp = a.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView().findViewById(R.id.refreshLayout);
    }

    /** Loads more on a lost connection, then again online: the page that failed comes, and no row is missing. */
    private void loadMoreAfterAFailedOne(SmartRefreshLayout more, ListView lv, int all) {
        // The helper inherited from AppTest makes one load fail; the wait then expects exactly all
        // rows, and a timeout reports the rows present.
        loadMoreAfterALostPage(more);
        try {
            Screens.waitFor(() -> lv.getAdapter().getCount() == all);
        } catch (AssertionError e) {
            throw new AssertionError(all + " rows expected; rows: " + rows(lv));
        }
    }

    /** The texts of each row, joined by spaces. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Row texts are joined, so a row of title and state reads as one string that contains
            // can search.
            out.add(String.join(" ", Screens.texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    private static void waitForRows(ListView lv, String text) {
        try {
            // Matching on the joined list string lets the text fall inside any row, and a timeout
            // names the rows shown.
            Screens.waitFor(() -> rows(lv).toString().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not listed; rows: " + rows(lv));
        }
    }

    private static void openRow(ListView lv, int i) {
        pause();
        // Position and id are both the row index; pause first keeps the click guard from dropping
        // the click.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Opens the time picker of the field, turns its hour wheel and confirms. */
    private static void pickHour(Activity a, int field, int hour) {
        click(a, field);
        // The time picker opens as a dialog, so its views come from the latest dialog's window,
        // not from the activity.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        // The fourth wheel found is the hour: pickHour with 17 sets that wheel to 17 and leaves
        // the other wheels as they were.
        wheels.get(3).setValue(hour);
        // The dialog's confirm button is found by its submit tag, and clicking it writes the time
        // into the field.
        picker.findViewWithTag("submit").performClick();
    }

    private static void collectWheels(View v, List<NumberPicker> out) {
        // The search is depth-first, so wheels are listed in layout order, which is what the index
        // above relies on.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
    }
}
