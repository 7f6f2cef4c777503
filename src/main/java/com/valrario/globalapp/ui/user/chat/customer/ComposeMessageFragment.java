/*
 * Shows and extends one conversation stored in the chat database. initData settles the session id
 * from the arguments or by lookup, loads the messages and registers a ContentObserver on
 * session_chg, so any later change announced there reloads the list. Sending inserts the message
 * locally, reloads, then posts a ticket whose callback sets the message to sent or failed; failed
 * rows can be resent through the adapter. isChatOpen is held true from onCreate to onDestroy, so
 * the receiver skips notifications in that time.
 */
package com.valrario.globalapp.ui.user.chat.customer;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.chat.ChatDaoService;
import com.valrario.globalapp.persistence.db.chat.ChatMessage;
import com.valrario.globalapp.persistence.db.chat.ChatUri;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.user.chat.TicketCreateRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.ui.base.fragment.BaseSwipeFragment;

import java.util.ArrayList;

/**
 * 客服会话: the conversation with a peer (the customer service, uid 700) from the chat database.
 * A message written here is stored as sending and sent to the backend as a ticket; replies arrive
 * by push through TextReceiver, which announces them on "session_chg", and are shown and marked
 * read while the screen is open.
 */
public class ComposeMessageFragment extends BaseSwipeFragment implements ComposeMessageAdapter.OnResendListener {

    private ListView mListView;
    private EditText mEditText;
    private ComposeMessageAdapter mAdapter;
    private final ArrayList<ChatMessage> mMessages = new ArrayList<ChatMessage>();

    private long mSessionId;
    private ChatDaoService mChatDao;

    /**
     * The observer is built with a Handler on the creating thread, so onChange runs on that
     * thread's looper. The isAdded check skips reloads after the fragment has left.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isAdded()) {
                showMessages();
            }
        }
    };

    /**
     * The empty constructor lets the framework recreate the fragment; its state then comes back
     * from the arguments saved by the other constructor.
     */
    public ComposeMessageFragment() {
    }

    public ComposeMessageFragment(String uid, String name, String photo, long threadId) {
        Bundle args = new Bundle();
        args.putString(TAG_UID, uid);
        args.putString(TAG_NAME, name);
        args.putString(TAG_PHOTO, photo);
        args.putLong(TAG_THREAD_ID, threadId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSession.isChatOpen = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.chat_compose_message_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.message_list);
        mEditText = (EditText) mRootView.findViewById(R.id.compose_message);
        mAdapter = new ComposeMessageAdapter(mWeakActivity.get(), this);
        mAdapter.bindData(mMessages);
        mListView.setAdapter(mAdapter);

        mRootView.findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        String uid = args == null ? DEFAULT_UID_VALUE : args.getString(TAG_UID, DEFAULT_UID_VALUE);
        mSessionId = args == null ? 0 : args.getLong(TAG_THREAD_ID, 0);
        mChatDao = PersistenceManager.getInstance().getChatDao();
        // A thread id of 0 or none means the caller did not know the conversation. It is then
        // looked up from the user id (0 when empty) and the peer uid.
        if (mSessionId <= 0) {
            String userId = UserSession.getInstance().getUserId();
            mSessionId = mChatDao.getSeesionId(TextUtils.isEmpty(userId) ? 0 : Long.valueOf(userId), Long.valueOf(uid));
        }

        showMessages();
        // The observer is registered with descendants included and unregistered in onDestroyView,
        // so no reload reaches a destroyed view.
        mWeakActivity.get().getContentResolver()
                .registerContentObserver(ChatUri.getUriByPath(ChatUri.SESSION_CHG), true, mObserver);
    }

    /**
     * Reloads the conversation and marks its received messages read; the home unread dot hears of
     * it on "session_chg".
     */
    private void showMessages() {
        mMessages.clear();
        mMessages.addAll(mChatDao.getMessages(mSessionId));
        mAdapter.notifyDataSetChanged();
        if (mMessages.size() > 0) {
            // Selects the last row so the list ends at the bottom. This is skipped when the list
            // is empty, where size minus one would be -1.
            mListView.setSelection(mMessages.size() - 1);
        }
        // Notifying only when markRead reports more than zero stops a loop. This fragment's own
        // observer hears session_chg and calls showMessages again, which then marks nothing and
        // does not notify.
        if (mChatDao.markRead(mSessionId) > 0) {
            notifyChange();
        }
    }

    private void notifyChange() {
        mWeakActivity.get().getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);
    }

    private void send() {
        String content = mEditText.getText().toString().trim();
        // Whitespace-only input is ignored, and the field keeps its text.
        if (content.length() == 0) {
            return;
        }
        mEditText.setText("");
        // The row is inserted before posting so it appears at once, and its id lets the callback
        // update that same row.
        long messageId = mChatDao.insertSent(mSessionId, content);
        showMessages();
        post(messageId, content);
    }

    @Override
    public void resend(ChatMessage message) {
        // Resending reuses the existing row: its status goes back to sending and the same id is
        // posted, so no duplicate message is added.
        mChatDao.updateStatus(message.getId(), ChatMessage.STATUS_SENDING);
        showMessages();
        post(message.getId(), message.getContent());
    }

    private void post(final long messageId, String content) {
        TicketCreateRequest request = new TicketCreateRequest();
        request.setContent(content);
        mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object result) {
                mChatDao.updateStatus(messageId, ChatMessage.STATUS_SENT);
                showMessages();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // A failed post marks the row failed, which shows the adapter's resend mark,
                // before the common error handling runs.
                mChatDao.updateStatus(messageId, ChatMessage.STATUS_FAILED);
                showMessages();
                defaultHandleError(errorCode);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWeakActivity.get().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with onCreate, so the receiver resumes notifying once the fragment is destroyed.
        UserSession.isChatOpen = false;
    }
}
