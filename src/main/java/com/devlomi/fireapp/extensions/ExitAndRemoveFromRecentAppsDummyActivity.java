/*
 * An activity that finishes itself as soon as onCreate runs, so launching it shows no screen and
 * it closes at once.
 */
package com.devlomi.fireapp.extensions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExitAndRemoveFromRecentAppsDummyActivity extends Activity {
  public Map<Integer, View> viewCache = new LinkedHashMap();

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.finish();
  }

}
