package com.brisanor.android.lcmn.billing;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.Subscription;

import java.util.List;

/**
 * This class only exists to provide a middle agnostic store that can be async 
 * and handle the agnostic completion handlers. All access to these constant
 * things like products IDs MUST go through one of the implementation classes.
 */

public class BillingStore extends AbstractEntity {
    
    /**
     * Selects which product catalogue a query targets. The Google Play store maps SUBS to
     * subscription SKUs and everything else to in-app SKUs.
     */
    public static enum ProductPricesType {
        PUBS,
        SUBS
    }
    
    private BillingStorePersistenceProvider persistenceProvider;
    
    private IBillingStoreImpl mImpl;

    public BillingStore(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
        persistenceProvider = new BillingStorePersistenceProvider();
        // The string resource must be exactly "google-play" or "samsung-store", and the comparison
        // is case-sensitive.
        String specifier = ApplicationManager.getInstance().getApplicationContext().getString(R.string.billing_store_impl);
        if (specifier.equals("google-play")) {
            mImpl = new GooglePlayBillingStoreImpl();
        } else if (specifier.equals("samsung-store")) {
            mImpl = new SamsungBillingStoreImpl();
        }
        // The store and its implementation share this one provider instance, so purchases the
        // implementation records are visible through getPersistenceProvider().
        mImpl.setPersistenceProvider(persistenceProvider);
    }

    public BillingStorePersistenceProvider getPersistenceProvider() {
        return persistenceProvider;
    }

    public void launchPurchaseFlowForPublication(Publication publication, CompletionHandler completion) {
        mImpl.launchPurchaseFlowForPublication(publication, completion);
    }

    public void launchPurchaseFlowForSubscription(Subscription subscription, CompletionHandler completion) {
        mImpl.launchPurchaseFlowForSubscription(subscription, completion);
    }
    
    public void updateProductPrices(List<String> productIDs, ProductPricesType ptype,
                                    CompletionHandler completionHandler) {
        mImpl.updateProductPrices(productIDs, ptype, completionHandler);
    }

    /**
     * This method will cause the existing purchases to be processed by the billing store.
     * @param completion
     */
    public void restorePurchases(CompletionHandler completion) {
        mImpl.restorePurchases(completion);
    }

    /**
     * This interface can be used to execute some bit of code upon completion
     * of an asynchronous billing method, for example purchasing a publication.
     */
    public interface ICompletionHandler {
        public abstract void onSuccess();
        /**
         * Price updates report this form, with the number of product details returned. Purchases
         * and restores report the no-argument form.
         */
        public abstract void onSuccess(int updatedProductCount);
        public abstract void onFailure();
    }

    /**
     * A default null completion handler for ignoring completions
     */
    public static class CompletionHandler implements ICompletionHandler {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onSuccess(int updatedProductCount) {

        }

        @Override
        public void onFailure() {

        }
    }
}
