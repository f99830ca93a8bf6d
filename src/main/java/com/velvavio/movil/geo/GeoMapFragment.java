/*
 * Hosts a Google MapView inside a fragment. onCreateView inflates it, passes it the saved state
 * and asks for the map asynchronously; onMapReady later sets a minimum zoom and centers the camera
 * on a fixed coordinate. Each lifecycle override passes its event on to the MapView, which relies
 * on onCreateView having assigned it first.
 */
package com.velvavio.movil.geo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.velvavio.movil.R;

public class GeoMapFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    /**
     * The google maps.
     */
    GoogleMap googleMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // A minimum zoom of 12 stops users zooming out past that level; moveCamera jumps there
        // without animation.
        this.googleMap.setMinZoomPreference(12.0f);
        LatLng latlng = new LatLng(40.7143528, -74.0059731);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate and return the layout
        View v = inflater.inflate(R.layout.fragment_geolocalizar, container,
                false);
        mapView = v.findViewById(R.id.map_view);
        // MapView must receive onCreate before use; getMapAsync(this) delivers the ready map to
        // onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and destroy reach the MapView before the superclass, while resume reaches it
        // after, reversing the order on the way down.
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

}
