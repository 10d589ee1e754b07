/*
 * A text view that shows the text_pressed colour as its background while touched and text_normal
 * otherwise, and calls a registered listener when the touch is released.
 */
package com.android.dragonfly.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.drangonfly.R;

public class TwoStateTextView extends TextView {
    private OnViewPressedListener mListener;
    
    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getContext().getResources().getColor(R.color.text_normal));
    }
    
    public TwoStateTextView(Context context) {
        super(context);
        setBackgroundColor(getContext().getResources().getColor(R.color.text_normal));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMask = event.getAction();
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(getContext().getResources().getColor(R.color.text_pressed));
                break;
            // Release both restores the normal colour and notifies the listener; a cancelled
            // gesture only restores the colour.
            case MotionEvent.ACTION_UP:
                setBackgroundColor(getContext().getResources().getColor(R.color.text_normal));
                if (mListener != null) {
                    mListener.onViewPressed();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(getContext().getResources().getColor(R.color.text_normal));
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the later move, up and cancel events
        // of the gesture coming to this view.
        return true;
    }
    
    
    public void setOnViewPressedListener(OnViewPressedListener l) {
        mListener = l;
    }
    
    
    public interface OnViewPressedListener {
        void onViewPressed();
    }

}
