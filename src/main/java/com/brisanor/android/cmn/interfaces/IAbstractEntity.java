package com.brisanor.android.cmn.interfaces;

/**
 * Marker of the entities that an IAbstractEntityProvider creates and hands out.
 */
public interface IAbstractEntity {
}
