/*
 * Forwards ad display events to the interstitial activity that created it. On display it stores
 * the shown ad on that activity, and both display and hide events go on to the activity's static
 * helpers.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdInternal;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AdDisplayListener
  implements AppLovinAdDisplayListener
{
  final AppLovinInterstitialActivity activity;
  
  AdDisplayListener(AppLovinInterstitialActivity interstitialActivity)
  {
    activity = interstitialActivity;
  }
  
  public void adDisplayed(AppLovinAd ad)
  {
    // The cast throws ClassCastException for any ad that is not an AppLovinAdInternal.
    activity.g = ((AppLovinAdInternal)ad);
    if (!activity.i) {
      AppLovinInterstitialActivity.access$3400(activity, ad);
    }
  }
  
  public void adHidden(AppLovinAd ad)
  {
    AppLovinInterstitialActivity.access$3100(activity, ad);
  }
}
