/*
 * Draws one drawable inside a square half the view's width wide, centered horizontally at the top.
 * Measuring computes that square and then resizes the view itself to its full width and a height
 * of half that width, keeping its existing margins, which requires the parent to be a
 * LinearLayout. Drawing paints only once a drawable has been set.
 */
package com.android.dragonfly.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This class represents the logo bar.
 * It draws the picture in a square that is centered horizontally.
 */
public class LogoWrapper extends View {
    private Drawable mDrawable;
    private int mWidth;
    private Rect mBound = null;
    
    public LogoWrapper(Context context, AttributeSet set) {
        super(context, set);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Before the first measure there are no bounds, so no redraw is requested; the first draw
     * after measuring picks up the drawable.
     */
    public void setDrawable(Drawable d) {
        mDrawable = d;
        if (mBound != null) {
            invalidate();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        
        mWidth = width;
        // Example: width 400 gives bounds (100, 0, 300, 200), a 200-pixel square with 100 pixels
        // free on each side.
        int h = width / 2;
        // center the image
        int left = width / 4;
        int right = 3 * width / 4;
        mBound = new Rect(left, 0, right, h);
        LinearLayout.LayoutParams oldLp = (LinearLayout.LayoutParams) this.getLayoutParams();
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, h);
        lp.setMargins(oldLp.leftMargin, oldLp.topMargin, oldLp.rightMargin, oldLp.bottomMargin);
        this.setLayoutParams(lp);
            
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBound != null) {
            if (mDrawable != null) {
                mDrawable.setBounds(mBound);
                mDrawable.draw(canvas);
            }
        } else if (mWidth != 0) {
            int h = mWidth / 2;
            // center the image
            int left = mWidth / 4;
            int right = 3 * mWidth / 4;
            mBound = new Rect(left, 0, right, h);
            if (mDrawable != null) {
                mDrawable.setBounds(mBound);
                mDrawable.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }
    

}
