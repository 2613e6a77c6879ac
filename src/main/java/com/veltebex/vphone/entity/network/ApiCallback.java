package com.veltebex.vphone.entity.network;

import org.json.JSONObject;

/**
 * Receives a server answer as JSON under the keys the callers read, or {ret, msg} with the failure
 * when the request itself failed; never null.
 */
public interface ApiCallback {

    void onResult(JSONObject response);
}
