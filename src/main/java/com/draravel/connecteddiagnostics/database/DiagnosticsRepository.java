/*
 * Stores and reads equipment diagnostic fault data in SQLite, with text fields encrypted and
 * lookup keys hashed through EncryptionHelper. insert opens a transaction and passes an
 * EquipmentDetail payload to saveDetails. saveDetails writes each group's primary fault to
 * DiagnosticsDetails and its related faults to DiagnosticsDetailRelatedFaults, then
 * updateEquipment writes severity values to EquipmentEngine. query runs the request through
 * queryRows and readDetails. readDetails decrypts each primary row into a FaultGroup and calls
 * loadRelatedFaults, which fetches the related rows keyed by the hashed primary fault code.
 * Results go back through the shared lastResult field, which the private helpers write status or
 * data into.
 */
package com.draravel.connecteddiagnostics.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.model.EngineSeverity;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.FaultDetails;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.model.RelatedFault;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the diagnostics tables; of the BaseDataAccess operations overridden here, only
 * query, insert and delete do work, while count and update return null.
 */
public class DiagnosticsRepository extends BaseDataAccess {

  /**
   * Response being built by the current call. insert, delete and readDetails each assign a new
   * instance, but saveDetails writes into it without creating one, so it must be set first, as
   * insert does. Only insert is synchronized, so calls through the other methods share this field
   * without locking.
   */
  ServiceResponse lastResult;

  /**
   * Returns the related faults stored for one primary fault, or null when queryRows gives no
   * cursor; a cursor with no rows yields an empty list. equipmentId and esn go into the conditions
   * as received, while the fault code is hashed here to match the hashed PrimaryFaultCode that
   * saveDetails writes.
   */
  private ArrayList<RelatedFault> loadRelatedFaults(SQLiteDatabase dBase, String equipmentId, String esn, String faultCde) {
    ArrayList<RelatedFault> rfList = null;

    Cursor cursor = null;
    String sql = SqlQueryBuilder.buildMultiConditionQuery(
      "DiagnosticsDetailRelatedFaults",
      new String[]{"EquipmentId", "Esn", "PrimaryFaultCode"},
      new String[]{equipmentId, esn, EncryptionHelper.hashString(faultCde, false)});
    try {

      // The values are already in the SQL text, so no selection arguments are passed.
      cursor = queryRows(
        sql,
        null, // selectionArgs
        dBase
      );
      if (cursor != null) {
        rfList = new ArrayList<>();

        // Column indexes are looked up once before the loop instead of on every row.
        int colRelFaultCode = cursor.getColumnIndex("RelFaultCode");
        int colRelSpn = cursor.getColumnIndex("RelSPN");
        int colRelFmi = cursor.getColumnIndex("RelFMI");
        int colRelDateTime = cursor.getColumnIndex("RelOccurrenceDateTime");
        int colRelFaultCodeDesc = cursor.getColumnIndex("RelFaultCodeDescription");
        int colRelIsActive = cursor.getColumnIndex("IsActive");
        int colFaultOccurrenceCount = cursor.getColumnIndex("FaultOccurrenceCount");

        while (cursor.moveToNext()) {
          RelatedFault rf = new RelatedFault();

          // Code, description, FMI and SPN were encrypted on write and are decrypted here; the
          // active flag, time and count were stored as plain strings.
          rf.setFaultCode(EncryptionHelper.decryptForStorage(cursor.getString(colRelFaultCode)));
          rf.setFaultCodeDescription(EncryptionHelper.decryptForStorage(cursor.getString(colRelFaultCodeDesc)));
          rf.setFmi(EncryptionHelper.decryptForStorage(cursor.getString(colRelFmi)));
          rf.setActive(cursor.getString(colRelIsActive));
          rf.setOccurrenceDateTime(cursor.getString(colRelDateTime));
          rf.setFaultOccurrenceCount(cursor.getString(colFaultOccurrenceCount));
          rf.setSpn(EncryptionHelper.decryptForStorage(cursor.getString(colRelSpn)));
          rfList.add(rf);
        }
      }

      } finally {
      // Closing in finally releases the cursor even when decryption or a getter throws; the
      // exception still reaches readDetails, which then drops that fault group.
      if (cursor != null) {
        cursor.close();
      }
    }
    return rfList;
  }


  /**
   * Writes every fault group of the detail, then updates the equipment row. It runs inside the
   * transaction opened by insert, so an exception here rolls back every row written so far. The
   * two fault tables are skipped when the detail or its group list is null.
   */
  private void saveDetails(SQLiteDatabase dBase, EquipmentDetail engineDetail, DatabaseRequest dbRequest) {

    if (engineDetail != null && engineDetail.getPrimaryRelatedFcInfo() != null) {
    // INSERT OR REPLACE replaces an existing row that conflicts on a uniqueness constraint instead
    // of failing. Seventeen columns map to seventeen markers, numbered 1 to 17 in the bind calls
    // below; keep both in step when adding a column.
    String insertQuery = "Insert  or replace into "
      + "DiagnosticsDetails"
      + " ( "
      + "OccurrenceDateTime"
      + "," + "Spn"
      + "," + "Fmi"
      + "," + "Active"
      + "," + "FaultCode"
      + "," + "FaultCodeDescription"
      + "," + "FaultRootCause1"
      + "," + "FaultLikelihood1"
      + "," + "FaultRootCause2"
      + "," + "FaultLikelihood2"
      + "," + "FaultRootCause3"
      + "," + "FaultLikelihood3"
      + "," + "FaultRootCause4"
      + "," + "FaultLikelihood4"
      + "," + "EquipmentId"
      + "," + "Esn"
      + "," + "FaultOccurrenceCount"
      + " )"
      + " values"
      + "("
      + "?" + ",?" + ",?" + ",?"
      + ",?" + ",?" + ",?" + ",?"
      + ",?" + ",?" + ",?" + ",?"
      + ",?" + ",?" + ",?" + ",?"
      + ",?"
      + ")";

    // Ten columns and ten markers; PrimaryFaultCode links each related row to its primary fault
    // and is the column loadRelatedFaults filters on.
    String insertQueryRel = "Insert  or replace into " + "DiagnosticsDetailRelatedFaults"
      + " ( "
      + "RelFaultCode"
      + "," + "RelSPN"
      + "," + "RelFMI"
      + "," + "RelOccurrenceDateTime"
      + "," + "RelFaultCodeDescription"
      + "," + "EquipmentId"
      + "," + "Esn"
      + "," + "PrimaryFaultCode"
      + "," + "IsActive"
      + "," + "FaultOccurrenceCount"
      + " )"
      + " values"
      + "("
      + "?" + ",?" + ",?" + ",?" + ",?"
      + ",?" + ",?" + ",?" + ",?" + ",?"
      + ")";

    // Compiled once and reused for every group; its bindings persist between executions until
    // cleared.
    SQLiteStatement insert = dBase.compileStatement(insertQuery);
    SQLiteStatement insertRel = null;
    // Iterates a shallow copy of the group list, so changes to the detail's own list during the
    // loop do not disturb iteration.
    ArrayList<FaultGroup> dgroups = (ArrayList<FaultGroup>) engineDetail.getPrimaryRelatedFcInfo().clone();
    for (FaultGroup dgroup : dgroups) {
      // A group without primary info writes no DiagnosticsDetails row, but its related faults are
      // still stored with PrimaryFaultCode left NULL.
      if (dgroup.getPrimaryFaultInfo() != null) {

        if (dgroup.getPrimaryFaultInfo().getOccurrenceDateTime() != null) {
          // Each field is bound only when non-null; a skipped index stays NULL because bindings
          // are cleared at the end of every group. Descriptive fields are encrypted, while time,
          // active flag and count are stored as given.
          insert.bindString(1, dgroup.getPrimaryFaultInfo().getOccurrenceDateTime());
        }

        if (dgroup.getPrimaryFaultInfo().getSpn() != null) {
          insert.bindString(2, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getSpn()));
        }

        if (dgroup.getPrimaryFaultInfo().getFmi() != null) {
          insert.bindString(3, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFmi()));
        }

        if (dgroup.getPrimaryFaultInfo().getActive() != null) {
          insert.bindString(4, dgroup.getPrimaryFaultInfo().getActive());
        }

        if (dgroup.getPrimaryFaultInfo().getFaultCode() != null) {
          insert.bindString(5, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultCode()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultCodeDescription() != null) {
          insert.bindString(6, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultCodeDescription()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultRootCause1() != null) {
          insert.bindString(7, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultRootCause1()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultLikelihood1() != null) {
          insert.bindString(8, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultLikelihood1()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultRootCause2() != null) {
          insert.bindString(9, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultRootCause2()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultLikelihood2() != null) {
          insert.bindString(10, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultLikelihood2()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultRootCause3() != null) {
          insert.bindString(11, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultRootCause3()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultLikelihood3() != null) {
          insert.bindString(12, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultLikelihood3()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultRootCause4() != null) {
          insert.bindString(13, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultRootCause4()));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultLikelihood4() != null) {
          insert.bindString(14, EncryptionHelper.encryptForStorage(dgroup.getPrimaryFaultInfo().getFaultLikelihood4()));
        }

        // Equipment id and ESN are hashed rather than encrypted, the same way updateEquipment
        // hashes its lookup values, so these columns can match later WHERE clauses.
        if (engineDetail.getEquipmentId() != null) {
          insert.bindString(15, EncryptionHelper.hashString(engineDetail.getEquipmentId(), false));
        }

        if (engineDetail.getEsn() != null) {
          insert.bindString(16, EncryptionHelper.hashString(engineDetail.getEsn(), false));
        }

        if (dgroup.getPrimaryFaultInfo().getFaultOccurrenceCount() != null) {
          insert.bindString(17, dgroup.getPrimaryFaultInfo().getFaultOccurrenceCount());
        }

        insert.executeInsert();
      }
      // The related-fault statement is compiled afresh for each group that has related faults;
      // insertRel stays null until the first such group.
      if (!ReportUtils.isNullOrEmpty(dgroup.getRelatedFaultsInfo())) {
        //Inserting into related Faults.
        insertRel = dBase.compileStatement(insertQueryRel);
        for (RelatedFault rf : dgroup.getRelatedFaultsInfo()) {
          // Cleared before every related row so that a null field in this fault is stored as NULL
          // instead of the previous fault's value.
          insertRel.clearBindings();
          if (rf.getFaultCode() != null) {
            insertRel.bindString(1, EncryptionHelper.encryptForStorage(rf.getFaultCode()));
          }
          if (rf.getSpn() != null) {
            insertRel.bindString(2, EncryptionHelper.encryptForStorage(rf.getSpn()));
          }
          if (rf.getFmi() != null) {
            insertRel.bindString(3, EncryptionHelper.encryptForStorage(rf.getFmi()));
          }
          if (rf.getOccurrenceDateTime() != null) {
            insertRel.bindString(4, rf.getOccurrenceDateTime());
          }
          if (rf.getFaultCodeDescription() != null) {
            insertRel.bindString(5, EncryptionHelper.encryptForStorage(rf.getFaultCodeDescription()));
          }
          if (engineDetail.getEquipmentId() != null) {
            insertRel.bindString(6, EncryptionHelper.hashString(engineDetail.getEquipmentId(), false));
          }
          if (engineDetail.getEsn() != null) {
            insertRel.bindString(7, EncryptionHelper.hashString(engineDetail.getEsn(), false));
          }
          if (dgroup.getPrimaryFaultInfo() != null && dgroup.getPrimaryFaultInfo().getFaultCode() != null) {
            // Hashed, not encrypted, so loadRelatedFaults can find these rows by hashing the
            // decrypted primary fault code.
            insertRel.bindString(8, EncryptionHelper.hashString(dgroup.getPrimaryFaultInfo().getFaultCode(), false));
          }
          if (rf.getActive() != null) {
            insertRel.bindString(9, rf.getActive());
          }
          if (rf.getFaultOccurrenceCount() != null) {
            insertRel.bindString(10, rf.getFaultOccurrenceCount());
          }

          long relInstResult = insertRel.executeInsert();
          // Only related-fault inserts set the status; a detail whose groups have no related
          // faults leaves insert returning the response's default status.
          if (relInstResult != -1) {
            lastResult.setStatus(new ResponseStatus(200, "SUCCESS", "Data entered successfully "));
          }
        }
      }
      // Clearing both statements after each group keeps one group's values from leaking into the
      // next group's rows.
      if(insert != null){
        insert.clearBindings();
      }
      if(insertRel !=null){
        insertRel.clearBindings();
      }
    }
    }

    // Update the severe instruction for equipment
    updateEquipment(
      dBase,
      engineDetail.getEngineSeverityInfo() == null ? null :
        engineDetail.getEngineSeverityInfo(),
      engineDetail.getEsn(),
      engineDetail.getEquipmentId()
    );
  }

  // Stores the fleet manager instruction, derate and shutdown values on the equipment row
  private void updateEquipment(SQLiteDatabase dBase, EngineSeverity deratingInstrn, String esn, String equipmentId) {
    // Builds the UPDATE so the ? markers and bindArgs stay in matching order. With an instruction
    // there are seven arguments. Without one, the InstructionToFleetMgr clause and its trailing
    // comma are left out, and there are six. Without severity info nothing is updated.
    if (deratingInstrn == null) return;
    List<Object> bindArgs = new ArrayList<>();
    StringBuilder instUpdateInst = new StringBuilder();
    instUpdateInst.append("UPDATE ")
      .append("EquipmentEngine")
      .append(" SET ");
    if (ReportUtils.isNotBlank(deratingInstrn.getSevereInstrnToFleetManager())) {
      instUpdateInst.append("InstructionToFleetMgr").append(" = ?")
        .append(" , ");
      bindArgs.add(deratingInstrn.getSevereInstrnToFleetManager());
    }

    instUpdateInst
      .append("DerateValue1").append(" = ?").append(" , ")
      .append("DerateFlag").append(" = ?").append(" , ")
      .append("ShutdownFlag").append(" = ?").append(" , ")
      .append("ShutdownDescription").append(" = ?")
      .append(" WHERE (")
      .append("EquipmentId")
      .append(" = ?")
      .append(" AND ")
      .append("EsnHash")
      .append(" = ? )");
    // A blank derate or shutdown description is stored as an empty string without encryption; the
    // two flags are stored as their String.valueOf text.
    bindArgs.add(ReportUtils.isNotBlank(deratingInstrn.getSevereDerate1()) ?
        EncryptionHelper.encryptForStorage(deratingInstrn.getSevereDerate1()) : "");
    bindArgs.add(String.valueOf(deratingInstrn.getDerateFlag()));
    bindArgs.add(String.valueOf(deratingInstrn.getShutDownFlag()));
    bindArgs.add(ReportUtils.isNotBlank(deratingInstrn.getSevereShutDownDescription()) ?
        EncryptionHelper.encryptForStorage(deratingInstrn.getSevereShutDownDescription()) : "");
    // The hashed ids must match how the equipment row was keyed; if no row matches, the UPDATE
    // changes nothing and raises no error.
    bindArgs.add(EncryptionHelper.hashString(equipmentId, false));
    bindArgs.add(EncryptionHelper.hashString(esn, false));
    dBase.execSQL(instUpdateInst.toString(), bindArgs.toArray());
  }


  /**
   * Turns each DiagnosticsDetails row into a FaultGroup holding the decrypted primary fault and
   * its related faults, passing args[0] and args[1] to loadRelatedFaults as equipment id and ESN.
   * A null cursor returns a response with no data. An empty cursor returns an empty list with no
   * status, since status is set only when a row is read. If args has fewer than two entries, the
   * index error is caught per row and every group is dropped.
   */
  public ServiceResponse readDetails(SQLiteDatabase dBase, Cursor cursor, String[] args) {
    lastResult = new ServiceResponse();
    if (cursor != null) {
      ArrayList<FaultGroup> faultGroups = new ArrayList<FaultGroup>();
      int ocurranceIx = cursor.getColumnIndex("OccurrenceDateTime");
      int spnIx = cursor.getColumnIndex("Spn");
      int fmiIx = cursor.getColumnIndex("Fmi");
      int isActiveIx = cursor.getColumnIndex("Active");
      int faultCodeIx = cursor.getColumnIndex("FaultCode");
      int faultDecriptionIx = cursor.getColumnIndex("FaultCodeDescription");
      int ftRootCause1 = cursor.getColumnIndex("FaultRootCause1");
      int ftLikelood1 = cursor.getColumnIndex("FaultLikelihood1");
      int ftRootCause2 = cursor.getColumnIndex("FaultRootCause2");
      int ftLikelood2 = cursor.getColumnIndex("FaultLikelihood2");
      int ftRootCause3 = cursor.getColumnIndex("FaultRootCause3");
      int ftLikelood3 = cursor.getColumnIndex("FaultLikelihood3");
      int ftRootCause4 = cursor.getColumnIndex("FaultRootCause4");
      int ftLikelood4 = cursor.getColumnIndex("FaultLikelihood4");
      int faultOccurrenceCount = cursor.getColumnIndex("FaultOccurrenceCount");

      while (cursor.moveToNext()) {
        // Set before the row is parsed, so it stays SUCCESS even if this row then fails and is
        // skipped.
        lastResult.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
        FaultGroup faultGroup = new FaultGroup();

        FaultDetails primary = new FaultDetails();
        try {
          primary.setOccurrenceDateTime(cursor.getString(ocurranceIx));
          primary.setSpn(EncryptionHelper.decryptForStorage(cursor.getString(spnIx)));
          primary.setFmi(EncryptionHelper.decryptForStorage(cursor.getString(fmiIx)));
          primary.setActive(cursor.getString(isActiveIx));
          primary.setFaultCode(EncryptionHelper.decryptForStorage(cursor.getString(faultCodeIx)));
          primary.setFaultCodeDescription(EncryptionHelper.decryptForStorage(cursor.getString(faultDecriptionIx)));
          primary.setFaultRootCause1(EncryptionHelper.decryptForStorage(cursor.getString(ftRootCause1)));
          primary.setFaultLikelihood1(EncryptionHelper.decryptForStorage(cursor.getString(ftLikelood1)));
          primary.setFaultRootCause2(EncryptionHelper.decryptForStorage(cursor.getString(ftRootCause2)));
          primary.setFaultLikelihood2(EncryptionHelper.decryptForStorage(cursor.getString(ftLikelood2)));
          primary.setFaultRootCause3(EncryptionHelper.decryptForStorage(cursor.getString(ftRootCause3)));
          primary.setFaultLikelihood3(EncryptionHelper.decryptForStorage(cursor.getString(ftLikelood3)));
          primary.setFaultRootCause4(EncryptionHelper.decryptForStorage(cursor.getString(ftRootCause4)));
          primary.setFaultLikelihood4(EncryptionHelper.decryptForStorage(cursor.getString(ftLikelood4)));
          primary.setFaultOccurrenceCount(cursor.getString(faultOccurrenceCount));
          faultGroup.setPrimaryFaultInfo(primary);
          // The fault code is read and decrypted again here; loadRelatedFaults then hashes it to
          // match PrimaryFaultCode.
          faultGroup.setRelatedFaultsInfo(loadRelatedFaults(dBase, args[0], args[1], EncryptionHelper.decryptForStorage(cursor.getString(faultCodeIx))));
          faultGroups.add(faultGroup);
        } catch (Exception ex) {
          ReportUtils.logMessagePair("MCD", ex.getMessage());
        }

      }
      lastResult.setData(faultGroups);
    }
    return lastResult;
  }

  /**
   * The table parameter is overwritten by the request's table, which goes to queryRows in the
   * position where loadRelatedFaults passes full SQL text. A non-null payload must be a String[]
   * of equipment id and ESN; other types throw ClassCastException. Returns null when no cursor is
   * produced; otherwise the cursor is closed after readDetails, whether it returns or throws.
   */
  @Override
  public ServiceResponse query(SQLiteDatabase dBase, String table, DatabaseRequest dRequest) {
    table = dRequest.getTable();
    String[] selectionArgs = dRequest.getWhereArgs();
    String[] args = (String[]) dRequest.getPayload();

    Cursor cursor = queryRows(
      table,
      selectionArgs, // selectionArgs
      dBase
    );

    if (cursor != null) {
      try {
        lastResult = readDetails(dBase, cursor, args);
      } finally {
        cursor.close();
      }
      return lastResult;
    }
    return null;
  }

  /**
   * Not supported by this repository; always returns null.
   */
  @Override
  public ServiceResponse count(SQLiteDatabase dBase, String table) {
    return null;
  }


  /**
   * Synchronized and run in a non-exclusive transaction, so all rows from one payload commit
   * together or not at all. setTransactionSuccessful is reached only when saveDetails returns
   * normally; otherwise endTransaction rolls back and the status becomes -1. A payload that is not
   * an EquipmentDetail commits an empty transaction and returns a response with no status.
   */
  @Override
  public synchronized ServiceResponse insert(String table, DatabaseRequest dRequest, SQLiteDatabase dBase) {
    try {
      dBase.beginTransactionNonExclusive();
      lastResult = new ServiceResponse();
      if (dRequest.getPayload() instanceof EquipmentDetail) {
        saveDetails(dBase, (EquipmentDetail) dRequest.getPayload(), dRequest);
      }
      dBase.setTransactionSuccessful();
    } catch (Exception ex) {
      ReportUtils.logMessagePair("MCD", ex.getMessage());
      lastResult.setStatus(new ResponseStatus(-1, "Failure", "Insert to db failed "));
    } finally {
      dBase.endTransaction();
    }
    return lastResult;
  }


  /**
   * Not supported by this repository; always returns null.
   */
  @Override
  public ServiceResponse update(SQLiteDatabase dBase, String table, DatabaseRequest dRequest) {
    return null;
  }

  /**
   * Deletes the rows matching the request's where clause inside an exclusive transaction. The
   * finally block marks the transaction successful on both paths and runs before the early return
   * in the catch, where status -1 is set. Status code 200 is set whether zero or more rows were
   * removed, and the row count is not returned to the caller.
   */
  @Override
  public ServiceResponse delete(SQLiteDatabase dBase, String table, DatabaseRequest dRequest) {
    long deletedRows = 0;
    dBase.beginTransaction();
    lastResult = new ServiceResponse();
    try {
      deletedRows = dBase.delete(
        table,
        dRequest.getWhereClause(),
        dRequest.getWhereArgs()
      );
    } catch (Exception ex) {
      lastResult.setStatus(new ResponseStatus(-1, "SUCCESS", "Data retrieved successfully"));
      return lastResult;
    } finally {
      dBase.setTransactionSuccessful();
      dBase.endTransaction();
    }

    if (deletedRows == 0) {
      lastResult.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
    } else {
      lastResult.setStatus(new ResponseStatus(200, "SUCCESS", "Data retrieved successfully"));
    }
    return lastResult;
  }
}
