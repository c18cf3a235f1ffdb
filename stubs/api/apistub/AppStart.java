/*
 * The start command (README, "Start"), not a test (its name matches none of surefire's default
 * includes): runs the app in Robolectric as a user starts it, with the web API replacement of this
 * folder, and prints the screen the user lands on.  mvn -q -o surefire:test -Dtest=AppStart
 * Optional: -Dstart.click=btnAccept,btnContinue,... acts as the user on the screen reached so far,
 * entry by entry, each followed as the app follows it: an id name taps that view, id=text types into
 * that field, any other text taps the list row or view showing it (README, "Start"). The host's part
 * is done as a device does it: a loaded web view finishes its page, and one mail app takes ACTION_SEND.
 */
package apistub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfWriterShadow.class)
public class AppStart {

    private ActivityController<? extends Activity> current;
    private final Set<WebView> finishedPages = new HashSet<>();
    private int toastsShown;

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.putString("apiBaseUrl", api.getBaseUrl());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "com.android.email";
        mail.activityInfo.name = "com.android.email.Compose";
        mail.activityInfo.nonLocalizedLabel = "Email";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        try {
            follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (String entry : System.getProperty("start.click", "").split(",")) {
                if (!entry.trim().isEmpty() && !act(entry.trim())) {
                    break;
                }
            }
            print(current.get());
        } finally {
            api.stop();
        }
    }

    /** Acts on one start.click entry as the user would; false when the screen shows nothing for it. */
    private boolean act(String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] typed = entry.split("=", 2);
        int id = app.getResources().getIdentifier(typed[0], "id", app.getPackageName());
        View view = id == 0 ? null : find(v -> v.getId() == id);
        if (view instanceof TextView && typed.length == 2) {
            System.out.println("type " + entry);
            view.requestFocus();
            for (char letter : typed[1].toCharArray()) {
                ((TextView) view).getEditableText().append(letter);
                settle();
            }
            return true;
        } else if (view == null && (view = find(v -> v instanceof AdapterView && row((AdapterView<?>) v, entry) >= 0)) != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = row(list, entry);
            System.out.println("tap row " + entry);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else {
            if (view == null && (view = find(v -> v instanceof TextView && entry.equals(text(v)))) != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
            }
            if (view == null) {
                System.out.println("nothing on this screen shows " + entry);
                return false;
            }
            if (!view.isEnabled()) {
                System.out.println("not tapped: " + entry + " is disabled");
                return true;
            }
            System.out.println("tap " + entry);
            view.performClick();
        }
        settle();
        return true;
    }

    /** The position of the list's row that shows the text, or -1. */
    private static int row(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<View> views = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), v -> text.equals(text(v)), views);
            if (!views.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** The first shown view that matches, in a shown dialog or popup first, then on the screen. */
    private View find(Predicate<View> match) {
        List<View> views = new ArrayList<>();
        for (View window : windows()) {
            collect(window, match, views);
        }
        return views.isEmpty() ? null : views.get(0);
    }

    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            windows.add(popup.getContentView());
        }
        windows.add(current.get().getWindow().getDecorView());
        return windows;
    }

    /** Adds the view and its descendants that are visible and match, in layout order. */
    private static void collect(View view, Predicate<View> match, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            views.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), match, views);
        }
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim() : "";
    }

    /**
     * The host's part for a shown web view that has loaded data: it is given the screen's size, as a
     * rendered page would have, and its client is told the page has finished. True if one was.
     */
    private boolean finishPages() {
        List<View> pages = new ArrayList<>();
        for (View window : windows()) {
            collect(window, v -> v instanceof WebView && Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                    && !finishedPages.contains(v), pages);
        }
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        for (View page : pages) {
            page.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, screen.widthPixels, screen.heightPixels);
            finishedPages.add((WebView) page);
            Shadows.shadowOf((WebView) page).getWebViewClient().onPageFinished((WebView) page, "about:blank");
        }
        return !pages.isEmpty();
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
     * Lets timers run (1.5 seconds of the app's clock, counted again after a web view finishes its
     * page) and the controllers' threads end, prints a new toast, then returns the app's next in-app
     * activity, if any; the others are printed.
     */
    private Intent next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; i < 15 || busy() && System.currentTimeMillis() < end; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            if (current != null && finishPages()) {
                i = 0;
            }
        }
        ShadowLooper.idleMainLooper();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast:");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  " + ShadowToast.getTextOfLatestToast());
            } else {
                printTexts(ShadowToast.getLatestToast().getView());
            }
        }
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("opens outside the app: " + (chosen != null ? "chooser with " + chosen : intent));
            Uri stream = (chosen != null ? chosen : intent).getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
                    file.moveToFirst();
                    System.out.println("  sends " + file.getString(0) + ", " + file.getLong(1) + " bytes");
                }
            }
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
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("popup:");
            printTexts(popup.getContentView());
        }
    }

    private static void printTexts(View view) {
        List<View> texts = new ArrayList<>();
        collect(view, v -> !text(v).isEmpty(), texts);
        for (View shown : texts) {
            String text = text(shown);
            System.out.println("  " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
        }
    }
}
