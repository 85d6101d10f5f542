/*
 * Stand-in for the store's in-app billing service, installed on the
 * Robolectric device for the bind intent in package com.android.vending.
 * It keeps a catalogue (id -> price) that its caller fills and the owned
 * purchases (id -> token): none at first, so it answers unpaid. Only a
 * test's own completePurchase call makes an id owned.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class StoreStandIn extends IInAppBillingService.Stub {
	public static final String PACKAGE = "com.android.vending";
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Application app;
	private final Map<String, String> catalogue = new LinkedHashMap<>();
	private final Map<String, String> owned = new LinkedHashMap<>();
	private boolean available = true;

	private StoreStandIn(Application app) {
		this.app = app;
	}

	/** Installs a new, empty store on the device for the bind intent. */
	public static StoreStandIn install() {
		Application app = RuntimeEnvironment.getApplication();
		StoreStandIn store = new StoreStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage(PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = PACKAGE;
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, info.serviceInfo.name), store);
		return store;
	}

	public synchronized void addProduct(String id, String price) {
		catalogue.put(id, price);
	}

	/** An unavailable store answers every call with BILLING_UNAVAILABLE. */
	public synchronized void setAvailable(boolean available) {
		this.available = available;
	}

	/** The player completes the buy screen for id: the result that it hands back. */
	public synchronized Intent completePurchase(String id) {
		String token = UUID.randomUUID().toString();
		owned.put(id, token);
		return new Intent().putExtra("RESPONSE_CODE", OK)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":" + JSONObject.quote(id)
						+ ",\"purchaseToken\":" + JSONObject.quote(token) + "}")
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return available ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
			Bundle skusBundle) {
		if (!available) {
			return response(BILLING_UNAVAILABLE);
		}
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(id)) {
				// Details hold only productId and price, unlike the real store's fuller JSON.
				details.add("{\"productId\":" + JSONObject.quote(id) + ",\"price\":"
						+ JSONObject.quote(catalogue.get(id)) + "}");
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		int code = !available ? BILLING_UNAVAILABLE : owned.containsKey(sku) ? ITEM_ALREADY_OWNED
				: catalogue.containsKey(sku) ? OK : ITEM_UNAVAILABLE;
		if (code != OK) {
			return response(code);
		}
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage(PACKAGE).putExtra("productId", sku);
		Bundle bundle = response(OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buyScreen,
				PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		if (!available) {
			return response(BILLING_UNAVAILABLE);
		}
		Bundle bundle = response(OK);
		// Only the id list is filled, unlike the real service, which also returns purchase data
		// and signature lists.
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
			String purchaseToken) {
		if (!available) {
			return BILLING_UNAVAILABLE;
		}
		return owned.values().remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
