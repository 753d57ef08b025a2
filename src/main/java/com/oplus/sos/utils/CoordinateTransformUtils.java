/*
 * Shifts a WGS-84 latitude/longitude by an offset computed from two series functions. wgs84ToGcj02
 * feeds both functions the point's distance from a fixed reference (longitude minus 105, latitude
 * minus 35). It then scales each raw result into degrees using a latitude-dependent factor built
 * from magic2, and adds the result to the input coordinates.
 */
package com.oplus.sos.utils;

import app.location.LatLng;

public class CoordinateTransformUtils {
    /**
     * Converts a WGS-84 point to GCJ-02. The offset is evaluated once at the input point and added
     * to it, with no iteration.
     */
    public static LatLng wgs84ToGcj02(LatLng wgs84Point) {
        double lat = transformLat(wgs84Point.getLongitude() - 105.0d, wgs84Point.getLatitude() - 35.0d);
        double lng = transformLng(wgs84Point.getLongitude() - 105.0d, wgs84Point.getLatitude() - 35.0d);
        double radLat = wgs84Point.getLatitude() / 180.0d * 3.141592653589793d;
        double magic = Math.sin(radLat);
        double magic2 = 1.0d - 0.00669342162296594323d * magic * magic;
        double sqrtMagic = Math.sqrt(magic2);
        // The longitude offset is divided by cos(radLat), so the same raw value gives a larger
        // degree shift farther from the equator.
        double dLng = lng * 180.0d / (6378245.0d / sqrtMagic * Math.cos(radLat) * 3.141592653589793d);
        // 6335552.717000426 = 6378245.0 * (1 - 0.00669342162296594323)
        double newLat = wgs84Point.getLatitude()
                + lat * 180.0d / (6335552.717000426d / (magic2 * sqrtMagic) * 3.141592653589793d);
        double newLng = wgs84Point.getLongitude() + dLng;
        return new LatLng(newLat, newLng);
    }

    public static double transformLat(double x, double y) {
        double doubleX = x * 2.0d;
        // x is the longitude offset and y the latitude offset; both functions take them in that
        // order, and taking the root of |x| keeps it defined for points west of the reference.
        double ret = -100.0d + doubleX + y * 3.0d + y * 0.2d * y + 0.1d * x * y + Math.sqrt(x > 0.0d ? x : -x) * 0.2d
                + (Math.sin(x * 6.0d * 3.141592653589793d) * 20.0d + Math.sin(doubleX * 3.141592653589793d) * 20.0d)
                * 2.0d / 3.0d;
        double yPi = y * 3.141592653589793d;
        return ret + (Math.sin(yPi) * 20.0d + Math.sin(y / 3.0d * 3.141592653589793d) * 40.0d) * 2.0d / 3.0d
                + (Math.sin(y / 12.0d * 3.141592653589793d) * 160.0d + Math.sin(yPi / 30.0d) * 320.0d) * 2.0d / 3.0d;
    }

    public static double transformLng(double x, double y) {
        double tenthX = x * 0.1d;
        return x + 300.0d + y * 2.0d + tenthX * x + tenthX * y + Math.sqrt(x > 0.0d ? x : -x) * 0.1d
                + (Math.sin(6.0d * x * 3.141592653589793d) * 20.0d + Math.sin(x * 2.0d * 3.141592653589793d) * 20.0d)
                * 2.0d / 3.0d
                + (Math.sin(x * 3.141592653589793d) * 20.0d + Math.sin(x / 3.0d * 3.141592653589793d) * 40.0d)
                * 2.0d / 3.0d
                + (Math.sin(x / 12.0d * 3.141592653589793d) * 150.0d + Math.sin(x / 30.0d * 3.141592653589793d) * 300.0d)
                * 2.0d / 3.0d;
    }
}
