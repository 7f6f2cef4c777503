/*
 * Binds ChatMessage rows for a conversation list, choosing one of two row layouts by whether the
 * user sent the message. Each row's time, text and head come from the message and the session. On
 * sent rows, the resend mark forwards its message to the OnResendListener given at construction,
 * which ComposeMessageFragment uses to post it again.
 */
package com.valrario.globalapp.ui.user.chat.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.persistence.db.chat.ChatMessage;
import com.valrario.globalapp.ui.base.adapter.BaseListPicAdapter;

/**
 * Rows of a conversation: received messages on the left with the service's head, the user's on the
 * right with the user's head and, when sending failed, a resend mark.
 */
public class ComposeMessageAdapter extends BaseListPicAdapter<ChatMessage> {

    public interface OnResendListener {
        void resend(ChatMessage message);
    }

    private OnResendListener mResendListener;

    class ViewHolder {
        TextView timeText;
        ImageView headImage;
        TextView contentText;
        ImageView resendImage;
    }

    public ComposeMessageAdapter(Context context, OnResendListener listener) {
        super(context);
        mResendListener = listener;
    }

    /**
     * Two view types keep the send and receive layouts in separate recycle pools, so getView never
     * gets a convertView of the other layout. Sent messages are type 1; everything else is type 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType() == ChatMessage.TYPE_SENT ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = mData.get(position);
        boolean sent = message.getType() == ChatMessage.TYPE_SENT;
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(sent ? R.layout.chat_compose_message_item_send_layout
                    : R.layout.chat_compose_message_item_recv_layout, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.chat_time);
            holder.headImage = (ImageView) convertView.findViewById(R.id.chat_user_icon);
            holder.contentText = (TextView) convertView.findViewById(R.id.chat_text);
            holder.resendImage = (ImageView) convertView.findViewById(R.id.chat_resend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.timeText.setText(DateUtil.formatTime(mContext, message.getDate()));
        holder.contentText.setText(message.getContent());
        if (sent) {
            String photo = buildPhotoUrl(UserSession.photo, R.dimen.list_head_size);
            // An empty built URL means the user has no photo; the default head is set so a
            // recycled row does not keep an old image.
            if (photo.length() != 0) {
                setHeader(photo, holder.headImage, null, null);
            } else {
                holder.headImage.setImageResource(R.drawable.default_head_selector);
            }
            // The mark appears only for STATUS_FAILED; sending and sent messages hide it.
            holder.resendImage.setVisibility(message.getStatus() == ChatMessage.STATUS_FAILED ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, so a recycled row resends the message it now
            // shows, not the one it was created for.
            holder.resendImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mResendListener != null) {
                        mResendListener.resend(message);
                    }
                }
            });
        } else {
            // Received rows always show the fixed service head.
            holder.headImage.setImageResource(R.drawable.head_service_192_y);
        }
        return convertView;
    }
}
