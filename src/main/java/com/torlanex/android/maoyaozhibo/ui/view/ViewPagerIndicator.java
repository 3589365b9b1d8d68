/*
 * Draws size dots in a row centered in the view: the dot at selPosition is opaque white and the
 * rest are half-transparent white. setSize resets the selection to the first dot.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

/**
 * 轮播图下方的圆点指示器：size 个点，选中的一个高亮
 */
public class ViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = CommonUtils.dp2px(3);
    private final int gap = CommonUtils.dp2px(8);
    private int size = 0;
    private int selPosition = 0;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        selPosition = 0;
        invalidate();
    }

    public void setSelPosition(int position) {
        selPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row width is size diameters plus size−1 gaps. Example with radius 9 px and gap 24 px: 3
        // dots give 54+48=102 px. x starts at the first dot's center, and size 0 draws nothing.
        float width = size * radius * 2 + (size - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == selPosition ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
