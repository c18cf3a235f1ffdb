package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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

public class DiagnosticsTest extends AppTestBase {

    private static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("CURRENT");
    }

    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
    }

    static void click(ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
    }

    @Test
    public void share() throws Exception {
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1001"));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        Fragment stop = current(nav).getChildFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":0");
        ListView lv = (ListView) stop.getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
        click(lv, 0);
        waitFor(() -> current(nav) instanceof DiagnosticsSummaryFragment);
        ListView slv = (ListView) current(nav).getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> slv.getAdapter() != null && slv.getAdapter().getCount() > 2);
        click(slv, 1);
        waitFor(() -> current(nav) instanceof DiagnosticsDetailFragment);
        Fragment det = current(nav);
        android.content.pm.PackageManager pm = nav.getPackageManager();
        for (String[] app : new String[][]{{"com.google.android.gm", "Gmail", "com.google.android.gm.ComposeActivityGmail"}, {"com.whatsapp", "WhatsApp", "com.whatsapp.ContactPicker"}, {"com.android.mms", "Messaging", "com.android.mms.ui.ComposeMessageActivity"}, {"com.example.notes", "Notes", "com.example.notes.Share"}}) {
            android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = app[0];
            ri.activityInfo.name = app[2];
            ri.activityInfo.nonLocalizedLabel = app[1];
            ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = app[0];
            org.robolectric.Shadows.shadowOf(pm).addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("*/*"), ri);
        }
        det.getView().findViewById(R.id.btnShare).performClick();
        waitFor(() -> true);
        android.app.Fragment dialog = nav.getFragmentManager().findFragmentByTag("");
        System.out.println("DIALOG " + dialog);
        android.webkit.WebView web = (android.webkit.WebView) dialog.getView().findViewById(R.id.webview);
        System.out.println("HTML " + org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.length());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("CLIENT " + org.robolectric.Shadows.shadowOf(web).getWebViewClient());
        org.robolectric.Shadows.shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        System.out.println("AFTERCB");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> true);
        java.io.File cache = nav.getCacheDir();
        for (String d : new String[]{"pdfs", "images"}) { java.io.File[] fs = new java.io.File(cache, d).listFiles(); if (fs != null) for (java.io.File f : fs) System.out.println("FILE " + d + "/" + f.getName() + " " + f.length()); }
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(nav).getNextStartedActivity();
        System.out.println("CHOOSER " + chooser);
        if (chooser != null) {
            System.out.println("MAIN " + chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT));
            android.os.Parcelable[] more = chooser.getParcelableArrayExtra(android.content.Intent.EXTRA_INITIAL_INTENTS);
            if (more != null) for (android.os.Parcelable p : more) System.out.println("MORE " + p + " " + ((android.content.Intent) p).getType());
        }
    }

    @Test
    public void explore() throws Exception {
        System.out.println("T0 " + System.currentTimeMillis());
        startApi();
        PreferenceStore.putString("org-0001setAsDefault", EncryptionHelper.encryptForStorage("1001"));
        final Thread main = Thread.currentThread();
        Thread dumper = new Thread(() -> { try { for (int k = 0; k < 4; k++) { Thread.sleep(4000); StringBuilder b = new StringBuilder("STACK\n"); for (StackTraceElement e : main.getStackTrace()) b.append("  ").append(e).append("\n"); System.out.println(b); } } catch (InterruptedException e) {} });
        dumper.setDaemon(true); dumper.start();
        Activity nav = signOn();
        System.out.println("TS " + System.currentTimeMillis());
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        System.out.println("T1 " + System.currentTimeMillis());
        Fragment stop = nav.getFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":0");
        waitFor(() -> stop.getView() != null);
        System.out.println("T2 " + System.currentTimeMillis());
        ListView lv = (ListView) stop.getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
        System.out.println("T3 " + System.currentTimeMillis());
        Thread.sleep(500); waitFor(() -> true);
        System.out.println("T4 " + System.currentTimeMillis());
        int multi = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (lv.getAdapter().getItem(i) instanceof Equipment && "NH-122".equals(((Equipment) lv.getAdapter().getItem(i)).getEquipmentId())) multi = i;
        click(lv, multi);
        waitFor(() -> current(nav) instanceof MultiEngineFragment);
        System.out.println("T5 " + System.currentTimeMillis());
        MultiEngineFragment me = (MultiEngineFragment) current(nav);
        ExpandableListView elv = (ExpandableListView) me.getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() == 2);
        System.out.println("T6 " + System.currentTimeMillis());
        Thread.sleep(1000); waitFor(() -> true);
        System.out.println("T7 " + System.currentTimeMillis());
        layout(nav);
        System.out.println(StatusTabsTest.dump(me.getView(), "ME "));
        for (int i = 0; i < elv.getCount(); i++) System.out.println("ROW " + i + " " + elv.getItemAtPosition(i));
        // tap first engine group
        elv.performItemClick(null, 1, 0);
        waitFor(() -> current(nav) instanceof DiagnosticsSummaryFragment);
        System.out.println("T8 " + System.currentTimeMillis());
        DiagnosticsSummaryFragment sum = (DiagnosticsSummaryFragment) current(nav);
        ListView slv = (ListView) sum.getView().findViewById(R.id.lvPullToRefresh);
        waitFor(() -> slv.getAdapter() != null && slv.getAdapter().getCount() > 2);
        System.out.println("T9 " + System.currentTimeMillis());
        Thread.sleep(1000); waitFor(() -> true);
        System.out.println("T10 " + System.currentTimeMillis());
        layout(nav);
        System.out.println(StatusTabsTest.dump(sum.getView(), "SUM "));
        System.out.println(StatusTabsTest.dump(nav.findViewById(R.id.rlErrorLayout), "ERR "));
        for (int i = 0; i < slv.getAdapter().getCount(); i++) System.out.println("SROW " + i + " " + slv.getAdapter().getItem(i));
        click(slv, 1);
        waitFor(() -> current(nav) instanceof DiagnosticsDetailFragment);
        System.out.println("T11 " + System.currentTimeMillis());
        Fragment det = current(nav);
        Thread.sleep(1000); waitFor(() -> true);
        System.out.println("T12 " + System.currentTimeMillis());
        layout(nav);
        System.out.println(StatusTabsTest.dump(det.getView(), "DET "));
    }
}
