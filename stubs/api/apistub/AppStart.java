/*
 * The start command (README, "Start"), not a test (its name matches none of surefire's default
 * includes): runs the app in Robolectric as a user starts it, with the web API replacement of this
 * folder, and prints the screen the user lands on.  mvn -q -o surefire:test -Dtest=AppStart
 * Optional: -Dstart.click=btnAccept,btnContinue,... taps the views with these ids, in order, on the
 * screen reached so far, each tap followed as the app follows it.
 */
package apistub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.putString("apiBaseUrl", api.getBaseUrl());
        try {
            follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (String id : System.getProperty("start.click", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    View view = current.get().findViewById(app.getResources().getIdentifier(id.trim(), "id",
                            app.getPackageName()));
                    if (view == null) {
                        System.out.println("no view " + id.trim() + " on this screen");
                        break;
                    }
                    System.out.println("tap " + id.trim());
                    view.performClick();
                    settle();
                }
            }
            print(current.get());
        } finally {
            api.stop();
        }
    }

    /** Builds the activity of the intent as the system would, then every in-app activity it starts. */
    private void follow(Intent intent) throws Exception {
        while (intent != null) {
            if (current != null) {
                current.pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("start " + type.getSimpleName());
            current = Robolectric.buildActivity(type, intent).setup();
            intent = next();
        }
    }

    /**
     * Lets timers run (a second of the app's clock) and the controllers' threads end, then returns
     * the app's next in-app activity, if any.
     */
    private Intent next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; i < 10 || busy() && System.currentTimeMillis() < end; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("opens outside the app: " + (chosen != null ? chosen : intent));
        }
        return null;
    }

    private static boolean busy() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("ServiceExecutor-"));
    }

    private void settle() throws Exception {
        follow(next());
    }

    private static void print(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName());
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("CURRENT");
        System.out.println("fragment: " + (fragment == null ? "none" : fragment.getClass().getName()));
        System.out.println("texts:");
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
            System.out.println("  " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
