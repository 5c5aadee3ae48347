/*
 * Passes the activity to ActivityAdapter's constructor and adds nothing of its own.
 */
package com.cms.ads4;

import android.app.Activity;

public class ThirdAdapter extends ActivityAdapter {

	public ThirdAdapter(Activity activity) {
		super(activity);
	}
}
