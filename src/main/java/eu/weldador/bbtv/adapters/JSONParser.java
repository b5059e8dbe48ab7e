package eu.weldador.bbtv.adapters;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON document over HTTP. It blocks, so callers run it off the main thread. A failed
 * fetch or parse gives an empty object, whose missing keys the callers' JSONException handling
 * takes as no data.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException | NoSuchElementException e) {
            return new JSONObject();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
