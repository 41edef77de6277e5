// Stand-in for the maps library's camera updates: a target and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The CameraUpdate class is nested here; in the maps library it is a top-level class.
 */
public class CameraUpdateFactory {
    public static class CameraUpdate {
        final LatLng target;
        final float zoom;

        CameraUpdate(LatLng _target, float _zoom) {
            this.target = _target;
            this.zoom = _zoom;
        }
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
