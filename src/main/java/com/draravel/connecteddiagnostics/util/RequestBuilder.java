/*
 * Builds the URLs and JSON request bodies for the diagnostics web service. Every URL is the
 * configurable base read through PreferenceStore plus a fixed path, so PreferenceStore.init must
 * have run first. Every builder follows one pattern: create a WebServiceRequest with operation 6
 * and auth type 1, fill a JSONObject with the call's fields, and add a token made by concatenating
 * chosen values in a fixed order and passing the string to EncryptionHelper.encrypt. It then
 * attaches the session's access token and access URL from SessionUtils. The token's order often
 * differs from the order in which keys are put into the body.
 */
package com.draravel.connecteddiagnostics.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

public class RequestBuilder {

	/**
	 * The API base, read from the preference "apiBaseUrl" so that it can be pointed at another
	 * server; the default is the production base.
	 */
	public static String getApiBaseUrl() {
		// Read on every call, so changing the preference affects the next URL built without a
		// restart.
		return PreferenceStore.getString("apiBaseUrl", "https://api.example/CTPMobileAPI/ctmp/v3");
	}

	public static String getEquipmentsUrl() {
		return getApiBaseUrl() + "/equipments";
	}
	
	public static String getEnginesUrl() {
		return getApiBaseUrl() + "/equipment/engines";
	}
	
	public static String getEquipmentCountUrl(){
		return getApiBaseUrl() + "/equipment/count/";
	}
	
	public static String getDiagnosticListUrl() {
		return getApiBaseUrl() + "/diagnosticList";
	}
	
	public static String getSaveFeedbackUrl() {
		return getApiBaseUrl() + "/saveFeedback/";
	}
	
	public static String getEngineAutocompleteUrl() {
		return getApiBaseUrl() + "/equipment/engines/autocomplete";
	}
	
	public static String getCustomerNamesUrl() {
		return getApiBaseUrl() + "/customer/names/";
	}
	
	public static String getSupportInfoUrl() {
		return getApiBaseUrl() + "/supportInformation";
	}
	
	/**
	 * Builds the filtered equipment-list body; every filter argument is sent as given and also
	 * folded into the token.
	 */
	public static WebServiceRequest buildEquipmentListRequest(ArrayList<String> statusList, String groupBy, String activeEquipmentDuration, 
															  String equipmentIdSearchWord, ArrayList<String> priorityList){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			// putOpt skips null values, so a null argument or session value leaves its key out of
			// the body rather than sending JSON null.
			requestObject.putOpt("customerId", SessionUtils.getDeviceId());
			requestObject.putOpt("mobileVersion", "V3.0");
			// The one search word is sent under three keys, and the token below appends it three
			// times to match.
			requestObject.putOpt("esnSearchWord", equipmentIdSearchWord);
			requestObject.putOpt("vinSearchWord", equipmentIdSearchWord);
			requestObject.putOpt("equipmentIdSearchWord", equipmentIdSearchWord);

			// A null list omits its key; an empty list still sends an empty array.
			if (statusList != null)
				requestObject.putOpt("statusList", new JSONArray(statusList));
			if (priorityList != null)
				requestObject.putOpt("priorityList", new JSONArray(priorityList));
			requestObject.putOpt("activeEquipmentDuration", activeEquipmentDuration);
			requestObject.putOpt("groupBy", groupBy);
			
			// These start empty so that a null list contributes nothing to the token, unlike a
			// null duration or search word.
			String priorityListString = "";
			String statusListString = "";
			if (statusList != null)
				statusListString = TextUtils.join(",", statusList);
			if (priorityList != null)
				priorityListString = TextUtils.join(",", priorityList);
			
			// The token input concatenates values with no separators, in this exact order.
			// StringBuilder writes a null String as "null", so a null duration shows up in the
			// token even though its key is absent from the body. Example: id "C1", url "u",
			// duration "30", statuses [A,B], no priorities, word "X", groupBy "S" gives
			// "C1V3.0u30A,BXXXS".
			String encryptionKey  = (new StringBuilder()).append(SessionUtils.getDeviceId()).append("V3.0").append(SessionUtils.getAccessUrl())
														.append(activeEquipmentDuration).append(statusListString).append(priorityListString).append(equipmentIdSearchWord)
														.append(equipmentIdSearchWord).append(equipmentIdSearchWord).append(groupBy).toString();
			
			requestObject.putOpt("token", EncryptionHelper.encrypt(encryptionKey, false));
			// Session values are read at build time, so a request built before the session changes
			// keeps the older access token and URL.
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			// On a JSON failure the message is logged and the request is still returned, but
			// setBody never ran, so it carries no body; every builder below behaves the same way.
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildSearchRequest(String searchWord){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			// Read once so that the body's customerId and the token are built from the same value.
			String customerId = SessionUtils.getDeviceId();
			requestObject.putOpt("customerId", customerId);
			requestObject.putOpt("mobileVersion", "V3.0");
			requestObject.putOpt("searchWord", searchWord);
			// Token order is customer id, version, search word, access URL; for example id "C1",
			// word "ab" and URL "u" give "C1V3.0abu".
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append(customerId).append("V3.0").append(searchWord).append(SessionUtils.getAccessUrl()).toString(), false));
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	/**
	 * equipmentSk is sent under the key "equipmentSk" and is the first part of the token.
	 */
	public static WebServiceRequest buildEquipmentRequest(String equipmentSk, String activeEquipmentDuration){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("mobileVersion", "V3.0");
			requestObject.putOpt("activeEquipmentDuration", activeEquipmentDuration);
			requestObject.putOpt("equipmentSk", equipmentSk);
			// The sort order is fixed to "ESN" and, like the device fields below, is sent only in
			// the body and not in the token.
			requestObject.putOpt("sortBy", "ESN");
			// Token order is equipmentSk, version, duration, access URL; for example "42", "30"
			// and "u" give "42V3.030u".
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append(equipmentSk).append("V3.0").append(activeEquipmentDuration).append(SessionUtils.getAccessUrl()).toString(), false));
			requestObject.putOpt("device", DeviceUtils.getModel());
			requestObject.putOpt("os", DeviceUtils.getOsVersion());
			requestObject.putOpt("make", DeviceUtils.getManufacturer());
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildEngineRequest(String mobileVersion, String engineSerialNumber, String serviceModelName, String preferredLocale){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);

		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("engineSerialNumber", engineSerialNumber);
			requestObject.putOpt("mobileVersion", "V3.0");
			requestObject.putOpt("serviceModelName", serviceModelName);
			requestObject.putOpt("preferredLocale", preferredLocale);
			// Only the version, serial number and model name feed this token, and the locale does
			// not; serial "123" and model "M" give "V3.0123M".
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append("V3.0").append(engineSerialNumber).append(serviceModelName).toString(), false));
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildFeedbackRequest(String userId, String category, String feedback){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("userId", userId);
			// The full name comes from the session, not from the arguments, and is read again for
			// the token in the order userId, name, category, version, feedback.
			requestObject.putOpt("fullName", SessionUtils.getUserName());
			requestObject.putOpt("category", category);
			requestObject.putOpt("mobileVersion", "V3.0");
			requestObject.putOpt("feedback", feedback);
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append(userId).append(SessionUtils.getUserName()).append(category).append("V3.0").append(feedback).toString(), false));
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildSupportInfoRequest(String preferredLocale){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("mobileVersion", "V3.0");
			// This token holds no per-call data, just the version and the access URL, so the
			// locale can vary without changing it.
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append("V3.0").append(SessionUtils.getAccessUrl()).toString(), false));
			requestObject.putOpt("preferredLocale", preferredLocale);
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildPagedListRequest(String pageCount, String index, ArrayList<String> statusList, String sortBy, 
														  String sortByType, String esnSearch, ArrayList<String> priorityList, String activeEquipmentDuration){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("customerId", SessionUtils.getDeviceId());
			requestObject.putOpt("mobileVersion", "V3.0");
			requestObject.putOpt("pageCount", pageCount);
			requestObject.putOpt("index", index);
			requestObject.putOpt("esnSearchWord", esnSearch);
			requestObject.putOpt("vinSearchWord", esnSearch);
			requestObject.putOpt("equipmentIdSearchWord", esnSearch);
			if (priorityList != null) {
				requestObject.putOpt("priorityList", new JSONArray(priorityList));
			}
			if (statusList != null) {
				requestObject.putOpt("statusList", new JSONArray(statusList));
			}
			requestObject.putOpt("activeEquipmentDuration", activeEquipmentDuration);
			requestObject.putOpt("sortBy", sortBy);
			requestObject.putOpt("sortByType", sortByType);
				
			String priorityListString ="";
			String statusListString = "";
			if (priorityList != null) {
				priorityListString = TextUtils.join(",", priorityList);
			}
			if (statusList != null) {
				statusListString = TextUtils.join(",", statusList);
			}
			// Token order differs from body order: device id, index, page count, version,
			// priorities, access URL, duration, sortBy, sortByType, statuses, then the search word
			// three times. For example "C1", "0", "20", [P1], "u", "30", "ESN", "ASC", [A] and an
			// empty search word give "C1020V3.0P1u30ESNASCA".
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append(SessionUtils.getDeviceId())
													.append(index)
													.append(pageCount)
													.append("V3.0")
													.append(priorityListString)
													.append(SessionUtils.getAccessUrl())
													.append(activeEquipmentDuration)
													.append(sortBy)
													.append(sortByType)
													.append(statusListString)
													.append(esnSearch)
													.append(esnSearch)
													.append(esnSearch)
													.toString(), false));
			// Device model, OS version and manufacturer are sent only in the body and do not enter
			// the token.
			requestObject.putOpt("device", DeviceUtils.getModel());
			requestObject.putOpt("os", DeviceUtils.getOsVersion());
			requestObject.putOpt("make", DeviceUtils.getManufacturer());
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());

			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}
	
	public static WebServiceRequest buildCustomerSkRequest(ArrayList<String> custSkList){
		WebServiceRequest request = new WebServiceRequest();
		request.setOperation(6);
		request.setAuthType(1);
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.putOpt("custSkList", new JSONArray(custSkList));
			// This builder sends the version under "version" rather than "mobileVersion", the key
			// the other builders use.
			requestObject.putOpt("version", "V3.0");
			
			String custSkListString = "";
			// A null or empty list adds nothing to the token; ["7","9"] with access URL "u" gives
			// "V3.0u7,9".
			if (custSkList != null && custSkList.size() > 0) {
				custSkListString = TextUtils.join(",", custSkList);
			}
			requestObject.putOpt("token", EncryptionHelper.encrypt((new StringBuilder()).append("V3.0").append(SessionUtils.getAccessUrl()).append(custSkListString).toString(), false));
			requestObject.putOpt("accessToken", SessionUtils.getAccessToken());
			requestObject.putOpt("accessUrl", SessionUtils.getAccessUrl());
			request.setBody(requestObject);

			return request;
		} catch (JSONException exception) {
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}
		
		return request;
	}

}
