/*
 * Checks the game's in-app billing against the store that GameTest installs: price queries,
 * retries after store failures, purchases, restores, ownership checks and consumption. Each test
 * drives static GameActivity calls or activity results and then reads the outcome from the game's
 * log. Each transactionCallback line there carries a result code, a product id, a price and a
 * trailing number. Results that may arrive later are polled with awaitLog, and the retry timer is
 * read from the main looper's queue.
 */
package com.obretia.hercules7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class BillingTest extends GameTest {
	/**
	 * Prefix of every logged price query, so counting it gives the number of queries made so far.
	 */
	private static final String QUERY = "getSkuDetails() for ";

	@Test
	public void registeredProductsAreReportedWithTheirPrices() throws Exception {
		store.addProduct("a", "$0.99");
		store.addProduct("b", "$1.99");
		GameActivity.registerProduct("a");
		GameActivity.registerProduct("b");
		// The empty id comes after the real ones; assertRetried relies on this same call to set
		// off a store query.
		GameActivity.registerProduct("");
		// Code 5 carries each product with its catalogue price. It is polled because the report
		// may arrive after registerProduct returns.
		awaitLog("transactionCallback(5, a, $0.99, 0)", 1);
		awaitLog("transactionCallback(5, b, $1.99, 0)", 1);
	}

	@Test
	public void storeErrorIsLoggedAndRetriedAfter15Seconds() throws Exception {
		store.setAvailable(false);
		// 3 is BILLING_UNAVAILABLE in StoreStandIn, which an unavailable store returns from
		// getSkuDetails.
		assertRetried("getSkuDetails() failed: 3:Billing Unavailable");
	}

	@Test
	public void noStoreIsLoggedAndRetriedAfter15Seconds() throws Exception {
		disconnectStore();
		assertRetried("getSkuDetails() NP exception");
	}

	private void assertRetried(String error) throws Exception {
		// Counts the query that the registration below sets off. With 2 queries already logged,
		// queries is 3, and after the retry 4 are expected.
		long queries = count(QUERY) + 1;
		GameActivity.registerProduct("");
		awaitLog(error, 1);
		ShadowLooper main = awaitRetryPosted();
		// The looper clock moves only when idled, so the retry's due time is exactly now plus
		// 15000 ms.
		assertEquals(SystemClock.uptimeMillis() + 15000, main.getNextScheduledTaskTime().toMillis());
		main.idleFor(Duration.ofSeconds(15));
		awaitLog(QUERY, queries + 1);
		// The store still fails, so the retried query must post another retry.
		awaitRetryPosted();
	}

	/**
	 * Polls 500 times at 10 ms, about five seconds, while the next task time is zero, meaning
	 * nothing is queued. It returns the looper either way and leaves the check to its caller.
	 */
	private static ShadowLooper awaitRetryPosted() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && main.getNextScheduledTaskTime().isZero(); i++) {
			Thread.sleep(10);
		}
		return main;
	}

	private static void disconnectStore() {
		// The first bound connection is expected to be the store binding made at launch; calling
		// onServiceDisconnected on it simulates the service going away.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(null);
	}

	@Test
	public void purchaseCompletedInTheStoreIsReported() {
		store.addProduct("a", "$0.99");
		GameActivity.tryPurchaseProduct("a");
		// 1001 is the request code expected for the store's buy screen.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals("a", shadowOf(activity).getNextStartedActivity().getStringExtra("productId"));
		// Hands back the purchase result as if the player finished the buy screen. Code 1 then
		// reports the product with an empty price.
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, store.completePurchase("a"));
		assertTrue(log().contains("transactionCallback(1, a, , 0)"));
	}

	@Test
	public void cancelledOrUnreadablePurchaseFails() {
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
		// A cancel without data and an OK with data that is not JSON must each report code 0 with
		// empty fields.
		assertEquals(2, count("transactionCallback(0, , , 0)"));
	}

	@Test
	public void buyingAnOwnedProductRestoresInstead() {
		store.completePurchase("a");
		// Owning the product makes getBuyIntent answer ITEM_ALREADY_OWNED, so no buy screen may
		// open and the product is reported as bought.
		GameActivity.tryPurchaseProduct("a");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(log().contains("transactionCallback(1, a, , 0)"));
	}

	@Test
	public void ownedProductsAreRestored() {
		store.completePurchase("a");
		GameActivity.restorePurchases();
		assertTrue(log().contains("transactionCallback(1, a, , 0)"));
	}

	@Test
	public void restoreWithoutStoreFails() {
		disconnectStore();
		GameActivity.restorePurchases();
		// Without a store connection, a restore must report code 2.
		assertTrue(log().contains("transactionCallback(2, , , 0)"));
	}

	@Test
	public void isProductPurchasedAnswersFromTheStore() {
		store.completePurchase("a");
		assertEquals(1, GameActivity.isProductPurchased("a"));
		assertEquals(0, GameActivity.isProductPurchased("b"));
	}

	@Test
	public void consumedProductIsNoLongerOwned() throws Exception {
		// Takes the purchase token out of the JSON that completePurchase builds; consumePurchase
		// removes ownership only for a token it issued.
		String token = new JSONObject(store.completePurchase("a")
				.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
		activity.doConsumeProduct("a", token);
		awaitLog("Successfully consumed a", 1);
		assertEquals(0, GameActivity.isProductPurchased("a"));
	}

	@Test
	public void consumeWithoutTokenOrWithUnknownTokenIsLogged() throws Exception {
		activity.doConsumeProduct("a", "");
		awaitLog("Can't consume a. No token.", 1);
		activity.doConsumeProduct("a", "unknown");
		// 8 is ITEM_NOT_OWNED, which the store returns for a token it never issued.
		awaitLog("Error consuming consuming a. 8:Item not owned", 1);
	}
}
