// Stand-in for android-maps-utils (data.Geometry).
package com.google.maps.android.data;

public interface Geometry<T> {
    T getGeometryObject();
}
