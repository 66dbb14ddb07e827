/*
 * Parses a fallback-checker JSON reply, reading the required "result" string and, only when it
 * equals "FALLBACK", a required "uri" that is kept only if it passes URL validation; the
 * constructor does all the parsing and the getters return the stored values.
 */
package com.yahoo.mobile.client.share.account.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodFallbackCheckerResponse {

    public static final String FALLBACK_STATUS_RESULT = "result";
    public static final String FALLBACK_STATUS_URI = "uri";
    public static final String FALLBACK_STATUS_FALLBACK = "FALLBACK";

    private String result;
    private String fallbackUri;

    /**
     * Parse the response
     *
     * @param response
     * @throws org.json.JSONException
     * @throws IllegalArgumentException
     */
    public GoodFallbackCheckerResponse(final String response) throws JSONException, IllegalArgumentException, MemberShipException {
        if (response == null) {
            throw new IllegalArgumentException("response can't be null");
        }

        JSONObject responseJSON = new JSONObject(response);

        result = JSONHelper.getStringResult(responseJSON, FALLBACK_STATUS_RESULT);
        // getStringResult never returns null or empty, so this equals call cannot throw; for any
        // other result fallbackUri stays null.
        if (result.equals(FALLBACK_STATUS_FALLBACK)) {
            fallbackUri = JSONHelper.getRequiredURLField(responseJSON,FALLBACK_STATUS_URI);
        }

    }

    public String getResult() {
        return result;
    }

    public String getFallbackuri() {
        return fallbackUri;
    }

}
