package com.obretia.hercules7;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Installs the store stand-in and launches GameActivity as the phone's launcher would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	StoreStandIn store;
	ActivityController<? extends GameActivity> controller;
	GameActivity activity;

	@Before
	public void launch() throws Exception {
		// Installed before start() so that the bind at launch finds the store.
		store = StoreStandIn.install();
		controller = start();
		activity = controller.get();
	}

	static ActivityController<? extends GameActivity> start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher entry in the manifest picks the class, so tests run whichever GameActivity
		// subclass it names.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends GameActivity> launched = Class.forName(intent.getComponent().getClassName())
				.asSubclass(GameActivity.class);
		// setup() takes the activity through create, start and resume to a visible window.
		return Robolectric.buildActivity(launched, intent).setup();
	}

	/** What was logged under the game's tag, the native stand-in's transactionCallback included. */
	static List<String> log() {
		// Only messages under the tag "game" count.
		return ShadowLog.getLogsForTag("game").stream().map(item -> item.msg)
				.collect(Collectors.toList());
	}

	/** How many logged messages start with start. */
	static long count(String start) {
		return log().stream().filter(message -> message.startsWith(start)).count();
	}

	/** Waits, up to five seconds, until a message starting with start has been logged times times. */
	static void awaitLog(String start, long times) throws InterruptedException {
		// 500 × 10 ms caps the wait at about 5 s. At least times matches pass, not exactly times.
		// On failure the whole log is printed.
		for (int i = 0; i < 500 && count(start) < times; i++) {
			Thread.sleep(10);
		}
		assertTrue(start + " logged " + times + " times in " + log(), count(start) >= times);
	}
}
