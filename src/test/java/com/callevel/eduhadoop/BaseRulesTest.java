/*
 * Robolectric tests of app-wide helpers, run without a login or backend. They cover the
 * click-guard timing, Utils' response check and form helpers, the dialogs DialogHelper builds on
 * CustomDialog, result delivery to a BaseFragment, and DBAdapter's history and menu tables.
 * DialogHelper is called without a context, so the dialog tests first start an OkActivity for the
 * dialog to show on. DBAdapter reads and writes rows for the uid stored in SPUtils, so the
 * database tests set a uid first.
 */
package com.callevel.eduhadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.MenuControlBean;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.garrevex.tonki.helper.DialogHelper;
import com.garrevex.tonki.utils.DoubleUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The shared rules every screen rests on: click guard, Utils, the hint dialog and the local database. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void doubleClickIsRefusedInsideTheIntervalAndAllowedLater() throws Exception {
        // The guard keeps the time of the last accepted click in shared state, so a fresh start is
        // needed for the first call to pass.
        Screens.resetClickGuard();
        // Going by these assertions, true means the click is allowed: the first call passes and an
        // immediate second one is refused.
        assertTrue(DoubleUtils.INSTANCE.isFastDoubleClick());
        assertFalse(DoubleUtils.INSTANCE.isFastDoubleClick());
        // Advancing the paused main looper by 600 ms moves the clock the guard reads past its
        // interval, so the next call passes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(DoubleUtils.INSTANCE.isFastDoubleClick());
    }

    @Test
    public void isOkAcceptsOnlyTheSuccessCodeAndShowsTheServersMessage() throws Exception {
        // Only code 200 counts as success.
        assertTrue(Utils.isOk(new JSONObject("{\"code\":200,\"msg\":\"操作成功\",\"data\":1}")));
        assertFalse(Utils.isOk(new JSONObject("{\"code\":400,\"msg\":\"密码错误\"}")));
        // A refused response's msg is shown as a toast, which Screens.toast reads back.
        assertEquals("密码错误", Screens.toast());
        // A body with no code at all is refused too.
        assertFalse(Utils.isOk(new JSONObject("{}")));
    }

    @Test
    public void formRules() {
        Date early = new Date(1000), late = new Date(2000);
        // compareDate is true only when the first date is strictly later, so equal dates give
        // false.
        assertTrue(Utils.compareDate(late, early));
        assertFalse(Utils.compareDate(early, late));
        assertFalse(Utils.compareDate(early, early));

        // Six letters and digits pass. Five characters, an inner space or non-Latin characters are
        // refused.
        assertTrue(Utils.isPwd("abc123"));
        assertFalse(Utils.isPwd("abc12"));
        assertFalse(Utils.isPwd("abc 123"));
        assertFalse(Utils.isPwd("密码abc123"));

        // There are always two decimals, and 0.066 rounds up to 0.07.
        assertEquals("12.50", Utils.get2DecimalFormat(12.5));
        assertEquals("0.07", Utils.get2DecimalFormat(0.066));
        // Appending to an empty list gives the item alone, with no leading comma. Otherwise the
        // item follows a comma.
        assertEquals("3", Utils.addString("", "3"));
        assertEquals("1,2,3", Utils.addString("1,2", "3"));

        assertTrue(Utils.isEmpty(null));
        // The literal text "null" counts as empty, but "0" does not.
        assertTrue(Utils.isEmpty("null"));
        assertFalse(Utils.isEmpty("0"));
        assertTrue(Utils.isListEmpty(null));
        assertTrue(Utils.isListEmpty(Collections.emptyList()));
        assertFalse(Utils.isListEmpty(Arrays.asList(1)));
    }

    @Test
    public void hintDialogClosesOnCancelWhoseListenerIsNull() {
        Robolectric.buildActivity(OkActivity.class, new Intent().putExtra("type", 9)).setup();
        boolean[] confirmed = {false};
        // This listener belongs to the confirm button. The cancel button gets none, so its click
        // only closes the dialog, as CustomDialog.setButton does for a null listener.
        DialogHelper.INSTANCE.showHintDialog("需要存储权限", (btn, dialog) -> confirmed[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button cancel = dialog.findViewById(R.id.tonkiLeft);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // The confirm listener never ran, so cancelling is not mistaken for consent.
        assertFalse(confirmed[0]);
    }

    @Test
    public void rationaleDialogRestoresTheScreenOnConfirm() {
        Activity host = Robolectric.buildActivity(OkActivity.class, new Intent().putExtra("type", 9)).setup().get();
        boolean[] again = {false};
        DialogHelper.INSTANCE.showRationaleDialog(a -> again[0] = a, "需要相机权限");
        // While the rationale dialog is showing, the host window is dimmed to alpha 0.8.
        assertEquals(0.8f, host.getWindow().getAttributes().alpha, 0f);
        ShadowDialog.getLatestDialog().findViewById(R.id.tonkiRight).performClick();
        // The callback and the restored alpha are only seen after the main looper has run its
        // pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again[0]);
        assertEquals(1f, host.getWindow().getAttributes().alpha, 0f);
    }

    /** A fragment that keeps the request code of the result it gets. */
    public static class ResultFragment extends BaseFragment {
        /**
         * This holds the request code from the last onActivityResult, and stays 0 until one
         * arrives.
         */
        int result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = requestCode;
        }
    }

    @Test
    public void aFragmentGetsTheResultOfTheScreenItStarted() {
        OkActivity host = Robolectric.buildActivity(OkActivity.class, new Intent().putExtra("type", 9)).setup().get();
        ResultFragment f = new ResultFragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        Intent pick = new Intent(host, OkActivity.class);
        // The screen is started from the fragment with request code 7, so the result must reach
        // the fragment and not only its host activity.
        f.startActivityForResult(pick, 7);
        // receiveResult delivers through the host activity, which must route the result to the
        // fragment with its code 7 intact.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(7, f.result);
    }

    @Test
    public void searchHistoryIsKeptOncePerKeyAndCleared() {
        SPUtils.getInstance().put("uid", "7");
        DBAdapter db = new DBAdapter();
        db.addHis(2, "运动会");
        // The same keyword added twice for the same type is stored once.
        db.addHis(2, "运动会");
        db.addHis(2, "家长会");
        db.addHis(3, "新闻");
        // The list keeps first-insertion order and leaves out the other type's keyword.
        assertEquals(Arrays.asList("运动会", "家长会"), db.getHisList(2));
        // Deleting type 2 clears only that type; type 3's entry survives.
        db.delHis(2);
        assertTrue(db.getHisList(2).isEmpty());
        assertEquals(new ArrayList<>(Collections.singletonList("新闻")), db.getHisList(3));
    }

    @Test
    public void menuRowsAreStoredChangedAndDeletedPerUser() {
        SPUtils.getInstance().put("uid", "7");
        DBAdapter db = new DBAdapter();
        db.addAuthData("", "250", "", 0);
        assertNull(db.getAuthDataByUid().getAllids());

        db.addAuthData("250,251,252", "250,251", "252", 0);
        // changeMenuData rewrites the home and more id lists but leaves the all-ids list as
        // stored.
        db.changeMenuData("251", "250,252");
        MenuControlBean bean = db.getAuthDataByUid();
        assertEquals("250,251,252", bean.getAllids());
        assertEquals("251", bean.getHomeids());
        assertEquals("250,252", bean.getMoreids());

        // Under another uid there is no row, so every field reads null.
        SPUtils.getInstance().put("uid", "8");
        assertNull(db.getAuthDataByUid().getAllids());
        SPUtils.getInstance().put("uid", "7");
        // Deleting removes only the current uid's row.
        db.delAuthDataByUid();
        assertNull(db.getAuthDataByUid().getHomeids());
    }
}
