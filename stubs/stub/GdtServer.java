package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GDT ad-conversion report server: "/gdt/report" takes the form field "records"
 * (a JSON array). A batch whose every item has an "eventId", and an "actionType" for an action
 * (eventId 1011), is kept in memory and answered with code 0; any other batch is refused whole
 * with code 1001 and the reason.
 */
public class GdtServer {

    private static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

    static void register(StubServer s) {
        s.on("/gdt/report", params -> {
            try {
                JSONArray records = new JSONArray(params.getOrDefault("records", ""));
                for (int i = 0; i < records.length(); i++) {
                    JSONObject item = records.getJSONObject(i);
                    if (!item.has("eventId") || item.getInt("eventId") == 1011 && item.optString("actionType").isEmpty()) {
                        return refuse("record " + i + " lacks eventId or actionType");
                    }
                }
                for (int i = 0; i < records.length(); i++) {
                    received.add(records.getJSONObject(i));
                }
                return new JSONObject().put("code", 0).put("count", records.length()).toString();
            } catch (JSONException e) {
                return refuse(e.getMessage());
            }
        });
    }

    /** The records taken so far, in order of arrival. */
    public static List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private static String refuse(String reason) {
        return "{\"code\":1001,\"msg\":" + JSONObject.quote(reason) + "}";
    }
}
