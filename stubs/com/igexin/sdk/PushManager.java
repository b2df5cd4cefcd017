/*
 * Stand-in for the Getui push SDK (a push server, not served by any registry): initialize only
 * notes that there is no push service here.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.i("PushManager", "push stand-in: no push server, " + context.getPackageName() + " gets no messages");
	}
}
