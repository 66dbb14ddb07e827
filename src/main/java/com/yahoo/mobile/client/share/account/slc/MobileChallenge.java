/*
 * Holds the mobile numbers offered as a second login challenge, each with an SMS URI and a voice
 * URI for sending a verification code, plus a remaining send count per number. init fills both
 * maps from a server response. challengeToString and sendAttemptsToString write them as two
 * separate JSON arrays, and stringToChallenge and stringToSendAttempts each restore one map, so
 * both are needed to rebuild a stored challenge. getSendUri picks the URI by channel name using
 * the constants on SecondLoginChallenge. Count changes stay in memory until they are serialized
 * again.
 */
package com.yahoo.mobile.client.share.account.slc;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.account.json.JSONHelper;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second login challenge using mobile number as identifier. Mobile challenge is used for sending out verification
 * code to the user as identifier. User needs to enter the code on the application.
 */
public class MobileChallenge implements IChallenge, ISendAttempts {
    // JSON keys
    static final String KEY_2LC_MOBILE_NO = "mobile";
    /**
     * A stored element has "mobile" with either both URIs or the send count, depending on which
     * array it belongs to.
     */
    static final String KEY_2LC_MOBILE_SMS = "sms_uri";
    static final String KEY_2LC_MOBILE_VOICE = "voice_uri";
    static final String KEY_2LC_MOBILE_SEND = "send_attempts";

    // Mobile no and sms/voice uris;
    Map<String, ChallengeData> mMobiles = new HashMap<String, ChallengeData>();

    // Keep the list of mobiles and their send attempts;
    Map<String, Integer> mMobileSendAttempts = new HashMap<String, Integer>();

    /**
     * Value type for mMobiles that pairs the two send URIs of one number; a channel other than sms
     * or voice has no slot here.
     */
    private static class ChallengeData {
        private String mSMS;
        private String mVoice;
    }

    /**
     * Adds every number in the response to both maps, keyed by number, so a repeated number keeps
     * its last URIs and count. Existing entries are kept because the maps are not cleared. Returns
     * this when at least one number is held, and null when the response has no number list or an
     * empty one.
     */
    @Override
    public MobileChallenge init(GoodLTCResponse.Good2LCResponse response) {

        MobileChallenge mobileChallenge = null;

        if(response.getMobiles() != null) {
            String mobilevalue;
            int attempts;
            ArrayList<GoodLTCResponse.Good2LCResponse.Mobile> mobiles = response.getMobiles();
            for(GoodLTCResponse.Good2LCResponse.Mobile mobile : mobiles) {
                ChallengeData cdata = new ChallengeData();
                cdata.mSMS = mobile.smsuri;
                cdata.mVoice = mobile.voiceuri;
                mobilevalue = mobile.mobile;
                attempts = mobile.remainingAttempts;
                mMobiles.put(mobilevalue, cdata);
                mMobileSendAttempts.put(mobilevalue, attempts);
            }
            mobileChallenge = (mMobiles.size() > 0) ? this: null;
        }

        return mobileChallenge;
    }

    /**
     * Produces an array like [{"mobile":"n","sms_uri":"s","voice_uri":"v"}] in HashMap iteration
     * order, or null when no number is held.
     */
    @Override
    public String challengeToString() {

        if (mMobiles.size() == 0) {
            return null;
        }

        JSONArray mobiles = new JSONArray();
        JSONObject phoneJsonObj;

        for (Iterator<Entry<String, ChallengeData>> i = mMobiles.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, ChallengeData> entry = i.next();

            String mobile = entry.getKey();
            ChallengeData data = entry.getValue();

            phoneJsonObj = new JSONObject();
            JSONHelper.writeJONObject(phoneJsonObj, KEY_2LC_MOBILE_NO, mobile);
            JSONHelper.writeJONObject(phoneJsonObj, KEY_2LC_MOBILE_SMS, data.mSMS);
            JSONHelper.writeJONObject(phoneJsonObj, KEY_2LC_MOBILE_VOICE, data.mVoice);

            mobiles.put(phoneJsonObj);
        }

        return mobiles.toString();
    }

    /**
     * Rebuilds only the number-to-URIs map; send counts need stringToSendAttempts. All three keys
     * are read with getString, so an element lacking any of them throws JSONException. The error
     * is logged and null is returned, while numbers parsed earlier stay in the map. Null input,
     * empty input or an empty array also returns null.
     */
    @Override
    public MobileChallenge stringToChallenge(String jsonString) {

        mMobiles.clear();

        if (!Util.isEmpty(jsonString)) {
            JSONArray mobilesJsonArray = null;
            try {
                mobilesJsonArray = new JSONArray(jsonString);

                for (int i = 0; i < mobilesJsonArray.length(); i++) {
                    JSONObject mobileJsonObj = mobilesJsonArray.getJSONObject(i);
                    ChallengeData cData = new ChallengeData();

                    cData.mSMS = mobileJsonObj.getString(KEY_2LC_MOBILE_SMS);
                    cData.mVoice = mobileJsonObj.getString(KEY_2LC_MOBILE_VOICE);

                    String mobileValue = mobileJsonObj.getString(KEY_2LC_MOBILE_NO);
                    mMobiles.put(mobileValue, cData);
                }

                return mMobiles.size() > 0 ? this : null;

            } catch (JSONException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e("AccountLoginHelper", e.getMessage());
                }
            }
        }

        return null;
    }

    /*
     * ISendAttempts interface implementation
     */
    @Override
    public String sendAttemptsToString() {
        // Returns null when no number is held. Otherwise the array is built from the count map,
        // with one {"mobile","send_attempts"} object per entry.
        if (mMobiles.size() == 0) {
            return null;
        }

        JSONArray mobiles = new JSONArray();

        for (Iterator<Entry<String, Integer>> i = mMobileSendAttempts.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, Integer> entry = i.next();

            String mobile = entry.getKey();
            Integer sendAttempts = entry.getValue();

            JSONObject phoneJsonObj = new JSONObject();
            JSONHelper.writeJONObject(phoneJsonObj, KEY_2LC_MOBILE_NO, mobile);
            JSONHelper.writeJONObject(phoneJsonObj, KEY_2LC_MOBILE_SEND, sendAttempts);

            mobiles.put(phoneJsonObj);
        }
        return mobiles.toString();
    }

    /**
     * Replaces the counts with the stored ones. A parse error is logged and keeps only the entries
     * read before it. Null or empty input leaves no counts, so hasRemainingSendAttempts then
     * reports false for every number.
     */
    @Override
    public void stringToSendAttempts(String jsonString) {
        mMobileSendAttempts.clear();

        if (!Util.isEmpty(jsonString)) {
            JSONArray mobilesJsonArray = null;
            try {
                mobilesJsonArray = new JSONArray(jsonString);
                if (mobilesJsonArray != null) {
                    for (int i = 0; i < mobilesJsonArray.length(); i++) {
                        JSONObject mobileJsonObj = mobilesJsonArray.getJSONObject(i);

                        String mobile = mobileJsonObj.getString(KEY_2LC_MOBILE_NO);
                        Integer sendAttempts = mobileJsonObj.getInt(KEY_2LC_MOBILE_SEND);

                        mMobileSendAttempts.put(mobile, sendAttempts);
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
     * Returns the SMS URI for channel "sms" and the voice URI for "voice"; an unknown number or
     * any other channel gives null. The channel is compared only for a known number, and calling
     * equals on it means a null channel throws there.
     */
    @Override
    public String getSendUri(String phoneNumber, String sentByChannel) {
        if(mMobiles.containsKey(phoneNumber)) {
            if(sentByChannel.equals(SecondLoginChallenge.KEY_MOBILE_CHANNEL_SMS)) {
                return mMobiles.get(phoneNumber).mSMS;
            }else if(sentByChannel.equals(SecondLoginChallenge.KEY_MOBILE_CHANNEL_VOICE)){
                return mMobiles.get(phoneNumber).mVoice;
            }
        }
        return null;
    }

    /**
     * Unlike the AEA version, there is no empty-target check; an unknown number returns 0 and
     * nothing is stored. A known count of 1 becomes 0, and a count of 0 becomes -1.
     */
    @Override
    public int decreaseSendAttempts(String phoneNumber) {
        int attempts = 0;
        if(mMobileSendAttempts.containsKey(phoneNumber)) {
            attempts = mMobileSendAttempts.get(phoneNumber).intValue();
            attempts = attempts - 1;
            mMobileSendAttempts.put(phoneNumber, attempts);
        }
        return attempts;
    }

    /**
     * True only when the number is known and its count is above zero.
     */
    @Override
    public boolean hasRemainingSendAttempts(String phoneNumber) {
        boolean hasAttempts = false;
        if(mMobileSendAttempts.containsKey(phoneNumber)){
            hasAttempts = mMobileSendAttempts.get(phoneNumber).intValue() > 0;
        }
        return hasAttempts;
    }

    /**
     * Returns 0 for an unknown number, and may be negative after decrements.
     */
    @Override
    public int getRemainingSendAttempts(String target) {
        int attempts = 0;
        if(mMobileSendAttempts.containsKey(target)) {
            attempts = mMobileSendAttempts.get(target).intValue();
        }
        return attempts;
    }

    /**
     * Returns the numbers in HashMap iteration order, or null when none are held.
     */
    public String[] getMobileNumbers() {
        if (mMobiles.size() == 0) {
            return null;
        }

        String[] mobileNumbers = new String[mMobiles.size()];
        int idx = 0;
        for (String phoneNumber : mMobiles.keySet()) {
            mobileNumbers[idx++] = phoneNumber;
        }
        return mobileNumbers;
    }

}
