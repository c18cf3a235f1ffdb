package com.draravel.connecteddiagnostics.session;

import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.salesforce.androidsdk.analytics.d_2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Convenience class for accessing information relating to the current Force.com session.
 */
public class SessionUtils {

	
	/**
	 *
	 * The force.com session object, if available, to access current force.com session information.
	 */
	private static com.salesforce.androidsdk.b.a_2 session = com.salesforce.androidsdk.b.a_2
			.a();


	/**
	 *
	 * Gets the current user from the session.
	 * 
	 * @return the user object, if available.
	 */
	public static com.salesforce.androidsdk.a.a_2 getCurrentUser() {
		// Each link of the chain is checked, so this returns null instead of throwing when there
		// is no session or user.
		if (session != null && session.o() != null && session.o().b() != null)
			return session.o().b();
		else
			return null;
	}

	/**
	 *
	 * Gets the current user's force.com userId.
	 * 
	 * @return the force.com userId, if the user is available. Otherwise, an empty string "" will be returned.
	 */
	public static String getUserId() {
		// Returns an empty string rather than null, so callers can test it with isNotBlank.
		return getCurrentUser() != null ? getCurrentUser().d() : "";
	}

	/**
	 *
	 * Gets the current user's force.com organization ID.
	 * 
	 * @return the force.com organization ID, if the user is available. Otherwise, an empty string "" will be returned.
	 */
	public static String getOrgId() {
		return getCurrentUser() != null ? getCurrentUser().h() : "";
	}

	/**
	 *
	 * Gets the current user's instance URL, sent with the access token.
	 * 
	 * @return the instance URL, if the user is available. Otherwise, an empty string "" will be returned.
	 */
	public static String getAccessUrl() {
		return getCurrentUser() != null ? getCurrentUser().getInstanceUrl() : "";
	}

	/**
	 *
	 * Gets the device id.
	 * 
	 * @return the device id.
	 */
	public static String getDeviceId() {
		return ReportUtils.getSetOnlyOnceValue();
	}

	/**
	 *
	 * Gets the current user's customerList from the session as a list.
	 * 
	 * @return the List object for the customerList. NULL if no customerList is available.
	 */
	public static ArrayList<String> getCustomerList() {
		// Returns null both when there is no session and when no customer list is stored.
		if (session != null && session.p() != null) {

			String customerListStr = session.p().a("customerList", getCurrentUser());
			if (customerListStr != null)
			{
				// The string is split on commas with no trimming, so "a, b" gives "a" and " b". An
				// empty string gives a list with one empty entry. The list is wrapped in an
				// ArrayList so callers can add and remove entries.
				return new ArrayList<String>(Arrays.asList(customerListStr.split(",")));
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 *
	 * Gets the name of the current user.
	 * 
	 * @return the name of the current user.
	 */
	public static String getUserName() {
		// Precondition: a current user must be available. Unlike the other getters, there is no
		// null check here.
		return getCurrentUser().m() + " " + getCurrentUser().o();
	}

	/**
	 *
	 * Gets the stored access token. Uses getLegacyAccessToken if no stored token is available.
	 * @return the access token for the current user. Otherwise, an empty string "" will be returned.
	 */
	public static String getAccessToken() {
		// A token stored in preferences takes precedence over the session token. It is kept
		// encrypted and decrypted on every call.
		if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("sfAccessToken"))) {
			return EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty("sfAccessToken"));
		}
		else
		{
			return getLegacyAccessToken();
		}
	}

	/**
	 *
	 * Gets the stored refresh token. Uses getLegacyRefreshToken if no stored token is available.
	 * @return the refresh token for the current user. Otherwise, an empty string "" will be returned.
	 */
	public static String getRefreshToken() {
		if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("sfRefreshToken"))) {
			return EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty("sfRefreshToken"));
		}
		else
		{
			return getLegacyRefreshToken();
		}
	}


	/**
	 *
	 * Gets the current user's customerList as a list, stored in preferences in encrypted form.
	 * Falls back to getCustomerList if nothing is stored.
	 * 
	 * @return the List object for the customerList. Might be NULL if no customerList is available.
	 */
	public static ArrayList<String> getCustomerSkList() {
		// This key is the one CustomerListLoader writes, encrypted.
		if (ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty("customerSK_String"))) {
			String customerListStr = EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty("customerSK_String"));
			// If decryption yields null, the session's list is used instead.
			if (customerListStr != null) {
				return new ArrayList<String>(Arrays.asList(customerListStr.split(",")));
			} else {
				return getCustomerList();
			}
		}
		else
		{
			return getCustomerList();
		}
	}

	/**
	 *
	 * Passes false to the analytics manager of the current user, if there is one.
	 */
	public static void disableLoginPrompt()
	{
		com.salesforce.androidsdk.a.a_2 currentUser = getCurrentUser();
		if(currentUser != null)
		{
			d_2.a(currentUser).a(false);
		}
	}

	/**
	 *
	 * Gets the access token of the current user from the session.
	 * 
	 * @return the access token, if the user is available. Otherwise, an empty string "" will be returned.
	 */
	private static String getLegacyAccessToken() {
		// Called only when no stored token is present.
		return getCurrentUser() != null ? getCurrentUser().a() : "";
	}

	/**
	 *
	 * Gets the refresh token of the current user from the session.
	 * @return the refresh token, if the user is available. Otherwise, an empty string "" will be returned.
	 */
	private static String getLegacyRefreshToken() {
		return getCurrentUser() != null ? getCurrentUser().b() : "";
	}
}
