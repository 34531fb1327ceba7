package com.drateria.diii.notify.download;

/**
 * Abstracts the network and size limits so downloads can be tested or configured without system
 * services.
 */
interface NetworkPolicy {

    /**
     * @return true if the device is roaming, false otherwise, or when it can't be determined
     *         (not connected, etc)
     */
    boolean isRoaming();

    /**
     * @return the maximum number of bytes a chunk may have
     */
    Long getMaxChunkSize();

    /**
     * @return the maximum aggregate number of bytes
     */
    Long getMaxTotalSize();
}
