/*
 * Connects a Google Play BillingClient when constructed, then uses it to query product details,
 * launch purchase flows, refresh stored prices and replay past purchases into the publication and
 * subscription stores. A purchase flow's completion is parked in a map keyed by SKU until the
 * client calls onPurchasesUpdated. handlePurchase then routes each purchase by its first SKU to
 * publication or subscription handling. That handling updates database entities, acknowledges the
 * purchase, records it in the persistence provider and resolves the parked completion. Restoring
 * runs the in-app query and then the subscription query, one after the other. Every public
 * operation except the persistence-provider accessors checks initialisedSuccessfully first, and
 * that flag only becomes true after the asynchronous setup callback reports OK.
 */
package com.brisanor.android.lcmn.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.billing.BillingStore.CompletionHandler;
import com.brisanor.android.lcmn.billing.util.PurchaseInfo;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.events.BillingStoreFinishedInitialisatoinEvent;
import com.brisanor.android.lcmn.events.BillingSubscriptionsUpdatedEvent;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.PriceDao;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The object of this class is to handle buy requests from the UI, and based
 * on their success or failure, update the persistence system with the details
 * of the newly unlocked publication or subscription.
 */
public class GooglePlayBillingStoreImpl implements IBillingStoreImpl, PurchasesUpdatedListener {

    /**
     * Injected through setPersistenceProvider after construction; both processPurchased methods
     * call recordPurchase on it, so it must be set before any purchase is handled.
     */
    private BillingStorePersistenceProvider persistenceProvider;

    /**
     * Set to true once the billing connection is set up. The store must be
     * initialised before any in-app purchases can be made.
     */
    private boolean initialisedSuccessfully = false;

    /**
     * Completions for purchase flows that have been launched but not yet resolved, keyed by SKU; a
     * second launch for the same SKU replaces the earlier entry, and that earlier handler is then
     * never called.
     */
    private HashMap<String, CompletionHandler> pendingPurchaseCompletions = new HashMap<>();

    /**
     * Built in the constructor with this object as its purchases-updated listener, so every
     * purchase result arrives in onPurchasesUpdated.
     */
    private BillingClient billingClient;

    private final Logger logger = LoggerFactory.getLogger(GooglePlayBillingStoreImpl.class);

    /**
     * Shared by every acknowledgePurchase call; the acknowledgement result is ignored.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    /**
     * Package-private; startConnection is asynchronous, so right after construction
     * initialisedSuccessfully is still false and guarded calls return early until
     * onBillingSetupFinished reports OK.
     */
    GooglePlayBillingStoreImpl() {
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Nothing to do once acknowledged
            }
        };
        // enablePendingPurchases lets the client deliver purchases in the PENDING state, which the
        // publication handler turns into a PENDING download state.
        billingClient = BillingClient.newBuilder(ApplicationManager.getInstance().getApplicationContext())
                .enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                boolean noErrors = false;
                // Only an OK response marks the store usable; any other code leaves the flag false
                // and is logged.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    initialisedSuccessfully = true;
                    noErrors = true;
                } else {
                    logger.error("Problem setting up in-app billing:", billingResult);
                    initialisedSuccessfully = false;
                }
                // Posted on both outcomes, carrying whether setup succeeded, so listeners learn
                // when initialisation has finished either way.
                EventBus.getDefault().post(new BillingStoreFinishedInitialisatoinEvent(noErrors));
            }

            @Override
            public void onBillingServiceDisconnected() {
                logger.warn("Billing service disconnected");
                // After a disconnect the guarded methods behave as if setup had never succeeded.
                initialisedSuccessfully = false;
            }
        });
    }

    @Override
    public BillingStorePersistenceProvider getPersistenceProvider() {
        return persistenceProvider;
    }

    @Override
    public void setPersistenceProvider(BillingStorePersistenceProvider persistenceProvider) {
        this.persistenceProvider = persistenceProvider;
    }

    /**
     * Looks up the details for one SKU and then opens the billing flow from the current activity.
     * On an error response, a null list or an empty list it calls onFailure at once. On success it
     * only parks the completion, which onPurchasesUpdated and the handle methods resolve later.
     */
    private void launchPurchaseFlowForSKU(final String sku, BillingStore.ProductPricesType ptype, final CompletionHandler completion) {
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // PUBS maps to the INAPP product type and SUBS to the SUBS product type, so the query goes
        // to the right catalogue.
        if (ptype == BillingStore.ProductPricesType.SUBS) {
            params.setType(BillingClient.SkuType.SUBS);
        } else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == BillingResponseCode.OK && list != null && list.size() > 0) {
                    // Only one SKU was requested, so the first entry is the product to buy.
                    SkuDetails skuDetails = list.get(0);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    Activity activity = ApplicationManager.getInstance().getCurrentActivity();
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                    // Stored under the requested SKU, because the handlers look completions up by
                    // the purchase's first SKU.
                    pendingPurchaseCompletions.put(sku, completion);
                } else {
                    logger.error("Getting SKU details for in-app purchase flow failed", result, skuList);
                    completion.onFailure();
                }
            }
        });
    }

    @Override
    public void launchPurchaseFlowForPublication(final Publication publication, final CompletionHandler completion) {
        // When the store is not initialised this returns without calling the completion, so the
        // caller gets no callback at all.
        if (!initialisedSuccessfully) {
            return;
        }
        launchPurchaseFlowForSKU(publication.getProductIdentifier(), BillingStore.ProductPricesType.PUBS, completion);
    }

    @Override
    public void launchPurchaseFlowForSubscription(final Subscription subscription, final CompletionHandler completion) {
        // Same early return as for publications: the completion is never called.
        if (!initialisedSuccessfully) {
            return;
        }
        launchPurchaseFlowForSKU(subscription.getProductIdentifier(), BillingStore.ProductPricesType.SUBS, completion);
    }

    @Override
    public void updateProductPrices(final List<String> productIDs, BillingStore.ProductPricesType ptype,
                final CompletionHandler completionHandler) {
        // Unlike the purchase and restore methods, this reports onFailure when the store is not
        // initialised.
        if (!initialisedSuccessfully) {
            completionHandler.onFailure();
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIDs);
        if (ptype == BillingStore.ProductPricesType.SUBS) {
            params.setType(BillingClient.SkuType.SUBS);
        } else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    // The count passed to onSuccess is the number of SKU details the query
                    // returned, not the number of entities whose price changed.
                    int updateCount = updateProductPricesFromInventory(list);
                    completionHandler.onSuccess(updateCount);
                } else {
                    logger.error("Update product prices failed", result, productIDs);
                    completionHandler.onFailure();
                }
            }
        });
    }

    @Override
    public void restorePurchases(final CompletionHandler completion) {
        // Returns silently when not initialised, so the completion is not called.
        if (!initialisedSuccessfully) {
            return;
        }
        this.restoreInAppPurchases(completion);
    }

    /**
     * First stage of a restore: it applies every owned in-app purchase and then always continues
     * to the subscription query, whether or not the in-app query succeeded, passing along whether
     * any in-app purchase was found.
     */
    private void restoreInAppPurchases(final CompletionHandler completion) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                LibraryPersistentStore persistentStore = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class);
                // The writable session is used for the store lookups inside handlePurchase.
                DaoSession readSession = persistentStore.getWritableSession();
                boolean somePurchases = false;
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase, readSession);
                        somePurchases = true;
                    }
                } else {
                    logger.error("Query purchases of In-apps failed with error code ", result.getResponseCode());
                }
                restoreSubsPurchases(completion, somePurchases);
            }
        });
    }

    /**
     * Second stage of a restore. shouldDispatchChange carries the in-app result, so a restore
     * event is posted when either stage found purchases or when stored subscription intervals were
     * deleted.
     */
    private void restoreSubsPurchases(final CompletionHandler completion, final boolean shouldDispatchChange) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                LibraryPersistentStore persistentStore = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class);
                DaoSession readSession = persistentStore.getWritableSession();
                // Starts from the in-app stage's answer and becomes true as soon as any
                // subscription purchase is applied.
                boolean shouldDispatch = shouldDispatchChange;
                boolean somePurchases = false;
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase, readSession);
                        somePurchases = true;
                        shouldDispatch = true;
                    }
                } else {
                    logger.error("Query purchases of In-apps failed with error code ", result.getResponseCode());
                }

                // somePurchases stays false both for an empty list and for a failed query, and
                // either case reaches this branch and deletes the stored subscription intervals.
                if (somePurchases == false) {
                    // No purchased subscription found, so drop all stored subscription intervals
                    boolean noneDeleted = !LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                            .deleteAllSubscriptionIntervalsBecouseWeDidNotFoundAnyPurchasedSubscriptionWhenRestoringHACK();
                    // Example: with no in-app purchases and a deletion that reports true,
                    // noneDeleted is false and the event is still posted; with nothing found and
                    // nothing deleted, no event is posted.
                    if (shouldDispatch || !noneDeleted) {
                        shouldDispatch = true;
                    } else {
                        shouldDispatch = false;
                    }
                }
                if (shouldDispatch) {
                    EventBus.getDefault().post(new BillingPurchasesRestoredEvent());
                }
                // The completion is null-checked only here, and it receives onSuccess even when
                // one or both queries returned an error code.
                if (completion != null) {
                    completion.onSuccess();
                }
            }
        });
    }

    /**
     * A result of OK with a non-null list applies each purchase, and the per-purchase handlers
     * resolve the matching completions. Any other outcome, including USER_CANCELED, fails and
     * clears every pending completion, because the result does not say which SKU it concerns.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // An OK result with a null list fails this test and ends up in the final else branch, so
        // all pending completions get onFailure.
        if (result.getResponseCode() == BillingResponseCode.OK && list != null) {
            LibraryPersistentStore persistentStore = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class);
            DaoSession readSession = persistentStore.getWritableSession();
            for (Purchase purchase : list) {
                handlePurchase(purchase, readSession);
            }
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            for (CompletionHandler completion : pendingPurchaseCompletions.values()) {
                completion.onFailure();
            }
            pendingPurchaseCompletions.clear();
        } else {
            for (CompletionHandler completion : pendingPurchaseCompletions.values()) {
                completion.onFailure();
            }
            pendingPurchaseCompletions.clear();
        }
    }

    /**
     * The first SKU decides the route: a matching subscription takes precedence, and otherwise
     * every publication with that product identifier is handled. That list may be empty.
     */
    private void handlePurchase(Purchase purchase, DaoSession readSession) {
        SubscriptionStore subscriptionStore =
                LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class);
        Subscription subscription = subscriptionStore
                .getSubscriptionWithProductIdentifier(purchase.getSkus().get(0), readSession);
        if (subscription != null) {
            handleSubscriptionPurchase(purchase, subscription);
        } else {
            PublicationStore publicationStore = LibraryCpgManager.getInstance().getEntity(PublicationStore.class);
            List<Publication> publications = publicationStore
                    .getAllPublicationsWithProductIdentifier(purchase.getSkus().get(0), readSession);
            handlePublicationPurchase(purchase, publications);
        }
    }

    /**
     * PURCHASED marks each publication as bought and resolves the completion with success. PENDING
     * marks each publication as pending. Any other state reverts pending publications and resolves
     * the completion with failure.
     */
    private void handlePublicationPurchase(Purchase purchase, List<Publication> pubs) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            for (Publication pub : pubs) {
                processPurchasedPublication(pub, purchase);
            }
            // A purchase whose SKU matches no stored publication is not acknowledged, although its
            // completion below still gets onSuccess.
            if (pubs.size() > 0) {
                acknowledgePurchase(purchase);
            }
            // remove both fetches the completion and drops it from the map, so each completion is
            // resolved at most once; a restored purchase with no parked completion yields null.
            CompletionHandler completion = pendingPurchaseCompletions.remove(purchase.getSkus().get(0));
            if (completion != null) {
                completion.onSuccess();
            }
        } else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
            // The PENDING download state persists until a later purchase update arrives with
            // PURCHASED or with another state.
            for (Publication pub : pubs) {
                pub.setDownloadStateEnum(PublicationDownloadState.PENDING);
                pub.update();
            }
        } else {
            // Only publications still in PENDING are reset to NONE; publications in any other
            // download state are left unchanged.
            for (Publication pub : pubs) {
                if (pub.getDownloadStateEnum().equals(PublicationDownloadState.PENDING)) {
                    pub.setDownloadStateEnum(PublicationDownloadState.NONE);
                    pub.update();
                }
            }
            CompletionHandler completion = pendingPurchaseCompletions.remove(purchase.getSkus().get(0));
            if (completion != null) {
                completion.onFailure();
            }
        }
    }

    /**
     * For PURCHASED this stores the subscription interval, acknowledges, posts a
     * subscriptions-updated event and resolves success. For PENDING it does nothing, so the
     * completion stays parked. For any other state it resolves failure.
     */
    private void handleSubscriptionPurchase(Purchase purchase, Subscription subscription) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            processPurchasedSubscription(subscription, purchase);
            acknowledgePurchase(purchase);
            // Posted for every purchased subscription handled, including those replayed during a
            // restore.
            EventBus.getDefault().post(new BillingSubscriptionsUpdatedEvent());
            CompletionHandler completion = pendingPurchaseCompletions.remove(purchase.getSkus().get(0));
            if (completion != null) {
                completion.onSuccess();
            }
        } else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
            // No special handling for this one
        } else {
            CompletionHandler completion = pendingPurchaseCompletions.remove(purchase.getSkus().get(0));
            if (completion != null) {
                completion.onFailure();
            }
        }
    }

    /**
     * Acknowledges only purchases not yet acknowledged; the call is asynchronous and its result
     * goes to the no-op listener.
     */
    private void acknowledgePurchase(Purchase purchase) {
        // If the purchase was already acknowledged, we don't need to do anything
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Applies all returned details inside one transaction on the session through PricesRunnable,
     * then reads the runnable's counter once runInTx has returned.
     */
    private int updateProductPricesFromInventory(final List<SkuDetails> inAppList) {
        LibraryPersistentStore persistentStore = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class);
        DaoSession readSession = persistentStore.getWritableSession();
        persistentStore = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class);
        final PriceDao priceDao = persistentStore.getWritableSession().getPriceDao();

        // The runnable does its lookups on readSession and inserts new Price rows through the DAO
        // taken from the second getWritableSession call.
        PricesRunnable runnable = new PricesRunnable(inAppList, priceDao, readSession);
        readSession.runInTx(runnable);
        return runnable.skuUpdatedCount;
    }

    /**
     * Moves a publication out of PENDING, tags it as a non-consumable market purchase, saves it,
     * and then records the order id, SKU, time, raw JSON and signature with the persistence
     * provider.
     */
    private void processPurchasedPublication(final Publication pub, final Purchase purchase) {
        // Mark as purchased
        if (pub.getDownloadStateEnum().equals(PublicationDownloadState.PENDING)) {
            pub.setDownloadStateEnum(PublicationDownloadState.NONE);
        }
        pub.setPurchaseTypeEnum(PurchaseType.MARKET_NON_CONSUMABLE);
        pub.update();

        // Record the purchase in the persistence provider
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase.getOrderId(), purchase.getSkus().get(0),
                purchase.getPurchaseTime(), purchase.getOriginalJson(), purchase.getSignature());
        persistenceProvider.recordPurchase(purchaseInfo);
    }

    private void processPurchasedSubscription(final Subscription sub, final Purchase purchase) {
        // The interval runs from Date(Long.MIN_VALUE) to Date(Long.MAX_VALUE), so it carries no
        // expiry of its own; clearing it is left to the restore path when no subscription purchase
        // is found.
        SubscriptionInterval subscriptionInterval =
                sub.addSubscriptionInterval(
                        new Date(Long.MIN_VALUE), new Date(Long.MAX_VALUE));
        subscriptionInterval.setPurchaseTypeEnum(PurchaseType.MARKET_SUBSCRIPTION);
        // The order id links the interval to its store transaction.
        subscriptionInterval.setBillingTransactionIdentifier(purchase.getOrderId());
        subscriptionInterval.update();
        sub.update();

        // Record the purchase in the persistence provider
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase.getOrderId(), purchase.getSkus().get(0),
                purchase.getPurchaseTime(), purchase.getOriginalJson(), purchase.getSignature());
        persistenceProvider.recordPurchase(purchaseInfo);
    }

    /**
     * Public so its counter can be read after runInTx has executed run. For each SKU detail it
     * writes the store's price string into the Price of every publication or subscription with
     * that product identifier, creating the Price when it is missing.
     */
    public static class PricesRunnable implements Runnable {

        /**
         * Read by updateProductPricesFromInventory after the transaction has finished.
         */
        public int skuUpdatedCount = 0;
        private List<SkuDetails> listOfDetails;
        private PriceDao priceDao;
        private DaoSession session;

        public PricesRunnable(final List<SkuDetails> listOfDetails,
                              final PriceDao priceDao, final DaoSession session) {
            this.listOfDetails = listOfDetails;
            this.priceDao = priceDao;
            this.session = session;
        }

        @Override
        public void run() {
            for (SkuDetails d : listOfDetails) {
                // Counted before the type check, so a detail of an unhandled type, or one that
                // matches no entity, still adds one; for example, three details matching nothing
                // still give 3.
                skuUpdatedCount++;
                // Store the market price on every publication or subscription with this SKU
                if (d.getType().equals(BillingClient.SkuType.INAPP)) {
                    PublicationStore publicationStore =
                            LibraryCpgManager.getInstance().getEntity(PublicationStore.class);
                    List<Publication> publications = publicationStore.getAllPublicationsWithProductIdentifier(d.getSku(), session);
                    for (Publication pub : publications) {
                        Price price = pub.getPrice();
                        // A missing Price is inserted first, then linked in both directions, and
                        // the owning publication is saved so it references the new row.
                        if (price == null) {
                            price = new Price();
                            priceDao.insert(price);
                            pub.setPrice(price);
                            price.setPublication(pub);
                            pub.update();
                        }
                        // The stored value is the store's formatted price string, replacing any
                        // earlier value.
                        price.setValue(d.getPrice());
                        price.setIsDirty(false); // We just set it from inventory, so definitely not dirty
                        price.update();
                    }
                } else if (d.getType().equals(BillingClient.SkuType.SUBS)) {
                    SubscriptionStore subscriptionStore =
                            LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class);
                    List<Subscription> subscriptions = subscriptionStore
                            .getAllSubscriptionsWithProductIdentifier(d.getSku(), session);
                    for (Subscription subscription : subscriptions) {
                        Price price = subscription.getPrice();
                        // As for publications, the new Price is inserted and linked both ways
                        // before its value is set.
                        if (price == null) {
                            price = new Price();
                            priceDao.insert(price);
                            subscription.setPrice(price);
                            price.setSubscription(subscription);
                            subscription.update();
                        }
                        price.setValue(d.getPrice());
                        price.setIsDirty(false); // We just set it from inventory, so definitely not dirty
                        price.update();
                    }
                }
            }
        }
    }
}
