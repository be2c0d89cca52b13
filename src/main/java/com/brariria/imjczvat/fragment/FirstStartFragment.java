/*
 * Shows one page of the first-launch guide. It displays an image given by resource id and, on the
 * last page only, a button that calls end() on the host FirstStartActivity. newInstance stores the
 * id and the last-page flag as arguments, onCreate reads them back, and onCreateView inflates the
 * layout and sets the image. The host must be a FirstStartActivity, or the cast in onAttach throws
 * ClassCastException.
 */
package com.brariria.imjczvat.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.FirstStartActivity;
import com.brariria.imjczvat.view.ImageLoader2;

/**
 * @Description 第一次启动
 */

public class FirstStartFragment extends BaseFragment {
    private ImageView imageView;
    private View buttonTV;
    private int imageId;
    private FirstStartActivity mActivity;
    private boolean isFinally;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.end();
        }
    };

    private void initView(View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.iv_first_start_fragment);
        buttonTV = rootView.findViewById(R.id.tv_first_start_button);
        buttonTV.setOnClickListener(onClickListener);
        refreshContent();
    }

    public static FirstStartFragment newInstance(int imageId) {
        return newInstance(imageId, false);
    }

    /**
     * Passing the values as arguments lets them survive when the system recreates the fragment. A
     * fragment built with the plain constructor has no arguments and keeps imageId 0 and isFinally
     * false.
     */
    public static FirstStartFragment newInstance(int imageId, boolean isFinally) {
        FirstStartFragment fragment = new FirstStartFragment();
        Bundle args = new Bundle();
        args.putInt("imageId", imageId);
        args.putBoolean("isFinally", isFinally);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FirstStartActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            imageId = args.getInt("imageId");
            isFinally = args.getBoolean("isFinally");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fist_start, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the last created imageView to ImageLoader2 once the fragment is destroyed.
        ImageLoader2.releaseImageViewResouce(imageView);
    }


    /**
     * Depends on onCreate having read the arguments and on initView having found both views. It
     * runs from onCreateView, after onAttach has set the context, and decodes the image as
     * ARGB_8888.
     */
    protected void refreshContent() {
        ImageLoader2.setImage(imageView, getContext().getApplicationContext(), imageId, Bitmap.Config.ARGB_8888);
        buttonTV.setVisibility(isFinally ? View.VISIBLE : View.GONE);
    }
}
