/*
 * Stand-in for the Play billing helper's product details (see IabHelper): one product of its
 * catalog, with its price in micros of the currency and as formatted text.
 */
package com.lormerex.android.storeprovider.util;

public class SkuDetails {
    private final String mSku, mTitle, mDescription, mCurrencyCode, mPrice;
    private final long mPriceAmountMicros;

    SkuDetails(String sku, String title, String description, long priceAmountMicros, String currencyCode, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPriceAmountMicros = priceAmountMicros;
        mCurrencyCode = currencyCode;
        mPrice = price;
    }

    String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mCurrencyCode;
    }

    public String getPrice() {
        return mPrice;
    }
}
