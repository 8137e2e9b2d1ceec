/*
 * Contract for the app-wide manager: entity provider plus startup, sync and
 * notification-permission hooks.
 */
package com.brisanor.android.cmn.interfaces;

import android.app.Activity;
import android.content.Context;

public interface ICpgManager extends IAbstractEntityProvider
{
    void performSync();
    void onCreate(Context context);
    void handleNotificationPermission(Activity activity);
}
