/*
 * Immutable pair of integer latitude and longitude differences; it stores only what the
 * constructor receives and computes nothing itself.
 */
package net.quatenex.taxiclient2.dto;

/**
 * 经纬度的变化量。
 *
 */
public class Delta {
    private final int deltaLatitude;
    private final int deltaLongitude;

    public Delta(int deltaLatitude, int deltaLongitude) {
        this.deltaLatitude = deltaLatitude;
        this.deltaLongitude = deltaLongitude;
    }

    public int getDeltaLatitude() {
        return deltaLatitude;
    }

    public int getDeltaLongitude() {
        return deltaLongitude;
    }

}
