package com.draravel.connecteddiagnostics;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.fragments.EquipmentStatusFragment;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.ui.LoadingActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared set-up of the app's tests: a clean main database, the web API replacement on demand,
 * sign-in through the app's own loading screen, and waiting for the controllers' threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer api;

    /**
     * The app keeps its databases in real files of a fixed directory: the first test class of a
     * run starts without the files an earlier run left, so the demo database is built anew.
     */
    @BeforeClass
    public static void removeEarlierDatabaseFiles() {
        File[] files = new File("/data/data/com.draravel.connecteddiagnostics/databases").listFiles();
        if (DatabaseManager.database == null && files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Before
    public void clearCache() {
        DatabaseManager.clearAllTables();
    }

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    /** Starts the web API replacement and points the app's API setting at it. */
    protected void startApi() throws IOException {
        api = ApiServer.start();
        PreferenceStore.putString("apiBaseUrl", api.getBaseUrl());
    }

    /** Signs on as a user does after the sign-on button: the loading screen, then navigation. */
    protected Activity signOn() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        return next(loading);
    }

    /**
     * Signs on as a user who set the given customer as default earlier: the customer picker takes
     * it and opens the equipment status screen.
     */
    protected Activity signOnWithCustomer(String customerSk) {
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage(customerSk));
        Activity navigation = signOn();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        return navigation;
    }

    /** The fragment the activity shows (BaseActivity tags it "CURRENT"). */
    protected static Fragment shownFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("CURRENT");
    }

    /** The session state sign-on and the customer picker leave: org id, chosen customer, access token. */
    protected static void useCustomer(String customerSk) {
        PreferenceStore.putString("unameupdated", "org-0001");
        PreferenceStore.putString("org-0001setOnlyOnce", EncryptionHelper.encryptForStorage(customerSk));
        PreferenceStore.putString("sfAccessToken", EncryptionHelper.encryptForStorage("access-0001"));
    }

    /**
     * Runs a controller method as the fragments do (ServiceExecutor.executeAsync) and returns the
     * responses its callback got, once every controller thread has ended.
     */
    protected static List<ServiceResponse> call(Context context, Class<? extends ServiceExecutor> controller,
                                                String method, Object... params) {
        List<ServiceResponse> responses = new ArrayList<>();
        ServiceExecutor.executeAsync(new ServiceRequest(context, method, params, new ServiceCallback() {
            @Override
            public void onSuccess(ServiceResponse response) {
                responses.add(response);
            }

            @Override
            public void onFailure(ServiceResponse response) {
                responses.add(response);
            }
        }), controller);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("ServiceExecutor-")));
        return responses;
    }

    /** Runs the main looper until no controller thread is left and every answer posted is handled. */
    protected static void waitForAnswers() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("ServiceExecutor-"))
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the navigation menu and taps the entry with the given title. */
    protected static void chooseMenu(Activity navigation, int titleRes) {
        navigation.findViewById(R.id.menu_icon).performClick();
        ListView menu = (ListView) Shadows.shadowOf(navigation.getApplication()).getLatestPopupWindow().getContentView();
        String title = navigation.getString(titleRes);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (title.equals(((TextView) row.findViewById(R.id.tvNavItem)).getText().toString())) {
                menu.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Creates and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
