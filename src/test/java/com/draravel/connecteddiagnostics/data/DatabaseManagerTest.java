/*
 * Tests the app's local databases against the web API replacement. The first page of an equipment
 * list is cached per customer and read back unchanged. An older stored version makes the splash
 * screen delete the main and demo database files. Care entries, fault details, search counts and
 * engine lists are written with their own fields and report success. Each test starts from the
 * tables AppTestBase clears; some reach the database through controllers, others call
 * DatabaseManager directly with requests from DatabaseRequestFactory.
 */
package com.draravel.connecteddiagnostics.data;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.controllers.CumminsCareController;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.controllers.MultiEngineController;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.base.LocalizedDatabaseManager;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.model.RelatedFault;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.model.SupportCountry;
import com.draravel.connecteddiagnostics.ui.SplashActivity;
import com.draravel.connecteddiagnostics.util.GsonHelper;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseManagerTest extends AppTestBase {

    /**
     * java.io.File collapses repeated separators, so a path built from this directory equals the
     * path the open database reports.
     */
    private static final String DB_DIR = "//data////data//com.draravel.connecteddiagnostics//databases//";

    /** Page 1 of the Stop now tab, as StopNowFragment asks for it. */
    private static List<ServiceResponse> stopNowPage(boolean readFromDb) {
        Application app = RuntimeEnvironment.getApplication();
        // readFromDb is the last argument; the sort field and order come from the stored
        // preferences, so both reads in one test ask for the same page.
        return call(app, EquipmentStatusController.class, "getEquipments", "30", "1",
                ReportUtils.buildFilterList("1"), PreferenceStore.getStringOrEmpty("sortBy"),
                PreferenceStore.getStringOrEmpty("sortByType"), "", ReportUtils.buildStatusFilterList("1"),
                ReportUtils.getInactiveWeeks(app), readFromDb);
    }

    /** What a list row shows of each equipment; engines by serial number, or "multi". */
    private static List<String> rows(ServiceResponse response) {
        List<String> rows = new ArrayList<>();
        for (Equipment e : ((EquipmentResponse) response.getData()).getEquipmentList()) {
            // A row shows "multi" when the equipment is marked selected or has more than one
            // engine; otherwise it shows the first engine's serial number, which needs at least
            // one engine in the list.
            String engines = e.isSelected() || e.getEngineList().size() > 1 ? "multi"
                    : e.getEngineList().get(0).getEngineSerialNumber();
            rows.add(e.getEquipmentId() + "|" + e.getEquipmentSk() + "|" + e.getVin() + "|"
                    + e.getDescription() + "|" + e.getImageUrl() + "|" + engines);
        }
        return rows;
    }

    private static long rowCount(SQLiteDatabase db) {
        long count = 0;
        // Sums the rows of every table in DatabaseHelper.TABLES, so a result of 0 means all of
        // them are empty.
        for (String table : DatabaseHelper.TABLES) {
            count += DatabaseUtils.queryNumEntries(db, table);
        }
        return count;
    }

    @Test
    public void firstPageIsCachedAndReadBackForTheSameCustomer() throws Exception {
        startApi();
        useCustomer("1001");
        List<String> served = rows(stopNowPage(false).get(0));
        assertFalse(served.isEmpty());

        // The same request with readFromDb true is answered first from the database, marked as
        // cached, with rows identical to the served ones.
        ServiceResponse cached = stopNowPage(true).get(0);
        assertTrue(cached.getStatus().isSuccess() && cached.isCached());
        assertEquals(served, rows(cached));
    }

    @Test
    public void cacheIsKeptPerCustomer() throws Exception {
        startApi();
        useCustomer("1001");
        stopNowPage(false);
        // After switching to customer 1002 the read finds no page of its own, so the first answer
        // is not a cached one.
        useCustomer("1002");
        assertFalse(stopNowPage(true).get(0).isCached());
    }

    @Test
    public void upgradeDeletesBothDatabaseFiles() {
        File demoFile = new File(DB_DIR, DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db");
        // The demo database is written through its file directly and the main one through
        // DatabaseManager.database, so each holds a marker row before the upgrade.
        SQLiteDatabase demo = SQLiteDatabase.openDatabase(demoFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        demo.execSQL("INSERT INTO AutoSuggest (SearchInput) VALUES (?)", new Object[]{"marker"});
        demo.close();
        DatabaseManager.database.execSQL("INSERT INTO AutoSuggest (SearchInput) VALUES (?)", new Object[]{"marker"});
        assertTrue(demoMarked());

        // A stored version of 2 makes the splash screen run its upgrade; idling the main looper
        // 600 ms ahead runs what the splash screen posted within that span.
        PreferenceStore.putString("version", "2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        // After the upgrade the version reads 3, the main database is open under its new name with
        // no rows, and the demo marker is gone.
        assertEquals("3", PreferenceStore.getStringOrEmpty("version"));
        assertEquals(new File(DB_DIR, DatabaseHelper.DATABASE_NAME_NEW).getPath(), DatabaseManager.database.getPath());
        assertEquals(0, rowCount(DatabaseManager.database));
        assertFalse(demoMarked());
    }

    /** Mexico, listed after countries with a toll-free line, has none: its stored entry has no toll-free text. */
    @Test
    @Config(qualifiers = "es-rMX")
    public void careEntryIsStoredWithTheCountrysOwnFields() throws Exception {
        // The es-rMX qualifiers set the locale to Spanish in Mexico, so the care entry stored and
        // read back is Mexico's.
        startApi();
        useCustomer("1001");
        Application app = RuntimeEnvironment.getApplication();
        call(app, CumminsCareController.class, "getCumminsCareDetails", true, "es");
        // The second identical call is answered from the database, so the entry checked is the
        // stored one, not the one served.
        ServiceResponse cached = call(app, CumminsCareController.class, "getCumminsCareDetails", true, "es").get(0);
        assertTrue(cached.isCached());
        SupportCountry mexico = (SupportCountry) cached.getData();
        assertEquals("+52 55 5555 0103", mexico.getDirectDialPhoneWord());
        assertNull(mexico.getTollFreeDispTxt());
    }

    /**
     * Fault details as the service may send them, without severity info, with a group without a
     * primary fault and a related fault without a time, are saved and read back as the summary does.
     */
    @Test
    public void faultDetailsAreSavedWithEachFaultsOwnFields() {
        // The JSON holds a group with a primary fault and two related faults, one of them without
        // a time, and a second group with no primary fault.
        EquipmentDetail detail = (EquipmentDetail) GsonHelper.create().fromJson("{\"primaryRelatedFcInfo\": ["
                + "{\"primaryFaultInfo\": {\"faultCode\": \"7102\"}, \"relatedFaultsInfo\": ["
                + "{\"faultCode\": \"7106\", \"occurrenceDateTime\": \"2026-01-05 10:00:00\"}, {\"faultCode\": \"7109\"}]},"
                + " {\"relatedFaultsInfo\": [{\"faultCode\": \"7111\"}]}]}", EquipmentDetail.class);
        detail.setEquipmentId("NH-102");
        detail.setEsn("70004102");
        ServiceResponse saved = DatabaseManager.execute(DatabaseRequestFactory.createRequest("DiagnosticsDetails",
                "insert", detail, null, null, null));
        assertEquals(200, saved.getStatus().getStatusCode());

        // Both keys are hashed with hashString(..., false) before the query, so the read matches
        // rows stored under the hashed NH-102 and 70004102.
        String[] keys = {EncryptionHelper.hashString("NH-102", false), EncryptionHelper.hashString("70004102", false)};
        ServiceResponse read = DatabaseManager.execute(DatabaseRequestFactory.createRequest("DiagnosticsDetails", "read", keys,
                SqlQueryBuilder.buildMultiConditionQuery("DiagnosticsDetails", new String[]{"EquipmentId", "Esn"}, keys), null, null));
        @SuppressWarnings("unchecked")
        List<RelatedFault> related = ((List<FaultGroup>) read.getData()).get(0).getRelatedFaultsInfo();
        // Related faults come back in the order they were sent: index 1 is 7109, and its missing
        // time stays null rather than becoming empty text.
        assertEquals("7109", related.get(1).getFaultCode());
        assertNull(related.get(1).getOccurrenceDateTime());
    }

    /** A search repeated from a suggestion: the count update SearchController sends reports success. */
    @Test
    public void repeatedSearchUpdateReportsSuccess() {
        useCustomer("1001");
        StatusInfo info = new StatusInfo();
        // The code is the current customer's encrypted id with the equipment id appended, and the
        // label is the current timestamp.
        info.setCode(ReportUtils.getSetOnlyOnceEncrypted() + "NH-105");
        info.setLabel(ReportUtils.getCurrentTimestamp());
        DatabaseManager.execute(DatabaseRequestFactory.createRequest("AutoSuggest", "insert", info, null, null, null));
        // Text carries the search count; the update with a count of 2 is the one a repeated search
        // sends.
        info.setText("2");
        ServiceResponse updated = DatabaseManager.execute(DatabaseRequestFactory.createRequest("AutoSuggest", "update",
                info, null, null, null));
        assertEquals(200, updated.getStatus().getStatusCode());
    }

    /** The engines of a multi-engine equipment, written with the update MultiEngineController sends, report success. */
    @Test
    public void fetchedEnginesUpdateReportsSuccess() throws Exception {
        startApi();
        useCustomer("1001");
        Application app = RuntimeEnvironment.getApplication();
        // With readFromDb false the engines come from the API, and the first response's data is
        // the Equipment that the update then writes.
        Equipment equipment = (Equipment) call(app, MultiEngineController.class, "getEngines", "5022", "NH-122",
                ReportUtils.getInactiveWeeks(app), false).get(0).getData();
        ServiceResponse updated = DatabaseManager.execute(DatabaseRequestFactory.createRequest("EquipmentEngine", "update",
                equipment, null, null, null));
        assertEquals(200, updated.getStatus().getStatusCode());
    }

    /** Whether the demo database, as LocalizedDatabaseManager reads it, holds the marker row. */
    private static boolean demoMarked() {
        // Reads through LocalizedDatabaseManager, so only the demo database is asked; the tests
        // treat a successful read as the marker row being present.
        return LocalizedDatabaseManager.execute(DatabaseRequestFactory.createRequest("AutoSuggest", "read", null,
                "SELECT * FROM AutoSuggest WHERE SearchInput = 'marker'", null, null)).getStatus().isSuccess();
    }
}
