package com.brisanor.android.cmn.events;

/**
 * Posted when a gallery page is tapped once.
 */
public class GallerySingleTapEvent {
}
