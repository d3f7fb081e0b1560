/*
 * Mutable holder of three values about a cancellation: whether it was a delay, whether the caller
 * cancelled, and a plate number; the constructor sets all three and the setters may change any of
 * them later.
 */
package net.quatenex.taxiclient2.entity;

public class CancelDisplayDto {

    // 是否为延迟
    private boolean delay;
    // 是否为乘客取消
    private boolean cancelByCaller;
    private String plateNumber;

    public CancelDisplayDto(boolean delay, boolean cancelByCaller, String plateNumber) {
        // Calls Object's constructor explicitly; Java would call it implicitly anyway.
        super();
        this.delay = delay;
        this.cancelByCaller = cancelByCaller;
        this.plateNumber = plateNumber;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isCancelByCaller() {
        return cancelByCaller;
    }

    public void setCancelByCaller(boolean cancelByCaller) {
        this.cancelByCaller = cancelByCaller;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

}
