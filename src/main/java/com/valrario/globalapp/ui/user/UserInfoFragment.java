/*
 * Shows the signed-in user's header and three entries, and keeps them current while the screen
 * stays in the back stack. initData fills the views once and registers a back-stack listener on
 * the activity's fragment manager. Each back-stack change while the fragment is added reloads the
 * name, signature, head and unread dot. The listener is removed in onDestroyView, so it lives
 * exactly as long as the view.
 */
package com.valrario.globalapp.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.ui.base.fragment.BaseMainFragment;

/**
 * 用户中心: the user's head, name and signature (from the session, else from the cached profile),
 * with the entries to the settings, the device management and the customer-service chat (its
 * unread dot included).
 */
public class UserInfoFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * The customer-service peer's uid. It is passed as text to the chat page and parsed to a
     * number to look up the conversation.
     */
    private static final String CUSTOMER_SERVICE_UID = "700";

    private ImageView mBgImage;
    private ImageView mHeadImage;
    private TextView mNameText;
    private TextView mSignText;
    private View mChatUnread;

    private final FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Back on this screen from settings or chat: the profile or the unread count may have
            // changed there.
            if (isAdded()) {
                showUser();
                showUnread();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.userinfo_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mBgImage = (ImageView) mRootView.findViewById(R.id.userbg_imageview);
        mHeadImage = (ImageView) mRootView.findViewById(R.id.user_icon);
        mNameText = (TextView) mRootView.findViewById(R.id.user_name);
        mSignText = (TextView) mRootView.findViewById(R.id.sign_textview);
        mChatUnread = mRootView.findViewById(R.id.chat_unread);

        mRootView.findViewById(R.id.setting_fragment).setOnClickListener(this);
        mRootView.findViewById(R.id.devman_textview).setOnClickListener(this);
        mRootView.findViewById(R.id.chat_user).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The blurred background is a static shared bitmap; when none exists, the layout's own
        // background stays.
        if (UserSession.blurredBackground != null) {
            mBgImage.setImageBitmap(UserSession.blurredBackground);
        }
        showUser();
        showUnread();
        mWeakActivity.get().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    /**
     * Session values win over the cached profile: the profile's nickname or photo is used only
     * when the session's is empty. A cache failure is only logged, and the session values are used
     * alone.
     */
    private void showUser() {
        ProfileDetail profile = null;
        try {
            profile = getCache();
        } catch (CacheException e) {
            e.printStackTrace();
        }
        String name = UserSession.getInstance().getNickname();
        if (TextUtils.isEmpty(name) && profile != null) {
            name = profile.nickname;
        }
        mNameText.setText(name);
        mSignText.setText(UserSession.getInstance().getSignature());

        String photo = UserSession.photo;
        if (TextUtils.isEmpty(photo) && profile != null) {
            photo = profile.photo;
        }
        // The photo value is turned into a URL sized by head_size_userinfo before it is loaded
        // with the head options.
        setImage(buildPhotoUrl(photo, R.dimen.head_size_userinfo), mHeadImage, mHeadOption);
    }

    private void showUnread() {
        // Counts unread messages over all of this user's conversations; the dot shows for any
        // count above zero and is hidden at zero.
        int unread = PersistenceManager.getInstance().getChatDao().getTotalUnreadCount(getUserId());
        mChatUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    private long getUserId() {
        String userId = UserSession.getInstance().getUserId();
        // A missing user id becomes 0, so lookups run with no signed-in user; for example "123"
        // becomes 123.
        return TextUtils.isEmpty(userId) ? 0 : Long.valueOf(userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_fragment:
                toSettingFragment();
                break;
            case R.id.devman_textview:
                toDeviceManageFrag();
                break;
            case R.id.chat_user:
                // The existing conversation between this user and the service is looked up by both
                // ids, so the chat opens on it.
                toCustomerFragment(CUSTOMER_SERVICE_UID, DEFAULT_NAME_VALUE, DEFAULT_PHOTO_VALUE,
                        PersistenceManager.getInstance().getChatDao().getSeesionId(getUserId(), Long.valueOf(CUSTOMER_SERVICE_UID)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWeakActivity.get().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
    }
}
