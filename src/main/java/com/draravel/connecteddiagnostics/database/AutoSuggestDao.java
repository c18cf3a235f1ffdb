package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.model.AutoCompleteResult;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the AutoSuggest table of search inputs. Query turns each row into a StatusInfo
 * inside an AutoCompleteResult, insert writes one input stamped with the local time, update
 * rewrites the date and frequency of a matching input, count wraps countRows, and delete removes
 * rows by a built clause. Each method replaces the shared response field, and the private insert
 * helper sets its status on that field, so insert must create the field before calling the helper.
 */
public class AutoSuggestDao extends BaseDataAccess  {
    ServiceResponse response;

    private ServiceResponse parseAutoSuggestCursor(Cursor cursor, SQLiteDatabase db) {
        AutoCompleteResult autocompleteResult = null;
          response = new ServiceResponse();
        // Status stays -1 when the cursor has no rows, and the first row switches it to 200. An
        // empty cursor therefore returns -1 with an empty suggestion list; only a null cursor
        // leaves the data null.
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        if (cursor != null) {
            autocompleteResult = new AutoCompleteResult();
            ArrayList<StatusInfo> list = new ArrayList<StatusInfo>();
            // getColumnIndex gives -1 for a missing column, and a read that then throws is caught
            // below.
            int codeColumnIndex = cursor.getColumnIndex("SearchInput");
            int dateColumnIndex = cursor.getColumnIndex("SearchDate");
            int frequencyColumnIndex = cursor.getColumnIndex("SearchFrequency");
            while (cursor.moveToNext()) {
                StatusInfo statusInfo = new StatusInfo();
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {

                    if (cursor.getString(codeColumnIndex) != null) {
                        // Every occurrence of the string from
                        // ReportUtils.getSetOnlyOnceEncrypted() is removed from the stored input
                        // before it becomes the code.
                        statusInfo.setCode(cursor.getString(codeColumnIndex).replace(ReportUtils.getSetOnlyOnceEncrypted(),""));
                    }

                    // Frequency goes into text and date into label; update reads them back the
                    // same way, with label going to SearchDate and text to SearchFrequency.
                    statusInfo.setText(cursor.getString(frequencyColumnIndex));
                    statusInfo.setLabel(cursor.getString(dateColumnIndex));
                    statusInfo.setEnabled(true);

                } catch (Exception ex) {
                    // The StatusInfo is still added after a failure, holding only the fields set
                    // before the throw.
                    ReportUtils.logMessagePair("MCD", ex.getMessage());
                }
                list.add(statusInfo);

            }
            autocompleteResult.setSuggestions(list);
        }
        response.setData(autocompleteResult);
        return response;
    }


    private void insertAutoSuggest(SQLiteDatabase db , StatusInfo statusInfo, DatabaseRequest request) {

        // SQLite fills SearchDate with the current local time, and SearchFrequency is bound as
        // "1"; "or replace" swaps in the new row when it conflicts with an existing one instead of
        // failing.
        String stmt = "Insert" + "  " + "or replace into" + " " + "AutoSuggest" + " "
                + "( " + "SearchInput,SearchDate,SearchFrequency" + " )" + " " + "values" + "("
                + "?,datetime('now','localtime')" + "," + "?" + ")";
        SQLiteStatement compiledStatement = db.compileStatement(stmt);

        if (statusInfo != null) {

                // A null code or a null statusInfo leaves that parameter unbound, and SQLite
                // inserts it as NULL.
                if(statusInfo.getCode()!=null)
                    compiledStatement.bindString(1, statusInfo.getCode());
                compiledStatement.bindString(2, "1");
        }
        long recordId = compiledStatement.executeInsert();
        // executeInsert returns -1 when no row was written, and the status is then left as the
        // caller created it.
        if(recordId!=-1) {
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
        }
        compiledStatement.clearBindings();
    }

    @Override
    public ServiceResponse query(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        // The table comes from the request, not from serviceName, and is passed with the request's
        // whereArgs to BaseDataAccess.queryRows.
        Cursor cursor = queryRows(request.getTable(),
                request.getWhereArgs(), database);
        if (cursor != null) {
            response = parseAutoSuggestCursor(cursor, database);
            cursor.close();
            return response;
        }
        // A null cursor gives null rather than a failure response.
        return null;
    }

    @Override
    public ServiceResponse insert(String serviceName, DatabaseRequest request, SQLiteDatabase database) {

            try{
                database.beginTransactionNonExclusive();
                // Created before the helper runs, because the helper sets its status on this
                // field.
                response = new ServiceResponse();
                // A payload that is not a StatusInfo throws ClassCastException here, and the catch
                // turns it into status -1.
                StatusInfo payload = (StatusInfo) request.getPayload();

                insertAutoSuggest(database, payload, request);
            }
            catch (Exception ex){
                ReportUtils.logMessagePair("MCD", ex.getMessage());
                response.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
            }finally {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            return response;

    }

    @Override
    public ServiceResponse count(SQLiteDatabase database, String serviceName) {
        response = new ServiceResponse();
        // countRows is given serviceName, and status 200 is set whatever the count, including 0.
        long count = countRows(database, serviceName);
        AutoCompleteResult autoCompleteResult = new AutoCompleteResult();
        autoCompleteResult.setCount(count);
        response.setData(autoCompleteResult);
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        return response;
    }

    @Override
    public ServiceResponse update(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        database.beginTransactionNonExclusive();
        StatusInfo statusInfo;
        response = new ServiceResponse();
        try {
            statusInfo = (StatusInfo) request.getPayload();
            // Rows are matched where SearchInput equals the code; a null payload throws
            // NullPointerException, which becomes status -1.
            database.execSQL("UPDATE " + "AutoSuggest SET SearchDate = ? , SearchFrequency = ? WHERE (" + "SearchInput = ? )",
                    new Object[]{statusInfo.getLabel(), statusInfo.getText(), statusInfo.getCode()});
            ReportUtils.logMessagePair("MCD", " rows updated");
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data updated successfully "));
        }
                catch (Exception ex){
                    ReportUtils.logMessagePair("MCD", ex.getMessage());
                    response.setStatus(new ResponseStatus(-1, "Failure", "Update to db failed "));
                }finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
        return response;
    }

    @Override
    public ServiceResponse delete(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        // Uses an exclusive transaction, unlike the non-exclusive ones in insert and update.
        database.beginTransaction();
        long countOfDeletedRows = 0;
        response = new ServiceResponse();
        try {
            // The where clause is the request's whereClause followed directly by its table string,
            // with no arguments bound; concatenation turns a null part into the text "null", so
            // two nulls give "nullnull".
            countOfDeletedRows = deleteRows(serviceName, request.getWhereClause()+request.getTable(),
                    null, database);

    } catch (Exception ex) {
        // A delete that throws returns at once with status -1.
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        return response;
    }
    finally {
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    // Both branches set the same 200 status, so the number of deleted rows is not reported.
    if(countOfDeletedRows==0){
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
    } else
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

    return response;
}
    }
