/*
 * Draws a theme divider between RecyclerView items in a vertical or horizontal list. The
 * constructor reads the theme's list divider and caches its width. getItemOffsets reserves room
 * after each item, and onDraw paints the divider into that room beneath the item views. Both use
 * the same cached width or the drawable's height, so the reserved room and the drawn strip stay in
 * step.
 */
package com.youku.player2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerWidth;
    private int orientation;
    private int ready;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        // The attribute must be read before recycle, after which the TypedArray may not be used.
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
        dividerWidth = divider.getIntrinsicWidth();
        ready = 1;
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            // Any value other than the two LinearLayoutManager orientations is rejected, including
            // when called from the constructor.
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Leaves room for the divider after each item: below it in a vertical list, right of it in a
     * horizontal one.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }

    /**
     * Draws the divider into the room left after each child.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // For example, a child with bottom 200 and a divider 2 px high gets bounds from
                // 200 to 202, spanning the parent's width minus its left and right padding.
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + divider.getIntrinsicHeight());
            } else {
                // Horizontal lists draw a strip of the cached width to the right of each child,
                // inset by the parent's top and bottom padding.
                divider.setBounds(child.getRight(), parent.getPaddingTop(), child.getRight() + dividerWidth,
                        parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
