package com.applovin.adview;

import java.util.UUID;

class f implements Runnable {
   final AppLovinInterstitialActivity c;
   final int a;
   final UUID b;

   f(AppLovinInterstitialActivity activity, int code, UUID uuid) {
      this.c = activity;
      this.a = code;
      this.b = uuid;
   }

   public void run() {
      AppLovinInterstitialActivity.access$3000(this.c, this.a, this.b);
   }
}
