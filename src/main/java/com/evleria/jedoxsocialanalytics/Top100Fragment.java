/*
 * Shows a "Top100" list inside a fragment. onCreateView inflates the layout once and reads the
 * shared settings, search controls and map from Global. It then calls updateTop100, which puts a
 * progress bar in the list layout, works out region names from the settings and the map, and
 * starts a Top100Task that later fills that layout. The view is kept across calls, so a later
 * onCreateView reuses it and cancels the task the previous call started.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidmapsextensions.GoogleMap;

public class Top100Fragment extends Fragment {

    private View view;

    GoogleMap googleMap;
    Settings settings;

    LinearLayout top100Layout;

    EditText searchField;
    ImageButton searchButton;

    Top100Task top100Task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        if(view == null){
            view = inflater.inflate(R.layout.top100_frame, container, false);
        }
        else{
            // Only reached when view was already inflated, which means updateTop100 has run before
            // and top100Task is set.
            top100Task.cancel(true);
        }

        settings = Global.settings;
        searchField = Global.searchField;
        searchButton = Global.searchButton;
        googleMap = Global.googleMap;

        updateTop100();

        return view;

    }

    public void updateTop100() {

        top100Layout = (LinearLayout) view.findViewById(R.id.top100Layout);

        if(top100Layout.getChildCount() > 0){
            top100Layout.removeAllViews();
        }

        ProgressBar progressBar = new ProgressBar(view.getContext());
        progressBar.setBackgroundColor(0xffffff);

        top100Layout.addView(progressBar);

        // By default the chosen region is used twice, joined by ";", e.g. "Europe" gives
        // "Europe;Europe". The two named special regions instead take names computed from the
        // device location or from the visible map corners.
        String regionNames = settings.geoRegion + ";" + settings.geoRegion;
        if (settings.geoRegion.equals("My Location")) {
            regionNames = settings.getMyLocationNames(googleMap.getMyLocation());
        }
        if (settings.geoRegion.equals("Current Map Region")) {
            regionNames = settings.getCurrentMapRegionNames(googleMap.getProjection().getVisibleRegion().farLeft, googleMap.getProjection().getVisibleRegion().nearRight);
        }

        top100Task = new Top100Task(view.getContext(), regionNames, top100Layout);
        top100Task.execute();
    }
}
