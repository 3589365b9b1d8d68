/*
 * Caches child-view lookups per parent in a SparseArray stored as the parent's tag.
 */
package com.torlanex.android.devlibs.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
    public static <T extends View> T findViewCached(View parentView, int id) {
        // The parent's tag must be unset or this array; any other tag object makes the cast throw.
        SparseArray<View> children = (SparseArray<View>) parentView.getTag();

        if (children == null) {
            children = new SparseArray<>();
            parentView.setTag(children);
        }

        View result = children.get(id);

        if (result == null) {
            result = parentView.findViewById(id);
            children.put(id, result);
        }

        return (T) result;
    }
}
