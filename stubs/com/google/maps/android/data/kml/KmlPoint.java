// Stand-in for android-maps-utils (data.kml.KmlPoint).
package com.google.maps.android.data.kml;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

/**
 * Holds no altitude, unlike the library's point, which can take and return one.
 */
public class KmlPoint implements Geometry<LatLng> {
    private final LatLng coordinates;

    public KmlPoint(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public LatLng getGeometryObject() {
        return coordinates;
    }
}
