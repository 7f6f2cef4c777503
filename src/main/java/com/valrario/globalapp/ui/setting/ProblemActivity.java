/*
 * Activity whose only job is to show ProblemFragment inside the layout_body container of a
 * single-fragment layout. The fragment is added with no back stack entry.
 */
package com.valrario.globalapp.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.setting.fragment.ProblemFragment;

public class ProblemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_layout);

		// After a recreation the page comes back on its own.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.layout_body, new ProblemFragment());
			transaction.commit();
		}
	}
}
