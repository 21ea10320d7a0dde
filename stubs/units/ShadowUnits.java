// Stand-in for the Go package behind units.Units (native code that is not served): a Robolectric
// shadow, registered in robolectric.properties, whose nodeSpeedTest really measures. It reads the
// JSON list of nodes and times a TCP connect to each node url's host:port (443 when it names none),
// answering a JSON list with each node's url and its delay in ms, or delay -1 and an error.
package units;

import java.net.Socket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Units.class)
public class ShadowUnits {
    @Implementation
    protected static void _init() {}

    @Implementation
    protected static String nodeSpeedTest(String params) throws JSONException {
        JSONArray nodes = new JSONArray(params);
        JSONArray results = new JSONArray();
        for (int i = 0; i < nodes.length(); i++) {
            String url = nodes.getJSONObject(i).optString("url");
            JSONObject result = new JSONObject().put("url", url);
            long start = System.nanoTime();
            try (Socket s = new Socket()) {
                s.connect(sdk2.ShadowSdk2.address(url), 3000);
                result.put("delay", (System.nanoTime() - start) / 1_000_000);
            } catch (Exception e) {
                result.put("delay", -1).put("error", String.valueOf(e.getMessage()));
            }
            results.put(result);
        }
        return results.toString();
    }
}
