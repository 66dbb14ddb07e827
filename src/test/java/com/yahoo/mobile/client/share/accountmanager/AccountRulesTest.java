/*
 * Exercises the static account helpers that sign-in depends on, with no shared state except the
 * device account one test adds to Robolectric's account manager. Cookie strings are checked and
 * then split into name, value and domain. A session-cookie JSON reply either becomes name=value
 * strings or throws MemberShipException. Device accounts are looked up without regard to case, and
 * server status pairs map to error codes whose messages come from string resources.
 */
package com.yahoo.mobile.client.share.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.content.Context;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.json.GoodSTCResponse;
import com.yahoo.mobile.client.share.account.json.MemberShipException;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules sign-in rests on: cookie checks and parsing, the session-cookie reply, account lookup, error codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void cookiesAreCheckedAndParsed() {
        assertFalse(AccountUtils.isValidCookies(null));
        assertFalse(AccountUtils.isValidCookies(""));
        // A CR LF inside the value fails the check, just as null and empty input do.
        assertFalse(AccountUtils.isValidCookies("Y=a\r\nSet-Cookie: b"));
        assertTrue(AccountUtils.isValidCookies("Y=v=1&n=abc; path=/"));

        Cookie y = AccountUtils.parseCookie("Y", "v=1&n=abc; path=/; domain=.yahoo.com");
        assertEquals("Y", y.getName());
        assertEquals("v=1&n=abc", y.getValue());
        assertEquals(".yahoo.com", y.getDomain());
        // Without a domain attribute the parsed cookie gets a fixed default domain, never null.
        assertEquals("login.yahoo.com", AccountUtils.parseCookie("T", "t1").getDomain());
    }

    @Test
    public void sessionCookieReplyKeepsCookiesWithTheirNamesAndRejectsBadOnes() throws Exception {
        GoodSTCResponse reply = new GoodSTCResponse(
                "{\"result\":0,\"cookies\":{\"B\":\"b1\",\"Y\":\"y1\",\"T\":\"t1\"},\"tcookieexp\":1500}");
        assertEquals("B=b1", reply.getCookieB());
        assertEquals("Y=y1", reply.getCookieY());
        // tcookieexp arrives in seconds and comes back as a string in milliseconds, so 1500
        // becomes "1500000".
        assertEquals("1500000", reply.getCookieTExp());

        // The first reply is well formed except that the Y value holds a newline, and the second
        // has a non-zero result; the constructor must throw for both.
        for (String bad : new String[] {"{\"result\":0,\"cookies\":{\"B\":\"b\",\"Y\":\"y\\n\",\"T\":\"t\"},\"tcookieexp\":1}",
                "{\"result\":1212}"}) {
            try {
                new GoodSTCResponse(bad);
                fail(bad);
            } catch (MemberShipException expected) {
            }
        }
    }

    @Test
    public void deviceAccountsAreFoundWithoutCase() {
        Context context = RuntimeEnvironment.getApplication();
        android.accounts.AccountManager.get(context).addAccountExplicitly(new Account("amy", Constants.ACCOUNT_TYPE), null, null);

        // Asking for AMY finds the account stored as amy, and an empty name finds nothing.
        assertEquals("amy", AccountUtils.findAccountInAndroidAccountMgr(context, "AMY").name);
        assertNull(AccountUtils.findAccountInAndroidAccountMgr(context, ""));
        // Names that differ only in case don't count as a duplicate, but the same name with a mail
        // domain appended does.
        assertFalse(AccountUtils.findDupAccountInAndroidAccountMgr(context, "amy", "Amy"));
        assertTrue(AccountUtils.findDupAccountInAndroidAccountMgr(context, "amy", "amy@example.com"));
    }

    @Test
    public void serverAndNetworkErrorsMapToCodesAndMessages() {
        // For status 500 the second argument picks the code: 2, 4 and 3 give 2302, 2301 and 2300.
        // The 2302 code is the one that reads as the network-timeout message below.
        assertEquals(2302, AccountErrors.codeForServerError(500, 2));
        assertEquals(2301, AccountErrors.codeForServerError(500, 4));
        assertEquals(2300, AccountErrors.codeForServerError(500, 3));
        assertEquals(2306, AccountErrors.codeForServerError(4002, 0));
        assertEquals(2200, AccountErrors.codeForServerError(404, 0));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.account_login_invalid_uid_or_password_error), AccountErrors.getMessage(context, 1235));
        assertEquals(context.getString(R.string.account_network_timeout), AccountErrors.getMessage(context, 2302));
        // A code with no entry yields null rather than a generic message, so callers must handle a
        // missing text.
        assertNull(AccountErrors.getMessage(context, 4242));
    }
}
