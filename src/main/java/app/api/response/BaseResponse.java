package app.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of every server reply: {"success": true|false, "error": code, "data": {...}}.
 * The error code is 0 on success; data is empty when the reply carries none.
 */
public class BaseResponse {
    private boolean success;
    private int errorCode;
    private JSONObject data;

    public BaseResponse(String responseString) throws JSONException {
        JSONObject reply = new JSONObject(responseString);
        success = reply.getBoolean("success");
        errorCode = reply.optInt("error", 0);
        data = reply.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JSONObject getData() {
        return data;
    }
}
