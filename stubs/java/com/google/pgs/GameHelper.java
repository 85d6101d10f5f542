/*
 * Stand-in for the Play Games sign-in helper. A player signs in through the
 * helper's sign-in screen, whose result comes back through onActivityResult;
 * a player who signed in before is reconnected at onStart, and onStop
 * disconnects.
 */
package com.google.pgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	/** Request code of the sign-in screen. */
	public static final int RC_SIGN_IN = 9001;

	private static final String TAG = "GameHelper";
	private static final String SIGNED_IN_BEFORE = "signedInBefore";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient mClient = new GoogleApiClient();
	private Activity mActivity;
	private GameHelperListener mListener;
	private boolean mDebugLog;

	/**
	 * clientsRequested is ignored here, unlike the real helper, which uses it to choose the APIs
	 * its client connects to.
	 */
	public GameHelper(Activity activity, int clientsRequested) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		if (mListener != null) {
			throw new IllegalStateException("GameHelper: setup called twice");
		}
		mListener = listener;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		if (prefs().getBoolean(SIGNED_IN_BEFORE, false)) {
			connected();
		} else {
			debugLog("onStart: no earlier sign-in");
			mListener.onSignInFailed();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mClient.disconnect();
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn: showing the sign-in screen");
		mActivity.startActivityForResult(
				new Intent("com.google.android.gms.games.SIGN_IN"), RC_SIGN_IN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		boolean ok = resultCode == Activity.RESULT_OK;
		prefs().edit().putBoolean(SIGNED_IN_BEFORE, ok).apply();
		if (ok) {
			connected();
		} else {
			mListener.onSignInFailed();
		}
	}

	private void connected() {
		debugLog("connected");
		// Connects at once, so onSignInSucceeded runs within this call, unlike the real helper,
		// whose client connects asynchronously.
		mClient.connect();
		mListener.onSignInSucceeded();
	}

	private SharedPreferences prefs() {
		return mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
