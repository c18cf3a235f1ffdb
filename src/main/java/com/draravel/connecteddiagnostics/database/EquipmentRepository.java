/*
 * Stores equipment records and their engines in the local SQLite tables RegisteredEquipment and
 * EquipmentEngine, and reads them back into Equipment and Engine objects. On insert, each
 * equipment row is written with its sensitive fields passed through
 * EncryptionHelper.encryptForStorage, its old engine rows are deleted, and an engine row is
 * written only when the equipment carries exactly one engine. On query, readEquipment decrypts
 * each equipment row and calls queryEngines, which finds engine rows by the hash of the decrypted
 * equipment id, the same hash that insertEngine and deleteEngines use as the key. The methods
 * share the response field: readEquipment, insert and delete create a fresh ServiceResponse before
 * any helper sets a status on it, so queryEngines and insertEquipment must only run after one of
 * them has.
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
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class EquipmentRepository extends BaseDataAccess {

    /**
     * Shared by every method of one instance: each public operation replaces it, and queryEngines
     * and insertEquipment call setStatus on it, so they need it to be set first.
     */
    ServiceResponse response = null;

    /**
     * Returns null when queryRows gives no cursor, otherwise a list that is empty when the
     * equipment has no engine rows. Rows are matched by hashing the plaintext equipment id,
     * because insertEngine stores only that hash in EquipmentId, not the encrypted id.
     */
    private ArrayList<Engine> queryEngines(final Equipment equipment, SQLiteDatabase db) {
        final String query = "SELECT * FROM EquipmentEngine WHERE EquipmentId = ?";
        ArrayList<Engine> list = null;
        final Cursor cursor = queryRows(query, new String[]{EncryptionHelper.hashString(equipment.getEquipmentId(), false)}, db);
        if (cursor!=null) {
            list = new ArrayList<Engine>();
            // Column indexes are looked up once before the loop; getColumnIndex returns -1 for a
            // column missing from the result set.
            final int eSNIndex = cursor.getColumnIndex("Esn");
            final int mostSevFaultIndex = cursor.getColumnIndex("SeverePriority");

            final int engineStatusIndex = cursor.getColumnIndex("EngineStatus");
            final int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            final int derateDescIndex = cursor.getColumnIndex("DerateValue1");
            final int modelNameIndex = cursor.getColumnIndex("ServiceModelName");
            final int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            final int shutdownDescIndex = cursor.getColumnIndex("ShutdownDescription");
            final int occurrenceTimeIndex = cursor.getColumnIndex("OccurrenceTime");
            final int lastHeardTimeIndex = cursor.getColumnIndex("LastHeardTime");
            final int engineNameIndex = cursor.getColumnIndex("EngineName");
            final int componentTypeIndex = cursor.getColumnIndex("ComponentType");
            while (cursor.moveToNext()) {
                // Setting 200 on each row means the shared response reports success as soon as one
                // engine row exists, even while the caller is still reading equipment rows.
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    final Engine engine = new Engine();
                    engine.setMostSevereFaultPriority(cursor.getString(mostSevFaultIndex));
                    // Serial number, name, derate and shutdown descriptions and model name are
                    // stored encrypted and decrypted here; flags, status, priority, times and
                    // component type are stored as plain text.
                    engine.setEngineSerialNumber(EncryptionHelper.decryptForStorage(cursor.getString(eSNIndex)));
                    engine.setEngineStatus(cursor.getString(engineStatusIndex));
                    engine.setDerateFlag(cursor.getString(derateFlagIndex));
                    engine.setShutdownFlag(cursor.getString(shutdownFlagIndex));
                    engine.setOccurrenceTime(cursor.getString(occurrenceTimeIndex));
                    engine.setLastHeardTime(cursor.getString(lastHeardTimeIndex));
                    engine.setEngineName(EncryptionHelper.decryptForStorage(cursor.getString(engineNameIndex)));
                    engine.setDerateDesc(EncryptionHelper.decryptForStorage(cursor.getString(derateDescIndex)));
                    engine.setShutdownDesc(EncryptionHelper.decryptForStorage(cursor.getString(shutdownDescIndex)));
                    engine.setServiceModelName(EncryptionHelper.decryptForStorage(cursor.getString(modelNameIndex)));
                    engine.setComponentType(cursor.getString(componentTypeIndex));
                    list.add(engine);
                } catch (Exception ex) {
                    ReportUtils.logMessage(ex.getMessage());
                }

            }
            cursor.close();
        }
        return list;
    }
    /**
     * Writes one engine row with INSERT OR REPLACE, so a row that collides with an existing key
     * replaces it. Each non-null field is bound to its position in the column list and a skipped
     * position stays NULL; positions 3, 4 and 10 (DerateValue2, DerateValue3, ServiceLocatorUrl)
     * are never bound here, so those columns are written as NULL.
     */
    private void insertEngine(final SQLiteDatabase db,final Engine engine,String equipmentId) {
        final SQLiteStatement statement = db.compileStatement("Insert  or replace into " + "EquipmentEngine" + " ( "
                + "DerateFlag,DerateValue1,DerateValue2,DerateValue3,ServiceModelName,ShutdownFlag,ShutdownDescription,EngineName,SeverePriority,ServiceLocatorUrl,EquipmentId,Esn,OccurrenceTime,LastHeardTime,EngineStatus,EsnHash,InstructionToFleetMgr,ComponentType" + " )"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        if (engine.getDerateFlag() != null) {
            statement.bindString(1, engine.getDerateFlag());
        }
        if (engine.getDerateDesc() != null) {
            statement.bindString(2, EncryptionHelper.encryptForStorage(engine.getDerateDesc()));
        }
        if (engine.getServiceModelName() != null) {
            statement.bindString(5, EncryptionHelper.encryptForStorage(engine.getServiceModelName()));
        }
        if (engine.getShutdownFlag() != null) {
            statement.bindString(6, engine.getShutdownFlag());
        }
        if (engine.getShutdownDesc() != null) {
            statement.bindString(7, EncryptionHelper.encryptForStorage(engine.getShutdownDesc()));
        }
        if (engine.getEngineName() != null) {
            statement.bindString(8,EncryptionHelper.encryptForStorage(engine.getEngineName()));
        }
        if (engine.getMostSevereFaultPriority() != null) {
            statement.bindString(9, engine.getMostSevereFaultPriority());
        }
        if (equipmentId != null) {
            // EquipmentId holds a hash rather than ciphertext, so queryEngines and deleteEngines
            // can find these rows by hashing the same plaintext id.
            statement.bindString(11, EncryptionHelper.hashString(equipmentId,false));
        }
        if (engine.getEngineSerialNumber() != null) {
            statement.bindString(12, EncryptionHelper.encryptForStorage(engine.getEngineSerialNumber()));
        }
        if (engine.getOccurrenceTime() != null) {
            statement.bindString(13, engine.getOccurrenceTime());
        }
        if (engine.getLastHeardTime() != null) {
            statement.bindString(14, engine.getLastHeardTime());
        }
        if (engine.getEngineStatus()!= null) {
            statement.bindString(15, engine.getEngineStatus());
        }
        // The serial number is stored twice: encrypted in Esn so it can be read back, and hashed
        // in EsnHash.
        if (engine.getEngineSerialNumber() != null) {
            statement.bindString(16, EncryptionHelper.hashString(engine.getEngineSerialNumber(),false));
        }
        if (engine.getSevereInstrnToFleetManager() != null) {
            statement.bindString(17, engine.getSevereInstrnToFleetManager());
        }
        if (engine.getComponentType() != null) {
            statement.bindString(18, engine.getComponentType());
        }
        // The statement is compiled anew on each call, and clearBindings leaves it holding no
        // values after the insert.
        statement.executeInsert();
        statement.clearBindings();
    }

    /**
     * Loops over the payload's equipment list with one compiled statement, binding and executing
     * it once per item; a null or empty list inserts nothing and leaves the response status unset,
     * and null items are skipped. Positions 3, 5 and 13 (TpName, BoxId, ServiceModelName) are
     * never bound here and so are written as NULL.
     */
    private void insertEquipment(final SQLiteDatabase db, final EquipmentResponse data,DatabaseRequest request) {
        final SQLiteStatement statement = db.compileStatement("Insert  or replace into " + "RegisteredEquipment" + " ( "
                + "EquipmentSk,CustomerReference,TpName,Vin,BoxId,EquipmentId,EquipmentDescription,ShutdownFlag,DerateFlag,Priority,ImageUrl,FaultOccurenceTime,ServiceModelName,LastOccurrenceTime,EquipmentStatus,IsMultiComponent" + " )"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        final ArrayList<Equipment> list = data.getEquipmentList();
        if (list != null && list.size() > 0) {
            for (Equipment equipment : list) {
                if(equipment != null){
                    if (equipment.getEquipmentSk() != null) {
                        statement.bindString(1, EncryptionHelper.encryptForStorage(equipment.getEquipmentSk()));
                    }
                    if (data.getCustomerId() != null) {
                        // The customer id only decides whether this position is bound; the value
                        // written is the hash of SessionUtils.getDeviceId().
                        statement.bindString(2, EncryptionHelper.hashString(SessionUtils.getDeviceId(),false));
                    }
                    if (equipment.getVin() != null) {
                        statement.bindString(4, EncryptionHelper.encryptForStorage(equipment.getVin()));
                    }
                    if (equipment.getEquipmentId() != null) {
                        statement.bindString(6, EncryptionHelper.encryptForStorage(equipment.getEquipmentId()));
                    }
                    if (equipment.getDescription() != null) {
                        statement.bindString(7, EncryptionHelper.encryptForStorage(equipment.getDescription()));
                    }
                    if (equipment.getShutdownFlag() != null) {
                        statement.bindString(8, equipment.getShutdownFlag());
                    }
                    if (equipment.getDerateFlag() != null) {
                        statement.bindString(9, equipment.getDerateFlag());
                    }
                    if (equipment.getMostSevereFaultPriority() != null) {
                        statement.bindString(10, equipment.getMostSevereFaultPriority());
                    }
                    if (equipment.getImageUrl() != null) {
                        statement.bindString(11, EncryptionHelper.encryptForStorage(equipment.getImageUrl()));
                    }
                    if (equipment.getFaultOccurrenceTime() != null) {
                        statement.bindString(12, equipment.getFaultOccurrenceTime());
                    }
                    if (equipment.getLastHeardTime() != null) {
                        statement.bindString(14, equipment.getLastHeardTime());
                    }
                    if (equipment.getEquipmentStatus() != null) {
                        statement.bindString(15, equipment.getEquipmentStatus());
                    }


                    // Starts true, so equipment with no engines or exactly one is marked
                    // single-component; for example, a list of three engines deletes the old rows,
                    // inserts none, and writes IsMultiComponent 1.
                    boolean singleEngine = true;

                    if (!ReportUtils.isNullOrEmpty(equipment.getEngineList())) {
                        //delete before insert
                        deleteEngines(db,equipment.getEquipmentId());
                        // Engine rows have already been deleted at this point, so equipment with
                        // more than one engine keeps no engine rows at all.
                        if (equipment.getEngineList().size() == 1) {
                            insertEngine(db, equipment.getEngineList().get(0),equipment.getEquipmentId());
                        } else {
                            singleEngine = false;
                        }
                    }

                    // IsMultiComponent: 1 when more than one engine is attached
                    statement.bindLong(16, singleEngine ? 0 : 1);

                    // executeInsert returns -1 on failure, so only a stored row sets 200; a thrown
                    // exception instead leaves the loop and reaches the catch in insert.
                    if (statement.executeInsert() != -1) {
                        response.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
                    }
                    // Without clearBindings, a field that is null on the next item would keep the
                    // previous item's bound value instead of being written as NULL.
                    statement.clearBindings();

                }


            }
        }
    }

    /**
     * Removes every engine row whose EquipmentId equals the hash of the given plaintext id, which
     * is the key insertEngine writes.
     */
    private void deleteEngines(final SQLiteDatabase db,final String equipmentId){
        final SQLiteStatement statement = db.compileStatement("DELETE FROM EquipmentEngine WHERE EquipmentId = ?");
        statement.bindString(1, EncryptionHelper.hashString(equipmentId,false));
        statement.executeUpdateDelete();
        statement.clearBindings();
    }



    /**
     * Creates a fresh shared response with status code -1, which becomes 200 only once a row is
     * read; a null cursor leaves the data null, and an empty cursor gives an EquipmentResponse
     * with an empty list. Each row's encrypted columns are decrypted and its engines are loaded
     * through queryEngines on the same database. The cursor is read here but not closed; query
     * closes it.
     */
    public ServiceResponse readEquipment(Cursor cursor, SQLiteDatabase db) {
        response = new ServiceResponse();
        response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
        EquipmentResponse equipmentResponse = null;
        Equipment equipmentObj = null;
        ArrayList<Equipment> equipmentList = new ArrayList<Equipment>();
        if (cursor != null) {
            equipmentResponse = new EquipmentResponse();
            final int equipmentStatusInd = cursor.getColumnIndex("EquipmentStatus");
            final int vinIndex = cursor.getColumnIndex("Vin");
            final int equipmentSKIndex = cursor.getColumnIndex("EquipmentSk");
            final int equipmentIdIndex = cursor.getColumnIndex("EquipmentId");
            final int descriptionIndex = cursor.getColumnIndex("EquipmentDescription");
            final int derateFlagIndex = cursor.getColumnIndex("DerateFlag");
            final int priorityIndex = cursor.getColumnIndex("Priority");
            final int imageUrlIndex = cursor.getColumnIndex("ImageUrl");
            final int shutdownFlagIndex = cursor.getColumnIndex("ShutdownFlag");
            cursor.getColumnIndex("ServiceModelName");
            final int lastOccurTimeIndex = cursor.getColumnIndex("LastOccurrenceTime");
            final int occurTimeIndex = cursor.getColumnIndex("FaultOccurenceTime");
            final int isMultiComponentIndex = cursor.getColumnIndex("IsMultiComponent");
            while (cursor.moveToNext()) {
                response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
                try {
                    equipmentObj = new Equipment();
                    equipmentObj.setDescription(EncryptionHelper.decryptForStorage(cursor.getString(descriptionIndex)));
                    equipmentObj.setEquipmentSk(EncryptionHelper.decryptForStorage(cursor.getString(equipmentSKIndex)));
                    equipmentObj.setEquipmentStatus(cursor.getString(equipmentStatusInd));
                    equipmentObj.setFaultOccurrenceTime(cursor.getString(occurTimeIndex));
                    equipmentObj.setEquipmentId(EncryptionHelper.decryptForStorage(cursor.getString(equipmentIdIndex)));
                    equipmentObj.setShutdownFlag(cursor.getString(shutdownFlagIndex));

                    equipmentObj.setImageUrl(EncryptionHelper.decryptForStorage(cursor.getString(imageUrlIndex)));
                    equipmentObj.setDerateFlag(cursor.getString(derateFlagIndex));
                    equipmentObj.setMostSevereFaultPriority(cursor.getString(priorityIndex));
                    equipmentObj.setVin(EncryptionHelper.decryptForStorage(cursor.getString(vinIndex)));
                    // LastHeardTime is filled from the LastOccurrenceTime column, where
                    // insertEquipment bound getLastHeardTime().
                    equipmentObj.setLastHeardTime(cursor.getString(lastOccurTimeIndex));
                    // The selected flag carries IsMultiComponent back: it is true only when the
                    // row stored 1, meaning the equipment had more than one engine when it was
                    // inserted.
                    equipmentObj.setSelected(cursor.getInt(isMultiComponentIndex) == 1);
                    // Runs after setEquipmentId, so queryEngines hashes the decrypted id; a null
                    // from queryEngines leaves the engine list null.
                    equipmentObj.setEngineList(queryEngines(equipmentObj, db));
                    equipmentList.add(equipmentObj);
                } catch (Exception e) {
                    // A failing row, including one whose engine lookup throws, is logged and left
                    // out of the list.
                    ReportUtils.logMessagePair("MCD",e.getMessage());
                }

            }
            equipmentResponse.setEquipmentList(equipmentList);
        }
        response.setData(equipmentResponse);

        return response;
    }


    @Override
    public ServiceResponse query(SQLiteDatabase db, String tableName, DatabaseRequest request) {
        // request.getTable() is passed as the argument that queryEngines fills with full SELECT
        // text, with the request's where-arguments bound to it; tableName is not used.
        final Cursor cursor = queryRows(request.getTable(), request.getWhereArgs(), db);
        if (cursor != null) {
            response = readEquipment(cursor, db);
            // The cursor is closed only after readEquipment has walked it, since that method reads
            // it without closing it.
            cursor.close();
            return response;
        }
        // Null, rather than a response carrying a failure status, is returned when no cursor is
        // produced.
        return null;
    }

    @Override
    public ServiceResponse count(SQLiteDatabase db, String tableName) {
        // Returns null without touching the database.
        return null;
    }

    /**
     * Synchronized, so inserts on one instance run one at a time, though query and delete can
     * still replace the shared response meanwhile. All equipment in one payload is written in a
     * single transaction: if any statement throws, setTransactionSuccessful is skipped,
     * endTransaction rolls back every row written in this call, and the status becomes -1 even if
     * earlier items had set 200.
     */
    @Override
    public synchronized ServiceResponse insert(String tableName, DatabaseRequest request,SQLiteDatabase db) {
        try {
            db.beginTransactionNonExclusive();
            response = new ServiceResponse();
            // The payload must be an EquipmentResponse; any other type throws ClassCastException,
            // which the catch turns into a -1 status.
            final EquipmentResponse equipmentResponse = (EquipmentResponse) request.getPayload();
            insertEquipment(db, equipmentResponse,request);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ReportUtils.logMessagePair("MCD",e.getMessage());
            response.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));

        } finally {
            db.endTransaction();
        }
        return response;
    }

    @Override
    public ServiceResponse update(SQLiteDatabase db, String tableName, DatabaseRequest request) {

        return null;
    }

    /**
     * Deletes the rows of tableName that match the request's where clause inside an exclusive
     * transaction. The return inside the catch still runs the finally block, so the transaction is
     * ended and, without setTransactionSuccessful, rolled back.
     */
    @Override
    public ServiceResponse delete(SQLiteDatabase db, String tableName, DatabaseRequest request) {
        db.beginTransaction();
        response = new ServiceResponse();
        long rowsDeleted;
        try {
            rowsDeleted = db.delete(tableName, request.getWhereClause(), request.getWhereArgs());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            rowsDeleted = 0;
            response.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
            return response;
        } finally {
            db.endTransaction();
        }
        // Both branches set the same status, so the caller sees 200 whether or not any row was
        // deleted; a failed delete has already returned with -1 above.
        if (rowsDeleted == 0) {
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        } else {
            response.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        }

        return response;
    }
}
