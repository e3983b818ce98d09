package com.youku.player2.plugin.changequality;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reads the divider drawable from the context's theme, so the divider's look follows that
     * theme.
     */
    private static final int[] ATTRS = {
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int dividerWidth;
    private int orientation;
    private int initialized;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // Recycled right after reading, as the TypedArray API requires; the drawable stays usable.
        styledAttributes.recycle();
        setOrientation(orientation);
        dividerWidth = divider.getIntrinsicWidth();
        initialized = 1;
    }

    /**
     * Only the two LinearLayoutManager orientations are accepted; any other value throws.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
