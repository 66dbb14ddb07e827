/*
 * Holds the secret question, alternate email and mobile challenges of one account, together with
 * their remaining login attempts and a server sub error code. It moves them between a server
 * response, memory and the account's stored fields: init builds the challenges from a response,
 * persistChallenges writes them and the state to the account, and getChallenges reads them back,
 * rebuilding only challenges not already in memory. Send counts are written to the account on
 * every decrement, while login attempts are written only by persistChallenges. getVerifyCodeUri
 * and the send-count methods delegate to the AEA and mobile challenges.
 */
package com.yahoo.mobile.client.share.account.slc;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * This is the root object for SecretQuestion, AEA and MobileChallenge.
 *
 * The object is persisted through the Account. This object acts as a container for the challenge objects.
 */
public class SecondLoginChallenge {
    /**
     * Channel names passed as the extra argument of getVerifyCodeUri and matched by
     * MobileChallenge.getSendUri.
     */
    public static final String KEY_MOBILE_CHANNEL_VOICE = "voice";
    public static final String KEY_MOBILE_CHANNEL_SMS = "sms";

    /**
     * All persistence goes through this account. The constructor rejects null, though
     * updateAccount can later replace it.
     */
    private AccountManager.Account mAccount;

    // Mobile second challenge
    MobileChallenge mMobileChallenge;
    /**
     * Remaining mobile login attempts; at zero or below, the mobile challenge is neither built by
     * init nor restored by getChallenges.
     */
    int mRemainingMobileAttempts;

    // Secret question second challenge
    SecretQuestionChallenge mSQChallenge;
    /**
     * Remaining secret question attempts, gating the SQ challenge the same way.
     */
    int mRemainingSQuestionAttempts;

    // Secondary email second challenge
    AEAChallenge mAEAChallenge;
    /**
     * Remaining alternate email attempts, gating the AEA challenge the same way.
     */
    int mRemainingAeaAttempts;

    // 2lc error subcode returned from server
    int mSubErrorCode;

    /**
     * Rejects a null account up front, because the persistence and restore methods dereference it
     * without checking.
     */
    public SecondLoginChallenge(AccountManager.Account account) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }

        mAccount = account;
    }

    /**
     * Swaps the backing account without reloading or persisting any challenge, and unlike the
     * constructor it does not check for null.
     */
    public void updateAccount(AccountManager.Account account) {
        mAccount = account;
    }

    /**
     * Copies the three attempt counts and the sub error code, then builds each challenge only when
     * its count is above zero; a challenge whose list is absent or empty stays null. Fields from
     * an earlier call are not reset when a count is zero. For example, counts SQ 0, AEA 3 and
     * mobile 0 with two addresses give only mAEAChallenge, and the method returns true. A null
     * response returns false.
     */
    boolean init(GoodLTCResponse.Good2LCResponse response) {
        boolean isInitialized = false;
        if (response != null) {
            mRemainingAeaAttempts = response.getRemainingAeaAttempts();
            mRemainingMobileAttempts = response.getRemainingMobileAttempts();
            mRemainingSQuestionAttempts = response.getRemainingSQuestionAttempts();
            mSubErrorCode = response.getSubErrorCode();
            if (mRemainingSQuestionAttempts > 0) {
                SecretQuestionChallenge sq = new SecretQuestionChallenge();
                mSQChallenge = sq.init(response);
            }

            if (mRemainingAeaAttempts > 0) {
                AEAChallenge aeas = new AEAChallenge();
                mAEAChallenge = aeas.init(response);
            }

            if (mRemainingMobileAttempts > 0) {
                MobileChallenge mobiles = new MobileChallenge();
                mMobileChallenge = mobiles.init(response);
            }

            isInitialized = (mSQChallenge != null || mAEAChallenge != null || mMobileChallenge != null);
        }

        return isInitialized;
    }

    /**
     * Writes each type on its own. A present challenge stores its serialized send counts and its
     * login attempts, or null attempts when it serializes to nothing. An absent challenge stores
     * null send counts and 0 attempts. The data for all three types is then written in one call,
     * followed by the state.
     */
    void persistChallenges(SecondLoginChallengeHelper.SecondChallengeState state) {
        String sqChallenge = null;
        String mobileChallenge = null;
        String aeaChallenge = null;

        mAccount.update2LCSubErrorCode(mSubErrorCode);

        if (mSQChallenge != null) {
            sqChallenge = mSQChallenge.challengeToString();

            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.SQ,
                    Util.isEmpty(sqChallenge) ? null : mRemainingSQuestionAttempts);
        } else {
            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.SQ, 0);
        }

        if (mMobileChallenge != null) {
            mobileChallenge = mMobileChallenge.challengeToString();

            String mobileSendAttempts = mMobileChallenge.sendAttemptsToString();
            mAccount.update2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE,
                    mobileSendAttempts);

            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE,
                    Util.isEmpty(mobileChallenge) ? null : mRemainingMobileAttempts);
        } else {
            mAccount.update2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE, null);
            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE, 0);
        }

        if (mAEAChallenge != null) {
            aeaChallenge = mAEAChallenge.challengeToString();

            String aeaSendAttempts = mAEAChallenge.sendAttemptsToString();
            mAccount.update2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA, aeaSendAttempts);

            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA,
                    Util.isEmpty(aeaChallenge) ? null : mRemainingAeaAttempts);
        } else {
            mAccount.update2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA, null);
            mAccount.update2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA, 0);
        }

        mAccount.update2LCData(sqChallenge, aeaChallenge, mobileChallenge);
        mAccount.updateAccountSecondLoginState(state);
    }

    /**
     * Restores the counts from the account, then recreates each challenge from stored data only
     * when it is not already in memory and its count is above zero. Send counts are reloaded for
     * any present AEA or mobile challenge, replacing the in-memory counts with the stored ones.
     * Any exception is logged and gives false, and fields assigned before it keep their new
     * values.
     */
    boolean getChallenges() {
        boolean isInitialized = false;

        try {
            mSubErrorCode = mAccount.get2LCSubErrorCode();
            mRemainingAeaAttempts = mAccount
                    .get2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA);
            mRemainingMobileAttempts = mAccount
                    .get2LCLoginAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE);
            mRemainingSQuestionAttempts = mAccount.get2LCLoginAttempts(
                    SecondLoginChallengeHelper.SecondLoginChallengeType.SQ);
            if (mSQChallenge == null && mRemainingSQuestionAttempts > 0) {
                SecretQuestionChallenge sq = new SecretQuestionChallenge();
                mSQChallenge = sq.stringToChallenge(
                        mAccount.get2LCData(SecondLoginChallengeHelper.SecondLoginChallengeType.SQ));
            }

            if (mAEAChallenge == null && mRemainingAeaAttempts > 0) {
                AEAChallenge aeas = new AEAChallenge();
                mAEAChallenge = aeas.stringToChallenge(
                        mAccount.get2LCData(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA));
            }

            if (mAEAChallenge != null) {
                mAEAChallenge.stringToSendAttempts(
                        mAccount.get2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA));
            }

            if (mMobileChallenge == null && mRemainingMobileAttempts > 0) {
                MobileChallenge mobiles = new MobileChallenge();
                mMobileChallenge = mobiles.stringToChallenge(
                        mAccount.get2LCData(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE));
            }

            if (mMobileChallenge != null) {
                mMobileChallenge.stringToSendAttempts(
                        mAccount.get2LCSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE));
            }

            isInitialized = (mSQChallenge != null || mAEAChallenge != null || mMobileChallenge != null);
        } catch (Exception ex) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e("AccountLoginHelper", "Error initializing second login challenge", ex);
            }
        }

        return isInitialized;
    }

    /**
     * Needs both a positive count and a loaded challenge, so a count with no stored data still
     * gives false; the two methods below follow the same rule.
     */
    boolean hasSQAttempts() {
        return mRemainingSQuestionAttempts > 0 && mSQChallenge != null;
    }

    boolean hasMobileAttempts() {
        return mRemainingMobileAttempts > 0 && mMobileChallenge != null;
    }

    boolean hasAEAAttempts() {
        return mRemainingAeaAttempts > 0 && mAEAChallenge != null;
    }

    /**
     * Returns the raw remaining login count, or 0 for an unmatched type, without checking that the
     * challenge is loaded.
     */
    int getAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType type) {

        int attempts = 0;

        if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE) {
            attempts = mRemainingMobileAttempts;
        } else if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.AEA) {
            attempts = mRemainingAeaAttempts;
        } else if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.SQ) {
            attempts = mRemainingSQuestionAttempts;
        }
        return attempts;
    }

    /**
     * False when no mobile challenge is loaded, or when the number is unknown or has no sends
     * left.
     */
    boolean canSendMobileCode(String phoneNumber) {
        return mMobileChallenge != null ? mMobileChallenge.hasRemainingSendAttempts(phoneNumber) : false;
    }

    /**
     * False when no AEA challenge is loaded, or when the address is unknown or has no sends left.
     */
    boolean canSendEmailCode(String aea) {
        return mAEAChallenge != null ? mAEAChallenge.hasRemainingSendAttempts(aea) : false;
    }

    /*
     * Only MOBILE or AEA can be decreased
     */
    void decreaseSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType type, String target) {
        // Each decrement is persisted at once, so a later getChallenges sees the reduced count.
        // The SQ type and a missing challenge are ignored.
        if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE) {
            if (mMobileChallenge != null) {
                mMobileChallenge.decreaseSendAttempts(target);
                mAccount.update2LCSendAttempts(type, mMobileChallenge.sendAttemptsToString());
            }
        } else if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.AEA) {
            if (mAEAChallenge != null) {
                mAEAChallenge.decreaseSendAttempts(target);
                mAccount.update2LCSendAttempts(type, mAEAChallenge.sendAttemptsToString());
            }
        }
    }

    /*
     * Only MOBILE or AEA type has this information, and otherwise it returns 0.
     */
    int getSendAttempts(SecondLoginChallengeHelper.SecondLoginChallengeType type, String target) {
        // Stays 0 when the type is SQ or its challenge is not loaded.
        int sendAttempts = 0;
        if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE) {
            sendAttempts = mMobileChallenge != null ? mMobileChallenge.getRemainingSendAttempts(target) : 0;

        } else if (type == SecondLoginChallengeHelper.SecondLoginChallengeType.AEA) {
            sendAttempts = mAEAChallenge != null ? mAEAChallenge.getRemainingSendAttempts(target) : 0;
        }
        return sendAttempts;
    }

    void setSecondLoginChallengeState(SecondLoginChallengeHelper.SecondChallengeState state) {
        // SECOND_FAILED drops all three challenges before persisting, so the account gets 0 login
        // attempts, null send counts and null data for every type. Any other state only updates
        // the stored state and keeps the challenge data.
        if (state == SecondLoginChallengeHelper.SecondChallengeState.SECOND_FAILED) {
            mMobileChallenge = null;
            mAEAChallenge = null;
            mSQChallenge = null;
            persistChallenges(state);
        } else {
            mAccount.updateAccountSecondLoginState(state);
        }
    }

    /*
     * 1. mobile - means phone number
     * 2. aea - trusted alternate email address
     * 3. sq - secret question
     */
    String getVerifyCodeUri(SecondLoginChallengeHelper.SecondLoginChallengeType type, String target, String extra) {
        // For AEA the extra argument is unused, while for mobile it selects the channel. The
        // matching challenge field is dereferenced directly, so it must be loaded, and the SQ type
        // gives null.
        String codeUri = null;

        if (type.equals(SecondLoginChallengeHelper.SecondLoginChallengeType.AEA)) {
            codeUri = mAEAChallenge.getSendUri(target, null);
        } else if (type.equals(SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE)) {

            // For mobile, target is Mobile No, extra is sent by channel;
            codeUri = mMobileChallenge.getSendUri(target, extra);
        }

        return codeUri;
    }
}
