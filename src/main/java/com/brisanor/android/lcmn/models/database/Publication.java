package com.brisanor.android.lcmn.models.database;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.models.PublicationDownloader;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;

/**
 * One issue of the magazine, with its download state.
 */
public class Publication extends BasicSyncEntity {

    private String name;
    private String productIdentifier;
    private int version;
    private int downloadedVersion;
    private Date releaseDate;
    private boolean free;
    private Integer downloadState;
    private Integer purchaseType;
    private String coverImageURL;
    private float coverAspectRatio;
    private String downloadUrl;

    private transient PublicationDao myDao;

    public Publication() {
    }

    public static String getSyncCollectionIdentifier() {
        return "publications";
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getPublicationDao() : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDownloadedVersion() {
        return downloadedVersion;
    }

    public void setDownloadedVersion(int downloadedVersion) {
        this.downloadedVersion = downloadedVersion;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public PublicationDownloadState getDownloadStateEnum() {
        return downloadState == null ? PublicationDownloadState.NONE : PublicationDownloadState.values()[downloadState];
    }

    public void setDownloadStateEnum(PublicationDownloadState state) {
        downloadState = state == null ? null : state.ordinal();
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    public PurchaseType getPurchaseTypeEnum() {
        return purchaseType == null ? PurchaseType.NONE : PurchaseType.values()[purchaseType];
    }

    public void setPurchaseTypeEnum(PurchaseType type) {
        purchaseType = type == null ? null : type.ordinal();
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public float getCoverAspectRatio() {
        return coverAspectRatio;
    }

    public void setCoverAspectRatio(float coverAspectRatio) {
        this.coverAspectRatio = coverAspectRatio;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The folder that the files unpack into. */
    public File getStorageRootFolder() {
        return new File(ApplicationManager.getInstance().getPublicationsDirPath(), productIdentifier);
    }

    /** The one downloader of this publication, shared by every view of it. */
    public PublicationDownloader getDownloader() {
        return PublicationDownloader.getDownloader(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public boolean updateWithJSONObject(JSONObject json, DaoSession daoSession) {
        name = optString(json, "name");
        productIdentifier = optString(json, "product_identifier");
        version = json.optInt("version");
        releaseDate = optDate(json, "release_date");
        free = json.optBoolean("free");
        coverImageURL = optString(json, "cover_image_url");
        coverAspectRatio = (float) json.optDouble("cover_aspect_ratio", 0.75);
        downloadUrl = optString(json, "download_url");
        return productIdentifier != null && super.updateWithJSONObject(json, daoSession);
    }
}
