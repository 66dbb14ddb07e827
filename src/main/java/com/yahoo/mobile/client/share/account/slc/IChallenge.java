package com.yahoo.mobile.client.share.account.slc;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;

/**
 * Challenge interface, allows converting back and forth between challenge object and string.
 */
public interface IChallenge {
    IChallenge init(GoodLTCResponse.Good2LCResponse response);

    /**
     * Reverses challengeToString; the implementations here return null when nothing could be read.
     */
    IChallenge stringToChallenge(String jsonString);

    String challengeToString();
}
