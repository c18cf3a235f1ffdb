/*
 * Sends a user's feedback to the web service and posts either a success or an error result to the
 * UI. It only makes a network call: there is no local cache read or database write. The request is
 * built from the user id, category and text, and it has retry enabled.
 */
package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

/**
 * Feedback controller
 */
public class FeedbackController extends ServiceExecutor {

	public static final String POST_FEEDBACK = "postFeedback";

	/**
	 * parameterized constructor
	 * @param context
	 */
	public FeedbackController(final Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.draravel.connecteddiagnostics.network.api.ServiceExecutor#execute(java.lang.Object[])
	 */
	@Override
	protected void execute(final Object[] parameters) {
	}

	/**
	 * To post the feedback
	 * 
	 * @param userId
	 * @param category
	 * @param feedback
	 */
	public void postFeedback(final String userId, final String category,
			final String feedback) {

		final WebServiceRequest request = RequestBuilder.buildFeedbackRequest(userId,
				category, feedback);
		request.setUrl(RequestBuilder.getSaveFeedbackUrl());
		// setting response class
		request.setResponseClass(ServiceResponse.class);
		// enable retry
		request.setRetryEnabled(true);
		// fetching response from service
		final ServiceResponse beanFromService = fetchDataFromService(request);

		if (beanFromService != null && beanFromService.getStatus() != null
				&& beanFromService.getStatus().isSuccess()) {

			// The whole service response is wrapped as the result, with the cached flag fixed to
			// false, since feedback is never read from a cache.
			postResultToUI(getSuccessResponse(beanFromService, false));
		} else {

			// When nothing came back, the error is built with a null status rather than a missing
			// response.
			postResultToUI(getErrorResponse(beanFromService != null ? beanFromService.getStatus() : null));
		}

	}
}
