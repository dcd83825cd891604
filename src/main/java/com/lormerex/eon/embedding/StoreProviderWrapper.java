/*
 * Sets up a store provider by reflection when StoreProviderEnabled is "true", building the
 * implementation class with the Context and passing it to a static onCreate on the accessor class.
 */
package com.lormerex.eon.embedding;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

class StoreProviderWrapper
{
    private static final String LOGTAG = "EON.Java";

    public static void onCreate(Context context, Properties properties)
    {
        // Store provider
        {
            // A missing property defaults to "false", so the provider stays off unless it is
            // explicitly enabled.
            boolean enabled = Boolean.parseBoolean(properties.getProperty("StoreProviderEnabled", "false"));
            Log.d(LOGTAG, "StoreProvider enabled=" + enabled);
            if (enabled)
            {
                // Create the store provider implementation and hand it to its native accessor
                Object storeProviderImpl = Utilities.createObject("com.lormerex.android.storeprovider.StoreProviderImpl", new Class[] { Context.class }, context);
                Utilities.invoke(null, "com.lormerex.android.storeprovider.NativeAccessor", "onCreate", new Class[] { Utilities.getClass("com.lormerex.android.storeprovider.StoreProvider")}, storeProviderImpl);
            }
        }
    }
}
