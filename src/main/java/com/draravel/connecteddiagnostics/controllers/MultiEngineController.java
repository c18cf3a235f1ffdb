package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * Multiple engines controller
 */
public class MultiEngineController extends ServiceExecutor {

	public static final String GET_ENGINES = "getEngines";

	/**
	 * parameterized constructor
	 * @param context
	 */
	public MultiEngineController(final Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.draravel.connecteddiagnostics.network.api.ServiceExecutor#execute(java.lang.Object[])
	 */
	@Override
	protected void execute(final Object[] params) {
	}

	/**
	 * To get the multiple engines
	 * 
	 * @param equipmentSk
	 * @param equipmentId
	 * @param activeEquipmentDuration
	 * @param readFromDb
	 */
	public void getEngines(String equipmentSk, String equipmentId,
			String activeEquipmentDuration, Boolean readFromDb) {
		// If requested to read from local db

		if (readFromDb) {
			// Build request
			final DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
					"EquipmentEngine",
					"read", null, SqlQueryBuilder
					.buildSelectQuery("EquipmentEngine",
							"EquipmentId", EncryptionHelper.hashString(equipmentId, false)), null, null);
			// Response Bean from DB Operation
			ServiceResponse responseBean;
			// On a successful read the cached engines are wrapped in a new Equipment. A failed
			// read posts nothing.
			if (ReportUtils.isDemoMode()) {
				responseBean = performDBOperationOnDemo(dbRequest);
			} else {
				responseBean = performDBOperation(dbRequest);
			}
			// If no error
			if (responseBean != null && responseBean.getStatus() != null && responseBean.getStatus().isSuccess()) {

				ArrayList<Engine> engines = (ArrayList<Engine>) responseBean.getData();
				Equipment equipment = new Equipment();
				equipment.setEngineList(engines);
				// Posts the Engine Equipment from DB
				postResultToUI(getSuccessResponse(equipment, responseBean.isCached()));
			}
		}
		// The service call runs outside demo mode regardless of readFromDb, so the UI may receive
		// the cached list first and then the fresh one.
		if (!ReportUtils.isDemoMode()) {

			// Build request
			final WebServiceRequest request = RequestBuilder.buildEquipmentRequest(
					equipmentSk, activeEquipmentDuration);
			request.setUrl(RequestBuilder.getEnginesUrl());
			request.setResponseClass(Equipment.class);
			request.setRetryEnabled(true);
			// beanFromService
			final ServiceResponse beanFromService = fetchDataFromService(request);
			// If no error in beanFromService
			if (beanFromService != null && beanFromService.getStatus() != null
					&& beanFromService.getStatus().isSuccess()) {

				// Updates the Engine Equipment from Server
				Equipment equipment = (Equipment) beanFromService.getData();
				// The caller's equipment id is set on the result before it is posted and stored.
				equipment.setEquipmentId(equipmentId);
				// Posts the Equipment Detail
				postResultToUI(getSuccessResponse(equipment, beanFromService.isCached()));

				// Delete the Engine Equipment Data from Db
				final DatabaseRequest dbRequestdelete = DatabaseRequestFactory
						.createRequest("EquipmentEngine",
								"delete", null, null,
								new String[] { EncryptionHelper.hashString(equipmentId, false) }, "EquipmentId");
				// Runs after the result is posted, so the UI does not wait on these writes. Both
				// deletes come before the "update" write of the fresh equipment, and each passes
				// the hashed equipment id as its only argument.
				performDBOperation(dbRequestdelete);

				// Delete the Engine Subcomponent Data from Db
				final DatabaseRequest dbRequestSubcomponentDelete = DatabaseRequestFactory
						.createRequest("SubComponents",
								"delete", null, null,
								new String[] { EncryptionHelper.hashString(equipmentId, false) }, "EquipmentId");
				performDBOperation(dbRequestSubcomponentDelete);

				// Update the Equipment in Db
				final DatabaseRequest dbRequestUpdate = DatabaseRequestFactory
						.createRequest("EquipmentEngine",
								"update", equipment, null,
								null, null);
				performDBOperation(dbRequestUpdate);

			} else {

				// A null response posts an error with a null status, and the stored engines are
				// left as they were.
				postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
			}
		}
	}

}
