/*
 * Shows a panel of text rows that slides up into place and slides back down out of view.
 * buildChooser replaces all rows with one TwoStateTextView per string resource id, each reporting
 * its list position to the given listener. showChooser makes the panel visible and animates its
 * vertical translation from its height to zero; hideChooser animates from zero to its height and
 * sets the panel GONE when the animation ends or is cancelled. Clearing focus hides the panel, and
 * showing requests focus.
 */
package com.android.dragonfly.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class SingleChooser extends LinearLayout {
    private static final int ANIMATION_DURATION = 200;
    ValueAnimator mShowAnimator;
    ValueAnimator mHideAnimator;
    
    
    public SingleChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChooserAnimation();
    }
    
    @Override
    public void clearFocus() {
        super.clearFocus();
        hideChooser();
    }
    
    /**
     * Initialise the show and the hide animation.
     */
    private void initChooserAnimation() {
        // Built in the constructor, before layout, so getHeight() is 0 here; both animators get
        // their real start and end values from setFloatValues just before each start.
        mShowAnimator = ValueAnimator.ofFloat(getHeight(), 0f);
        mShowAnimator.setDuration(ANIMATION_DURATION);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (Float) animation.getAnimatedValue();
                setTranslationY(translation);
            }
        });
        
        mHideAnimator = ValueAnimator.ofFloat(getHeight(), 0f);
        mHideAnimator.setDuration(ANIMATION_DURATION);
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (Float) animation.getAnimatedValue();
                setTranslationY(translation);
            }
        });
    }
    
    public void showChooser() {
        // A hide still sliding out is cancelled first, so its end does not leave the panel GONE.
        mHideAnimator.cancel();
        // Already shown or sliding in: a repeated call changes nothing.
        if (getVisibility() == View.VISIBLE || mShowAnimator.isRunning()) {
            return; 
        }
        this.requestFocus();
        // The panel is moved fully down before becoming visible, so it does not appear at its
        // final place for a frame before sliding.
        setTranslationY(getHeight());
        this.setVisibility(View.VISIBLE);
        
        mShowAnimator.setFloatValues(this.getMeasuredHeight(), 0f);
        mShowAnimator.start();
    }
    
    public void hideChooser() {
        // Already hidden or sliding out: this avoids starting the hide again and stacking another
        // end listener.
        if (getVisibility() == View.GONE || mHideAnimator.isRunning()) {
            return;
        }
        mHideAnimator.setFloatValues(0f, this.getHeight());
        // A fresh listener is attached per hide and removes itself on end or cancel; cancelling
        // from showChooser therefore leaves the panel GONE, which lets the visibility check there
        // pass.
        mHideAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                SingleChooser.this.setVisibility(View.GONE);
                animation.removeListener(this);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                SingleChooser.this.setVisibility(View.GONE);
                animation.removeListener(this);
            }
        });
        
        mHideAnimator.start();
    }
    
    /**
     * Build one pressable row for each title string resource id.
     */
    public void buildChooser(List<Integer> chooserTitle,
            final OnItemClickedListener l) {
        // A null or empty list leaves the current rows as they are.
        if (chooserTitle == null || chooserTitle.size() == 0) {
            return;
        }
        
        int size = chooserTitle.size();
        // safely remove the child
        this.removeAllViews();
        for (int i = 0; i < size; ++i) {
            // Each row's callback captures its own copy of the loop index, so the listener gets 0
            // for the first title, 1 for the second and so on.
            final int index = i;
            TwoStateTextView view = new TwoStateTextView(getContext());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setPadding(0, 20, 0, 10);
            view.setTextSize(20);
            view.setText(getContext().getString(chooserTitle.get(i)));
            view.setOnViewPressedListener(new TwoStateTextView.OnViewPressedListener() {
                
                @Override
                public void onViewPressed() {
                    if (l != null) {
                        l.onItemClicked(index);
                    }
                }
            });
            this.addView(view);
        }
    }
    
    /**
     * The interface for the on item clicked listener
     */
    public interface OnItemClickedListener {
        void onItemClicked(int index);
    }
    

}
