/*
 * Reads publications through the PublicationDao of the library's shared session and removes their
 * downloaded files from disk. Each method fetches the DAO afresh from LibraryPersistentStore via
 * the entity provider, so all stores share the one cached session. Files are deleted with
 * ApplicationManager.deleteRecursively on the publication's storage root folder.
 * deleteStoredFilesOfPublication keeps the row and resets its download fields, while
 * deleteAllPublications removes the rows as well.
 */
package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.enums.AutomaticDeleteValue;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDao;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Queries and file housekeeping of the stored publications.
 */
public class PublicationStore extends AbstractEntity {

    /**
     * Told when a publication's files are gone.
     */
    public interface DeletePublicationListener {
        void onPublicationDeleted(Publication publication);
    }

    public PublicationStore(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    protected PublicationDao getDao() {
        return entityProvider.getEntity(LibraryPersistentStore.class).getWritableSession().getPublicationDao();
    }

    /** All publications, newest release first, as the library shows them. */
    public List<Publication> getAllPublications() {
        return getDao().queryBuilder().orderDesc(PublicationDao.Properties.ReleaseDate).list();
    }

    public Publication getPublicationWithProductIdentifier(String productIdentifier) {
        // The limit of one keeps unique() from ever seeing more than one row, even if product
        // identifiers repeat in the table.
        return getDao().queryBuilder().where(PublicationDao.Properties.ProductIdentifier.eq(productIdentifier)).limit(1).unique();
    }

    /** Downloaded publications released longer ago than the option's age; none for NONE. */
    public List<Publication> getAllPublicationsToAutomaticDelete(AutomaticDeleteValue option) {
        if (option == AutomaticDeleteValue.NONE) {
            return new ArrayList<>();
        }
        // The download state is stored as the enum's ordinal, so FINISHED is matched by its
        // ordinal. For an option whose getDays() is 30, the threshold is now minus 2,592,000,000
        // ms. A finished publication released 31 days ago is returned; one released 29 days ago is
        // not.
        Date threshold = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(option.getDays()));
        return getDao().queryBuilder().where(
                PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.ordinal()),
                PublicationDao.Properties.ReleaseDate.lt(threshold.getTime())).list();
    }

    /**
     * Removes the publication's files and sets it back to not downloaded.
     */
    public void deleteStoredFilesOfPublication(Publication publication, DeletePublicationListener listener) {
        // The state passes through DELETING while the folder is removed, then ends at NONE with
        // downloaded version 0. The row is updated only after that, and the listener, when given,
        // is told last.
        publication.setDownloadStateEnum(PublicationDownloadState.DELETING);
        ApplicationManager.deleteRecursively(publication.getStorageRootFolder());
        publication.setDownloadStateEnum(PublicationDownloadState.NONE);
        publication.setDownloadedVersion(0);
        publication.update();
        if (listener != null) {
            listener.onPublicationDeleted(publication);
        }
    }

    /** Deletes every publication with its files. */
    public void deleteAllPublications() {
        // Folders are removed first, while loadAll still supplies each publication's storage path.
        // Once deleteAll has run, the rows that know those paths are gone.
        for (Publication publication : getDao().loadAll()) {
            ApplicationManager.deleteRecursively(publication.getStorageRootFolder());
        }
        getDao().deleteAll();
    }
}
