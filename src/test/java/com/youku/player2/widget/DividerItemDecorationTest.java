/*
 * Checks that two DividerItemDecoration classes, one in this package and one in the changequality
 * plugin, both open a gap between the rows of a vertical RecyclerView and paint a divider into it.
 * Each decoration goes on a fresh list of three 50 px rows laid out in a 100 by 300 px box. The
 * list is then drawn into a bitmap so real pixels can be read back.
 */
package com.youku.player2.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import apps.qinqinxiong.com.qqxopera.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividerItemDecorationTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** A vertical list of three 50 px rows with the decoration, laid out and drawn into a bitmap. */
    private static Bitmap draw(Activity activity, RecyclerView.ItemDecoration decoration, RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Every row is a fixed 50 px high, so without any offset the second row would
                // begin at y 50.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // EXACTLY specs fix the list at 100 by 300 px. That holds all three rows plus their
        // offsets, so every row gets a child view and getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        // A new ARGB_8888 bitmap starts fully transparent, so a pixel reads 0 wherever nothing was
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aRecyclerViewDrawsTheDividersBetweenItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.ItemDecoration[] decorations = {
                new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL),
                new com.youku.player2.plugin.changequality.DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)};
        for (RecyclerView.ItemDecoration decoration : decorations) {
            // Each decoration gets a fresh list, so the two decorations are never stacked on one
            // list.
            RecyclerView list = new RecyclerView(activity);
            Bitmap bitmap = draw(activity, decoration, list);
            // room after the first row, and the divider drawn into it
            assertNotEquals(50, list.getChildAt(1).getTop());
            // y 25 lies inside the first row, and the rows are plain Views with no background, so
            // that pixel must stay 0.
            assertEquals(0, bitmap.getPixel(50, 25));
            // y 50 lies just below the first row, inside the gap the offset opens, so a nonzero
            // pixel there shows the divider was painted.
            assertNotEquals(0, bitmap.getPixel(50, 50));
        }
    }
}
