/*
 * Stores and reads customer rows. Insert writes each Customer of a CustomerList with CustomerSK
 * and CustomerName encrypted by EncryptionHelper.encryptForStorage and UserName set to a hash of
 * the stored "unameupdated" preference, and query reverses the encryption with decryptForStorage
 * for name and id. Insert runs in a non-exclusive transaction that is committed only after the
 * whole batch succeeds, and the private helper writes its status into the shared response field,
 * which insert creates first. Delete passes the request's clause and arguments to deleteRows;
 * count and update return null.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.model.Customer;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomersDao extends BaseDataAccess {

    ServiceResponse response;

    private ServiceResponse parseCustomersCursor(Cursor cursor,SQLiteDatabase db) {
        CustomerList customerList = null;
        response = new ServiceResponse();
        // Status stays -1 until the first row; an empty cursor returns -1 with an empty customer
        // list, and a null cursor returns null data.
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        if (cursor != null) {
            customerList = new CustomerList();
            ArrayList<Customer> list = new ArrayList<Customer>();
            int userColumnIndex = cursor.getColumnIndex("UserName");
            int customerIdColumnIndex= cursor.getColumnIndex("CustomerSK");
            int customerNameColumnIndex = cursor.getColumnIndex("CustomerName");
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try{
                    // The name is decrypted before the id, so if the id fails to decrypt, the
                    // Customer is still added with only its name set.
                    customer.setCustomerName(EncryptionHelper.decryptForStorage(cursor.getString(customerNameColumnIndex)));
                    customer.setCustomerSk(EncryptionHelper.decryptForStorage(cursor.getString(customerIdColumnIndex)));

                }catch(Exception ex){
                    ReportUtils.logMessagePair("MCD", ex.getMessage());
                }
                list.add(customer);
            }
            customerList.setCustomerList(list);
        }
        response.setData(customerList);
        return response;
    }

    private void insertCustomers(SQLiteDatabase db, CustomerList list,
                                 DatabaseRequest request) {
        String stmt = "Insert" + "  " + "or replace into" + " " + "Customers" + " "
                + "( " + "UserName,CustomerSK,CustomerName" + " )" + " "
                + "values" + "(" + "?,?,?" + ")";
        SQLiteStatement compiledStatement = db.compileStatement(stmt);

        if (list != null) {
            for (Customer customer : list.getCustomerList()) {
                // Cleared for each customer so a null field is not filled with the previous
                // customer's value.
                compiledStatement.clearBindings();
                // The preference is read again for each customer and defaults to an empty string.
                if(PreferenceStore.getString("unameupdated","")!=null)
                    compiledStatement.bindString(1, EncryptionHelper.hashString(PreferenceStore.getString("unameupdated",""), false));
                // Stored values are encrypted, so only the parser's decryptForStorage gives
                // readable text back; a null id or name is left unbound and stored as NULL.
                if(customer.getCustomerSk() !=null)
                    compiledStatement.bindString(2, EncryptionHelper.encryptForStorage(customer.getCustomerSk()));
                if(customer.getCustomerName() !=null)
                    compiledStatement.bindString(3, EncryptionHelper.encryptForStorage(customer.getCustomerName()));

                // INSERT OR REPLACE means a row that conflicts with an existing one replaces it.
                compiledStatement.executeInsert();
            }
        }
        // Set once after the loop; a null list also ends here, with 200 and no rows written.
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
        compiledStatement.clearBindings();
    }


    @Override
    public ServiceResponse query(SQLiteDatabase database, String serviceName, DatabaseRequest request) {
        Cursor cursor = queryRows(request.getTable(),
                request.getWhereArgs(), database);
        if (cursor != null) {
            response = parseCustomersCursor(cursor, database);
            cursor.close();
            return response;
        }
        // A null cursor gives null rather than a failure response.
        return null;
    }

    @Override
    public ServiceResponse insert(String serviceName, DatabaseRequest request, SQLiteDatabase database){
            try{
                database.beginTransactionNonExclusive();
                response = new ServiceResponse();
                // A payload that is not a CustomerList throws ClassCastException, which is caught
                // as status -1, and the transaction rolls back.
                CustomerList payload = (CustomerList) request.getPayload();
                insertCustomers(database, payload, request);
                // Reached only if every customer was inserted; otherwise endTransaction rolls back
                // the whole batch.
                database.setTransactionSuccessful();
            }
            catch (Exception ex){
                ReportUtils.logMessagePair("MCD", ex.getMessage());
                response.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
            }finally {
                database.endTransaction();
            }
            return response;

    }

    @Override
    public ServiceResponse count(SQLiteDatabase database, String serviceName) {
        // Returns null without counting.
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
        try  {
            countOfDeletedRows= deleteRows(serviceName, request.getWhereClause(),
                    request.getWhereArgs(), database);
            ReportUtils.logMessage(countOfDeletedRows+" Rows deleted");

        } catch (Exception ex) {
            // On a throw the method returns here with status -1.
            response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return response;
        }
        finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Reached only when the delete did not throw; a failed delete has returned -1 above.
        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        return response;
    }
}
