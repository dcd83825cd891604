/*
 * Stand-in for the Play billing helper's purchase (see IabHelper): the order and its product.
 */
package com.lormerex.android.storeprovider.util;

public class Purchase {
    private final String mOrderId;
    private final String mSku;

    Purchase(String orderId, String sku) {
        mOrderId = orderId;
        mSku = sku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }
}
