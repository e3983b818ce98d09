/*
 * Draws outlined text by pairing this TextView with a second, unattached TextView whose paint uses
 * the STROKE style. The inner view copies the text in onMeasure and gets the same layout params,
 * measure specs and layout bounds. onDraw paints it onto the same canvas before the normal fill
 * text, so the outline sits underneath.
 */
package com.youku.player2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

public class StrokeTextView extends TextView
{
    // inner text view, used to show text's stroke
    private TextView strokeText = null;
    public StrokeTextView(Context context)
    {
        super(context);
        // Each constructor builds the inner view from the same arguments, so its text size and
        // attributes match the filled text.
        strokeText = new TextView(context);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        strokeText = new TextView(context, attrs);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        strokeText = new TextView(context, attrs, defStyle);
        initStroke();
    }

    // set the stroke text style
    public void initStroke()
    {
        TextPaint paint = strokeText.getPaint();
        paint.setStrokeWidth(getResources().getDimension(R.dimen.subtitle_stroke_width));
        paint.setStyle(Paint.Style.STROKE);
        strokeText.setTextColor(getResources().getColor(R.color.watermark_border_text));
        // Gravity is copied only here and in setStroke, so a later setGravity on this view is not
        // mirrored until setStroke runs.
        strokeText.setGravity(getGravity());
    }

    // set the stroke width and stroke color
    public void setStroke(float width, int color)
    {
        TextPaint paint = null;
        
        if(strokeText != null)
        {
            paint = strokeText.getPaint();
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            strokeText.setTextColor(color);
            strokeText.setGravity(getGravity());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams param)
    {
        super.setLayoutParams(param);
        strokeText.setLayoutParams(param);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        CharSequence txt = strokeText.getText();
        // Text is synced during measure. When it has changed, postInvalidate schedules a redraw so
        // the outline follows the new text.
        if (txt == null || !txt.equals(getText()))
        {
            strokeText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        strokeText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Stroke first, fill second; swapping these would paint the outline over the glyphs.
        strokeText.draw(canvas);
        super.onDraw(canvas);
    }

}
