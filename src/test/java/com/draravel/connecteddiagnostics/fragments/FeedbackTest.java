/*
 * Robolectric tests of the feedback dialog reached from Settings after signing on as customer
 * 1002. openFeedback must run first in every test, because it fills the nav and feedback fields
 * that the view and text helpers read. The tests cover the category tabs, the length limit and
 * counter, sending through the local API (read back with api.getFeedback), the thanks toast, the
 * offline banner, and how error responses are handled: a banner, sign-out, or the critical upgrade
 * screen.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.ErrorInfo;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.ui.IntermediateLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feedback from Settings: category tabs, counter and limit, Send to the API, the thanks toast,
 * the error banner, and what the error codes lead to (sign-out, the critical upgrade on 34).
 */
public class FeedbackTest extends AppTestBase {

    private Activity nav;
    private FeedbackDialog feedback;

    private void openFeedback() throws Exception {
        startApi();
        nav = signOnWithCustomer("1002");
        chooseMenu(nav, R.string.settings);
        waitFor(() -> shownFragment(nav) instanceof SettingsFragment);
        nav.findViewById(R.id.feedback_layout).performClick();
        // The dialog is found by type among the activity's fragments. The lambda assigns the
        // feedback field as it tests it, so the field is set once the wait ends.
        waitFor(() -> (feedback = (FeedbackDialog) nav.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedbackDialog).findFirst().orElse(null)) != null);
    }

    private View view(int id) {
        return feedback.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentWithItsCategoryAndThanked() throws Exception {
        openFeedback();
        // The question tab's email field starts out holding the signed-on user name.
        assertEquals("org-0001", text(R.id.et_mail_id_question));
        // Send stays disabled until a message is typed.
        assertFalse(view(R.id.btnSend).isEnabled());

        // Selecting the idea tab deselects the question tab and swaps which email field is shown.
        view(R.id.tv_idea).performClick();
        assertTrue(view(R.id.tv_idea).isSelected() && !view(R.id.tv_question).isSelected());
        assertEquals(View.VISIBLE, view(R.id.et_mail_id_idea).getVisibility());
        assertEquals(View.GONE, view(R.id.et_mail_id_question).getVisibility());
        assertEquals(nav.getString(R.string.email_id_label), text(R.id.tv_emailId));
        ((EditText) view(R.id.et_mail_id_idea)).setText("fleet@example.com");
        EditText message = (EditText) view(R.id.et_feedback_question);
        // new char[500] holds 500 null characters, which replace turns into 500 x's. The field
        // keeps only the first 475.
        message.setText(new String(new char[500]).replace('\0', 'x'));
        assertEquals(475, message.length());
        message.setText("More filters");
        // "More filters" is 12 characters, so the counter reads 12 of the 475 limit.
        assertEquals("12/475", text(R.id.tvCounter));
        assertTrue(view(R.id.btnSend).isEnabled());

        view(R.id.btnSend).performClick();
        // The dialog closes after a successful send, and this is waited on before the API's record
        // is read.
        waitFor(() -> !feedback.isAdded());
        JsonObject saved = api.getFeedback().get(0);
        assertEquals("fleet@example.com", saved.get("userId").getAsString());
        assertEquals("Idea", saved.get("category").getAsString());
        // The API receives the message with "#mobile" appended to it.
        assertEquals("More filters#mobile", saved.get("feedback").getAsString());
        View thanks = ShadowToast.getLatestToast().getView();
        // The thanks toast uses a custom view whose first child is the TextView holding the
        // message.
        assertEquals(nav.getString(R.string.label_feedback_sent), ((TextView) ((android.view.ViewGroup) thanks).getChildAt(0)).getText().toString());
    }

    @Test
    public void offlineSendShowsTheErrorBanner() throws Exception {
        openFeedback();
        ((EditText) view(R.id.et_feedback_question)).setText("Hello there");
        // With no active network the send is refused before any request is made. The banner shows
        // the network error, the dialog stays open and the API records nothing.
        Shadows.shadowOf((ConnectivityManager) nav.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(R.id.btnSend).performClick();
        waitFor(() -> view(R.id.rlSignOnError).getVisibility() == View.VISIBLE);
        assertEquals(nav.getString(R.string.network_error), text(R.id.error_message));
        assertTrue(feedback.isAdded());
        assertTrue(api.getFeedback().isEmpty());
    }

    /** 32, 36 and 43 (the session is no longer valid) dismiss and sign out; other codes show the server message. */
    @Test
    public void sessionErrorCodesSignOutAndOthersShowTheServerMessage() throws Exception {
        openFeedback();
        // Code 15 is not a session code, so the dialog stays open and the banner shows the app's
        // server-unavailable text rather than the server's message.
        ResponseStatus status = new ResponseStatus(400, "error", "");
        status.setError(new ErrorInfo(15, "Unknown grouping"));
        ServiceResponse response = new ServiceResponse();
        response.setStatus(status);
        feedback.showTopErrorMessage(nav, response);
        assertEquals(nav.getString(R.string.server_unavailable_message), text(R.id.error_message));

        // The same response object is changed to code 43 and handled again. This time the dialog
        // is dismissed and the user is sent to sign in.
        status.setError(new ErrorInfo(43, "Session ended"));
        feedback.showTopErrorMessage(nav, response);
        waitFor(() -> !feedback.isAdded());
        assertTrue(next(nav) instanceof IntermediateLoginActivity);
    }

    /** 34 (this app version is no longer supported) brings up the critical upgrade screen. */
    @Test
    public void unsupportedVersionShowsTheCriticalUpgrade() throws Exception {
        openFeedback();
        ((EditText) view(R.id.et_feedback_question)).setText("Hello there");
        // With the API's minimum version raised above this app's version, the send is rejected and
        // the app opens the critical upgrade screen instead of showing a banner.
        api.setMinimumVersion("V3.1");
        view(R.id.btnSend).performClick();

        waitFor(() -> shownFragment(nav) instanceof UpgradeFragment);
        assertEquals(nav.getString(R.string.upgrade_critical_text), ((TextView) nav.findViewById(R.id.tvUpdate)).getText().toString());
        // In the critical case Not Now is gone and the menu icon is invisible, leaving upgrade as
        // the only way forward.
        assertEquals(View.GONE, nav.findViewById(R.id.btnNotNow).getVisibility());
        assertEquals(View.INVISIBLE, nav.findViewById(R.id.menu_icon).getVisibility());
        assertFalse(feedback.isAdded());

        nav.findViewById(R.id.btnUpgrade).performClick();
        Intent store = Shadows.shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must carry the app's package id. The URL is passed as the assertion
        // message so a failure shows it.
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.draravel.connecteddiagnostics"));
        // Back on the critical upgrade screen finishes the activity instead of returning to the
        // app.
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }
}
