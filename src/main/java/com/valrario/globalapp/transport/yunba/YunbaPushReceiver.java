/*
 * Turns incoming push broadcasts into in-app actions. onReceive parses the JSON payload into a
 * YunbaMsg and switches on its numeric type. Device events go to dealWithDevice, which updates
 * UserSession flags, re-broadcasts intents guarded by a permission, and posts notifications.
 * Notice types only post a notification, and order messages are forwarded to TextReceiver.
 * onReceive first stores the context and the push time in fields that every helper reads, so the
 * helpers depend on it having run for the same delivery.
 */
package com.valrario.globalapp.transport.yunba;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.yunba.constant.YunbaConstant;
import com.valrario.globalapp.transport.yunba.model.OneChat;
import com.valrario.globalapp.transport.yunba.model.PushDevice;
import com.valrario.globalapp.transport.yunba.model.YunbaMsg;
import com.valrario.globalapp.ui.data.BikeWarnActivity;
import com.valrario.globalapp.ui.user.chat.transaction.TextReceiver;
import com.valrario.globalapp.ui.user.message.MessageCenterActivity;
import com.valrario.globalapp.ui.user.message.fragment.MessageCenterFragment;

import io.yunba.android.manager.YunBaManager;

public class YunbaPushReceiver extends BroadcastReceiver {
    private long mPTime;
    private Context mContext;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stored before anything else because each helper below, including showNotification, reads
        // mContext instead of taking the context as a parameter.
        mContext = context;
        final String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
        Log.i("yunba", msg);

        if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

            // The anonymous TypeToken subclass carries the full generic type YunbaMsg to the JSON
            // parser.
            YunbaMsg revMsg = JsonUtil.fromJson(msg, new TypeToken<YunbaMsg>() {
            });

            // Both type and ptime arrive as strings; a non-numeric value makes parseInt or
            // parseLong throw NumberFormatException, and nothing is dispatched for that push.
            int type = Integer.parseInt(revMsg.getType());
            // Saved in a field because showNotification uses it as the notification's time via
            // setWhen, so it must be set before dispatch.
            mPTime = Long.parseLong(revMsg.getPtime());

            // Example: a payload type of "711" parses to 711, matches TYPE_EXPERIENCE_BORROW, and
            // goes to dealWithDevice. Codes 714, 716 and 717 go to dealWithNotice, 715 goes to
            // dealWithOnechat, and unlisted codes such as 703 hit default and are ignored.
            switch (type) {
                case YunbaConstant.TYPE_VIBRATE_WARNNING:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_LOW_BATTERY_WARNNING:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_DEVICE_FOLLOWING:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_EXPERIENCE_BORROW:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_EXPERIENCE_RETURN:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_TAKE_BACK:
                    dealWithDevice(revMsg);
                    break;
                case YunbaConstant.TYPE_ACTIVITY:
                    dealWithNotice(revMsg);
                    break;
                case YunbaConstant.TYPE_ORDER:
                    dealWithOnechat(revMsg);
                    break;
                case YunbaConstant.TYPE_DEVICE_UPDATE:
                    dealWithNotice(revMsg);
                    break;
                case YunbaConstant.TYPE_APP_UPDATE:
                    dealWithNotice(revMsg);
                    break;
                default:
                    break;
            }

        } else if (YunBaManager.PRESENCE_RECEIVED_ACTION.equals(intent.getAction())) {
            // For presence events the raw payload string is checked for the substring "join" and
            // no JSON parsing is done.
            if (msg.contains("join"))
                Toast.makeText(context, "成功回调挤用户的事件", Toast.LENGTH_SHORT).show();
        } else if (YunBaManager.SUBSCRIBE_RECEIVED_ACTION.equals(intent.getAction())) {
            Toast.makeText(context, "SUBSCRIBE_RECEIVED_ACTION", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "YunbaPushReceiver - Test", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通知类
     */
    private void dealWithNotice(YunbaMsg yunbaMsg) {
        // The notice title becomes the notification text, and the parsed type becomes the
        // notification id in showNotification.
        showNotification(yunbaMsg.getNotice().getTitle(), Integer.parseInt(yunbaMsg.getType()));
    }

    private void dealWithOnechat(YunbaMsg msg) {
        OneChat chat = msg.getOneChat();

        // The chat payload is not shown as a notification here; it is handed to TextReceiver,
        // which decides how to present it.
        Intent intent = buildCustomerServiceBroadcastIntent(chat);
        mContext.sendBroadcast(intent);
    }

    private Intent buildCustomerServiceBroadcastIntent(OneChat chat){
        // The explicit component (context plus TextReceiver.class) targets only that receiver,
        // with SMS_DELIVER_ACTION as the action and no data URI.
        Intent intent = new Intent(TextReceiver.SMS_DELIVER_ACTION,null,mContext,TextReceiver.class);
        intent.putExtra("content",chat);
        return intent;
    }

    /**
     * 活动类
     */
    private void dealWithActivity(YunbaMsg yunbaMsg) {
        // Uses the activity payload's content as the notification text instead of a notice title.
        showNotification(yunbaMsg.getActivity().getContent(), Integer.parseInt(yunbaMsg.getType()));
    }

    //第一步：接收消息，消息对象化
    //第二步：dealWithDevice(...)分发消息:不同的需求会调用不同的方法
    //第三步：构建Intent：不同的需求会交给不同的接受者，所以需要：不同的接收逻辑编写
    //第四步：showNotification(...):统一的notify展示

    /**
     * 设备类
     */
    private void dealWithDevice(YunbaMsg yunbaMsg) {

        // The type is parsed again from the message string instead of being passed in from
        // onReceive.
        int type = Integer.parseInt(yunbaMsg.getType());
        PushDevice device = yunbaMsg.getDevice();
        Intent intent = null;    //广播

        // A vibration alarm can take up to three actions: opening the warning screen, filling in
        // the device ESN, and posting an insistent notification.
        if(type == YunbaConstant.TYPE_VIBRATE_WARNNING){     //震动

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context, not from an activity.
            if (LocaleUtils.isAppForeground(mContext) && !UserSession.isPaused && !UserSession.isStopped) {
                intent = new Intent(mContext, BikeWarnActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

            // The ESN from the push is adopted only when the session has none, meaning empty or
            // "0", so a known ESN is never overwritten.
            if (TextUtils.isEmpty(UserSession.deviceEsn) || UserSession.deviceEsn.equals("0")) {
                UserSession.deviceEsn = device.getEsn();
            }

            // Same pause/stop check as the screen launch above, but without the foreground test.
            if(!UserSession.isPaused && !UserSession.isStopped)
                showNotification(device.getMsg(), type);
        }else if(type == YunbaConstant.TYPE_LOW_BATTERY_WARNNING){        //低电量
            showNotification(device.getMsg(), type);
        }else if(type == YunbaConstant.TYPE_DEVICE_FOLLOWING){    //追踪

            // The whole PushDevice travels as the "msg" extra, and only receivers holding the
            // named permission get the broadcast.
            intent = new Intent("com.valrario.bike.follow");
            intent.putExtra("msg",device);
            mContext.sendBroadcast(intent,"com.valrario.bike.RECEIVE_SPOT");
        }else if(type == YunbaConstant.TYPE_EXPERIENCE_BORROW){   //开箱成功
            // Borrow, return and take-back share one broadcast shape and differ only in how they
            // set hasExperienceBorrow: true here, false for the other two.
            mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(device,type),"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
            UserSession.hasExperienceBorrow = true;
            showNotification(device.getMsg(), type);
        }else if(type == YunbaConstant.TYPE_EXPERIENCE_RETURN){   //还车成功
            mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(device,type),"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
            UserSession.hasExperienceBorrow = false;
            showNotification(device.getMsg(), type);
        }else if(type == YunbaConstant.TYPE_TAKE_BACK){   //收车
            mContext.sendBroadcast(buildeOthersServiceBroadcastIntent(device,type),"com.valrario.bike.RECEIVE_DEVICE_MESSAGE");
            UserSession.hasExperienceBorrow = false;
            // Take-back is the only event that also wipes the stored user log info, using the
            // application context.
            UserLogInfoPref userLogInfoPref = new UserLogInfoPref(mContext.getApplicationContext());
            userLogInfoPref.clear();
            showNotification(device.getMsg(), type);
        }
    }

    /**
     * Carries only the type as a string and the device ESN, unlike the follow broadcast that sends
     * the whole device object.
     */
    private Intent buildeOthersServiceBroadcastIntent(PushDevice device,int type){
        Intent intent = new Intent("com.valrario.bike.device");
        intent.putExtra("type",String.valueOf(type));
        intent.putExtra("device",device.getEsn());
        return intent;
    }


    /**
     * 显示notification
     */
    private void showNotification(String msg, int type) {

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext);
        // The title is always the app name; the push message is used both as the body and as the
        // ticker.
        builder.setSmallIcon(R.drawable.icon).setContentTitle(mContext.getResources().getString(R.string.app_name)).setContentText(msg)
                .setWhen(mPTime).setTicker(msg);

        Notification notification = builder.build();

        // For vibration alarms the flags are assigned to FLAG_INSISTENT alone, so the sound
        // repeats until the user acts and the notification is not auto-cancelled. Every other type
        // keeps its flags, adds FLAG_AUTO_CANCEL, and is dismissed when tapped.
        if (type == YunbaConstant.TYPE_VIBRATE_WARNNING) {
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            notification.flags = Notification.FLAG_INSISTENT;
        } else {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }

        // Types with no branch below (borrow, return, take-back) keep this empty intent as the tap
        // target.
        Intent intent = new Intent();
        if (type == YunbaConstant.TYPE_VIBRATE_WARNNING) {
            intent = buildAlarmServiceIntent();
        } else if (type == YunbaConstant.TYPE_LOW_BATTERY_WARNNING) {
            intent = buildLowElectricIntent();
        } else if (type == YunbaConstant.TYPE_ACTIVITY || type == YunbaConstant.TYPE_DEVICE_UPDATE || type == YunbaConstant.TYPE_APP_UPDATE) {
            intent = buildActivityNotify();
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent matches
        // an earlier one reuses that PendingIntent and replaces its extras. For example, a
        // low-battery tap after a notice could open MessageCenterActivity with the newer "from"
        // value.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pi;
        // The type doubles as the notification id, so two pushes of type 701 leave one
        // notification, and the second replaces the first.
        nm.notify(type, notification);
    }

    private Intent buildAlarmServiceIntent() {
        Intent intent = new Intent(mContext, BikeWarnActivity.class);
        // REORDER_TO_FRONT brings an existing BikeWarnActivity instance forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /*
    other services
     */
    private Intent buildLowElectricIntent() {
        Intent intent;
        // Opens the message center only when the app is in the foreground and chat is not open;
        // otherwise the notification gets an empty intent.
        if (LocaleUtils.isAppForeground(mContext) && !UserSession.isChatOpen) {
            intent = new Intent(mContext, MessageCenterActivity.class);
            // "from" is WARN here for low battery and NOTIFY in buildActivityNotify.
            intent.putExtra("from", MessageCenterFragment.WARN);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent();
        }
        return intent;
    }

    private Intent buildActivityNotify() {
        Intent intent;
        // Same conditions and flags as buildLowElectricIntent; only the "from" extra differs.
        if (LocaleUtils.isAppForeground(mContext) && !UserSession.isChatOpen) {
            intent = new Intent(mContext, MessageCenterActivity.class);
            intent.putExtra("from", MessageCenterFragment.NOTIFY);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent();
        }
        return intent;
    }
}
