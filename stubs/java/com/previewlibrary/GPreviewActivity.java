/*
 * Stand-in for the image-preview library (com.previewlibrary), which is not served here.
 * Written from the app's callers; declared in the app's manifest.
 */
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.previewlibrary.view.BasePhotoFragment;

/**
 * Full-screen preview: one fragment of the class chosen in {@link GPreviewBuilder} showing the
 * item from the Intent.
 */
public class GPreviewActivity extends FragmentActivity {

    static final String KEY_FRAGMENT_CLASS = "preview_fragment_class";
    /** Fixed, so the fragment manager finds the container again after a recreation. */
    private static final int CONTAINER_ID = 0x00ce0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(KEY_FRAGMENT_CLASS);
            Bundle args = new Bundle();
            args.putParcelable(BasePhotoFragment.KEY_ITEM, getIntent().getParcelableExtra(BasePhotoFragment.KEY_ITEM));
            Fragment fragment = Fragment.instantiate(this,
                    className != null ? className : BasePhotoFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
        }
    }
}
