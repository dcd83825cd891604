package com.lormerex.android.storeprovider;

import java.util.ArrayList;

/**
 * A store that is set up, passed to native code by SetupStoreResultHandler.onSetupFinished;
 * implemented by StoreImpl.
 */
public abstract class Store {
    public abstract void queryProductDetails(ArrayList<String> productIDs, QueryProductDetailsResultHandler resultHandler);

    public abstract void purchaseProduct(String sku, PurchaseProductResultHandler resultHandler);

    public abstract void restorePurchasedProducts(ProductRestoredHandler handler);
}
