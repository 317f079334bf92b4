package com.pelrovan.admob.click;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view that tells its {@link OnFirstDisplayListener} (set by {@link BannerHelpr}) once,
 * the first time it is shown: attached to a visible window and visible itself, with its parents.
 */
public class ClickView extends View {
    OnFirstDisplayListener displayListener;
    private boolean displayed = false;

    public ClickView(Context context) {
        super(context);
    }

    public ClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkDisplayed();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        checkDisplayed();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkDisplayed();
    }

    private void checkDisplayed() {
        if (displayed || displayListener == null || !isShown() || getWindowVisibility() != VISIBLE)
            return;
        displayed = true;
        displayListener.Display();
    }
}
