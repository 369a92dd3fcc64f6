package com.callevel.eduhadoop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.tonki.utils.DoubleUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the backend's answers on the main looper, and reading what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** The click guard outlives a test, while Robolectric's clock starts anew with each one. */
    public static void resetClickGuard() throws ReflectiveOperationException {
        java.lang.reflect.Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static and can lie ahead of a test's fresh clock. At −10 000, a clock
        // at 0 is already 10 s past the last click.
        last.setLong(null, -10_000L);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s of real time, not of the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Only runs messages already due; answers posted later need another round.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so it still wins on the last round.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Real time passes here, so threads serving HTTP can answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast, also when it shows a custom view. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && t.getView() != null) {
            List<String> texts = texts(t.getView());
            // For a custom view, the first visible text counts.
            text = texts.isEmpty() ? null : texts.get(0);
        }
        return text;
    }

    /** The visible texts of a view tree, in drawing order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
