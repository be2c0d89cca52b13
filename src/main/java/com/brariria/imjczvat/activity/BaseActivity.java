/*
 * Base activity that registers itself with the CrashApplication in onCreate and removes itself in
 * onDestroy, so the application object must be a CrashApplication or the cast throws. It also
 * gives subclasses shared helpers: a lazily found title TextView, a single reused Toast and one
 * progress dialog. The dialog is built on first show and then reused, and it cannot be cancelled.
 * Its key listener needs two back presses within 3000 ms to dismiss it. dismissProgressDialog
 * drops the dialog so the next show builds a fresh one, while hideProgressDialog only hides it and
 * keeps the dialog and its listener.
 */
package com.brariria.imjczvat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.crash_exception.CrashApplication;
import com.brariria.imjczvat.view.MyProgressDialog;

public class BaseActivity extends Activity {
    private MyProgressDialog progDialog;
    public int REQUEST_CODE = 1;
    public String SERIALIZABLE = "Serializable";
    public String STRING = "String";
    public String MODE = "Mode";
    public String PARCELABLE = "Parcelable";
    public Toast mToast;

    private TextView mTitleTV;

    /**
     * Caches the title view after the first successful lookup. Returns null when the current
     * layout has no tv_title_txt, and the lookup is retried on every later call while the field
     * stays null.
     */
    private TextView findTitleTV() {
	if (mTitleTV == null) {
	    mTitleTV = (TextView) findViewById(R.id.tv_title_txt);
	}
	return mTitleTV;
    }

    /**
     * Focus moves to the title view before the keyboard is hidden through that view's window
     * token. Nothing happens when the layout has no title view.
     */
    protected void hideKeyboard() {
	View v = findTitleTV();
	if (v != null) {
	    v.requestFocus();
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
    }

    protected void setViewVisibility(View view, int visibility) {
	if (view.getVisibility() != visibility) {
	    view.setVisibility(visibility);
	}
    }

    /**
     * 设置顶端导航栏显示内容
     * 
     * @param charSequence
     */
    protected void setTitleText(CharSequence charSequence) {
	TextView mTitleTV = findTitleTV();
	if (mTitleTV != null) {
	    mTitleTV.setText(charSequence);
	}
    }

    public void dismissProgressDialog() {
	if (progDialog != null) {
	    progDialog.setOnKeyListener(null);
	    progDialog.dismiss();
	    progDialog = null;
	}
    }

    public void hideProgressDialog() {
	if (progDialog != null && progDialog.isShowing()) {
	    progDialog.dismiss();
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 添加Activity到堆栈
	((CrashApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// 结束Activity&从堆栈中移除
	((CrashApplication) getApplication()).removeActivity(this);
    }

    /**
     * One Toast is created lazily and then only its text changes, so repeated calls reuse the same
     * toast instead of making new ones.
     */
    public void printn(CharSequence message) {
	if (mToast == null) {
	    mToast = Toast.makeText(this, null, Toast.LENGTH_LONG);
	}
	mToast.setText(message);
	mToast.show();
    }

    public void showProgressDialog() {
	showProgressDialog("获取信息中！");
    }

    public void showProgressDialog(String message) {
	showProgressDialog(message, 0);
    }

    /**
     * The type is used only when the dialog is first created. While a dialog exists, later calls
     * only change its message. Exceptions thrown while creating or showing are caught and printed.
     */
    public void showProgressDialog(String message, int type) {
	try {
	    if (progDialog == null) {
		progDialog = new MyProgressDialog(this, R.style.CustomProgressDialog, type);
		progDialog.setCancelable(false);
		progDialog.setOnKeyListener(onKeyListener);
	    }
	    progDialog.setMessage(message);
	    progDialog.show();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * 标题返回按钮监听事件
     * 
     * @param view
     */
    public void titleBack(View view) {
	onBackPressed();
    }

    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // exitTime starts at 0, so the first press always shows the hint. Example: a press at
	    // t=10000 sets exitTime, and a second press at 11500 (1500 ms later) dismisses the dialog.
	    // Returning true consumes every key, so the dialog's own back handling never runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK
		if ((System.currentTimeMillis() - exitTime) > 3000) { // 大于3000ms则认为是误操作，使用Toast进行提示
		    printn("再按一次取消加载");
		    // 并记录下本次点击“返回键”的时刻，以便下次进行判断
		    exitTime = System.currentTimeMillis();
		} else {
		    dismissProgressDialog();
		}
	    }
	    return true;
	}
    };

    private long exitTime;
}
