/*
 * Displays the terms of service, loaded from a raw HTML resource with tappable links. On first use
 * it asks the user to accept or cancel. Accepting stores a flag, chooses the next activity from
 * stored preferences and finishes the host activity. onCreateView reads the arguments to set the
 * up icon and whether the fragment was reached from the intro. In that case, or once the terms are
 * accepted, the buttons are hidden and the screen is read-only.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.ui.IntermediateLoginActivity;
import com.draravel.connecteddiagnostics.ui.IntroductionActivity;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

public class TermsOfServiceFragment extends BaseFragment implements AnalyticsScreenProvider {

    TextView tvTermsOfUse;

    public TermsOfServiceFragment() {
    }

    private void initializeViewLevelControls(View formView, boolean isFromIntro) {
        tvTermsOfUse = (TextView) formView.findViewById(R.id.tvTermsOfUse);
        tvTermsOfUse.setTextColor(Color.WHITE);
        // The HTML text is rendered through Html.fromHtml, and LinkMovementMethod makes its links
        // respond to taps.
        tvTermsOfUse.setText(Html.fromHtml(ReportUtils.readRawResource(mContext, R.raw.terms_of_service)));
        tvTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnAccept = (Button) formView.findViewById(R.id.btnAccept);
        Button btnCancel = (Button) formView.findViewById(R.id.btnCancel);
        // Either already accepted or opened from the intro: nothing remains to decide, so both
        // buttons are hidden.
        if (PreferenceStore.getBooleanOrDefault("is_terms_accepted_v2", false) || isFromIntro) {
            btnAccept.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        } else {
            btnAccept.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before navigating, so later launches show the terms without buttons.
                    PreferenceStore.putBoolean("is_terms_accepted_v2", true);
                    Intent intent;
                    // A non-blank stored username goes to navigation. Otherwise the intro flag
                    // picks intermediate login when set, or the introduction screen when not.
                    if (ReportUtils.isNotBlank(PreferenceStore.getString("unameupdated", ""))) {
                        intent = new Intent(mContext, NavigationActivity.class);
                    } else {
                        if (PreferenceStore.getBooleanOrDefault("is_intro_screen_enabled", false)) {
                            intent = new Intent(mContext, IntermediateLoginActivity.class);
                            intent.putExtra("intent_is_from_intro", false);
                        } else {
                            intent = new Intent(mContext, IntroductionActivity.class);
                        }
                    }
                    startActivity(intent);
                    // overriding the default animations of the splash screen
                    mContext.overridePendingTransition(R.anim.splash_in_anim, R.anim.splash_out_anim);
                    // Finishing the host keeps Back from returning to the terms.
                    mContext.finish();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the host without storing acceptance, so the prompt appears
                    // again next time.
                    mContext.finish();
                }
            });
        }

    }

    @Override
    public String getAnalyticsScreenName() {
        return "Terms_Of_Service";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View formView = inflater.inflate(R.layout.terms_of_use_layout, container, false);
        formView = getCompleteView(formView, true);
        boolean isFromIntro = false;
        // With no arguments the up icon is left as it is and isFromIntro stays false, so the
        // buttons depend only on the stored flag.
        if (getArguments() != null) {
            if (getArguments().getBoolean("intent_is_from_settings") || getArguments().getBoolean("intent_is_from_intro")) {
                showHomeAsUpIcon(mContext, true);
            } else {
                showHomeAsUpIcon(mContext, false);
            }
            isFromIntro = getArguments().getBoolean("intent_is_from_intro");
        }
        initializeViewLevelControls(formView,isFromIntro);
        return formView;
    }
}
