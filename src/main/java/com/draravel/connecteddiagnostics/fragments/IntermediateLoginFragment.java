/*
 * Shows the screen before sign-in, which offers three actions: demo mode, sign-on and an email
 * contact form. Demo mode writes demo flags to PreferenceStore and restarts into
 * NavigationActivity on a cleared task. Sign-on checks the network before it starts
 * LoadingActivity. The email action builds a message body from string resources and sends it
 * through ReportUtils.sendEmail. Every action reports an Analytics event under
 * "Intermediate_Login".
 */
package com.draravel.connecteddiagnostics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.ui.LoadingActivity;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;

public class IntermediateLoginFragment extends BaseFragment implements AnalyticsScreenProvider {
    private View fragmentView;
    private RelativeLayout btnSignOn;
    private RelativeLayout btnEmailUs;
    private RelativeLayout rlDemoLayout;

    private void intialiseView(View fragmentView) {
        btnSignOn = (RelativeLayout) fragmentView.findViewById(R.id.btnSignOn);
        btnEmailUs = (RelativeLayout) fragmentView.findViewById(R.id.rlNoAccountDesc);
        rlDemoLayout = (RelativeLayout) fragmentView.findViewById(R.id.rlDemo);

        rlDemoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportUtils.logMessagePair("MCDTIME", "System Time" + DateUtils.getCurrentMillis());
                // The demo flags are stored before NavigationActivity starts, so the new screen
                // reads the demo state.
                PreferenceStore.putBoolean("is_demo", true);
                PreferenceStore.putString("cdupdated", "DemoCustId");
                PreferenceStore.putString("unameupdated", "Demo User");
                launchMainActivity();
                Analytics.sendEvent("UI_Action", "Intermediate_Login", 1, "DemoMode");
            }
        });

        btnSignOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a network error dialog is shown and no activity is started.
                if (!DeviceUtils.isNetworkConnected(mContext)) {
                    Analytics.sendEvent("No_Network", "Intermediate_Login", 1, "No_Network");
                    ReportUtils.createNetworkErrorDialog(mContext).show();
                } else {
                    // Login implementation
                    Intent theIntent = new Intent(mContext, LoadingActivity.class);
                    theIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(theIntent);
                    Analytics.sendEvent("UI_Action", "Intermediate_Login", 1, "Login");
                }
            }
        });
        btnEmailUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer emailBuffer = new StringBuffer();
                // The resource strings are joined in this order to form the template of the
                // contact message.
                emailBuffer.append(mContext.getString(R.string.contact_email_body) +
                        mContext.getString(R.string.first_name) +
                        mContext.getString(R.string.last_name) +
                        mContext.getString(R.string.company) +
                        mContext.getString(R.string.email_id) +
                        mContext.getString(R.string.dashed_line) +
                        mContext.getString(R.string.contact_closing_line));

                ReportUtils.sendEmail(mContext, mContext.getString(R.string.contact_mail_id),
                        mContext.getString(R.string.subject), emailBuffer.toString());
                Analytics.sendEvent("UI_Action", "Intermediate_Login", 1, "Email");
            }
        });
    }

    private void launchMainActivity() {
        Intent theIntent = new Intent(mContext, NavigationActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, and finish closes this activity, so
        // Back does not return to this screen.
        theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(theIntent);
        mContext.finish();
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Intermediate_Login";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.intermediate_login_screen, container, false);
        fragmentView = getCompleteView(fragmentView, true);
        intialiseView(fragmentView);
        // The up icon is shown by default. With arguments it stays visible only if
        // "intent_is_from_intro" is true; otherwise it is hidden. Without arguments it stays
        // visible.
        showHomeAsUpIcon(mContext, true);
        if (getArguments() != null) {
            if (getArguments().getBoolean("intent_is_from_intro")) {
                showHomeAsUpIcon(mContext, true);
            } else {
                showHomeAsUpIcon(mContext, false);
            }
        }
        return fragmentView;
    }
}
