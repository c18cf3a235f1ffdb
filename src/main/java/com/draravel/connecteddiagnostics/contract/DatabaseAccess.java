package com.draravel.connecteddiagnostics.contract;

import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.model.ServiceResponse;

/**
 * Contract interface for database service access operations.
 * Handles query, count, update, and delete operations.
 */
public interface DatabaseAccess {

    /**
     * Query data from the database.
     *
     * @param database The SQLiteDatabase instance to query from
     * @param serviceName The name/table of the service to query
     * @param request The database request containing query parameters
     * @return ServiceResponse containing the query results
     */
    ServiceResponse query(SQLiteDatabase database, String serviceName, DatabaseRequest request);

    /**
     * Get the count of records for a service.
     *
     * @param database The SQLiteDatabase instance
     * @param serviceName The name of the service/table
     * @return ServiceResponse containing the row count
     */
    ServiceResponse count(SQLiteDatabase database, String serviceName);

    /**
     * Update records in the database.
     *
     * @param database The SQLiteDatabase instance
     * @param serviceName The name of the service/table
     * @param request The database request containing update parameters
     * @return ServiceResponse containing the update result
     */
    ServiceResponse update(SQLiteDatabase database, String serviceName, DatabaseRequest request);

    /**
     * Delete records from the database.
     *
     * @param database The SQLiteDatabase instance
     * @param serviceName The name of the service/table
     * @param request The database request containing delete parameters
     * @return ServiceResponse containing the delete result
     */
    ServiceResponse delete(SQLiteDatabase database, String serviceName, DatabaseRequest request);

}
