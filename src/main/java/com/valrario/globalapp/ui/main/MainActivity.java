/*
 * Routes every incoming intent through moveAction, on creation and in onNewIntent, to build the
 * fragment stack in layout_body. An ordinary launch adds MainFragment once, while a
 * reorder-to-front launch cuts the back stack back by name and opens ComposeMessageFragment.
 * onCreate also registers an alias built from the stored user id. onBackPressed pops one entry at
 * a time and leaves the last one to MainFragment.
 */
package com.valrario.globalapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.TransportManager;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.base.fragment.BaseFragment;
import com.valrario.globalapp.ui.user.UserInfoFragment;
import com.valrario.globalapp.ui.user.chat.customer.ComposeMessageFragment;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MainActivity extends BaseActivity {
	private UserLogInfoPref mInfoPref;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_layout_activity);

		getApplicationContext();

		moveAction(getIntent());
		initYunba();
	}

	/**
	 * The alias is "my_alias_" plus the stored user id, so user 42 gets "my_alias_42". The
	 * listener only logs the outcome, whether it succeeds or fails.
	 */
	private void initYunba() {
		mInfoPref = new UserLogInfoPref(this);

		TransportManager.getInstance().getYunBaEngine().setAlias("my_alias_"
				+ mInfoPref.getUserId() , new IMqttActionListener() {

			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				Log.i("yunba", "set alias success");
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken,
					Throwable exception) {
				Log.i("yunba", "set alias failure");
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		moveAction(intent);
	}

	private void moveAct() {
		if (UserSession.hasAppAction) {
		}
	}

	private void moveAction(Intent intent) {
		// A null intent takes the first branch, and so do any flags other than exactly
		// FLAG_ACTIVITY_REORDER_TO_FRONT. The test is equality, so that flag combined with another
		// flag counts as an ordinary launch.
		if ((intent == null ? -1
				: (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT == intent.getFlags() ? 1
						: -1)) == -1) {
			// MainFragment is added only while getFragments() returns null, so a repeated ordinary
			// intent leaves an existing stack alone.
			if (getSupportFragmentManager().getFragments() == null) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.layout_body, new MainFragment())
						.addToBackStack("MainFragment").commit();
			}
		} else {
			String chatUserId = "700";
			// Long.valueOf throws NumberFormatException if the stored user id is not numeric.
			long seesionId = PersistenceManager
					.getInstance()
					.getChatDao()
					.getSeesionId(Long.valueOf(UserSession.getInstance().getUserId()),
							Long.valueOf(chatUserId));
			// With flag 0, each call pops the entries above the newest entry of that name and
			// keeps that entry. A name that is not on the stack changes nothing. These names match
			// the ones moveActionWithoutCommit gives its entries.
			getSupportFragmentManager().popBackStackImmediate("MainFragment", 0);
			getSupportFragmentManager().popBackStackImmediate("UserInfoFragment", 0);
			getSupportFragmentManager().popBackStackImmediate("ComposeMessageFragment", 0);
			// With MainFragment already present, only the chat screen is pushed on top of it.
			// Otherwise the full Main, UserInfo, chat chain is built so Back walks through each
			// level.
			if (getSupportFragmentManager().getFragments() != null
					&& getSupportFragmentManager().getFragments().size() > 0) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.layout_body,
								new ComposeMessageFragment(chatUserId, "name",
										"photo", seesionId)).addToBackStack(null)
						.commit();
			} else {
				this.moveActionWithoutCommit(new BaseFragment[] {
						new MainFragment(), new UserInfoFragment(),
						new ComposeMessageFragment(chatUserId, "name",
								"photo", seesionId) });
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void check(){
		if (getSupportFragmentManager().findFragmentByTag(ComposeMessageFragment.class
				.getName()) == null) {
			
		}
	}

	/**
	 * Commits one transaction per fragment in array order, naming each entry by the fragment's
	 * simple class name. The last fragment ends up on top, and Back removes them one by one.
	 */
	private void moveActionWithoutCommit(BaseFragment[] fragments) {
		for (BaseFragment fragment : fragments) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.layout_body, fragment);
			fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Once one entry or none is left, Back is handed to the first fragment, which is taken to
		// be MainFragment.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else {
			MainFragment mainFragment = (MainFragment) fm.getFragments().get(0);
			if (mainFragment != null) {
				// While getIsExecute() is true, Back only closes the animation; the app exits on a
				// press where it is false.
				if (mainFragment.getIsExecute()) {
					mainFragment.closeAnimation();
				} else {
					LocaleUtils.exitApp(this);
				}
			} else {
				LocaleUtils.exitApp(this);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppSettings.userLeaveHint = true;
	}
}
