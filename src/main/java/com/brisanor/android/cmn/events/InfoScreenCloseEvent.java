package com.brisanor.android.cmn.events;

/**
 * Posted when the user closes the info screen.
 */
public class InfoScreenCloseEvent {
}
