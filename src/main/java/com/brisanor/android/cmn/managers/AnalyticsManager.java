/*
 * Provides event logging for reading and media actions while leaving every call into the analytics
 * library to subclasses, which is why the tracker is held as a plain Object. onStartActivity
 * records the current activity as context and screen and sends a screen view. Each log method
 * builds a category, action and label map through the subclass's makeParams and passes it to
 * sendGoogleAnalyticsEvent. The tracker is built lazily from the subclass's key and analytics
 * instance, and each fetch re-applies the current screen name. Events are dropped while no context
 * is set or when no tracker can be made.
 */
package com.brisanor.android.cmn.managers;

import android.content.Context;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.ReaderActivity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;

import java.util.Map;

public abstract class AnalyticsManager extends AbstractEntity
{
    private static class GoogleAnalyticsContract
    {
        public static class Category
        {
            private static String PURCHASES = "purchases";
        }

        public static class Action
        {
            /**
             * The action sent with each event; the log methods use the issue title as the
             * category.
             */
            public static String READ = "read";
            public static String GALLERY_VIEW = "gallery_view";
            public static String IMAGE_SEQUENCE_MOVE = "image_sequence_move";
            public static String HYPERLINK_TAP = "hyperlink_tap";
            public static String VIDEO_PLAY = "video_play";
            public static String SOUND_PLAY = "sound_play";
            public static String SOCIAL_SHARING = "social_sharing";
            public static String PREVIEW = "preview";
            public static String SUBSCRIPTIONS = "subsriptions";
            public static String ISSUE_PURCHASE = "issue_purchase";
            public static String DOWNLOAD = "download";
            public static String PAGELINK_TAP = "pagelink_tap";
        }
    }

    public static String EVENT_NAME = "EventName";

    public static String EVENT_NAME_ISSUE_VIEW = "IssueView";
    public static String EVENT_NAME_PREVIEW_PAGES_VIEW = "PreviewPagesView";
    public static String EVENT_NAME_ISSUE_PURCHASE = "IssuePurchase";
    public static String EVENT_NAME_SUBSCRIPTION_PURCHASE = "SubscriptionPurchase";
    public static String EVENT_NAME_ISSUE_DOWNLOAD = "IssueDownload";
    public static String EVENT_NAME_PAGE_VIEW = "PageView";
    public static String EVENT_NAME_IMAGE_GALLERY_VIEW = "ImageGalleryView";
    public static String EVENT_NAME_IMAGE_SEQUENCE_VIEW = "ImageSequenceView";
    public static String EVENT_NAME_LINK_INVOKED = "LinkInvoked";
    public static String EVENT_NAME_VIDEO_PLAY = "VideoPlay";
    public static String EVENT_NAME_SOUND_PLAY = "SoundPlay";
    public static String EVENT_NAME_SOCIAL_SHARING = "SocialSharing";
    public static String KEY_ID = "id";
    public static String KEY_ISSUE_TITLE = "issue-title";
    public static String KEY_FULLSCREEN = "fullscreen";
    public static String KEY_PAGE_INDEX = "page_index";

    /**
     * Created once by getGoogleAnalyticsTracker and kept for the life of this manager; it stays
     * null until a usable key is available.
     */
    private Object tracker;
    private Context mContext;
    protected Context getContext() {
        return mContext;
    }
    /**
     * The last activity passed to onStartActivity; onStopActivity leaves it unchanged, so the
     * screen name stays that of the last started activity.
     */
    private Context mCurrentScreen;
    private String mFlurryKey;
    protected String getFlurryKey()
    {
        // A null answer from the subclass is asked for again on the next call, since null marks
        // "not loaded yet".
        if (mFlurryKey == null)
        {
            mFlurryKey = provideFlurryKey();
        }
        return mFlurryKey;
    }

    private String getScreenName(Context currentScreen)
    {
        // ReaderActivity reports as "Reader", other screens by their simple class name, and a null
        // screen as "Unknown".
        if (currentScreen != null)
        {
            // Get the screen name we want to send to the Analytics server
            String localClassName = currentScreen instanceof ReaderActivity ? "Reader" : currentScreen.getClass().getSimpleName();
            return localClassName;
        }
        return "Unknown";
    }

    protected abstract String provideFlurryKey();
    protected abstract String provideGAKey();
    protected abstract Object provideGoogleAnalytics(Context context);

    protected Object getGoogleAnalyticsTracker(Context context)
    {
        if (tracker == null && context != null)
        {
            String key;
            // A failing or empty key leaves the tracker unset and returns null, so a later call
            // tries again.
            try {
                key = provideGAKey();
            } catch (Exception e) {
                return null;
            }
            if (key == null || key.length() <= 0) {
                return null;
            }
            tracker = provideNewGoogleAnalyticsTracker(provideGoogleAnalytics(context), key);
            // The timeout and exception reporting are applied once, right after creation.
            setGoogleAnalyticsTrackerTimeout(tracker, 300);
            setGoogleAnalyticsExceptionReporting(tracker, true);
        }

        // Set the screen name on the tracker if needed
        if (mCurrentScreen != null)
        {
            // Runs on every fetch, so each event carries the screen last recorded by
            // onStartActivity.
            setGoogleAnalyticsScreenName(tracker, getScreenName(mCurrentScreen));
        }
        return tracker;
    }



    public AnalyticsManager(IAbstractEntityProvider delegate)
    {
        super(delegate);
    }

    protected abstract void setGoogleAnalyticsTrackerTimeout(Object tracker, int timeout);
    protected abstract Object provideNewGoogleAnalyticsTracker(Object googleAnalytics, String key);
    protected abstract void setGoogleAnalyticsExceptionReporting(Object tracker, boolean report);
    protected abstract void setGoogleAnalyticsScreenName(Object tracker, String name);

    public void onStartActivity(Context context)
    {
        // The context is kept for later events, and the screen view is sent at once.
        mContext = context;
        mCurrentScreen = context;
        sendGoogleAnalyticsScreenView(context);
    }

    public abstract void sendGoogleAnalyticsScreenView(Context context);

    public void onStopActivity(Context context)
    {
        // Keeps the stopping activity as context, so events logged after the stop still have one.
        mContext = context;
    }

    public void logPageView(String issueTitle, String issueId, int pageIndex, String fullscreen) {
        // The label joins the id and page: issue "42" on page 3 gives "42 | page 3".
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.READ, issueId + " | page " + pageIndex));
    }

    public void logImageGalleryView(String issueTitle, String issueId, int fromIndex, String fullscreen, boolean isObjectTablet) {
        // This label leads with the fullscreen string rather than the issue id: "yes" at index 2
        // gives "yes | page 2".
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.GALLERY_VIEW, fullscreen + " | page " + fromIndex));
    }

    public void logImageSequenceView(String issueTitle, String issueId, int fromIndex, String fullscreen, boolean isObjectTablet) {
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.IMAGE_SEQUENCE_MOVE, fullscreen + " | page " + fromIndex));
    }

    public void logLinkInvocation(String issueTitle, String issueId, int page, String link)
    {
        // The label is the link followed by its page, in the same "x | page n" form.
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.HYPERLINK_TAP, link + " | page " + page));
    }

    public void logVideoPlay(String issueTitle, String issueId, int page, String videoSourceUrl)
    {
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.VIDEO_PLAY, videoSourceUrl + " | page " + page));
    }

    public void logSoundPlay(String issueTitle, String issueId, int page, String soundSourceUrl)
    {
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.SOUND_PLAY, soundSourceUrl + " | page " + page));
    }

    public void logSocialSharing(String issueTitle, String issueId, String selectedPlatform)
    {
        // The label is only the chosen platform, with no page.
        sendGoogleAnalyticsEvent(makeParams(issueTitle, GoogleAnalyticsContract.Action.SOCIAL_SHARING, selectedPlatform));
    }

    protected abstract Map<String, String> makeParams(String category, String action, String label);
    protected abstract Map<String, String> makeParams(String category, String action, String label, long value);


    protected abstract Object makeBuilder(String category, String action, String label);
    protected abstract void googleAnalyticsTrackerSend(Object tracker, Map<String, String> params);
    /**
     * Events logged before the first onStartActivity or onStopActivity are discarded, because
     * there is no context yet.
     */
    private void sendGoogleAnalyticsEvent(Map<String, String> event) {
        if (mContext == null) {
            return;
        }
        // The tracker is fetched twice, and each fetch re-applies the screen name; a null tracker
        // skips sending.
        if (getGoogleAnalyticsTracker(mContext) != null) {
            googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(mContext), event);
        }
    }


}
