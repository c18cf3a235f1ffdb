package com.draravel.connecteddiagnostics.data.base;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.contract.DatabaseAccess;
import com.draravel.connecteddiagnostics.contract.DatabaseExecutor;

/**
 * Base of the DAOs: the row-level reads, deletes and counts they share.
 */
public abstract class BaseDataAccess implements DatabaseAccess, DatabaseExecutor {

    public BaseDataAccess() {
    }

    /**
     * Runs the given SELECT with its arguments.
     */
    protected Cursor queryRows(String sql, String[] selectionArgs, SQLiteDatabase db) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Deletes the rows of the table that match the where clause and returns how many went.
     */
    protected int deleteRows(String table, String whereClause, String[] whereArgs, SQLiteDatabase db) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Number of rows in the table.
     */
    protected long countRows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }
}
