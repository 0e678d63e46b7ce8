package com.talrarel.coloringforadults.android;

import android.app.Activity;

/**
 * Holds the activity given in attach and receives its start, resume and stop events; attach must
 * come before those calls.
 */
public class LifecycleHelper {
	private Activity activity;

	/**
	 * This call is made to propagate the activity
	 * reference to this class instance.
	 *
	 */
	void attach(Activity activity){
		this.activity=activity;
	}

	public void onStop() {

	}

	public void onStart() {

	}

	public void onResume() {

	}

}
