/*
 * Attaches an OnFirstDisplayListener to a ClickView by assigning that view's displayListener field
 * directly.
 */
package com.pelrovan.admob.click;

public class BannerHelpr {
    public void setOnFirstDisplayListener(OnFirstDisplayListener listener, ClickView view) {
        view.displayListener = listener;
    }
}
