/*
 * Stand-in for the hosted sign-in SDK's manager (the class the app calls com.salesforce.androidsdk.b.a_2),
 * which no registry serves. Own code, written from the app's calls only: init, instance, logout,
 * the user-data key and decryption, the user store and the per-user admin settings.
 * The one signed-in user comes from the class-path resource /signin-user.properties (stubs/sdk).
 */
package com.salesforce.androidsdk.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {

    /** Supplies the app's key for a given name. */
    public interface b_2 {
        String a(String name);
    }

    /** Settings the identity call gave each user (its custom attributes), kept per user. */
    public static class AdminSettings {

        private SharedPreferences prefs(com.salesforce.androidsdk.a.a_2 account) {
            return INSTANCE.context.getSharedPreferences("signin_admin_" + account.d(), Context.MODE_PRIVATE);
        }

        /** Value stored under key for the user, or null. */
        public String a(String key, com.salesforce.androidsdk.a.a_2 account) {
            return account == null ? null : prefs(account).getString(key, null);
        }

        public void put(com.salesforce.androidsdk.a.a_2 account, org.json.JSONObject attributes) {
            SharedPreferences.Editor editor = prefs(account).edit().clear();
            java.util.Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                editor.putString(key, attributes.optString(key));
            }
            editor.apply();
        }

        void clear(com.salesforce.androidsdk.a.a_2 account) {
            prefs(account).edit().clear().apply();
        }
    }

    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private b_2 keyProvider;
    private final AdminSettings adminSettings = new AdminSettings();

    /** Initialises the SDK for the app. There is no login page, so the main activity is not used. */
    public static void a(Context context, b_2 keyProvider, Class<? extends Activity> mainActivity) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.keyProvider = keyProvider;
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** Logs the current user out: the account and its settings are removed. No login page is shown. */
    public void a(Activity frontActivity, boolean showLoginPage) {
        com.salesforce.androidsdk.a.a_2 user = o().b();
        if (user != null) {
            adminSettings.clear(user);
            o().remove();
        }
    }

    /** Key the user data of the account is encrypted with. */
    public String t() {
        return keyProvider.a("signin_user_data");
    }

    public com.salesforce.androidsdk.a.b_2 o() {
        return com.salesforce.androidsdk.a.b_2.a();
    }

    public AdminSettings p() {
        return adminSettings;
    }

    /** Decrypts data encrypted with encrypt(data, key); null stays null. */
    public static String e(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(all, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + body.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** The signed-in user's settings: stubs/sdk/signin-user.properties, read from the class path. */
    public static Properties userSettings() {
        Properties settings = new Properties();
        try (InputStream in = a_2.class.getResourceAsStream("/signin-user.properties")) {
            if (in == null) {
                throw new IllegalStateException("signin-user.properties is not on the class path");
            }
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }
}
