// Stand-in for JPush: JPushMessageReceiver, turns a delivered push broadcast into the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * The push service is not rebuilt: whoever plays it (a test, a script) sends a broadcast with
 * one of the JPushInterface.ACTION_* actions and the EXTRA_* extras, and this receiver calls
 * the callback for it; JPushInterface answers alias calls the same way. Every callback does
 * nothing unless overridden.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                onNotifyMessageArrived(context, notification(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, notification(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_DISMISSED:
                onNotifyMessageDismiss(context, notification(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION:
                onMultiActionClicked(context, intent);
                break;
            case JPushInterface.ACTION_MESSAGE_RECEIVED:
                CustomMessage message = new CustomMessage();
                message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
                message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
                onMessage(context, message);
                break;
            case JPushInterface.ACTION_ALIAS_RESULT:
                onAliasOperatorResult(context, new JPushMessage(
                        intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                        intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                        intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0)));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return message;
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    /** Not called by the stand-in: it hands out no registration id. */
    public void onRegister(Context context, String registrationId) {
    }

    /** Not called by the stand-in: it keeps no connection. */
    public void onConnected(Context context, boolean isConnected) {
    }

    /** Not called by the stand-in: it runs no commands. */
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    /** Not called by the stand-in: it keeps no tags. */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** Not called by the stand-in: it keeps no tags. */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** Not called by the stand-in: it keeps no mobile number. */
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
