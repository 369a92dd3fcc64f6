/*
 * Handles JPush callbacks for the school app: notification arrival, notification taps,
 * notification button taps, and registration, connection, command and tag/alias results. The
 * arrival and tap handlers both read a numeric type from the notification's JSON extras. On
 * arrival the type picks an EventBus event so open screens can react, with MsgBean for message
 * categories, which MsgFragment answers with a new fetch, and RedEvent with a per-type code
 * otherwise. On a tap the type picks an activity that the private startActivity helper launches.
 * Tag, alias and mobile-number results go to TagAliasOperatorHelper before the superclass handler
 * runs, and the remaining callbacks only log.
 */
package com.callevel.eduhadoop.school.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.activity.MainActivity;
import com.callevel.eduhadoop.school.activity.classs.ClassScoreListActivity;
import com.callevel.eduhadoop.school.activity.classs.HomeworkActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveApprovalActivity;
import com.callevel.eduhadoop.school.activity.classs.LeaveMsgActivity;
import com.callevel.eduhadoop.school.activity.home.CarRecordsActivity;
import com.callevel.eduhadoop.school.activity.home.FileListActivity;
import com.callevel.eduhadoop.school.activity.home.MyleaveActivity;
import com.callevel.eduhadoop.school.activity.home.PurchaseActivity;
import com.callevel.eduhadoop.school.activity.home.RepairsActivity;
import com.callevel.eduhadoop.school.activity.message.MessageActivity;
import com.callevel.eduhadoop.school.entity.MsgBean;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush推送接受器
 */
public class MyReceiver extends JPushMessageReceiver {
    /**
     * Log tag used by every callback in this receiver.
     */
    private static final String TAG = "PushMessageReceiver12";

    /**
     * Custom messages are logged and handed to processCustomMessage; they do not pass through the
     * type mapping used for notifications.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Extras arrive as a JSON string; when Utils.isEmpty judges it empty, a tap opens nothing.
        String renewData = message.notificationExtras;
        if (!Utils.isEmpty(renewData)) {
            try {
                JSONObject jsonObject = new JSONObject(renewData);
                if (jsonObject.has("type")) {
                    // optInt yields 0 when the value is not a number, so a non-numeric type is
                    // caught by the zero check below along with a literal 0.
                    int type = jsonObject.optInt("type");
                    if (type == 0) {
                        //未知的通知
                        return;
                    }
                    // Types with no case here, such as 20, fall out of the switch and open
                    // nothing.
                    switch (type) {
                        case 1:
                            // Types 1 through 4 differ only in the String type forwarded to
                            // MessageActivity, which also receives 18, 21 and 22 the same way.
                            Bundle haveLeave = new Bundle();
                            haveLeave.putString("type", "1");
                            startActivity(context, message, MessageActivity.class, haveLeave);
                            break;
                        case 2:
                            Bundle typeTwo = new Bundle();
                            typeTwo.putString("type", "2");
                            startActivity(context, message, MessageActivity.class, typeTwo);
                            break;
                        case 3:
                            Bundle repairs = new Bundle();
                            repairs.putString("type", "3");
                            startActivity(context, message, MessageActivity.class, repairs);
                            break;
                        case 4:
                            Bundle car = new Bundle();
                            car.putString("type", "4");
                            startActivity(context, message, MessageActivity.class, car);
                            break;
                        case 5:
                            startActivity(context, message, ClassScoreListActivity.class, new Bundle());
                            break;
                        case 6:
                            Bundle homeWork = new Bundle();
                            // The homework screen gets the current class id held in
                            // Constant.NOW_CLASS_ID; when that is empty the tap lands on
                            // MainActivity with no extras.
                            if (Utils.isEmpty(Constant.NOW_CLASS_ID)) {
                                startActivity(context, message, MainActivity.class, homeWork);
                            } else {
                                homeWork.putString("classId", Constant.NOW_CLASS_ID);
                                startActivity(context, message, HomeworkActivity.class, homeWork);
                            }
                            break;
                        case 7:
                            Bundle myScore = new Bundle();
                            break;
                        case 8:
                            Bundle parentRepairs = new Bundle();
                            break;
                        case 9:
                            startActivity(context, message, LeaveMsgActivity.class, new Bundle());
                            break;
                        case 10:
                            Bundle parentLeaveMsg = new Bundle();
                            // The same "type" key carries a String for MessageActivity but an int
                            // for LeaveMsgActivity, PurchaseActivity and MyleaveActivity;
                            // Bundle.getString returns null for an int entry and getInt returns
                            // its default for a String, so the put must match how each screen
                            // reads the key.
                            parentLeaveMsg.putInt("type", 1);
                            startActivity(context, message, LeaveMsgActivity.class, parentLeaveMsg);
                            break;
                        case 11:
                            startActivity(context, message, RepairsActivity.class, new Bundle());
                            break;
                        case 12:
                            Bundle waitingPurchase = new Bundle();
                            waitingPurchase.putInt("type", 1);
                            // Types 12 and 16 both open PurchaseActivity, told apart by int type 1
                            // or 2; types 13 and 15 likewise share MyleaveActivity, with no extra
                            // versus int type 2.
                            startActivity(context, message, PurchaseActivity.class, waitingPurchase);
                            break;
                        case 13:
                            startActivity(context, message, MyleaveActivity.class, new Bundle());
                            break;
                        case 14:
                            startActivity(context, message, FileListActivity.class, new Bundle());
                            break;
                        case 15:
                            Bundle parentLeave = new Bundle();
                            parentLeave.putInt("type", 2);
                            startActivity(context, message, MyleaveActivity.class, parentLeave);
                            break;
                        case 16:
                            Bundle purchase = new Bundle();
                            purchase.putInt("type", 2);
                            startActivity(context, message, PurchaseActivity.class, purchase);
                            break;
                        case 17:
                            startActivity(context, message, LeaveApprovalActivity.class, new Bundle());
                            break;
                        case 18:
                            Bundle parentPurchase = new Bundle();
                            parentPurchase.putString("type", "18");
                            startActivity(context, message, MessageActivity.class, parentPurchase);
                            break;
                        case 19:
                            startActivity(context, message, CarRecordsActivity.class, new Bundle());
                            break;
                        case 21:
                            Bundle weDelay = new Bundle();
                            weDelay.putString("type", "21");
                            startActivity(context, message, MessageActivity.class, weDelay);
                            break;
                        case 22:
                            Bundle weDelayCancel = new Bundle();
                            weDelayCancel.putString("type", "22");
                            startActivity(context, message, MessageActivity.class, weDelayCancel);
                            break;
                    }
                }
            } catch (JSONException e) {
                // Malformed extras end the handler after the stack trace is printed, and no screen
                // is opened.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an explicit intent for aClass carrying the given extras. Every caller passes a
     * Bundle, possibly empty.
     */
    private void startActivity(Context context, NotificationMessage message,
                               Class<?> aClass, Bundle extras) {
        try {
            Intent i = new Intent(context, aClass);
            if (extras != null) {
                i.putExtras(extras);
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
            // Activity. CLEAR_TOP closes the activities above an existing instance of the target
            // in its task, so that instance comes to the front. Any failure to launch is caught
            // and dropped, so a bad target never throws out of the JPush callback.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Only logs which notification button was tapped, identified by the JPush action extra.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // A notification without the action extra is logged and otherwise ignored.
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Values other than the three compared here fall through to the undefined-button log.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * Runs when a notification is shown, before any tap, and only posts events; it starts no
     * activity.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
        String renewData = message.notificationExtras;
        if (!Utils.isEmpty(renewData)) {
            try {
                JSONObject jsonObject = new JSONObject(renewData);
                if (jsonObject.has("type")) {
                    int type = jsonObject.optInt("type");
                    // Same type parsing and zero check as the tap handler, and malformed JSON is
                    // likewise only printed.
                    if (type == 0) {
                        //未知的通知
                        return;
                    }
                    // MsgBean is posted for types 1 to 4 and 20 to 22, so a registered MsgFragment
                    // re-fetches its summary. The other listed types post a RedEvent with a code
                    // fixed per type, and types 9 and 10 share code 3. Type 8 and any unlisted
                    // type post nothing.
                    switch (type) {
                        case 1:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 2:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 3:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 4:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 5:
                            EventBus.getDefault().post(new RedEvent(1));
                            break;
                        case 6:		//家庭作业
                            EventBus.getDefault().post(new RedEvent(2));
                            break;
                        case 7:
                            // Type 7 posts RedEvent 261 on arrival even though a tap on it starts
                            // no screen.
                            EventBus.getDefault().post(new RedEvent(261));
                            break;
                        case 9:
                            EventBus.getDefault().post(new RedEvent(3));
                            break;
                        case 10:
                            EventBus.getDefault().post(new RedEvent(3));
                            break;
                        case 11:
                            EventBus.getDefault().post(new RedEvent(255));
                            break;
                        case 12:
                            EventBus.getDefault().post(new RedEvent(254));
                            break;
                        case 13:
                            EventBus.getDefault().post(new RedEvent(251));
                            break;
                        case 14:
                            EventBus.getDefault().post(new RedEvent(253));
                            break;
                        case 15:
                            EventBus.getDefault().post(new RedEvent(260));
                            break;
                        case 16:
                            EventBus.getDefault().post(new RedEvent(270));
                            break;
                        case 17:
                            EventBus.getDefault().post(new RedEvent(4));
                            break;
                        case 18:
                            EventBus.getDefault().post(new RedEvent(5));
                            break;
                        case 19:
                            EventBus.getDefault().post(new RedEvent(258));
                            break;
                        case 20:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 21:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                        case 22:
                            EventBus.getDefault().post(new MsgBean());
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismissal, registration, connection and command results are only logged.
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        Log.e(TAG, "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper is told first and the superclass handler runs after it; the check-tag, alias
        // and mobile-number results below keep the same order.
        Log.e(TAG, "[onTagOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    //自定义消息
    private void processCustomMessage(Context context, CustomMessage customMessage) {
    }
}
