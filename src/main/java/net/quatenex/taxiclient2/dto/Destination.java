/*
 * Immutable destination point tied to a caller id, stored as two integer coordinates; CallerDto
 * copies it through the copy constructor.
 */
package net.quatenex.taxiclient2.dto;

public class Destination {

    private final String callerId;
    private final int destinationLongitudeE6;
    private final int destinationLatitudeE6;

    public Destination(Destination dto) {
        this.callerId = dto.callerId;
        this.destinationLatitudeE6 = dto.destinationLatitudeE6;
        this.destinationLongitudeE6 = dto.destinationLongitudeE6;
    }

    /**
     * Longitude comes before latitude in this parameter list, so two int arguments passed
     * latitude-first compile but swap the point.
     */
    public Destination(String callerId, int destinationLongitudeE6, int destinationLatitudeE6) {
        this.callerId = callerId;
        this.destinationLongitudeE6 = destinationLongitudeE6;
        this.destinationLatitudeE6 = destinationLatitudeE6;
    }

    public String getCallerId() {
        return callerId;
    }

    public int getDestinationLongitudeE6() {
        return destinationLongitudeE6;
    }

    public int getDestinationLatitudeE6() {
        return destinationLatitudeE6;
    }

}
