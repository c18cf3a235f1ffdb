/*
 * Stores, reads and reconciles the sub-component rows of an engine in the SubComponents table.
 * Rows are tied to their engine by ParentESN, which holds the hashed parent serial number, and
 * each row is identified by EsnHash, the hash of its own serial number. Names, descriptions, model
 * name and serial go through EncryptionHelper.encryptForStorage before storage and
 * decryptForStorage on reading, while flags, times and status are stored as given. update first
 * reads the saved rows, then updates rows it already has, inserts new ones, and deletes saved rows
 * no longer listed. Every public operation builds its reply in the shared field result, and the
 * private helpers write status into whichever response that field holds at the time.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

/**
 * Implements methods for subcomponent specific operation
 */
public class SubComponentDao extends BaseDataAccess {

    /* Holds the result */
    ServiceResponse result;

    /*
     * Queries the saved subcomponents of the given engine by its serial number
     */
    private ArrayList<Engine> querySubComponents(Engine engine, SQLiteDatabase db) {
        Cursor cursor = null;
        String query = null;
        ArrayList<Engine> listEngine = null;


        // The parent hash is placed inside a quoted SQL literal rather than bound; it is the same
        // value that the insert methods bind to column 19, so rows saved by them are found here.
        query = "SELECT * FROM SubComponents WHERE ParentESN = '"
                + EncryptionHelper.hashString(engine.getEngineSerialNumber(), false) + "'";

        cursor = queryRows(query, null, db);
        int esnIndex, derateIndex, derateDescIndex, occurTimeIndex, heardTimeIndex, engineStatusIndex;
        int engineNameIndex, modelNameIndex, severePriorityIndex, shutdownFlagIndex, shutdownDescIndex, instructionIndex, componentTypeIndex;

        if (cursor != null) {
            listEngine = new ArrayList<>();

            esnIndex = cursor.getColumnIndex("Esn");
            severePriorityIndex = cursor.getColumnIndex("SeverePriority");
            engineStatusIndex = cursor.getColumnIndex("EngineStatus");
            derateIndex = cursor.getColumnIndex("DerateFlag");
            derateDescIndex = cursor.getColumnIndex("DerateValue1");
            modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            shutdownDescIndex = cursor.getColumnIndex("ShutdownDescription");
            occurTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            heardTimeIndex = cursor.getColumnIndex("LastHeardTime");
            engineNameIndex = cursor.getColumnIndex("EngineName");
            instructionIndex = cursor.getColumnIndex("InstructionToFleetMgr");
            componentTypeIndex = cursor.getColumnIndex("ComponentType");

            // The status is set inside the loop, so with zero rows the status on result is left as
            // it was.
            while (cursor.moveToNext()) {
                result.setStatus(new ResponseStatus(200,
                        "SUCCESS", "Data retrieved successfully"));
                try {
                    Engine componentDetail = new Engine();

                    componentDetail.setMostSevereFaultPriority(cursor.getString(severePriorityIndex));
                    // Serial, name, derate text, shutdown text and model name were encrypted on
                    // insert, so they are decrypted here; the other columns are read as stored.
                    componentDetail.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(esnIndex)));
                    componentDetail.setEngineStatus(cursor.getString(engineStatusIndex));
                    componentDetail.setDerateFlag(cursor.getString(derateIndex));
                    componentDetail.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    componentDetail.setOccurrenceTime(cursor.getString(occurTimeIndex));
                    componentDetail.setLastHeardTime(cursor.getString(heardTimeIndex));
                    componentDetail.setEngineName(EncryptionHelper
                            .decryptForStorage(cursor.getString(engineNameIndex)));
                    componentDetail.setDerateDesc(EncryptionHelper
                            .decryptForStorage(cursor.getString(derateDescIndex)));
                    componentDetail.setShutdownDesc(EncryptionHelper
                            .decryptForStorage(cursor.getString(shutdownDescIndex)));
                    componentDetail.setServiceModelName(EncryptionHelper
                            .decryptForStorage(cursor.getString(modelNameIndex)));
                    componentDetail.setSevereInstrnToFleetManager(cursor.getString(instructionIndex));
                    // ComponentType is read here but not in readResult, so only the lists built by
                    // this method carry it.
                    componentDetail.setComponentType(cursor.getString(componentTypeIndex));
                    listEngine.add(componentDetail);
                } catch (Exception e) {
                    ReportUtils.logMessage(e.getMessage());
                }
            }
            cursor.close();
        }
        return listEngine;
    }

    /* Updates the subcomponent instruction for fleet manager*/

    private void updateInstruction(SQLiteDatabase db, EquipmentDetail equipmentDetail) {
        String esn = equipmentDetail.getEsn();
        db.execSQL(
                "UPDATE SubComponents SET InstructionToFleetMgr = ?"
                        + " WHERE ParentESN = ?"
                        + " AND EsnHash = ?",
                new Object[]{
                        String.valueOf(equipmentDetail.getEngineSeverityInfo().getSevereInstrnToFleetManager()),
                        String.valueOf(EncryptionHelper.hashString(esn, false)),
                        String.valueOf(EncryptionHelper.hashString(esn, false))
                }
        );
    }

    /*
    * Inserts the subcomponents of the given engine
    */
    private void insertSubComponents(SQLiteDatabase db, Engine engine) {

        SQLiteStatement sqLiteStatement;
        ArrayList<Engine> subComponents = engine.getSubComponent();

        // A null sub-component list throws here; insert catches it and reports failure, and the
        // transaction is rolled back.
        for (Engine subComp : subComponents) {

            String insertSql = "Insert  or replace into SubComponents"
                    + " ( "
                    + "DerateFlag,DerateValue1,DerateValue2,DerateValue3,ServiceModelName,"
                    + "ShutdownFlag,ShutdownDescription,EngineName,SeverePriority,"
                    + "ServiceLocatorUrl,EquipmentId,Esn,OccurrenceTime,LastHeardTime,"
                    + "EngineStatus,EsnHash,InstructionToFleetMgr,ComponentType,ParentESN"
                    + " )" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            sqLiteStatement = db.compileStatement(insertSql);

            if (subComp.getDerateFlag() != null) {
                sqLiteStatement.bindString(1, subComp.getDerateFlag());
            }
            if (subComp.getDerateDesc() != null) {
                sqLiteStatement.bindString(2, EncryptionHelper
                        .encryptForStorage(subComp.getDerateDesc()));
            }
            if (subComp.getServiceModelName() != null) {
                sqLiteStatement.bindString(5, EncryptionHelper
                        .encryptForStorage(subComp.getServiceModelName()));
            }
            if (subComp.getShutdownFlag() != null) {
                sqLiteStatement.bindString(6, subComp.getShutdownFlag());
            }
            if (subComp.getShutdownDesc() != null) {
                sqLiteStatement.bindString(7, EncryptionHelper
                        .encryptForStorage(subComp.getShutdownDesc()));
            }
            if (subComp.getEngineName() != null) {
                sqLiteStatement.bindString(8, EncryptionHelper
                        .encryptForStorage(subComp.getEngineName()));
            }
            if (subComp.getMostSevereFaultPriority() != null) {
                sqLiteStatement.bindString(9, subComp.getMostSevereFaultPriority());
            }

            if (subComp.getEngineSerialNumber() != null) {
                sqLiteStatement.bindString(12, EncryptionHelper
                        .encryptForStorage(subComp.getEngineSerialNumber()));
            }
            if (subComp.getOccurrenceTime() != null) {
                sqLiteStatement.bindString(13, subComp.getOccurrenceTime());
            }
            if (subComp.getLastHeardTime() != null) {
                sqLiteStatement.bindString(14, subComp.getLastHeardTime());
            }
            if (subComp.getEngineStatus() != null) {
                sqLiteStatement.bindString(15, subComp.getEngineStatus());
            }
            if (subComp.getEngineSerialNumber() != null) {
                sqLiteStatement.bindString(16, EncryptionHelper
                        .hashString(subComp.getEngineSerialNumber(), false));
            }
            if (subComp.getSevereInstrnToFleetManager() != null) {
                sqLiteStatement.bindString(17, subComp.getSevereInstrnToFleetManager());
            }
            if (subComp.getComponentType() != null) {
                sqLiteStatement.bindString(18, subComp.getComponentType());
            }
            if (engine.getEngineSerialNumber() != null) {
                sqLiteStatement.bindString(19, EncryptionHelper
                        .hashString(engine.getEngineSerialNumber(), false));
            }

            // Statements are executed one by one inside the caller's transaction, so a failure on
            // any row rolls back all earlier rows too.
            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
    }

    /*
     * Updates the subcomponent details if already exits
     */
    private void updateSubComponent(SQLiteDatabase db,
                                    Engine subComponent,
                                    String parentEsn) {
        db.execSQL(
                "UPDATE SubComponents"
                        + " SET SeverePriority = ? , "
                        + "EngineStatus = ? , "
                        + "EngineName = ? , "
                        + "DerateFlag = ? , "
                        + "ServiceModelName = ? , "
                        + "ShutdownFlag = ? , "
                        + "OccurrenceTime = ? , "
                        + "LastHeardTime = ?"
                        + " WHERE ParentESN = ?"
                        + " AND EsnHash = ?",
                new Object[]{
                        String.valueOf(subComponent.getMostSevereFaultPriority()),
                        String.valueOf(subComponent.getEngineStatus()),
                        String.valueOf(EncryptionHelper.encryptForStorage(subComponent.getEngineName())),
                        String.valueOf(subComponent.getDerateFlag()),
                        String.valueOf(EncryptionHelper.encryptForStorage(subComponent.getServiceModelName())),
                        String.valueOf(subComponent.getShutdownFlag()),
                        String.valueOf(subComponent.getOccurrenceTime()),
                        String.valueOf(subComponent.getLastHeardTime()),
                        String.valueOf(EncryptionHelper.hashString(parentEsn, false)),
                        String.valueOf(EncryptionHelper
                                .hashString(subComponent.getEngineSerialNumber(), false))
                }
        );
    }

    /* Checks if the list contains a specific esn */
    private boolean containsEsn(ArrayList<Engine> subComponent, String esn) {
        boolean containsEsn = false;
        for (Engine component : subComponent) {
            if (esn.equalsIgnoreCase(component.getEngineSerialNumber())) {
                containsEsn = true;
            }
        }
        return containsEsn;
    }

    /* Inserts subcomponent details */
    private void insertSubComponent(SQLiteDatabase db, Engine subComponent, String parentEsn) {
        SQLiteStatement sqLiteStatement;
        String insertSql = "Insert  or replace into SubComponents"
                + " ( "
                + "DerateFlag,DerateValue1,DerateValue2,DerateValue3,ServiceModelName,"
                + "ShutdownFlag,ShutdownDescription,EngineName,SeverePriority,"
                + "ServiceLocatorUrl,EquipmentId,Esn,OccurrenceTime,LastHeardTime,"
                + "EngineStatus,EsnHash,InstructionToFleetMgr,ComponentType,ParentESN"
                + " )" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        sqLiteStatement = db.compileStatement(insertSql);

        if (subComponent.getDerateFlag() != null) {
            sqLiteStatement.bindString(1, subComponent.getDerateFlag());
        }
        if (subComponent.getDerateDesc() != null) {
            sqLiteStatement.bindString(2, EncryptionHelper
                    .encryptForStorage(subComponent.getDerateDesc()));
        }
        if (subComponent.getServiceModelName() != null) {
            sqLiteStatement.bindString(5, EncryptionHelper
                    .encryptForStorage(subComponent.getServiceModelName()));
        }
        if (subComponent.getShutdownFlag() != null) {
            sqLiteStatement.bindString(6, subComponent.getShutdownFlag());
        }
        if (subComponent.getShutdownDesc() != null) {
            sqLiteStatement.bindString(7, EncryptionHelper
                    .encryptForStorage(subComponent.getShutdownDesc()));
        }
        if (subComponent.getEngineName() != null) {
            sqLiteStatement.bindString(8, EncryptionHelper
                    .encryptForStorage(subComponent.getEngineName()));
        }
        if (subComponent.getMostSevereFaultPriority() != null) {
            sqLiteStatement.bindString(9, subComponent.getMostSevereFaultPriority());
        }

        if (subComponent.getEngineSerialNumber() != null) {
            sqLiteStatement.bindString(12, EncryptionHelper
                    .encryptForStorage(subComponent.getEngineSerialNumber()));
        }
        if (subComponent.getOccurrenceTime() != null) {
            sqLiteStatement.bindString(13, subComponent.getOccurrenceTime());
        }
        if (subComponent.getLastHeardTime() != null) {
            sqLiteStatement.bindString(14, subComponent.getLastHeardTime());
        }
        if (subComponent.getEngineStatus() != null) {
            sqLiteStatement.bindString(15, subComponent.getEngineStatus());
        }
        if (subComponent.getEngineSerialNumber() != null) {
            sqLiteStatement.bindString(16, EncryptionHelper
                    .hashString(subComponent.getEngineSerialNumber(), false));
        }
        if (subComponent.getSevereInstrnToFleetManager() != null) {
            sqLiteStatement.bindString(17, subComponent.getSevereInstrnToFleetManager());
        }
        if (subComponent.getComponentType() != null) {
            sqLiteStatement.bindString(18, subComponent.getComponentType());
        }

        sqLiteStatement.bindString(19, EncryptionHelper
                .hashString(parentEsn, false));

        sqLiteStatement.executeInsert();
        sqLiteStatement.clearBindings();
    }

    /**
     * Turns a cursor over SubComponents into a fresh ServiceResponse that replaces the shared
     * field. The data is null when the cursor is null and an empty list when it has no rows; in
     * the empty case no status is set. Rows that fail to read are logged and skipped, as in
     * querySubComponents. The cursor is left open; query closes it after this returns.
     */
    public ServiceResponse readResult(Cursor cursor, SQLiteDatabase db) {
        result = new ServiceResponse();

        ArrayList<Engine> listEngine = null;

        if (cursor != null) {
            listEngine = new ArrayList<>();

            int esnIndex = cursor.getColumnIndex("Esn");
            int severePriorityIndex = cursor.getColumnIndex("SeverePriority");
            int engineStatusIndex = cursor.getColumnIndex("EngineStatus");
            int derateIndex = cursor.getColumnIndex("DerateFlag");
            int derateDescIndex = cursor.getColumnIndex("DerateValue1");
            int modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            int shutdownDescIndex = cursor.getColumnIndex("ShutdownDescription");
            int occurTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            int heardTimeIndex = cursor.getColumnIndex("LastHeardTime");
            int engineNameIndex = cursor.getColumnIndex("EngineName");
            int instructionIndex = cursor.getColumnIndex("InstructionToFleetMgr");

            // The status is set per row, so it reports success only when at least one row was
            // read.
            while (cursor.moveToNext()) {
                result.setStatus(new ResponseStatus(200,
                        "SUCCESS", "Data retrieved successfully"));
                try {
                    Engine engine = new Engine();

                    engine.setMostSevereFaultPriority(cursor.getString(severePriorityIndex));
                    engine.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(esnIndex)));
                    engine.setEngineStatus(cursor.getString(engineStatusIndex));
                    engine.setDerateFlag(cursor.getString(derateIndex));
                    engine.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    engine.setOccurrenceTime(cursor.getString(occurTimeIndex));
                    engine.setLastHeardTime(cursor.getString(heardTimeIndex));
                    engine.setEngineName(EncryptionHelper
                            .decryptForStorage(cursor.getString(engineNameIndex)));
                    engine.setDerateDesc(EncryptionHelper
                            .decryptForStorage(cursor.getString(derateDescIndex)));
                    engine.setShutdownDesc(EncryptionHelper
                            .decryptForStorage(cursor.getString(shutdownDescIndex)));
                    engine.setServiceModelName(EncryptionHelper
                            .decryptForStorage(cursor.getString(modelNameIndex)));
                    engine.setSevereInstrnToFleetManager(cursor.getString(instructionIndex));
                    listEngine.add(engine);
                } catch (Exception e) {
                    ReportUtils.logMessage(e.getMessage());
                }
            }
        }
        result.setData(listEngine);

        return result;
    }

    /**
     * request.getTable() supplies the text passed to queryRows, and request.getWhereArgs()
     * supplies its arguments. Returns null when no cursor comes back; otherwise readResult fills
     * result and the cursor is closed here.
     */
    @Override
    public ServiceResponse query(SQLiteDatabase db, String tableName, DatabaseRequest request) {

        Cursor cursor = null;
        cursor = queryRows(request.getTable(), request.getWhereArgs(), db);
        if (cursor != null) {
            result = readResult(cursor, db);
            cursor.close();
            return result;
        }
        return null;
    }

    /**
     * Runs all inserts for the engine's sub-components in one non-exclusive transaction and marks
     * it successful only after the last row. Any exception therefore rolls back every row at
     * endTransaction and sets a -1 Failure status. On success no status is set here. The method is
     * synchronized, so two inserts on the same instance do not overlap.
     */
    @Override
    public synchronized ServiceResponse insert(String tableName,
                                  DatabaseRequest request,
                                  SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();
            result = new ServiceResponse();
            insertSubComponents(db, (Engine) request.getPayload());
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            ReportUtils.logMessagePair("MCD", exception.getMessage());
            result.setStatus(new ResponseStatus(-1, "Failure",
                    "Insert to db failed "));
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public ServiceResponse count(SQLiteDatabase db, String tableName) {
        return null;
    }

    /**
     * With an Engine payload that has sub-components, the saved rows are brought in line with the
     * incoming list. Each incoming serial is updated if already saved and inserted if not, and
     * saved rows whose hash is absent from the incoming list are deleted. With an EquipmentDetail
     * payload only the instruction column is updated, and no status is set. Any other payload, or
     * an engine with a null or empty list, returns the fresh result unchanged, so nothing is
     * deleted.
     */
    @Override
    public ServiceResponse update(SQLiteDatabase db, String tableName, DatabaseRequest request) {

        SQLiteStatement sqLiteStatement;
        result = new ServiceResponse();
        Object payload = request.getPayload();
        if (payload instanceof Engine) {
            Engine engine = (Engine) request.getPayload();
            if (!ReportUtils.isNullOrEmpty(engine.getSubComponent())) {
                // Loops over a shallow copy of the list, so the same Engine objects are used but
                // changes to the list itself do not affect the loop.
                ArrayList<Engine> tempSubComponents = (ArrayList<Engine>)
                        engine.getSubComponent().clone();
                // result was assigned above, so the status querySubComponents sets on it is later
                // overwritten by the update status.
                ArrayList<Engine> savedSubComponents = querySubComponents(engine, db);

                // Builds the NOT IN list from the hashes of the incoming serials. For two
                // sub-components hashing to h1 and h2, it becomes ('h1', 'h2') after the closing
                // bracket is added below.
                StringBuilder esnList = new StringBuilder();
                esnList.append("(");
                boolean firstItem = true;
                for (Engine subComponent : tempSubComponents) {

                    if (firstItem) {
                        esnList.append("'");
                        esnList.append(EncryptionHelper
                                .hashString(subComponent.getEngineSerialNumber(), false));
                        esnList.append("'");
                        firstItem = false;
                    } else {
                        esnList.append(", '");
                        esnList.append(EncryptionHelper
                                .hashString(subComponent.getEngineSerialNumber(), false));
                        esnList.append("'");
                    }

                    // Existence is checked by comparing plain serials with the decrypted saved
                    // ones, while updateSubComponent then matches rows by hash.
                    if (containsEsn(savedSubComponents, subComponent.getEngineSerialNumber())) {
                        updateSubComponent(db, subComponent, engine.getEngineSerialNumber());
                    } else {
                        insertSubComponent(db, subComponent, engine.getEngineSerialNumber());
                    }
                }
                esnList.append(")");

                // Removes saved subcomponents that are no longer reported for this engine
                sqLiteStatement = db.compileStatement(
                        "DELETE FROM SubComponents"
                                + " WHERE ParentESN"
                                + " = '" + EncryptionHelper.hashString
                                (engine.getEngineSerialNumber(), false) + "'"
                                + " AND EsnHash"
                                + " NOT IN " + esnList.toString()
                );
                // These statements are not wrapped in a transaction here, so each update, insert
                // and this delete commit on their own unless the caller opens one.
                sqLiteStatement.executeUpdateDelete();

                result.setStatus(new ResponseStatus(200,
                        "SUCCESS", "Data updated successfully"));
            }
        } else if (payload instanceof EquipmentDetail) {
            EquipmentDetail equipmentDetail = (EquipmentDetail) payload;
            updateInstruction(db, equipmentDetail);
        }
        return result;
    }

    @Override
    public ServiceResponse delete(SQLiteDatabase db, String tableName, DatabaseRequest request) {
        int deletedRows = 0;
        // Uses an exclusive transaction, unlike the non-exclusive one in insert.
        db.beginTransaction();
        this.result = new ServiceResponse();
        try {
            deletedRows = db.delete(tableName, request.getWhereClause() + " = ?",
                    request.getWhereArgs());
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // A failure sets code -1, with the same message text as success.
            this.result.setStatus(new ResponseStatus(-1,
                    "SUCCESS", "Data retrieved successfully"));
            // The finally block runs endTransaction before this return completes, and since
            // setTransactionSuccessful was not reached, the delete is rolled back.
            return this.result;

        } finally {
            db.endTransaction();
        }
        // The response is 200 whether or not any row was deleted; a failed delete has already
        // returned the -1 status set in the catch block.
        if (deletedRows != 0) {
            this.result.setStatus(new ResponseStatus(200,
                    "SUCCESS", "Data retrieved successfully"));
        } else {
            this.result.setStatus(new ResponseStatus(200,
                    "SUCCESS", "Data retrieved successfully"));
        }
        return this.result;
    }
}
