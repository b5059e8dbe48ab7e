/*
 * Registers and unregisters this device's push registration id with the server at SERVER_URL.
 * register and unregister each build an ordered parameter map, and post sends that map as one
 * form-encoded POST. The outcome is stored through GCMRegistrar and shown through displayMessage.
 * Only a 200 answer counts as success.
 */
package eu.weldador.bbtv;

import static eu.weldador.bbtv.CommonUtilities.SERVER_URL;
import static eu.weldador.bbtv.CommonUtilities.TAG;
import static eu.weldador.bbtv.CommonUtilities.displayMessage;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push registration server at SERVER_URL which devices take push messages. Both calls
 * block, so they run off the main thread.
 */
public final class ServerUtilities {

    /**
     * Posts the account name, the SDK level and the registration id; the outcome is recorded with
     * GCMRegistrar.setRegisteredOnServer.
     */
    static void register(Context context, String name, String sdk, String regId) {
        // LinkedHashMap keeps insertion order, so the body always lists regId, name and sdk in
        // that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("name", name);
        params.put("sdk", sdk);
        boolean ok = post(params);
        // A failed post stores false, so a registered flag set earlier is cleared too.
        GCMRegistrar.setRegisteredOnServer(context, ok);
        displayMessage(context, ok ? "Device registered on server" : "Could not register device on server");
    }

    /**
     * Posts which registration id leaves.
     */
    static void unregister(Context context, String regId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("unregister", "1");
        // Only a successful post clears the flag; on failure it keeps whatever value it had
        // before.
        if (post(params)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
            displayMessage(context, "Device unregistered from server");
        } else {
            displayMessage(context, "Could not unregister device from server");
        }
    }

    /**
     * Sends the parameters form-encoded to SERVER_URL; true when the server answered 200.
     */
    private static boolean post(Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // The body is turned into bytes first because fixed-length streaming needs its exact
            // byte count, not its character count.
            byte[] body = encode(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The method, length and header must all be set before getOutputStream, which starts
            // the request.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any code other than 200 gives false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, "Push server request failed", e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Keys are written as they are and only values are URL-encoded. For example {regId: "a
            // b", unregister: "1"} gives "regId=a+b&unregister=1", and an empty map gives an empty
            // body.
            sb.append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
