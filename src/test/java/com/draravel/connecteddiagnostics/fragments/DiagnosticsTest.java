/*
 * Robolectric tests that sign on against the local API and then walk the diagnostics screens: the
 * multi-engine list, an engine's summary, a fault's detail, the care screen and the shared report.
 * Each test calls startApi, then signOnWithCustomer, and then navigates. The helpers find the
 * shown fragment's list by its pull-to-refresh id and wait with waitFor until the adapter holds
 * rows before reading it. The PDF writer shadow applies to every test. The share test also
 * installs UriGrantShadow, whose static list collects the read grants so they can be checked
 * afterwards.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.FaultGroup;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apistub.PdfWriterShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Multi-engine equipment, an engine's diagnostics summary, a fault's detail, the care screen and
 * the shared report, against the web API replacement.
 */
@Config(shadows = PdfWriterShadow.class)
public class DiagnosticsTest extends AppTestBase {

    /** Records the read grants the app gives other apps: package and file extension. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class UriGrantShadow extends ShadowContextImpl {
        /**
         * Static so the test can read the grants without a reference to the shadow instance. Each
         * entry is the package, a space and the file extension with its dot, for example
         * "com.android.mms .png".
         */
        static final List<String> grants = new ArrayList<>();

        /**
         * Replaces the context's grant and does not call the super method, so nothing is really
         * granted; the call is only recorded.
         */
        @Implementation
        protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            // The extension is taken from the last dot in the URI path. A path ending "report.pdf"
            // yields ".pdf".
            grants.add(toPackage + " " + uri.getPath().substring(uri.getPath().lastIndexOf('.')));
        }
    }

    /** Taps the row of the given equipment in the Stop Now list of the status home. */
    private static void openEquipment(Activity navigation, String equipmentId) {
        // The tag is built from the pager's view id and page index 0, so this finds the fragment
        // of the first page (Stop Now) inside the status home.
        ListView list = (ListView) shownFragment(navigation).getChildFragmentManager()
                .findFragmentByTag("pager:" + R.id.viewpager + ":0").getView().findViewById(R.id.lvPullToRefresh);
        // More than four rows must be present before the scan, so that the equipment rows have
        // arrived and are not just the first rows of the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        // Rows that are not Equipment, such as headers, are skipped. The first row whose id
        // matches is tapped, and the scan ends there.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Equipment && equipmentId.equals(((Equipment) item).getEquipmentId())) {
                tap(list, i);
                return;
            }
        }
        // Failing here names the missing id rather than leaving a later wait to time out.
        throw new AssertionError("no row " + equipmentId);
    }

    private static void tap(ListView list, int position) {
        // A fresh row view is built with no convertView, and the position is passed as both
        // position and id. This reaches the list's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Every screen here uses the same list id, so this only gives the summary list when the
     * summary fragment is the one shown.
     */
    private static ListView summaryList(Activity navigation) {
        return (ListView) shownFragment(navigation).getView().findViewById(R.id.lvPullToRefresh);
    }

    /** The summary's header (notices, running well, no connection) once faults or a state show. */
    private static View summaryHeader(Activity navigation) {
        // The fragment must be the summary before its list is read, because the multi-engine and
        // status screens use the same list id.
        waitFor(() -> shownFragment(navigation) instanceof DiagnosticsSummaryFragment);
        ListView list = summaryList(navigation);
        // Row 0 is the header. This is also why openFaultDetail taps row 1 to reach the first
        // fault.
        View header = list.getAdapter().getView(0, null, list);
        // The summary has loaded once it shows at least one fault, the running-well state or the
        // no-connection state. Any one of these ends the wait.
        waitFor(() -> !faultCodes(navigation).isEmpty()
                || header.findViewById(R.id.inEquipmentRunningWell).getVisibility() == View.VISIBLE
                || header.findViewById(R.id.inNoConnection).getVisibility() == View.VISIBLE);
        return header;
    }

    private static List<String> faultCodes(Activity navigation) {
        List<String> codes = new ArrayList<>();
        ListView list = summaryList(navigation);
        // A list with no adapter yet gives an empty list instead of throwing. Only FaultGroup rows
        // count, and each contributes its primary fault code.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FaultGroup) {
                codes.add(((FaultGroup) list.getAdapter().getItem(i)).getPrimaryFaultInfo().getFaultCode());
            }
        }
        return codes;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Engine serial numbers of the multi-engine screen: "engine[sub-component, ...]". */
    private static List<String> engines(ExpandableListView list) {
        List<String> engines = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group count and child counts come from the adapter, so the result follows what the
        // list would show, whether or not a group is expanded.
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            List<String> children = new ArrayList<>();
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                children.add(((Engine) adapter.getChild(group, child)).getEngineSerialNumber());
            }
            engines.add(((Engine) adapter.getGroup(group)).getEngineSerialNumber() + children);
        }
        return engines;
    }

    /** Signs on and opens the detail of the first fault of the equipment's engine. */
    private Activity openFaultDetail(String equipmentId) throws Exception {
        // This needs equipment whose summary has at least one fault, because row 1 is tapped as
        // the first fault.
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        openEquipment(navigation, equipmentId);
        summaryHeader(navigation);
        tap(summaryList(navigation), 1);
        waitFor(() -> shownFragment(navigation) instanceof DiagnosticsDetailFragment);
        return navigation;
    }

    private static ExpandableListView openMultiEngine(Activity navigation) {
        // NH-122 is the equipment that opens the multi-engine screen. The wait requires both
        // engines, each with its one sub-component, in this order.
        openEquipment(navigation, "NH-122");
        waitFor(() -> shownFragment(navigation) instanceof MultiEngineFragment);
        ExpandableListView list = (ExpandableListView) shownFragment(navigation).getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> engines(list).equals(Arrays.asList("79104201[79104211]", "79104202[79104212]")));
        return list;
    }

    @Test
    public void multiEngineShowsEnginesAndSubComponentsWithTheirDiagnostics() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        ExpandableListView list = openMultiEngine(navigation);

        // The group is expanded first so that the child has a flat-list position; a collapsed
        // group's children have no place in the flat list.
        list.expandGroup(0);
        // The list's click handling works from the flat position, so no row view is needed.
        // Tapping the sub-component 79104211 opens a summary holding fault 7109 alone.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        View header = summaryHeader(navigation);
        assertEquals(Arrays.asList("7109"), faultCodes(navigation));
        assertEquals("79104211", text(header, R.id.tvESNExpand));

        // Back returns to the same multi-engine fragment, so the list reference taken earlier is
        // still the one on screen.
        navigation.onBackPressed();
        waitFor(() -> shownFragment(navigation) instanceof MultiEngineFragment);
        // This taps the second engine itself, a group row; that engine has no faults and shows
        // running well.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        header = summaryHeader(navigation);
        assertEquals(View.VISIBLE, header.findViewById(R.id.inEquipmentRunningWell).getVisibility());
        assertTrue(faultCodes(navigation).isEmpty());
    }

    /** On a tablet an engine without shutdown or derate shows no banner in a row the shutdown engine had. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletEngineRowReusedFromAShutdownEngineShowsNoBanner() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        ExpandableListView list = openMultiEngine(navigation);
        // The tablet qualifier selects the layout whose group rows carry a derate banner. Row 0 is
        // the engine in shutdown and is built without a convertView.
        View port = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals(navigation.getString(R.string.shutdown_notice), text(port, R.id.derateBanner));
        // The shutdown row is passed back as convertView for engine 1, so the adapter must clear
        // the banner text it left behind, giving "".
        View starboard = list.getExpandableListAdapter().getGroupView(1, true, port, list);
        assertEquals("", text(starboard, R.id.derateBanner));
    }

    @Test
    public void summaryShowsShutdownAndDerateNoticesOrNoConnection() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        // NH-101 is in shutdown with one fault, NH-102 is on reduced power with two faults, and
        // NH-103 is opened after the API has stopped.
        openEquipment(navigation, "NH-101");
        View header = summaryHeader(navigation);
        assertEquals(View.VISIBLE, header.findViewById(R.id.rlDerateNotice).getVisibility());
        assertEquals("Shutdown notice", text(header, R.id.tvDerateTitle));
        assertEquals(Arrays.asList("7101"), faultCodes(navigation));

        navigation.onBackPressed();
        // The test waits for the status home before the next openEquipment, which reads the pager
        // fragment of that screen.
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        openEquipment(navigation, "NH-102");
        header = summaryHeader(navigation);
        assertEquals("Reduced power notice", text(header, R.id.tvDerateTitle));
        assertEquals(2, faultCodes(navigation).size());

        navigation.onBackPressed();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        // With the API stopped, loading the summary fails. The header then shows no connection and
        // hides the derate notice.
        api.stop();
        openEquipment(navigation, "NH-103");
        header = summaryHeader(navigation);
        assertEquals(View.VISIBLE, header.findViewById(R.id.inNoConnection).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rlDerateNotice).getVisibility());
    }

    @Test
    public void faultDetailShowsFaultsCausesLocationsAndContact() throws Exception {
        // NH-102's first fault has one related fault and two suggested root causes. The SPN and
        // FMI text is checked with the exact spacing the screen shows.
        Activity navigation = openFaultDetail("NH-102");
        View detail = shownFragment(navigation).getView();

        View primary = detail.findViewById(R.id.llPrimaryFaultChild);
        assertEquals("7103", text(primary, R.id.tvFaultCode));
        assertEquals("Active", text(primary, R.id.tvActiveLabel));
        assertEquals("SPN 110       FMI 0", text(primary, R.id.tvSPNNumber));
        View related = detail.findViewById(R.id.llRelatedFaultsChild);
        assertEquals("7111", text(related, R.id.tvFaultCode));
        assertEquals("SPN 3610       FMI 2", text(related, R.id.tvSPNNumber));
        View causes = detail.findViewById(R.id.llSuggestedRootCausesChild);
        // The causes container holds one child view per cause, so its child count is the number of
        // causes.
        assertEquals(2, ((android.view.ViewGroup) causes).getChildCount());
        assertEquals("Low coolant level", text(causes, R.id.tvSuggestedRootCause));
        assertEquals("Reduced power notice", text(detail, R.id.tvDerateTitle));

        // The locations row starts a view intent for the locator URL; the test reads it back as
        // the next started activity.
        detail.findViewById(R.id.rlLocations).performClick();
        Intent locator = Shadows.shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, locator.getAction());
        assertEquals("https://locator.example/service-locations", locator.getDataString());

        // The contact row opens the care screen. The wait also requires the toll-free number,
        // since it arrives after the fragment is shown.
        detail.findViewById(R.id.rlContactCummins).performClick();
        waitFor(() -> shownFragment(navigation) instanceof CumminsCareFragment
                && "1-800-555-0100".equals(text(navigation.findViewById(R.id.llTollFree), R.id.tvTollFreeNumber)));
        ActionBar bar = ((AppCompatActivity) navigation).getSupportActionBar();
        // The care screen shows the up arrow in the action bar.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The SIM is set to ready before the direct-dial tap, after which a dial intent is
        // expected.
        Shadows.shadowOf((TelephonyManager) navigation.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        navigation.findViewById(R.id.llDirectDial).performClick();
        Intent dial = Shadows.shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a tel URI the scheme-specific part is the number alone.
        assertEquals("+13125550100", dial.getData().getSchemeSpecificPart());
    }

    @Test
    @Config(shadows = UriGrantShadow.class)
    public void shareWritesTheReportAndOffersTheListedApps() throws Exception {
        // Four apps are registered to answer a send of any type. Only three are expected in the
        // chooser, so the fourth package must be left out.
        Activity navigation = openFaultDetail("NH-101");
        for (String[] app : new String[][]{{"com.google.android.gm", "Gmail", "com.google.android.gm.ComposeActivityGmail"},
                {"com.whatsapp", "WhatsApp", "com.whatsapp.ContactPicker"},
                {"com.android.mms", "Messaging", "com.android.mms.ui.ComposeMessageActivity"},
                {"com.example.notes", "Notes", "com.example.notes.Share"}}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            info.activityInfo.name = app[2];
            info.activityInfo.nonLocalizedLabel = app[1];
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app[0];
            Shadows.shadowOf(navigation.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("*/*"), info);
        }

        shownFragment(navigation).getView().findViewById(R.id.btnShare).performClick();
        // The share screen is a WebViewFragment added to the activity's fragment manager under the
        // tag used here, not to the shown fragment.
        waitFor(() -> navigation.getFragmentManager().findFragmentByTag("") instanceof WebViewFragment);
        Fragment share = navigation.getFragmentManager().findFragmentByTag("");
        WebView web = (WebView) share.getView().findViewById(R.id.webview);
        // The report HTML loaded into the web view names the equipment.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("NH-101"));
        // The host's web view renders no HTML: it is given the size a rendered report would have,
        // then told the page has finished.
        web.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Measure and layout give the web view a 720 by 1000 size, so the page-finished handler
        // has a size to capture.
        web.layout(0, 0, 720, 1000);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Runs the main looper's queued work for up to one second of simulated time, so the
        // capture and file writing complete before the files are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The PDF and the PNG share one base name built from status, customer name, equipment id
        // and engine serial number. The PDF is stored under pdfs and the PNG under images in the
        // cache directory.
        String name = "Stop Now, Northern Haulage, Equipment ID-NH-101, ESN-70004101";
        File pdf = new File(navigation.getCacheDir(), "pdfs/" + name + ".pdf");
        // A PDF file starts with the ASCII marker %PDF, so reading the bytes as US-ASCII is enough
        // to check it.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        assertTrue(new File(navigation.getCacheDir(), "images/" + name + ".png").length() > 0);

        Intent chooser = Shadows.shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<String> offered = new ArrayList<>();
        // The chooser's main intent is offered first, and the other apps follow in
        // EXTRA_INITIAL_INTENTS order. That order is why the expected list is compared exactly.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        offered.add(first.getPackage() + " " + first.getType());
        for (Parcelable more : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            offered.add(((Intent) more).getPackage() + " " + ((Intent) more).getType());
        }
        assertEquals(Arrays.asList("com.google.android.gm application/pdf", "com.whatsapp application/pdf",
                "com.android.mms image/*"), offered);
        // Each app may read what it gets: the mail apps the PDF, the messaging app the PNG.
        assertEquals(Arrays.asList("com.google.android.gm .pdf", "com.whatsapp .pdf", "com.android.mms .png"),
                UriGrantShadow.grants);
        // While the share screen is open the activity is locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, navigation.getRequestedOrientation());

        // Whatever the chooser returns closes the share screen and frees the orientation.
        Shadows.shadowOf(navigation).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The lookup returns null once the share fragment has been removed.
        waitFor(() -> navigation.getFragmentManager().findFragmentByTag("") == null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, navigation.getRequestedOrientation());
    }

}
