// Stand-in for android-maps-extensions' SupportMapFragment (Google Maps can't be had here): a
// support fragment whose view is the one plain map of getExtendedMap().
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getExtendedMap();
        return mapView;
    }

    public GoogleMap getExtendedMap() {
        if (mapView == null) {
            mapView = new MapView(getActivity());
        }
        return mapView.map;
    }
}
