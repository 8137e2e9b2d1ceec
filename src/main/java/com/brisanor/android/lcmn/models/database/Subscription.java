/*
 * Holds a subscription product and its type, synced from the server. Its date intervals live in
 * the SUBSCRIPTION_INTERVAL table, linked by recordId, and updateWithJSONObject rewrites them
 * whenever a record is applied. getIntervals reads them back through the session that
 * SubscriptionDao.attachEntity supplies, so it needs an attached instance.
 */
package com.brisanor.android.lcmn.models.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A subscription product; its intervals arrive inside its server record.
 */
public class Subscription extends BasicSyncEntity {

    private String productIdentifier;
    private Integer type;

    private transient DaoSession daoSession;

    public Subscription() {
    }

    public static String getSyncCollectionIdentifier() {
        return "subscriptions";
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public SubscriptionType getTypeEnum() {
        // Null stays null rather than mapping to a default; 0 gives MARKET, 1 gives PRINT, and any
        // other number throws ArrayIndexOutOfBoundsException.
        return type == null ? null : SubscriptionType.values()[type];
    }

    public void setTypeEnum(SubscriptionType typeEnum) {
        type = typeEnum == null ? null : typeEnum.ordinal();
    }

    public List<SubscriptionInterval> getIntervals() {
        // Queries on each call with no caching, and throws NullPointerException if no session has
        // been set.
        return daoSession.getSubscriptionIntervalDao().queryBuilder()
                .where(SubscriptionIntervalDao.Properties.SubscriptionRecordId.eq(recordId)).list();
    }

    /**
     * Also replaces the subscription's stored intervals with the record's "intervals".
     */
    @Override
    public boolean updateWithJSONObject(JSONObject json, DaoSession daoSession) {
        productIdentifier = optString(json, "product_identifier");
        // Only "print", in any case, gives PRINT; any other value, including a missing key that
        // optString turns into an empty string, gives MARKET.
        setTypeEnum("print".equalsIgnoreCase(json.optString("type")) ? SubscriptionType.PRINT : SubscriptionType.MARKET);
        if (!super.updateWithJSONObject(json, daoSession)) {
            // Fields set above stay changed on this object, but the stored intervals are left
            // alone.
            return false;
        }
        SubscriptionIntervalDao intervalDao = daoSession.getSubscriptionIntervalDao();
        // Runs after the superclass update, so it uses recordId as that call leaves it; old
        // intervals are deleted without detaching cached copies of them.
        intervalDao.queryBuilder().where(SubscriptionIntervalDao.Properties.SubscriptionRecordId.eq(recordId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        JSONArray intervals = json.optJSONArray("intervals");
        // A missing "intervals" array inserts nothing, which leaves the subscription with no
        // intervals.
        for (int i = 0; intervals != null && i < intervals.length(); i++) {
            JSONObject intervalRecord = intervals.optJSONObject(i);
            SubscriptionInterval interval = new SubscriptionInterval();
            interval.setSubscriptionRecordId(recordId);
            interval.setStartDate(optDate(intervalRecord, "start"));
            interval.setEndDate(optDate(intervalRecord, "end"));
            intervalDao.insert(interval);
        }
        return true;
    }
}
