/*
 * Holds a secret-question challenge as plain text: init removes HTML markup from the server's
 * question, and challengeToString and stringToChallenge carry it to and from a stored string.
 */
package com.yahoo.mobile.client.share.account.slc;

import android.text.Html;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.util.Util;

public class SecretQuestionChallenge implements IChallenge {

    private String mQuestion;

    /**
     * Returns null, rejecting the challenge, when the question is missing or is empty after
     * Html.fromHtml. Otherwise it returns this.
     */
    @Override
    public SecretQuestionChallenge init(GoodLTCResponse.Good2LCResponse response) {
        if (response.getQuestion() == null) {
            return null;
        }
        mQuestion = Html.fromHtml(response.getQuestion()).toString();
        if (Util.isEmpty(mQuestion)) {
            return null;
        }
        return this;
    }

    @Override
    public String challengeToString() {
        if (Util.isEmpty(mQuestion)) {
            return null;
        }
        return mQuestion;
    }

    /**
     * Stores the string as given, without HTML parsing. Empty input returns null and keeps the
     * previous question.
     */
    @Override
    public SecretQuestionChallenge stringToChallenge(String str) {
        if (Util.isEmpty(str)) {
            return null;
        }
        mQuestion = str;
        return this;
    }

    public String getSecretQuestion() {
        return mQuestion;
    }
}
