/*
 * Fetches a URL with an HTTP GET and parses the UTF-8 response body as a JSON object. Any network
 * or parse failure returns null.
 */
package tvgame.gamebase;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class JsonHttpLoader {
    public static JSONObject fetchJson(String url) {
        JSONObject root = null;
        try {
            // Blocks until the whole body is read, so it belongs off the UI thread.
            String jsonStr = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
            Log.i("cy9999999", "result--- :" + jsonStr);
            if (jsonStr != null) {
                jsonStr.trim();
            }
            if (jsonStr != null && jsonStr.startsWith("/ufeff")) {
                jsonStr = jsonStr.substring(1);
            }
            // Drop anything in front of the first opening brace
            if (jsonStr != null && jsonStr.indexOf("{") > 0) {
                if (jsonStr.length() > 0) {
                    jsonStr.trim();
                }
                // For example, a body of abc{"a":1} becomes {"a":1}. A body with no brace passes
                // through unchanged, fails to parse and gives null.
                jsonStr = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.length());
            }
            root = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            root = null;
        }
        return root;
    }
}
