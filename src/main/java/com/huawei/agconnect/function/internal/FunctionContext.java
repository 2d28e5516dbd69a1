/*
 * Stores the application context once init has run, and getContext returns null before that.
 */
package com.huawei.agconnect.function.internal;

import android.content.Context;

public class FunctionContext {
  private static Context context;

  public static synchronized void init(Context c) {
    context = c.getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }
}
