/*
 * Gets the application-wide Guice injector, or an object built by it, starting from a Service, an
 * Activity or the application itself. Each overload goes through
 * Scanner911Application.getGlobalInjector, so every caller shares one injector, and the
 * getInstance forms pass the class straight to Injector.getInstance.
 */
package com.ixriro.scanner911.guice;

import android.app.Activity;
import android.app.Service;

import com.google.inject.Injector;
import com.ixriro.scanner911.Scanner911Application;

public class GuiceUtils {

    public static Injector getGlobalInjector(Service fromService) {
        // The cast only succeeds when the app's application object is a Scanner911Application; any
        // other application class throws ClassCastException here.
        Scanner911Application application = (Scanner911Application) fromService.getApplication();
        return application.getGlobalInjector();
    }

    public static Injector getGlobalInjector(Activity fromActivity) {
        Scanner911Application application = (Scanner911Application) fromActivity.getApplication();
        return application.getGlobalInjector();
    }

    public static <Type> Type getInstance(Class<Type> typeClass, Service fromService) {
        Injector injector = getGlobalInjector(fromService);
        return injector.getInstance(typeClass);
    }

    public static <Type> Type getInstance(Class<Type> typeClass, Activity fromActivity) {
        Injector injector = getGlobalInjector(fromActivity);
        return injector.getInstance(typeClass);
    }

    public static <Type> Type getInstance(Class<Type> typeClass, Scanner911Application application) {
        return application.getGlobalInjector().getInstance(typeClass);
    }
}
