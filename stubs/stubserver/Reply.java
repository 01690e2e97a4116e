// Stands in for the app's backend: the reply envelope its parsers read,
// {"status":{"statuscode":N,"message":"…"},"data":{…}} (com.alsania.net.ResponseParser,
// com.alsania.http.ResponseParser).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

    private Reply() {
    }

    public static JSONObject ok(String message, JSONObject data) {
        return envelope(0, message, data);
    }

    public static JSONObject ok(JSONObject data) {
        return envelope(0, "成功", data);
    }

    public static JSONObject ok(String message) {
        return envelope(0, message, new JSONObject());
    }

    /** A refusal: a non-zero status code and the message the app shows. */
    public static JSONObject fail(int code, String message) {
        return envelope(code, message, new JSONObject());
    }

    // "data" is always there, even empty: com.alsania.http.HttpRequest.sendFormPost decrypts a
    // reply that does not contain the text "data", and the others one without "status".
    private static JSONObject envelope(int code, String message, JSONObject data) {
        try {
            JSONObject status = new JSONObject();
            status.put("statuscode", code);
            status.put("message", message);
            JSONObject reply = new JSONObject();
            reply.put("status", status);
            reply.put("data", data);
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
