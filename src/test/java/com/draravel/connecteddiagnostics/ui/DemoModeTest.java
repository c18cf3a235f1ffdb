/*
 * Walks demo mode from the intermediate login's demo button through the demo data. The path runs
 * from the status screen's six tab lists to a stop-now row that opens a two-engine equipment, then
 * to that engine's diagnostics summary and the first fault's detail; the care screen is reached
 * from the menu. Helpers find a tab page by class, unwrap header adapters so only data rows are
 * counted, and flatten a screen's text views into one string the assertions search. Each step
 * polls with waitFor until the expected fragment is shown and its list has an adapter, rather than
 * reading the screen at once.
 */
package com.draravel.connecteddiagnostics.ui;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.fragments.CumminsCareFragment;
import com.draravel.connecteddiagnostics.fragments.DiagnosticsDetailFragment;
import com.draravel.connecteddiagnostics.fragments.DiagnosticsSummaryFragment;
import com.draravel.connecteddiagnostics.fragments.EquipmentInventoryInactiveFragment;
import com.draravel.connecteddiagnostics.fragments.EquipmentStatusFragment;
import com.draravel.connecteddiagnostics.fragments.InformationFragment;
import com.draravel.connecteddiagnostics.fragments.MultiEngineFragment;
import com.draravel.connecteddiagnostics.fragments.OkFragment;
import com.draravel.connecteddiagnostics.fragments.ServiceNowFragment;
import com.draravel.connecteddiagnostics.fragments.ServiceSoonFragment;
import com.draravel.connecteddiagnostics.fragments.StopNowFragment;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.FaultGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Demo mode on the shipped demo data: status tabs, a multi-engine equipment, an engine's
 * diagnostics and a fault's detail; the care screen from the menu. (Exit demo mode: StartTest.)
 */
public class DemoModeTest extends AppTestBase {

    /**
     * Order matters: tabCounts reports counts in this order, so the expected string lists the
     * stop-now count first and the inactive-inventory count last.
     */
    private static final Class<?>[] TABS = {StopNowFragment.class, ServiceNowFragment.class, ServiceSoonFragment.class,
            InformationFragment.class, OkFragment.class, EquipmentInventoryInactiveFragment.class};

    /** Demo from the intermediate login; returns the navigation it starts. */
    private NavigationActivity demo() {
        // Tapping the demo button is what enters demo mode; next(login) then gives the activity
        // the login started.
        IntermediateLoginActivity login = Robolectric.buildActivity(IntermediateLoginActivity.class).setup().get();
        login.findViewById(R.id.rlDemo).performClick();
        return next(login);
    }

    /** The status tab's page of that class in the status screen. */
    private static Fragment page(Activity activity, Class<?> type) {
        // The tab pages are children of the shown status fragment, so its child fragment manager
        // is searched. The method returns null when no page of that class exists yet.
        for (Fragment fragment : shownFragment(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static ListAdapter rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added.
        // The wrapped adapter is returned so counts and items cover data rows only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static ListView list(Fragment fragment) {
        // Returns null while the page or its view is not yet built, so callers can treat an
        // unbuilt page as having no rows.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.lvPullToRefresh);
    }

    /** The row counts of the six status tabs' lists, e.g. "7 9 6 3 8 9". */
    private static String tabCounts(Activity activity) {
        StringBuilder counts = new StringBuilder();
        for (Class<?> tab : TABS) {
            ListView list = list(page(activity, tab));
            // A missing list or adapter counts as 0. A partly built screen therefore gives a
            // string such as 0 0 0 0 0 0 that fails the comparison in the wait.
            counts.append(list == null || rows(list) == null ? 0 : rows(list).getCount()).append(' ');
        }
        // trim drops the space appended after the last count.
        return counts.toString().trim();
    }

    /**
     * Concatenates every TextView's text depth-first, each followed by a bar. For example, a group
     * holding texts A and B gives A|B|; other leaf views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void demoShowsTheDemoFleetDownToAFaultDetail() {
        NavigationActivity nav = demo();
        // every status tab lists as many rows as its title counts in demo
        waitFor(() -> shownFragment(nav) instanceof EquipmentStatusFragment && tabCounts(nav).equals("7 9 6 3 8 9"));
        // The search and sort controls stay hidden on the demo status screen.
        assertEquals(View.GONE, nav.findViewById(R.id.ivSearch).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.llSortLabel).getVisibility());

        ListView stopNow = list(page(nav, StopNowFragment.class));
        // The selected demo row is taken as the twin-engine equipment. The demo data must hold
        // such a row in stop now, or getItem is asked for a position past the end.
        int twinEngine = 0;
        while (!((Equipment) rows(stopNow).getItem(twinEngine)).isSelected()) {
            twinEngine++;
        }
        // performItemClick with a null view and id 0 runs the list's item click listener for that
        // position.
        stopNow.performItemClick(null, twinEngine, 0);
        waitFor(() -> shownFragment(nav) instanceof MultiEngineFragment && list(shownFragment(nav)).getAdapter() != null);
        ExpandableListView engines = (ExpandableListView) list(shownFragment(nav));
        // The equipment shows two engine groups, the first with one child row.
        assertEquals(2, engines.getExpandableListAdapter().getGroupCount());
        assertEquals(1, engines.getExpandableListAdapter().getChildrenCount(0));

        // Positions passed to performItemClick include header views, so the header count is the
        // position of the first engine group.
        engines.performItemClick(null, engines.getHeaderViewsCount(), 0);
        waitFor(() -> shownFragment(nav) instanceof DiagnosticsSummaryFragment && rows(list(shownFragment(nav))) != null);
        Fragment summary = shownFragment(nav);
        ListView faults = list(summary);
        assertEquals(2, rows(faults).getCount());
        // The flattened text is the assertion message, so a failure shows what the summary
        // actually displayed.
        assertTrue(text(summary.getView()), text(summary.getView()).contains(nav.getString(R.string.shutdown_notice)));

        // The fault is read before the click so the detail text can be matched against its root
        // cause and its first related fault code.
        FaultGroup fault = (FaultGroup) rows(faults).getItem(0);
        faults.performItemClick(null, faults.getHeaderViewsCount(), 0);
        waitFor(() -> shownFragment(nav) instanceof DiagnosticsDetailFragment);
        View detail = shownFragment(nav).getView();
        assertTrue(text(detail), text(detail).contains(fault.getPrimaryFaultInfo().getFaultRootCause1()));
        assertTrue(text(detail), text(detail).contains(fault.getRelatedFaultsInfo().get(0).getFaultCode()));
        // The share button stays disabled on the demo fault detail.
        assertFalse(detail.findViewById(R.id.btnShare).isEnabled());
    }

    @Test
    public void careScreenFromTheMenuShowsTheDemoSupportNumbers() {
        NavigationActivity nav = demo();
        chooseMenu(nav, R.string.contact_cummins);
        // Choosing the menu entry is followed by a wait until the care fragment's text contains
        // the demo support number.
        waitFor(() -> shownFragment(nav) instanceof CumminsCareFragment
                && text(shownFragment(nav).getView()).contains("1-800-555-0100"));
    }
}
