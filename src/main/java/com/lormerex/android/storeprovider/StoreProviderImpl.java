/*
 * Creates the billing helper from a public key and starts its setup. When setup succeeds, the
 * helper and context are wrapped in a StoreImpl and handed to the setup handler. shutdown disposes
 * the helper and drops the stored references.
 */
package com.lormerex.android.storeprovider;

import android.content.Context;
import android.util.Log;

import com.lormerex.android.storeprovider.util.IabHelper;
import com.lormerex.android.storeprovider.util.IabResult;

public class StoreProviderImpl extends StoreProvider 
{
    private static final String LOGTAG = "EON.Java.StoreProvider.StoreProvider";
    
    private Context mContext;
    private IabHelper mHelper;
    
    public StoreProviderImpl(Context context)
    {
        mContext = context;
    }

    @Override
    public void setupStore(String publicKey, 
        final SetupStoreResultHandler finishHandler) 
    {
        // Each call builds a fresh helper from the given key and stores it in mHelper.
        mHelper = new IabHelper(mContext, publicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
           public void onIabSetupFinished(IabResult result)
           {
              if (!result.isSuccess()) 
              {
                   Log.d(LOGTAG, "Problem setting up In-app Billing: " + result);
                   
                   // A null handler is allowed; on failure the result is then only logged.
                   if (finishHandler != null)
                       finishHandler.onSetupFailed(result.toString());
              }
              else
              {
                  if (finishHandler != null)
                      finishHandler.onSetupFinished(
                          new StoreImpl(mContext, mHelper));
              }
           }
        });
    }

    @Override
    public void shutdown() 
    {
        // The null check lets shutdown run before any setupStore call, or run twice, without
        // error.
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
        mContext = null;
    }

}
