/*
 * Abstract base for video fragments: it holds a current-fragment flag, false until set by the
 * host, and declares the data-loading, refresh, player-stopping and program-id methods that each
 * subclass must supply.
 */
package com.elnoto.utv.fragment;

import android.support.v4.app.Fragment;

public abstract class VideoFragment extends Fragment {
	
    private boolean isCurrentFragment = false;

    public void setCurrentFragment(boolean isCurrentFragment) {
    	this.isCurrentFragment = isCurrentFragment;
	}

	public boolean isCurrentFragment() {
		return isCurrentFragment;
	}

	public abstract void refreshProgramAdapter();
    
	public abstract void startActivityEventHappen();

	public abstract boolean hasLoadedData();

	public abstract void loadFragmentData();

	public abstract void stopLivePlayer();

	public abstract String getProgramId();
}
