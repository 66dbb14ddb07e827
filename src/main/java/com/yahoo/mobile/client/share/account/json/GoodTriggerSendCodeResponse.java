/*
 * Parses a send-code trigger reply by reading "unlock_status" as an integer, which getResult
 * returns; a null reply throws IllegalArgumentException, and a missing, empty or non-numeric
 * status throws as described for JSONHelper.getIntResult.
 */
package com.yahoo.mobile.client.share.account.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodTriggerSendCodeResponse {
    public static final String RESPONSE_UNLOCK_STATUS_ELEM = "unlock_status";
    int result;

    public GoodTriggerSendCodeResponse(String response) throws JSONException, IllegalArgumentException, MemberShipException {

        if (response == null) {
            throw new IllegalArgumentException("response can't be null");
        }
        JSONObject responseJSON = new JSONObject(response);
        result = JSONHelper.getIntResult(responseJSON, RESPONSE_UNLOCK_STATUS_ELEM);
    }

    public int getResult() {
        return this.result;
    }
}
