/*
 * Acts as the app-wide entity provider: it keeps the application context given to onCreate, lazily
 * opens one private preferences file, and creates entities on demand by reflection, passing itself
 * as their provider and caching one instance per requested class. Subclasses supply the
 * application type migration manager, which is built once from those preferences. Helpers ask for
 * the notification permission, create the default notification channel and send a registration
 * token to the backend. onCreate must run first: the preferences need the context, and without it
 * the channel is skipped with a warning.
 */
package com.brisanor.android.cmn.managers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brisanor.android.cmn.fulltextsearch.TextSearchContentProvider;
import com.brisanor.android.cmn.interfaces.IAbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.RegisterForGCMNotificationsNetworkRequest;
import com.brisanor.android.cmn.utils.NotificationSupport;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public abstract class AbstractCpgManager implements IAbstractEntityProvider {
    private static final String PREFERENCES_NAME = "ApplicationPreferences";
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default_channel_id";

    private Context mContext;
    private SharedPreferences mPrefs;
    private ApplicationTypeMigrationManager mApplicationTypeMigrationManager;

    /**
     * Maps each requested class to the one entity made for it; a lookup can also be answered by an
     * entity stored under a direct subclass of the requested type.
     */
    private HashMap<Class<?>, IAbstractEntity> entities = new HashMap<>();

    public Context getApplicationContext()
    {
        return mContext;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Opened on first use; calling this before onCreate fails because the context is still
        // null.
        if (mPrefs == null)
        {
            mPrefs = getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    protected ApplicationTypeMigrationManager runApplicationTypeMigration()
    {
        if (mApplicationTypeMigrationManager == null)
        {
            // Built by the subclass on the first call and reused afterwards.
            mApplicationTypeMigrationManager = instantiateApplicationTypeManager(getSharedPreferences());
        }
        return mApplicationTypeMigrationManager;
    }

    public void onCreate(Context context)
    {
        mContext = context;
        // Stores the package name in a static field of the content provider, which stays unset
        // until this runs.
        TextSearchContentProvider.PACKAGE_NAME = context.getPackageName();
    }

    protected abstract ApplicationTypeMigrationManager instantiateApplicationTypeManager(SharedPreferences prefs);

    /**
     * Checks the cache first, then builds by reflection; a failed build returns null and is not
     * cached, so the next call tries again.
     */
    @Override
    public <T extends IAbstractEntity> T getEntity(Class<T> clazz) {
        T entity = findEntity(clazz);

        if (entity == null)
        {
            entity = populateEntity(clazz);

            if (entity != null)
            {
                entities.put(clazz, entity);
            }
        }

        return entity;
    }

    public void handleNotificationPermission(Activity activity) {
        // The runtime notification permission exists only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_DENIED) {
                // The request is made only when the permission is denied and no rationale is due;
                // the answer reaches the activity with POST_NOTIFICATION_PERMISSION_REQUEST_CODE.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NotificationSupport.POST_NOTIFICATION_PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    private <T extends IAbstractEntity> T findEntity(Class<T> clazz)
    {
        IAbstractEntity entity = entities.get(clazz);
        if (entity == null)
        {
            // Fall back to an entity registered under a subclass of the requested type
            for (IAbstractEntity e : entities.values())
            {
                // Only a class whose direct superclass is the requested one counts; if several
                // match, whichever the HashMap iteration visits last is returned.
                if (clazz == e.getClass().getSuperclass())
                {
                    entity = e;
                }
            }
        }

        return (T) entity;
    }

    private <T extends IAbstractEntity> T populateEntity(Class<T> clazz)
    {
        T entity = null;

        // The entity class must declare a constructor taking exactly one IAbstractEntityProvider,
        // and this manager is passed to it.
        Class<?>[] constructorArgs = new Class[1];
        constructorArgs[0] = IAbstractEntityProvider.class;

        try
        {
            Constructor constructor = clazz.getDeclaredConstructor(constructorArgs);
            entity = (T) constructor.newInstance(this);
        }
        catch (Exception e)
        {
            // Any reflection failure, such as a missing constructor or one that throws, is printed
            // and yields null.
            e.printStackTrace();
        }

        return entity;
    }


    protected void registerDefaultNotificationChannel() {
        if (mContext != null) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // the check below makes sense only with Android O and newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notifications must name DEFAULT_NOTIFICATION_CHANNEL_ID to be posted on this
                // channel.
                NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                // The pattern alternates wait and vibrate times in milliseconds: no delay, 1000
                // on, 500 off, 1000 on.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            Log.w(AbstractCpgManager.class.getSimpleName(), "Cannot register default notification channel, because context is null");
        }
    }

    protected void sendRegistrationTokenToBackend(String token) {
        RegisterForGCMNotificationsNetworkRequest registerRequest = new RegisterForGCMNotificationsNetworkRequest(token);
        registerRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }
}
