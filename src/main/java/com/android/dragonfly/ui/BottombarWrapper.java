/*
 * Sizes a bottom bar so that each of four equal-width tabs keeps the aspect ratio of the tab
 * drawable. After the normal layout pass it computes a target height from its width and, when that
 * differs, swaps in bottom-aligned RelativeLayout parameters with that height, which assumes the
 * parent is a RelativeLayout.
 */
package com.android.dragonfly.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.drangonfly.R;

public class BottombarWrapper extends LinearLayout {
    Rect suggest ;
    private int mHeight = -1;
    
    public BottombarWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable d = context.getResources().getDrawable(R.drawable.tab_homework_normal);
        suggest = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }
    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        super.onLayout(changed, l, t, r, b);
        
        // each of the four tabs keeps the aspect ratio of the tab drawable
        int hprime = suggest.height() * w / 4 / suggest.width();
        // Example: a 100x80 drawable and w = 400 give 80 * 400 / 4 / 100 = 80; the new params
        // trigger another layout where h already matches, so layout settles.
        if (h != hprime) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (ViewGroup.MarginLayoutParams) this.getLayoutParams());
            lp.height = hprime;
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            setLayoutParams(lp);
        }
        

    }

}
