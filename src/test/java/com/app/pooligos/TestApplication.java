package com.app.pooligos;

import android.app.Application;

import java.lang.reflect.Field;

/**
 * The application each test runs in (robolectric.properties): the support library keeps its Snackbar queue in a
 * static, which would carry a snackbar of an earlier test, still waiting to animate away, into the next one.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
