package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.SupportCountry;
import com.draravel.connecteddiagnostics.model.SupportInfo;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * Loads support contact details for the device's locale country, first from the local CumminsCare
 * table and then from the service, which refreshes that table.
 */
public class CumminsCareController extends ServiceExecutor {
	public static String GET_CUMMINS_CARE_DETAILS = "getCumminsCareDetails";

	/**
	 * Holds the latest response. The local read's result is stored first and is then overwritten
	 * by the service fetch in the same call.
	 */
	private ServiceResponse mResponseBean;

	public CumminsCareController(Context context) {

		super(context);
	}

	@Override
	protected void execute(Object[] params) {
	}

	/**
	 * To find the Contact bean for  given Country Code
	 * 
	 * @param serviceList - List of contacts
	 * @return Support Country
	 */
	private SupportCountry findContactBean(ArrayList<SupportCountry> serviceList) {
		// Returns the first entry whose country code matches the locale country, ignoring case.
		// Returns null for a null list or when nothing matches, and any later duplicates are never
		// reached.
		if (serviceList == null) {
			return null;
		}
		for (SupportCountry bean : serviceList) {
			if (ReportUtils.getLocaleCountry(mContext).equalsIgnoreCase(bean.getCountryCode())) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * To get the Cummins Care Details
	 * 
	 * @param readFromDb - requested to read data from DB
	 */
	public void getCumminsCareDetails(Boolean readFromDb, String preferredLocale) {
		//If requested to read from local db
		if (readFromDb) {
			// Build request
			DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest("CumminsCare",
					"read", null, SqlQueryBuilder.buildSelectQuery(
							"CumminsCare", "CountryCode",
							ReportUtils.getLocaleCountry(mContext)), null, null);
			// For demo mode
			if (ReportUtils.isDemoMode()) {
				// Demo mode reads through performDBOperationOnDemo and never reaches the service
				// fetch below.
				mResponseBean = performDBOperationOnDemo(dbRequest);
			} else {
				mResponseBean = performDBOperation(dbRequest);
			}
			// If local db data found
			if (mResponseBean != null && mResponseBean.getStatus() != null && mResponseBean.getStatus().isSuccess()) {
				// Get the support country bean from database
				SupportCountry bean = (SupportCountry) mResponseBean.getData();

				// Post success result
				postResultToUI(getSuccessResponse(bean, mResponseBean.isCached()));

			}
			//Response for demo mode
			else if (ReportUtils.isDemoMode()) {
				// Empty support country bean
				SupportCountry bean = new SupportCountry();
				//Post success result
				postResultToUI(getSuccessResponse(bean, mResponseBean != null && mResponseBean.isCached()));
			}
		}

			// For Device mode
			if (!ReportUtils.isDemoMode()) {

				// Build the service request object
				WebServiceRequest request = RequestBuilder.buildSupportInfoRequest(preferredLocale);
				// The service fetch runs whatever readFromDb is. With readFromDb true the UI can
				// receive two results: the cached one first, then the fresh one.
				request.setUrl(RequestBuilder.getSupportInfoUrl());
				request.setResponseClass(SupportInfo.class);
				request.setRetryEnabled(true);
				// GetData from service
				mResponseBean = fetchDataFromService(request);
				SupportCountry bean = null;
				SupportInfo info = null;
				// If the request is successful
				if (mResponseBean != null && mResponseBean.getStatus() != null && mResponseBean.getStatus().isSuccess()) {
					// Get the SupportInfo bean from response
					info = (SupportInfo) mResponseBean.getData();
					// Fetch the SupportCountry bean list from SupportInfo bean
					ArrayList<SupportCountry> list = info.getCumminsSupportInfoList();
					// The global locator URL is saved even when no contact matches the locale
					// country.
					PreferenceStore.putString("globalLocator", info.getGlobalLocatorUrl());
					// Find the contact for the current country
					bean = findContactBean(list);
					// If no bean data found, create one bean object and post result to UI
					if (bean == null) {
						// An empty contact is posted instead of an error, so a country with no
						// entry still counts as success.
						bean = new SupportCountry();
					}
					postResultToUI(getSuccessResponse(bean, mResponseBean.isCached()));

				} else {
					postResultToUI(getErrorResponse(mResponseBean != null ? mResponseBean.getStatus() : null));
					// Returning here leaves the previously stored record in place when the fetch
					// fails.
					return;
				}

				//delete existing record from DB
				DatabaseRequest dbRequestDelete = DatabaseRequestFactory.createRequest("CumminsCare",
						"delete", null, null, null, "");
				// The table is cleared first so that only the latest response is kept. The whole
				// SupportInfo is inserted, not just the matched country.
				performDBOperation(dbRequestDelete);

				//insert new record to DB
				DatabaseRequest dbRequestInsert = DatabaseRequestFactory.createRequest(
						"CumminsCare", "insert", info, null, null,
						null);
				performDBOperation(dbRequestInsert);

			}
	}
}
