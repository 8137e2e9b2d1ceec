package com.brisanor.android.cmn.ui.interactivity;

import com.brisanor.android.cmn.ui.zones.ZoneView;

/**
 * Told when a zone starts or stops playback that others must not play alongside.
 */
public interface IExclusivePlaybackNotify {
    /**
     * Called with the zone that begins playing; the others are told so they can stop.
     */
    void onExclusivePlaybackStart(ZoneView viewToStart);

    void onExclusivePlaybackStop(ZoneView viewToStop);
}
