/*
 * Base for tab fragments: show and hide toggle a visibility flag read through isShowing, and the
 * hooks for back presses, forced updates, timers and activity results default to doing nothing or
 * returning false.
 */
package com.android.dragonfly;

import android.app.Fragment;
import android.content.Intent;

public abstract class BasicFragment extends Fragment {
	
	private boolean mShowing = false;
	
	protected final boolean isShowing() {
		return mShowing;
	}
	
	public final void show() {
		mShowing = true;
	}
	
	public final void hide() {
		mShowing = false;
	}
	
	public abstract void updateFragmentUI();
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void forceUpdateFragmentUI() {
		
	}
	
	public void resumeTimer() {
		
	}
	
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
