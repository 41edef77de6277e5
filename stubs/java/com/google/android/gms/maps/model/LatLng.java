// Stand-in for the maps library's point.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * This stub stores the values as given; the library's LatLng clamps latitude and wraps
     * longitude.
     */
    public LatLng(double _latitude, double _longitude) {
        this.latitude = _latitude;
        this.longitude = _longitude;
    }
}
