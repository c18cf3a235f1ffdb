/*
 * Shows the first introduction page. Its continue button opens IntroductionFragmentB. On phones,
 * part of the information text becomes a link to IntroductionFragmentC through LinkSpan, while
 * tablets get plain text.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.util.DeviceUtils;

public class IntroductionFragment extends BaseFragment implements AnalyticsScreenProvider {
    private View fragmentView;

    private RelativeLayout btnContinue;
    private TextView tvInformation;

    private void initializeViewElements(View fragmentView) {
        tvInformation = (TextView) fragmentView
                .findViewById(R.id.tvInformation);
        btnContinue = (RelativeLayout) fragmentView
                .findViewById(R.id.btnContinue);
        btnContinue.setVisibility(View.VISIBLE);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentFragment(IntroductionFragmentB.class, null, true, 1);
            }
        });
        setupInformationClickableStatement();
    }

    private void setupInformationClickableStatement() {
        // Initialize Strings
        String informationStatement = getString(R.string.introduction_full);
        String clickableText = getString(R.string.introduction_b);
        // Make link spans for clickable text
        SpannableString link;
        link = new SpannableString(informationStatement);
        if (!DeviceUtils.isTablet(mContext)) {
            // The span covers only the first occurrence of the introduction_b text inside
            // introduction_full.
            link.setSpan(new LinkSpan(1), informationStatement.indexOf(clickableText),
                    informationStatement.indexOf(clickableText) + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvInformation.setText(link);
        // The TextView needs LinkMovementMethod for taps to reach the ClickableSpan.
        tvInformation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Introduction_Page1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.introduction_layout, container, false);
        fragmentView = getCompleteView(fragmentView, true);
        // The up icon is hidden by default. "intent_is_from_settings" shows it, and it wins over
        // "intent_is_from_menu" because it is checked last.
        showHomeAsUpIcon(mContext, false);
        if (getArguments() != null) {
            if (getArguments().getBoolean("intent_is_from_menu")) {
                showHomeAsUpIcon(mContext, false);
            }
            if (getArguments().getBoolean("intent_is_from_settings")) {
                showHomeAsUpIcon(mContext, true);
            }
        }
        initializeViewElements(fragmentView);
        return fragmentView;
    }

    /**
     * Class to define clicklistener for specified spans
     *
     */
    class LinkSpan extends ClickableSpan {
        /**
         * Chooses the destination on click; only target 1 does anything.
         */
        private int target;

        public LinkSpan(int target) {
            this.target = target;
        }

        @Override
        public void onClick(View widget) {
            if (target == 1) {
                changeContentFragment(IntroductionFragmentC.class, null, true, 1);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in white; the color is set after super so it replaces the default
            // link color.
            ds.setColor(Color.WHITE);
        }
    }
}
