/*
 * Holds an interstitial activity, an int code and a UUID so that run can later pass all three to a
 * static method of that activity.
 */
package com.applovin.adview;

import java.util.UUID;

class f implements Runnable {
   final AppLovinInterstitialActivity activity;
   final int code;
   final UUID uuid;

   f(AppLovinInterstitialActivity activity, int code, UUID uuid) {
      this.activity = activity;
      this.code = code;
      this.uuid = uuid;
   }

   public void run() {
      AppLovinInterstitialActivity.access$3000(this.activity, this.code, this.uuid);
   }
}
