/*
 * Checks what a launch leaves behind, since GameTest has already launched the activity before each
 * test. It looks for the manifest version and package id, the billing binding, a failed Play Games
 * sign-in and immersive mode restored on regaining focus. It also relaunches the activity to check
 * how a missing store or missing billing support is logged.
 */
package com.obretia.hercules7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;

public class LaunchTest extends GameTest {
	/**
	 * Only these three flags are compared, so other visibility flags do not matter.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Test
	public void launchReadsTheManifestBindsTheStoreAndSignsIn() throws Exception {
		assertTrue(log().contains("Running version 1.0 build 1"));
		assertTrue(log().contains("serviceConnected"));
		assertFalse(log().contains("Error checking for billing v3 support"));
		// No earlier sign-in is stored, so GameHelper.onStart reports failure.
		assertTrue(log().contains("SignInFailed"));
		assertEquals("1.0", GameActivity.getVersionString());
		assertEquals(1, activity.getVersionCode());
		assertEquals("com.obretia.hercules7", GameActivity.getPackageId());
		View decor = activity.getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void launchWithoutStoreOrBillingSupportIsLogged() throws Exception {
		// Removes the store's resolve info so the relaunch below finds no billing service to bind.
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage(StoreStandIn.PACKAGE), StoreStandIn.PACKAGE);
		start();
		assertTrue(log().contains("Billing service unavailable on device"));
		assertTrue(log().contains("GameHelper already initialized"));

		store = StoreStandIn.install();
		// A store that answers isBillingSupported with 3 must make the next launch log the support
		// error.
		store.setAvailable(false);
		start();
		assertTrue(log().contains("Error checking for billing v3 support"));
	}
}
