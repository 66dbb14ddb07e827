package com.yahoo.mobile.client.share.account.slc;

/**
 * ISendAttempts interface valid for MobileChallenge and AEAChallenge. It is responsible for keeping number of
 * verification codes sent for a mobile number or a AEA.
 */
public interface ISendAttempts {

    void stringToSendAttempts(String json);

    String sendAttemptsToString();

    /**
     * channel picks the SMS or voice URI for mobiles; AEAChallenge ignores it.
     */
    String getSendUri(String mobileNo, String channel);

    /**
     * Returns the count after the decrement.
     */
    int decreaseSendAttempts(String mobileNo);

    boolean hasRemainingSendAttempts(String mobileNo);

    int getRemainingSendAttempts(String mobileNo);
}
