// Stand-in for android-maps-utils (data.kml.KmlPlacemark).
package com.google.maps.android.data.kml;

import com.google.maps.android.data.Geometry;

/**
 * Carries only a geometry, unlike the library's placemark, which also has properties.
 */
public class KmlPlacemark {
    Geometry geometry;

    public Geometry getGeometry() {
        return geometry;
    }
}
