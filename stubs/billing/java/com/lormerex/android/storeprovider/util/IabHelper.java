/*
 * Stand-in for the Play billing helper (com.lormerex.android.storeprovider.util: IabHelper,
 * IabResult, Inventory, Purchase, SkuDetails), which talks to Google Play's billing service, not
 * reachable here: only the members StoreProviderImpl and StoreImpl call. Setup succeeds for a
 * base64 RSA public key; a query knows only the products of its own small catalog; a purchase
 * opens the Play purchase screen from the activity and its result comes back through
 * handleActivityResult, where every purchase ends unpaid (no payment can be made here). Only a test
 * may make it paid, with a shadow of paymentReceived of its own.
 */
package com.lormerex.android.storeprovider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    /** The Intent of the Play purchase screen, with the product in EXTRA_SKU. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    static final int OK = 0, USER_CANCELED = 1, BAD_KEY = 2, NOT_SET_UP = 3, ITEM_UNAVAILABLE = 4, NOT_PAID = 5;

    private static final Map<String, SkuDetails> CATALOG = new LinkedHashMap<>();
    static {
        for (SkuDetails details : new SkuDetails[] {
                new SkuDetails("eon.lesson.unlock", "Lesson unlock", "Unlocks one lesson", 1990000L, "USD", "$1.99"),
                new SkuDetails("eon.credits.100", "100 credits", "100 credits for lessons", 990000L, "USD", "$0.99") }) {
            CATALOG.put(details.getSku(), details);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when a query or purchase starts while another one has not finished. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone;
    private String mAsyncOperation;
    private int mPurchaseRequestCode;
    private String mPurchaseSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    /** Answers on the main thread, as the billing service's connection does. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mSetupDone = isRsaKey(mPublicKey);
        final IabResult result = mSetupDone ? new IabResult(OK, "Setup successful.")
                : new IabResult(BAD_KEY, "The public key is not a base64 RSA key.");
        mHandler.post(() -> listener.onIabSetupFinished(result));
    }

    private static boolean isRsaKey(String base64) {
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    /** The details of the asked products that the catalog holds, delivered on the main thread. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final IabResult result = mSetupDone ? new IabResult(OK, "Inventory refresh successful.")
                : new IabResult(NOT_SET_UP, "Billing is not set up.");
        final Inventory inventory = new Inventory();
        if (mSetupDone) {
            flagStartAsync("query inventory");
            if (querySkuDetails && moreItemSkus != null) {
                for (String sku : moreItemSkus) {
                    if (CATALOG.containsKey(sku)) inventory.addSkuDetails(CATALOG.get(sku));
                }
            }
        }
        mHandler.post(() -> {
            if (result.isSuccess()) mAsyncOperation = null;
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    /** Opens the purchase screen for a product of the catalog; its result ends the flow. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (!mSetupDone || !CATALOG.containsKey(sku)) {
            listener.onIabPurchaseFinished(mSetupDone ? new IabResult(ITEM_UNAVAILABLE, "Unknown product " + sku + ".")
                    : new IabResult(NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        flagStartAsync("purchase");
        mPurchaseRequestCode = requestCode;
        mPurchaseSku = sku;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** Ends the purchase flow with the purchase screen's result; false for any other result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncOperation = null;
        String orderId = "GPA." + UUID.randomUUID();
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELED, "User canceled."), null);
        } else if (!paymentReceived(orderId, mPurchaseSku)) {
            listener.onIabPurchaseFinished(new IabResult(NOT_PAID, "No payment received for " + mPurchaseSku + "."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(OK, "Success."), new Purchase(orderId, mPurchaseSku));
        }
        return true;
    }

    /** No payment can be made here: every order stays unpaid. */
    static boolean paymentReceived(String orderId, String sku) {
        return false;
    }

    public void disposeWhenFinished() {
        mSetupDone = false;
    }
}
