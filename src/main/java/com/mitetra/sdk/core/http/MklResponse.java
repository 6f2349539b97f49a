package com.mitetra.sdk.core.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful server reply: {"code":0,"msg":..,"data":..}, with data kept as text.
 */
public class MklResponse {
    public int code;
    public String msg;
    public String data;

    /**
     * Reads a reply body; any code but 0 is thrown as an ApiException carrying the whole body.
     */
    public static MklResponse parse(String body) throws JSONException, ApiErrors.ApiException {
        JSONObject json = new JSONObject(body);
        int code = json.optInt("code", -1);
        String msg = json.optString("msg");
        if (code != 0) {
            throw new ApiErrors.ApiException(code, msg, body);
        }
        MklResponse response = new MklResponse();
        response.code = code;
        response.msg = msg;
        response.data = json.isNull("data") ? null : json.get("data").toString();
        return response;
    }

    @Override
    public String toString() {
        return "MklResponse{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
