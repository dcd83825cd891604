/*
 * Implements Store on top of an in-app billing helper, sending each result to a result-handler
 * object. Construction subscribes to the activity's results so that purchase flow results reach
 * the helper. A query builds a listener, stores it in a field and starts the inventory query on
 * the UI thread. When the query finishes, the listener turns the returned SKU details into
 * ProductDetails. A purchase launches the helper's purchase flow, and its listener reports
 * TransactionDetails or an error. Restore always reports failure.
 */
package com.lormerex.android.storeprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lormerex.android.ActivityEventsListener;
import com.lormerex.android.ActivityEventsSubscription;
import com.lormerex.android.storeprovider.util.IabHelper;
import com.lormerex.android.storeprovider.util.IabResult;
import com.lormerex.android.storeprovider.util.Inventory;
import com.lormerex.android.storeprovider.util.Purchase;
import com.lormerex.android.storeprovider.util.SkuDetails;

import java.util.ArrayList;

public class StoreImpl extends Store 
{
    private static final String LOGTAG = "EON.Java.StoreProvider.Store";
    
    private IabHelper mHelper;
    private Context mContext;
    /**
     * Both listener fields are replaced on every query or purchase call, so only the latest
     * request's listener is held.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    
    /**
     * The context must be an Activity that also implements ActivityEventsSubscription; otherwise
     * the casts here or in the query and purchase methods throw ClassCastException.
     */
    public StoreImpl(Context context, IabHelper iabHelper)
    {
        mContext = context;
        mHelper = iabHelper;
        
        final IabHelper copyOfHelper = iabHelper;
        
        ((ActivityEventsSubscription)context).subscribe(new ActivityEventsListener(){

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
            {
                // Every activity result is offered to the helper, and its return value says
                // whether the helper handled it.
                return copyOfHelper.handleActivityResult(requestCode, 
                    resultCode, data);
            }
            
        });
    }

    @Override
    public void queryProductDetails(final ArrayList<String> productIDs,
                    final QueryProductDetailsResultHandler resultHandler) 
    {
        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
        {
           public void onQueryInventoryFinished(IabResult result, Inventory inventory)
           {
              // On failure the result text goes to onQueryFailed and no list is built.
              if (result.isFailure())
              {
                  Log.d(LOGTAG, "Error query: " + result);
                  
                  resultHandler.onQueryFailed(result.toString());
                  return;
              }
              
              ArrayList<ProductDetails> list = new ArrayList<ProductDetails>();
              
              // The loop follows the requested IDs, so the list keeps the request order. IDs with
              // no details are skipped, so the list can be shorter than the request, or empty.
              for (String product : productIDs)
              {
                  SkuDetails details = inventory.getSkuDetails(product);
                  
                  if (details == null)
                      continue;
                  
                  // Integer division truncates the price: 1990000 micros gives 1. The currency
                  // code fills two arguments, and every product is tagged CONSUMABLE.
                  list.add(new ProductDetails(product, 
                      details.getTitle(), details.getDescription(), 
                      details.getPriceAmountMicros() / 1000000L, 
                      details.getPriceCurrencyCode(), 
                      details.getPriceCurrencyCode(),  
                      details.getPrice(), ProductType.CONSUMABLE));
              }
              
              resultHandler.onQueryFinished(list);
           }
        };
        
        try
        {
            ((Activity)mContext).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {                        
                        mHelper.queryInventoryAsync(true, productIDs, null,
                            mQueryFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        // When either exception is caught it is only logged, and resultHandler
                        // gets no callback for this request.
                        Log.d(LOGTAG, "Exception occurred while querying for inventories: " + e);
                    }
                    catch (Exception e)
                    {
                        Log.d(LOGTAG, "Unknown exception occurred while querying for inventories: " + e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.d(LOGTAG, "Unknown exception occurred while querying for inventories: " + e);
        }
    }

    @Override
    public void purchaseProduct(final String sku, 
                    final PurchaseProductResultHandler resultHandler) 
    {
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                // A failure passes the result text on; a success builds TransactionDetails from
                // the purchase's order id and SKU.
                if (result.isFailure())
                {
                    Log.d(LOGTAG, "Error purchasing: " + result);
                    resultHandler.onPurchaseFailed(result.toString());
                }
                else
                {
                    resultHandler.onPurchaseFinished(
                     new TransactionDetails(purchase.getOrderId(), 
                         purchase.getSku()));
                }
            }
        };
        
        try
        {
            Activity activity = (Activity)mContext;
                    
            // The request code is 0 and the extra data is empty. The outcome arrives through the
            // onActivityResult subscription made in the constructor.
            mHelper.launchPurchaseFlow(activity, sku, /*rc*/0, 
                mPurchaseFinishedListener, /*extraData*/"");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // An in-progress purchase or query ends here with a log entry only; the handler is not
            // called.
            Log.d(LOGTAG, "Exception occurred while querying for inventories: " + e);
        }
    }

    @Override
    public void restorePurchasedProducts(ProductRestoredHandler handler) 
    {
        Log.d(LOGTAG, "Restore of purchased products not implemented for Android, as this is done automatically.");
        // The failure is reported at once, on the caller's thread, and no billing call is made.
        handler.onRestoreFailed("Restore not supported on this platform.");
    }

}
