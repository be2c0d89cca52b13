package com.brariria.imjczvat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog built in code: a spinner with a message to its right.
 */
public class MyProgressDialog extends Dialog {

    /** Kind of dialog asked for by the caller; every caller passes 0, the spinner. */
    private final int type;
    private final TextView messageTv;

    public MyProgressDialog(Context context, int theme, int type) {
        super(context, theme);
        this.type = type;
        // getContext() carries the dialog theme, so the views below are styled by it.
        Context themed = getContext();
        int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(themed));
        messageTv = new TextView(themed);
        messageTv.setPadding(padding, 0, 0, 0);
        layout.addView(messageTv);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }
}
