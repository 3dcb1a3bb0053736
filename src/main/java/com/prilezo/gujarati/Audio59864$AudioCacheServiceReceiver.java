package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver with no constructor of its own; its package-visible activity field starts
 * null.
 */
public class Audio59864$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio59864 activity;

   @Override
   public void onReceive(Context pContext, Intent pIntent) {
      Audio59864 audio = this.activity;
      Audio59864.isCacheLoggingEnabled();
   }
}
