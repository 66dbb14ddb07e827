/*
 * Holds the alternate email addresses offered as a second login challenge, each mapped to the URI
 * used to send it a verification code, plus a remaining send count per address. init fills both
 * maps from a server response. challengeToString and sendAttemptsToString write the maps as two
 * separate JSON arrays, and stringToChallenge and stringToSendAttempts each read back only one of
 * them, so restoring a stored challenge needs both parse calls. decreaseSendAttempts changes a
 * count only in memory, so the caller must serialize again to keep it.
 */
package com.yahoo.mobile.client.share.account.slc;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.account.json.JSONHelper;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second login challenge using secondary email as the identifier. AEA challenge requires to send out a verification
 * code to the email address, and ask the user for the verification code as the login identifier.
 */
public class AEAChallenge implements
        IChallenge, ISendAttempts {
    // JSON keys
    static final String KEY_2LC_EMAIL = "aea";
    /**
     * A stored element carries the address under "aea" plus either its URI or its send count,
     * never both, because the two maps are written to separate arrays.
     */
    static final String KEY_2LC_EMAIL_URI = "aea_uri";
    static final String KEY_2LC_EMAIL_SEND = "send_attempts";

    // Keep the list of AEA and their uri keys;
    Map<String, String> mAEAs = new HashMap<String, String>();

    // Keep the list of AEAs and their send attempts;
    Map<String, Integer> mAEASendAttempts = new HashMap<String, Integer>();

    /**
     * Copies every address in the response into both maps, keyed by address, so a repeated address
     * keeps only its last URI and count. The maps are not cleared first, and SecondLoginChallenge
     * calls this on a new instance. Returns this when at least one address is held, and null when
     * the response has no address list or an empty one.
     */
    @Override
    public AEAChallenge init(GoodLTCResponse.Good2LCResponse response) {

        AEAChallenge emailChallenge = null;

        if(response.getAeas() != null) {
            String aeaUri;
            String aeavalue;
            int attempts;
            ArrayList<GoodLTCResponse.Good2LCResponse.Aea> aeas = response.getAeas();
            for(GoodLTCResponse.Good2LCResponse.Aea aea : aeas) {
                aeaUri = aea.uri;
                aeavalue = aea.aea;
                attempts = aea.remainingAttempts;
                mAEAs.put(aeavalue, aeaUri);
                mAEASendAttempts.put(aeavalue, attempts);
            }
            emailChallenge = (mAEAs.size() > 0) ? this : null;
        }

        return emailChallenge;
    }

    /**
     * Rebuilds only the address-to-URI map; send counts come from stringToSendAttempts. An element
     * missing either key raises JSONException, which is logged and returns null, while addresses
     * parsed before the bad element stay in the map. Null input, empty input or an empty array
     * also returns null.
     */
    @Override
    public AEAChallenge stringToChallenge(String jsonString) {

        mAEAs.clear();

        if (!Util.isEmpty(jsonString)) {
            JSONArray emailJsonArray = null;
            try {
                emailJsonArray = new JSONArray(jsonString);

                for (int i = 0; i < emailJsonArray.length(); i++) {
                    JSONObject emailJsonObj = emailJsonArray.getJSONObject(i);

                    String emailValue = emailJsonObj.getString(KEY_2LC_EMAIL);
                    String emailUri = emailJsonObj.getString(KEY_2LC_EMAIL_URI);
                    mAEAs.put(emailValue, emailUri);
                }

                return mAEAs.size() > 0 ? this : null;

            } catch (JSONException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e("AccountLoginHelper", e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Serializes to an array such as [{"aea":"a@x","aea_uri":"u"}], with element order following
     * HashMap iteration rather than the server's order. Returns null when no address is held, and
     * persistChallenges then stores null login attempts.
     */
    @Override
    public String challengeToString() {
        if (mAEAs.size() == 0) {
            return null;
        }

        JSONArray emailJsonArray = new JSONArray();
        JSONObject emailJsonObj;

        for (Map.Entry<String, String> entry : mAEAs.entrySet()) {
            String email = entry.getKey();
            String emailUri = entry.getValue();

            emailJsonObj = new JSONObject();
            JSONHelper.writeJONObject(emailJsonObj, KEY_2LC_EMAIL, email);
            JSONHelper.writeJONObject(emailJsonObj, KEY_2LC_EMAIL_URI, emailUri);

            emailJsonArray.put(emailJsonObj);
        }

        return emailJsonArray.toString();
    }

    /**
     * Addresses come out in HashMap iteration order, and the method returns null rather than an
     * empty array when there are none.
     */
    public String[] getEmailAddresses() {
        if (mAEAs.size() == 0) {
            return null;
        }

        String[] emails = new String[mAEAs.size()];
        int idx = 0;
        for (String email : mAEAs.keySet()) {
            emails[idx++] = email;
        }

        return emails;
    }

    /*
     * ISendAttempts interface implementation
     */
    @Override
    public String sendAttemptsToString() {
        // The emptiness check looks at the address map, but the array is built from the count map,
        // with elements like {"aea":"a@x","send_attempts":2}.
        if (mAEAs.size() == 0) {
            return null;
        }

        JSONArray emailsJsonArray = new JSONArray();

        for (Map.Entry<String, Integer> entry : mAEASendAttempts.entrySet()) {
            String aea = entry.getKey();
            Integer sendAttempts = entry.getValue();

            JSONObject emailsJsonObj = new JSONObject();
            JSONHelper.writeJONObject(emailsJsonObj, KEY_2LC_EMAIL, aea);
            JSONHelper.writeJONObject(emailsJsonObj, KEY_2LC_EMAIL_SEND, sendAttempts);

            emailsJsonArray.put(emailsJsonObj);
        }

        return emailsJsonArray.toString();
    }

    /**
     * Replaces all counts with those parsed from the stored array. On a JSONException the error is
     * logged and counts parsed before the bad element remain. Null or empty input leaves the map
     * empty, so hasRemainingSendAttempts then reports false for every address.
     */
    @Override
    public void stringToSendAttempts(String jsonString) {
        mAEASendAttempts.clear();

        if (!Util.isEmpty(jsonString)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonString);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject emailJsonObj = jsonArray.getJSONObject(i);

                        String email = emailJsonObj.getString(KEY_2LC_EMAIL);
                        Integer sendAttempts = emailJsonObj.getInt(KEY_2LC_EMAIL_SEND);

                        mAEASendAttempts.put(email, sendAttempts);
                    }
                }

            } catch (JSONException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e("AccountLoginHelper", e.getMessage());
                }
            }
        }
    }

    /**
     * The channel argument is ignored because an address has a single send URI, and an unknown
     * address gives null.
     */
    @Override
    public String getSendUri(String target, String channel) {
        if(mAEAs.containsKey(target)) {
            return mAEAs.get(target);
        }else {
            return null;
        }
    }

    /**
     * Returns 0 for an empty or unknown target. Otherwise it stores and returns the count minus
     * one, so 2 becomes 1. No lower bound is applied, so 0 becomes -1.
     */
    @Override
    public int decreaseSendAttempts(String target) {
        int attempts = 0;
        if(!Util.isEmpty(target)) {
            if (mAEASendAttempts.containsKey(target)) {
                attempts = mAEASendAttempts.get(target).intValue();
                attempts = attempts - 1;
                mAEASendAttempts.put(target, attempts);
            }
        }
        return attempts;
    }

    /**
     * True only for a known address whose count is above zero.
     */
    @Override
    public boolean hasRemainingSendAttempts(String target) {
        boolean hasAttempts = false;
        if(mAEASendAttempts.containsKey(target)){
            hasAttempts = mAEASendAttempts.get(target).intValue() > 0;
        }
        return hasAttempts;
    }

    /**
     * Unknown addresses read as 0, and a count decremented past zero comes back negative.
     */
    @Override
    public int getRemainingSendAttempts(String target) {
        int attempts = 0;
        if(mAEASendAttempts.containsKey(target)) {
            attempts = mAEASendAttempts.get(target).intValue();
        }
        return attempts;
    }

}
