/*
 * A single no-argument callback, Display, which BannerHelpr stores on a ClickView.
 */
package com.pelrovan.admob.click;

public interface OnFirstDisplayListener {
    public void Display();
}
