package com.obretia.hercules7;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.pgs.GameHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends NativeActivity
	implements GameHelper.GameHelperListener {

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static GameActivity Get() {
		return _activity;
	}

	private static GameActivity _activity = null;

	private static String PACKAGE_NAME;
	private static String VERSION_STRING;

	/** The Tag for logging purposes */
	private static final String TAG = "game";

	/** A GameHelper object is used to wrap the GameClient object. */
	private static GameHelper mHelper = null;

	private static IInAppBillingService mService;
	private static ServiceConnection mServiceConn;
	private static ArrayList<String> mSkuList;
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String ITEM_TYPE_INAPP = "inapp";

	// Request code used to invoke sign in user interactions.
	static final int RC_RESOLVE = 5000;

	// Request code used to invoke sign in user interactions for achievements.
	static final int RC_UNUSED = 5001;

	// Stored objects for static accessors.
	private static final String sLeaderboard = "CgkIj9-jrPcQEAIQGg";
	private static final String[] sAchNames = {    
		"CgkIj9-jrPcQEAIQAg",
		"CgkIj9-jrPcQEAIQAw",
		"CgkIj9-jrPcQEAIQBA",
		"CgkIj9-jrPcQEAIQBQ",
		"CgkIj9-jrPcQEAIQBg",
		"CgkIj9-jrPcQEAIQBw",
		"CgkIj9-jrPcQEAIQCA",
		"CgkIj9-jrPcQEAIQCQ",
		"CgkIj9-jrPcQEAIQCg",
		"CgkIj9-jrPcQEAIQCw",
		"CgkIj9-jrPcQEAIQDA",
		"CgkIj9-jrPcQEAIQDQ",
		"CgkIj9-jrPcQEAIQDg",
		"CgkIj9-jrPcQEAIQDw",
		"CgkIj9-jrPcQEAIQEA",
		"CgkIj9-jrPcQEAIQEQ",
		"CgkIj9-jrPcQEAIQEg",
		"CgkIj9-jrPcQEAIQEw",
		"CgkIj9-jrPcQEAIQFA",
		"CgkIj9-jrPcQEAIQFQ",
		"CgkIj9-jrPcQEAIQFg",
		"CgkIj9-jrPcQEAIQFw",
		"CgkIj9-jrPcQEAIQGA",
		"CgkIj9-jrPcQEAIQGQ"
	};

	// Transaction states reported to the native side through transactionCallback.
	private static final int trFailed = 0;
	private static final int trComplete = 1;
	private static final int trRestoreFailure = 2;
	private static final int trRestoreSuccess = 3;
	private static final int trRestoredCurrency = 4;
	private static final int trProductDesc = 5;

	/**
	 * state takes one of the tr constants above. id is the sku, and cur carries the price for
	 * trProductDesc and is otherwise empty.
	 */
	private static native void transactionCallback(int state, String id, String cur, int time);

	static {
		// The native library must load before transactionCallback or any other native code can be
		// used.
		System.loadLibrary("game");
	}
	
	private StorageManager storageManager = null;
	private String obbFile;

	/**
	 * onCreate() is where we initialize the native activity. Here we bind the
	 * in app billing service and create the shared GameHelper object.
	 * 
	 * @param savedInstanceState  A Bundle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before anything else, because every static accessor here goes through
		// _activity. It is null until the first onCreate.
		_activity = this;

		// Get the application package-name and store it.
		PACKAGE_NAME = getApplicationContext().getPackageName();

		// Get the running application version and store it.
		try {
			// If the lookup fails, VERSION_STRING stays null and getVersionString returns null.
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo( PACKAGE_NAME, 0 );
			VERSION_STRING = pi.versionName;
			Log.i(TAG, "Running version " + VERSION_STRING + " build " + pi.versionCode);
		} catch ( Exception e) {
		}

		// Initialize In App Billing service connection.
		ServiceConnection mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				Log.i(TAG, "serviceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				Log.i(TAG, "serviceConnected");

				// Check if in app billing V3 is supported.
				try {
					int response = mService.isBillingSupported(3, 
							PACKAGE_NAME, ITEM_TYPE_INAPP);
					if (response != 0) {
						Log.e(TAG, "Error checking for billing v3 support");
					}
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException while setting up in-app billing");
				}
			}
		};
		Intent serviceIntent = 
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the intent explicit; bindService rejects implicit service
		// intents from Android 5.0 on.
		serviceIntent.setPackage("com.android.vending");
		// When no service resolves, mService stays null, and the billing methods fall into their
		// exception paths.
		if (!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// service available to handle that Intent
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		else {
			Log.e(TAG, "Billing service unavailable on device");
		}

		// Create a game helper and set it up for auto-signin.
		if (mHelper == null) {
			Log.i(TAG, "PlayServices request: " +
					GooglePlayServicesUtil.isGooglePlayServicesAvailable(
							getApplicationContext()));
			mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			mHelper.enableDebugLog(true);
		}
		try {
			mHelper.setup(this);
		} catch (IllegalStateException e) {
			Log.i(TAG, "GameHelper already initialized");
		}	
	}
	
	/**
	 * onDestroy() just calls to the superclass.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onStart() calls to the superclass and starts the GameHelper.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mHelper.onStart(this);
	}

	/**
	 * onPause() just calls to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
		setImmersiveMode();
	}
	
	/**
	 * onStop() stops the GameHelper and calls to the superclass.
	 */
	@Override
	protected void onStop() {
		// The helper is stopped before the superclass, the reverse of the order in onStart.
		mHelper.onStop();
		super.onStop();
	}

	/**
	 * Hide the navigation bar again if we re-enter fullscreen mode (e.g. after tapping)
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setImmersiveMode();
		}
	}

	
	/**
	 * Present the rating dialog.
	 */
	public static void rateGame() {
		Uri marketUri = Uri.parse("market://details?id=" + PACKAGE_NAME);
		Intent goMarket = new Intent( Intent.ACTION_VIEW );
		goMarket.setData( marketUri );

		_activity.startActivity( goMarket );
	}

	/**
	 * Retrieve the version string from the android application manifest.
	 * @return The version string.
	 */
	public static String getVersionString() {
		return VERSION_STRING;
	}

	/**
	 * Try to estimate if the user is using a tablet computer. Will not work
	 * with some devices.
	 * @return [boolean] Returns true if the user is likely using a tablet.
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height are converted to inches using each axis's own dpi. For example,
		// 1200x1920 px at 240 dpi gives 5 and 8 inches, a diagonal of sqrt(25+64) = 9.4, which
		// counts as a tablet. 1080x1920 at 440 dpi gives about 5.0, which does not.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);

		double screenInches = Math.sqrt(x+y);

		if(screenInches > 6.9) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called when we know that registration was unsuccessful.
	 * Retry in 15 seconds.
	 */
	private static void reRegister() {
		// The retry is posted to the main looper because the worker thread that calls this has no
		// looper of its own. Retries repeat every 15000 ms for as long as the query keeps failing.
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable(){
			public void run(){
				registerProduct("");
			}}, 15000);
	}
	
	/**
	 * Add an item to the product identifier list. This list must be submitted
	 * to the iab server in order to allow purchase attempts. Subsequent calls
	 * to registerProduct() will add items to the list (bundle operation).
	 * An empty productId submits the list.
	 * @param productId The product identifier to add to our purchase list.
	 * @return [int] Always 0.
	 */
	public static int registerProduct(String productId) {
		Log.i(TAG, "registerProduct " + productId);
		if (mSkuList == null) mSkuList = new ArrayList<String>();
		// An empty id means "submit the list". A null productId throws here, so callers must pass
		// "" and not null.
		if (!productId.isEmpty()) {
			mSkuList.add(productId);
		} else {
			final Bundle querySkus = new Bundle();
			// The list is never cleared, so every submit, including each retry, sends every id
			// added so far.
			querySkus.putStringArrayList("ITEM_ID_LIST", mSkuList);

			// getSkuDetails is a blocking remote call, so it runs on its own thread and
			// registerProduct returns at once.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Log.i(TAG, "getSkuDetails() for " + PACKAGE_NAME);
						Bundle skuDetails = mService.getSkuDetails(3,
								PACKAGE_NAME, ITEM_TYPE_INAPP, querySkus);
						Log.i(TAG, "onSkuDetails()");
						onSkuDetails(skuDetails);
					} catch(RemoteException re) {
						Log.e(TAG, "getSkuDetails() R exception: " + re.getMessage());
						reRegister();
					} catch(NullPointerException ne) {
						Log.e(TAG, "getSkuDetails() NP exception: "
							   + ne.getMessage());
						reRegister();
					}
				}
			});
			thread.start();
		}
		return 0;
	}
	
	/**
	 * After registering productId(s), ask the in app billing server for details.
	 * @param skuDetails The bundle returned from the server to parse.
	 */
	private static void onSkuDetails(Bundle skuDetails) {
		int response = getResponseCodeFromBundle(skuDetails);
		if (response == 0 && skuDetails.containsKey("DETAILS_LIST")) {
			ArrayList<String> responseList =
					skuDetails.getStringArrayList("DETAILS_LIST");

			for (String thisResponse : responseList) {
				try {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					Log.i(TAG, "sku detail: " + sku + " " + price);
					transactionCallback(trProductDesc, sku, price, 0);
				} catch (JSONException je) {
					Log.e(TAG, "JSONException: " + je.getMessage());
				}
			}
			Log.i(TAG, "done");
		} else if (response != 0) {
			// Only a non-zero response is retried. A zero response without DETAILS_LIST is logged
			// and dropped.
			Log.e(TAG, "getSkuDetails() failed: " + getResponseDesc(response));
			reRegister();
		} else {
			Log.e(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
		}
	}

	/**
	 * Tells the game if the product is purchased, asking the in app billing
	 * server for the owned items.
	 * @param productId The product identifier for which to determine status.
	 * @return [int] 1 if the product is owned, else 0.
	 */
	public static int isProductPurchased(String productId) {
		Log.i(TAG, "isProductPurchased " + productId);
		try {
			ArrayList<String> ownedSkus = mService.getPurchases(3, PACKAGE_NAME,
					ITEM_TYPE_INAPP, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			// Both a missing list and any exception give 0, so 0 also means the check could not be
			// made.
			return ownedSkus != null && ownedSkus.contains(productId) ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, "isProductPurchased exception: " + e.getMessage());
		}
		return 0;
	}
		
	/**
	 * Calling this function starts the purchase flow for productId. If no buy
	 * intent is returned, the purchases are restored instead.
	 * @param productId The identifier to the product we are attempting to buy.
	 * @return [int] Always 0.
	 */
	public static int tryPurchaseProduct(String productId) {
		Log.i(TAG, "tryPurchaseProduct " + productId);
		Bundle buyIntentBundle = null;
		try {
			// The product id is also passed as the developer payload.
			buyIntentBundle = mService.getBuyIntent(3, PACKAGE_NAME,
					productId, ITEM_TYPE_INAPP, productId);
			Log.i(TAG, "getParcelable");
			PendingIntent	pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// With no buy intent in the bundle, this falls back to restoring purchases and returns
			// that method's 0.
			if (pendingIntent == null) return restorePurchases();
			// Start a transaction intent in the android native app activity
			Log.i(TAG, "startIntent");
			// Request code 1001 must match the case in onActivityResult that reports the purchase
			// outcome.
			_activity.startIntentSenderForResult(
					pendingIntent.getIntentSender(), 1001,
					new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "tryPurchaseProduct exception: " + e.getMessage());
		}
		return 0;
	}
	
	/**
	 * Return here after the purchase flow and the Google Play Games screens.
	 * @param requestCode The returned request code.
	 * @param resultCode The result of the finished activity.
	 * @param data Any data we were expecting in the intent which fired the
	 * call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//Pass on the activity result to the helper for handling
		mHelper.onActivityResult(requestCode, resultCode, data);
		
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);

		switch(requestCode)
		{
		case 1001:
			// A cancelled flow or missing result data reports trFailed with empty strings.
			if (resultCode != RESULT_OK || data == null)
			{
				Log.e(TAG, "request not completed");
				transactionCallback(trFailed, "", "", 0);
			}
			else
			{
				try {
					if (resultCode == RESULT_OK) {
						Log.i(TAG, "getExtra");
						int responseCode =
								data.getIntExtra("RESPONSE_CODE", 0);
						String purchaseData =
								data.getStringExtra("INAPP_PURCHASE_DATA");
						String dataSignature =
								data.getStringExtra("INAPP_DATA_SIGNATURE");
						Log.i(TAG, "responseCode " +
							  responseCode + " " + purchaseData
							  + " " + dataSignature);
						try {
							JSONObject object = new JSONObject(purchaseData);
							String sku = object.getString("productId");
							Log.i(TAG, "Validating purchase of " + sku);
							// The native side gets the sku read from the purchase JSON. A JSON
							// error reports trFailed instead.
							transactionCallback(trComplete, sku, "", 0);
						} catch (JSONException e) {
							Log.e(TAG, "Failed to parse purchase data.");
							transactionCallback(trFailed, "", "", 0);
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Unknown Exception " + e.getMessage());
				}
			}

			break;
		default:
			Log.e( TAG, "unknown result" );
			break;
		}
	}

	/**
	 * Query the owned items from the in app billing service and report each
	 * of them to the game.
	 * @return [int] Always 0.
	 */
	public static int restorePurchases() {
		Log.i(TAG, "restorePurchases");

		try {
			Bundle ownedItems = mService.getPurchases(3, PACKAGE_NAME,
					ITEM_TYPE_INAPP, null);
			Log.i(TAG, "getPurchases");
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				Log.i(TAG, "checkList");
				ArrayList<String> ownedSkus =
				ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (ownedSkus != null) {
					Log.i(TAG, "checkItems");
					// Each owned sku is reported as trComplete, the same state a new purchase
					// gets. A non-zero response code reports nothing.
					for (int counter = 0; counter < ownedSkus.size(); counter++) {
						String sku = ownedSkus.get(counter);
						Log.i(TAG, "sku " + sku);
						transactionCallback(trComplete, sku, "", 0);
					}
					Log.i(TAG, "done");
				}
			}
		} catch (Exception e) {
			// Any failure, including an unbound service, reports trRestoreFailure.
			Log.e(TAG, "getBuyIntent() exception: " + e.getMessage());
			transactionCallback(trRestoreFailure, "", "", 0);
			return 0;
		}
		return 0;
	}

	/**
	 * When a user taps an item they own, we consume it.
	 * @param sku [String] The SKU to consume.
	 * @param token [String] The billing api token to consume.
	 */
	void doConsumeProduct(final String sku, final String token) {
		// consumePurchase is a remote call, so it runs on a separate thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					try {
						// A null or empty token, a non-zero response and a remote error all end in
						// the outer catch. They are only logged, and nothing is sent to the native
						// side.
						if (token == null || token.equals("")) {
							Log.e(TAG, "Can't consume " + sku + ". No token.");
							throw new RuntimeException("PurchaseInfo is missing token for " + sku);
						}

						int response = mService.consumePurchase(3, PACKAGE_NAME, token);
						if (response != 0) {
							Log.e( TAG, "Error consuming consuming " + sku + ". " + getResponseDesc(response));
							throw new RuntimeException("Error consuming " + sku);
						} else {
							Log.i( TAG, "Successfully consumed " + sku);
							return;
						}
					} catch (RemoteException e) {
						Log.e(TAG, e.getLocalizedMessage() );
						throw new RuntimeException("Remote exception while consuming");
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage() );
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Given a bundle with extras, extract the "RESPONSE_CODE" as an int.
	 * @param b The bundle to query.
	 * @return [int] The response code.
	 */
	private static int getResponseCodeFromBundle(Bundle b) {
		// A missing code counts as 0 (OK). A Long is narrowed to int. Any other type throws a
		// RuntimeException, which the catch blocks in registerProduct's worker thread do not
		// handle.
		Object code = b.get("RESPONSE_CODE");
		if (code == null) {
			Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
			return 0;
		}
		else if (code instanceof Integer) return ((Integer)code).intValue();
		else if (code instanceof Long) return (int)((Long)code).longValue();
		else {
			Log.e(TAG, "Unexpected type for bundle response code.");
			Log.e(TAG, code.getClass().getName());
			throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
		}
	}

	/**
	 * Format a return code to something more verbose.
	 * @param code What we should format.
	 * @return [String] The numeric code and a short human readable
	 * 				    explanation.
	 */
	private static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
				"3:Billing Unavailable/4:Item unavailable/" +
				"5:Developer Error/6:Error/7:Item Already Owned/" +
				"8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
				"-1002:Bad response received/" +
				"-1003:Purchase signature verification failed/" +
				"-1004:Send intent failed/" +
				"-1005:User cancelled/" +
				"-1006:Unknown purchase response/" +
				"-1007:Missing token/" +
				"-1008:Unknown error/" +
				"-1009:Subscriptions not available/" +
				"-1010:Invalid consumption attempt").split("/");

		// Codes at or below -1000 map to the helper table by distance from -1000. For example,
		// -1003 gives index 3, "-1003:Purchase signature verification failed". Codes from 0 up to
		// 8 index the billing table directly, so 7 gives "7:Item Already Owned". Any other code
		// gets a generic "Unknown" text.
		if (code <= -1000) {
			int index = -code - 1000;
			if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
			else return code + ":Unknown Error";
		} else {
			if (code >= 0 && code < iab_msgs.length) return iab_msgs[code];
			else return code + ":Unknown";
		}
	}
	
	public void FinishMe() {
		// finish() is posted to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "FinishMe");
				finish();
			}
		});
	}
	
	@Override
	public void onSignInFailed() {
		Log.i(TAG, "SignInFailed");
	}
	@Override
	public void onSignInSucceeded() {
		Log.i(TAG, "SignInSucceeded");
	}
	/**
	 * Report achievement progress to Google Play Games.
	 * @param id Achievement ID to report progress for.
	 * @param percentComplete A value from 0 to 100, indicating the achievement's completion.
	 * @return Always 0; we don't try to fetch status reporting back.
	 */
	public static int reportAchievementProgress(int id, float percentComplete) {
		// id indexes sAchNames and must be 0 to 23. Only a value of 100 or more unlocks; partial
		// progress is not sent. Nothing is reported while signed out.
		if (mHelper.isSignedIn()) {
			if (percentComplete >= 100.0f) {
				Games.Achievements.unlock(mHelper.getApiClient(), sAchNames[id]);
			}
		}
		return 0;
	}
	
	/**
	 * Report hi-score to Google Play Games.
	 * @param score The score we want to report.
	 * @return Always 0.
	 */
	public static int reportHiscore(int score) {
		if (mHelper.isSignedIn()) {
			Games.Leaderboards.submitScore(mHelper.getApiClient(), sLeaderboard, score);
		}
		return 0;
	}
	
	/**
	 * Show the GPS' leaderboard.
	 */
	public static void showLeaderboard() {
		if (mHelper.isSignedIn()) {
			Intent goLeaderboard = Games.Leaderboards.getLeaderboardIntent(
					mHelper.getApiClient(), sLeaderboard);
			_activity.startActivityForResult(goLeaderboard, RC_UNUSED);
		} else {
			// When signed out, the screen is not shown and sign-in starts instead.
			mHelper.beginUserInitiatedSignIn();
		}
	}
	
	/**
	 * Show the GPS' achievements page.
	 */
	public static void showAchievements() {
		if (mHelper.isSignedIn()) {
			_activity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),
					RC_UNUSED);
		} else {
			mHelper.beginUserInitiatedSignIn();
		}
	}
		
	/**
	 * Vibrate the device with a given effect.
	 * @param effect The effect we want to try to fire.
	 */
	public static void vibrate(int effect) {
		Vibrator vibrator = (Vibrator) _activity.getSystemService(VIBRATOR_SERVICE);
		// Predefined effects need API 29 (Q). Older devices and devices without a vibrator return
		// silently.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !vibrator.hasVibrator()) {
			return;
		}
		try {
			vibrator.vibrate(VibrationEffect.createPredefined(effect));
		} catch (IllegalArgumentException e) {
			// Not a predefined effect that this device knows.
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent");
		boolean result = super.dispatchKeyEvent(event);
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
			Log.i(TAG, "RepeatCount " + event.getRepeatCount());
		}
		
		return result;
	}

	static void showKeyboard() {
		Log.i(TAG, "ShowKeyboard");
		InputMethodManager m =
				(InputMethodManager) GameActivity.Get().
				getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(GameActivity.Get().getWindow().getDecorView(), 0);
	}
	
	static void hideKeyboard() {
		Log.i(TAG, "HideKeyboard");
		InputMethodManager m =
				(InputMethodManager) GameActivity.Get().
				getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(GameActivity.Get()
				.getWindow().getDecorView().getWindowToken(), 0);
		Handler h = new Handler(Looper.getMainLooper());
		// Immersive mode is re-applied 1000 ms later, after the keyboard has been dismissed.
		h.postDelayed(new Runnable(){
			public void run(){
				GameActivity.Get().setImmersiveMode();
			}}, 1000);
	}
	
	static void logAnalytic(String analyticID) {
		Log.i(TAG, "analytic " + analyticID);
	}
	
	static void logAnalyticParams(String analyticID, int key, int value) {
		Log.i(TAG, "analytic " + analyticID + " " + key + "=" + value);
	}

	static String getPackageId() {
		return PACKAGE_NAME;
	}
	public static void presentPromo() {
		// TODO: If there is a special promotion active, display it here.
	}
	
	public int getVersionCode() {
		int v = 0;
		try {
			// Returns 0 when the package lookup fails.
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}
	
	static String getObbPath() {
		return _activity.getExternalFilesDir(null).getAbsolutePath();
	}
	
	/**
	 * Set the current window in an immersive fullscreen mode. Strictly a no-op
	 * if the android version on device is earlier than API 19/KitKat.
	 */
	@SuppressLint("InlinedApi")
	void setImmersiveMode() {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decor = getWindow().getDecorView();
			// Sticky immersive lets the bars reappear on a swipe. onWindowFocusChanged and
			// onResume re-apply these flags.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
