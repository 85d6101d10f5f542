/*
 * Stand-in for Play services' availability check: the stand-in Play Games
 * services in stubs/ are always there, so it answers 0 (success).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	/**
	 * Always 0 here; Play services checks the device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
