/*
 * Result holder for a distance, a time, a route of any type and an end address name; it computes
 * nothing.
 */
package net.quatenex.taxiclient2.entity;

public class Distance {
    private int distance;
    private int time;
    // 路径信息，使用时需按实际类型强转
    private Object route;
    private String endAddressName;

    /**
     * Leaves distance and time at 0 and route and endAddressName null.
     */
    public Distance() {
    }

    /**
     * Leaves endAddressName null; it can only be filled in through setEndAddressName.
     */
    public Distance(int distance, int time, Object route) {
        this.distance = distance;
        this.time = time;
        this.route = route;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getEndAddressName() {
        return endAddressName;
    }

    public void setEndAddressName(String endAddressName) {
        this.endAddressName = endAddressName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Object getRoute() {
        return route;
    }

    public void setRoute(Object route) {
        this.route = route;
    }

}
