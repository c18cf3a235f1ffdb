/*
 * Stores and reads per-country contact numbers. Query maps the first row of the result to a
 * SupportCountry, insert writes every country in a SupportInfo payload with one compiled INSERT OR
 * REPLACE, and delete removes rows by the request's clause and arguments. Insert runs in a
 * non-exclusive transaction that is marked successful only after the whole batch is written, so a
 * throw part-way rolls back every row of that call. Query, insert and delete each replace the
 * shared response field, and the insert helper writes its status into it; count and update return
 * null.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.SupportCountry;
import com.draravel.connecteddiagnostics.model.SupportInfo;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

public class CumminsCareDao extends BaseDataAccess {

    ServiceResponse response;

    public CumminsCareDao() {

    }

    public ServiceResponse parseCumminsCareCursor(Cursor cursor,SQLiteDatabase db) {

        SupportCountry suppCountry = null;
        response = new ServiceResponse();
        // Status -1 means no row was found and becomes 200 only when a first row exists;
        // suppCountry stays null otherwise, so an empty or null cursor gives null data.
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        if (cursor != null) {
            List<SupportCountry> list = new ArrayList<>();

            // Each setter below reads the index stored for its matching column string.
            int countryCodeIndex = cursor.getColumnIndex("CountryCode");
            int countryNameIndex = cursor.getColumnIndex("CountryName");
            int tollFreeDispTxtIndex = cursor.getColumnIndex("TollFreeDispTxt");
            int tollFreePhoneWordIndex = cursor.getColumnIndex("TollFreePhoneWord");
            int tollFreePhoneNumberIndex = cursor.getColumnIndex("TollFreePhoneNumber");
            int directDialDispTxtIndex = cursor.getColumnIndex("DirectDialDispTxt");
            int directDialPhoneNumberIndex = cursor.getColumnIndex("DirectDialPhoneNumber");
            int directDialPhoneWordIndex = cursor.getColumnIndex("DirectDialPhoneWord");

            // Only the first row is read
            if (cursor.moveToNext()) {
                // Extra rows are ignored: if three countries match, only the first one in cursor
                // order is returned.
                suppCountry = new SupportCountry();
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

                try {

                    suppCountry.setCountryCode(cursor.getString(countryCodeIndex));
                    suppCountry.setCountryName(cursor.getString(countryNameIndex));
                    suppCountry.setTollFreeDispTxt(cursor.getString(tollFreeDispTxtIndex));
                    suppCountry.setTollFreePhoneNumber(cursor.getString(tollFreePhoneNumberIndex));
                    suppCountry.setTollFreePhoneWord(cursor.getString(tollFreePhoneWordIndex));
                    suppCountry.setDirectDialDispTxt(cursor.getString(directDialDispTxtIndex));
                    suppCountry.setDirectDialPhoneNumber(cursor.getString(directDialPhoneNumberIndex));
                    suppCountry.setDirectDialPhoneWord(cursor.getString(directDialPhoneWordIndex));

                } catch (Exception ex) {
                    // The partly filled SupportCountry is still returned after a failure, with
                    // only the fields read before the throw.
                    ReportUtils.logMessagePair("MCD", ex.getMessage());
                }


            }

        }
        response.setData(suppCountry);
        return response;
    }

    @Override
    public ServiceResponse query(SQLiteDatabase database, String serviceName, DatabaseRequest request) {

        Cursor cursor = queryRows(request.getTable(),
                request.getWhereArgs(), database);
        if (cursor != null) {
            response = parseCumminsCareCursor(cursor, database);
            cursor.close();
        }
        // With a null cursor the field is returned unchanged, so the caller gets whatever the
        // previous call on this instance left there, or null on a new instance.
        return response;

    }

    @Override
    public ServiceResponse insert(String serviceName, DatabaseRequest request, SQLiteDatabase database) {
        try {
            database.beginTransactionNonExclusive();
            // Created before the helper, which sets the success status on this field.
            response = new ServiceResponse();
            // A payload that is not a SupportInfo throws ClassCastException, which is caught below
            // as status -1, and the transaction rolls back.
            SupportInfo supportInfo = (SupportInfo) request.getPayload();

            insertCumminsCare(database, supportInfo, request);
            // Placed after the helper, so any throw inside the loop skips it and endTransaction
            // rolls back the rows already inserted in this call.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ReportUtils.logMessagePair("MCD", ex.getMessage());
            response.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
        } finally {
            database.endTransaction();
        }

        return response;
    }

    public void insertCumminsCare(SQLiteDatabase db, SupportInfo supportInfo,
                                  DatabaseRequest request) {
        // Column order here puts TollFreePhoneWord before TollFreePhoneNumber and
        // DirectDialPhoneWord before DirectDialPhoneNumber; the bind indexes below follow this
        // order, not the order in which the parser reads the fields.
        String stmt = "Insert" + "  " + "or replace into" + " " + "CumminsCare" + " "
                + "( " + "CountryCode,CountryName,TollFreeDispTxt,TollFreePhoneWord,"
                + "TollFreePhoneNumber,DirectDialDispTxt,DirectDialPhoneWord,"
                + "DirectDialPhoneNumber" + " )" + " " + "values" + "(" + "?" + "," + "?" + ","
                + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ")";
        // Compiled once and reused for every country in the payload.
        SQLiteStatement compiledStatement = db.compileStatement(stmt);
        if (supportInfo != null) {
            for (SupportCountry country : supportInfo.getCumminsSupportInfoList()) {
                // Cleared for each country so a null field is inserted as NULL instead of keeping
                // the previous country's value; for example, if one country has a phone word and
                // the next has none, the next would otherwise reuse the first one's word.
                compiledStatement.clearBindings();
                if (country.getCountryCode() != null)
                    compiledStatement.bindString(1, country.getCountryCode());

                if (country.getCountryName() != null)
                    compiledStatement.bindString(2, country.getCountryName());

                if (country.getTollFreeDispTxt() != null)
                    compiledStatement.bindString(3, country.getTollFreeDispTxt());

                if (country.getTollFreePhoneWord() != null)
                    compiledStatement.bindString(4, country.getTollFreePhoneWord());

                if (country.getTollFreePhoneNumber() != null)
                    compiledStatement.bindString(5, country.getTollFreePhoneNumber());

                if (country.getDirectDialDispTxt() != null)
                    compiledStatement.bindString(6, country.getDirectDialDispTxt());

                if (country.getDirectDialPhoneWord() != null)
                    compiledStatement.bindString(7, country.getDirectDialPhoneWord());

                if (country.getDirectDialPhoneNumber() != null)
                    compiledStatement.bindString(8, country.getDirectDialPhoneNumber());


                // The returned row id is not checked, so the status set after the loop is 200
                // whenever the loop completes.
                compiledStatement.executeInsert();
            }
        }
        // Also reached with a null payload, which gives 200 with nothing written.
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
        compiledStatement.clearBindings();
    }

    @Override
    public ServiceResponse count(SQLiteDatabase database, String serviceName) {
        // Returns null, so callers get no count response.
        return null;
    }

    @Override
    public ServiceResponse update(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        // Returns null without touching the database.
        return null;
    }

    @Override
    public ServiceResponse delete(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        database.beginTransaction();
        long countOfDeletedRows = 0;
        response = new ServiceResponse();
        try {
            // The clause and arguments come from the request and are passed with serviceName to
            // BaseDataAccess.deleteRows.
            countOfDeletedRows = deleteRows(serviceName, request.getWhereClause(),
                    request.getWhereArgs(), database);
            ReportUtils.logMessage(countOfDeletedRows + " Rows deleted");

        } catch (Exception ex) {
            // On a throw the method returns here with status -1; the finally block still runs
            // before the return.
            response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return response;
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        // Reached only when the delete did not throw; a failed delete has returned -1 above.
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));


        return response;
    }
}
