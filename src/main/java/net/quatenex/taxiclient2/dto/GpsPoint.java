/*
 * Integer coordinate pair with value equality, usable as a hash key.
 */
package net.quatenex.taxiclient2.dto;

/**
 * 经纬度各乘10的6次方后转为整数。
 *
 */
public class GpsPoint {
    private int latitudeE6;
    private int longitudeE6;

    public GpsPoint() {

    }

    public GpsPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    @Override
    public boolean equals(Object p) {
        if (p != null && p instanceof GpsPoint) {
            GpsPoint gp = (GpsPoint) p;
            return gp.latitudeE6 == latitudeE6 && gp.longitudeE6 == longitudeE6;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example (1, 2) gives 33 and (0, 33) also gives 33; equal hashes are allowed because
        // equals still compares both fields, and overflow just wraps.
        return 31 * latitudeE6 + longitudeE6;
    }

}
