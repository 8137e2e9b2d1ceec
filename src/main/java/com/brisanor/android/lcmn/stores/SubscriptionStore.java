/*
 * Looks up and removes subscription data through the library's shared DaoSession, obtained from
 * LibraryPersistentStore on every call. Date lookups compare millisecond timestamps against the
 * stored interval bounds. Deletion walks the market subscriptions and removes each one's intervals
 * before the subscription row itself.
 */
package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionDao;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.models.database.SubscriptionIntervalDao;
import com.brisanor.android.lcmn.models.database.SubscriptionType;

import java.util.Date;

/**
 * Queries of the stored subscriptions.
 */
public class SubscriptionStore extends AbstractEntity {

    public SubscriptionStore(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    protected DaoSession getSession() {
        return entityProvider.getEntity(LibraryPersistentStore.class).getWritableSession();
    }

    /** The interval that covers the date, or null when no subscription covers it. */
    public SubscriptionInterval getActiveSubscriptionIntervalForDate(Date date) {
        if (date == null) {
            return null;
        }
        // Both bounds are inclusive: an interval from 1,000 to 2,000 ms covers a date at exactly
        // 1,000 or 2,000. If intervals overlap, the limit of one returns just one of them instead
        // of letting unique() see several.
        return getSession().getSubscriptionIntervalDao().queryBuilder().where(
                SubscriptionIntervalDao.Properties.StartDate.le(date.getTime()),
                SubscriptionIntervalDao.Properties.EndDate.ge(date.getTime())).limit(1).unique();
    }

    /** Deletes the subscriptions bought through the app store with their intervals. */
    public void deleteAllMarketSubscriptions() {
        DaoSession session = getSession();
        // The type is stored as an enum ordinal, so MARKET is matched by its ordinal. Each
        // subscription's intervals are deleted in one transaction before the subscription, so none
        // are left behind without their owner row.
        for (Subscription subscription : session.getSubscriptionDao().queryBuilder()
                .where(SubscriptionDao.Properties.Type.eq(SubscriptionType.MARKET.ordinal())).list()) {
            session.getSubscriptionIntervalDao().deleteInTx(subscription.getIntervals());
            session.getSubscriptionDao().delete(subscription);
        }
    }
}
