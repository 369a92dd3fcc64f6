package com.callevel.eduhadoop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.school.activity.login.LoginActivity;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import backend.Backend;

/**
 * Base of the job tests: a fresh backend stand-in per test with the app's requests pointed at it,
 * logging in through the login screen, and following the screens a user opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    public static final String ADVISER = "13800000001";
    public static final String ADVISER_PWD = "TEST_ACCOUNT_PASSWORD_A";
    public static final String PRINCIPAL = "13800000004";
    public static final String DOORKEEPER = "13800000003";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The click guard keeps its last click across tests. Resetting it means each test's first
        // click is accepted.
        Screens.resetClickGuard();
        // SPUtils keeps its preferences in a static, past Robolectric's reset of the app.
        SPUtils.getInstance().clear();
        // Earlier tests' screens may still be registered: give this test an EventBus of its own.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static cleared, EventBus.getDefault() builds a new bus on its next call, so
        // subscribers from earlier tests are gone.
        bus.set(null, null);
        // androidx's FileProvider keeps each authority's roots in a static, past a new test's storage.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The backend is started first because the app's base URL is read back from the running
        // backend.
        backend = Backend.start(0);
        System.setProperty(OkGo.SERVER_PROPERTY, backend.getBaseUrl());
    }

    /**
     * Closes this test's screens (their timers would go on asking the next test's backend) and
     * lets their requests answer within this test, not in the next test's looper.
     */
    @After
    public void stopBackend() {
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        // Covers every screen still alive, including those the test never finished.
        for (Activity a : ActivityUtils.getActivityList()) {
            // Pause and stop come before destroy, in the system's order. A screen already paused
            // throws here and is still destroyed below.
            try {
                screen.callActivityOnPause(a);
                screen.callActivityOnStop(a);
            } catch (RuntimeException alreadyStopped) {
                // a screen that was paused already
            }
            screen.callActivityOnDestroy(a);
            // as the system does after onDestroy, the screen's window goes
            View window = a.getWindow().peekDecorView();
            if (window != null && window.isAttachedToWindow()) {
                a.getWindowManager().removeViewImmediate(window);
            }
        }
        // the frames and delayed posts of the closed screens run now, not in the next test's setup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The backend stops only once the dispatcher has no running or queued call, so no request
        // of this test is still in flight when it goes.
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        Screens.waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        backend.stop();
    }

    /**
     * Runs the steps as on a lost connection: the app's requests find no server, and their failures
     * are answered before the connection is back.
     */
    protected void offline(Runnable steps) {
        // Nothing of this test's backend listens on port 1, so every request made inside the steps
        // fails.
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            steps.run();
            // The failed calls are drained and their main-thread callbacks run while the URL still
            // points nowhere. Otherwise a failure handler could run after the connection is back.
            okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
            Screens.waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so the rest of the test reaches the backend even when a step's
            // assertion fails.
            System.setProperty(OkGo.SERVER_PROPERTY, backend.getBaseUrl());
        }
    }

    /** Pulls up for the next page with the connection lost, then again once it is back. */
    protected void loadMoreAfterALostPage(SmartRefreshLayout more) {
        // autoLoadMore returns true only when it starts a load. The failed page must leave loading
        // possible for the second call to start one.
        offline(() -> assertTrue(more.autoLoadMore()));
        assertTrue(more.autoLoadMore());
    }

    /** Logs in through LoginActivity on a device where the phone is already verified. */
    protected void login(String phone, String password) {
        // The key is "token_valid" plus the phone, e.g. "token_valid13800000001". It marks the
        // phone as verified on this device.
        SPUtils.getInstance().put("token_valid" + phone, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, com.callevel.eduhadoop.school.R.id.etPhone, phone);
        type(login, com.callevel.eduhadoop.school.R.id.etPwd, password);
        click(login, com.callevel.eduhadoop.school.R.id.btLogin);
        // Login counts as done once isLogin is stored. Returning earlier would let the next screen
        // start logged out.
        Screens.waitFor(() -> SPUtils.getInstance().getBoolean("isLogin"));
    }

    protected void login(String phone) {
        // Only ADVISER has its own password. Every other account logs in with 123456.
        login(phone, ADVISER.equals(phone) ? ADVISER_PWD : "123456");
    }

    /** Starts the screen the given activity asked for last, with the intent it gave. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the screen
        // opened after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        // Compares class names so a wrong screen fails with both names shown.
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks at a person's pace: the click guard refuses a second click within 500 ms. */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        // 600 ms of looper time is past the guard's 500 ms interval, and the idle also runs
        // pending posts before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        // The condition holds at once. The call is made so the click's posted work runs before
        // returning.
        Screens.waitFor(() -> true);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen. */
    protected static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text (e.g. after a backend answer). */
    protected static void waitForText(Activity a, String text) {
        try {
            // Texts are joined with newlines, so the text must sit inside one view's text and
            // cannot span two views.
            Screens.waitFor(() -> String.join("\n", texts(a)).contains(text));
        } catch (AssertionError e) {
            // Rethrown with everything the screen shows, so a failed wait tells what was there
            // instead.
            throw new AssertionError("\"" + text + "\" not shown; the screen shows " + texts(a));
        }
    }
}
