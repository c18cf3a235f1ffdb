package com.draravel.connecteddiagnostics.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.model.ServiceResponse;

/**
 * Holds the demo database, which demo mode reads instead of the service.
 */
public class LocalizedDatabaseManager {

    private static SQLiteDatabase database;

    private static LocalizedDatabaseManager instance;

    private LocalizedDatabaseManager(String dir) {
        database = DatabaseHelper.openDatabase(dir, DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db");
    }

    /**
     * Opens the demo database file in dir on the first call.
     */
    public static synchronized LocalizedDatabaseManager getInstance(Context context, String dir) {
        if (instance == null) {
            instance = new LocalizedDatabaseManager(dir);
        }
        return instance;
    }

    /**
     * Closes the database, so the next getInstance opens the file again.
     */
    public static synchronized void resetInstance() {
        if (database != null) {
            database.close();
        }
        database = null;
        instance = null;
    }

    /**
     * Runs the request on the demo database.
     */
    public static ServiceResponse execute(DatabaseRequest request) {
        return DatabaseHelper.execute(database, request);
    }
}
