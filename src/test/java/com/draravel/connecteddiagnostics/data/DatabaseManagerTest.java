package com.draravel.connecteddiagnostics.data;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.controllers.EquipmentStatusController;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.data.base.LocalizedDatabaseManager;
import com.draravel.connecteddiagnostics.data.helper.DatabaseHelper;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.ui.SplashActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseManagerTest extends AppTestBase {

    private static final String DB_DIR = "//data////data//com.draravel.connecteddiagnostics//databases//";

    /** Page 1 of the Stop now tab, as StopNowFragment asks for it. */
    private static List<ServiceResponse> stopNowPage(boolean readFromDb) {
        Application app = RuntimeEnvironment.getApplication();
        return call(app, EquipmentStatusController.class, "getEquipments", "30", "1",
                ReportUtils.buildFilterList("1"), PreferenceStore.getStringOrEmpty("sortBy"),
                PreferenceStore.getStringOrEmpty("sortByType"), "", ReportUtils.buildStatusFilterList("1"),
                ReportUtils.getInactiveWeeks(app), readFromDb);
    }

    /** What a list row shows of each equipment; engines by serial number, or "multi". */
    private static List<String> rows(ServiceResponse response) {
        List<String> rows = new ArrayList<>();
        for (Equipment e : ((EquipmentResponse) response.getData()).getEquipmentList()) {
            String engines = e.isSelected() || e.getEngineList().size() > 1 ? "multi"
                    : e.getEngineList().get(0).getEngineSerialNumber();
            rows.add(e.getEquipmentId() + "|" + e.getEquipmentSk() + "|" + e.getVin() + "|"
                    + e.getDescription() + "|" + e.getImageUrl() + "|" + engines);
        }
        return rows;
    }

    private static long rowCount(SQLiteDatabase db) {
        long count = 0;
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

        ServiceResponse cached = stopNowPage(true).get(0);
        assertTrue(cached.getStatus().isSuccess() && cached.isCached());
        assertEquals(served, rows(cached));
    }

    @Test
    public void cacheIsKeptPerCustomer() throws Exception {
        startApi();
        useCustomer("1001");
        stopNowPage(false);
        useCustomer("1002");
        assertFalse(stopNowPage(true).get(0).isCached());
    }

    @Test
    public void upgradeDeletesBothDatabaseFiles() {
        File demoFile = new File(DB_DIR, DatabaseHelper.DEMO_DATABASE_NAME_NEW + ".db");
        SQLiteDatabase demo = SQLiteDatabase.openDatabase(demoFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        demo.execSQL("INSERT INTO AutoSuggest (SearchInput) VALUES (?)", new Object[]{"marker"});
        demo.close();
        DatabaseManager.database.execSQL("INSERT INTO AutoSuggest (SearchInput) VALUES (?)", new Object[]{"marker"});
        assertTrue(demoMarked());

        PreferenceStore.putString("version", "2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        assertEquals("3", PreferenceStore.getStringOrEmpty("version"));
        assertEquals(new File(DB_DIR, DatabaseHelper.DATABASE_NAME_NEW).getPath(), DatabaseManager.database.getPath());
        assertEquals(0, rowCount(DatabaseManager.database));
        assertFalse(demoMarked());
    }

    /** Whether the demo database, as LocalizedDatabaseManager reads it, holds the marker row. */
    private static boolean demoMarked() {
        return LocalizedDatabaseManager.execute(DatabaseRequestFactory.createRequest("AutoSuggest", "read", null,
                "SELECT * FROM AutoSuggest WHERE SearchInput = 'marker'", null, null)).getStatus().isSuccess();
    }
}
