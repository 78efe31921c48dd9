// Stand-in for Google Maps (play-services-maps, not served here): a marker icon, kept as its drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Not in Google Maps.
     */
    public int getResourceId() {
        return resourceId;
    }
}
