// Stand-in for the Google Maps view (Google Maps can't be had here): a plain background with each
// marker's icon drawn at its place. A tap on a marker asks the info window adapter, elsewhere it
// goes to the map click listener.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.HashMap;
import java.util.Map;

class MapView extends View {
    final GoogleMap map;
    private final Map<Integer, Bitmap> icons = new HashMap<>();

    MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        // Only a flat colour and the marker icons are drawn, where the real map draws map tiles
        // beneath the markers.
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            Bitmap icon = icon(marker);
            if (icon != null) {
                Point point = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight() / 2f, null);
            }
        }
    }

    private Bitmap icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        int id = marker.getIcon().getResourceId();
        if (!icons.containsKey(id)) {
            icons.put(id, BitmapFactory.decodeResource(getResources(), id));
        }
        return icons.get(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, as a tap; drags and pinches do nothing here, while the real
        // map pans and zooms with them.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Projection projection = map.getProjection();
        float reach = 16 * getResources().getDisplayMetrics().density;
        for (int i = map.getMarkers().size() - 1; i >= 0; i--) {
            Marker marker = map.getMarkers().get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - event.getX(), point.y - event.getY()) <= reach) {
                map.markerTapped(marker);
                return true;
            }
        }
        map.mapTapped(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
        return true;
    }
}
