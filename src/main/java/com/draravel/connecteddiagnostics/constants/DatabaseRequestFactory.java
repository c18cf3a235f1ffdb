/*
 * Builds a DatabaseRequest in one call by passing each argument to its matching setter; the
 * context field is not set here, so it stays null unless a caller sets it afterwards.
 */
package com.draravel.connecteddiagnostics.constants;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;

public class DatabaseRequestFactory {

    /**
     * No argument is checked, so null values go straight into the request.
     */
    public static DatabaseRequest createRequest(String key, String identifier,
                                                Object payload, String table,
                                                String[] whereArgs, String whereClause) {
        DatabaseRequest request = new DatabaseRequest();
        request.setKey(key);
        request.setIdentifier(identifier);
        request.setTable(table);
        request.setWhereArgs(whereArgs);
        request.setPayload(payload);
        request.setWhereClause(whereClause);
        return request;
    }
}
