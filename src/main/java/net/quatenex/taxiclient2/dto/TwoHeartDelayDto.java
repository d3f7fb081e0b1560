/*
 * Pairs a sent message id with its start time and a flag for whether a response has come; it only
 * stores these values and measures nothing itself.
 */
package net.quatenex.taxiclient2.dto;

/**
 * 心跳响应延迟的dto
 */
public class TwoHeartDelayDto {

    private String messageId;
    // 开始时的系统时间，毫秒
    private long startTimeMillis;
    /**
     * Volatile so that setting the flag on one thread is seen by another thread reading
     * isResponseReceived; starts false.
     */
    private volatile boolean isResponseReceived = false;

    public TwoHeartDelayDto() {

    }

    public TwoHeartDelayDto(String messageId, long startTimeMillis) {
        this.messageId = messageId;
        this.startTimeMillis = startTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public boolean isResponseReceived() {
        return isResponseReceived;
    }

    public void setResponseReceived(boolean isResponseReceived) {
        this.isResponseReceived = isResponseReceived;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
