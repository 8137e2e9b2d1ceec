/*
 * Application-wide manager that prepares services when onCreate runs, in this order: logging, the
 * shared CoverpageNetworkRequest settings, hyperlink parsing, push-token registration, data
 * cleanup, the notification channel and type migration. getInstance lazily builds one shared
 * instance. The other methods reach stores and managers through getEntity: sync goes to
 * SyncManager, and automatic deletion to PublicationStore driven by a user preference. A
 * notification tied to a publication is cancelled by using that publication's id as the
 * notification id.
 */
package com.brisanor.android.lcmn;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.brisanor.android.cmn.interfaces.ICpgManager;
import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.managers.ApplicationTypeMigrationManager;
import com.brisanor.android.cmn.parsers.schema.CoverpageHyperlinkSchemaUriParser;
import com.brisanor.android.cmn.utils.DrawableUtil;
import com.brisanor.android.cmn.utils.LoggerConfigurator;
import com.brisanor.android.lcmn.enums.AutomaticDeleteValue;
import com.brisanor.android.lcmn.managers.SyncManager;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class LibraryCpgManager: class primarily for services lifecycle management
 */
public class LibraryCpgManager extends AbstractCpgManager implements ICpgManager {

    /**
     * Static and assigned only in onCreate after logging is configured, so startup and its token
     * callback need onCreate to have run first.
     */
    private static Logger logger;

    protected static ICpgManager instance = null;

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static ICpgManager getInstance() {
        if(instance == null){
            instance = new LibraryCpgManager();
        }

        return instance;
    }

    @Override
    public void performSync() {
        this.getEntity(SyncManager.class).performSync();
    }

    /**
     * Supplies no migration manager; what runApplicationTypeMigration then does is decided by the
     * base class.
     */
    @Override
    protected ApplicationTypeMigrationManager instantiateApplicationTypeManager(SharedPreferences sharedPreferences) {
        return null;
    }

    @Override
    public void onCreate(Context applicationContext) {
        // Runs first so that getApplicationContext works for the steps below.
        super.onCreate(applicationContext);

        // Logging is set up to write under a logs folder in the app's external files directory
        // before the logger is fetched.
        LoggerConfigurator.configure(getApplicationContext(), getApplicationContext().getExternalFilesDir(null) + File.separator + "logs" + File.separator);

        logger = LoggerFactory.getLogger(getClass());

        // ApplicationManager must hold the context before startup asks it whether the device is a
        // phone.
        ApplicationManager.getInstance().setApplicationContext(getApplicationContext());

        this.startup();
    }

    /**
     * Writes static fields of CoverpageNetworkRequest, so it has to finish before any request
     * reads them.
     */
    public void startup() {
        logger.info("Setting up basic app values for network request.");
        CoverpageNetworkRequest.BASE_URL = "https://content.publisher.example/";
        CoverpageNetworkRequest.APPLICATION_KEY = this.getApplicationContext().getResources().getString(R.string.cpg_application_key);
        CoverpageNetworkRequest.PACKAGE_NAME = this.getApplicationContext().getPackageName();
        CoverpageNetworkRequest.PLATFORM = ApplicationManager.getInstance().isPhone() ? "android_phone" : "android_pad";
        CoverpageNetworkRequest.DEVICE_IDENTIFIER = Device.getDeviceIdentifier();

        logger.info("NetworkRequest config: ");
        logger.info("BASE PATH: " + CoverpageNetworkRequest.BASE_URL);
        // Logs only whether the key is set, never the key itself.
        logger.info("APPLICATION KEY: " + (CoverpageNetworkRequest.APPLICATION_KEY != null ? "<set>" : "<not set>"));
        logger.info("PACKAGE NAME: " + CoverpageNetworkRequest.PACKAGE_NAME);
        logger.info("PLATFORM: " + CoverpageNetworkRequest.PLATFORM);
        logger.info("DEVICE IDENTIFIER: " + CoverpageNetworkRequest.DEVICE_IDENTIFIER);

        logger.info("Running initializers...");

        CoverpageHyperlinkSchemaUriParser.initialize();

        DrawableUtil.normalColor = this.getApplicationContext().getResources().getColor(R.color.action_bar_text_color);


        /*
        * Getting FCM registering token on startup, and (re-)sending it to the backend.
        * */
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        logger.warn("Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    logger.debug("FCM token retrieved upon startup, registering..");

                    sendRegistrationTokenToBackend(token);
                });

        logger.info("Deleting unnecessary data");

        ApplicationManager.getInstance().deleteUnnecessaryData();

        this.registerDefaultNotificationChannel();
        this.runApplicationTypeMigration();
    }

    public void performAutomaticDeletePublications() {
        // The preference stores the option as a numeric string with a default of "0"; a value that
        // is not a number makes Integer.valueOf throw NumberFormatException.
        AutomaticDeleteValue automaticDeleteOption = AutomaticDeleteValue
                .fromInt(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                        .getString(this.getApplicationContext().getResources().getString(R.string.automatic_delete_key), "0")));

        // A null from fromInt or the NONE option ends the method without touching any publication.
        if (automaticDeleteOption == null) {
            return;
        }

        if (automaticDeleteOption == AutomaticDeleteValue.NONE) {
            return;
        }

        List<Publication> publications = getInstance().getEntity(PublicationStore.class)
                .getAllPublicationsToAutomaticDelete(automaticDeleteOption);

        if (publications != null) {
            // Each listed publication has its stored files deleted; a null list means nothing is
            // deleted.
            for (Publication publication : publications) {
                this.getEntity(PublicationStore.class)
                        .deleteStoredFilesOfPublication(publication, null);
            }
        }
    }

    public void cancelNotificationRelevantToPublication(Publication relevantPublication) {
        // Remove notification of currently downloading file, if there was one
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The publication's id, narrowed to int, serves as the notification id, so the
        // notification must have been posted under that same id.
        notificationManager.cancel(relevantPublication.getId().intValue());
    }
}
