// Stand-in for JPush: JPushInterface, the push-service calls (init, debug mode, alias) with no push server behind them.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Everything the push service tells the app arrives as a broadcast to the app's
 * JPushMessageReceiver (declared in the manifest with these ACTION_* actions in its
 * intent-filter), which turns it into the matching callback.
 * <p>
 * The alias is kept in the app's SharedPreferences file {@value #PREFS}; each alias call is
 * answered (error code 0) with an {@link #ACTION_ALIAS_RESULT} broadcast.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";
    public static final String ACTION_NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_ALIAS_RESULT = "cn.jpush.android.intent.ALIAS_RESULT";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Extras of a notification or message, a JSON object string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";

    static final String PREFS = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";
    private static final String TAG = "JPush";

    private static volatile boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** There is no push server to connect to; this only logs in debug mode. */
    public static void init(Context context) {
        if (debug) {
            Log.d(TAG, "init " + context.getPackageName() + " (stand-in, no push server)");
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // The alias is only stored on the device, unlike JPush, which sends it to its server, and
        // that answer can carry a nonzero error code.
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        SharedPreferences prefs = prefs(context);
        String alias = prefs.getString(KEY_ALIAS, null);
        prefs.edit().remove(KEY_ALIAS).apply();
        answerAlias(context, sequence, alias);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        if (debug) {
            Log.d(TAG, "alias " + alias + " (sequence " + sequence + ") done");
        }
        Context app = context.getApplicationContext();
        app.sendBroadcast(new Intent(ACTION_ALIAS_RESULT)
                .setPackage(app.getPackageName())
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ALIAS, alias)
                .putExtra(EXTRA_ERROR_CODE, 0));
    }
}
