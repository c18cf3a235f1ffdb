/*
 * Keeps a local SQLite copy of each equipment's engines and their subcomponents, with serial
 * numbers, names and descriptions written in encryptForStorage form and equipment ids and serial
 * numbers also written in hashString form so rows can be matched without plain values. Reads go
 * through query and parseResult, which turn EquipmentEngine rows into Engine objects and attach
 * each engine's SubComponents rows, found by the hashed parent ESN. insert writes every engine of
 * an Equipment in one transaction. update either reconciles a fresh engine list against what is
 * stored or, given an EquipmentDetail, changes one engine's fleet-manager instruction. Each public
 * operation except count creates a new ServiceResponse in the shared result field, and the row
 * loaders write their success status into it, so they must only run after that field is set.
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
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

/**
 * Keeps the current response in a field instead of passing it around, so the loaders and the
 * public methods share it; insert is the only synchronized method in the class.
 */
public class EquipmentEngineModel extends BaseDataAccess {
    /**
     * parseResult, insert, update and delete each replace this with a new ServiceResponse.
     * loadSubComponents and loadEngines call setStatus on it without creating one, so they depend
     * on one of those methods having run first in the same operation.
     */
    ServiceResponse result;

    public EquipmentEngineModel() {
    }

    /**
     * Reads the subcomponents of one engine from SubComponents, where ParentESN holds the
     * hashString form of the parent's plain ESN. Returns null when queryRows gives no cursor and
     * an empty list when the cursor has no rows; a row that throws while being read is logged and
     * left out, and the rest are still returned.
     */
    private ArrayList<Engine> loadSubComponents(Engine parent, SQLiteDatabase db) {
        ArrayList<Engine> subcomponentList = null;
        Engine subComponent = null;
        // The parent's ESN must already be the plain value, because only hashing the same plain
        // value reproduces what insertSubComponents wrote to ParentESN.
        String query = "SELECT * FROM SubComponents WHERE ParentESN = '" + EncryptionHelper.hashString(parent.getEngineSerialNumber(), false) + "'";
        Cursor cursor = queryRows(query, null, db);
        if (null != cursor) {
            subcomponentList = new ArrayList<Engine>();
            // Column indexes are looked up once per cursor and reused for every row.
            int eSnIndex = cursor.getColumnIndex("Esn");
            int severeIndex = cursor.getColumnIndex("SeverePriority");
            int statusIndex = cursor.getColumnIndex("EngineStatus");
            int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            int derateValue1Index = cursor.getColumnIndex("DerateValue1");
            int modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            int shutdownDescriptionIndex = cursor.getColumnIndex("ShutdownDescription");
            int occuranceTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            int lastHeardIndex = cursor.getColumnIndex("LastHeardTime");
            int engineNameIndex = cursor.getColumnIndex("EngineName");
            int instructionIndex = cursor.getColumnIndex("InstructionToFleetMgr");
            int componentTypeIndex = cursor.getColumnIndex("ComponentType");
            while (cursor.moveToNext()) {
                // Status is set inside the loop, so it is only set when at least one row exists;
                // with zero rows the shared response keeps whatever status it already had.
                result.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    subComponent = new Engine();
                    subComponent.setMostSevereFaultPriority(cursor.getString(severeIndex));
                    // Esn, EngineName, DerateValue1, ShutdownDescription and ServiceModelName are
                    // stored in encryptForStorage form and are read back through
                    // decryptForStorage; flags, priority, times, status, instruction and component
                    // type are stored as given.
                    subComponent.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(eSnIndex)));
                    subComponent.setEngineStatus(cursor.getString(statusIndex));
                    subComponent.setDerateFlag(cursor.getString(derateFlagIndex));
                    subComponent.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    subComponent.setOccurrenceTime(cursor.getString(occuranceTimeIndex));
                    subComponent.setLastHeardTime(cursor.getString(lastHeardIndex));
                    subComponent.setEngineName(EncryptionHelper.decryptForStorage(cursor.getString(engineNameIndex)));
                    // DerateValue1 holds what the model calls the derate description; DerateValue2
                    // and DerateValue3 are never read.
                    subComponent.setDerateDesc(EncryptionHelper.decryptForStorage(cursor.getString(derateValue1Index)));
                    subComponent.setShutdownDesc(EncryptionHelper.decryptForStorage(cursor.getString(shutdownDescriptionIndex)));
                    subComponent.setServiceModelName(EncryptionHelper.decryptForStorage(cursor.getString(modelNameIndex)));
                    subComponent.setSevereInstrnToFleetManager(cursor.getString(instructionIndex));
                    subComponent.setComponentType(cursor.getString(componentTypeIndex));
                    subcomponentList.add(subComponent);
                } catch (Exception exception) {
                    ReportUtils.logMessage(exception.getMessage());
                }
            }
            // Per-row exceptions are caught inside the loop, so a bad row does not stop the cursor
            // from being closed here.
            cursor.close();
        }
        return subcomponentList;
    }

    /**
     * Loads the stored engines of one equipment, matched on EquipmentId holding the hashString
     * form of the plain equipment id. Unlike parseResult it does not read ComponentType; update
     * uses the returned list only to compare ESNs through containsEsn. Returns null when there is
     * no cursor and an empty list when no rows match.
     */
    private ArrayList<Engine> loadEngines(Equipment item, SQLiteDatabase db) {
        String query = "SELECT * FROM EquipmentEngine WHERE EquipmentId = '" + EncryptionHelper.hashString(item.getEquipmentId(), false) + "'";
        Cursor cursor = queryRows(query, null, db);
        if (null != cursor) {
            ArrayList<Engine> engineList = new ArrayList<Engine>();
            int eSnIndex = cursor.getColumnIndex("Esn");
            int severeIndex = cursor.getColumnIndex("SeverePriority");
            int statusIndex = cursor.getColumnIndex("EngineStatus");
            int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            int derateValue1Index = cursor.getColumnIndex("DerateValue1");
            int modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            int shutdownDescriptionIndex = cursor.getColumnIndex("ShutdownDescription");
            int occuranceTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            int lastHeardIndex = cursor.getColumnIndex("LastHeardTime");
            int engineNameIndex = cursor.getColumnIndex("EngineName");
            int instructionIndex = cursor.getColumnIndex("InstructionToFleetMgr");
            while (cursor.moveToNext()) {
                result.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    Engine engine = new Engine();
                    engine.setMostSevereFaultPriority(cursor.getString(severeIndex));
                    engine.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(eSnIndex)));
                    engine.setEngineStatus(cursor.getString(statusIndex));
                    engine.setDerateFlag(cursor.getString(derateFlagIndex));
                    engine.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    engine.setOccurrenceTime(cursor.getString(occuranceTimeIndex));
                    engine.setLastHeardTime(cursor.getString(lastHeardIndex));
                    engine.setEngineName(EncryptionHelper.decryptForStorage(cursor.getString(engineNameIndex)));
                    engine.setDerateDesc(EncryptionHelper.decryptForStorage(cursor.getString(derateValue1Index)));
                    engine.setShutdownDesc(EncryptionHelper.decryptForStorage(cursor.getString(shutdownDescriptionIndex)));
                    engine.setServiceModelName(EncryptionHelper.decryptForStorage(cursor.getString(modelNameIndex)));
                    engine.setSevereInstrnToFleetManager(cursor.getString(instructionIndex));
                    // Each engine runs one more query for its subcomponents, so an equipment with
                    // 3 engines costs 4 queries in total.
                    engine.setSubComponent(loadSubComponents(engine, db));
                    engineList.add(engine);
                } catch (Exception exception) {
                    ReportUtils.logMessage(exception.getMessage());
                }
            }
            cursor.close();
            return engineList;
        }
        return null;
    }

    /**
     * Changes only InstructionToFleetMgr for one engine, matched by hashed equipment id and hashed
     * ESN. The severity info must be non-null, since its instruction is read.
     */
    private void updateInstruction(SQLiteDatabase db, EquipmentDetail detail) {
        String equipmentId = detail.getEquipmentId();
        String esn = detail.getEsn();
        String request = "UPDATE EquipmentEngine SET InstructionToFleetMgr = ? WHERE EquipmentId = ? AND EsnHash = ?";
        // Values go through the execSQL argument array rather than the SQL text. The ESN must be
        // the plain value, since only its hashString matches what the insert methods wrote to
        // EsnHash.
        db.execSQL(request, new Object[]{detail.getEngineSeverityInfo().getSevereInstrnToFleetManager(),
                EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false)});
    }

    /**
     * Writes each engine of the equipment as one EquipmentEngine row, then that engine's
     * subcomponents. It runs inside the transaction opened by insert, so an exception from any
     * engine or subcomponent rolls back every row written so far in that call.
     */
    private void insertEngines(SQLiteDatabase db, Equipment equipment) {
        // The equipment's engine list must be non-null; an empty list writes nothing.
        for (Engine engine : equipment.getEngineList()) {
            // SAFE: The following code is concatenation with static string values only
            java.lang.StringBuilder sbSql = new java.lang.StringBuilder("Insert  or replace into ")
                    .append("EquipmentEngine").append(" ( ")
                    .append("DerateFlag").append(",")
                    .append("DerateValue1").append(",")
                    .append("DerateValue2").append(",")
                    .append("DerateValue3").append(",")
                    .append("ServiceModelName").append(",")
                    .append("ShutdownFlag").append(",")
                    .append("ShutdownDescription").append(",")
                    .append("EngineName").append(",")
                    .append("SeverePriority").append(",")
                    .append("ServiceLocatorUrl").append(",")
                    .append("EquipmentId").append(",")
                    .append("Esn").append(",")
                    .append("OccurrenceTime").append(",")
                    .append("LastHeardTime").append(",")
                    .append("EngineStatus").append(",")
                    .append("EsnHash").append(",")
                    .append("InstructionToFleetMgr").append(",")
                    .append("ComponentType")
                    .append(" )").append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // Compiled anew for each engine and bound by position. Placeholders 3, 4 and 10
            // (DerateValue2, DerateValue3, ServiceLocatorUrl) are never bound, and any field
            // skipped below because it is null is also written as NULL, since SQLite treats
            // unbound parameters as NULL. INSERT OR REPLACE makes a row that collides on a unique
            // constraint replace the stored one instead of failing.
            SQLiteStatement stmt = db.compileStatement(sbSql.toString());
            if (null != engine.getDerateFlag()) {
                stmt.bindString(1, engine.getDerateFlag());
            }
            if (null != engine.getDerateDesc()) {
                stmt.bindString(2, EncryptionHelper.encryptForStorage(engine.getDerateDesc()));
            }
            if (null != engine.getServiceModelName()) {
                stmt.bindString(5, EncryptionHelper.encryptForStorage(engine.getServiceModelName()));
            }
            if (null != engine.getShutdownFlag()) {
                stmt.bindString(6, engine.getShutdownFlag());
            }
            if (null != engine.getShutdownDesc()) {
                stmt.bindString(7, EncryptionHelper.encryptForStorage(engine.getShutdownDesc()));
            }
            if (null != engine.getEngineName()) {
                stmt.bindString(8, EncryptionHelper.encryptForStorage(engine.getEngineName()));
            }
            if (null != engine.getMostSevereFaultPriority()) {
                stmt.bindString(9, engine.getMostSevereFaultPriority());
            }
            // The hashString of the plain id is the same form that loadEngines and the deletes in
            // update search for.
            if (null != equipment.getEquipmentId()) {
                stmt.bindString(11, EncryptionHelper.hashString(equipment.getEquipmentId(), false));
            }
            // The ESN is written twice: column 12 in encryptForStorage form so it can be read
            // back, and column 16 in hashString form for matching. Updates and deletes match on
            // EsnHash, never on Esn.
            if (null != engine.getEngineSerialNumber()) {
                stmt.bindString(12, EncryptionHelper.encryptForStorage(engine.getEngineSerialNumber()));
            }
            if (null != engine.getOccurrenceTime()) {
                stmt.bindString(13, engine.getOccurrenceTime());
            }
            if (null != engine.getLastHeardTime()) {
                stmt.bindString(14, engine.getLastHeardTime());
            }
            if (null != engine.getEngineStatus()) {
                stmt.bindString(15, engine.getEngineStatus());
            }
            if (null != engine.getEngineSerialNumber()) {
                stmt.bindString(16, EncryptionHelper.hashString(engine.getEngineSerialNumber(), false));
            }
            if (null != engine.getSevereInstrnToFleetManager()) {
                stmt.bindString(17, engine.getSevereInstrnToFleetManager());
            }
            if (null != engine.getComponentType()) {
                stmt.bindString(18, engine.getComponentType());
            }
            stmt.executeInsert();
            stmt.clearBindings();
            //Inserting subcomponents
            if (null != engine.getSubComponent() && engine.getSubComponent().size() != 0) {
                // Subcomponents receive the same plain equipment id, so they carry the same hashed
                // EquipmentId as their engine.
                insertSubComponents(db, engine, equipment.getEquipmentId());
            }
        }
    }

    /**
     * Case-insensitive linear scan of the stored engines for a plain ESN. It does not stop at the
     * first match, so it always walks the whole list; both the list and esn must be non-null.
     * Example: a stored ESN ab12 matches a remote AB12.
     */
    private boolean containsEsn(ArrayList<Engine> engines, String esn) {
        boolean isMatchFound = false;
        for (Engine e1 : engines) {
            if (esn.equalsIgnoreCase(e1.getEngineSerialNumber())) {
                isMatchFound = true;
            }
        }
        return isMatchFound;
    }

    /**
     * Rewrites an existing engine row after first updating its subcomponents. Only eight columns
     * change; DerateValue1, ShutdownDescription, InstructionToFleetMgr, ComponentType and Esn keep
     * their stored values. A subcomponent with no stored row is not created, because
     * updateSubComponent only issues UPDATE statements.
     */
    private void updateEngine(SQLiteDatabase db, Engine engine, String equipmentId) {
        String severePriority = engine.getMostSevereFaultPriority();
        String engineStatus = engine.getEngineStatus();
        String engineName = EncryptionHelper.encryptForStorage(engine.getEngineName());
        String derateFlag = engine.getDerateFlag();
        String serviceModel = EncryptionHelper.encryptForStorage(engine.getServiceModelName());
        String shutdownFlag = engine.getShutdownFlag();
        String occurranceTime = engine.getOccurrenceTime();
        String lastHeardTime = engine.getLastHeardTime();
        // Both keys are hashed from the plain values, matching what insertEngine and insertEngines
        // wrote to EquipmentId and EsnHash.
        String eqmntIdHashed = EncryptionHelper.hashString(equipmentId, false);
        String esnHashed = EncryptionHelper.hashString(engine.getEngineSerialNumber(), false);

        //Update subcomponent
        if (null != engine.getSubComponent()) {
            // Subcomponents are written before the engine row. update, the only caller, opens no
            // transaction, so a failure in the engine UPDATE leaves the subcomponent changes in
            // place.
            updateSubComponent(db, engine, equipmentId);
        }

        java.lang.StringBuilder sb = new java.lang.StringBuilder("UPDATE EquipmentEngine SET SeverePriority = ?")
                .append(" , EngineStatus = ?")
                .append(" , EngineName = ?")
                .append(" , DerateFlag = ?")
                .append(" , ServiceModelName = ?")
                .append(" , ShutdownFlag = ?")
                .append(" , OccurrenceTime = ?")
                .append(" , LastHeardTime = ?")
                .append(" WHERE EquipmentId = ?")
                .append(" AND EsnHash = ?");

        // Arguments follow the SET order and then the two WHERE keys, so reordering the SET
        // clauses means reordering this array. When no row matches, nothing changes and no
        // exception is raised.
        db.execSQL(sb.toString(), new Object[]{severePriority, engineStatus, engineName, derateFlag, serviceModel,
                shutdownFlag, occurranceTime, lastHeardTime, eqmntIdHashed, esnHashed});
    }

    /**
     * Updates each of the engine's subcomponents, matched by the hashed equipment id and the
     * subcomponent's own ESN hash, which insertSubComponents writes to EsnHash. The engine's
     * subcomponent list must be non-null.
     */
    private void updateSubComponent(SQLiteDatabase db, Engine engine, String equipmentId) {
        // The SQL text is built once and reused for every subcomponent; only the bound values
        // differ between iterations.
        StringBuilder request = new StringBuilder("UPDATE SubComponents SET SeverePriority = ?")
                .append(" , EngineStatus = ?")
                .append(" , EngineName = ?")
                .append(" , DerateFlag = ?")
                .append(" , ServiceModelName = ?")
                .append(" , ShutdownFlag = ?")
                .append(" , OccurrenceTime = ?")
                .append(" , LastHeardTime = ?")
                .append(" WHERE EquipmentId = ?")
                .append(" AND EsnHash = ?");

        for (Engine subComponent : engine.getSubComponent()) {
            // ParentESN is not part of the WHERE clause, so each row is found by the hashed
            // equipment id and the subcomponent's own ESN hash alone.
            db.execSQL(request.toString(), new Object[]{subComponent.getMostSevereFaultPriority(), subComponent.getEngineStatus(),
                    EncryptionHelper.encryptForStorage(subComponent.getEngineName()), subComponent.getDerateFlag(),
                    EncryptionHelper.encryptForStorage(subComponent.getServiceModelName()), subComponent.getShutdownFlag(),
                    subComponent.getOccurrenceTime(), subComponent.getLastHeardTime(), EncryptionHelper.hashString(equipmentId, false),
                    EncryptionHelper.hashString(subComponent.getEngineSerialNumber(), false)});
        }
    }

    /**
     * Same column order and binding as insertEngines, but the equipment id is passed in. A null
     * equipmentId leaves EquipmentId NULL, so later lookups by equipment never find the row.
     */
    private void insertEngine(SQLiteDatabase db, Engine engine, String equipmentId) {
        //SAFE: The following code is concatenation with static string values only
        StringBuilder sbSql = new StringBuilder("Insert  or replace into ")
                .append("EquipmentEngine").append(" ( ")
                .append("DerateFlag").append(",")
                .append("DerateValue1").append(",")
                .append("DerateValue2").append(",")
                .append("DerateValue3").append(",")
                .append("ServiceModelName").append(",")
                .append("ShutdownFlag").append(",")
                .append("ShutdownDescription").append(",")
                .append("EngineName").append(",")
                .append("SeverePriority").append(",")
                .append("ServiceLocatorUrl").append(",")
                .append("EquipmentId").append(",")
                .append("Esn").append(",")
                .append("OccurrenceTime").append(",")
                .append("LastHeardTime").append(",")
                .append("EngineStatus").append(",")
                .append("EsnHash").append(",")
                .append("InstructionToFleetMgr").append(",")
                .append("ComponentType")
                .append(" )").append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Bindings mirror insertEngines position for position, and insertSubComponents repeats
        // positions 1 to 18, so a change to the column list has to be made in all three places.
        SQLiteStatement stmt = db.compileStatement(sbSql.toString());
        if (null != engine.getDerateFlag()) {
            stmt.bindString(1, engine.getDerateFlag());
        }
        if (null != engine.getDerateDesc()) {
            stmt.bindString(2, EncryptionHelper.encryptForStorage(engine.getDerateDesc()));
        }
        if (null != engine.getServiceModelName()) {
            stmt.bindString(5, EncryptionHelper.encryptForStorage(engine.getServiceModelName()));
        }
        if (null != engine.getShutdownFlag()) {
            stmt.bindString(6, engine.getShutdownFlag());
        }
        if (null != engine.getShutdownDesc()) {
            stmt.bindString(7, EncryptionHelper.encryptForStorage(engine.getShutdownDesc()));
        }
        if (null != engine.getEngineName()) {
            stmt.bindString(8, EncryptionHelper.encryptForStorage(engine.getEngineName()));
        }
        if (null != engine.getMostSevereFaultPriority()) {
            stmt.bindString(9, engine.getMostSevereFaultPriority());
        }
        if (null != equipmentId) {
            stmt.bindString(11, EncryptionHelper.hashString(equipmentId, false));
        }
        if (null != engine.getEngineSerialNumber()) {
            stmt.bindString(12, EncryptionHelper.encryptForStorage(engine.getEngineSerialNumber()));
        }
        if (null != engine.getOccurrenceTime()) {
            stmt.bindString(13, engine.getOccurrenceTime());
        }
        if (null != engine.getLastHeardTime()) {
            stmt.bindString(14, engine.getLastHeardTime());
        }
        if (null != engine.getEngineStatus()) {
            stmt.bindString(15, engine.getEngineStatus());
        }
        if (null != engine.getEngineSerialNumber()) {
            stmt.bindString(16, EncryptionHelper.hashString(engine.getEngineSerialNumber(), false));
        }
        if (null != engine.getSevereInstrnToFleetManager()) {
            stmt.bindString(17, engine.getSevereInstrnToFleetManager());
        }
        if (null != engine.getComponentType()) {
            stmt.bindString(18, engine.getComponentType());
        }
        stmt.executeInsert();
        stmt.clearBindings();
        //Inserting subcomponents
        if (null != engine.getSubComponent() && engine.getSubComponent().size() != 0) {
            // Called for new engines during update, where no transaction is open, so an exception
            // partway leaves the engine row and any subcomponents already written in place.
            insertSubComponents(db, engine, equipmentId);
        }
    }

    /**
     * Turns an EquipmentEngine cursor into Engine objects with their subcomponents and wraps them
     * in a fresh response. Data is null when the cursor is null and an empty list when it has no
     * rows. The cursor is not closed here: query closes it after this returns, and any other
     * caller must close it too.
     */
    public ServiceResponse parseResult(Cursor cursor, SQLiteDatabase db) {
        // Replaced before any row is read, because loadSubComponents writes its status into this
        // field.
        result = new ServiceResponse();
        ArrayList<Engine> engineList = null;
        if (null != cursor) {
            engineList = new ArrayList<Engine>();
            Engine engine = null;
            int eSnIndex = cursor.getColumnIndex("Esn");
            int severeIndex = cursor.getColumnIndex("SeverePriority");
            int statusIndex = cursor.getColumnIndex("EngineStatus");
            int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            int derateValue1Index = cursor.getColumnIndex("DerateValue1");
            int modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            int shutdownDescriptionIndex = cursor.getColumnIndex("ShutdownDescription");
            int occuranceTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            int lastHeardIndex = cursor.getColumnIndex("LastHeardTime");
            int engineNameIndex = cursor.getColumnIndex("EngineName");
            int instructionIndex = cursor.getColumnIndex("InstructionToFleetMgr");
            int componentTypeIndex = cursor.getColumnIndex("ComponentType");
            while (cursor.moveToNext()) {
                result.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    engine = new Engine();
                    engine.setMostSevereFaultPriority(cursor.getString(severeIndex));
                    engine.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(eSnIndex)));
                    engine.setEngineStatus(cursor.getString(statusIndex));
                    engine.setDerateFlag(cursor.getString(derateFlagIndex));
                    engine.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    engine.setOccurrenceTime(cursor.getString(occuranceTimeIndex));
                    engine.setLastHeardTime(cursor.getString(lastHeardIndex));
                    engine.setEngineName(EncryptionHelper.decryptForStorage(cursor.getString(engineNameIndex)));
                    engine.setDerateDesc(EncryptionHelper.decryptForStorage(cursor.getString(derateValue1Index)));
                    engine.setShutdownDesc(EncryptionHelper.decryptForStorage(cursor.getString(shutdownDescriptionIndex)));
                    engine.setServiceModelName(EncryptionHelper.decryptForStorage(cursor.getString(modelNameIndex)));
                    engine.setSevereInstrnToFleetManager(cursor.getString(instructionIndex));
                    engine.setComponentType(cursor.getString(componentTypeIndex));
                    // The decrypted ESN is set above before this call, because loadSubComponents
                    // hashes it to find the ParentESN rows.
                    engine.setSubComponent(loadSubComponents(engine, db));
                    engineList.add(engine);
                } catch (Exception exception) {
                    ReportUtils.logMessage(exception.getMessage());
                }
            }
        }
        result.setData(engineList);
        return result;
    }

    /**
     * Passes item.getTable() to queryRows in the place where the other helpers pass full SELECT
     * text, with item.getWhereArgs() as its arguments; the tableName parameter is not used.
     * Returns null when no cursor comes back, otherwise the response built by parseResult.
     */
    @Override
    public ServiceResponse query(SQLiteDatabase db, String tableName, DatabaseRequest item) {
        Cursor cursor = queryRows(item.getTable(), item.getWhereArgs(), db);
        ServiceResponse response = null;
        if (null != cursor) {
            response = parseResult(cursor, db);
            // Closed only after parseResult has read every row and run the subcomponent query for
            // each.
            cursor.close();
        }

        return response;
    }

    /**
     * Writes all engines of an Equipment payload in one transaction opened in non-exclusive mode.
     * On success this method sets no status, so the new response carries none; only the failure
     * path sets one, with code -1. A payload of another type throws ClassCastException, which the
     * catch handles like any other failure.
     */
    @Override
    public synchronized ServiceResponse insert(String tableName, DatabaseRequest item, SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();
            result = new ServiceResponse();
            Equipment equipment = (Equipment) item.getPayload();
            insertEngines(db, equipment);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ReportUtils.logMessagePair("MCD", ex.getMessage());
            result.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so any
            // exception from insertEngines rolls back every engine and subcomponent written in
            // this call.
            db.endTransaction();
        }
        return result;
    }

    /**
     * Uses one 19-parameter statement per subcomponent. Positions 1 to 18 match the engine insert,
     * and 19 is ParentESN. The passed equipmentId is hashed the same way as for engines, so
     * the delete in update can find these rows.
     */
    public void insertSubComponents(SQLiteDatabase db, Engine engine, String equipmentId) {
        // Compiles and binds one statement per subcomponent; the engine's subcomponent list must
        // be non-null, and an empty list writes nothing.
        for (Engine subComponent : engine.getSubComponent()) {
            // SAFE: The following code is concatenation with static string values only
            java.lang.StringBuilder sbSql = new java.lang.StringBuilder("Insert  or replace into ")
                    .append("SubComponents").append(" ( ")
                    .append("DerateFlag").append(",")
                    .append("DerateValue1").append(",")
                    .append("DerateValue2").append(",")
                    .append("DerateValue3").append(",")
                    .append("ServiceModelName").append(",")
                    .append("ShutdownFlag").append(",")
                    .append("ShutdownDescription").append(",")
                    .append("EngineName").append(",")
                    .append("SeverePriority").append(",")
                    .append("ServiceLocatorUrl").append(",")
                    .append("EquipmentId").append(",")
                    .append("Esn").append(",")
                    .append("OccurrenceTime").append(",")
                    .append("LastHeardTime").append(",")
                    .append("EngineStatus").append(",")
                    .append("EsnHash").append(",")
                    .append("InstructionToFleetMgr").append(",")
                    .append("ComponentType").append(",")
                    .append("ParentESN")
                    .append(" )").append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            SQLiteStatement stmt = db.compileStatement(sbSql.toString());
            if (null != subComponent.getDerateFlag()) {
                stmt.bindString(1, subComponent.getDerateFlag());
            }
            if (null != subComponent.getDerateDesc()) {
                stmt.bindString(2, EncryptionHelper.encryptForStorage(subComponent.getDerateDesc()));
            }
            if (null != subComponent.getServiceModelName()) {
                stmt.bindString(5, EncryptionHelper.encryptForStorage(subComponent.getServiceModelName()));
            }
            if (null != subComponent.getShutdownFlag()) {
                stmt.bindString(6, subComponent.getShutdownFlag());
            }
            if (null != subComponent.getShutdownDesc()) {
                stmt.bindString(7, EncryptionHelper.encryptForStorage(subComponent.getShutdownDesc()));
            }
            if (null != subComponent.getEngineName()) {
                stmt.bindString(8, EncryptionHelper.encryptForStorage(subComponent.getEngineName()));
            }
            if (null != subComponent.getMostSevereFaultPriority()) {
                stmt.bindString(9, subComponent.getMostSevereFaultPriority());
            }
            if (null != equipmentId) {
                stmt.bindString(11, EncryptionHelper.hashString(equipmentId, false));
            }
            if (null != subComponent.getEngineSerialNumber()) {
                stmt.bindString(12, EncryptionHelper.encryptForStorage(subComponent.getEngineSerialNumber()));
            }
            if (null != subComponent.getOccurrenceTime()) {
                stmt.bindString(13, subComponent.getOccurrenceTime());
            }
            if (null != subComponent.getLastHeardTime()) {
                stmt.bindString(14, subComponent.getLastHeardTime());
            }
            if (null != subComponent.getEngineStatus()) {
                stmt.bindString(15, subComponent.getEngineStatus());
            }
            if (null != subComponent.getEngineSerialNumber()) {
                stmt.bindString(16, EncryptionHelper.hashString(subComponent.getEngineSerialNumber(), false));
            }
            if (null != subComponent.getSevereInstrnToFleetManager()) {
                stmt.bindString(17, subComponent.getSevereInstrnToFleetManager());
            }
            if (null != subComponent.getComponentType()) {
                stmt.bindString(18, subComponent.getComponentType());
            }
            // ParentESN gets the hashString of the parent's plain ESN, the value loadSubComponents
            // searches for and the value that update's IN list is built from.
            if (null != engine.getEngineSerialNumber()) {
                stmt.bindString(19, EncryptionHelper.hashString(engine.getEngineSerialNumber(), false));
            }
            stmt.executeInsert();
            stmt.clearBindings();
        }

    }

    /**
     * No counting is done for this table; the method always returns null.
     */
    @Override
    public ServiceResponse count(SQLiteDatabase db, String tableName) {
        return null;
    }

    /**
     * With an Equipment payload that has engines, brings the stored rows in line with the payload:
     * each remote engine is updated if its ESN is already stored and inserted otherwise, then
     * stored engines and subcomponents of this equipment whose hashed parent ESN is not in the
     * payload are deleted. With an EquipmentDetail only the instruction column changes. No
     * transaction is opened here, and status 200 is set only at the end of the Equipment branch.
     */
    @Override
    public ServiceResponse update(SQLiteDatabase db, String tableName, DatabaseRequest item) {
        result = new ServiceResponse();
        Object payload = item.getPayload();

        if (payload instanceof Equipment) {
            Equipment equipment = (Equipment) item.getPayload();
            if (!ReportUtils.isNullOrEmpty(equipment.getEngineList())) {
                // ArrayList.clone copies only the list, so the Engine objects inside it are the
                // same ones the payload holds.
                ArrayList<Engine> engines_remote = (ArrayList<Engine>) equipment.getEngineList().clone();
                // Stored engines come back with decrypted ESNs, so containsEsn can compare them
                // with the payload's plain ESNs.
                ArrayList<Engine> engines_local = loadEngines(equipment, db);

                boolean firstValue = true;
                StringBuilder builder = new StringBuilder();

                // Builds the SQL IN list of hashed remote ESNs while the loop updates or inserts.
                // Example: remote ESNs A and B give ('hA', 'hB'), where hA and hB are their
                // hashString values, and a single engine A gives ('hA').
                builder.append("(");
                for (Engine e : engines_remote) {
                    if (firstValue) {
                        builder.append("'").append(EncryptionHelper.hashString(e.getEngineSerialNumber(),false)).append("'");
                        firstValue = false;
                    } else {
                        builder.append(", '").append(EncryptionHelper.hashString(e.getEngineSerialNumber(),false)).append("'");
                    }
                    // An ESN already stored for this equipment is updated in place; any other ESN
                    // is inserted along with its subcomponents.
                    if (containsEsn(engines_local, e.getEngineSerialNumber())) {
                        updateEngine(db, e, equipment.getEquipmentId());
                    } else {
                        insertEngine(db, e, equipment.getEquipmentId());
                    }
                }
                builder.append(")");

                //Deleting the extra engines from Local DB which is not present in remote DB
                StringBuilder deleteQueryEngines = new StringBuilder();

                // Removes this equipment's engine rows whose EsnHash is not in the list, that is,
                // engines the payload no longer has. The hashes are written into the SQL text
                // itself, so the statement is compiled fresh on each call.
                deleteQueryEngines
                        .append("DELETE FROM ").append("EquipmentEngine")
                        .append(" WHERE ").append("EquipmentId")
                        .append(" = '").append(EncryptionHelper.hashString(equipment.getEquipmentId(), false)).append("' AND ")
                        .append("EsnHash")
                        .append(" NOT IN ").append(builder);

                SQLiteStatement compiledStatementEngines = db.compileStatement(deleteQueryEngines.toString());
                compiledStatementEngines.executeUpdateDelete();

                //Deleting extra subcomponents in Local DB
                StringBuilder deleteQuerySub = new StringBuilder();
                // ParentESN holds the parent's ESN hash, so comparing it with the same list
                // removes the subcomponents of engines just deleted. Subcomponents under a kept
                // engine stay, even when the payload no longer lists them.
                deleteQuerySub.append("DELETE FROM ").append("SubComponents")
                        .append(" WHERE ").append("EquipmentId")
                        .append(" = '").append(EncryptionHelper.hashString(equipment.getEquipmentId(), false)).append("' AND ")
                        .append("ParentESN").append(" NOT IN ")
                        .append(builder);

                SQLiteStatement compiledStatementSub = db.compileStatement(deleteQuerySub.toString());
                compiledStatementSub.executeUpdateDelete();

                // Reached only after the inserts, updates and both deletes have run without
                // throwing; an exception from any of them leaves this method without setting a
                // status.
                result.setStatus(new ResponseStatus(200, "SUCCESS", "Data updated successfully"));
            }
        } else if (payload instanceof EquipmentDetail) {
            // Only InstructionToFleetMgr changes, and this branch sets no status on the response.
            updateInstruction(db, (EquipmentDetail) payload);
        }
        // When the payload is an Equipment with no engines or is of any other type, the response
        // is returned with no status and nothing is written.
        return result;
    }

    /**
     * Deletes rows from tableName using the request's where clause and arguments. Unlike insert,
     * it opens its transaction with beginTransaction, which runs in exclusive mode.
     */
    @Override
    public ServiceResponse delete(SQLiteDatabase db, String tableName, DatabaseRequest item) {
        long count = 0;
        db.beginTransaction();
        result = new ServiceResponse();
        try {
            // The table comes from tableName, and the where clause gets " = ?" appended. It must
            // therefore end with a column name, with one where argument per "?".
            count = db.delete(tableName, item.getWhereClause() + " = ?", item.getWhereArgs());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            result.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return result;
        } finally {
            db.endTransaction();
        }
        // Both branches set the same status, so callers cannot tell zero deletions from some. A
        // failed delete has already returned with the -1 status set in the catch.
        if (count == 0) {
            result.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

        } else {
            result.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));

        }
        return result;
    }

}
