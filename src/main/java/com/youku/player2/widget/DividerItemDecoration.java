package com.youku.player2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerWidth;
    private int orientation;
    private int ready;

    /**
     * The drawable comes from the theme's listDivider attribute. The TypedArray is recycled as
     * soon as it has been read.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
        dividerWidth = divider.getIntrinsicWidth();
        ready = 1;
    }

    /**
     * Only 0 and 1 are accepted. Any other value throws and leaves the current orientation as it
     * was.
     */
    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

}
