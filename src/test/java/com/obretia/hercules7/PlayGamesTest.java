/*
 * Checks Play Games sign-in, achievements, leaderboards and their screens against the Games and
 * GameHelper classes in stubs. signIn opens the achievements screen while signed out, which must
 * start the sign-in screen, and answers it with RESULT_OK. Games keeps what reached Play Games in
 * static collections, so they are cleared before each test. Each test ends by stopping the
 * activity.
 */
package com.obretia.hercules7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.pgs.GameHelper;

import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlayGamesTest extends GameTest {
	/**
	 * Leaderboard id expected for the hiscore and its screen.
	 */
	private static final String LEADERBOARD = "CgkIj9-jrPcQEAIQGg";

	@Before
	public void clearPlayGames() {
		// These collections are static and outlive a test.
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.scores.clear();
	}

	/** Stopping the activity stops the helper, which signs the player out. */
	@After
	public void stop() {
		controller.pause().stop();
	}

	private void signIn() {
		GameActivity.showAchievements();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Returns RESULT_OK for the sign-in request. GameHelper stores the earlier sign-in and
		// connects.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void playerSignsInThroughTheScreenAndIsSignedInAgainAtStart() {
		signIn();
		assertEquals(1, count("SignInSucceeded"));
		// The restart's onStart finds the stored sign-in and connects again, so a second success
		// is logged.
		controller.pause().stop().restart();
		assertEquals(2, count("SignInSucceeded"));
	}

	@Test
	public void signedInProgressScoresAndScreensReachPlayGames() {
		signIn();
		GameActivity.reportAchievementProgress(0, 100f);
		// Progress of 100 unlocks achievement 0, but 99.9 leaves achievement 1 locked, so only one
		// id is recorded.
		GameActivity.reportAchievementProgress(1, 99.9f);
		assertEquals(Set.of("CgkIj9-jrPcQEAIQAg"), Games.Achievements.unlocked);
		GameActivity.reportHiscore(1234);
		assertEquals(Map.of(LEADERBOARD, 1234L), Games.Leaderboards.scores);

		GameActivity.showLeaderboard();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Screens opened while signed in use RC_UNUSED, not the sign-in code.
		assertEquals(GameActivity.RC_UNUSED, screen.requestCode);
		assertEquals(LEADERBOARD, screen.intent.getStringExtra("leaderboardId"));
		GameActivity.showAchievements();
		screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GameActivity.RC_UNUSED, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
	}

	@Test
	public void signedOutNothingReachesPlayGamesAndScreensBeginSignIn() {
		GameActivity.reportAchievementProgress(0, 100f);
		GameActivity.reportHiscore(1234);
		assertTrue(Games.Achievements.unlocked.isEmpty());
		assertTrue(Games.Leaderboards.scores.isEmpty());

		GameActivity.showLeaderboard();
		// While signed out, each screen call must start the sign-in screen instead.
		assertEquals(GameHelper.RC_SIGN_IN,
				shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GameActivity.showAchievements();
		assertEquals(GameHelper.RC_SIGN_IN,
				shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
