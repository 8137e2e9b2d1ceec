package com.brisanor.android.lcmn;

import android.app.Application;

/**
 * The application: starts the library's services.
 */
public class LibraryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so the manager is
        // set up before they use it.
        LibraryCpgManager.getInstance().onCreate(this);
    }
}
