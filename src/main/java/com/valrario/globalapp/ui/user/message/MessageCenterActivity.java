package com.valrario.globalapp.ui.user.message;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.user.message.fragment.MessageCenterFragment;

public class MessageCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout_activity);

		// After a recreation the page comes back on its own.
		if (savedInstanceState == null) {
			MessageCenterFragment fragment = new MessageCenterFragment();
			Bundle bundle = new Bundle();
			// With an intent but no "from" extra the fragment opens on the NOTIFY tab; WARN is used
			// only when there is no intent at all.
			bundle.putInt("from",
					getIntent() != null ? getIntent().getIntExtra(
							"from",
							MessageCenterFragment.NOTIFY) : MessageCenterFragment.WARN);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_body, fragment).commit();
		}
	}
}
