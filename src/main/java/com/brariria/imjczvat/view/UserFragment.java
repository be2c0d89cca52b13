package com.brariria.imjczvat.view;

import com.previewlibrary.view.BasePhotoFragment;

/**
 * The page of the chat image preview; it shows the picture as the base fragment does.
 */
public class UserFragment extends BasePhotoFragment {

    /** Required: the preview activity creates the fragment from its class name. */
    public UserFragment() {
    }
}
