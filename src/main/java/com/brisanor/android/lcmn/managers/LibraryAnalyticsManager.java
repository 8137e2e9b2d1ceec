/*
 * Supplies the library's analytics keys and adapts the base AnalyticsManager's untyped hooks to
 * the Google Analytics SDK, then offers event methods for previewing, reading, downloading and
 * buying publications. Keys come first from the stored application configuration and otherwise
 * from a string resource of the current context. The base class passes trackers and builders as
 * Object, so each hook checks for a Tracker or GoogleAnalytics instance and does nothing
 * otherwise. Each log method builds an event map through makeParams and sends it on the tracker
 * returned for getContext().
 */
package com.brisanor.android.lcmn.managers;

import android.content.Context;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.AnalyticsManager;
import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class LibraryAnalyticsManager extends AnalyticsManager {
	
    /**
     * These exact strings are what reach Google Analytics as event actions and categories.
     */
    private static class GoogleAnalyticsContract {
		
		public static class Action {
			public static String PREVIEW = "preview";
			public static String READ	 = "read";
			public static String DOWNLOAD  = "download";
			public static String SUBSCRIPTIONS = "subsriptions";
			public static String ISSUE_PURCHASE = "issue_purchase";
		}
		
		public static class Category {
			private static String PURCHASES = "purchases";
		}
		
	}
	
	
	public LibraryAnalyticsManager(IAbstractEntityProvider entityProvider) {
		super(entityProvider);
	}
	
	
	/*-----Provide keys for libarary---------------------------------*/
	
	@Override
	protected String provideFlurryKey() {
		// The stored configuration wins; the resource below is looked up only when it holds no
		// non-empty key, and a missing configuration is handled by the null check.
		ApplicationConfiguration appcfg = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
		if(appcfg != null) {
			if (appcfg.getFlurryKey()!= null && appcfg.getFlurryKey().length() > 0) {
				return appcfg.getFlurryKey();
			}
		}
		if(getContext() != null) {
			// A missing, non-string or empty flurryKey resource ends in null, meaning no key.
			Object o =  ResourcesUtil.getResource(getContext(), "flurryKey", ResourcesUtil.Type.STRING);
			if(o != null && (o instanceof String)) {
				String res = String.valueOf(o);
				if(res != null && res.length() > 0) {
					return res;
				}
			}
		}
		return null;
	}
	
	@Override
	protected String provideGAKey() {
		ApplicationConfiguration appcfg = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
		if(appcfg != null) {
			if (appcfg.getGaKey()!= null && appcfg.getGaKey().length() > 0) {
				return appcfg.getGaKey();
			}
		}
		if(getContext() != null) {
			Object o =  ResourcesUtil.getResource(getContext(), "ga_trackingId", ResourcesUtil.Type.STRING);
			if(o != null && (o instanceof String)) {
				// Unlike the Flurry lookup, any String found here is returned, even an empty one.
				return String.valueOf(o);
			}
		}
		return null;
	}
	
	
	/*-----Google analytics-------------------------------------------*/

	@Override
	protected Object provideGoogleAnalytics(Context context) {
		// Passing the application context ties the GoogleAnalytics instance to the application
		// rather than to the caller's context.
		return GoogleAnalytics.getInstance(context.getApplicationContext());
	}


	@Override
	protected Object provideNewGoogleAnalyticsTracker(Object googleAnalytics,
			String trackingId) {
		// A null or empty tracking id, or no GoogleAnalytics object, yields null instead of a
		// tracker.
		if(trackingId != null && trackingId.length() > 0 && googleAnalytics != null) {
			if(googleAnalytics instanceof GoogleAnalytics) {
				GoogleAnalytics ga = (GoogleAnalytics) googleAnalytics;
				if(ga != null) {
					return ga.newTracker(trackingId);
				}
			}
		}
		return null;
	}
	

	@Override
	protected void setGoogleAnalyticsTrackerTimeout(Object tracker, int timeout) {
		if(tracker != null) {
			// Anything that is not a Tracker is ignored, here and in the other tracker hooks
			// below.
			if(tracker instanceof Tracker) {
				((Tracker)tracker).setSessionTimeout(timeout);
			}
		}
	}


	@Override
	protected void setGoogleAnalyticsExceptionReporting(Object tracker,
			boolean enable) {
		if(tracker != null) {
			if(tracker instanceof Tracker) {
				((Tracker)tracker).enableExceptionReporting(enable);
			}
		}
	}


	@Override
	protected void setGoogleAnalyticsScreenName(Object tracker,
			String screenName) {
		if(tracker != null) {
			if(tracker instanceof Tracker) {
				((Tracker)tracker).setScreenName(screenName);
			}
		}
	}


	@Override
	protected void googleAnalyticsTrackerSend(Object tracker,
			Map<String, String> params) {
		if(tracker != null) {
			if(tracker instanceof Tracker) {
				((Tracker)tracker).send(params);
			}
		}
	}

	// Event tracking
	@Override
	protected Map<String, String> makeParams(String category,
			String action, String label) {
		// The cast relies on makeBuilder returning an EventBuilder; an override returning another
		// builder type would throw ClassCastException here.
		HitBuilders.EventBuilder builder = (HitBuilders.EventBuilder) makeBuilder(category, action, label);
		return builder.build();
	}

	@Override
	protected Map<String, String> makeParams(String category,
			String action, String label, long value) {
		HitBuilders.EventBuilder builder = (HitBuilders.EventBuilder) makeBuilder(category, action, label);
		builder.setValue(value);
		return builder.build();
	}
	

	@Override
	protected Object makeBuilder(String category, String action, String label) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder
		.setCategory(category)
		.setAction(action)
		.setLabel(label);
		return builder;
	}
	
	
	@Override
	public void sendGoogleAnalyticsScreenView(Context context) {
		Object tracker = getGoogleAnalyticsTracker(context);
		if(tracker != null) {
			if(tracker instanceof Tracker) {
				((Tracker)tracker).send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}
	
	/*-----Logging analytics methods---------------------------------*/
	
	public void logPreviewPageViewStart(String productIdentifier, String productVersion) {
		// The product identifier becomes the event category and the version the label, so each
		// product gets its own category.
		Map<String, String> params = makeParams(productIdentifier, GoogleAnalyticsContract.Action.PREVIEW, productVersion);
		googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(getContext()), params);
	}

	
	public void logIssuePurchases(String productIdentifier, String productDisplayName, Price price) {
		String label = null;
		// Example: name Atlas with price value 4.99 gives label Atlas|4.99; without a non-empty
		// price the label stays null and the name is not sent.
		if(price != null && price.getValue() != null && price.getValue().length() > 0) {
			label = productDisplayName + "|" + price.getValue();
		}
		Map<String, String> params = makeParams(GoogleAnalyticsContract.Category.PURCHASES, GoogleAnalyticsContract.Action.ISSUE_PURCHASE, label);
		googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(getContext()), params);
	}
	
	
	public void logSubscriptionPurchase(String productIdentifier, String productDisplayName, Price price) {
		String label = null;
		// Uses whichever parts exist: Atlas and 4.99 give Atlas 4.99, only the name gives Atlas,
		// only the price gives 4.99, neither gives null.
		if (productDisplayName != null && productDisplayName.length() > 0) {
			label = productDisplayName;
		}
		if(price != null && price.getValue() != null && price.getValue().length() > 0) {
			if (label != null) {
				label += " " + price.getValue();
			} else {
				label = price.getValue();
			}
		}
		Map<String, String> params = makeParams(GoogleAnalyticsContract.Category.PURCHASES, GoogleAnalyticsContract.Action.SUBSCRIPTIONS, label);
		googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(getContext()), params);
	}
	
	
	public void logPublicationDownload(String productIdentifier, String productVersion, PublicationDownloadState downloadState, String productDisplayName) {
		// Any state other than FINISHED, CANCELED or ERROR, null included, is reported as Unknown.
		String label = "Unknown";
		if(downloadState == PublicationDownloadState.FINISHED) {
			label = "Successfull";
		} else if (downloadState == PublicationDownloadState.CANCELED) {
			label = "Canceled";
		} else if (downloadState == PublicationDownloadState.ERROR) {
			label = "Failed";
		}
		Map<String, String> params = makeParams(productIdentifier, GoogleAnalyticsContract.Action.DOWNLOAD, label);
		googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(getContext()), params);
	}
	
	
	public void logIssueView(String productIdentifier, String productVersion) {
		// Same category and label scheme as the preview event, with the read action.
		Map<String, String> params = makeParams(productIdentifier, GoogleAnalyticsContract.Action.READ, productVersion);
		googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(getContext()), params);
	}

}
