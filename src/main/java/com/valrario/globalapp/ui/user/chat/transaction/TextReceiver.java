/*
 * Turns one delivered chat broadcast into a stored unread message, a change notice on session_chg
 * and, when the chat screen is not open, a notification. onReceive filters the action and the
 * payload, settles which user the message is stored under, then stores and announces it.
 * showNotification builds a PendingIntent back to MainActivity.
 */
package com.valrario.globalapp.ui.user.chat.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.chat.ChatUri;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.yunba.constant.YunbaConstant;
import com.valrario.globalapp.transport.yunba.model.OneChat;
import com.valrario.globalapp.ui.main.MainActivity;

/**
 * Receives the customer-service messages that YunbaPushReceiver passes on (action
 * SMS_DELIVER_ACTION, the OneChat under "content"): stores each one unread in the chat database,
 * announces the change on "session_chg", and while the chat is not open posts a notification that
 * opens it.
 */
public class TextReceiver extends BroadcastReceiver {

    /**
     * Only broadcasts with this action are handled; any other action returns at once.
     */
    public static final String SMS_DELIVER_ACTION = "com.valrario.transaction.SMS_DELIVER_ACTION";

    /** Notification id: the push type of customer-service messages. */
    private static final int NOTIFICATION_ID = YunbaConstant.TYPE_ORDER;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SMS_DELIVER_ACTION.equals(intent.getAction())) {
            return;
        }
        OneChat chat = (OneChat) intent.getSerializableExtra("content");
        // A missing payload, or one without a sender, is dropped.
        if (chat == null || TextUtils.isEmpty(chat.getFromUid())) {
            return;
        }
        // The stored login user id is preferred. The message's recipient uid is used only when
        // none is stored, and with neither the message is dropped.
        String userId = new UserLogInfoPref(context.getApplicationContext()).getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = chat.getToUid();
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        PersistenceManager.getInstance().getChatDao().insertReceived(Long.valueOf(userId), chat);
        context.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);

        // UserSession.isChatOpen is true while a ComposeMessageFragment exists, and that
        // fragment's observer already shows and marks the new message.
        if (!UserSession.isChatOpen) {
            showNotification(context, chat);
        }
    }

    /**
     * MainActivity opens the customer-service chat for an intent whose flags are exactly
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    private void showNotification(Context context, OneChat chat) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent. Notifying
        // under the same id replaces the previous notification, so only the latest message is
        // shown.
        PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification's time is the message's ctime when positive, else the current time;
        // tapping it opens the PendingIntent and cancels it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getResources().getString(R.string.custom_service_title))
                .setContentText(chat.getContent())
                .setTicker(chat.getContent())
                .setWhen(chat.getCtime() > 0 ? chat.getCtime() : System.currentTimeMillis())
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }
}
