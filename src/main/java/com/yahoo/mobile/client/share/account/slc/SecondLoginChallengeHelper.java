/*
 * Runs a second-login-challenge flow for one account as a state machine over SecondChallengeState,
 * and hands challenge data and attempt counts to a SecondLoginChallenge object.
 * initSecondLoginChallenge loads a server response and resets the flow to SECOND_START.
 * switchState then moves the state on from the remaining attempts, choosing a single email
 * address, a chooser, or the secret question. The chosen code target, type and channel are copied
 * into the Account by setVerifyCodeTarget, and get2ndChallenges restores them, with the state,
 * from the Account. sendVerifyCode asks for a code for the current target and returns a numeric
 * result, which SendCodeTask maps to a next state.
 */
package com.yahoo.mobile.client.share.account.slc;

import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.account.json.GoodTriggerSendCodeResponse;
import com.yahoo.mobile.client.share.account.json.MemberShipException;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.util.Util;

public class SecondLoginChallengeHelper {

    public static enum SecondLoginChallengeType {
        SQ, AEA, MOBILE, ERROR
    }

    public static enum SecondChallengeState {
        SECOND_START,
        SECOND_ONLY_AEA,
        SECOND_CHOOSE_AEA_SMS,
        SECOND_SQ_VERIFY,
        SECOND_SMS_CODE_VERIFY,
        SECOND_VOICE_CODE_VERIFY,
        SECOND_AEA_CODE_VERIFY,
        SECOND_END,
        SECOND_FAILED,
        SECOND_SUSPEND,
        SECOND_ABORT,
        SECOND_EXPIRED
    }

    private static final int ELEM_INDEX_0 = 0;

    private final AccountLoginHelper mAccountLoginHelper;
    /**
     * Null until initSecondLoginChallenge or get2ndChallenges assigns it, so one of them must run
     * before switchState.
     */
    private SecondChallengeState mState;
    private AccountManager.Account mAccount;
    /**
     * Stays ERROR until setVerifyCodeTarget chooses a target or get2ndChallenges restores one.
     */
    private SecondLoginChallengeType mType = SecondLoginChallengeType.ERROR;
    private String mCodeTarget = "";
    private String mMobileCodeChannel = "";

    private SecondLoginChallenge m2LC;

    /**
     * Rejects a null helper or account with NullPointerException and binds a new
     * SecondLoginChallenge to the account.
     */
    public SecondLoginChallengeHelper(AccountLoginHelper accountLoginHelper,
                                      AccountManager.Account account) {
        if (accountLoginHelper == null) {
            throw new NullPointerException("AccountLoginHelper is null");
        }

        if (account == null) {
            throw new NullPointerException("Account is null");
        }

        mAccountLoginHelper = accountLoginHelper;
        mAccount = account;
        m2LC = new SecondLoginChallenge(account);
    }

    /**
     * When m2LC.init rejects the response, this returns false and leaves every field as it was. On
     * success it resets the state to SECOND_START and clears the target, the channel and the type
     * (back to ERROR).
     */
    public boolean initSecondLoginChallenge(GoodLTCResponse.Good2LCResponse response) {
        boolean isOK = false;
        if (m2LC.init(response)) {
            mState = SecondChallengeState.SECOND_START;
            mCodeTarget = "";
            mType = SecondLoginChallengeType.ERROR;
            mMobileCodeChannel = "";
            isOK = true;
        }
        return isOK;
    }

    public void persistChallenges() {
        m2LC.persistChallenges(mState);
    }

    /**
     * Returns SECOND_FAILED, without touching mState, when no AEA, mobile or SQ attempts remain.
     * Otherwise it computes one transition and, if the state changed, stores it in mState and m2LC
     * and calls itself again until nothing changes. Example: from SECOND_START with only AEA
     * attempts and one address, the state becomes SECOND_ONLY_AEA with that address as target. The
     * next call matches no case, so SECOND_ONLY_AEA is returned.
     */
    public SecondChallengeState switchState() {
        SecondChallengeState returnState;
        if (attemptsExceeded()) {
            returnState = SecondChallengeState.SECOND_FAILED;
        } else {
            SecondChallengeState nextState = mState;
            // States with no case here (SQ verify, ONLY_AEA, END, FAILED, ABORT, EXPIRED) keep
            // their value, which ends the recursion.
            switch (mState) {
                case SECOND_START:
                case SECOND_SUSPEND:
                    // SECOND_SUSPEND is handled like SECOND_START, so a resumed flow chooses its
                    // target again.
                    if (hasAEAOrMobile()) {
                        String emailAddress = getTheOnlyOneAEA();
                        if (!Util.isEmpty(emailAddress)) {
                            setVerifyCodeTarget(SecondLoginChallengeType.AEA, emailAddress, null);
                            nextState = SecondChallengeState.SECOND_ONLY_AEA;
                        } else {
                            nextState = SecondChallengeState.SECOND_CHOOSE_AEA_SMS;
                        }
                    } else {
                        // attemptsExceeded was false and no AEA or mobile attempts remain, so SQ
                        // attempts must remain.
                        setVerifyCodeTarget(SecondLoginChallengeType.SQ, null, null);
                        nextState = SecondChallengeState.SECOND_SQ_VERIFY;
                    }
                    break;
                case SECOND_CHOOSE_AEA_SMS:
                    if (!hasAEAOrMobile()) {
                        nextState = SecondChallengeState.SECOND_ABORT;
                    }
                    break;
                case SECOND_VOICE_CODE_VERIFY:
                case SECOND_SMS_CODE_VERIFY:
                    // Voice and SMS share the mobile attempt count.
                    if (!hasMobileAttempts()) {
                        nextState = SecondChallengeState.SECOND_ABORT;
                    }
                    break;
                case SECOND_AEA_CODE_VERIFY:
                    if (!hasAEAAttempts()) {
                        nextState = SecondChallengeState.SECOND_ABORT;
                    }
                    break;
            }
            // Keep switching until the state no longer changes.
            if (nextState != mState) {
                mState = nextState;
                m2LC.setSecondLoginChallengeState(mState);
                switchState();
            }
            returnState = mState;
        }
        return returnState;
    }

    /**
     * Loads the stored challenges. On success it restores the state, target, type and channel from
     * the Account and returns m2LC. Otherwise it returns null and leaves the fields unchanged.
     */
    public SecondLoginChallenge get2ndChallenges() {
        if (null == m2LC) {
            m2LC = new SecondLoginChallenge(mAccount);
        }
        if (m2LC.getChallenges()) {
            mState = mAccount.getSecondLoginState();
            mCodeTarget = mAccount.get2LCTarget();
            mType = mAccount.get2LCTargetType();
            mMobileCodeChannel = mAccount.get2LCTargetChannel();
            return m2LC;
        } else {
            return null;
        }
    }

    public String getCodeTarget() {
        return mCodeTarget;
    }

    public SecondLoginChallengeType getCodeTargetType() {
        return mType;
    }

    public String getMobileCodeChannel() {
        return mMobileCodeChannel;
    }

    public SecondChallengeState getSecondLoginChallengeState() {
        return mState;
    }

    /**
     * Returns null once AEA attempts are used up, even if addresses are still known.
     */
    public String[] getEmailAddresses() {
        if (hasAEAAttempts()) {
            return m2LC.mAEAChallenge.getEmailAddresses();
        }
        return null;
    }

    public String[] getMobileNumbers() {
        if (hasMobileAttempts()) {
            return m2LC.mMobileChallenge.getMobileNumbers();
        }
        return null;
    }

    private boolean hasAEAAttempts() {
        return m2LC.hasAEAAttempts();
    }

    private boolean hasMobileAttempts() {
        return m2LC.hasMobileAttempts();
    }

    /**
     * True only when all three challenge kinds have no attempts left.
     */
    private boolean attemptsExceeded() {
        return !m2LC.hasAEAAttempts() && !m2LC.hasMobileAttempts() && !m2LC.hasSQAttempts();
    }

    private boolean hasAEAOrMobile() {
        return m2LC.hasAEAAttempts() || m2LC.hasMobileAttempts();
    }

    /**
     * Returns the address only when mobile attempts are gone, AEA attempts remain and exactly one
     * address exists. With two or more addresses it returns null.
     */
    public String getTheOnlyOneAEA() {
        if (!m2LC.hasMobileAttempts() && m2LC.hasAEAAttempts()) {
            String[] addresses = m2LC.mAEAChallenge.getEmailAddresses();
            if (addresses.length == 1) {
                return addresses[ELEM_INDEX_0];
            }
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when there is no secret-question challenge.
     */
    public String getSQQuestion() {
        SecretQuestionChallenge sqChallenge = m2LC.mSQChallenge;
        if (null != sqChallenge) {
            return sqChallenge.getSecretQuestion();
        }
        return "";
    }

    public boolean canSendEmailCode(String aea) {
        return m2LC.canSendEmailCode(aea);
    }

    public boolean canSendMobileCode(String phoneNumber) {
        return m2LC.canSendMobileCode(phoneNumber);
    }

    /**
     * Writes to both these fields and the Account, so get2ndChallenges can restore the target
     * later. Null target or channel values are stored as given.
     */
    public void setVerifyCodeTarget(SecondLoginChallengeType type,
                                    String codeTarget, String mobileCodeChannel) {
        mCodeTarget = codeTarget;
        mMobileCodeChannel = mobileCodeChannel;
        mType = type;
        mAccount.update2LCTarget(type, codeTarget, mobileCodeChannel);
    }

    public void setSecondLoginChallengeState(SecondChallengeState state) {
        mState = state;
        m2LC.setSecondLoginChallengeState(state);
    }

    /**
     * Returns ACCOUNT_DATA_TRANSPORT_ERROR when the URI is empty, or when the request or parsing
     * throws anything except LoginErrorException, whose own error code is returned instead.
     * Otherwise it returns the parsed server result. Makes a blocking request, so SendCodeTask
     * calls it from doInBackground.
     */
    int sendVerifyCode() {
        int retVal = AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR;
        String uri = m2LC.getVerifyCodeUri(mType, mCodeTarget, mMobileCodeChannel);
        if (!Util.isEmpty(uri)) {
            try {
                String responseStr = mAccountLoginHelper.requestURIWithSLCC(uri);
                GoodTriggerSendCodeResponse response = new GoodTriggerSendCodeResponse(responseStr);
                if (response != null) {
                    retVal = response.getResult();
                }
            } catch (AccountLoginHelper.LoginErrorException e) {
                retVal = e.getErrorCode();
            } catch (MemberShipException e) {
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * SendCodeTask calls this only after a code went out. It charges the current type and target.
     */
    void decreaseSendAttempts() {
        m2LC.decreaseSendAttempts(mType, mCodeTarget);
    }

    public int getSendAttempts() {
        return m2LC.getSendAttempts(mType, mCodeTarget);
    }
    public int getSubErrorCode() {
        return m2LC.mSubErrorCode;
    }

    public int getAttempts() {
        return m2LC.getAttempts(mType);
    }

    /**
     * Replaces the account in both this helper and m2LC, so later target and state writes reach
     * the new account.
     */
    public void updateAccount(AccountManager.Account account) {
        mAccount = account;
        m2LC.updateAccount(account);
    }
}
