/*
 * Events the card layout reports to its host screen as shuffling and dealing progress.
 */
package com.mn.android.tarot.activity.callback;

public interface ShuffleCallback {
	void onShuffleStart();
	void onShuffleComplete();
	
	void onProgress(int milliseconds);
	
	void onDealStart();
	
	void hideHints();
}
