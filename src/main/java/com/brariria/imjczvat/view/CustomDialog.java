/*
 * Dialog that shows a given layout, using the CustomProgressDialog style by default;
 * setFillScreenHeight and setFillScreenWidth stretch its window to the screen's height or width on
 * request.
 */
package com.brariria.imjczvat.view;

import android.app.Dialog;
import android.content.Context;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.util.ScreenInfoUtil;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int  layoutId) {
        this(context, layoutId, R.style.CustomProgressDialog);
    }

    public CustomDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        // Field initializers run before this body, so this assignment stands when init reads it.
        this.layoutId = layoutId;
        init();
    }

    /**
     * 必须要添加的xml布局
     */
    private int layoutId = 0;

    private void init() {
        // The content is set inside the constructor, so the layout's views can be looked up as
        // soon as the dialog exists.
        setContentView(layoutId);
    }

    public void setFillScreenHeight(Context context){
        getWindow().getAttributes().height = ScreenInfoUtil.getInstance(context).getScreenHeight();
    }

    public void setFillScreenWidth(Context context){
        getWindow().getAttributes().width = ScreenInfoUtil.getInstance(context).getScreenWidth();
    }
}
