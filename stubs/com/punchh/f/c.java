/*
 * Stand-in for the Punchh SDK's request signing (not served by any registry): HMAC-SHA256 with the
 * client secret, over the request or over the headers' client and device ids. The client id and
 * secret come from the system properties punchh.client.id and punchh.client.secret.
 */
package com.punchh.f;

import android.os.Bundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class c {
    private static String clientId() {
        return System.getProperty("punchh.client.id", "YOUR_CLIENT_ID");
    }

    /** The signature of a request to path with body. */
    public static String a(String path, String body) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        String secret = System.getProperty("punchh.client.secret", "YOUR_CLIENT_SECRET");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((path + (body == null ? "" : body)).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The client's configuration. */
    public static Map<String, String> e() {
        Map<String, String> config = new HashMap<>();
        config.put("client_id", clientId());
        config.put("base_url", com.punchh.b.a_2.a());
        return config;
    }

    /** headers (may be null) with the client id, the device id and their signature added. */
    public static Map<String, String> a(Map<String, String> headers) throws GeneralSecurityException {
        Map<String, String> signed = headers == null ? new HashMap<>() : new HashMap<>(headers);
        String deviceId = a_2.b(com.punchh.a.a_2.b());
        signed.put("client_id", clientId());
        signed.put("device_id", deviceId);
        signed.put("signature", a(clientId(), deviceId));
        return signed;
    }

    /** The object's values as text, under the same keys. */
    public static Bundle a(JSONObject object) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, object.optString(key));
        }
        return bundle;
    }
}
