/*
 * Shows an upgrade prompt for either the app or the device OS, as a critical or a warning notice.
 * onCreateView reads both flags from the arguments before initializeViewElements uses them to pick
 * the title, the body text and the button target. A critical notice hides "not now" and the up
 * icon, and Back then finishes the host activity. The analytics screen name reflects only whether
 * the notice is critical.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

public class UpgradeFragment extends BaseFragment implements AnalyticsScreenProvider {
    private TextView tvUpgrade, tvUpgradeHeader, upgradeParagraph;
    private Button btnNotNow, btnUpgrade;
    private View fragmentView;
    /**
     * Both flags default to false and must be set before initializeViewElements runs.
     */
    private boolean isCriticalUpdate, isOSUpgrade;

    /**
     * Initialize various view elements
     *
     * @param formView
     */
    private void initializeViewElements(View formView) {
        tvUpgrade = (TextView) formView.findViewById(R.id.tvUpdate);
        tvUpgradeHeader = (TextView) formView.findViewById(R.id.tvUpdateTitle);
        btnNotNow = (Button) formView.findViewById(R.id.btnNotNow);
        btnUpgrade = (Button) formView.findViewById(R.id.btnUpgrade);
        View mSeparator = formView.findViewById(R.id.buttonSeparator);
        upgradeParagraph = (TextView) formView.findViewById(R.id.upgradeParagraph);

        // A critical update offers no way to dismiss, so the button and its separator are hidden.
        if (isCriticalUpdate) {
            btnNotNow.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);

        }

        btnNotNow.setOnClickListener(new View.OnClickListener() {  // not now
            @Override
            public void onClick(View v) {
                // "Not now" leaves through the host activity's normal back handling.
                mContext.onBackPressed();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {  // upgrade now - open the system update settings or the store page
            @Override
            public void onClick(View v) {
                // An OS upgrade opens the system update settings; otherwise the app's store page
                // is opened.
                if (isOSUpgrade) {
                    mContext.startActivity(new Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS));
                } else {
                    ReportUtils.openUrl(mContext, "https://play.google.com/store/apps/details?id=com.draravel.connecteddiagnostics");
                }
            }
        });

        // Text choices: OS critical shows the minimum supported OS, and OS warning shows its date.
        // App critical uses fixed text, and app warning shows the retiral date. A missing
        // preference is formatted in as an empty string.
        if (isOSUpgrade) {
            tvUpgradeHeader.setText(mContext.getString(R.string.os_upgrade_header));
            upgradeParagraph.setVisibility(View.GONE);
            if (isCriticalUpdate) {
                tvUpgrade.setText(String.format(mContext.getString(R.string.os_force_upgrade_body), PreferenceStore.getStringOrEmpty("minSuppOs")));
            } else {
                tvUpgrade.setText(String.format(mContext.getString(R.string.os_upgrade_body), PreferenceStore.getStringOrEmpty("minSuppOsDate")));
            }
        } else {
            upgradeParagraph.setVisibility(View.VISIBLE);
            tvUpgradeHeader.setText(mContext.getString(R.string.app_update_title));
            if (isCriticalUpdate) {
                tvUpgrade.setText(mContext.getString(R.string.upgrade_critical_text));
            } else {
                tvUpgrade.setText(String.format(mContext.getString(R.string.upgrade_warning_text), PreferenceStore.getStringOrEmpty("retiral_date")));
            }
        }

    }

    @Override
    public String getAnalyticsScreenName() {
        // The name depends only on the critical flag, so OS and app prompts report the same names.
        if (isCriticalUpdate) {
            return "Critical_Upgrade";
        } else {
            return "Warning_Upgrade";

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.upgrade, container, false);
        fragmentView = getCompleteView(fragmentView, true);
        // Without arguments both flags stay false, which gives a non-critical app update warning.
        if (getArguments() != null) {
            isCriticalUpdate = getArguments().getBoolean("is_critical_update", false);
            isOSUpgrade = getArguments().getBoolean("is_os_upgrade", false);
        }
        if (isCriticalUpdate) {
            showHomeAsUpIcon(mContext, false);
        } else {
            showHomeAsUpIcon(mContext, true);
        }
        initializeViewElements(fragmentView);
        return fragmentView;
    }

    public UpgradeFragment() {
    }

    @Override
    public boolean onBackPressed() {
        // On a critical update, Back finishes the host activity instead of returning to the
        // previous screen.
        if (isCriticalUpdate&&getActivity()!=null) {
            getActivity().finish();
        }
        return false;
    }

}
