package com.draravel.connecteddiagnostics.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.model.ServiceResponse;

/**
 * Holds the main database, the app's cache of service results.
 */
public class DatabaseManager {

    /**
     * The open main database, or null before getInstance and after resetInstance.
     */
    public static SQLiteDatabase database;

    private static DatabaseManager instance;

    private DatabaseManager(String dir) {
        database = DatabaseHelper.openDatabase(dir, DatabaseHelper.DATABASE_NAME_NEW);
    }

    /**
     * Opens the main database file in dir on the first call.
     */
    public static synchronized DatabaseManager getInstance(Context context, String dir) {
        if (instance == null) {
            instance = new DatabaseManager(dir);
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
     * Deletes every row of every table.
     */
    public static synchronized void clearAllTables() {
        if (database != null) {
            for (String table : DatabaseHelper.TABLES) {
                database.delete(table, null, null);
            }
        }
    }

    /**
     * Runs the request on the main database.
     */
    public static ServiceResponse execute(DatabaseRequest request) {
        return DatabaseHelper.execute(database, request);
    }
}
