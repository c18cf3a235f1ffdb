/*
 * Shows the account name, release date, app version and current inactive-time setting, with rows
 * that open the about page, the terms page, a feedback dialog, or a dialog to pick the inactive
 * time. init wires the views once from onCreateView, and onClick dispatches row taps. showAlert
 * builds a radio dialog whose choice is held in checkedItem and written to the "inactive_time"
 * preference only on Save. In demo mode the feedback and inactive-time rows do nothing when
 * tapped, and the shown inactive time is always the three-week default.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

/**
 * This class has the functionality of display of app version,
 * show about page, terms and condition page, feedback page
 * Also this will enable users to configure inactive time
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, AnalyticsScreenProvider {
    private View fragmentView;
    private TextView releaseDate;
    private ImageView ivInactiveChevron;
    private TextView inactiveTimeVal;
    private String username;
    /**
     * English key of the option picked in the dialog, shared by the radio listener and the Save
     * handler; each showAlert resets it from the stored preference.
     */
    private String checkedItem = null;
    private String checkedItemVal = null;

    private RadioGroup radioGroup;

    @SuppressLint("StringFormatInvalid")
    private void init(View v) {
        RelativeLayout inactiveTimeLayout = (RelativeLayout) v.findViewById(R.id.inactive_time_layout);
        ivInactiveChevron = (ImageView) v.findViewById(R.id.arrow_inactive_time);

        releaseDate = (TextView) v.findViewById(R.id.release_date);
        releaseDate.setText(mContext.getString(R.string.release_date));

        // The chevron is hidden in demo mode because the inactive-time row ignores taps there.
        if (ReportUtils.isDemoMode()) {
            ivInactiveChevron.setVisibility(View.INVISIBLE);
        } else {
            ivInactiveChevron.setVisibility(View.VISIBLE);
        }

        TextView accountName = (TextView) v.findViewById(R.id.account_name);
        inactiveTimeVal = (TextView) v.findViewById(R.id.inactive_time_val);

        // Empty when the preference is absent; demo mode shows a fixed demo name instead.
        username = PreferenceStore.getString("unameupdated", "");
        accountName.setText(ReportUtils.isDemoMode() ? getString(R.string.demo_customer_name) : username);
        String defaultInactiveVal;
        // The stored key, falling back to three weeks, is turned into a display label by
        // getInactiveTimeLabel; demo mode always uses three weeks.
        if (ReportUtils.isDemoMode()) {
            defaultInactiveVal = mContext.getString(R.string.three_weeks_en);
        } else {
            defaultInactiveVal = PreferenceStore.getString("inactive_time", mContext.getString(R.string.three_weeks_en));
        }
        setInactiveTime(ReportUtils.getInactiveTimeLabel(mContext, defaultInactiveVal));

        // app version
        final TextView appVersion = (TextView) v.findViewById(R.id.app_version);
        // The version shown is this fixed literal, not read from the package.
        appVersion.setText(String.format(mContext.getString(R.string.version_settings), "3.0.3"));

        RelativeLayout aboutlayout = (RelativeLayout) v.findViewById(R.id.about_layout);
        RelativeLayout termsLayout = (RelativeLayout) v.findViewById(R.id.terms_of_service_layout);
        RelativeLayout feedbackLayout = (RelativeLayout) v.findViewById(R.id.feedback_layout);

        inactiveTimeLayout.setOnClickListener(this);
        aboutlayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);

        // In demo mode the feedback row gets no click listener, so tapping it does nothing.
        if (ReportUtils.isDemoMode()) {
        } else {
            feedbackLayout.setOnClickListener(this);
        }
    }

    private void setInactiveTime(String inactiveTimeLabel) {
        this.inactiveTimeVal.setText(inactiveTimeLabel);
    }

    private void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.inactive_time_layout, null);
        builder.setView(dialogView);

        radioGroup = (RadioGroup) dialogView.findViewById(R.id.inactive_time_grp);
        // Registered before the radioGroup.check calls below, so the initial check also runs it
        // and sets checkedItem to the same key.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside the three options leaves checkedItem null.
                checkedItem = null;
                switch (checkedId) {
                    case R.id.one_week:
                        checkedItem = mContext.getString(R.string.one_week_en);
                        break;
                    case R.id.two_weeks:
                        checkedItem = mContext.getString(R.string.two_weeks_en);
                        break;
                    case R.id.three_weeks:
                        checkedItem = mContext.getString(R.string.three_weeks_en);
                        break;
                }
            }
        });

        // Starts from the stored value, with blank falling back to three weeks, so pressing Save
        // without changing anything writes that value back.
        checkedItem = PreferenceStore.getStringOrEmpty("inactive_time");

        if(!ReportUtils.isNotBlank(checkedItem)) {
            checkedItem = mContext.getString(R.string.three_weeks_en);
        }

        // Matching ignores case. A stored value matching none of the three leaves no button
        // checked, while checkedItem still holds it.
        if (checkedItem.equalsIgnoreCase(mContext.getString(R.string.one_week_en))) {
            radioGroup.check(R.id.one_week);
        } else if (checkedItem.equalsIgnoreCase(mContext.getString(R.string.two_weeks_en))) {
            radioGroup.check(R.id.two_weeks);
        } else if (checkedItem.equalsIgnoreCase(mContext.getString(R.string.three_weeks_en))) {
            radioGroup.check(R.id.three_weeks);
        }

        final Button saveButton = (Button) dialogView.findViewById(R.id.save_button);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save persists the pick, closes the dialog, updates the label and logs the key.
                // Cancel only closes it, leaving the preference unchanged.
                PreferenceStore.putString("inactive_time", checkedItem);
                dialog.dismiss();
                setInactiveTime(ReportUtils.getInactiveTimeLabel(mContext, checkedItem));
                Analytics.sendEvent("UI_Action", "Settings", 1, checkedItem);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Settings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.settings, container, false);
            init(fragmentView);
            // Hidden on creation and again on each resume, so returning from the about or terms
            // page restores the state.
            showHomeAsUpIcon(mContext, false);
            fragmentView = getCompleteView(fragmentView, true);
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showHomeAsUpIcon(mContext, false);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.about_layout:
                bundle = new Bundle();
                bundle.putBoolean("intent_is_from_settings", true);
                // The about and terms pages both receive intent_is_from_settings set to true.
                changeContentFragment(IntroductionFragment.class, bundle, true, 1);
                break;
            case R.id.terms_of_service_layout:
                bundle = new Bundle();
                bundle.putBoolean("intent_is_from_settings", true);
                changeContentFragment(TermsOfServiceFragment.class, bundle, true, 1);
                break;

            case R.id.feedback_layout:
                Analytics.sendEvent("UI_Action", "Contact_Support", 1, "Feedback");
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(getFragmentManager(), null);
                break;

            case R.id.inactive_time_layout:
                // Taps on this row are ignored in demo mode.
                if (ReportUtils.isDemoMode()) {
                } else {
                    showAlert();
                }
                break;
        }
    }

}
