package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatusTabsTest extends AppTestBase {

    private static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("CURRENT");
    }

    static String dump(View v, String indent) {
        StringBuilder b = new StringBuilder();
        b.append(indent).append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility());
        if (v.getId() > 0) try { b.append(" id=").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) {}
        if (v instanceof TextView) b.append(" text='").append(((TextView) v).getText()).append("'");
        b.append("\n");
        if (v instanceof ViewGroup && !(v instanceof ListView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i), indent + "  "));
        return b.toString();
    }

    static void menu(Activity nav, String title) {
        nav.findViewById(R.id.menu_icon).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((com.draravel.connecteddiagnostics.model.MenuItem2) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    static String tabRows(Activity nav) {
        StringBuilder b = new StringBuilder();
        Fragment cur = nav.getFragmentManager().findFragmentByTag("CURRENT");
        if (!(cur instanceof EquipmentStatusFragment)) return "not home";
        for (Fragment f : cur.getChildFragmentManager().getFragments()) {
            if (f.getTag() == null || !f.getTag().startsWith("pager")) continue;
            b.append("TAB ").append(f.getClass().getSimpleName()).append(" added=").append(f.isAdded()).append(" view=").append(f.getView() != null && f.getView().getParent() != null);
            if (f.getView() == null) { b.append("\n"); continue; }
            ListView lv = (ListView) f.getView().findViewById(R.id.lvPullToRefresh);
            b.append(" adapter=").append(lv.getAdapter() != null).append(":");
            if (lv.getAdapter() != null) for (int i = 0; i < lv.getAdapter().getCount(); i++) { Object o = lv.getAdapter().getItem(i); if (o instanceof Equipment) b.append(" ").append(((Equipment) o).getEquipmentId()); }
            b.append("\n");
        }
        return b.toString();
    }

    @Test
    public void reopen() throws Exception {
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1001"));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("FIRST\n" + tabRows(nav));
        menu(nav, nav.getString(R.string.contact_cummins));
        waitFor(() -> current(nav) instanceof CumminsCareFragment);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("CARE " + dump(current(nav).getView(), ""));
        menu(nav, nav.getString(R.string.diagnostics));
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("SECOND\n" + tabRows(nav));
        EquipmentStatusFragment home = (EquipmentStatusFragment) current(nav);
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) home.getView().findViewById(R.id.viewpager);
        System.out.println("VPCHILDREN " + vp.getChildCount());
        vp.setCurrentItem(2);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("AFTERSWITCH\n" + tabRows(nav));
        Fragment soon = home.getChildFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":2");
        ListView lv = (ListView) soon.getView().findViewById(R.id.lvPullToRefresh);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitFor(() -> current(nav) instanceof DiagnosticsSummaryFragment);
        Thread.sleep(1500); waitFor(() -> true);
        nav.onBackPressed();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("BACK " + (current(nav) == home) + " VPCHILDREN " + vp.getChildCount() + "\n" + tabRows(nav));
    }

    @Test
    public void offlineMulti() throws Exception {
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1001"));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println(dump(nav.findViewById(R.id.rlErrorLayout), "ERR1 "));
        api.stop();
        EquipmentStatusFragment home = (EquipmentStatusFragment) current(nav);
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) home.getView().findViewById(R.id.viewpager);
        vp.setCurrentItem(1);
        waitFor(() -> true);
        vp.setCurrentItem(0);
        Thread.sleep(3000); waitFor(() -> true);
        System.out.println("OFFLINE\n" + tabRows(nav));
        System.out.println(dump(nav.findViewById(R.id.rlErrorLayout), "ERR2 "));
        Fragment stop = home.getChildFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":0");
        ListView lv = (ListView) stop.getView().findViewById(R.id.lvPullToRefresh);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Equipment && "NH-122".equals(((Equipment) o).getEquipmentId())) {
                System.out.println("NH-122 selected=" + ((Equipment) o).isSelected() + " engines=" + ((Equipment) o).getEngineList());
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        waitFor(() -> true);
        System.out.println("AFTER TAP " + current(nav));
    }

    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
    }

    @Test
    public void paging() throws Exception {
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1002"));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        EquipmentStatusFragment home = (EquipmentStatusFragment) current(nav);
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) home.getView().findViewById(R.id.viewpager);
        vp.setCurrentItem(4);
        Thread.sleep(2000); waitFor(() -> true);
        System.out.println("OK1\n" + tabRows(nav));
        Fragment ok = home.getChildFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":4");
        ListView lv = (ListView) ok.getView().findViewById(R.id.lvPullToRefresh);
        layout(nav);
        System.out.println("ROWS " + lv.getCount() + " children " + lv.getChildCount() + " h=" + lv.getHeight());
        lv.setSelection(lv.getCount() - 1);
        layout(nav);
        waitFor(() -> true);
        Thread.sleep(2000); waitFor(() -> true);
        System.out.println("OK2\n" + tabRows(nav));
        for (com.google.gson.JsonObject r : api.getRequests("/equipments")) System.out.println("REQ " + r.get("index") + " " + r.get("priorityList") + " " + r.get("sortBy") + " " + r.get("sortByType"));
        lv.setSelection(0);
        layout(nav);
        Thread.sleep(3000); waitFor(() -> true); layout(nav); Thread.sleep(1000); waitFor(() -> true);
        for (int i = 0; i < lv.getChildCount(); i++) { android.widget.ImageView iv = (android.widget.ImageView) lv.getChildAt(i).findViewById(R.id.ivEngineImage); System.out.println("IMG " + i + " " + (iv == null ? null : iv.getDrawable() + " " + iv.getWidth())); }
    }

    @Test
    public void explore() throws Exception {
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1001"));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        EquipmentStatusFragment home = (EquipmentStatusFragment) current(nav);
        waitFor(() -> PreferenceStore.getStringOrEmpty("inactiveCount").length() > 0 && PreferenceStore.getStringOrEmpty("stop_count").length() > 0);
        Thread.sleep(2000);
        waitFor(() -> true);
        for (Fragment f : nav.getFragmentManager().getFragments()) {
            if (f.getTag() == null || !f.getTag().startsWith("pager")) continue;
            ListView lv = (ListView) f.getView().findViewById(R.id.lvPullToRefresh);
            StringBuilder b = new StringBuilder("TAB " + f.getClass().getSimpleName() + " headers=" + lv.getHeaderViewsCount() + " adapter=" + lv.getAdapter() + ":");
            if (lv.getAdapter() != null) for (int i = 0; i < lv.getAdapter().getCount(); i++) { Object o = lv.getAdapter().getItem(i); b.append(" ").append(o instanceof Equipment ? ((Equipment) o).getEquipmentId() + (((Equipment) o).isSelected() ? "*" : "") : String.valueOf(o)); }
            System.out.println(b);
        }
        System.out.println(dump(nav.findViewById(R.id.rlErrorLayout), "ERR "));
        ListView lv = (ListView) nav.getFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":0").getView().findViewById(R.id.lvPullToRefresh);
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        lv.layout(0,0,720,1200);
        System.out.println("ROW " + dump(lv.getAdapter().getView(0, null, lv), ""));
    }
}
