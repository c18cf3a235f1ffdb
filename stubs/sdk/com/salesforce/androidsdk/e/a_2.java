/*
 * Stand-in for the hosted sign-in SDK's hashing helper (com.salesforce.androidsdk.e.a_2), which no
 * registry serves. Own code: HMAC-SHA256 of the data under the key, Base64.
 */
package com.salesforce.androidsdk.e;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {

    public static String a(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
