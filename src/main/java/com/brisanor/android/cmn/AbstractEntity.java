package com.brisanor.android.cmn;

import com.brisanor.android.cmn.interfaces.IAbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;

/**
 * Base of the entities that an IAbstractEntityProvider creates by reflection through the
 * (IAbstractEntityProvider) constructor.
 */
public abstract class AbstractEntity implements IAbstractEntity {

    protected final IAbstractEntityProvider entityProvider;

    /**
     * Subclasses keep this one-argument constructor, because the provider creates entities by
     * reflection through it.
     */
    public AbstractEntity(IAbstractEntityProvider entityProvider) {
        this.entityProvider = entityProvider;
    }
}
