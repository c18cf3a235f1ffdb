/*
 * Query, insert, count and update return null without touching the database. Only delete acts,
 * calling SQLiteDatabase.delete directly on the serviceName table with the request's clause and
 * arguments instead of going through deleteRows.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;

public class EmptyDao extends BaseDataAccess {

    ServiceResponse response;

    public EmptyDao()
    {
    }

    @Override
    public ServiceResponse query(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        return null;
    }

    @Override
    public synchronized ServiceResponse insert(String serviceName, DatabaseRequest request, SQLiteDatabase database) {
       return null;
    }

    @Override
    public ServiceResponse count(SQLiteDatabase database, String serviceName) {
        return null;
    }

    @Override
    public ServiceResponse update(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        return null;
    }

    @Override
    public ServiceResponse delete(SQLiteDatabase database,String serviceName, DatabaseRequest request) {
        database.beginTransaction();
        long countOfDeletedRows = 0;
        response=new ServiceResponse();
        try {
            // A null where clause makes SQLiteDatabase.delete remove every row of the table.
            countOfDeletedRows = database.delete(serviceName, request.getWhereClause(),
                    request.getWhereArgs());

        } catch (Exception ex) {
            // Any throw returns here with status -1.
            response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return response;
        }
        finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Both branches set 200, so zero and non-zero deletions look the same to the caller.
        if(countOfDeletedRows==0){
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        } else
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

        return response;
    }
}
