/*
 * Dialog with a title, a confirm button and a cancel area, styled by mainBindDialog. The texts
 * come from the constructor, and the views are built in onCreate through init. Taps on the confirm
 * button and on the cancel_bottom layout both go to one inner listener, which dispatches by view
 * id to the registered ClickListenerInterface. setClicklistener therefore has to be called before
 * either is tapped.
 */
package com.valrario.globalapp.ui.main.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;

public class MainBindDeviceDialog extends Dialog {

	private Context context;
	private String title;
	private String confirmButtonText;
	private String cacelButtonText;
	private ClickListenerInterface clickListenerInterface;
	protected int location = Gravity.CENTER;

	public interface ClickListenerInterface {

		public void onConfirm();

		public void onCancel();
	}

	public MainBindDeviceDialog(Context context, String title, String confirmButtonText,
			String cacelButtonText) {
		super(context, R.style.mainBindDialog);
		this.context = context;
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.cacelButtonText = cacelButtonText;
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.main_unbind_dialog, null);
		setContentView(view);
		TextView tvBodyTitle = (TextView) view.findViewById(R.id.title);
		Button btnTureYes = (Button) view.findViewById(R.id.confirm);
		LinearLayout btnCacel = (LinearLayout) view
				.findViewById(R.id.cancel_bottom);

		tvBodyTitle.setText(title);

		btnTureYes.setText(confirmButtonText);

		btnTureYes.setOnClickListener(new clickListener());
		btnCacel.setOnClickListener(new clickListener());

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Width is 80% of the screen width in pixels, truncated to an int; a 1080-pixel-wide
		// screen gives 864.
		lp.width = (int) (metrics.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any other view id falls through the switch and is ignored.
			switch (v.getId()) {
			case R.id.confirm:
				clickListenerInterface.onConfirm();
				break;
			case R.id.cancel_bottom:
				clickListenerInterface.onCancel();
				break;
			}
		}
	};
}
