/*
 * Stand-in for the hosted sign-in SDK's user account manager (com.salesforce.androidsdk.a.b_2), which no
 * registry serves. Own code: keeps the one signed-in user as an Android account whose user data
 * (ids, names, tokens, URLs, client id) is encrypted with the SDK manager's key.
 */
package com.salesforce.androidsdk.a;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Properties;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    private static Context context() {
        return com.salesforce.androidsdk.b.a_2.a().getContext();
    }

    private static String accountType() {
        return context().getPackageName() + ".signin";
    }

    /** The signed-in user's account, or null. */
    public Account c() {
        Account[] accounts = AccountManager.get(context()).getAccountsByType(accountType());
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The signed-in user, or null. */
    public a_2 b() {
        Account account = c();
        if (account == null) {
            return null;
        }
        return new a_2(get(account, "userId"), get(account, "orgId"), get(account, "firstName"),
                get(account, "lastName"), get(account, "authToken"), get(account, "refreshToken"),
                get(account, "instanceUrl"));
    }

    /** Signs in the user of the settings with the first token pair. */
    public a_2 signIn(Properties settings) {
        Account account = new Account(settings.getProperty("first.name") + " " + settings.getProperty("last.name"),
                accountType());
        AccountManager.get(context()).addAccountExplicitly(account, null, null);
        put(account, "userId", settings.getProperty("user.id"));
        put(account, "orgId", settings.getProperty("org.id"));
        put(account, "firstName", settings.getProperty("first.name"));
        put(account, "lastName", settings.getProperty("last.name"));
        put(account, "instanceUrl", settings.getProperty("instance.url"));
        put(account, "loginUrl", settings.getProperty("login.url"));
        put(account, "clientId", settings.getProperty("client.id"));
        setTokens(settings.getProperty("access.tokens").split(",")[0],
                settings.getProperty("refresh.tokens").split(",")[0]);
        return b();
    }

    /** Stores new tokens for the signed-in user, if there is one. */
    public void setTokens(String authToken, String refreshToken) {
        Account account = c();
        if (account != null) {
            put(account, "authToken", authToken);
            put(account, "refreshToken", refreshToken);
        }
    }

    /** Removes the signed-in user. */
    public void remove() {
        Account account = c();
        if (account != null) {
            AccountManager.get(context()).removeAccountExplicitly(account);
        }
    }

    private static String get(Account account, String key) {
        return com.salesforce.androidsdk.b.a_2.e(AccountManager.get(context()).getUserData(account, key),
                com.salesforce.androidsdk.b.a_2.a().t());
    }

    private static void put(Account account, String key, String value) {
        AccountManager.get(context()).setUserData(account, key,
                com.salesforce.androidsdk.b.a_2.encrypt(value, com.salesforce.androidsdk.b.a_2.a().t()));
    }
}
