/*
 * Declares a click callback that passes no view or event to the handler.
 */
package com.brariria.imjczvat.config;

public interface onClickListener {
    public void onClick();
}
