/*
 * Stand-in for the Play billing helper's inventory (see IabHelper): the details of the products a
 * query found.
 */
package com.lormerex.android.storeprovider.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    /** Null for a product the query did not find. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
