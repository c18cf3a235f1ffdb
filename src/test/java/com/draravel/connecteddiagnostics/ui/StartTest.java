/*
 * Covers start-up routing from the splash screen and what the first screens do when tapped.
 * launch() builds the splash screen, idles the main looper and returns the activity the splash
 * started. The routing tests therefore only vary the stored preferences beforehand: the version,
 * the terms flag, the intro flag, the user name and the demo flag decide between terms,
 * introduction, intermediate login and navigation. Every tap, link and menu choice is followed by
 * settle(), so fragment transactions have run before the shown fragment is checked. The remaining
 * tests drive the terms buttons, the introduction pages, demo entry and exit, sign-on with and
 * without a network, the mail chooser and each menu entry after a stub sign-on.
 */
package com.draravel.connecteddiagnostics.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.fragments.CumminsCareFragment;
import com.draravel.connecteddiagnostics.fragments.EquipmentStatusFragment;
import com.draravel.connecteddiagnostics.fragments.IntroductionFragment;
import com.draravel.connecteddiagnostics.fragments.IntroductionFragmentB;
import com.draravel.connecteddiagnostics.fragments.IntroductionFragmentC;
import com.draravel.connecteddiagnostics.fragments.MultiCustomerFragment;
import com.draravel.connecteddiagnostics.fragments.SettingsFragment;
import com.draravel.connecteddiagnostics.fragments.TermsOfServiceFragment;
import com.draravel.connecteddiagnostics.model.MenuItem2;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartTest extends AppTestBase {

    private Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper for 600 ms runs the splash screen's pending main-thread work, so
        // next(splash) can read the activity it started.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** A launch after the terms were accepted and the introduction seen: the intermediate login. */
    private Activity login() {
        // Version 3 with the terms flag and the intro flag set routes past both the terms and the
        // introduction.
        PreferenceStore.putString("version", "3");
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        PreferenceStore.putBoolean("is_intro_screen_enabled", true);
        return launch();
    }

    /** Runs fragment transactions and their animations. */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View view(Activity activity, int id) {
        // The id is looked up in the shown fragment's view, not the activity's, so only the
        // current screen's views are searched.
        return shownFragment(activity).getView().findViewById(id);
    }

    private static void tap(Activity activity, int id) {
        view(activity, id).performClick();
        // Settling after every tap lets the next assertion see the fragment the tap brought up.
        settle();
    }

    /** Taps the first link of the text view of the shown screen. */
    private static void tapLink(Activity activity, int id) {
        TextView text = (TextView) view(activity, id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        settle();
    }

    /** Opens the navigation menu popup from the toolbar icon and returns its entries' titles. */
    private static List<String> openMenu(Activity navigation) {
        ((NavigationActivity) navigation).getMenuIcon().performClick();
        // The popup's content view is the menu list. Each item is a MenuItem2, and its title is
        // collected in list order.
        ListView list = (ListView) ((NavigationActivity) navigation).popupWindow.getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem2) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Picks the menu entry with the given title. */
    private static void menu(Activity navigation, int title) {
        chooseMenu(navigation, title);
        settle();
    }

    private static Intent started(Activity activity) {
        // Returns null when the activity started nothing, which the cancel and offline tests rely
        // on.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunRoutesToTerms() {
        // With nothing stored, the first launch lands on the terms screen.
        assertTrue(launch() instanceof TermsAndConditionActivity);
    }

    @Test
    public void acceptedTermsWithoutUserRouteToIntroduction() {
        PreferenceStore.putString("version", "3");
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        // With the terms accepted but no intro flag, the launch routes to the introduction.
        assertTrue(launch() instanceof IntroductionActivity);
    }

    @Test
    public void storedStateRoutesPastTheIntroduction() {
        Activity login = login();
        assertTrue(login instanceof IntermediateLoginActivity);
        // The default here is true, so this check passes only if the extra is present and false.
        assertFalse(login.getIntent().getBooleanExtra("intent_is_from_intro", true));

        // A stored user name together with the demo flag routes the next launch straight to
        // navigation.
        PreferenceStore.putString("unameupdated", "Demo User");
        PreferenceStore.putBoolean("is_demo", true);
        assertTrue(launch() instanceof NavigationActivity);
    }

    @Test
    public void upgradeAfterAcceptedTermsSignsOutToLogin() {
        // An older stored version with accepted terms counts as an upgrade. The launch stores
        // version 3, clears the user name and routes to login rather than navigation.
        PreferenceStore.putString("version", "2");
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        PreferenceStore.putString("unameupdated", "org-0001");
        assertTrue(launch() instanceof IntermediateLoginActivity);
        assertEquals("3", PreferenceStore.getStringOrEmpty("version"));
        assertEquals("", PreferenceStore.getStringOrEmpty("unameupdated"));
    }

    @Test
    public void acceptingTheTermsStoresThemAndRoutesOn() {
        Activity terms = launch();
        // Accepting stores the flag, finishes the terms screen and starts the introduction.
        tap(terms, R.id.btnAccept);
        assertTrue(PreferenceStore.getBooleanOrDefault("is_terms_accepted_v2", false));
        assertTrue(terms.isFinishing());
        assertTrue(next(terms) instanceof IntroductionActivity);
    }

    @Test
    public void cancellingTheTermsClosesThemUnaccepted() {
        Activity terms = launch();
        // Cancel finishes the terms screen without storing acceptance or starting another
        // activity.
        tap(terms, R.id.btnCancel);
        assertTrue(terms.isFinishing());
        assertFalse(PreferenceStore.getBooleanOrDefault("is_terms_accepted_v2", false));
        assertNull(started(terms));
    }

    @Test
    public void introductionPagesLeadToTheIntermediateLogin() {
        PreferenceStore.putString("version", "3");
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        Activity intro = launch();
        assertTrue(shownFragment(intro) instanceof IntroductionFragment);
        // The first page's information link opens page C. Back returns to the first page before
        // continue moves to page B.
        tapLink(intro, R.id.tvInformation);
        assertTrue(shownFragment(intro) instanceof IntroductionFragmentC);
        intro.onBackPressed();
        settle();
        tap(intro, R.id.btnContinue);
        assertTrue(shownFragment(intro) instanceof IntroductionFragmentB);

        // Page B's link opens the terms of service read-only, with the accept button hidden.
        tapLink(intro, R.id.tv_remaining_text);
        assertTrue(shownFragment(intro) instanceof TermsOfServiceFragment);
        assertEquals(View.GONE, view(intro, R.id.btnAccept).getVisibility());
        intro.onBackPressed();
        settle();

        // Continuing from page B stores the intro flag and starts the login with
        // intent_is_from_intro set to true.
        tap(intro, R.id.btnContinue);
        assertTrue(PreferenceStore.getBooleanOrDefault("is_intro_screen_enabled", false));
        Activity login = next(intro);
        assertTrue(login instanceof IntermediateLoginActivity);
        assertTrue(login.getIntent().getBooleanExtra("intent_is_from_intro", false));
    }

    @Test
    public void demoEntersNavigationInDemoMode() {
        Activity login = login();
        // The demo button starts navigation in demo mode, showing the equipment status screen.
        tap(login, R.id.rlDemo);
        Activity navigation = next(login);
        assertTrue(navigation instanceof NavigationActivity && ReportUtils.isDemoMode());
        assertTrue(shownFragment(navigation) instanceof EquipmentStatusFragment);
        // The demo menu holds exactly these five titles in this order.
        assertEquals(Arrays.asList("Diagnostics", "About", "Settings", "Contact support", "Exit demo mode"),
                openMenu(navigation));
        // Exiting demo mode returns to the intermediate login and clears the stored user name.
        menu(navigation, R.string.exit_demo_mode);
        assertTrue(next(navigation) instanceof IntermediateLoginActivity);
        // The demo user is gone, so the next start does not return to the demo screens.
        assertEquals("", PreferenceStore.getStringOrEmpty("unameupdated"));
    }

    @Test
    public void signOnOpensTheLoadingScreenOrTheNetworkErrorOffline() {
        Activity login = login();
        tap(login, R.id.btnSignOn);
        // While a network is active, sign-on starts the loading screen.
        assertEquals(LoadingActivity.class.getName(), started(login).getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // Removing the active network makes the second tap start nothing and show the network
        // error dialog instead.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(login, R.id.btnSignOn);
        assertNull(started(login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.network_error_title), Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void emailUsOpensAMailChooser() {
        Activity login = login();
        // The no-account entry starts a chooser that wraps a SENDTO intent. The scheme-specific
        // part of its data is the contact address from resources.
        tap(login, R.id.rlNoAccountDesc);
        Intent chooser = started(login);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(login.getString(R.string.contact_mail_id), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // The terms flag is set first. The stub API then serves the sign-on with customer 1001,
        // and the returned activity is used as the navigation screen.
        PreferenceStore.putBoolean("is_terms_accepted_v2", true);
        startApi();
        Activity navigation = signOnWithCustomer("1001");
        menu(navigation, R.string.about);
        assertTrue(shownFragment(navigation) instanceof IntroductionFragment);
        menu(navigation, R.string.contact_cummins);
        assertTrue(shownFragment(navigation) instanceof CumminsCareFragment);
        menu(navigation, R.string.settings);
        assertTrue(shownFragment(navigation) instanceof SettingsFragment);
        // The settings screen's terms entry opens the terms read-only. After reopening settings,
        // its about entry opens the introduction page.
        tap(navigation, R.id.terms_of_service_layout);
        assertTrue(shownFragment(navigation) instanceof TermsOfServiceFragment);
        assertEquals(View.GONE, view(navigation, R.id.btnAccept).getVisibility());
        menu(navigation, R.string.settings);
        tap(navigation, R.id.about_layout);
        assertTrue(shownFragment(navigation) instanceof IntroductionFragment);
        menu(navigation, R.string.diagnostics);
        assertTrue(shownFragment(navigation) instanceof EquipmentStatusFragment);
        // After a stub sign-on the menu also has a customers entry, which the demo menu checked
        // above does not list.
        menu(navigation, R.string.customers);
        assertTrue(shownFragment(navigation) instanceof MultiCustomerFragment);
    }
}

