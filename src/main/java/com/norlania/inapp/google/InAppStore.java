/*
 * Bridges Google Play in-app billing to native code. Static entry points go through a lazily
 * created singleton, which builds an IabHelper from a saved public key. Setup, purchase, restore
 * and subscription outcomes are reported back through static native callbacks. Helper operations
 * are wrapped in runnables and serialized by RunOnUiThreadQueue, which runs one at a time on the
 * activity's UI thread; each operation's final listener must call callNext so that the next one
 * starts. The queue stays disabled until setup finishes, and activity results reach the helper
 * because the instance registers itself as a ClawActivityListener.
 */
package com.norlania.inapp.google;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.norlania.inapp.google.util.IabHelper;
import com.norlania.inapp.google.util.IabResult;
import com.norlania.inapp.google.util.Inventory;
import com.norlania.inapp.google.util.Purchase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InAppStore implements ClawActivityListener
{
    /**
     * Created on demand by getInstance and cleared by release.
     */
    private static InAppStore s_instance = null;

    /**
     * Static so that a key given before any instance exists is picked up by onCreate when an
     * instance is created, including one created after release.
     */
    private static String sPublicKey = null;

    /**
     * Set only from the setup result. While it is false, IsAvailable is false and every guarded
     * public entry point does nothing.
     */
    public boolean mIsInAppBillingSupported = false;

    // The helper object
    private IabHelper mHelper = null;
    
    /**
     * Fallback sku for purchase callbacks that receive a null Purchase; set when a product
     * purchase is requested.
     */
    private String mPurchaseSku = null;
    /**
     * Fallback sku for subscription callbacks with a null Purchase; set just before the
     * subscription flow launches.
     */
    private String mPurchaseSubscriptionSku = null;
    
    // This is used to allow the gateway to make calls to the helper in series
    RunOnUiThreadQueue mCallQueue = new RunOnUiThreadQueue();

    
    /**
     * The head of the queue is the operation in progress. A runnable starts only on reaching the
     * head while the queue is enabled, and it stays there until callNext removes it, so at most
     * one queued operation runs at a time. Example: A and B are enqueued before setup, and nothing
     * runs; setEnabled(true) starts A; A's listener calls callNext, which drops A and starts B.
     */
    private class RunOnUiThreadQueue
    {

        private LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
        private boolean mEnabled = false;

        public void setEnabled(boolean enabled)
        {
            // Only a change of state acts, so setEnabled(true) from a second setup does not start
            // the current head a second time.
            if (enabled != mEnabled)
            {
                mEnabled = enabled;

                if (mEnabled)
                    call(mQueue.peek());
            }
        }

        public void callNext()
        {
            // While disabled, callNext leaves the queue untouched, and the finished head is not
            // removed.
            if (mEnabled)
            {
                // Drops the finished head, then starts the new head. On an empty queue peek
                // returns null, and call does nothing.
                mQueue.poll();
                call(mQueue.peek());
            }
        }

        public void enqueue(Runnable r)
        {
            mQueue.offer(r);

            // A size of 1 means the queue was idle before this offer, so the item starts at once.
            // Otherwise it waits until callNext brings it to the head.
            if (mEnabled && mQueue.size() == 1)
                call(mQueue.peek());
        }

        private void call(Runnable r)
        {
            // runOnUiThread runs the runnable immediately when already on the UI thread and posts
            // it otherwise.
            if (r != null)
                ClawActivityCommon.mActivity.runOnUiThread(r);
        }
    }
    
    
    // Listener that's called when we finish querying the items and subscriptions
    // we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Restore pass over owned purchases. Each non-consumable is reported as restored straight
        // away. Consumables are collected and consumed in one batch, and they are reported by
        // mConsumeInitialFinishedListener.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Nothing to do if the query failed
            if (result.isFailure())
            {
                return;
            }
            
            if (inventory.getAllPurchases().size() > 0)
            {
                List<Purchase> toConsume = new ArrayList<Purchase>();
                // Stays true unless a consumable is found. It decides which path advances the
                // queue.
                boolean onlyNonConsumables = true;

                for (Purchase p : inventory.getAllPurchases())
                {
                    boolean isNonConsumable = nativeIsNonConsumable(p.getSku());

                    if (isNonConsumable)
                    {
                        nativeOnPurchaseRestore(p.getSku(), 1, p.getToken());
                    }
                    else
                    {
                        toConsume.add(p);
                        onlyNonConsumables = false;
                    }
                }

                // Call next function if we didn't add any items to consume
                if (onlyNonConsumables)
                    mCallQueue.callNext();

                // When any consumable is found, callNext is left to
                // mConsumeInitialFinishedListener, so exactly one of the two paths advances the
                // queue.
                if (toConsume.size() > 0)
                    mHelper.consumeAsync(toConsume, mConsumeInitialFinishedListener);
            }
            else
            {
                // No purchases are owned, so there is nothing to restore and the operation ends
                // here.
                mCallQueue.callNext();
            }
        }
    };
    
    
    
    IabHelper.OnConsumeMultiFinishedListener mConsumeInitialFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
    {
        
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
        {
            // results is read at the same index as purchases. Only purchases consumed successfully
            // are reported as restored; the others are not reported at all.
            for(int i = 0; i < purchases.size(); i++)
            {
                if(results.get(i).isSuccess())
                {
                    nativeOnPurchaseRestore(purchases.get(i).getSku(),1, purchases.get(i).getToken());
                }
            }
            
            // Called once after the whole batch, ending the restore operation queued by
            // CheckPendingTransactionsImpl.
            mCallQueue.callNext();
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Reached from consumeAsync and also directly for non-consumables, so result may be a
        // purchase result rather than a consume result. Example: an owned non-consumable arrives
        // with the failed purchase result whose response is ITEM_ALREADY_OWNED, and it is reported
        // as a restore.
        public void onConsumeFinished(final Purchase purchase, final IabResult result)
        {            
            // Without a Purchase the sku falls back to the last one requested through
            // PurchaseProductImpl, and the token is null.
            final String sku = purchase != null ? purchase.getSku() : mPurchaseSku;

            // new Handler() binds to the calling thread's Looper, so the native report runs on
            // that thread 250 ms later.
            Handler mHandler = new Handler();
            final String purchaseToken = purchase != null ? purchase.getToken() : null;
            
            // The queue advances right after this post, before the delayed report runs, so the
            // next queued operation may start first.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Outcome mapping: success means complete, either cancel code means cancel,
                    // already owned means restore, and anything else means fail.
                    if (result.isSuccess())
                    {
                    	nativeOnPurchaseComplete(sku, 1, purchaseToken);
                    }
                    else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED 
                            || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
                    {
                    	nativeOnPurchaseCancel(sku, 1);
                    }
                    else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                    {
                    	nativeOnPurchaseRestore(sku, 1, purchaseToken);
                    }
                    else
                    {
                        nativeOnPurchaseFail(sku, 1);
                    }
                }
            }, 250);

            // This is called after consumption to make sure the queue dequeues
            mCallQueue.callNext();
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {

        // Runs when a launchPurchaseFlow ends. On success the purchase is either consumed or
        // passed straight to mConsumeFinishedListener. On already owned, the purchase is looked up
        // in the inventory and takes the same two routes. A cancel or any other failure is
        // reported here and ends the operation.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
        	Log.d(Consts.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        	
            // The sku is worked out before the branches so that failure reports can name it even
            // when purchase is null.
            final String sku = purchase != null ? purchase.getSku() : mPurchaseSku;

            if (result.isSuccess())
            {
                // check to see whether this is a consumable or non-consumable
                if (!nativeIsNonConsumable(purchase.getSku()))
                {
                    // it's a consumable
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else
                {
                    // it's a non-consumable -- don't send  a consume command (since it doesn't exist)
                    mConsumeFinishedListener.onConsumeFinished(purchase, result);
                }
            }
            else
            {
                // Owned but not yet consumed, so the purchase is fetched and finished as if it had
                // just been bought.
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                {
                    try
                    {
                        // The inventory is queried without extra details or extra skus, and the
                        // owned purchase is looked up by the sku worked out above.
                        Inventory inv = mHelper.queryInventory(false, null);
                        final Purchase ownedPurchase = inv.getPurchase(sku);
                        
                        // A missing purchase is turned into an exception so that it shares the
                        // catch branch, which reports failure and advances the queue.
                        if (ownedPurchase == null)
                            throw new Exception("Could not obtain purchase for sku: " + sku + " from inventory!");
                        
                        // check to see whether this is a consumable or non-consumable
                        if (!nativeIsNonConsumable(ownedPurchase.getSku()))
                        {
                            // consumeAsync is posted to the UI thread, and its listener,
                            // mConsumeFinishedListener, advances the queue.
                            ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // it's a consumable
                                    mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
                                }
                            });
                        }
                        else
                        {
                            // it's a non-consumable -- don't send  a consume command (since it doesn't exist)
                            mConsumeFinishedListener.onConsumeFinished(ownedPurchase, result);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception from the inventory query or the lookup ends up here.
                        nativeOnPurchaseFail(sku, 1);
                        mCallQueue.callNext();
                    }
                }
                else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
                        || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
                {
                    // user pressed back or canceled a dialog
                    nativeOnPurchaseCancel(sku, 1);
                    mCallQueue.callNext();
                }
                else
                {
                    nativeOnPurchaseFail(sku, 1);
                    mCallQueue.callNext();
                }
            }
        }
    };
    
    /**
     * Counterpart for subscription flows. Nothing is consumed, every outcome is reported once, and
     * the queue advances after any branch.
     */
    IabHelper.OnIabPurchaseFinishedListener mSubscriptionFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
        	Log.d(Consts.TAG, "Subscription purchase finished: " + result + ", purchase: " + purchase);
            // Without a Purchase the sku falls back to the id saved by PurchaseSubscriptionImpl,
            // and the token is null.
            final String sku = purchase != null ? purchase.getSku() : mPurchaseSubscriptionSku;
            final String purchaseToken = purchase == null ? null : purchase.getToken();

            if (result.isSuccess())
            {
                nativeOnSubscriptionBought(sku, purchaseToken);
            }
            else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            {
                nativeOnSubscriptionAlreadyOwned(sku, purchaseToken);
            }
            else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
                    || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
            {
                // user pressed back or canceled a dialog
                nativeOnSubscriptionCancel(sku);
            }
            else
            {
                nativeOnSubscriptionFail(sku);
            }
            
            mCallQueue.callNext();
        }
    };
    
    
    
    
    /**
     * Runs from getInstance right after construction. Without a saved key the helper stays null
     * until CheckBillingSupport supplies one.
     */
    protected void onCreate()
    {
        if (sPublicKey != null)
        {
            CheckBillingSupportImpl(sPublicKey);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass the activity result to the helper for handling
        if (mHelper != null)
        {
            // Every result is forwarded without filtering by request code.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After this, CheckPendingTransactionsImpl, CheckSubscriptionImpl and PurchaseSubscriptionImpl
     * skip their work because they check mHelper.
     */
    protected void onDestroy()
    {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * onCreate runs before the instance is registered for activity results, so setup may start
     * before registration.
     */
    public static InAppStore getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new InAppStore();
            s_instance.onCreate();

            ClawActivityCommon.AddListener(s_instance);
        }

        return s_instance;
    }

    /**
     * The helper is disposed, then the listener is removed and the field is cleared. A later
     * getInstance builds a fresh instance that reuses sPublicKey.
     */
    public static void release()
    {
        if (s_instance != null)
        {
            s_instance.onDestroy();
            ClawActivityCommon.RemoveListener(s_instance);

            s_instance = null;
        }
    }

    /**
     * Only makes sure the instance exists; setup starts only if a key was saved earlier.
     */
    public static void initBilling()
    {
        getInstance();
    }
    
    
    public static boolean IsAvailable()
    {
        // Never creates the instance, and reports false when there is none.
        return s_instance != null ? getInstance().mIsInAppBillingSupported : false;
    }

    /**
     * Three cases. With no instance, creating one starts setup. With an instance that is not yet
     * available, setup reruns with the new key. With an available instance, only the saved key
     * changes.
     */
    public static void CheckBillingSupport(String publicKey)
    {
        // Always save the key in case an InAppStore object doesn't currently exist
        sPublicKey = publicKey;

        if (s_instance == null)
        {
            getInstance(); // its onCreate checks billing support with sPublicKey
        }
        else if (!IsAvailable())
        {
            // Builds a new helper when the earlier setup failed or has not reported yet, because
            // mIsInAppBillingSupported is still false in both cases.
            getInstance().CheckBillingSupportImpl(publicKey);
        }
    }

    // ---------------------------------------

    public static void CheckPendingTransactions()
    {
        if (IsAvailable())
        {
            getInstance().CheckPendingTransactionsImpl();
        }
    }

    /**
     * Enqueued, so the inventory query waits for any running operation and then runs on the UI
     * thread; mGotInventoryListener ends it.
     */
    private void CheckPendingTransactionsImpl()
    {
        if (mHelper != null)
        {
        	    // queryInventoryAsync needs to be called on the ui thread
             mCallQueue.enqueue(new Runnable(){
                 public void run()
                 {
                     mHelper.queryInventoryAsync(mGotInventoryListener);
                 }
             });
        }
    }

    /**
     * Replaces mHelper. Queued runnables read the field when they run, so they use the newest
     * helper.
     */
    private void CheckBillingSupportImpl(String publicKey)
    {
        mHelper = new IabHelper(ClawActivityCommon.mActivity, publicKey);

        mHelper.enableDebugLogging(Consts.DEBUG);
        
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                // The queue is enabled whether setup succeeded or not, which starts anything
                // enqueued earlier.
                mIsInAppBillingSupported = result.isSuccess();
                nativeOnPurchaseSupport(mIsInAppBillingSupported);

                mCallQueue.setEnabled(true);
            }
        });
    }
    
    
    
    
    public static void CheckSubscription(final String subscriptionId)
    {
        if (IsAvailable())
        {
            getInstance().CheckSubscriptionImpl(subscriptionId);
        }
    }
    
    /**
     * Queries the subscriptions and reports whether this id is owned, then ends the operation.
     */
    private void CheckSubscriptionImpl(final String subscriptionId)
    {
        if (mHelper != null)
        {
            // queryInventoryAsync needs to be called on the ui thread
            mCallQueue.enqueue(new Runnable()
            {
                public void run()
                {
                    IabHelper.QueryInventoryFinishedListener subscriptionListener = new IabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                        {
                            // A failed query ends the operation without any status report.
                            if (result.isFailure())
                            {
                                mCallQueue.callNext();
                                return;
                            }
                            
                            // do we have the payment already?
                            Purchase subscriptionPurchase = inventory.getPurchase(subscriptionId);
                            
                            String purchaseToken = subscriptionPurchase == null ? null : subscriptionPurchase.getToken();
                            
                            // Active means the inventory holds a purchase for this id, and the
                            // token is null when it does not.
                            nativeOnSubscriptionStatus(subscriptionId, (subscriptionPurchase != null) ? true : false, purchaseToken);
                            
                            mCallQueue.callNext();
                        }
                    };
                    

                    mHelper.querySubscriptionAsync(subscriptionListener);
                }
            });
        }
    }


    public static void PurchaseProduct(String productId, int quantity)
    {
        if (IsAvailable())
        {
            getInstance().PurchaseProductImpl(productId, quantity);
        }
    }

    /**
     * The runnable reads mPurchaseSku when it runs, not the argument, and the purchase listeners
     * fall back to the same field when no Purchase comes back.
     */
    private void PurchaseProductImpl(String productId, int quantity)
    {
        mPurchaseSku = productId;

        mCallQueue.enqueue(new Runnable()
        {
            public void run()
            {
                // mPurchaseFinishedListener, or a listener it hands off to, ends this operation.
                mHelper.launchPurchaseFlow(ClawActivityCommon.mActivity, mPurchaseSku, Consts.RC_REQUEST,
                        mPurchaseFinishedListener);
            }
        });
    }
    
    
    
    public static void PurchaseSubscription(String subscriptionId)
    {
        if (IsAvailable())
        {
            getInstance().PurchaseSubscriptionImpl(subscriptionId);
        }
    }
    
    /**
     * Checks ownership first, so an owned subscription is reported without launching a purchase
     * flow.
     */
    private void PurchaseSubscriptionImpl(final String subscriptionId)
    {
        if (mHelper != null)
        {
            mCallQueue.enqueue(new Runnable()
            {
                @Override
                public void run()
                {
                    IabHelper.QueryInventoryFinishedListener subscriptionListener = new IabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                        {
                            // do we have the payment already?
                            Purchase subscriptionPurchase = inventory == null ? null : inventory.getPurchase(subscriptionId);
                            
                            String purchaseToken = subscriptionPurchase == null ? null : subscriptionPurchase.getToken();
                            
                            if (subscriptionPurchase != null) {
                                // we have the subscription already
                                nativeOnSubscriptionAlreadyOwned(subscriptionPurchase.getSku(), purchaseToken);
                                // No flow is launched on this branch, so the operation has to end
                                // here.
                                mCallQueue.callNext();
                            }
                            else {
                                // this can only be run on ui thread
                                mPurchaseSubscriptionSku = subscriptionId;
                                // mSubscriptionFinishedListener ends this operation.
                                mHelper.launchSubscriptionPurchaseFlow(ClawActivityCommon.mActivity, mPurchaseSubscriptionSku, Consts.RC_REQUEST, mSubscriptionFinishedListener);
                            }
                        }
                    };
                    

                    mHelper.querySubscriptionAsync(subscriptionListener);
                }
            });
            
        }
    }

    
    
    
    public static void RestorePurchases()
    {
        if (IsAvailable())
            getInstance().restorePurchases();
    }
    
    /**
     * Reuses the pending-transaction pass: owned non-consumables are reported as restored, and
     * owned consumables are consumed first and then reported as restored.
     */
    private void restorePurchases()
    {
        CheckPendingTransactionsImpl();
    }
    
  
    /**
     * Callbacks into native code. Every call site here passes quantity 1, and payload carries the
     * purchase token, which can be null.
     */
    private static native void nativeOnPurchaseCancel(String sku, int quantity);

    private static native void nativeOnPurchaseFail(String sku, int quantity);

    private static native void nativeOnPurchaseComplete(String sku, int quantity, String payload);

    private static native void nativeOnPurchaseRefund(String sku, int quantity);

    private static native void nativeOnPurchaseRestore(String sku, int quantity, String payload);

    private static native void nativeOnPurchaseSupport(boolean supported);

    /**
     * Native code decides per sku whether a purchase is kept without consumption or is consumed.
     */
    private static native boolean nativeIsNonConsumable(String sku);

    
    // Subscription callbacks
    private static native void nativeOnSubscriptionBought(String subscriptionId, String payload);
    private static native void nativeOnSubscriptionAlreadyOwned(String subscriptionId, String payload);
    private static native void nativeOnSubscriptionCancel(String subscriptionId);
    private static native void nativeOnSubscriptionFail(String subscriptionId);
    /**
     * isActive is true only when the queried inventory holds a purchase for subscriptionId.
     */
    private static native void nativeOnSubscriptionStatus(String subscriptionId, boolean isActive, String payload);
    
    
}
