package com.drateria.diii.notify;

/**
 * A state change of one notify download, dispatched to the listeners of its key (the asset's uri).
 */
public class NotifyEvent {

    /**
     * Equals the string the listeners were registered under in ListenerRegistry, which here is the
     * asset's uri.
     */
    public final String key;
    public final String notifyId;
    /** The download's final status: 200 on success, else an HTTP or download error code. */
    public final int status;

    public NotifyEvent(String key, String notifyId, int status) {
        this.key = key;
        this.notifyId = notifyId;
        this.status = status;
    }
}
