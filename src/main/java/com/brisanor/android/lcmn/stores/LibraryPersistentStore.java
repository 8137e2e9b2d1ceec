/*
 * Opens the library database on the first getWritableSession call, using the generated DaoMaster
 * open helper, and caches the resulting DaoSession so that every store reaching this entity
 * through the provider works on one session.
 */
package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.models.database.DaoMaster;
import com.brisanor.android.lcmn.models.database.DaoSession;

/**
 * The library's SQLite database, opened on first use.
 */
public class LibraryPersistentStore extends AbstractEntity {

    public static final String DATABASE_NAME = "library.db";

    private DaoSession writableSession;

    public LibraryPersistentStore(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    /**
     * The application context is read from ApplicationManager only on the first call. After that,
     * the cached session is returned without touching it again.
     */
    public DaoSession getWritableSession() {
        if (writableSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(ApplicationManager.getInstance().getApplicationContext(), DATABASE_NAME);
            writableSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return writableSession;
    }
}
