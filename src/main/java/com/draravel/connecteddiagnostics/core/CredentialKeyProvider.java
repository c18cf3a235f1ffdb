package com.draravel.connecteddiagnostics.core;

class CredentialKeyProvider implements com.salesforce.androidsdk.b.a_2.b_2 {
    // Combines the given name with two fixed salts
    @Override
    public String a(String key) {
        // Both values start with the same key and differ only by their fixed suffix.
        String secret1 = key + "SALT_PLACEHOLDER_1";
        String secret2 = key + "SALT_PLACEHOLDER_2";
        return com.salesforce.androidsdk.e.a_2.a(secret1, secret2);
    }
}
