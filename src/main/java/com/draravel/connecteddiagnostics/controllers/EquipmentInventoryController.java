package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * Equipment Inventory Controller
 */
public class EquipmentInventoryController extends ServiceExecutor {

	public static final String GET_EQUIPMENT_INVENTORY = "getEquipmentInventory";
	public static final String GET_EQUIPMENTS_V5 = "getEquipments";

	public EquipmentInventoryController(Context context) {
		super(context);
	}

	@Override
	protected void execute(Object[] params) {
	}

	/**
	 * To get the EquipmentInvetory List of Customer
	 * 
	 * @param pageCount
	 * @param startIndex
	 * @param statusList
	 * @param sortBy
	 * @param sortByType
	 * @param searchText
	 * @param priorityList
	 * @param activeEquipmentDuration
	 * @param readFromDb - requested to read data from DB
	 */
	public void getEquipments(String pageCount, String startIndex,
			ArrayList<String> statusList, String sortBy, String sortByType,
			String searchText, ArrayList<String> priorityList,
			String activeEquipmentDuration, Boolean readFromDb, String inventoryPage) {
		//If requested to read from local db
		if (readFromDb) {
			// The cache key is the page kind (inventoryPage) plus the hashed device id.
			final DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
					"EquipmentInventory",
					"read", null, SqlQueryBuilder
					.buildMultiConditionQuery("EquipmentInventory",
							new String[] { "InventoryPage", "CustomerReference" },
							new String[] { inventoryPage, EncryptionHelper.hashString(SessionUtils.getDeviceId(), false) }), null, null);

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

				// The device id is stored as the customer, matching the key used in the local
				// read.
				String customerId = SessionUtils.getDeviceId();
				response.setCustomerId(customerId);
				// Tags the response with the page kind so the inserted row falls under the same
				// InventoryPage the read filters on.
				response.setInventoryStatus(inventoryPage);
				postResultToUI(getSuccessResponse(response, beanFromService.isCached()));
				// Cache only the first page in the database
				if (ReportUtils.isNotBlank(startIndex) && startIndex.equalsIgnoreCase("1")) {
					// Only startIndex "1" is cached. Deleting before inserting keeps exactly one
					// cached first page per page kind and customer. Later pages are shown but
					// never stored.
					DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
							"EquipmentInventory",
							"delete", null,
							null, new String[] { inventoryPage, EncryptionHelper.hashString(customerId, false) },
							"InventoryPage = ? AND CustomerReference = ?");
					performDBOperation(dbRequest);

					dbRequest = DatabaseRequestFactory.createRequest(
							"EquipmentInventory",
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
