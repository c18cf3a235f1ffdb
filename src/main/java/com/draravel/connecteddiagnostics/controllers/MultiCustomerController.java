package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * 
 * Multiple customers controller
 */
public class MultiCustomerController extends ServiceExecutor {

	public static final String GET_MULTI_CUSTOMER = "getMultiCustomer";

	/**
	 * parameterized constructor
	 * @param context
	 */
	public MultiCustomerController(final Context context) {
		super(context);

	}

	/* (non-Javadoc)
	 * @see com.draravel.connecteddiagnostics.network.api.ServiceExecutor#execute(java.lang.Object[])
	 */
	@Override
	protected void execute(final Object[] params) {
	}

	/**
	 * To get the multiple customer names,
	 * 
	 * @param references
	 * @param readFromDb
	 */
	public void getMultiCustomer(Boolean readFromDb, ArrayList<String> references) {

		// Both keys are hashed so they compare with the stored hashed values. The user name is
		// taken from the "unameupdated" preference.
		String customerReference = EncryptionHelper.hashString(SessionUtils.getDeviceId(), false);
		String hashedUserName = EncryptionHelper.hashString(PreferenceStore.getString("unameupdated",
				""), false);

		// Delete registered equipment customers
		// those are not configured for current user
		final DatabaseRequest deletedcustomer = DatabaseRequestFactory
				.createRequest("RegisteredEquipment",
						"delete", null, null,
						new String[] { customerReference },
						"CustomerReference NOT IN (?)");
		// Runs on every call, in demo mode too and whatever readFromDb is. Rows of any other
		// customer are dropped from both equipment tables. With one bound value, NOT IN (?)
		// behaves like CustomerReference <> ?.
		performDBOperation(deletedcustomer);

		// Delete Inventory equipment customers
		// those are not configured for current user
		final DatabaseRequest deletedcustomerinv = DatabaseRequestFactory
				.createRequest("EquipmentInventory",
						"delete", null, null,
						new String[] { customerReference },
						"CustomerReference NOT IN (?)");
		performDBOperation(deletedcustomerinv);

		//If requested to read from local db
		if (readFromDb) {
			// Build request
			final DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
					"Customers",
					"read", null, SqlQueryBuilder
					.buildSelectQuery("Customers", "UserName", hashedUserName), null, null);
			//Response Bean from DB Operation
			ServiceResponse responseBean;
			//For demo mode
			if (ReportUtils.isDemoMode()) {
				// Customers are read by the hashed user name, so each user sees only their own
				// stored list.
				responseBean = performDBOperationOnDemo(dbRequest);
			} else {
				responseBean = performDBOperation(dbRequest);
			}
			// If no error
			if (responseBean != null && responseBean.getStatus() != null && responseBean.getStatus().isSuccess()) {
				//Post result to UI
				postResultToUI(getSuccessResponse((CustomerList) responseBean
						.getData(), responseBean.isCached()));
			}
		}
		// For Device mode
		if (!ReportUtils.isDemoMode()) {
			// Build request
			final WebServiceRequest request = RequestBuilder.buildCustomerSkRequest(references);
			// A failed local read posts nothing. In that case the UI hears only from this service
			// result or its error.
			request.setUrl(RequestBuilder.getCustomerNamesUrl());
			request.setResponseClass(CustomerList.class);
			request.setRetryEnabled(true);
			//  Response bean from service
			final ServiceResponse beanFromService = fetchDataFromService(request);
			// If response contains data
			if (beanFromService != null && beanFromService.getStatus() != null
					&& beanFromService.getStatus().isSuccess()) {
				// Updates the customer names list from service response
				CustomerList customerList = (CustomerList) beanFromService.getData();
				//Post result to UI
				postResultToUI(getSuccessResponse(customerList, beanFromService.isCached()));

				// delete existing customers
				final DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest(
						"Customers",
						"delete", null, null,
						new String[] { hashedUserName }, "UserName = ?");
				// The user's old customer list is deleted before the new one is inserted, so each
				// user keeps a single stored list.
				performDBOperation(dbRequest);

				// Insert the reponse to database
				final DatabaseRequest dbRequestInsert = DatabaseRequestFactory
						.createRequest("Customers",
								"insert", customerList, null,
								null, null);
				performDBOperation(dbRequestInsert);

			} else {

				postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
			}
		}
	}

}
