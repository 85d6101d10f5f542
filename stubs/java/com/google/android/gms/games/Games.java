/*
 * Stand-in for Play Games' achievements and leaderboards: it records the
 * unlocked achievements and the submitted scores, and its screen intents
 * name what they show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static final class AchievementsApi {
		public final Set<String> unlocked = ConcurrentHashMap.newKeySet();

		public void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class LeaderboardsApi {
		/** The last score submitted to each leaderboard. */
		public final Map<String, Long> scores = new ConcurrentHashMap<>();

		/**
		 * The last score always replaces the stored one here; Play Games keeps the player's best.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboardId", leaderboardId);
		}
	}
}
