/*
 * Serializable record of a tracking URL and its event type. It has flags for whether the event has
 * been sent and whether it is persistent.
 */
package com.tappx.ads;

import java.io.Serializable;

public class TrackingEvent implements Serializable {

    private final EventType type;
    private final String url;
    private boolean sent;
    private boolean persistent;
    /**
     * Transient, so the payload is not serialized and comes back null after deserialization.
     */
    private transient Object payload;

    public TrackingEvent(EventType type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Defaults the type to TRACKING_URL; persistent starts as false.
     */
    public TrackingEvent(String url) {
        this(EventType.TRACKING_URL, url);
    }

    public TrackingEvent(String url, boolean persistent) {
        this(url);
        this.persistent = persistent;
    }

    public String getUrl() {
        return url;
    }

    public EventType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isSent() {
        return sent;
    }

    public void markSent() {
        this.sent = true;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public enum EventType {
        TRACKING_URL,
        VIDEO_EVENT
    }

}
