package com.valrario.globalapp.ui.user.chat.customer;

import android.content.Intent;
import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.base.fragment.BaseSwipeFragment;

/**
 * Hosts the conversation of the extras uid, name, photo and thread_id in its own activity.
 */
public class ComposeMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);

        // After a recreation the page comes back on its own.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String uid = intent.getStringExtra(BaseSwipeFragment.TAG_UID);
            String name = intent.getStringExtra(BaseSwipeFragment.TAG_NAME);
            String photo = intent.getStringExtra(BaseSwipeFragment.TAG_PHOTO);
            long threadId = intent.getLongExtra(BaseSwipeFragment.TAG_THREAD_ID, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_body, new ComposeMessageFragment(uid == null ? BaseSwipeFragment.DEFAULT_UID_VALUE : uid,
                            name, photo, threadId))
                    .commit();
        }
    }
}
