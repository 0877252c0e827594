/*
 * Activity that calls ER.init with itself after creation and ER.dispose after destruction, each
 * following the superclass step.
 */
package com.norlania.speedx2;

import android.os.Bundle;

import com.soltenia.er.ER;

public class Activity extends android.app.Activity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ER.init(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    ER.dispose();
  }    
}
