/*
 * Passes the activity to ActivityAdapter's constructor and adds nothing of its own.
 */
package com.cms.ads4;

import android.app.Activity;

public class FirstAdapter extends ActivityAdapter {

	public FirstAdapter(Activity activity) {
		super(activity);
	}
}
