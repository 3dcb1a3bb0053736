/*
 * Wraps the Service that created it and hands back that same instance from getService(); the field
 * is final, so one binder always gives one service.
 */
package com.prilezo.gujarati;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by the app's services. Clients run in the same process and cast getService()
 * to the service they bound.
 */
public final class ServiceBinder extends Binder
{
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
