/*
 * Loads the diagnostics summary for one engine or subcomponent: first from the local cache when
 * readFromDb is true, then, outside demo mode, from the web service. The cache path reads engine
 * rows and builds an EquipmentDetail. Its severity comes from the engine whose serial number
 * matches esn, and its related faults from the DiagnosticsDetails rows keyed by the hashed
 * equipment id and esn. The service path posts the fresh detail and, unless called from the search
 * page, rewrites the cache. In demo mode only the cache path runs.
 */
package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.EngineSeverity;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * Diagnostics Summary Controller
 */
public class DiagnosticsSummaryController extends ServiceExecutor {

	public static final String GET_DIAGNOSTICS_SUMMARY = "getDiagnosticsSummary";

	public DiagnosticsSummaryController(Context context) {
		super(context);
	}

	@Override
	protected void execute(Object[] params) {
	}

	/**
	 * To get the diagnostics summary of an engine
	 */
	public void getDiagnosticsSummary(Boolean isSubcomp, String mobileVersion, String esn, String serviceModelName, 
			String equipmentId, Boolean readFromDb, Boolean isFromSearchPage, String preferredLocale, String parentEsn) {

		if (readFromDb) {
			DatabaseRequest dbRequest;
			// Subcomponents are looked up by their parent ESN, the hashed parentEsn. Engines are looked
			// up by the hashed equipment id. Keys use hashString(..., false), the same form the
			// deletes below filter on.
			if (isSubcomp) {
				dbRequest = DatabaseRequestFactory.createRequest(
						"SubComponents",
						"read",
						null,
						SqlQueryBuilder.buildSelectQuery("SubComponents",
								"ParentESN", EncryptionHelper.hashString(parentEsn, false)), null, null);
			} else {
				dbRequest = DatabaseRequestFactory.createRequest(
						"EquipmentEngine",
						"read",
						null,
						SqlQueryBuilder.buildSelectQuery("EquipmentEngine",
								"EquipmentId", EncryptionHelper.hashString(equipmentId, false)), null,
						null);
			}
			// A local variable rather than a field, so the cache read and the service fetch below
			// share no response state.
			ServiceResponse responseBean;
			if (ReportUtils.isDemoMode()) {
				responseBean = performDBOperationOnDemo(dbRequest);
			} else {
				responseBean = performDBOperation(dbRequest);
			}
			if (responseBean != null && responseBean.getStatus() != null && responseBean.getStatus().isSuccess()) {

				ArrayList<Engine> engines = (ArrayList<Engine>) responseBean.getData();
				// The detail is built even when no engine matches esn; it then carries no severity
				// info but still goes on to the fault read.
				EquipmentDetail detail = new EquipmentDetail();
				// Each engine is compared to esn ignoring case. If several rows match, the later
				// one's severity replaces the earlier one, because setEngineSeverityInfo is called
				// on every match.
				for (Engine engine : engines) {
					if (engine.getEngineSerialNumber().equalsIgnoreCase(esn)) {

						EngineSeverity severity = new EngineSeverity();
						severity.setDerateFlag(engine.getDerateFlag());
						severity.setSevereDerate1(engine.getDerateDesc());
						severity.setSeverePriority(engine.getMostSevereFaultPriority());
						severity.setSevereShutDownDescription(engine.getShutdownDesc());
						severity.setShutDownFlag(engine.getShutdownFlag());
						severity.setSevereInstrnToFleetManager(engine.getSevereInstrnToFleetManager());

						detail.setEngineSeverityInfo(severity);
					}
				}

				// Set from the argument, not from the engine rows, so the posted detail names the
				// equipment the caller asked for.
				detail.setEquipmentId(equipmentId);

				// The hashed equipment id and esn go in twice: as selection arguments and as the
				// values inside the built query.
				dbRequest = DatabaseRequestFactory.createRequest(
						"DiagnosticsDetails",
						"read",
						new String[] { EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false) },
						SqlQueryBuilder.buildMultiConditionQuery(
								"DiagnosticsDetails", new String[] {
										"EquipmentId", "Esn" },
								new String[] { EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false) }), null, null);

				if (ReportUtils.isDemoMode()) {
					responseBean = performDBOperationOnDemo(dbRequest);
				} else {
					responseBean = performDBOperation(dbRequest);
				}
				// A response is needed; in demo mode it need not report success.
				if (responseBean != null && (responseBean.getStatus() != null && responseBean.getStatus().isSuccess() || ReportUtils.isDemoMode())) {

					// The raw list from the second read becomes the primary related fault info;
					// the engine list from the first read is not kept.
					detail.setPrimaryRelatedFcInfo((ArrayList) responseBean.getData());
					postResultToUI(getSuccessResponse(detail, responseBean.isCached()));
				}
			} else if (ReportUtils.isDemoMode()) {
				EquipmentDetail detail = new EquipmentDetail();
				postResultToUI(getSuccessResponse(detail, responseBean != null && responseBean.isCached()));
			}
		}
		// Outside demo mode this fetch runs whatever readFromDb is. With readFromDb true, the UI
		// can therefore get a cached result first and a fresh one second.
		if (!ReportUtils.isDemoMode()) {

			// Build request to get data from service
			final WebServiceRequest request = RequestBuilder.buildEngineRequest(
					mobileVersion, esn, serviceModelName, preferredLocale);
			request.setUrl(RequestBuilder.getDiagnosticListUrl());
			request.setResponseClass(EquipmentDetail.class);
			request.setRetryEnabled(true);
			final ServiceResponse beanFromService = fetchDataFromService(request);
			if (beanFromService != null && beanFromService.getStatus() != null
					&& beanFromService.getStatus().isSuccess()) {
				// The service detail gets the caller's equipmentId and esn before it is posted and
				// stored, so the inserted row carries both ids.
				EquipmentDetail detail = (EquipmentDetail) beanFromService.getData();
				detail.setEquipmentId(equipmentId);
				detail.setEsn(esn);
				// The result is posted before any database writes, so the UI does not wait on the
				// cache update.
				postResultToUI(getSuccessResponse(detail, beanFromService.isCached()));

				// When isFromSearchPage is true nothing is written, and the cache keeps its earlier rows.
				if (!isFromSearchPage) {

					// delete subcomponent records
					DatabaseRequest dbRequest = DatabaseRequestFactory
							.createRequest("SubComponents",
									"delete",
									null, null, new String[] { EncryptionHelper.hashString(esn, false) }, "ParentESN");
					// Old rows for this engine are removed from all four tables before the fresh
					// details go in. Only DiagnosticsDetails is re-inserted here. Subcomponents
					// are matched on ParentESN, the hashed esn.
					performDBOperation(dbRequest);

					// delete engine equipment records
					dbRequest = DatabaseRequestFactory
							.createRequest("EquipmentEngine",
									"delete",
									null, null, new String[] { EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false) }, "EquipmentId = ? AND Esn");
					performDBOperation(dbRequest);

					// delete diagnostics details
					dbRequest = DatabaseRequestFactory
							.createRequest("DiagnosticsDetails",
									"delete",
									null, null,  new String[] { EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false) }, "EquipmentId = ? AND Esn = ?");
					performDBOperation(dbRequest);

					// delete diagnostics detail related faults records
					dbRequest = DatabaseRequestFactory
							.createRequest("DiagnosticsDetailRelatedFaults",
									"delete",
									null, null,  new String[] { EncryptionHelper.hashString(equipmentId, false), EncryptionHelper.hashString(esn, false) }, "EquipmentId = ? AND Esn = ?");
					performDBOperation(dbRequest);
					//insert diagnostics details bean to database

					dbRequest = DatabaseRequestFactory
							.createRequest("DiagnosticsDetails",
									"insert",
									detail, null, null, null);
					performDBOperation(dbRequest);

				}
			} else {
				// When no response came back at all, a null status is passed, and the error
				// response is built without one.
				postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
			}

		}

	}
}
