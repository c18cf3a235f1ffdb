package com.draravel.connecteddiagnostics.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.base.LocalizedDatabaseManager;
import com.draravel.connecteddiagnostics.ui.LoadingActivity;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

/**
 * define an application level class
 */
public class MmApp extends Application {

    /**
     * This method is used to initialize the databases, default preferences and analytics
     *
     */
    private void initApp() {

        // Both managers receive the same directory string.
        String localDBPath = "//data////data//com.draravel.connecteddiagnostics//databases//";
        String encryptedDBPath = "//data////data//com.draravel.connecteddiagnostics//databases//";
        // intialize DB manager
        DatabaseManager.getInstance(this, localDBPath);
        //initialize localized DB manager
        LocalizedDatabaseManager.getInstance(this, encryptedDBPath);
        // apply default values to preferences
        if (!ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("sortBy"))) {
            // Defaults are written only when sortBy is blank; an existing sortBy keeps whatever
            // sortByType is already stored.
            PreferenceStore.putString("sortBy", "EQUIP_FAULT_OCCURRENCE_TIME");
            PreferenceStore.putString("sortByType", "DESC");
        }
        // initialize analytics module
        Analytics.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, after super.attachBaseContext, before code from secondary
        // dex files can run.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("MmApp", "Application launched sucessfully");
        // initialize the SDK library
        com.salesforce.androidsdk.b.a_2.a(
                getApplicationContext(), new CredentialKeyProvider(), LoadingActivity.class
        );
        // Preferences must be ready before initApp reads and writes them.
        PreferenceStore.init(getApplicationContext());
        // initialize local DB
        initApp();
    }
}
