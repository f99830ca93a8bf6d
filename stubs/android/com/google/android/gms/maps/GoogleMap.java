// Stand-in for Google Maps' GoogleMap (play-services-maps is not served): draws nothing, keeps the zoom limit and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    private float minZoom;
    private LatLng cameraTarget;

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
