// Stand-in for the maps library's map: keeps the camera and markers and shows them as text in its view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
    private TextView view;
    private CameraUpdateFactory.CameraUpdate camera;
    private ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private boolean myLocationEnabled;

    GoogleMap(TextView _view) {
        this.view = _view;
        show();
    }

    /**
     * This stub only records the flag. In the maps library, this call throws a SecurityException
     * if location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        show();
    }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
        this.camera = update;
        show();
    }

    /**
     * This stub returns nothing; the maps library's addMarker returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map");
        if (camera != null) {
            text.append(String.format(" at %s zoom %.0f", format(camera.target), camera.zoom));
        }
        text.append(String.format(", %d marker(s)", markers.size()));
        for (MarkerOptions marker : markers) {
            text.append(" ").append(format(marker.getPosition()));
        }
        if (myLocationEnabled) {
            text.append(", my location on");
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return String.format("%.4f,%.4f", latLng.latitude, latLng.longitude);
    }
}
