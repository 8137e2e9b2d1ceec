package com.brisanor.android.cmn.ui.interactivity;

/**
 * Keeps the zones that take part in exclusive playback.
 */
public interface IExclusivePlaybackMonitor {
    /**
     * Adds a zone to be told when exclusive playback starts or stops.
     */
    void registerNotify(IExclusivePlaybackNotify notify);

    void unregisterNotify(IExclusivePlaybackNotify notify);
}
