/*
 * Passes the activity to ActivityAdapter's constructor and adds nothing of its own.
 */
package com.cms.ads4;

import android.app.Activity;

public class SecondAdapter extends ActivityAdapter {

	public SecondAdapter(Activity activity) {
		super(activity);
	}
}
