package com.brisanor.android.lcmn.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.SyncNetworkRequest;
import com.brisanor.android.cmn.utils.NotificationSupport;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.events.ContentAvailableGCMEvent;
import com.brisanor.android.lcmn.events.DownloadedPublicationUpdatedEvent;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.BasicSyncEntity;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionType;
import com.brisanor.android.lcmn.models.database.Title;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handling data synchronization between the library and the central repository.
 * <p/>
 * Initiates the synching process and implements the required resetting of database
 * content when the title changes. Manages saving of changes to the persistent store.
 */
public class SyncManager extends AbstractEntity {

    private static final Logger logger = LoggerFactory.getLogger(SyncManager.class);

    /**
     * Handler receiving the response from a Sync calls
     */
    public interface SyncProcessCompletionHandler {
        void onComplete(int changesCount, List<Publication> updatedPublications, List<Publication> insertedPublications);
    }

    // flag that can be evaluated to understand if sync is in progress
    protected boolean isSyncInProgress;

    protected List<String> syncingEntityNames;

    public SyncManager(IAbstractEntityProvider entityProvider) {
        super(entityProvider);

        initializeSyncingEntityNames();

        // subscribe to event bus
        EventBus.getDefault().register(this);
    }

    /**
     * Fixes which entity classes are synced and in which order; each class is looked up by
     * reflection and must expose static getSyncCollectionIdentifier or getSyncElementIdentifier
     * and a no-argument constructor.
     */
    protected void initializeSyncingEntityNames() {
        syncingEntityNames = new ArrayList<>(5);
        syncingEntityNames.add(Title.class.getName());
        syncingEntityNames.add(Subscription.class.getName());
        syncingEntityNames.add(Publication.class.getName());
        syncingEntityNames.add(ApplicationConfiguration.class.getName());
        syncingEntityNames.add(Device.class.getName());
    }

    public void onEventMainThread(ContentAvailableGCMEvent gcmEvent) {
        performSync(gcmEvent.context);
    }

    /**
     * start the sync process
     */
    public void performSync() {
        performSync(null);
    }

    /**
     * Starts the sync process.
     *
     * @param context, the activity context if a broadcast should occur, NULL otherwise
     */
    public void performSync(final Context context) {

        // add check if sync was in progress
        if (isSyncInProgress)
            return;

        // flag sync is in progress
        isSyncInProgress = true;

        // get last modification date for entities
        final Date latestModificationDate = getLatestModificationDateForSyncingEntities();

        // configure the request
        final IJSONNetworkRequest syncRequest = instantiateSyncNetworkRequest(latestModificationDate);

        // Returning here leaves isSyncInProgress set, so every later performSync call returns
        // early until syncFinished runs.
        if (syncRequest == null) {
            return;
        }

        syncRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object handleResult) {
                handleSyncResponse(syncRequest.getJSONResponse(), context, latestModificationDate);
            }

            @Override
            public void onError(Exception exception) {
                logger.error("Sync network request failed with error.", exception);
                syncFinished(context, false, 0, null, null);
            }
        });
    }

    /**
     * Override this method in case this SyncManager needs to implement a different network request
     */
    protected IJSONNetworkRequest instantiateSyncNetworkRequest(final Date latestModificationDate) {
        return new SyncNetworkRequest(latestModificationDate);
    }

    protected void handleSyncResponse(final JSONObject JSONResponse, final Context context,
                                      final Date latestModificationDate) {
        logger.info("Sync request finished successfully.");

        // An initial sync is recognised only by a date of exactly epoch zero, which
        // getLatestModificationDateForSyncingEntities returns when no syncing entity has a stored
        // modification date. A forced full resync yields epoch plus one millisecond instead, so it
        // still fetches everything but is not treated as initial and existing records are looked
        // up by id.
        final Boolean isInitialSync = latestModificationDate.compareTo(new Date(0)) == 0;
        if (isInitialSync) {
            logger.info("This is the first, initial sync.");
        } else {
            logger.info("Syncing data since " + latestModificationDate.toGMTString());
        }

        String response = "OK";
        try {
            // getString throws when the key is absent, and the response then counts as "OK"; only
            // an explicit "KO" takes the error path.
            response = JSONResponse.getString("response");
        } catch (JSONException e) { /* when there is an error response this isn't present */ }
        if (response.equals("KO")) {
            // handle error items, unless a custom error handler took care of them
            if (!handleSyncErrorResponse(JSONResponse, context)) {
                syncFinished(context, false, 0, null, null);
            }
        } else {
            processRemoteChanges(JSONResponse, isInitialSync, new SyncProcessCompletionHandler() {
                @Override
                public void onComplete(int changesCount, List<Publication> updatedPublications,
                                       List<Publication> insertedPublications) {
                    logger.info("Remote changes completed succesfully, {} changes found, {} updated publications.",
                            changesCount, updatedPublications.size());
                    syncFinished(context, true, changesCount, updatedPublications, insertedPublications);
                }
            });
        }
    }

    /**
     * Helper to update the status flag and dispatch an event
     *
     * @param context, the activity context if a broadcast should occur, NULL otherwise
     */
    protected void syncFinished(Context context, boolean success, int changesCount,
                                List<Publication> updatedPublications, List<Publication> insertedPublications) {
        // The flag is cleared before the publication callbacks and the event are posted, so a
        // listener reacting to SyncEvent may start a new sync.
        isSyncInProgress = false;
        if (updatedPublications != null && updatedPublications.size() > 0) {
            for (Publication publication : updatedPublications) {
                processUpdatedPublication(publication);
            }
        }
        if (insertedPublications != null && insertedPublications.size() > 0) {
            for (Publication publication : insertedPublications) {
                processInsertedPublication(context, publication);
            }
        }
        dispatchSyncEvent(success, changesCount);
    }

    protected void dispatchSyncEvent(boolean success, int changesCount) {
        // Posting is skipped once this manager has been unregistered from the bus, so a detached
        // manager emits no SyncEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().post(new SyncEvent(success, changesCount));
        }
    }

    /**
     * For each publication that was downloaded and is now available in a new version post a relevant event.
     */
    protected void processUpdatedPublication(Publication publication) {
        if (publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED
                && publication.getDownloadedVersion() < publication.getVersion()) {
            EventBus.getDefault().post(new DownloadedPublicationUpdatedEvent(publication));
        }
    }

    /**
     * We now support the automatic download of new publication. For each new issue that is available in the
     * library, check if the preference to download it is set and react accordingly.
     */
    protected void processInsertedPublication(Context context, Publication publication) {
        // Without a context no preferences, connectivity or notification are available, so
        // inserted publications are ignored; performSync() without arguments therefore never
        // auto-downloads or notifies.
        if (context == null)
            return;
        // check if application is in foreground or can actually raise a popup
        boolean applicationInForeground = ApplicationManager.getInstance().isApplicationInForeground();

        PublicationDownloader publicationDownloader = publication.getDownloader();

        // check for auto download preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean automaticDownload = preferences.getBoolean("automatic_download_key", false);
        final boolean automaticDownloadViaCellData = preferences.getBoolean("automatic_download_via_cellular_data_key",
                false);
        // check for WIFI connectivity
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without Wi-Fi hardware has no Wi-Fi network info.
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final boolean isWifiAvailable = wifiInfo != null && wifiInfo.isConnected();

        // Auto download needs the preference on, plus either Wi-Fi or explicit permission to use
        // cellular data; in every other case the user only gets a notification.
        if (automaticDownload && (automaticDownloadViaCellData || isWifiAvailable)) {
            Intent intent = null;

            // In the foreground the download or alert starts directly; in the background the
            // product identifier is handed to NewIssueAvailableForDownloadService instead.
            switch (PublicationActionConfigurator.configure(publication)) {
                case DELETING:
                case FINISHED:
                case DOWNLOADING_OR_UNPACKING:
                case WAITING:
                    // nothing to do
                    break;
                case IS_PURCHASED:
                    if (applicationInForeground) {
                        if (publicationDownloader != null) {
                            publication.getDownloader().initiateDownload();
                        }
                    } else {
                        intent = new Intent(context, NewIssueAvailableForDownloadService.class);
                        intent.putExtra("product-identifier", publication.getProductIdentifier());
                    }
                    break;
                case DOWNLOAD_VIA_SUBSCRIPTIONS:
                    // check for subscription type to adjust purchase type
                    PurchaseType subscriptionBasedPurchaseType = LibraryCpgManager.getInstance()
                            .getEntity(SubscriptionStore.class)
                            .getActiveSubscriptionIntervalForDate(publication.getReleaseDate())
                            .getSubscription().getTypeEnum() == SubscriptionType.PRINT ?
                            PurchaseType.EXTERNAL_SUBSCRIPTION : PurchaseType.MARKET_SUBSCRIPTION;
                    // update fetched publication
                    publication.setPurchaseTypeEnum(subscriptionBasedPurchaseType);
                    if (applicationInForeground) {
                        if (publicationDownloader != null) {
                            publicationDownloader.initiateDownload();
                        }
                    } else {
                        intent = new Intent(context, NewIssueAvailableForDownloadService.class);
                        intent.putExtra("product-identifier", publication.getProductIdentifier());
                    }
                    break;
                case IS_SANDBOX_UNAVAILABLE_PRICE:
                    if (applicationInForeground) {
                        PublicationActionConfigurator.priceUnavailableAlertSandboxForPublication(publication).show();
                    } else {
                        intent = new Intent(context, NewIssueAvailableForDownloadService.class);
                        intent.putExtra("product-identifier", publication.getProductIdentifier());
                    }
                    break;
                case IS_SANDBOX_WITH_PRICE:
                    if (applicationInForeground) {
                        PublicationActionConfigurator.sandboxPurchaseConfirmationAlertForPublication(publication).show();
                    } else {
                        intent = new Intent(context, NewIssueAvailableForDownloadService.class);
                        intent.putExtra("product-identifier", publication.getProductIdentifier());
                    }
                    break;
                case IS_FREE:
                    if (applicationInForeground) {
                        if (publicationDownloader != null) {
                            publication.setPurchaseTypeEnum(PurchaseType.FREE);
                            publication.getDownloader().initiateDownload();
                        }
                    } else {
                        intent = new Intent(context, NewIssueAvailableForDownloadService.class);
                        intent.putExtra("product-identifier", publication.getProductIdentifier());
                    }
                    break;
            }

            if (intent != null) {
                context.startService(intent);
            }

        } else {
            // simply notify the user with a notification
            final Intent intent = new Intent(context, LibraryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("new_publication_available", true);
            intent.putExtra("product-identifier", publication.getProductIdentifier());
            final PendingIntent contentIntent = PendingIntent.getActivity(context, publication.getId().intValue(), intent,
                    NotificationSupport.getDefaultPendingIntentFlagsCompat());

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AbstractCpgManager.DEFAULT_NOTIFICATION_CHANNEL_ID);
            builder.setContentTitle(publication.getName());
            builder.setContentText(context.getResources().getString(
                    R.string.Application_NewIssueAvailableToDownloadNotification_Body));
            builder.setSubText(context.getResources().getString(R.string.Library_ReadButton_Title));
            builder.setSmallIcon(NotificationSupport.getNotificationIcon(context));
            builder.setColor(NotificationSupport.getHighlightColor(context));
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The publication id is the notification id, so a repeated notification for the same
            // publication replaces the earlier one instead of stacking.
            notificationManager.notify(publication.getId().intValue(), builder.build());
        }
    }

    /**
     * Process the list of JSONObject dictionaries received as JSONArray.
     * Parse all relevant fields and update the target entity in the persistent store.
     */
    protected void processRemoteChanges(final JSONObject JSONResponse, final Boolean isInitialSync,
                                        SyncProcessCompletionHandler completionHandler) {
        int changesCount = 0;

        // cached lists
        List<Publication> updatedPublications = new ArrayList<Publication>();
        List<Publication> insertedPublications = new ArrayList<Publication>();

        logger.info("Going to process remote changes with JSON response:");
        logger.info(JSONResponse.toString());

        // process all entities
        for (final String entityName : syncingEntityNames) {
            logger.info("Syncing entity: " + entityName);

            // use entity to get class and DAO
            final Class<BasicSyncEntity> entityClass = getClassForEntityName(entityName);
            final AbstractDao<BasicSyncEntity, Long> entityDao = getDaoForEntityClass(entityClass);
            // fetch the entity collection identifier
            final String entityCollectionIdentifier = getSyncCollectionIdentifierForEntityClass(entityClass);
            // prepare arrays
            ArrayList<BasicSyncEntity> newEntities = new ArrayList<BasicSyncEntity>();
            ArrayList<BasicSyncEntity> changedEntities = new ArrayList<BasicSyncEntity>();

            boolean isPublication = entityClass.equals(Publication.class);

            try {
                if (entityCollectionIdentifier != null) {

                    // parse the modification array
                    JSONArray modificationsList = JSONResponse.getJSONArray(entityCollectionIdentifier);

                    // Collections missing from the response are skipped; the continue also skips
                    // the batch insert and update for this entity.
                    if (modificationsList == null) {
                        // no need to process this collection
                        continue;
                    }

                    // loop on each modification and handle delete, insert and update
                    for (int i = 0; i < modificationsList.length(); ++i) {
                        final JSONObject changeRecord = modificationsList.getJSONObject(i);

                        // fetch existing record if available
                        BasicSyncEntity entityRecord = null;
                        // Collects whether this record replaced the stored title; it is reset
                        // after handleTitleChange so the next record starts clean.
                        Boolean recordsWereSwapped = false;

                        // On the initial sync every record is treated as new and inserted, so this
                        // branch relies on the local tables being empty; skipping the id lookup
                        // avoids one query per record.
                        if (!isInitialSync) {   // when performing the initial sync, don't need to lookup records
                            final Long changeRecordId = changeRecord.getLong("id");
                            // query for record by id
                            entityRecord = recordWithIdForEntity(changeRecordId, entityDao);
                        }

                        if (entityRecord == null) {
                            // a new title outside the initial sync means the title was swapped
                            if (entityClass.equals(Title.class) && !isInitialSync) {
                                recordsWereSwapped = true;
                            }

                            // create new entity
                            entityRecord = newInstanceForEntity(entityClass);
                            newEntities.add(entityRecord);

                            // add insertions to collection
                            if (isPublication)
                                insertedPublications.add((Publication) entityRecord);
                        } else {
                            // add publication to updated publications
                            if (isPublication)
                                updatedPublications.add((Publication) entityRecord);
                        }

                        // update entity with JSONObject
                        boolean updateSucceeded = entityRecord.updateWithJSONObject(changeRecord,
                                LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class)
                                        .getWritableSession());
                        if (!updateSucceeded) {
                            logger.warn("Failed to update {} with change {}", entityClass, changeRecord);
                        }

                        // Every record is counted and queued for update even when
                        // updateWithJSONObject reported failure, so changesCount equals the number
                        // of records received, not the number applied. New records appear in both
                        // newEntities and changedEntities and are therefore inserted, then
                        // updated.
                        changedEntities.add(entityRecord);
                        changesCount++;

                        // handle clearing database
                        if (recordsWereSwapped && entityClass.equals(Title.class)) {
                            // This runs after the new title has been added to newEntities, but
                            // before insertInTx for this entity, so deleteAll only clears the
                            // previously stored titles and the new one is still inserted
                            // afterwards.
                            handleTitleChange((Title) entityRecord, entityDao);
                            recordsWereSwapped = false;
                        }

                    } // for loop over modification

                    if (modificationsList.length() > 0) {
                        logger.info("Sync processed {} instances of {}", modificationsList.length(), entityName);
                    }

                } else {    // there was not a collection identifier, so the JSON file had a single entity object for parsing

                    // create single element parse from JSONObject
                    final String entityElementIdentifier = getSyncElementIdentifierForEntityClass(entityClass);
                    JSONObject modificationsObject;
                    try {
                        modificationsObject = JSONResponse.getJSONObject(entityElementIdentifier);
                    } catch (Exception e) {
                        // element not present in the response
                        modificationsObject = null;
                    }
                    // An absent single-element key skips this entity, including its batch writes.
                    if (modificationsObject == null) {
                        continue;
                    }
                    // perform update on any object in persistent store
                    BasicSyncEntity entityRecord = null;
                    // Single-element entities keep only one stored row; whichever row comes back
                    // first is overwritten, so more than one row would leave the others stale.
                    entityRecord = anyRecordForEntity(entityDao);
                    if (entityRecord == null) {
                        // create new entity
                        entityRecord = newInstanceForEntity(entityClass);
                        newEntities.add(entityRecord);
                    }

                    // update record using the writeable session
                    boolean updateSucceeded = entityRecord.updateWithJSONObject(modificationsObject,
                            LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class)
                                    .getWritableSession());
                    if (!updateSucceeded) {
                        logger.warn("Failed to update {} with change {}", entityClass, modificationsObject);
                    }

                    changedEntities.add(entityRecord);
                    changesCount++;

                    logger.info("Sync processed single instance of {}", entityClass);
                }
            } catch (JSONException exception) {
                logger.error("Error parsing JSON object: ", exception);
            }

            // batch fast insertion
            if (newEntities.size() > 0)
                entityDao.insertInTx(newEntities);
            // batch fast update
            if (changedEntities.size() > 0)
                entityDao.updateInTx(changedEntities);

        } // loop on entities

        // handle completion
        completionHandler.onComplete(changesCount, updatedPublications, insertedPublications);

    }

    /**
     * Returns the newest modification date across all syncing entities, or epoch zero when none
     * has any, which marks the next sync as initial.
     */
    public Date getLatestModificationDateForSyncingEntities() {
        Date latestModificationDate = new Date(0);
        for (String entityName : syncingEntityNames) {
            Class<BasicSyncEntity> entityClass = getClassForEntityName(entityName);
            Date entityDate = getLatestModificationDateForEntity(entityClass);

            if (entityDate != null && entityDate.after(latestModificationDate)) {
                latestModificationDate = entityDate;
            }
        }

        // Forcing a full resync: a date at the very start of 1970 fetches all changes;
        // the flag is reset so this happens only once.
        if (ApplicationManager.getInstance().getForceFullResync()) {
            ApplicationManager.getInstance().setForceFullResync(false);
            // One millisecond past the epoch, not zero, so handleSyncResponse does not treat this
            // as an initial sync: records are still matched by id instead of all being inserted as
            // new rows next to the existing ones.
            latestModificationDate = new Date(1);
        }

        return latestModificationDate;
    }

    private Date getLatestModificationDateForEntity(Class<BasicSyncEntity> entityClass) {
        final AbstractDao<BasicSyncEntity, Long> entityDao = getDaoForEntityClass(entityClass);
        // Raw suffix appended to the DAO's select, where T is the table alias; it returns the
        // single row with the highest MODIFICATION_DATE.
        final String sql = " ORDER BY " + "T." + "'MODIFICATION_DATE'"
                + " DESC LIMIT 1";
        final List<BasicSyncEntity> entities = entityDao.queryRawCreate(sql).list();
        if (entities == null || entities.size() == 0) {
            return null;
        }
        // get the first, should be only one
        BasicSyncEntity item = entities.get(0);
        // return modification date
        return item.getModificationDate();
    }

    /**
     * If a title change was received delete all publications and other assets.
     */
    protected void handleTitleChange(Title entityRecord, AbstractDao<BasicSyncEntity, Long> entityDao) {

        // delete all entity records
        entityDao.deleteAll();
        // delete related data
        LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).deleteAllMarketSubscriptions();
        LibraryCpgManager.getInstance().getEntity(PublicationStore.class).deleteAllPublications();
    }

    // ---------------------------- helpers

    private Class<BasicSyncEntity> getClassForEntityName(String entityName) {
        Class<BasicSyncEntity> itemClass = null;
        try {
            // Using java reflect API
            itemClass = (Class<BasicSyncEntity>) Class.forName(entityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return itemClass;
    }

    protected AbstractDao<BasicSyncEntity, Long> getDaoForEntityClass(Class<BasicSyncEntity> itemClass) {
        final AbstractDao<BasicSyncEntity, Long> entityDao = (AbstractDao<BasicSyncEntity, Long>) LibraryCpgManager
                .getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getDao(itemClass);
        return entityDao;
    }

    private BasicSyncEntity recordWithIdForEntity(Long changeRecordId, AbstractDao<BasicSyncEntity, Long> entityDao) {
        // The id is a Long concatenated into the condition, so the SQL text holds only digits and
        // an optional minus sign.
        final WhereCondition.StringCondition whereCondition = new WhereCondition.StringCondition("RECORD_ID = "
                + changeRecordId.toString());
        List<BasicSyncEntity> entities = entityDao.queryBuilder().where(whereCondition).limit(1).build().list();
        if (entities != null && entities.size() > 0) {
            return entities.get(0);
        }
        return null;
    }

    private BasicSyncEntity anyRecordForEntity(AbstractDao<BasicSyncEntity, Long> entityDao) {
        List<BasicSyncEntity> entities = entityDao.queryBuilder().limit(1).build().list();
        if (entities != null && entities.size() > 0) {
            return entities.get(0);
        }
        return null;
    }

    /**
     * Returns the identifier used in the JSON to identify the collection of elements.
     */
    private String getSyncCollectionIdentifierForEntityClass(Class<BasicSyncEntity> itemClass) {
        try {
            Method method = itemClass.getDeclaredMethod("getSyncCollectionIdentifier");
            // The lookup method is static, so the receiver passed to invoke is ignored. Any
            // reflection failure yields null, which sends the entity down the single-element
            // branch.
            Object collectionIdentifier = method.invoke(itemClass);
            return (String) collectionIdentifier;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the identifier used in JSON to identify a single element
     */
    private String getSyncElementIdentifierForEntityClass(Class<BasicSyncEntity> itemClass) {
        try {
            Method method = itemClass.getDeclaredMethod("getSyncElementIdentifier");
            Object elementIdentifier = method.invoke(itemClass);
            return (String) elementIdentifier;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    private BasicSyncEntity newInstanceForEntity(Class<BasicSyncEntity> entityClass) {
        try {
            // A failure returns null, and the caller would then throw on updateWithJSONObject, so
            // every synced class needs an accessible no-argument constructor.
            return entityClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Help handling any error response that can be returned by the network request.
     * Meant to be overridden by the app specific sync manager.
     *
     * @return false by default
     */
    protected boolean handleSyncErrorResponse(JSONObject JSONResponse, Context activityContext) {
        return false;
    }
}
