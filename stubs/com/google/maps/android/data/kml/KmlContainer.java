// Stand-in for android-maps-utils (data.kml.KmlContainer).
package com.google.maps.android.data.kml;

import java.util.ArrayList;
import java.util.List;

/**
 * Only placemarks can be read here; the library's container also exposes nested containers and
 * properties.
 */
public class KmlContainer {
    final List<KmlPlacemark> placemarks = new ArrayList<>();
    final List<KmlContainer> containers = new ArrayList<>();

    public Iterable<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }
}
