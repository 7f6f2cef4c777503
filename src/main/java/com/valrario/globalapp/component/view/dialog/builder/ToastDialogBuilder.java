/*
 * Collects a message and a ToastType through chained setters, then build() turns them into an
 * ActionDialog showing one centred white TextView on a partly transparent dark grey box with
 * rounded corners. setToastType and create only forward to setType and build.
 */
package com.valrario.globalapp.component.view.dialog.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;

/**
 * A toast-like dialog with one message; a tap anywhere closes it.
 */
public class ToastDialogBuilder {

    protected final Context mContext;
    private String mMessage = "";
    private ToastType mType = ToastType.TEXT;

    public ToastDialogBuilder(Context context) {
        mContext = context;
    }

    public ToastDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public ToastDialogBuilder setMessage(int resId) {
        // Resolves the string at once through the context, so the resource must exist when this is
        // called.
        return setMessage(mContext.getString(resId));
    }

    public ToastDialogBuilder setType(ToastType type) {
        mType = type;
        return this;
    }

    public ToastDialogBuilder setToastType(ToastType type) {
        return setType(type);
    }

    public ActionDialog build() {
        final ActionDialog dialog = new ActionDialog(mContext, R.style.MyDialog);
        TextView text = new TextView(mContext);
        // SUCCESS and FAIL each put their own symbol and a space before the message; TEXT shows
        // the message as set.
        text.setText(mType == ToastType.SUCCESS ? "\u2714 " + mMessage : mType == ToastType.FAIL ? "\u2716 " + mMessage : mMessage);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // 16dp in pixels: at density 2 the padding is 32px and the corner radius 16px.
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(pad / 2f);
        text.setBackground(bg);
        dialog.setContentView(text);
        // Touches outside close the dialog, and the click listener below closes it on a tap
        // inside.
        dialog.setCanceledOnTouchOutside(true);
        text.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    public ActionDialog create() {
        return build();
    }
}
