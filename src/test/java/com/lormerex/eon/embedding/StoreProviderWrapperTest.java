/*
 * Tests StoreProviderWrapper through the StoreProvider it hands to EonRuntime. Each test builds a
 * host activity, enables the store through properties and sets up a Store with a freshly generated
 * key, then queries, purchases or restores. Every handler callback appends to the shared results
 * list: values go in as themselves and errors as "failed: " plus the message. Assertions therefore
 * read outcomes in arrival order. Billing answers are posted to the main looper, so helpers idle
 * it before results are read, and provider must run before purchase because it sets host.
 */
package com.lormerex.eon.embedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lormerex.android.eonviewer.EONViewer;
import com.lormerex.android.storeprovider.ProductDetails;
import com.lormerex.android.storeprovider.ProductRestoredHandler;
import com.lormerex.android.storeprovider.PurchaseProductResultHandler;
import com.lormerex.android.storeprovider.QueryProductDetailsResultHandler;
import com.lormerex.android.storeprovider.SetupStoreResultHandler;
import com.lormerex.android.storeprovider.Store;
import com.lormerex.android.storeprovider.StoreProvider;
import com.lormerex.android.storeprovider.TransactionDetails;
import com.lormerex.android.storeprovider.util.IabHelper;
import com.lormerex.app.App;
import com.lormerex.device.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import eonruntime.EonRuntime;

@RunWith(DeviceTestRunner.class)
public class StoreProviderWrapperTest {
    /**
     * Shared by all handlers of one test; store() removes the Store at index 0, so later outcomes
     * start at index 0 and purchase() can assert the list is empty.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Set by provider() and read by purchase() to find the started purchase screen and answer it.
     */
    private Activity host;

    /** The switch to paid, among the tests: the billing stand-in receives every payment. */
    @Implements(IabHelper.class)
    public static class PaidBilling {
        /**
         * Returning true sends IabHelper.handleActivityResult down its success branch, which
         * builds a Purchase whose order id starts with "GPA.". This applies only to tests
         * annotated with Config(shadows = PaidBilling.class).
         */
        @Implementation protected static boolean paymentReceived(String orderId, String sku) { return true; }
    }

    /**
     * A new X.509-encoded public key on each call, base64-encoded; IabHelper.isRsaKey decodes and
     * parses exactly this form.
     */
    private static String rsaKey() throws Exception {
        return Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
    }

    /** The provider the runtime gets from a host whose properties enable the store, as EONView does. */
    private StoreProvider provider(Class<? extends Activity> hostClass) {
        host = Robolectric.buildActivity(hostClass, new Intent(RuntimeEnvironment.getApplication(), hostClass)).setup().get();
        // Nothing is handed before onCreate, so the provider returned below can only come from the
        // onCreate call on the next lines.
        assertNull(EonRuntime.handed(StoreProvider.class)); // the app ships the store disabled
        Properties properties = new Properties();
        properties.setProperty("StoreProviderEnabled", "true");
        StoreProviderWrapper.onCreate(host, properties);
        return EonRuntime.handed(StoreProvider.class);
    }

    private void setup(StoreProvider provider, String key) {
        provider.setupStore(key, new SetupStoreResultHandler() {
            @Override public void onSetupFinished(Store store) { results.add(store); }
            @Override public void onSetupFailed(String error) { results.add("failed: " + error); }
        });
        // startSetup posts its answer through a main-looper Handler; without idling, no callback
        // runs and results stays empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Store store(Class<? extends Activity> hostClass) throws Exception {
        setup(provider(hostClass), rsaKey());
        // Assumes setup succeeded: a "failed: ..." string here would throw ClassCastException.
        return (Store) results.remove(0);
    }

    private void purchase(Store store, String sku, int screenResult) {
        store.purchaseProduct(sku, new PurchaseProductResultHandler() {
            @Override public void onPurchaseFinished(TransactionDetails details) { results.add(details); }
            @Override public void onPurchaseFailed(String error) { results.add("failed: " + error); }
        });
        // launchPurchaseFlow started the screen with startActivityForResult; this captures that
        // intent and its request code.
        ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(sku, screen.intent.getStringExtra(IabHelper.EXTRA_SKU));
        // No callback may arrive before the screen returns its result.
        assertTrue(results.isEmpty());
        // Delivers the result with the screen's own request code, so handleActivityResult accepts
        // it and ends the flow; the data is null.
        shadowOf(host).receiveResult(screen.intent, screenResult, null);
    }

    @Test
    public void setupGivesTheRuntimeAStoreAndFailsOnAKeyThatIsNoKey() throws Exception {
        StoreProvider provider = provider(EONViewer.class);
        setup(provider, rsaKey());
        // Same provider again: the string fails to parse as a key, so setup answers code 2 and the
        // results hold the Store first, then this failure.
        setup(provider, "YOUR_PUBLIC_KEY");

        assertTrue(results.get(0) instanceof Store);
        assertEquals("failed: IabResult: The public key is not a base64 RSA key. (response 2)", results.get(1));
    }

    @Test
    public void productDetailsComeFromTheCatalogInTheOrderAsked() throws Exception {
        // "b" is not in the catalog and is dropped. The expected output lists credits before
        // lesson, the order asked, although the catalog holds lesson first.
        store(EONViewer.class).queryProductDetails(new ArrayList<>(Arrays.asList("eon.credits.100", "b", "eon.lesson.unlock")),
                new QueryProductDetailsResultHandler() {
                    @Override public void onQueryFinished(ArrayList<ProductDetails> list) { results.addAll(list); }
                    @Override public void onQueryFailed(String error) { results.add("failed: " + error); }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("eon.credits.100 100 credits 0 USD $0.99, eon.lesson.unlock Lesson unlock 1 USD $1.99",
                results.stream().map(o -> (ProductDetails) o).map(d -> d.getProductId() + " " + d.getTitle() + " "
                        + d.getPrice() + " " + d.getCurrencyCode() + " " + d.getFormattedPrice()).collect(Collectors.joining(", ")));
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        // RESULT_OK passes the cancel check, but the unshadowed paymentReceived returns false, so
        // the flow ends with code 5 and no transaction.
        purchase(store(EONViewer.class), "eon.lesson.unlock", Activity.RESULT_OK);

        assertEquals(Arrays.asList("failed: IabResult: No payment received for eon.lesson.unlock. (response 5)"), results);
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void aPaidPurchaseFinishesWithItsTransaction() throws Exception {
        purchase(store(App.class), "eon.credits.100", Activity.RESULT_OK);

        TransactionDetails transaction = (TransactionDetails) results.get(0);
        assertEquals("eon.credits.100", transaction.getProductId());
        // The order id is "GPA." plus a random UUID, so only the prefix can be checked.
        assertTrue(transaction.getOrderId().startsWith("GPA."));
    }

    @Test
    public void restoringPurchasesFails() throws Exception {
        // No looper idle follows, so the failure must reach the handler during this call.
        store(App.class).restorePurchasedProducts(new ProductRestoredHandler() {
            @Override public void onRestoreFinished(ArrayList<TransactionDetails> transactions) { results.add(transactions); }
            @Override public void onRestoreFailed(String error) { results.add("failed: " + error); }
        });

        assertEquals(Arrays.asList("failed: Restore not supported on this platform."), results);
    }
}
