// Stand-in for android-maps-utils (data.kml.KmlLayer): reads Placemark Points and shows one marker per point.
package com.google.maps.android.data.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final KmlContainer root = new KmlContainer();
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Only Point coordinates are read, and styles and the context are ignored. Placemarks with any
     * other geometry keep a null geometry and get no marker, unlike the real layer.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(stream, null);
        Deque<KmlContainer> open = new ArrayDeque<>();
        open.push(root);
        KmlPlacemark placemark = null;
        boolean inPoint = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("Document") || name.equals("Folder")) {
                    KmlContainer container = new KmlContainer();
                    open.peek().containers.add(container);
                    open.push(container);
                } else if (name.equals("Placemark")) {
                    placemark = new KmlPlacemark();
                    open.peek().placemarks.add(placemark);
                } else if (name.equals("Point")) {
                    inPoint = true;
                } else if (name.equals("coordinates") && inPoint && placemark != null) {
                    // "lng,lat[,alt]"
                    String[] parts = parser.nextText().trim().split(",");
                    placemark.geometry = new KmlPoint(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (name.equals("Document") || name.equals("Folder")) {
                    open.pop();
                } else if (name.equals("Point")) {
                    inPoint = false;
                } else if (name.equals("Placemark")) {
                    placemark = null;
                }
            }
        }
    }

    public void addLayerToMap() {
        addMarkers(root);
    }

    private void addMarkers(KmlContainer container) {
        for (KmlPlacemark placemark : container.placemarks) {
            if (placemark.geometry instanceof KmlPoint) {
                markers.add(map.addMarker(new MarkerOptions().position(((KmlPoint) placemark.geometry).getGeometryObject())));
            }
        }
        for (KmlContainer child : container.containers) {
            addMarkers(child);
        }
    }

    public void removeLayerFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public Iterable<KmlContainer> getContainers() {
        return root.containers;
    }
}
