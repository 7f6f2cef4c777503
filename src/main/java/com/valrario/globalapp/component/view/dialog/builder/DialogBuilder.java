/*
 * Collects dialog settings through chained setters and turns them into an ActionDialog in build,
 * with create as another name for it. build stacks an optional title, an optional message and then
 * one text button per id in mIds, laid in a row or, after setItems, in a column. Button text comes
 * from the texts array by position, falling back to the id's own string. Each tap dismisses the
 * dialog and then runs the listener stored for that id. Settings changed after build do not reach
 * a dialog already built.
 */
package com.valrario.globalapp.component.view.dialog.builder;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;

/**
 * A dialog with a title, a message and a row of buttons, or, with setItems, a list of options
 * (an action sheet). Each button or option is named by a string id; a listener set for that id
 * runs when it is tapped, and every tap closes the dialog.
 */
public class DialogBuilder {

    public interface DialogButtonListener {
        void onClick();
    }

    private final Context mContext;
    private String mTitle;
    private String mMessage;
    private int mMessageGravity = Gravity.CENTER;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private int mGravity = Gravity.CENTER;
    private boolean mIsList;
    /**
     * With no ids set, a single button labelled by R.string.sure is shown.
     */
    private int[] mIds = new int[]{R.string.sure};
    private String[] mTexts;
    /**
     * Empty means every button uses the built-in blue.
     */
    private int[] mColors = new int[0];
    private int[] mBackgrounds = new int[0];
    /**
     * Keyed by button id: buttons sharing an id share a listener, and setting the same id twice
     * keeps the last one.
     */
    private final SparseArray<DialogButtonListener> mListeners = new SparseArray<DialogButtonListener>();

    public DialogBuilder(Context context) {
        mContext = context;
    }

    public DialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    /** The body text under a title; the same slot as the message. */
    public DialogBuilder setContent(String content) {
        return setMessage(content);
    }

    public DialogBuilder setMessageGravity(int gravity) {
        mMessageGravity = gravity;
        return this;
    }

    /** The look of the dialog; every type is drawn the same here. */
    public DialogBuilder setType(int type) {
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public DialogBuilder setButtonIds(int[] ids) {
        mIds = ids;
        return this;
    }

    public DialogBuilder setButtonTexts(String[] texts) {
        mTexts = texts;
        return this;
    }

    public DialogBuilder setButtonColors(int[] colors) {
        mColors = colors;
        return this;
    }

    public DialogBuilder setButtonListener(int id, DialogButtonListener listener) {
        mListeners.put(id, listener);
        return this;
    }

    public DialogBuilder setItems(String[] items) {
        // List mode stacks full-width options vertically instead of sharing one row.
        mIsList = true;
        return setButtonTexts(items);
    }

    public DialogBuilder setItemResIds(int[] ids) {
        return setButtonIds(ids);
    }

    /** The option shown first; options keep the given order here. */
    public DialogBuilder setDefaultIndex(int index) {
        return this;
    }

    public DialogBuilder setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public DialogBuilder setTextColors(int... colors) {
        return setButtonColors(colors);
    }

    public DialogBuilder setBackgrounds(int... backgrounds) {
        mBackgrounds = backgrounds;
        return this;
    }

    public ActionDialog build() {
        // Each call makes a new dialog with new views, so one builder can build several dialogs.
        final ActionDialog dialog = new ActionDialog(mContext, R.style.MyDialog);
        float density = mContext.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 280 dp minimum width turned into pixels with the screen density; the 16 dp padding is
        // converted the same way.
        root.setMinimumWidth((int) (280 * density));
        if (mTitle != null) {
            root.addView(text(mTitle, Gravity.CENTER, pad, 18));
        }
        if (mMessage != null) {
            // NO_GRAVITY is replaced by START, so the message aligns to the reading direction.
            root.addView(text(mMessage, mMessageGravity == Gravity.NO_GRAVITY ? Gravity.START : mMessageGravity, pad, 15));
        }
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(mIsList ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Buttons follow mIds, not mTexts: ids {a, b} with texts {"Yes"} show "Yes" and then b's
        // own string.
        for (int i = 0; i < mIds.length; i++) {
            final int id = mIds[i];
            String label = mTexts != null && i < mTexts.length ? mTexts[i] : mContext.getString(id);
            TextView button = text(label, Gravity.CENTER, pad, 16);
            // The last colour carries over to later buttons, so colours {c} colour every button c;
            // entries are colour resource ids, and 0 means the built-in blue.
            int color = mColors.length == 0 ? 0 : mColors[Math.min(i, mColors.length - 1)];
            button.setTextColor(color == 0 ? 0xFF1E6FD9 : mContext.getResources().getColor(color));
            if (i < mBackgrounds.length) {
                button.setBackgroundResource(mBackgrounds[i]);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener that opens
                    // another dialog is not covered by this one.
                    dialog.dismiss();
                    DialogButtonListener listener = mListeners.get(id);
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            // In a row, zero width with weight 1 shares the width equally between buttons; in a
            // list, each option fills the width.
            buttons.addView(button, new LinearLayout.LayoutParams(mIsList ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        // Window gravity places the whole dialog on screen, e.g. BOTTOM for an action sheet.
        if (window != null) {
            window.setGravity(mGravity);
        }
        return dialog;
    }

    public ActionDialog create() {
        return build();
    }

    private TextView text(String value, int gravity, int pad, int sp) {
        TextView view = new TextView(mContext);
        view.setText(value);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(sp);
        view.setGravity(gravity);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
