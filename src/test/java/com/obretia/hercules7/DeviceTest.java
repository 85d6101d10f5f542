/*
 * Checks the game's device-facing calls: the store rating page, tablet detection, the soft
 * keyboard with immersive mode, finishing from another thread, the OBB path, vibration, analytics
 * and key dispatch. Each test calls GameActivity, then inspects the activity, the main looper, a
 * system service or the game log.
 */
package com.obretia.hercules7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceTest extends GameTest {
	@Test
	public void rateOpensTheStorePageOfThePackage() {
		GameActivity.rateGame();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The package id must appear in the market details URI.
		assertEquals("market://details?id=com.obretia.hercules7", market.getDataString());
	}

	@Test
	public void tabletOnlyAboveSevenInches() {
		// The default screen must count as a phone; at 1280 by 800 dp it must count as a tablet.
		assertFalse(GameActivity.isTablet());
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
		assertTrue(GameActivity.isTablet());
	}

	@Test
	public void keyboardIsShownThenHiddenAndImmersiveModeRestored() {
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		GameActivity.showKeyboard();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		View decor = activity.getWindow().getDecorView();
		// Clears the flags so that their later restore shows.
		decor.setSystemUiVisibility(0);
		GameActivity.hideKeyboard();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		// After 999 ms the flags are still clear, so immersive mode must return only after a full
		// second.
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	@Test
	public void finishMeFromTheGameThreadFinishes() throws Exception {
		// FinishMe runs on a thread other than main, so the finish must be posted to the main
		// looper; it only shows after idle().
		Thread game = new Thread(activity::FinishMe);
		game.start();
		game.join();
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void obbPathIsTheExternalFilesFolder() {
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), GameActivity.getObbPath());
	}

	@Test
	public void vibrateFiresAKnownEffectOnlyWithAVibrator() {
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		vibrator.setHasVibrator(false);
		GameActivity.vibrate(VibrationEffect.EFFECT_HEAVY_CLICK);
		assertFalse(vibrator.isVibrating());
		vibrator.setHasVibrator(true);
		// -1 is not a known effect, so nothing may vibrate even with a vibrator present.
		GameActivity.vibrate(-1);
		assertFalse(vibrator.isVibrating());
		GameActivity.vibrate(VibrationEffect.EFFECT_HEAVY_CLICK);
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void analyticEventsAreLogged() {
		GameActivity.logAnalytic("level_up");
		// The name, key and value are expected to be logged as "analytic level 3=7".
		GameActivity.logAnalyticParams("level", 3, 7);
		assertTrue(log().contains("analytic level_up"));
		assertTrue(log().contains("analytic level 3=7"));
	}

	@Test
	public void keyEventsAreLoggedAndHandedOn() {
		assertTrue(activity.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(log().contains("dispatchKeyEvent"));
	}
}
