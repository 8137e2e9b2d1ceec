package com.brisanor.android.cmn.interfaces;

import android.content.SharedPreferences;

/**
 * Creates entities on request and keeps one instance per class.
 */
public interface IAbstractEntityProvider {
    /**
     * Shared preferences that entities reach through their provider.
     */
    SharedPreferences getSharedPreferences();

    <T extends IAbstractEntity> T getEntity(Class<T> clazz);
}
