package com.fensaro.rotate.rotate.location;

/**
 * A point on the map in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * No range check. Any double is kept as given.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
