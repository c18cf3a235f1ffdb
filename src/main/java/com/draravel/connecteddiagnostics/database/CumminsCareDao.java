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

/**
 * DAO for the CumminsCare support-country table. count and update return null. Every call shares
 * the response field, so calls on one instance must not overlap.
 */
public class CumminsCareDao extends BaseDataAccess {

    ServiceResponse response;

    public CumminsCareDao() {

    }

    /**
     * When the cursor has no rows, status stays -1 and supportCountry stays null.
     */
    public ServiceResponse parseCumminsCareCursor(Cursor cursor,SQLiteDatabase db) {

        SupportCountry suppCountry = null;
        response = new ServiceResponse();
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        if (cursor != null) {
            List<SupportCountry> list = new ArrayList<>();

            // Each setter below reads the index stored for its matching column string. The
            // variable names do not follow the columns, so go by the strings.
            int countryCodeCount = cursor.getColumnIndex("CountryCode");
            int countryNameCount = cursor.getColumnIndex("CountryName");
            int tollFreeCount = cursor.getColumnIndex("TollFreeDispTxt");
            int tollFreePhoneNumberCount = cursor.getColumnIndex("TollFreePhoneWord");
            int tollFreecodeCount = cursor.getColumnIndex("TollFreePhoneNumber");
            int dirDialCount = cursor.getColumnIndex("DirectDialDispTxt");
            int phoneNumFn = cursor.getColumnIndex("DirectDialPhoneNumber");
            int phNumFn = cursor.getColumnIndex("DirectDialPhoneWord");

            // Only the first row is read
            if (cursor.moveToNext()) {
                suppCountry = new SupportCountry();
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

                try {

                    // If a read throws, the later fields stay null, but the object is still
                    // returned.
                    suppCountry.setCountryCode(cursor.getString(countryCodeCount));
                    suppCountry.setCountryName(cursor.getString(countryNameCount));
                    suppCountry.setTollFreeDispTxt(cursor.getString(tollFreeCount));
                    suppCountry.setTollFreePhoneNumber(cursor.getString(tollFreecodeCount));
                    suppCountry.setTollFreePhoneWord(cursor.getString(tollFreePhoneNumberCount));
                    suppCountry.setDirectDialDispTxt(cursor.getString(dirDialCount));
                    suppCountry.setDirectDialPhoneNumber(cursor.getString(phoneNumFn));
                    suppCountry.setDirectDialPhoneWord(cursor.getString(phNumFn));

                } catch (Exception ex) {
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
        // If queryRows returns null, the method returns whatever response an earlier call left in
        // the field, or null.
        if (cursor != null) {
            response = parseCumminsCareCursor(cursor, database);
            cursor.close();
        }
        return response;

    }

    @Override
    public ServiceResponse insert(String serviceName, DatabaseRequest request, SQLiteDatabase database) {
        try {
            database.beginTransactionNonExclusive();
            response = new ServiceResponse();
            // A payload that is not a SupportInfo throws here and is reported as Failure.
            SupportInfo supportInfo = (SupportInfo) request.getPayload();

            insertCumminsCare(database, supportInfo, request);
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
        // Bind positions follow this column list, where each PhoneWord comes before its
        // PhoneNumber. Keep the bindString indices in step with it.
        String stmt = "Insert" + "  " + "or replace into" + " " + "CumminsCare" + " "
                + "( " + "CountryCode,CountryName,TollFreeDispTxt,TollFreePhoneWord,"
                + "TollFreePhoneNumber,DirectDialDispTxt,DirectDialPhoneWord,"
                + "DirectDialPhoneNumber" + " )" + " " + "values" + "(" + "?" + "," + "?" + ","
                + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + "," + "?" + ")";
        // One compiled statement is reused, running one insert or replace per SupportCountry.
        SQLiteStatement compiledStatement = db.compileStatement(stmt);
        if (supportInfo != null) {
            // A null list throws here, and insert reports Failure.
            for (SupportCountry list : supportInfo.getCumminsSupportInfoList()) {
                compiledStatement.clearBindings();
                if (list.getCountryCode() != null)
                    compiledStatement.bindString(1, list.getCountryCode());

                if (list.getCountryName() != null)
                    compiledStatement.bindString(2, list.getCountryName());

                if (list.getTollFreeDispTxt() != null)
                    compiledStatement.bindString(3, list.getTollFreeDispTxt());

                if (list.getTollFreePhoneWord() != null)
                    compiledStatement.bindString(4, list.getTollFreePhoneWord());

                if (list.getTollFreePhoneNumber() != null)
                    compiledStatement.bindString(5, list.getTollFreePhoneNumber());

                if (list.getDirectDialDispTxt() != null)
                    compiledStatement.bindString(6, list.getDirectDialDispTxt());

                if (list.getDirectDialPhoneWord() != null)
                    compiledStatement.bindString(7, list.getDirectDialPhoneWord());

                if (list.getDirectDialPhoneNumber() != null)
                    compiledStatement.bindString(8, list.getDirectDialPhoneNumber());


                compiledStatement.executeInsert();
            }
        }
        // Status is 200 even when supportInfo is null and nothing was inserted.
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
        compiledStatement.clearBindings();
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
    public ServiceResponse delete(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        database.beginTransaction();
        long countOfDeletedRows = 0;
        response = new ServiceResponse();
        try {
            countOfDeletedRows = deleteRows(serviceName, request.getWhereClause(),
                    request.getWhereArgs(), database);
            ReportUtils.logMessage(countOfDeletedRows + " Rows deleted");

        } catch (Exception ex) {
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
