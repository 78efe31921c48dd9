// Stand-in for Google Maps (play-services-maps, not served here): a camera move that keeps its bounds or target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Google Maps' CameraUpdate exposes none of these getters.
 */
public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, float zoom) {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }

    /** The bounds to show, or null for a move to a target. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The target to centre on, or null for a move to bounds. */
    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
