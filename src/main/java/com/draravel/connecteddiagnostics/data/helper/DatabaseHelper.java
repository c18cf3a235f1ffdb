/*
 * Gives the main and demo databases their file names and tables, and sends each database request
 * to the DAO for its table. DatabaseManager and LocalizedDatabaseManager call openDatabase once
 * when they open their file, then pass each request to execute with that database. execute picks
 * the DAO through createDao from the request's key, picks the operation from its identifier, and
 * always returns a response marked as cached, even on failure. TABLES must list the same tables
 * that SCHEMA creates, because DatabaseManager.clearAllTables deletes the rows of exactly those
 * tables.
 */
package com.draravel.connecteddiagnostics.data.helper;

import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.constants.DatabaseNames;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.data.base.BaseDataAccess;
import com.draravel.connecteddiagnostics.database.AutoSuggestDao;
import com.draravel.connecteddiagnostics.database.CumminsCareDao;
import com.draravel.connecteddiagnostics.database.CustomersDao;
import com.draravel.connecteddiagnostics.database.DiagnosticsRepository;
import com.draravel.connecteddiagnostics.database.EmptyDao;
import com.draravel.connecteddiagnostics.database.EquipmentDao;
import com.draravel.connecteddiagnostics.database.EquipmentEngineModel;
import com.draravel.connecteddiagnostics.database.EquipmentRepository;
import com.draravel.connecteddiagnostics.database.SubComponentDao;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.io.File;

/**
 * File names and schema of the main and demo databases, and the dispatch of a database request
 * to the DAO of its table.
 */
public class DatabaseHelper {

    /**
     * Main database file name, with ".db".
     */
    public static final String DATABASE_NAME_NEW = DatabaseNames.databaseNameNew;

    /**
     * Demo database file name, without ".db".
     */
    public static final String DEMO_DATABASE_NAME_NEW = DatabaseNames.demoDatabaseNameNew;

    /**
     * The tables the DAOs read and write.
     */
    public static final String[] TABLES = {"AutoSuggest", "CumminsCare", "Customers",
            "DiagnosticsDetails", "DiagnosticsDetailRelatedFaults", "EquipmentEngine",
            "SubComponents", "EquipmentInventory", "RegisteredEquipment"};

    /**
     * EquipmentEngine and SubComponents share these columns. SubComponents adds ParentESN, so a
     * change here changes both tables.
     */
    private static final String ENGINE_COLUMNS = "DerateFlag TEXT, DerateValue1 TEXT, DerateValue2 TEXT,"
            + " DerateValue3 TEXT, ServiceModelName TEXT, ShutdownFlag TEXT, ShutdownDescription TEXT,"
            + " EngineName TEXT, SeverePriority TEXT, ServiceLocatorUrl TEXT, EquipmentId TEXT, Esn TEXT,"
            + " OccurrenceTime TEXT, LastHeardTime TEXT, EngineStatus TEXT, EsnHash TEXT,"
            + " InstructionToFleetMgr TEXT, ComponentType TEXT";

    /**
     * RegisteredEquipment and EquipmentInventory share these columns, and EquipmentInventory adds
     * InventoryPage. LocalizedDatabaseManager fills CustomerReference of both tables with the demo
     * customer's hash.
     */
    private static final String EQUIPMENT_COLUMNS = "EquipmentSk TEXT, CustomerReference TEXT, TpName TEXT,"
            + " Vin TEXT, BoxId TEXT, EquipmentId TEXT, EquipmentDescription TEXT, ShutdownFlag TEXT,"
            + " DerateFlag TEXT, Priority TEXT, ImageUrl TEXT, FaultOccurenceTime TEXT,"
            + " ServiceModelName TEXT, LastOccurrenceTime TEXT, EquipmentStatus TEXT,"
            + " IsMultiComponent INTEGER";

    /**
     * Each statement uses IF NOT EXISTS, so the whole list can run on every open, against a new
     * file or an existing one. An existing table keeps its old columns: a column added here does
     * not reach a file that already has that table. AutoSuggest.SearchInput compares without
     * regard to case.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS AutoSuggest (SearchInput TEXT COLLATE NOCASE, SearchDate TEXT,"
                    + " SearchFrequency INTEGER)",
            "CREATE TABLE IF NOT EXISTS CumminsCare (CountryCode TEXT, CountryName TEXT,"
                    + " TollFreeDispTxt TEXT, TollFreePhoneWord TEXT, TollFreePhoneNumber TEXT,"
                    + " DirectDialDispTxt TEXT, DirectDialPhoneWord TEXT, DirectDialPhoneNumber TEXT)",
            "CREATE TABLE IF NOT EXISTS Customers (UserName TEXT, CustomerSK TEXT, CustomerName TEXT)",
            "CREATE TABLE IF NOT EXISTS DiagnosticsDetails (OccurrenceDateTime TEXT, Spn TEXT, Fmi TEXT,"
                    + " Active TEXT, FaultCode TEXT, FaultCodeDescription TEXT, FaultRootCause1 TEXT,"
                    + " FaultLikelihood1 TEXT, FaultRootCause2 TEXT, FaultLikelihood2 TEXT,"
                    + " FaultRootCause3 TEXT, FaultLikelihood3 TEXT, FaultRootCause4 TEXT,"
                    + " FaultLikelihood4 TEXT, EquipmentId TEXT, Esn TEXT, FaultOccurrenceCount TEXT)",
            "CREATE TABLE IF NOT EXISTS DiagnosticsDetailRelatedFaults (RelFaultCode TEXT, RelSPN TEXT,"
                    + " RelFMI TEXT, RelOccurrenceDateTime TEXT, RelFaultCodeDescription TEXT,"
                    + " EquipmentId TEXT, Esn TEXT, PrimaryFaultCode TEXT, IsActive TEXT,"
                    + " FaultOccurrenceCount TEXT)",
            "CREATE TABLE IF NOT EXISTS EquipmentEngine (" + ENGINE_COLUMNS + ")",
            "CREATE TABLE IF NOT EXISTS SubComponents (" + ENGINE_COLUMNS + ", ParentESN TEXT)",
            "CREATE TABLE IF NOT EXISTS EquipmentInventory (" + EQUIPMENT_COLUMNS + ", InventoryPage TEXT)",
            "CREATE TABLE IF NOT EXISTS RegisteredEquipment (" + EQUIPMENT_COLUMNS + ")"
    };

    /**
     * Opens (creating if needed) the database file of that name in the directory and creates the
     * tables it lacks.
     */
    public static SQLiteDatabase openDatabase(String dir, String name) {
        // The demo caller adds ".db" to its name itself. The main name already ends in ".db".
        File file = new File(dir, name);
        // Creates the directory on first use. If the directory already exists, mkdirs just returns
        // false and the open still goes ahead.
        file.getParentFile().mkdirs();
        // With a null factory, SQLite uses its default cursors.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return db;
    }

    /**
     * Runs the request on the database with a new DAO of the request's table (its key), chosen
     * operation by its identifier. The result is marked as cached; a missing result or a failure
     * comes back as a response with status -1.
     */
    public static ServiceResponse execute(SQLiteDatabase db, DatabaseRequest request) {
        ServiceResponse response = null;
        // db is null before a manager's getInstance and after its resetInstance. Such a request
        // falls through to the failure response below.
        if (db != null) {
            try {
                // A key that names no known table gets an EmptyDao rather than an exception.
                BaseDataAccess dao = createDao(request.getKey());
                String table = request.getKey();
                String identifier = request.getIdentifier();
                // Identifiers must match exactly. Any other value leaves response null, so the
                // request ends as a failure. The DAO methods take their arguments in different
                // orders: insert takes the database last.
                if ("read".equals(identifier)) {
                    response = dao.query(db, table, request);
                } else if ("insert".equals(identifier)) {
                    response = dao.insert(table, request, db);
                } else if ("update".equals(identifier)) {
                    response = dao.update(db, table, request);
                } else if ("delete".equals(identifier)) {
                    response = dao.delete(db, table, request);
                } else if ("query_count".equals(identifier)) {
                    // A count uses only the table name and ignores the rest of the request.
                    response = dao.count(db, table);
                }
            } catch (Exception ex) {
                // The exception is logged and swallowed, so callers see only the status -1
                // response.
                ReportUtils.logMessagePair("MCD", ex.getMessage());
                response = null;
            }
        }
        // A DAO that returns null is treated the same as one that throws.
        if (response == null) {
            response = new ServiceResponse();
            response.setStatus(new ResponseStatus(-1, "Failure", "Database operation failed"));
        }
        // Success and failure responses alike are marked as cached.
        response.setCached(true);
        return response;
    }

    private static BaseDataAccess createDao(String table) {
        if ("AutoSuggest".equals(table)) {
            return new AutoSuggestDao();
        } else if ("CumminsCare".equals(table)) {
            return new CumminsCareDao();
        } else if ("Customers".equals(table)) {
            return new CustomersDao();
        } else if ("DiagnosticsDetails".equals(table) || "DiagnosticsDetailRelatedFaults".equals(table)) {
            // Both fault tables share one DAO, which is given the table name to tell them apart.
            return new DiagnosticsRepository();
        } else if ("EquipmentEngine".equals(table)) {
            return new EquipmentEngineModel();
        } else if ("SubComponents".equals(table)) {
            return new SubComponentDao();
        } else if ("EquipmentInventory".equals(table)) {
            return new EquipmentDao();
        } else if ("RegisteredEquipment".equals(table)) {
            return new EquipmentRepository();
        }
        return new EmptyDao();
    }
}
