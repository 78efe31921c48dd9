package com.app.pooligos;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.support.design.widget.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Keeps the snackbar last asked to show. The support library queues a snackbar behind the one on screen through a
 * weak reference only, so in a test's busy JVM a collection can lose it before it shows (robolectric.properties).
 */
@Implements(BaseTransientBottomBar.class)
public class SnackbarHold {

    /**
     * This strong reference keeps the bar reachable until the next show replaces it, so at most
     * one bar is ever held.
     */
    private static BaseTransientBottomBar<?> latest;

    @RealObject
    private BaseTransientBottomBar<?> bar;

    @Implementation
    protected void show() {
        latest = bar;
        // @Direct runs the real show, so the snackbar behaves as it would without this shadow.
        reflector(Bar.class, bar).show();
    }

    @ForType(BaseTransientBottomBar.class)
    interface Bar {
        @Direct
        void show();
    }
}
