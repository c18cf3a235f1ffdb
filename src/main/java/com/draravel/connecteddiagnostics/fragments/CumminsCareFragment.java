/*
 * Shows the support lines for the device's language, dials the one the user taps, and builds its
 * view and starts the request only once per fragment instance. fetchData sends the request to
 * CumminsCareController through ServiceExecutor, and mCallBackListener passes each result to
 * setData. setData fills both lines through setLine and stores the numbers that onClick later
 * dials. These two number fields are the state shared by the callback, setData and onClick.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.controllers.CumminsCareController;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.SupportCountry;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.util.ReportUtils;

/**
 * Shows the support phone lines of the device's country, toll free and direct dial, and dials
 * the tapped one. The controller posts the stored entry first, then the one from the service.
 */
public class CumminsCareFragment extends BaseFragment implements View.OnClickListener, AnalyticsScreenProvider {
    /**
     * Kept so that later onCreateView calls return the same view without inflating it or fetching
     * again.
     */
    private View fragmentView;
    private View llTollFree, llDirectDial;
    private TextView tvCountryName, tvTollFreeLabel, tvTollFreeNumber, tvDirectDialLabel, tvDirectDialNumber;
    /**
     * These are the digits to dial, which may differ from the phone word shown. They are null
     * until the first setData, and onFailure relies on that null.
     */
    private String tollFreeNumber, directDialNumber;

    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onSuccess(ServiceResponse response) {
            hideProgress();
            // A success clears any error banner left by an earlier failed result.
            showOrHideTopError(mContext, false, "", "", "", "");
            // A null data object still leads to the fallback in setData.
            setData((SupportCountry) response.getData());
        }

        @Override
        public void onFailure(ServiceResponse response) {
            hideProgress();
            ReportUtils.showNetworkError(mContext, response);
            // With nothing shown yet, the general toll-free number is still offered.
            if (tollFreeNumber == null && directDialNumber == null) {
                // setData(null) takes the empty-country path, which leaves only the general
                // toll-free line.
                setData(null);
            }
        }
    };

    private void init(View v) {
        tvCountryName = (TextView) v.findViewById(R.id.tvCountryName);
        llTollFree = v.findViewById(R.id.llTollFree);
        tvTollFreeLabel = (TextView) v.findViewById(R.id.tvTollFreeLabel);
        tvTollFreeNumber = (TextView) v.findViewById(R.id.tvTollFreeNumber);
        llDirectDial = v.findViewById(R.id.llDirectDial);
        tvDirectDialLabel = (TextView) v.findViewById(R.id.tvDirectDialLabel);
        tvDirectDialNumber = (TextView) v.findViewById(R.id.tvDirectDialNumber);
        llTollFree.setOnClickListener(this);
        llDirectDial.setOnClickListener(this);
    }

    private void fetchData() {
        // The controller only reads when asked to read from the database first.
        ServiceRequest serviceRequest = new ServiceRequest(mContext, CumminsCareController.GET_CUMMINS_CARE_DETAILS, new Object[]{true, ReportUtils.getLocaleLanguage(mContext)}, mCallBackListener);
        ServiceExecutor.executeAsync(serviceRequest, CumminsCareController.class);
    }

    private void setData(SupportCountry country) {
        if (country == null) {
            // An empty country runs through the same code below, so a missing result needs no
            // separate path.
            country = new SupportCountry();
        }
        tvCountryName.setText(country.getCountryName());
        tvCountryName.setVisibility(ReportUtils.isNotBlank(country.getCountryName()) ? View.VISIBLE : View.GONE);
        tollFreeNumber = country.getTollFreePhoneNumber();
        directDialNumber = country.getDirectDialPhoneNumber();
        // A country without numbers gets the general toll-free number.
        if (!ReportUtils.isNotBlank(tollFreeNumber) && !ReportUtils.isNotBlank(directDialNumber)) {
            // For example, if both numbers are blank, the toll-free line shows and dials the
            // general number from resources, and the direct-dial line stays hidden because its
            // number is blank.
            tollFreeNumber = mContext.getString(R.string.toll_free_number);
        }
        setLine(llTollFree, tvTollFreeLabel, tvTollFreeNumber, country.getTollFreeDispTxt(), country.getTollFreePhoneWord(), tollFreeNumber);
        setLine(llDirectDial, tvDirectDialLabel, tvDirectDialNumber, country.getDirectDialDispTxt(), country.getDirectDialPhoneWord(), directDialNumber);
    }

    /**
     * A line is shown only when it has a number to dial. Its phone word, when there is one, is
     * shown in place of the digits.
     */
    private void setLine(View line, TextView label, TextView value, String text, String phoneWord, String number) {
        // A line with a blank number is hidden, together with its label.
        line.setVisibility(ReportUtils.isNotBlank(number) ? View.VISIBLE : View.GONE);
        label.setText(text);
        label.setVisibility(ReportUtils.isNotBlank(text) ? View.VISIBLE : View.GONE);
        // Only the displayed text changes. onClick still dials the stored number.
        value.setText(ReportUtils.isNotBlank(phoneWord) ? phoneWord : number);
    }

    @Override
    public String getAnalyticsScreenName() {
        // This is the screen name reported to analytics.
        return "Contact_Support";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is true only on the first call for this instance.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.care_layout, container, false);
            init(fragmentView);
            // The view returned by getCompleteView is the one cached and returned.
            fragmentView = getCompleteView(fragmentView, true);
            fetchData();
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs again on every resume, so the up arrow matches the arguments again after
        // another screen has been on top.
        setUpIcon();
    }

    /**
     * The up arrow is shown when opened from the fault detail screen, not from the menu.
     */
    private void setUpIcon() {
        // Off is the default. When both flags are set, the detail flag is applied last and wins.
        showHomeAsUpIcon(mContext, false);
        if (getArguments() != null) {
            if (getArguments().getBoolean("intent_is_from_menu")) {
                showHomeAsUpIcon(mContext, false);
            }
            if (getArguments().getBoolean("intent_is_from_detail")) {
                showHomeAsUpIcon(mContext, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTollFree:
                // The stored number is dialed, not the phone word shown in the line.
                ReportUtils.dialPhone(mContext, tollFreeNumber);
                break;
            case R.id.llDirectDial:
                ReportUtils.dialPhone(mContext, directDialNumber);
                break;
        }
    }

}
