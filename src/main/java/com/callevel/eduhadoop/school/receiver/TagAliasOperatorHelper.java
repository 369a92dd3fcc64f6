/*
 * Sets or deletes this device's push alias and matches each asynchronous result to the request
 * that caused it. onTagAliasAction gives every call a new sequence number and records whether it
 * was a set or a delete. When the result arrives, onAliasOperatorResult looks that sequence up,
 * forgets it, and on success stores the set flag. The other result callbacks only log. Both
 * methods are synchronized on the single instance, so the counter and the pending map stay
 * consistent across threads.
 */
package com.callevel.eduhadoop.school.receiver;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.constant.Constant;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名的设置与删除。别名为用户 uid；操作结果由 MyReceiver 转交回来，
 * 成功后把"别名已设置"记在 SPUtils 的 Constant.AliasKey 下。
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    /**
     * The single shared instance, created lazily under the class lock in getInstance.
     */
    private static TagAliasOperatorHelper instance;

    /**
     * The last sequence used. It is incremented before each call, so the first request gets 1 and
     * each pending request has its own number.
     */
    private int sequence;
    /**
     * Pending alias calls by sequence: true for set, false for delete.
     */
    private final SparseBooleanArray actions = new SparseBooleanArray();

    private TagAliasOperatorHelper() {
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * set 为 true 时把本设备的别名设为 uid，否则删除本设备的别名
     */
    public synchronized void onTagAliasAction(boolean set, String uid) {
        Context context = com.blankj.utilcode.util.Utils.getApp();
        sequence++;
        // Recorded before the SDK call so that the result callback, which looks this sequence up,
        // knows whether it answers a set or a delete.
        actions.put(sequence, set);
        if (set) {
            JPushInterface.setAlias(context, sequence, uid);
        } else {
            JPushInterface.deleteAlias(context, sequence);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onTagOperatorResult] " + jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
    }

    public synchronized void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int seq = jPushMessage.getSequence();
        // Results for sequences not started here, or already handled, are ignored.
        if (actions.indexOfKey(seq) < 0) {
            return;
        }
        boolean set = actions.get(seq);
        // Removed before the error code is checked, so a failed request is dropped as well and is
        // not retried here.
        actions.delete(seq);
        if (jPushMessage.getErrorCode() == 0) {
            // Stores true after a successful set and false after a successful delete; for example,
            // request 3 with set false and error code 0 writes false.
            SPUtils.getInstance().put(Constant.AliasKey, set);
            Log.e(TAG, (set ? "set alias " + jPushMessage.getAlias() : "delete alias") + " success");
        } else {
            Log.e(TAG, "alias action failed, errorCode=" + jPushMessage.getErrorCode());
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
    }
}
