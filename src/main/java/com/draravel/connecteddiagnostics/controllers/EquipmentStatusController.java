package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.CountryCounts;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * Equipment Status Controller
 */
public class EquipmentStatusController extends ServiceExecutor {

	public static final String GET_EQUIPMENTS_V5 = "getEquipments";
	public static final String GET_COUNTS = "getCounts";

	public EquipmentStatusController(Context context) {
		super(context);
	}

	@Override
	protected void execute(Object[] params) {
	}

	/**
	 * To get the Country Counts
	 * 
	 * @param statusList
	 * @param groupBy
	 * @param searchText
	 * @param activeEquipmentDuration
	 * @param priorityList
	 */
	public void getCounts(ArrayList<String> statusList, String groupBy,
			String searchText, String activeEquipmentDuration, ArrayList<String> priorityList) {
		//Build List Request
		final WebServiceRequest request = RequestBuilder.buildEquipmentListRequest(
				statusList, groupBy, activeEquipmentDuration, searchText,
				priorityList);
		// Counts are never cached. Each call goes to the service, and a failure posts an error.
		request.setUrl(RequestBuilder.getEquipmentCountUrl());
		request.setResponseClass(CountryCounts.class);
		request.setRetryEnabled(true);

		//GetData from Service
		final ServiceResponse beanFromService = fetchDataFromService(request);
		if (beanFromService != null && beanFromService.getStatus() != null
				&& beanFromService.getStatus().isSuccess()) {

			CountryCounts counts = (CountryCounts) beanFromService.getData();
			postResultToUI(getSuccessResponse(counts, beanFromService.isCached()));
		} else {
			postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
		}

	}

	/**
	 * To get the Equipment List
	 * @param pageCount
	 * @param startIndex
	 * @param statusList
	 * @param sortBy
	 * @param sortByType
	 * @param searchText
	 * @param priorityList
	 * @param activeEquipmentDuration
	 * @param readFromDb 
	 */
	public void getEquipments(String pageCount, String startIndex,
			ArrayList<String> statusList, String sortBy, String sortByType,
			String searchText, ArrayList<String> priorityList,
			String activeEquipmentDuration, Boolean readFromDb) {

		//If requested to read from local db
		if (readFromDb) {
			// priorityList must hold at least one entry, because its first item is the
			// Priority key for the cache. get(0) throws IndexOutOfBoundsException on an empty
			// list.
			final DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
					"RegisteredEquipment",
					"read", null, SqlQueryBuilder
					.buildMultiConditionQuery("RegisteredEquipment",
							new String[] { "Priority", "CustomerReference" },
							new String[] { priorityList.get(0), EncryptionHelper.hashString(SessionUtils.getDeviceId(), false) }), null, null);

			ServiceResponse responseBean;
			if (ReportUtils.isDemoMode()) {
				responseBean = performDBOperationOnDemo(dbRequest);
			} else {
				responseBean = performDBOperation(dbRequest);
			}
			if (responseBean != null && responseBean.getStatus() != null && responseBean.getStatus().isSuccess()) {

				postResultToUI(getSuccessResponse((EquipmentResponse) responseBean
						.getData(), responseBean.isCached()));

			} else if (ReportUtils.isDemoMode()) {

				// A failed local read posts an error only in demo mode, where no service call
				// follows; outside it the service result is the answer.
				postResultToUI(getErrorResponse(null));
			}
		}
		// For device mode
		if (!ReportUtils.isDemoMode()) {

			final WebServiceRequest request = RequestBuilder.buildPagedListRequest(
					pageCount, startIndex, statusList, sortBy, sortByType,
					searchText, priorityList, activeEquipmentDuration);

			request.setUrl(RequestBuilder.getEquipmentsUrl());
			request.setResponseClass(EquipmentResponse.class);
			request.setRetryEnabled(true);

			// Fetch data from service
			final ServiceResponse beanFromService = fetchDataFromService(request);
			if (beanFromService != null && beanFromService.getStatus() != null
					&& beanFromService.getStatus().isSuccess()) {
				EquipmentResponse response = (EquipmentResponse) beanFromService.getData();

				// The device id is set as the customer so the insert below matches the hashed
				// CustomerReference key of the read.
				String customerId = SessionUtils.getDeviceId();
				response.setCustomerId(customerId);				
				postResultToUI(getSuccessResponse(response, beanFromService.isCached()));
				// Cache only the first page in the database
				if (ReportUtils.isNotBlank(startIndex) && startIndex.equalsIgnoreCase("1")) {
					// Only startIndex "1" is cached, one row per Priority value and customer.
					// Deleting first means an older first page is replaced rather than duplicated.
					// Pages after the first are shown but not stored.
					DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
							"RegisteredEquipment",
							"delete", null,
							null, new String[] { priorityList.get(0), EncryptionHelper.hashString(customerId, false) },
							"Priority = ? AND CustomerReference = ?");
					performDBOperation(dbRequest);

					dbRequest = DatabaseRequestFactory.createRequest(
							"RegisteredEquipment",
							"insert", response, null,
							null, null);
					performDBOperation(dbRequest);
				}

			} else {
				postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
			}

		}

	}
}
