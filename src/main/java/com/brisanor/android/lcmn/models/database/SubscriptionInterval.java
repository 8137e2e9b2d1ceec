/*
 * Holds one start and end date pair for a subscription, linked by the subscription's record id
 * rather than its _id. Subscription.updateWithJSONObject creates these, and getSubscription looks
 * up the owner through the session the DAO supplies.
 */
package com.brisanor.android.lcmn.models.database;

import java.util.Date;

/**
 * A period during which a subscription covers the publications released in it.
 */
public class SubscriptionInterval {

    private Long id;
    private long subscriptionRecordId;
    private Date startDate;
    private Date endDate;

    private transient DaoSession daoSession;

    public SubscriptionInterval() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSubscriptionRecordId() {
        return subscriptionRecordId;
    }

    public void setSubscriptionRecordId(long subscriptionRecordId) {
        this.subscriptionRecordId = subscriptionRecordId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Subscription getSubscription() {
        // Returns null when no subscription has this record id; limit(1) keeps unique() from
        // throwing if several share it. Throws NullPointerException without a session.
        return daoSession.getSubscriptionDao().queryBuilder()
                .where(SubscriptionDao.Properties.RecordId.eq(subscriptionRecordId)).limit(1).unique();
    }
}
