/*
 * Base for the app's fragments. It tracks whether the view exists and whether data has been shown,
 * so subclasses get refreshData, onFragmentVisible and onFragmentInvisible at the right moments.
 * This holds both when setUserVisibleHint changes and across pause and resume. It also manages one
 * progress dialog whose back key needs two presses to close it, a reused Toast and a cached title
 * TextView. All of these use the context kept from onAttach.
 */
package com.brariria.imjczvat.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.config.AppConfig;
import com.brariria.imjczvat.view.MyProgressDialog;

/**
 * @Description BaseFragment
 */


public class BaseFragment extends Fragment {

    /**
     * True from onActivityCreated until onDestroyView. Outside that window, update requests are
     * deferred and visibility changes are only recorded.
     */
    protected boolean viewCreated = false;

    /**
     * updatePending remembers an onInfoUpdate that arrived before the view existed. dataLoaded is
     * true once onFragmentVisible has been called and onFragmentInvisible has not yet followed it.
     */
    protected boolean updatePending = false;
    protected boolean dataLoaded = false;

    /**
     * Tells onResume whether it may call onFragmentVisible. onPause copies dataLoaded into it, and
     * onDestroyView resets it to true so a rebuilt view loads again.
     */
    protected boolean needLoad = true;

    private MyProgressDialog progDialog;
    private Context context;

    /**
     * Time of the last back press on the progress dialog. Starting at 0 guarantees the first press
     * only shows the hint.
     */
    private long exitTime = 0;
    public Toast mToast;

    /**
     * Returns the context saved in onAttach. It is null before the first attach and is not cleared
     * on detach.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;

        // Replays a deferred onInfoUpdate exactly once, now that the view exists.
        if (updatePending) {
            updatePending = false;
            refreshData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        needLoad = true;
        mTitleTV = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshes at once if the view exists, otherwise defers to onActivityCreated. Several calls
     * while the view is missing collapse into a single refresh.
     */
    public void onInfoUpdate() {
        if (viewCreated)
            refreshData();
        else
            updatePending = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Trace for a visible fragment: resume calls onFragmentVisible and sets dataLoaded. Pause
        // copies true into needLoad, calls onFragmentInvisible and clears dataLoaded, so the next
        // resume shows it again. A fragment paused while not shown gets needLoad false, so resume
        // skips it.
        needLoad = dataLoaded;
        if (this.getUserVisibleHint()) {
            onFragmentInvisible();
            dataLoaded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ((this.getUserVisibleHint() && needLoad && !dataLoaded)) {
            onFragmentVisible();
            dataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists, only the hint is stored; onResume decides later from it.
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (this.getUserVisibleHint()) {
                dataLoaded = true;
                onFragmentVisible();
            } else {
                onFragmentInvisible();
                dataLoaded = false;
            }
        }
    }

    /**
     * 信息更新时调用, 刷新数据
     */
    protected void refreshData() {

    }

    /**
     * 每次fragment对用户可见的时候调用
     */
    protected void onFragmentVisible() {

    }

    /**
     * 每次fragment对用户不可见的时候调用
     */
    protected void onFragmentInvisible() {

    }




    private TextView mTitleTV;

    private TextView findTitleTV(View view) {
        // Looked up once per view and cached; onDestroyView drops it, so a recreated view is
        // searched again.
        if (mTitleTV == null) {
            mTitleTV = (TextView) view.findViewById(R.id.tv_title_txt);
        }
        return mTitleTV;
    }

    /**
     * Does nothing when the view has no title TextView. Once cached, the title from the first view
     * passed is used even if a different view is given later.
     */
    protected void setTitleText(View view, CharSequence title) {
        TextView tv = findTitleTV(view);
        if (tv != null)
            tv.setText(title);
    }

    protected void setBackButtonVisible(View view, boolean isVisible) {
        // Looked up on every call, unlike the title. GONE means the hidden button takes up no
        // space.
        View iv_back = view.findViewById(R.id.iv_title_back_back);

        if (iv_back != null)
            iv_back.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 关闭进度条
     */
    public void dismissProgressDialog() {

        // Clears the key listener and drops the instance, so the next showProgressDialog builds a
        // new dialog.
        if (progDialog != null) {
            progDialog.setOnKeyListener(null);
            progDialog.dismiss();
            progDialog = null;
        }
    }


    /**
     * <li>方法说明:获取全局context</li>
     *
     * @return Context
     */
    public Context getApplicationContext() {
        // Throws NullPointerException if called before the first onAttach, since the stored
        // context is still null then.
        return context.getApplicationContext();
    }


    /**
     * <li>方法说明:隐藏进度条</li>
     *
     */
    public void hideProgressDialog() {

        // Unlike dismissProgressDialog, keeps the instance, so a later show reuses it with its
        // listener.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog() {
        showProgressDialog("获取信息中！");
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(String msg) {
        // Type 0 is passed on to MyProgressDialog as the default style.
        showProgressDialog(msg, 0);
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(String msg, int type) {
        // The dialog is built once and is not cancelable, so only onKeyListener handles the back
        // key; later calls just change the message. Any exception while creating or showing the
        // dialog is printed and otherwise ignored.
        try {
            if (progDialog == null) {
                progDialog = new MyProgressDialog(getActivity(), R.style.CustomProgressDialog, type);
                progDialog.setCancelable(false);
                progDialog.setOnKeyListener(onKeyListener);
            }
            progDialog.setMessage(msg);
            progDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <li>方法说明:再次点击返回键提示取消</li>
     *
     */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            // Only back-key ACTION_DOWN counts, and every key is consumed by returning true.
            // Example: presses at 10000 and 12000 ms dismiss the dialog and finish the activity;
            // presses at 10000 and 14000 ms show the hint twice.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > AppConfig.RE_KEY_DOWN_TIME) {
                    printn("再按一次取消加载");
                    exitTime = System.currentTimeMillis();
                } else {
                    dismissProgressDialog();
                    getActivity().finish();
                }
            }
            return true;
        }
    };

    /**
     * <p>方法说明:打印toast提示消息</p>
     * @param str	提示内容
     */
    public void printn(CharSequence str) {
        // The Toast is created lazily on first use, and later calls reuse it with new text.
        if (mToast == null) {
            mToast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        }
        mToast.setText(str);
        mToast.show();
    }
}
