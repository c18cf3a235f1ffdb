/*
 * Looks up equipment and autocomplete suggestions from the server, keeps a local AutoSuggest
 * history of past searches, and always ends by posting either a success or an error response to
 * the UI. getEquipments records each auto-suggest search under the prefix hashedSK, adding a new
 * row or incrementing the stored count of an existing one. getAutoSearchResults first prunes that
 * history by age and size, then calls the service and reads local rows that contain both the typed
 * key and hashedSK. It merges those rows with the server list through
 * combineSearchResultFromLocalAndServer. Both public methods refresh the shared hashedSK field, so
 * stored rows and later lookups use the same prefix only while ReportUtils returns the same value.
 */
package com.draravel.connecteddiagnostics.controllers;

import android.content.Context;

import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.model.AutoCompleteResult;
import com.draravel.connecteddiagnostics.model.EquipmentResponse;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.constants.SqlQueryBuilder;
import com.draravel.connecteddiagnostics.contract.DatabaseRequest;
import com.draravel.connecteddiagnostics.session.SessionUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.util.RequestBuilder;
import com.draravel.connecteddiagnostics.webservice.WebServiceRequest;

import java.util.ArrayList;

/**
 * provides APIs for handling search data requests
 */
public class SearchController extends ServiceExecutor {
    /**
     * These constants equal the names of the two public request methods below.
     */
    public static final String GET_AUTOCOMPLETE_RESULTS = "getAutoSearchResults";
    public static final String GET_SEARCH_RESULTS = "getEquipments";
    /**
     * Written by both public methods and used as the stored prefix in getEquipments and as the
     * LIKE filter in getAutoSearchResults.
     */
    private String hashedSK = "";

    public SearchController(Context context) {
        super(context);
    }

    /**
     * Combine the autocomplete result from server with the suggestions stored locally.
     *
     * @param searchResult      autocomplete result from server
     * @param localSuggestions the list of autocomplete suggestions read from the local database
     * @return the combined search result
     */
    private AutoCompleteResult combineSearchResultFromLocalAndServer(AutoCompleteResult searchResult,
                                                                     ArrayList<StatusInfo> localSuggestions) {
        // A null server result is returned as null, and any local suggestions are dropped.
        if (searchResult != null) {
            ArrayList<String> filteredList = searchResult.getSearchInputs();

            ArrayList<StatusInfo> freshList = new ArrayList<>();
            // if local suggestions are available
            if (localSuggestions != null) {
                // iterate over all local suggestions
                for (StatusInfo suggestion : localSuggestions) {
                    // Local entries come first in their stored order, and server-only entries
                    // follow; for server ["a","b"] and local ["b"] the list becomes [b (local), a
                    // (server)]. remove drops only the first equal string, so a server duplicate
                    // would still be added below.
                    if (filteredList.contains(suggestion.getCode())) {
                        // drop the server suggestion already stored locally
                        filteredList.remove(suggestion.getCode());
                    }
                    // Local suggestions are kept even when the server did not return them.
                    freshList.add(suggestion);
                }
            }

            // server suggestions not stored locally
            for (String serverSuggestion : filteredList) {
                StatusInfo info = new StatusInfo();
                info.setCode(serverSuggestion);
                // Disabled marks entries that came only from the server; local entries keep the
                // state they were read with.
                info.setEnabled(false);
                freshList.add(info);
            }
            // set the combined list
            searchResult.setSuggestions(freshList);
        }
        return searchResult;
    }

    // doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Null passes through unchanged, and O'Brien becomes O''Brien, so the key cannot close the
        // quoted LIKE pattern.
        return value == null ? null : value.replace("'", "''");
    }

    public void getAutoSearchResults(final String searchKey) {
        // delete 90 days older records from local DB
        DatabaseRequest deleteOldRecords = DatabaseRequestFactory.createRequest("AutoSuggest", "delete", null, "<= date('now','-90 days')", null,
                "SearchDate");
        // Runs before the count query, so expired rows are not counted toward the size limit
        // below.
        performDBOperation(deleteOldRecords);

        // query the count of records available in local database
        ServiceResponse countResponse = performDBOperation(DatabaseRequestFactory.createRequest("AutoSuggest", "query_count", null, null,
                null, null));
        // Only one oldest search input is deleted per call, so a table at 2710 rows shrinks by
        // that one entry rather than down to 2700.
        if (countResponse != null && countResponse.getStatus() != null && countResponse.getStatus().isSuccess()) {
            AutoCompleteResult localAutoCompleteResult = (AutoCompleteResult) countResponse.getData();
            // more than 2700 records stored
            if (localAutoCompleteResult != null && localAutoCompleteResult.getCount() > 2700L) {
                // delete the oldest record
                DatabaseRequest deleteOldest = DatabaseRequestFactory.createRequest("AutoSuggest",
                        "delete", null, "=(select SearchInput from AutoSuggest where SearchDate= (select min(SearchDate) from AutoSuggest))", null,
                        "SearchInput");
                performDBOperation(deleteOldest);
            }
        }

        ServiceResponse response;
        //build the request parameters
        WebServiceRequest request = RequestBuilder.buildSearchRequest(searchKey);
        request.setUrl(RequestBuilder.getEngineAutocompleteUrl());
        request.setResponseClass(AutoCompleteResult.class);
        // Retry is enabled here and in getEquipments.
        request.setRetryEnabled(true);

        //calling API
        response = fetchDataFromService(request);
        if (response != null && response.getStatus() != null && response.getStatus().isSuccess()) {
            AutoCompleteResult searchAutoCompleteResult = (AutoCompleteResult) response.getData();
            if (searchAutoCompleteResult != null) {
                hashedSK = ReportUtils.getSetOnlyOnceEncrypted();
                ArrayList<StatusInfo> filteredList = null;
                // read matching suggestions from the local database
                if (DeviceUtils.isNetworkConnected(mContext)) {
                    // The % signs on both sides make each condition a substring match, so the key
                    // "pump" matches a stored row hashedSK + "Pump 3" under NOCASE. Only searchKey
                    // is escaped, and hashedSK goes in as it is. Rows are ordered by most recent
                    // day, then by frequency, then by exact time.
                    String sqlSelectString = "Select * from AutoSuggest where (SearchInput LIKE  '%" + escapeSqlLiteral(searchKey) + "%'  AND SearchInput LIKE  '%" + hashedSK + "%') COLLATE NOCASE order by date(SearchDate) desc,SearchFrequency desc, datetime(SearchDate) desc ";
                    DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest("AutoSuggest", "read",
                            null, sqlSelectString, null, null);
                    // In demo mode the same read goes through the demo database operation.
                    if (ReportUtils.isDemoMode()) {
                        response = performDBOperationOnDemo(dbRequest);
                    } else {
                        response = performDBOperation(dbRequest);
                    }
                    if (response != null && response.getStatus() != null && response.getStatus().isSuccess()) {
                        AutoCompleteResult autoCompleteResult = (AutoCompleteResult) response.getData();
                        // response is reassigned here, so the request tag used below comes from
                        // the local read when it ran.
                        filteredList = autoCompleteResult.getSuggestions();
                    }
                }
                searchAutoCompleteResult = combineSearchResultFromLocalAndServer(searchAutoCompleteResult, filteredList);
            }
            // A successful call whose data is null still yields a success response carrying null.
            response = getSuccessResponse(searchAutoCompleteResult, response.getRequestTag());
        } else {
            // Failures forward the server's status when a response exists, and a null status when
            // it does not.
            if (response != null) {
                response = getErrorResponse(response.getStatus());
            } else {
                response = getErrorResponse(null);
            }
        }
        postResultToUI(response);
    }

    public void getEquipments(String pageCount, String startIndex, ArrayList<String> statusList, String sortBy, String sortByType,
                              String searchText, ArrayList<String> priorityList, String activeEquipmentDuration, Boolean isAutoSuggest) {
        // Refreshed before the request so the history row below uses the current prefix.
        hashedSK = ReportUtils.getSetOnlyOnceEncrypted();
        ServiceResponse response;
        //build the request parameters
        WebServiceRequest request = RequestBuilder.buildPagedListRequest(pageCount, startIndex, statusList, sortBy, sortByType,
                searchText, priorityList, activeEquipmentDuration);
        request.setUrl(RequestBuilder.getEquipmentsUrl());
        request.setResponseClass(EquipmentResponse.class);
        request.setRetryEnabled(true);
        //calling API
        response = fetchDataFromService(request);
        if (response != null && response.getStatus() != null && response.getStatus().isSuccess()) {
            EquipmentResponse result = (EquipmentResponse) response.getData();
            // The device id is stamped onto every successful equipment result before it is
            // returned.
            result.setCustomerId(SessionUtils.getDeviceId());

            // History is written only for searches flagged as auto-suggest, and only after a
            // successful server call.
            if (isAutoSuggest) {
                StatusInfo info = new StatusInfo();
                // The searchText is stored with the hashedSK prefix so getAutoSearchResults can find it;
                // the label holds the search time.
                info.setCode(hashedSK + searchText);
                info.setLabel(ReportUtils.getCurrentTimestamp());
                // Looks for an existing row whose SearchInput equals the prefixed text, built by
                // SqlQueryBuilder.
                ServiceResponse localResponse = performDBOperation(DatabaseRequestFactory.createRequest("AutoSuggest", "read", null,
                        SqlQueryBuilder.buildSelectQuery("AutoSuggest", "SearchInput", hashedSK + searchText),
                        null, null));
                if (localResponse != null) {
                    AutoCompleteResult autoCompleteResult = (AutoCompleteResult) localResponse.getData();
                    StatusInfo existingInfo = null;
                    if (autoCompleteResult != null && autoCompleteResult.getSuggestions() != null) {
                        if (autoCompleteResult.getSuggestions().size() != 0) {
                            // Only the first matching row is updated, even if the read returns
                            // several.
                            existingInfo = autoCompleteResult.getSuggestions().get(0);
                        }
                    }
                    DatabaseRequest dbRequest;
                    if (existingInfo != null) {
                        existingInfo.setCode(info.getCode());
                        existingInfo.setLabel(info.getLabel());
                        // The row's text holds the search count as a decimal string, so "4"
                        // becomes "5" and the code and timestamp label are refreshed.
                        int autoSuggestCount = Integer.parseInt(existingInfo.getText());
                        autoSuggestCount = autoSuggestCount + 1;
                        existingInfo.setText(autoSuggestCount + "");

                        dbRequest = DatabaseRequestFactory.createRequest("AutoSuggest", "update",
                                existingInfo, null, null, null);

                    } else {
                        // Inserts a new row when the read succeeded but found no matching row.
                        dbRequest = DatabaseRequestFactory.createRequest("AutoSuggest", "insert",
                                info, null, null, null);
                    }
                    performDBOperation(dbRequest);
                } else {
                    // A null read response also leads to an insert, so the search is recorded even
                    // when the lookup failed.
                    DatabaseRequest dbRequest = DatabaseRequestFactory.createRequest("AutoSuggest", "insert",
                            info, null, null, null);
                    performDBOperation(dbRequest);
                }
            }
            response = getSuccessResponse(result, response.getRequestTag());
        } else {
            if (response != null) {
                response = getErrorResponse(response.getStatus());
            } else {
                response = getErrorResponse(null);
            }
        }
        postResultToUI(response);
    }

    /**
     * Requests go through the public methods, so this executor hook has no work.
     */
    @Override
    protected void execute(Object[] requestParams) {
        // Do nothing
    }
}
