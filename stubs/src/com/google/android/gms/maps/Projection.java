// Stand-in for Google Maps' Projection (the Google Maps SDK can't be had here): Web Mercator maths
// between the camera (target, zoom) and a view of the given size; the world is 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.0511;
    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    public Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.worldSize = 256.0 * Math.pow(2.0, zoom) * density;
        this.width = width;
        this.height = height;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = (latLng.longitude - target.longitude) / 360.0 * worldSize;
        double dy = (mercatorY(target.latitude) - mercatorY(latLng.latitude)) / (2 * Math.PI) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = target.longitude + (point.x - width / 2.0) / worldSize * 360.0;
        double y = mercatorY(target.latitude) - (point.y - height / 2.0) / worldSize * 2 * Math.PI;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
        return new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)), wrap(longitude));
    }

    /** Where the world is narrower than the view, the region spans 359 degrees around the target. */
    public VisibleRegion getVisibleRegion() {
        double halfSpan = Math.min(179.5, width / 2.0 / worldSize * 360.0);
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLng(topLeft.latitude, wrap(target.longitude - halfSpan)),
                new LatLng(bottomRight.latitude, wrap(target.longitude + halfSpan)));
    }

    private static double wrap(double longitude) {
        return ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
