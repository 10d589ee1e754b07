/*
 * Draws a menu item as one of two full-size drawables, taken from the normal_state and
 * pressed_state XML attributes, depending on a state that callers set. In the normal state it can
 * also draw a small red notice dot near the top-right corner. Each setter stores its value and
 * invalidates, so the next onDraw reflects it.
 */
package com.android.dragonfly.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.example.drangonfly.R;

public class PressedMenuItem extends View {

    public enum SelectedState {
        PRESSED,NORMAL
    };
    
    private SelectedState mState = SelectedState.NORMAL;
    private Drawable mNormalDrawable;
    private Drawable mPressedDrawable;
    private boolean mHasNotice;
    
    public PressedMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
    }
    
    private void initAttr(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PressedMenuItem);
        mNormalDrawable = ta.getDrawable(R.styleable.PressedMenuItem_normal_state);
        mPressedDrawable = ta.getDrawable(R.styleable.PressedMenuItem_pressed_state);
        ta.recycle();
    }
    
    public void setSelected(SelectedState state) {
        mState = state;
        invalidate();
    }
    
    public void setHasNotice(boolean hasnotice) {
        mHasNotice = hasnotice;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == SelectedState.NORMAL) {
            if (mNormalDrawable != null) {
                // Mutating gives this drawable its own state, so changes made to it are not shared
                // with other users of the same resource.
                mNormalDrawable.mutate();
                mNormalDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                mNormalDrawable.draw(canvas);
            }
            if (mHasNotice) {
                Paint p = new Paint();
                p.setColor(Color.RED);
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                
                // A filled circle of radius 8 whose center sits 20 pixels in from the right edge
                // and 20 pixels below the top.
                canvas.drawCircle(canvas.getWidth() - 20, 20, 8, p);
                
            }
        } else {
            // Drawing in the pressed state clears the notice flag, so returning to NORMAL shows no
            // dot until setHasNotice(true) is called again.
            mHasNotice = false;
            if (mPressedDrawable != null) {
                mPressedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                mPressedDrawable.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

}
