/*
 * Exercises the equipment status home and its six status tabs against the fake web API. After
 * startApi and signOnWithCustomer, the helpers find a tab's page fragment and read its list rows
 * and loading overlay. Others tap tabs, lay out the window and set off a pull refresh. The tests
 * check the tab counts and registered total, the status definition, row order per tab and per
 * sort, paging by thirty, the request fields sent, the empty state, row reuse, and the cached page
 * one shown when the server is stopped.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The equipment status home and its six tab lists, signed on against the web API replacement.
 */
public class StatusTabsTest extends AppTestBase {

    /** The view of a status tab's page. */
    private static View page(Activity navigation, int tab) {
        // Finds the child fragment by a tag built from the view pager id and the tab index. A page
        // not yet created gives null, and the getView call then throws.
        Fragment page = shownFragment(navigation).getChildFragmentManager()
                .findFragmentByTag("pager:" + R.id.viewpager + ":" + tab);
        return page.getView();
    }

    private static ListView list(Activity navigation, int tab) {
        return (ListView) page(navigation, tab).findViewById(R.id.lvPullToRefresh);
    }

    /** The loading overlay over a tab's list. */
    private static View loading(Activity navigation, int tab) {
        // The overlay is the parent of the progress message, so its visibility shows or hides the
        // whole loading layer.
        return (View) page(navigation, tab).findViewById(R.id.tvProgressMessage).getParent();
    }

    /** The equipment ids a list shows, in order. */
    private static List<String> rows(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Rows that are not Equipment, such as an empty-state
        // header, are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Equipment) {
                ids.add(((Equipment) adapter.getItem(i)).getEquipmentId());
            }
        }
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> tabTexts(Activity navigation) {
        // The first child of the sliding tab view holds one child per tab, each with a tvTabText.
        ViewGroup strip = (ViewGroup) ((ViewGroup) navigation.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            texts.add(((TextView) strip.getChildAt(i).findViewById(R.id.tvTabText)).getText().toString());
        }
        return texts;
    }

    /**
     * Taps the tab view at that index in the same strip that tabTexts reads.
     */
    private static void tapTab(Activity navigation, int tab) {
        ((ViewGroup) ((ViewGroup) navigation.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(tab).performClick();
    }

    /**
     * Measures and lays out the whole window at 720 by 1280, so the list creates rows on screen;
     * setSelection and getChildAt depend on that.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Pulls the list down as a user does to refresh it. */
    private static void pull(ListView list) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) list.getParent()).findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private JsonObject lastEquipmentsRequest() {
        List<JsonObject> requests = api.getRequests("/equipments");
        // The newest /equipments request is the one the last action sent.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void homeShowsCountsHelpAndEachTabList() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        // The tab counts 4, 3, 5, 3, 5 and 3 add up to the 23 registered checked below.
        waitFor(() -> tabTexts(navigation).equals(Arrays.asList("4", "3", "5", "3", "5", "3")));
        assertEquals("23 registered", text(navigation, R.id.tvEquipmentCount));
        assertEquals("Northern Haulage", text(navigation, R.id.tvCustomerName));

        assertEquals("Stop Now", text(navigation, R.id.tvStatus));
        // Tapping the status title opens its definition; the second tap below closes it.
        navigation.findViewById(R.id.tvStatus).performClick();
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.tvStatusDefinition).getVisibility());
        assertEquals(navigation.getString(R.string.stop_now_definition), text(navigation, R.id.tvStatusDefinition));
        navigation.findViewById(R.id.tvStatus).performClick();
        assertEquals(View.GONE, navigation.findViewById(R.id.tvStatusDefinition).getVisibility());
        // Closed again, the divider sits above the header only, as before it opened.
        RelativeLayout.LayoutParams divider = (RelativeLayout.LayoutParams) navigation.findViewById(R.id.statusDivider).getLayoutParams();
        assertEquals(R.id.tvStatus, divider.getRule(RelativeLayout.ABOVE));
        assertEquals(0, divider.getRule(RelativeLayout.BELOW));

        List<List<String>> expected = Arrays.asList(
                Arrays.asList("NH-101", "NH-122", "NH-102", "NH-103"),
                Arrays.asList("NH-104", "NH-105", "NH-106"),
                Arrays.asList("NH-107", "NH-123", "NH-108", "NH-109", "NH-118"),
                Arrays.asList("NH-110", "NH-124", "NH-111"),
                Arrays.asList("NH-112", "NH-113", "NH-114", "NH-115", "NH-116"),
                Arrays.asList("NH-119", "NH-120", "NH-121"));
        // shown is a copy of tab because the lambda needs a value that does not change.
        for (int tab = 0; tab < 6; tab++) {
            int shown = tab;
            waitFor(() -> rows(list(navigation, shown)).equals(expected.get(shown)));
        }

        // Empty caches on the first load raise no error: the server answered.
        assertEquals(View.GONE, navigation.findViewById(R.id.rlErrorLayout).getVisibility());

        tapTab(navigation, 5);
        waitFor(() -> rows(list(navigation, 5)).equals(expected.get(5)));
        assertEquals("Inactive", text(navigation, R.id.tvStatus));
        assertEquals("Equipment that has sent no data in the last 3 weeks.", text(navigation, R.id.tvStatusDefinition));
        // The chosen tab index, 5 here, is stored in preferences.
        assertEquals(5, PreferenceStore.getInt("view_pager_selection"));
        ListView inactive = list(navigation, 5);
        View neverHeard = inactive.getAdapter().getView(2, null, inactive);
        assertEquals("Never connected", ((TextView) neverHeard.findViewById(R.id.tvTimeNeverConnected)).getText().toString());
    }

    @Test
    public void tabAnsweredWhileSearchIsOpenShowsNoProgressOnReturn() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        waitFor(() -> rows(list(navigation, 1)).size() == 3);
        // The user picks a tab and opens search before its list has arrived.
        tapTab(navigation, 1);
        // Tapping the tab shows its loading overlay at once.
        assertEquals(View.VISIBLE, loading(navigation, 1).getVisibility());
        navigation.findViewById(R.id.ivSearch).performClick();
        // Runs the pending transaction now, so search is shown before the answers arrive.
        navigation.getFragmentManager().executePendingTransactions();
        assertTrue(shownFragment(navigation) instanceof SearchFragment);
        // The tab's answers arrive while search covers the home.
        waitForAnswers();

        navigation.onBackPressed();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        // Back on the home, the overlay of the tab answered in the meantime must be hidden.
        assertEquals(View.GONE, loading(navigation, 1).getVisibility());
    }

    @Test
    public void eachSortOrderReachesTheRequestAndTheList() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        waitFor(() -> rows(list(navigation, 0)).equals(Arrays.asList("NH-101", "NH-122", "NH-102", "NH-103")));
        // Each row holds the popup item to tap, the sortBy and sortByType the request must carry,
        // the label string, and the order of the four Stop Now rows.
        Object[][] orders = {
                {R.id.ll_vin_z_a, "VIN", "DESC", R.string.vin_z_a, Arrays.asList("NH-122", "NH-103", "NH-102", "NH-101")},
                {R.id.ll_equipment_id_a_z, "EQUIPMENTID", "ASC", R.string.equipment_id_a_z, Arrays.asList("NH-101", "NH-102", "NH-103", "NH-122")},
                {R.id.ll_oldest_status, "EQUIP_FAULT_OCCURRENCE_TIME", "ASC", R.string.oldest_status_first, Arrays.asList("NH-103", "NH-102", "NH-122", "NH-101")},
                {R.id.ll_vin_a_z, "VIN", "ASC", R.string.vin_a_z, Arrays.asList("NH-101", "NH-102", "NH-103", "NH-122")},
                {R.id.ll_equipment_id_z_a, "EQUIPMENTID", "DESC", R.string.equipment_id_z_a, Arrays.asList("NH-122", "NH-103", "NH-102", "NH-101")},
                {R.id.ll_newest_status, "EQUIP_FAULT_OCCURRENCE_TIME", "DESC", R.string.newest_status_first, Arrays.asList("NH-101", "NH-122", "NH-102", "NH-103")}};
        for (Object[] order : orders) {
            navigation.findViewById(R.id.llSortLabel).performClick();
            // The sort choices open in a popup window, and Robolectric's shadow gives the latest
            // one.
            View popup = Shadows.shadowOf(navigation.getApplication()).getLatestPopupWindow().getContentView();
            popup.findViewById((Integer) order[0]).performClick();
            waitFor(() -> rows(list(navigation, 0)).equals(order[4]));
            JsonObject request = lastEquipmentsRequest();
            assertEquals(order[1], request.get("sortBy").getAsString());
            assertEquals(order[2], request.get("sortByType").getAsString());
            // Every sort keeps the Stop Now tab's priority "1".
            assertEquals("[\"1\"]", request.get("priorityList").toString());
            assertEquals(navigation.getString((Integer) order[3]), text(navigation, R.id.tvSortLabel));
        }
    }

    @Test
    public void nextPageOfThirtyMergesWithoutDuplicatesAndShowsImages() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1002");
        tapTab(navigation, 4);
        ListView ok = list(navigation, 4);
        // The first page of the OK tab stops at 30 rows.
        waitFor(() -> rows(ok).size() == 30);
        // Each pass lays out, selects the last row and lays out again, so the list reaches its end
        // and asks for page 2, until 35 rows are shown.
        waitFor(() -> {
            layOut(navigation);
            ok.setSelection(ok.getCount() - 1);
            layOut(navigation);
            return rows(ok).size() == 35;
        });
        JsonObject pageTwo = api.getRequests("/equipments").stream()
                .filter(request -> "2".equals(request.get("index").getAsString())).findFirst().get();
        // Page 2 keeps the OK tab's priority "5" and its last-heard sort.
        assertEquals("[\"5\"]", pageTwo.get("priorityList").toString());
        assertEquals("LAST_HEARD_TIME", pageTwo.get("sortBy").getAsString());

        // The same page arriving again replaces its rows rather than adding them twice.
        OkFragment page = (OkFragment) shownFragment(navigation).getChildFragmentManager()
                .findFragmentByTag("pager:" + R.id.viewpager + ":4");
        int requests = api.getRequests("/equipments").size();
        // Asks for page 2 again, so the same five rows arrive a second time.
        page.fetchData(false, 2);
        waitFor(() -> api.getRequests("/equipments").size() > requests);
        // The sleep and the extra wait give the repeated answer time to be handled before the rows
        // are counted.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(35, rows(ok).size());
        // 35 distinct ids: the repeated page replaced its five rows rather than appending them.
        assertEquals(35, new java.util.HashSet<>(rows(ok)).size());

        ok.setSelection(0);
        layOut(navigation);
        // Lays out again on each pass until Glide has put its drawable in the first row's engine
        // image.
        waitFor(() -> {
            layOut(navigation);
            return ((android.widget.ImageView) ok.getChildAt(0).findViewById(R.id.ivEngineImage)).getDrawable() instanceof GlideDrawable;
        });
    }

    @Test
    public void pullToRefreshAsksTheServerAndShowsTheEmptyState() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1002");
        tapTab(navigation, 3);
        ListView information = list(navigation, 3);
        waitFor(() -> rows(information).equals(Arrays.asList("RT-204")));

        // With one week as the inactive time, RT-204 (last heard 200 hours ago) is inactive.
        PreferenceStore.putString("inactive_time", navigation.getString(R.string.one_week_en));
        // One week is 168 hours, less than RT-204's 200, so the refresh answer leaves the
        // Information tab empty.
        pull(information);
        // The empty state is the single header view, with no equipment rows.
        waitFor(() -> rows(information).isEmpty() && information.getHeaderViewsCount() == 1);
        // The refresh sends the new seven days and asks for page 1 again.
        assertEquals("7", lastEquipmentsRequest().get("activeEquipmentDuration").getAsString());
        assertEquals("1", lastEquipmentsRequest().get("index").getAsString());
        assertTrue(((TextView) information.findViewById(R.id.tv_no_status_b)).getText().toString().contains("Information"));
    }

    /** A status row without a fault time, shown in the row of one with a time, shows no time. */
    @Test
    public void rowWithoutFaultTimeInARecycledRowShowsNoTime() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1002");
        tapTab(navigation, 2);
        ListView soon = list(navigation, 2);
        waitFor(() -> rows(soon).equals(Arrays.asList("RT-203", "RT-211")));
        // RT-203 has a fault time, shown as "9h ago".
        View timed = soon.getAdapter().getView(0, null, soon);
        assertEquals("9h ago", ((TextView) timed.findViewById(R.id.tvFaultOccurrenceTime)).getText().toString());
        // RT-211 is bound into RT-203's view, so its time text must be cleared, not left as "9h
        // ago".
        View untimed = soon.getAdapter().getView(1, timed, soon);
        assertEquals("", ((TextView) untimed.findViewById(R.id.tvFaultOccurrenceTime)).getText().toString());
    }

    @Test
    public void pageFirstAnsweredWithoutAListShowsTheRowsOfARefreshAndTheTotalFollowsEachCount() throws Exception {
        startApi();
        api.setLeaveOutEmptyLists(true);
        // With one week as the inactive time, customer 1002 has no equipment in the Information status.
        PreferenceStore.putString("inactive_time", RuntimeEnvironment.getApplication().getString(R.string.one_week_en));
        Activity navigation = signOnWithCustomer("1002");
        ListView information = list(navigation, 3);
        // The Information tab shows only the empty-state header.
        waitFor(() -> information.getHeaderViewsCount() == 1);
        waitForAnswers();

        // Back at three weeks, RT-204 is active: the refresh shows it, and the active counts that
        // follow make the total with the inactive count still shown (1 + 3 + 2 + 1 + 35 + 4).
        PreferenceStore.putString("inactive_time", navigation.getString(R.string.three_weeks_en));
        pull(information);
        waitFor(() -> rows(information).equals(Arrays.asList("RT-204")));
        waitForAnswers();
        assertEquals("46 registered", text(navigation, R.id.tvEquipmentCount));

        // The inactive list's refresh brings the inactive count down to RT-209 and the
        // never-connected RT-2101.
        ListView inactive = list(navigation, 5);
        pull(inactive);
        waitFor(() -> rows(inactive).equals(Arrays.asList("RT-209", "RT-2101")));
        waitForAnswers();
        // The inactive count drops from 4 to 2, so the total goes from 46 to 46 - 4 + 2 = 44.
        assertEquals("44 registered", text(navigation, R.id.tvEquipmentCount));
    }

    @Test
    public void reopenedHomeShowsPageOneFromTheCacheWhenTheServerIsOut() throws Exception {
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        waitFor(() -> rows(list(navigation, 0)).size() == 4);

        // Leaving the home for the contact screen means that choosing diagnostics later rebuilds
        // the home.
        chooseMenu(navigation, R.string.contact_cummins);
        waitFor(() -> shownFragment(navigation) instanceof CumminsCareFragment);
        // Waits until the contact screen shows its loaded number.
        waitFor(() -> "1-800-555-0100".equals(text(navigation, R.id.tvTollFreeNumber)));
        assertEquals("United States", text(navigation, R.id.tvCountryName));

        // With the fake API stopped, the reopened home gets nothing from the server.
        api.stop();
        chooseMenu(navigation, R.string.diagnostics);
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        // Page one still shows, taken from the cache.
        waitFor(() -> rows(list(navigation, 0)).equals(Arrays.asList("NH-101", "NH-122", "NH-102", "NH-103")));
        // The error banner shows as well, because the server call failed.
        waitFor(() -> navigation.findViewById(R.id.rlErrorLayout).getVisibility() == View.VISIBLE);
        // The list that page() finds is the one inside the pager's first page view.
        assertEquals(list(navigation, 0), ((ViewGroup) navigation.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.lvPullToRefresh));

        // The cached multi-engine equipment still opens the engines screen.
        ListView stop = list(navigation, 0);
        // The row view for position 1 is built with getView and passed to the click with that
        // position and id.
        stop.performItemClick(stop.getAdapter().getView(1, null, stop), 1, 1);
        waitFor(() -> shownFragment(navigation) instanceof MultiEngineFragment);
    }
}
