/*
 * Saves equipment inventory rows and their engines to SQLite and reads them back, encrypting text
 * fields with EncryptionHelper.encryptForStorage and keying engine rows by a hash of the equipment
 * id. insert opens a transaction and calls insertInventory, which for each equipment clears that
 * equipment's stored engines and writes its one engine, or only flags it as multi-component when
 * it has several. query runs queryRows and passes the cursor to readInventory, which builds one
 * Equipment per row and fills its engines through loadEngines. The shared response field is
 * replaced at the start of readInventory, insert and delete, and the helpers write their status
 * into it, so they depend on one of those having run first.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

/** 
 *~-----------------------------------------------------------------------------
 * Data access for Equipment which is setup with Database interface
 *~-----------------------------------------------------------------------------
 *
 */
public class EquipmentDao extends BaseDataAccess {

    /**
     * Status holder shared by all calls on this instance; loadEngines and insertInventory call
     * setStatus on it without creating it, so calling them before readInventory or insert has
     * assigned it would throw a NullPointerException.
     */
    ServiceResponse response;


    /**
     * Selects the engine rows whose EquipmentId equals hashString(id, false), the same hash
     * insertEngine stores and deleteEngines matches on. It returns null when queryRows gives no
     * cursor, otherwise a list that may be empty; a row whose reading throws is logged and
     * skipped.
     */
    private ArrayList<Engine> loadEngines(Equipment equipment, SQLiteDatabase database) {
        ArrayList<Engine> engines = null;
        // The hash is concatenated into the SQL text, which is why queryRows gets null arguments.
        String query = "SELECT * FROM " + "EquipmentEngine" +
                " WHERE " + "EquipmentId" + " = '" + EncryptionHelper.hashString(equipment.getEquipmentId(), false) + "'";

        Cursor cursor = queryRows(query, null, database);
        if (cursor != null) {
            engines = new ArrayList<>();
            // Column positions are looked up once and reused for every row of the loop.
            int esnIndex = cursor.getColumnIndex("Esn");
            int severeprirorityIndex = cursor.getColumnIndex("SeverePriority");
            int engineStatusIndex = cursor.getColumnIndex("EngineStatus");
            int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            int derateValIndex = cursor.getColumnIndex("DerateValue1");
            int serviceNameIndex = cursor.getColumnIndex("ServiceModelName");
            int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            int shutdownDescIndex = cursor.getColumnIndex("ShutdownDescription");
            int occurrenceIndex = cursor.getColumnIndex("OccurrenceTime");
            int lastHeardTimeIndex = cursor.getColumnIndex("LastHeardTime");
            int engineNameIndex = cursor.getColumnIndex("EngineName");
            int componentTypeIndex = cursor.getColumnIndex("ComponentType");

            while (cursor.moveToNext()) {
                // Each engine row sets status 200, the same value readInventory already set for
                // the equipment row that led here.
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    Engine engine = new Engine();
                    engine.setMostSevereFaultPriority(cursor.getString(severeprirorityIndex));
                    // Decrypts the value insertEngine stored in Esn with encryptForStorage.
                    engine.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(esnIndex)));
                    engine.setEngineStatus(cursor.getString(engineStatusIndex));
                    engine.setDerateFlag(cursor.getString(derateFlagIndex));
                    engine.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    engine.setOccurrenceTime(cursor.getString(occurrenceIndex));
                    engine.setLastHeardTime(cursor.getString(lastHeardTimeIndex));
                    engine.setEngineName(EncryptionHelper.decryptForStorage(cursor.getString(engineNameIndex)));
                    // The derate description lives in DerateValue1, the column bound at position 2
                    // in insertEngine.
                    engine.setDerateDesc(EncryptionHelper.decryptForStorage(cursor.getString(derateValIndex)));
                    engine.setShutdownDesc(EncryptionHelper.decryptForStorage(cursor.getString(shutdownDescIndex)));
                    engine.setServiceModelName(EncryptionHelper.decryptForStorage(cursor.getString(serviceNameIndex)));
                    engine.setComponentType(cursor.getString(componentTypeIndex));
                    engines.add(engine);
                } catch (Exception e) {
                    ReportUtils.logMessage(e.getMessage());
                }
            }
            cursor.close();
        }
        return engines;
    }

    /**
     * Writes one engine row with insert or replace; bind positions are 1-based and follow the
     * column list. Positions 3, 4 and 10 are never bound and null getters leave their slot
     * unbound, so those columns receive SQL NULL.
     */
    private void insertEngine(SQLiteDatabase database, Engine engine, String equipmentId) {
        SQLiteStatement statement;
        StringBuilder query = new StringBuilder();
        query.append("Insert  or replace into ").append("EquipmentEngine")
                .append(" ( ").append("DerateFlag")
                .append(",").append("DerateValue1")
                .append(",").append("DerateValue2")
                .append(",").append("DerateValue3")
                .append(",").append("ServiceModelName")
                .append(",").append("ShutdownFlag")
                .append(",").append("ShutdownDescription")
                .append(",").append("EngineName")
                .append(",").append("SeverePriority")
                .append(",").append("ServiceLocatorUrl")
                .append(",").append("EquipmentId")
                .append(",").append("Esn")
                .append(",").append("OccurrenceTime")
                .append(",").append("LastHeardTime")
                .append(",").append("EngineStatus")
                .append(",").append("EsnHash")
                .append(",").append("InstructionToFleetMgr")
                .append(",").append("ComponentType").append(" )")
                .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        statement = database.compileStatement(query.toString());

        if (engine.getDerateFlag() != null) statement.bindString(1, engine.getDerateFlag());
        if (engine.getDerateDesc() != null) statement.bindString(2, EncryptionHelper.encryptForStorage(engine.getDerateDesc()));
        if (engine.getServiceModelName() != null) statement.bindString(5, EncryptionHelper.encryptForStorage(engine.getServiceModelName()));
        if (engine.getShutdownFlag() != null) statement.bindString(6, engine.getShutdownFlag());
        if (engine.getShutdownDesc() != null) statement.bindString(7, EncryptionHelper.encryptForStorage(engine.getShutdownDesc()));
        if (engine.getEngineName() != null) statement.bindString(8, EncryptionHelper.encryptForStorage(engine.getEngineName()));
        if (engine.getMostSevereFaultPriority() != null) statement.bindString(9, engine.getMostSevereFaultPriority());
        // Stored as a hash rather than encrypted, so loadEngines and deleteEngines can match it by
        // recomputing the hash.
        if (equipmentId != null) statement.bindString(11, EncryptionHelper.hashString(equipmentId, false));
        // The serial number is written twice: encrypted here and hashed into EsnHash at position
        // 16.
        if (engine.getEngineSerialNumber() != null) statement.bindString(12, EncryptionHelper.encryptForStorage(engine.getEngineSerialNumber()));
        if (engine.getOccurrenceTime() != null) statement.bindString(13, engine.getOccurrenceTime());
        if (engine.getLastHeardTime() != null) statement.bindString(14, engine.getLastHeardTime());
        if (engine.getEngineStatus() != null) statement.bindString(15, engine.getEngineStatus());
        if (engine.getEngineSerialNumber() != null)
            statement.bindString(16, EncryptionHelper.hashString(engine.getEngineSerialNumber(), false));
        if (engine.getSevereInstrnToFleetManager() != null) statement.bindString(17, engine.getSevereInstrnToFleetManager());
        if (engine.getComponentType() != null) statement.bindString(18, engine.getComponentType());
        statement.executeInsert();
        statement.clearBindings();
    }

    /**
     * Compiles one statement and reuses it for every equipment in the list, writing one
     * EquipmentInventory row each; TpName, BoxId and ServiceModelName are never bound and stay
     * NULL.
     */
    private void insertInventory(SQLiteDatabase database, EquipmentResponse equipmentResponse, DatabaseRequest dbRequest) {
        SQLiteStatement statement;
        StringBuilder query = new StringBuilder();
        query.append("Insert  or replace into ").append("EquipmentInventory")
                .append(" ( ").append("EquipmentSk")
                .append(",").append("CustomerReference")
                .append(",").append("TpName")
                .append(",").append("Vin")
                .append(",").append("BoxId")
                .append(",").append("EquipmentId")
                .append(",").append("EquipmentDescription")
                .append(",").append("ShutdownFlag")
                .append(",").append("DerateFlag")
                .append(",").append("Priority")
                .append(",").append("ImageUrl")
                .append(",").append("FaultOccurenceTime")
                .append(",").append("ServiceModelName")
                .append(",").append("LastOccurrenceTime")
                .append(",").append("EquipmentStatus")
                .append(",").append("InventoryPage")
                .append(",").append("IsMultiComponent").append(" )")
                .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // Reset to 0 for each equipment before its engine list is checked.
        int multiComponent = 0;
        statement = database.compileStatement(query.toString());
        ArrayList<Equipment> equipmentList = equipmentResponse.getEquipmentList();
        // A null or empty list writes nothing and leaves the response status unchanged.
        if (equipmentList != null && equipmentList.size() > 0) {
            for (Equipment equipment : equipmentList) {
                if (equipment != null) {
                    if (equipment.getEquipmentSk() != null) {
                        statement.bindString(1, EncryptionHelper.encryptForStorage(equipment.getEquipmentSk()));
                    }
                    // Only the response's customer id is tested for null. The stored value is the
                    // hash of the session's device id.
                    if (equipmentResponse.getCustomerId() != null)
                        statement.bindString(2, EncryptionHelper.hashString(SessionUtils.getDeviceId(), false));
                    if (equipment.getVin() != null)
                        statement.bindString(4, EncryptionHelper.encryptForStorage(equipment.getVin()));
                    // Here the equipment id is encrypted, unlike the hashed id in EquipmentEngine;
                    // readInventory decrypts it back.
                    if (equipment.getEquipmentId() != null)
                        statement.bindString(6, EncryptionHelper.encryptForStorage(equipment.getEquipmentId()));
                    if (equipment.getDescription() != null)
                        statement.bindString(7, EncryptionHelper.encryptForStorage(equipment.getDescription()));
                    if (equipment.getShutdownFlag() != null) statement.bindString(8, equipment.getShutdownFlag());
                    if (equipment.getDerateFlag() != null) statement.bindString(9, equipment.getDerateFlag());
                    if (equipment.getMostSevereFaultPriority() != null) statement.bindString(10, equipment.getMostSevereFaultPriority());
                    if (equipment.getImageUrl() != null)
                        statement.bindString(11, EncryptionHelper.encryptForStorage(equipment.getImageUrl()));
                    if (equipment.getFaultOccurrenceTime() != null) statement.bindString(12, equipment.getFaultOccurrenceTime());
                    if (equipment.getLastHeardTime() != null) statement.bindString(14, equipment.getLastHeardTime());
                    if (equipment.getEquipmentStatus() != null) statement.bindString(15, equipment.getEquipmentStatus());
                    if (equipmentResponse.getInventoryStatus() != null)
                        statement.bindString(16, equipmentResponse.getInventoryStatus());
                    multiComponent = 0;
                    // Unless ReportUtils.isNullOrEmpty flags the engine list, old engine rows for
                    // this equipment are removed first. One engine is then stored; with two or
                    // more, none are stored and IsMultiComponent becomes 1. For example, three
                    // engines leave no engine rows and the flag at 1. A null or empty list keeps
                    // existing engine rows and stores 0.
                    if (!ReportUtils.isNullOrEmpty(equipment.getEngineList())) {
                        deleteEngines(database, equipment.getEquipmentId()); //Delete engines stored for this equipment before storing its engines again.

                        if (equipment.getEngineList().size() == 1) {
                            Engine engine = equipment.getEngineList().get(0);
                            insertEngine(database, engine, equipment.getEquipmentId());
                        } else {
                            multiComponent = 1;
                        }
                    }
                    // Bound on every pass, unlike the nullable fields above.
                    statement.bindLong(17, multiComponent);
                    // Only a row id other than -1 sets success; a later row never turns the status
                    // back.
                    if (statement.executeInsert() != -1)
                        response.setStatus(new ResponseStatus(200,
                                "SUCCESS", "Data entered successfully "));
                    // Needed because the statement is reused: without clearing, a null field of
                    // the next equipment would keep the previous equipment's value instead of
                    // becoming NULL.
                    statement.clearBindings();
                }
            }
        }
    }

    /**
     * Deletes every engine row whose EquipmentId matches the hash of the given id; it must use the
     * same hashString(id, false) call as insertEngine, or the stored rows would not match.
     */
    private void deleteEngines(SQLiteDatabase database, String equipmentId) {
        SQLiteStatement statement;
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ").append("EquipmentEngine").append(" WHERE ")
                .append("EquipmentId")
                .append(" = '").append(EncryptionHelper.hashString(equipmentId, false))
                .append("'");
        statement = database.compileStatement(query.toString());
        statement.executeUpdateDelete();
        statement.clearBindings();
    }

    /**
     * Reads the equipment inventory rows of the cursor, together with their engines.
     */
    public ServiceResponse readInventory(Cursor equipmentCursor, SQLiteDatabase readableDatabase) {
        // Starts at code -1 and moves to 200 only once a row is read. An empty cursor therefore
        // returns -1 with an empty equipment list, and a null cursor returns -1 with null data.
        response = new ServiceResponse();
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        // Stays null when the cursor is null, which is then what setData receives.
        EquipmentResponse equipmentResponse = null;

        if (equipmentCursor != null) {
            equipmentResponse = new EquipmentResponse();
            ArrayList<Equipment> mEquipmentList = new ArrayList<>();
            int equipmentStatusIndex = equipmentCursor.getColumnIndex("EquipmentStatus");
            int vinIndex = equipmentCursor.getColumnIndex("Vin");
            int equipmentSkIndex = equipmentCursor.getColumnIndex("EquipmentSk");
            int equipmentIdIndex = equipmentCursor.getColumnIndex("EquipmentId");
            int equipmentDescriptionIndex = equipmentCursor.getColumnIndex("EquipmentDescription");
            int derateFlagIndex = equipmentCursor.getColumnIndex("DerateFlag");
            int priorityIndex = equipmentCursor.getColumnIndex("Priority");
            int imageUrlIndex = equipmentCursor.getColumnIndex("ImageUrl");
            int shutdownFlagIndex = equipmentCursor.getColumnIndex("ShutdownFlag");
            int modelNameIndex = equipmentCursor.getColumnIndex("ServiceModelName");
            int lastOccurenceTimeIndex = equipmentCursor.getColumnIndex("LastOccurrenceTime");
            int faultOccurenceTimeIndex = equipmentCursor.getColumnIndex("FaultOccurenceTime");
            int multiComponentIndex = equipmentCursor.getColumnIndex("IsMultiComponent");

            while (equipmentCursor.moveToNext()) {
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    Equipment equipment = new Equipment();
                    equipment.setDescription(EncryptionHelper.decryptForStorage(equipmentCursor.getString(equipmentDescriptionIndex)));
                    equipment.setEquipmentSk(EncryptionHelper.decryptForStorage(equipmentCursor.getString(equipmentSkIndex)));
                    equipment.setEquipmentStatus(equipmentCursor.getString(equipmentStatusIndex));
                    equipment.setFaultOccurrenceTime(equipmentCursor.getString(faultOccurenceTimeIndex));
                    equipment.setEquipmentId(EncryptionHelper.decryptForStorage(equipmentCursor.getString(equipmentIdIndex)));
                    equipment.setShutdownFlag(equipmentCursor.getString(shutdownFlagIndex));
                    equipment.setImageUrl(EncryptionHelper.decryptForStorage(equipmentCursor.getString(imageUrlIndex)));
                    equipment.setDerateFlag(equipmentCursor.getString(derateFlagIndex));
                    equipment.setMostSevereFaultPriority(equipmentCursor.getString(priorityIndex));
                    equipment.setVin(EncryptionHelper.decryptForStorage(equipmentCursor.getString(vinIndex)));
                    // The last heard time is read from LastOccurrenceTime, the column
                    // insertInventory fills from getLastHeardTime.
                    equipment.setLastHeardTime(equipmentCursor.getString(lastOccurenceTimeIndex));
                    // The stored multi-component flag is read into the selected property: 1 gives
                    // true, anything else false.
                    equipment.setSelected(equipmentCursor.getInt(multiComponentIndex) == 1);
                    // Passes the decrypted id, which loadEngines hashes again to find the rows.
                    // For multi-component equipment, insertInventory stored no engine rows and
                    // deleted any earlier ones, so the list comes back empty.
                    equipment.setEngineList(loadEngines(equipment, readableDatabase));
                    mEquipmentList.add(equipment);
                } catch (Exception e) {
                    // A failing row is logged and left out of the list; the loop goes on with the
                    // next row.
                    ReportUtils.logMessagePair("MCD", e.getMessage());
                }
            }
            equipmentResponse.setEquipmentList(mEquipmentList);
        }
        response.setData(equipmentResponse);
        return response;
    }


    /**
     * Returns null when queryRows yields no cursor; otherwise the cursor is closed only after
     * readInventory has read every row.
     */
    @Override
    public ServiceResponse query(SQLiteDatabase readableDatabase, String tableName, DatabaseRequest databaseRequest) {
        ServiceResponse serviceResponse = null;
        Cursor equipmentCursor = queryRows(databaseRequest.getTable(),
                databaseRequest.getWhereArgs(), readableDatabase);
        if (equipmentCursor != null) {
            serviceResponse = readInventory(equipmentCursor, readableDatabase);
            equipmentCursor.close();
        }
        return serviceResponse;
    }

    @Override
    public ServiceResponse count(SQLiteDatabase readableDatabase, String tableName) {
        return null;
    }

    /**
     * Synchronized on this instance, so insert calls run one at a time. The payload must be an
     * EquipmentResponse; any exception, including a failed cast, is caught, and the transaction
     * ends without being marked successful, so the whole batch rolls back.
     */
    @Override
    public synchronized ServiceResponse insert(String tableName, DatabaseRequest databaseRequest, SQLiteDatabase writableDatabase) {
        try {
            writableDatabase.beginTransactionNonExclusive();
            response = new ServiceResponse();
            insertInventory(writableDatabase, (EquipmentResponse) databaseRequest.getPayload(), databaseRequest);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
            // Overrides any 200 status already set for earlier rows of the same batch, since their
            // writes are rolled back too.
            response.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
        } finally {
            writableDatabase.endTransaction();
        }
        return response;
    }

    @Override
    public ServiceResponse update(SQLiteDatabase writableDatabase, String tableName, DatabaseRequest databaseRequest) {
        return null;
    }

    /**
     * Deletes rows of tableName matching the request's where clause and arguments inside an
     * exclusive transaction.
     */
    @Override
    public ServiceResponse delete(SQLiteDatabase writableDatabase, String tableName, DatabaseRequest databaseRequest) {
        long count = 0;
        writableDatabase.beginTransaction();
        response = new ServiceResponse();
        try {
            count = writableDatabase.delete(tableName, databaseRequest.getWhereClause(), databaseRequest.getWhereArgs());
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure it returns code -1 with the same text as a successful read. The finally
            // block still ends the transaction, undoing the delete.
            response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return response;
        } finally {
            writableDatabase.endTransaction();
        }
        // Both branches set the same status 200, so the caller can't tell from the response
        // whether any rows were deleted.
        if (count == 0) {
            response.setStatus(new ResponseStatus(200,
                    "SUCCESS", "Data retrieved successfully"));
        } else {
            response.setStatus(new ResponseStatus(200,
                    "SUCCESS", "Data retrieved successfully"));
        }
        return response;
    }
}
