/*
 * Tests the Google billing bridge InAppStore against BillingStore, a service the test registers to
 * answer the billing bind intent. The shadow records each native purchase and subscription
 * callback in Game.calls, answers nativeIsNonConsumable from a static flag, and runs onSupport
 * from inside the support callback. Each test launches the game and calls start to check billing
 * support. release unbinds the store and resets the shadow's statics. buyScreen plays the store's
 * purchase activity and hands its result back to the game.
 */
package com.norlania.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.Nornetia.Android.Game;
import com.android.vending.billing.BillingStore;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppStoreTest.ShadowInAppStore.class)
public class InAppStoreTest
{
    @Implements(InAppStore.class)
    public static class ShadowInAppStore
    {
        /**
         * One answer for every SKU; the owned-items test sets it true so gem counts as
         * non-consumable.
         */
        static boolean nonConsumable;
        /**
         * Runs right after support is recorded, so a test can issue store calls while setup is
         * still finishing.
         */
        static Runnable onSupport;
        @Implementation protected static boolean nativeIsNonConsumable(String sku) { return nonConsumable; }
        @Implementation protected static void nativeOnPurchaseSupport(boolean s)
        {
            Game.record("support", s);
            if (onSupport != null)
                onSupport.run();
        }
        @Implementation protected static void nativeOnPurchaseCancel(String sku, int n) { Game.record("cancel", sku, n); }
        @Implementation protected static void nativeOnPurchaseFail(String sku, int n) { Game.record("fail", sku, n); }
        /**
         * Only the SKU is recorded; count and token are left out of the compared strings.
         */
        @Implementation protected static void nativeOnPurchaseComplete(String sku, int n, String t) { Game.record("complete", sku); }
        @Implementation protected static void nativeOnPurchaseRestore(String sku, int n, String t) { Game.record("restore", sku); }
        @Implementation protected static void nativeOnSubscriptionBought(String id, String t) { Game.record("subBought", id); }
        @Implementation protected static void nativeOnSubscriptionAlreadyOwned(String id, String t) { Game.record("subOwned", id); }
        @Implementation protected static void nativeOnSubscriptionCancel(String id) { Game.record("subCancel", id); }
        @Implementation protected static void nativeOnSubscriptionFail(String id) { Game.record("subFail", id); }
        @Implementation protected static void nativeOnSubscriptionStatus(String id, boolean on, String t) { Game.record("subStatus", id, on); }
    }

    private Activity game;
    private BillingStore store;

    @Before
    public void launch() throws Exception
    {
        game = Game.<Activity>launch().get();
    }

    @After
    public void release()
    {
        // The shadow's statics are reset after release so one test's answers and hooks don't reach
        // the next.
        InAppStore.release();
        ShadowInAppStore.nonConsumable = false;
        ShadowInAppStore.onSupport = null;
    }

    /** Checks billing support, with the stand-in store registered as the device's billing service or without. */
    private void start(boolean withStore)
    {
        // A resolve entry for the bind intent lets the package manager find a billing service, and
        // binding the same intent then connects to the created BillingStore's binder. Without it
        // CheckBillingSupport finds no service and reports support false.
        if (withStore)
        {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.android.vending";
            info.serviceInfo.name = BillingStore.class.getName();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
            store = Robolectric.buildService(BillingStore.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store.onBind(bind));
        }
        InAppStore.CheckBillingSupport("app key");
        // Idling lets the service connection and the support callback run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's buy screen answers; its result reaches the game's onActivityResult. */
    private void buyScreen() throws Exception
    {
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(buy.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(c, buy).create().get();
        // The screen's result code and data are delivered to the game activity under
        // Consts.RC_REQUEST, the request code the bridge handles.
        shadowOf(game).callOnActivityResult(Consts.RC_REQUEST, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supportNeedsTheBillingServiceAndReleaseUnbinds()
    {
        start(false);
        assertFalse(InAppStore.IsAvailable());
        // Released before the second start, so support is checked again from scratch with the
        // service registered.
        InAppStore.release();

        start(true);
        assertTrue(InAppStore.IsAvailable());
        assertEquals(Arrays.asList("support false", "support true"), Game.calls);
        InAppStore.release();
        assertFalse(InAppStore.IsAvailable());
        // No bound connections remain, showing release unbinds the service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unpaidBuysAreCanceledAndCallsRunInOrder() throws Exception
    {
        // the engine calls while setup is still finishing: queued, run after it, each after the one before
        ShadowInAppStore.onSupport = () -> { InAppStore.PurchaseProduct("gem", 1); InAppStore.CheckSubscription("vip"); };
        start(true);
        assertEquals(Arrays.asList("support true"), Game.calls);
        Game.calls.clear();

        buyScreen();
        InAppStore.PurchaseSubscription("vip");
        shadowOf(Looper.getMainLooper()).idle();
        buyScreen();
        // Neither buy screen is paid. The gem purchase is canceled with count 1, then the held
        // subscription check reports vip off, then the vip purchase is canceled.
        assertEquals(Arrays.asList("cancel gem 1", "subStatus vip false", "subCancel vip"), Game.calls);
    }

    @Test
    public void ownedItemsWithoutSignatureAreRefused()
    {
        start(true);
        Game.calls.clear();
        ShadowInAppStore.nonConsumable = true;
        // Marks gem as owned under inapp and vip under subs in the store's own records, which the
        // bridge then reads back.
        store.own("inapp", "gem");
        store.own("subs", "vip");
        // restores nothing, not active, buying it fails; the store's ITEM_ALREADY_OWNED reaches the engine
        InAppStore.RestorePurchases();
        InAppStore.CheckSubscription("vip");
        InAppStore.PurchaseProduct("gem", 1);
        InAppStore.PurchaseSubscription("vip");
        shadowOf(Looper.getMainLooper()).idle();
        // Restore leaves no entry, so the list starts with the subscription check.
        assertEquals(Arrays.asList("subStatus vip false", "fail gem 1", "subOwned vip"), Game.calls);
    }
}
