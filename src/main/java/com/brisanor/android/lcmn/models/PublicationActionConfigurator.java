package com.brisanor.android.lcmn.models;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

/**
 * Tells what can be done with a publication: its download state first, then whether it is
 * free, bought, covered by a subscription or for sale.
 */
public class PublicationActionConfigurator {

    /**
     * Results of configure. A download state outranks any ownership state.
     */
    public enum PublicationAction {
        DELETING,
        FINISHED,
        DOWNLOADING_OR_UNPACKING,
        WAITING,
        IS_FREE,
        IS_PURCHASED,
        DOWNLOAD_VIA_SUBSCRIPTIONS,
        IS_SANDBOX_UNAVAILABLE_PRICE,
        IS_SANDBOX_WITH_PRICE,
        FOR_SALE
    }

    /**
     * A publication being deleted, downloaded, unpacked, waiting or finished reports that state
     * even when it is also free or bought. Only other download states reach the checks below.
     */
    public static PublicationAction configure(Publication publication) {
        switch (publication.getDownloadStateEnum()) {
            case DELETING:
                return PublicationAction.DELETING;
            case FINISHED:
                return PublicationAction.FINISHED;
            case DOWNLOADING:
            case UNPACKING:
                return PublicationAction.DOWNLOADING_OR_UNPACKING;
            case WAITING:
                return PublicationAction.WAITING;
            default:
                break;
        }
        // Free is tested first, so a free issue is never looked up in the subscription store.
        if (publication.isFree()) {
            return PublicationAction.IS_FREE;
        }
        if (publication.getPurchaseTypeEnum() == PurchaseType.PURCHASED) {
            return PublicationAction.IS_PURCHASED;
        }
        // A subscription interval covering the issue's release date lets it be downloaded without
        // a purchase.
        if (LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                .getActiveSubscriptionIntervalForDate(publication.getReleaseDate()) != null) {
            return PublicationAction.DOWNLOAD_VIA_SUBSCRIPTIONS;
        }
        // The store's prices come with billing, which this build leaves out, so a sandbox build
        // has no price to show.
        if (ApplicationManager.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_sandbox)) {
            return PublicationAction.IS_SANDBOX_UNAVAILABLE_PRICE;
        }
        return PublicationAction.FOR_SALE;
    }

    /** Tells a sandbox build's tester that the store has no price for the issue. */
    public static AlertDialog.Builder priceUnavailableAlertSandboxForPublication(Publication publication) {
        return sandboxAlert(publication, R.string.Sandbox_PriceUnavailable_Body);
    }

    /** Tells a sandbox build's tester that the issue would be bought in the store. */
    public static AlertDialog.Builder sandboxPurchaseConfirmationAlertForPublication(Publication publication) {
        return sandboxAlert(publication, R.string.Sandbox_PurchaseConfirmation_Body);
    }

    private static AlertDialog.Builder sandboxAlert(Publication publication, int messageId) {
        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
        // The dialog is built on the current activity when there is one, and on the application
        // context only when there is none.
        Context context = activity != null ? activity : ApplicationManager.getInstance().getApplicationContext();
        // A null listener on OK just dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(publication.getName())
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null);
    }
}
