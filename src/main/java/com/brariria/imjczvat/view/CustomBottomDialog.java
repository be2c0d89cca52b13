/*
 * Dialog that shows a given layout docked to the bottom of the screen and stretched to the full
 * screen width, using the CustomButtonDialog style unless another theme is passed.
 */
package com.brariria.imjczvat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.ScreenInfoUtil;

public class CustomBottomDialog extends Dialog {
    public CustomBottomDialog(Context context, int  layoutId) {
        this(context, layoutId, R.style.CustomButtonDialog);
    }

    public CustomBottomDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        // Field initializers run before this body, so the value assigned here is the one that init
        // reads.
        this.layoutId = layoutId;
        init(context);
    }

    /**
     * 必须要添加的xml布局
     */
    private int layoutId = 0;

    private void init(Context context) {
        setContentView(layoutId);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window width is taken from the screen width in pixels reported by ScreenInfoUtil.
        getWindow().getAttributes().width = ScreenInfoUtil.getInstance(context).getScreenWidth();
    }
}
