/*
 * Callback that receives a uri together with its new cache state.
 */
package com.prilezo.gujarati;

/**
 * Hears the status changes of an AudioCache.
 */
public interface CacheListener {

	void onStatusChanged(String fromUri, CacheState status);
}
