package com.draravel.connecteddiagnostics.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.SupportInfo;
import com.draravel.connecteddiagnostics.util.GsonHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the demo database, which demo mode reads instead of the service.
 */
public class LocalizedDatabaseManager {

    private static SQLiteDatabase database;

    private static LocalizedDatabaseManager instance;

    /**
     * The demo data file (res/raw/demo_data.json): the service's responses for the demo customer,
     * one list per table they are stored in.
     */
    private static class DemoData {
        ArrayList<EquipmentResponse> registeredEquipment;
        ArrayList<EquipmentResponse> equipmentInventory;
        ArrayList<Equipment> equipmentEngine;
        ArrayList<EquipmentDetail> diagnosticsDetails;
        ArrayList<SupportInfo> supportInfo;
    }

    private LocalizedDatabaseManager(Context context, String dir) {
        boolean isNew = !new File(dir, DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db").exists();
        database = DatabaseHelper.openDatabase(dir, DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db");
        if (isNew) {
            loadDemoData(context);
        }
    }

    /**
     * Opens the demo database file in dir on the first call, filling it with the demo data when
     * the file is new.
     */
    public static synchronized LocalizedDatabaseManager getInstance(Context context, String dir) {
        if (instance == null) {
            instance = new LocalizedDatabaseManager(context, dir);
        }
        return instance;
    }

    /**
     * Stores the demo data file through the DAOs' insert requests, as the controllers store the
     * service's responses, so the demo rows are hashed and encrypted as the app's own.
     */
    private static void loadDemoData(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.demo_data);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        DemoData data = (DemoData) GsonHelper.create().fromJson(scanner.next(), DemoData.class);
        scanner.close();
        insertAll("RegisteredEquipment", data.registeredEquipment);
        insertAll("EquipmentInventory", data.equipmentInventory);
        insertAll("EquipmentEngine", data.equipmentEngine);
        insertAll("DiagnosticsDetails", data.diagnosticsDetails);
        insertAll("CumminsCare", data.supportInfo);
        // The equipment DAOs key their rows to the signed-in customer; these rows belong to the
        // demo customer.
        String customer = EncryptionHelper.hashString(data.registeredEquipment.get(0).getCustomerId(), false);
        database.execSQL("UPDATE RegisteredEquipment SET CustomerReference = ?", new Object[]{customer});
        database.execSQL("UPDATE EquipmentInventory SET CustomerReference = ?", new Object[]{customer});
    }

    private static void insertAll(String table, List<?> payloads) {
        for (Object payload : payloads) {
            DatabaseHelper.execute(database, DatabaseRequestFactory.createRequest(table, "insert", payload, null, null, null));
        }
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
