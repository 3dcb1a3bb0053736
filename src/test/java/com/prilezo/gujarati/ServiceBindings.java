/*
 * Gives bindings made under Robolectric a service's real binder: bind creates the service, asks
 * its onBind for each intent, and registers that binder and component on the application shadow.
 * It must run before the code that binds, as in AudioServiceTest.setUp.
 */
package com.prilezo.gujarati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric hands a bound connection no binder of its own: this creates the real service and
 * gives its onBind answer to the connections that bind it with these intents, as a device would.
 */
final class ServiceBindings
{
   static <T extends Service> T bind(final Class<T> serviceClass, final Intent... intents)
   {
      final Application app = RuntimeEnvironment.getApplication();
      final T service = Robolectric.buildService(serviceClass).create().get();
      for (final Intent intent : intents)
      {
         // onBind is called once for each intent, so each intent may get its own binder.
         shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));
      }
      return service;
   }
}
