/*
 * Walks view trees built in code to collect the views of a type, their texts, and whether an image
 * shows a bitmap. views() visits depth-first in pre-order, the root first and then children by
 * index, which is drawing order. texts() and hasBitmap() build on that walk.
 */
package com.pelrovan;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Looks into the view trees that the ad kit's screens build in code. */
public final class TestViews {
    /** The root and its descendants of the given type, in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root itself counts when it matches.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // The walk also catches TextView subclasses such as Button, so their labels are included.
        for (TextView t : views(root, TextView.class)) out.add(t.getText().toString());
        return out;
    }

    /** Whether an image view shows a decoded bitmap. */
    public static boolean hasBitmap(View view) {
        // False for a non-image view, a drawable that is not a BitmapDrawable, or a bitmap
        // drawable holding no bitmap.
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null;
    }
}
