package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.page.NewLoginPage;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.AntiBotActivity;
import com.yahoo.mobile.client.share.activity.BaseWebViewActivity;
import com.yahoo.mobile.client.share.activity.FallbackWebActivity;
import com.yahoo.mobile.client.share.activity.LoginActivity;
import com.yahoo.mobile.client.share.activity.PasswordRecoverActivity;
import com.yahoo.mobile.client.share.activity.SSOActivity;
import com.yahoo.mobile.client.share.activity.SignUpActivity;
import com.yahoo.mobile.client.share.activity.ThirdPartyAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account library's web screens, each opened as its caller opens it, at its own page of the sign-in stand-in,
 * to its done page (https://mobileexchange.yahoo.com) and the result the screen ends with there.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AccountTestBase {

    /**
     * The done address the screens are expected to pass, and the host that load files every cookie
     * under.
     */
    private static final String DONE = "https://mobileexchange.yahoo.com?slcc=0";

    @Test
    public void signUpMakesTheAccountAndSignsItIn() {
        // A sign-up started by AccountManager opens SignUpActivity with request code 922.
        manager.signUp(caller);
        SignUpActivity signUp = started(SignUpActivity.class, 922);
        Uri start = Uri.parse(loaded(signUp));
        // Clearing the query separates the page's address from its parameters, which are checked
        // one by one.
        assertEquals("https://edit.yahoo.com/progreg/signup", start.buildUpon().clearQuery().toString());
        assertEquals(DONE, start.getQueryParameter(".done"));
        assertEquals("yhkauction", start.getQueryParameter("appsrc"));

        String page = open(signUp);
        assertTrue(page.contains("<h1>Create an account</h1>"));
        submit(signUp, page, "first", "Dora", "last", "Ho", "login", "dora", "passwd", "dora123");

        assertSignedIn(signUp, "dora");
        assertEquals("Dora", manager.getAccountSynchronized("dora").getFirstName());
    }

    @Test
    public void theDesktopSignUpEndsWithTheNewBrowserCookie() {
        // Started directly with request_code 0, SignUpActivity is expected to open the
        // registration page with the .src parameter. It then ends with only a new B cookie in its
        // WebViewResult, and no active account.
        Intent intent = new Intent(caller, SignUpActivity.class).putExtra("request_code", 0);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        Uri start = Uri.parse(loaded(signUp));
        assertEquals("https://edit.yahoo.com/registration", start.buildUpon().clearQuery().toString());
        assertEquals(DONE, start.getQueryParameter(".done"));
        assertEquals("androidasdk", start.getQueryParameter(".src"));

        submit(signUp, open(signUp), "first", "Dora", "last", "Ho", "login", "dora", "passwd", "dora123");

        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        BaseWebViewActivity.WebViewResult result = shadowOf(signUp).getResultIntent().getParcelableExtra("activity_result");
        assertTrue(result.mBCookie, result.mBCookie.matches("B=\\w+"));
        assertNull(manager.getCurrentActiveAccount());
        // Checks that the account made on the page exists by signing dora in with the password she
        // chose.
        accountSignedIn(caller, "dora", "dora123");
    }

    @Test
    public void upgradeOpensTheUpgradePageOfTheSignedInAccount() {
        accountSignedIn(caller, "amy", "amy123");

        manager.upgrade("amy", caller);
        SignUpActivity upgrade = started(SignUpActivity.class, 922);
        Uri start = Uri.parse(loaded(upgrade));
        assertEquals("https://edit.yahoo.com/progreg/upgrade", start.buildUpon().clearQuery().toString());
        assertEquals(DONE, start.getQueryParameter(".done"));

        String page = open(upgrade);
        assertTrue(page, page.contains("amy, add your mobile number."));
        submit(upgrade, page, "phone", "+852 5555 0101");

        assertSignedIn(upgrade, "amy");
    }

    @Test
    public void aCustomizedSignUpTellsItsListener() {
        // A local map that hides the inherited heard list. It records each yid with the keys of
        // its sign-up info, or the failure status.
        final Map<String, Object> heard = new HashMap<String, Object>();
        manager.customizedSignUp("https://edit.yahoo.com/progreg/signup?partner=gt", caller, new IAccountCustomizedSignUpListener() {
            @Override
            public void onLoginSuccess(String yid, Map<String, String> signUpInfo) {
                heard.put(yid, signUpInfo.keySet());
            }

            @Override
            public void onLoginFailure(int loginStatus, String errorMessage, Map<String, String> signUpInfo) {
                heard.put("failure", loginStatus);
            }
        });
        SignUpActivity signUp = started(SignUpActivity.class, 922);
        Uri start = Uri.parse(loaded(signUp));
        assertEquals("gt", start.getQueryParameter("partner"));
        assertEquals(DONE, start.getQueryParameter(".done"));

        submit(signUp, open(signUp), "first", "Dora", "last", "Ho", "login", "dora", "passwd", "dora123");

        assertSignedIn(signUp, "dora");
        // The listener is expected to get only the slcc key and to be cleared from the manager
        // once it has been called.
        assertEquals("{dora=[slcc]}", heard.toString());
        assertNull(manager.getCustomizedSignUpListener());
    }

    /** The account picker asks for the web check; leaving the page by its Cancel link reaches the done page without a token. */
    @Test
    public void aDonePageWithoutItsTokenShowsTheHandoffError() {
        accountSignedIn(caller, "amy", "amy123");
        // need_reverify makes the picker start SignUpActivity at once, with request code 922 and
        // request_code 3, on the given upgrade page.
        Intent intent = new Intent(caller, SSOActivity.class).putExtra("need_reverify", true)
                .putExtra("upgrade_info", "https://edit.yahoo.com/progreg/upgrade");
        SSOActivity picker = Robolectric.buildActivity(SSOActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(922, started.requestCode);
        assertEquals(3, started.intent.getIntExtra("request_code", 0));
        SignUpActivity verify = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        assertEquals("https://edit.yahoo.com/progreg/upgrade", Uri.parse(loaded(verify)).buildUpon().clearQuery().toString());

        Matcher cancel = Pattern.compile("<a href=\"([^\"]+)\">Cancel</a>").matcher(open(verify));
        assertTrue(cancel.find());
        // The href is HTML-escaped in the page and has to be unescaped before it is fetched.
        load(verify, unescape(cancel.group(1)), null);

        Dialog alert = ShadowDialog.getLatestDialog();
        // Reaching the done page without the token brings the handoff error; its OK button ends
        // the screen with RESULT_CANCELED and no account signed in.
        assertEquals(verify.getString(R.string.account_token_handoff_error), text(alert.getWindow().getDecorView(), R.id.account_alert_message));
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        assertNull(manager.getCurrentActiveAccount());
    }

    @Test
    public void passwordRecoverySetsTheNewPassword() {
        LoginActivity login = signInScreen();
        ((EditText) login.findViewById(R.id.ldialog_box_id)).setText("amy");
        // The id typed on the sign-in screen is passed as the recovery page's login parameter; the
        // screen is started with request code 903.
        login.findViewById(R.id.signin_forgot_password).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(903, started.requestCode);
        PasswordRecoverActivity recover = Robolectric.buildActivity(PasswordRecoverActivity.class, started.intent).setup().get();
        Uri start = Uri.parse(loaded(recover));
        assertEquals("https://edit.yahoo.com/mforgot", start.buildUpon().clearQuery().toString());
        assertEquals("amy", start.getQueryParameter("login"));
        assertEquals("https://mobileexchange.yahoo.com", start.getQueryParameter("done"));

        String page = open(recover);
        assertTrue(page.contains("<input name=\"login\" value=\"amy\">"));
        submit(recover, page, "passwd", "amy456");

        // Recovery ends with RESULT_CANCELED even when it succeeds; the new password is shown to
        // work by signing in with it.
        assertTrue(recover.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recover).getResultCode());
        accountSignedIn(caller, "amy", "amy456");
    }

    /** Opened as the sign-in screen opens it for a locked account. */
    @Test
    public void theCaptchaEndsWithTheNewBrowserCookie() {
        // The captcha screen gets the manager's B cookie and the yid, as the sign-in screen would
        // pass them.
        Intent intent = new Intent(caller, AntiBotActivity.class).putExtra("intent_para_bcookie", manager.getBCookie())
                .putExtra("intent_para_yid", "amy");
        AntiBotActivity antiBot = Robolectric.buildActivity(AntiBotActivity.class, intent).setup().get();
        Uri start = Uri.parse(loaded(antiBot));
        assertEquals("https://mlogin.yahoo.com/", start.buildUpon().clearQuery().toString());
        assertEquals("amy", start.getQueryParameter("login"));
        assertEquals(DONE, start.getQueryParameter(".done"));

        String page = open(antiBot);
        page = submit(antiBot, page, "answer", "wrong");
        assertFalse(antiBot.isFinishing());
        // A wrong answer keeps the screen open, and the page shows the characters to type; the
        // regex reads them so the second answer is right.
        Matcher word = Pattern.compile("Type the characters (\\w+) to go on").matcher(page);
        assertTrue(page, word.find());
        submit(antiBot, page, "answer", word.group(1));

        assertTrue(antiBot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(antiBot).getResultCode());
        BaseWebViewActivity.WebViewResult result = shadowOf(antiBot).getResultIntent().getParcelableExtra("activity_result");
        assertEquals("amy", result.mYID);
        assertTrue(result.mBCookie, result.mBCookie.matches("B=\\w+"));
    }

    /** Opened as the sign-in screens open it when the sign-in service sends them to the web. */
    @Test
    public void theFallbackPageSignsIn() {
        Intent intent = new Intent(caller, FallbackWebActivity.class).putExtra("fallback_uri", "https://mlogin.yahoo.com/w/login")
                .putExtra("fallback_method", "signin");
        FallbackWebActivity fallback = Robolectric.buildActivity(FallbackWebActivity.class, intent).setup().get();
        Uri start = Uri.parse(loaded(fallback));
        assertEquals("https://mlogin.yahoo.com/w/login", start.buildUpon().clearQuery().toString());
        assertEquals(DONE, start.getQueryParameter(".done"));

        String page = submit(fallback, open(fallback), "login", "ben", "passwd", "wrong");
        assertTrue(page.contains("Invalid ID or password."));
        submit(fallback, page, "login", "ben", "passwd", "ben123");

        // The screen's result carries account_yid rather than the slcc_login extra, so it is
        // checked here rather than with assertSignedIn.
        waitForFinish(fallback);
        assertEquals(Activity.RESULT_OK, shadowOf(fallback).getResultCode());
        assertEquals("ben", shadowOf(fallback).getResultIntent().getStringExtra("account_yid"));
        assertEquals("ben", manager.getCurrentActiveAccount());
    }

    /** The sign-in screen's Facebook link; the signed-in result goes back through the sign-in screen. */
    @Test
    public void thirdPartySignInEndsThroughTheSignInScreen() {
        LoginActivity login = signInScreen();
        TextView links = (TextView) login.findViewById(R.id.signin_3pa_text);
        Spanned text = (Spanned) links.getText();
        // The first clickable span in the third-party text is the Facebook link; calling onClick
        // stands in for a tap on it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(links);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ThirdPartyAuthActivity thirdParty = Robolectric.buildActivity(ThirdPartyAuthActivity.class, started.intent).setup().get();
        Uri start = Uri.parse(loaded(thirdParty));
        assertEquals("https://mlogin.yahoo.com/w/login/openlogin", start.buildUpon().clearQuery().toString());
        assertEquals("facebook", start.getQueryParameter("idp_name"));
        assertEquals(DONE, start.getQueryParameter(".done"));

        String page = open(thirdParty);
        assertTrue(page.contains("<h1>Sign in with facebook</h1>"));
        submit(thirdParty, page, "login", "amy@example.com", "passwd", "amy123");

        assertSignedIn(thirdParty, "amy");
        // The third-party screen's result is fed back to the sign-in screen, which is expected to
        // finish and pass the account on.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(thirdParty).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("amy", shadowOf(login).getResultIntent().getStringExtra("account_yid"));
    }

    /** The app's sign-in screen, "Create an account": the new account comes back to MainActivity, whose session starts once. */
    @Test
    public void aSignUpFromTheAppsSignInScreenSignsTheAppIn() {
        ActivityController<MainActivity> app = AppTestSupport.launch();
        MainActivity activity = app.get();
        final List<Account> told = new ArrayList<Account>();
        // The app's own sign-in starts LoginActivity for a result; from there the sign-up button
        // opens SignUpActivity.
        activity.signIn(new NewLoginPage.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(Account account) {
                told.add(account);
            }
        });
        ShadowActivity.IntentForResult signInStarted = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signInStarted.intent).setup().get();
        login.findViewById(R.id.signup_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        submit(signUp, open(signUp), "first", "Dora", "last", "Ho", "login", "dora", "passwd", "dora123");
        waitForFinish(signUp);
        // Results are handed back up the chain by hand: from the sign-up screen to the sign-in
        // screen, then from the sign-in screen to MainActivity.
        shadowOf(login).receiveResult(started.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        shadowOf(activity).receiveResult(signInStarted.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !told.isEmpty();
            }
        });
        // finishTasks lets the app's session start finish before its state is read.
        finishTasks();

        AuctionApplication application = (AuctionApplication) activity.getApplication();
        assertEquals("dora", application.getYahooId());
        // A one-element list shows the listener was told once, about the account the application
        // now holds.
        assertEquals(Collections.singletonList(application.getAccount()), told);
        assertNotNull(AuctionHttpClient.getyCookie());
        // The app's HTTP client is expected to carry the new account's Y and T cookies.
        assertEquals(application.getAccount().getyCookie(), AuctionHttpClient.getyCookie());
        assertEquals(application.getAccount().gettCookie(), AuctionHttpClient.gettCookie());
        // Tearing down the launched activity keeps it from outliving the test.
        app.pause().stop().destroy();
    }

    /** LoginActivity as AccountManager.signIn opens it. */
    private LoginActivity signInScreen() {
        // Without a listener, signIn is expected to start LoginActivity with request code 921.
        manager.signIn(caller, null);
        return started(LoginActivity.class, 921);
    }

    private <T extends Activity> T started(Class<T> screen, int requestCode) {
        // Takes the caller's next started-for-result intent, checks its screen and request code,
        // then builds that screen created, started and resumed.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** The done page handed over an SLCC: the account is signed in, active, and the screen ends with it. */
    private void assertSignedIn(Activity screen, String yid) {
        waitForFinish(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // slcc_login marks a sign-in completed by the done page's SLCC handoff.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("slcc_login", false));
        assertEquals(yid, shadowOf(screen).getResultIntent().getStringExtra("account_yid"));
        assertEquals(yid, manager.getCurrentActiveAccount());
        assertTrue(manager.getAccountSynchronized(yid).isLoggedIn());
    }

    private static void waitForFinish(final Activity screen) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.isFinishing();
            }
        });
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webview);
    }

    /** The address the screen loaded into its WebView. */
    private static String loaded(Activity screen) {
        // The address last passed to the WebView to load; nothing has been fetched yet.
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    private static String open(Activity screen) {
        // A null form makes load send a GET.
        return load(screen, loaded(screen), null);
    }

    /** Posts the page's form: the values of its fields, with those given (name, value, ...) filled in. */
    private static String submit(Activity screen, String page, String... fields) {
        // Only the first post form is used. Inputs are matched only when written as name then
        // value, optionally with type="hidden" first.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
        assertTrue(page, action.find());
        // Keeps the inputs in page order. A name that appears twice keeps its last value, and a
        // given field replaces the page's value or is added at the end.
        Map<String, String> values = new LinkedHashMap<String, String>();
        Matcher input = Pattern.compile("<input (?:type=\"hidden\" )?name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
        while (input.find()) {
            values.put(unescape(input.group(1)), unescape(input.group(2)));
        }
        // The fields are read in pairs, name then value, so their count must be even.
        for (int i = 0; i < fields.length; i += 2) {
            values.put(fields[i], fields[i + 1]);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            // Builds the url-encoded body. For example, "+852 5555 0101" is encoded as
            // "%2B852+5555+0101".
            form.append(form.length() == 0 ? "" : "&").append(encode(value.getKey())).append('=').append(encode(value.getValue()));
        }
        return load(screen, action.group(1), form.toString());
    }

    /**
     * Robolectric runs no WebView, so this does what the screen's would: it tells the screen's WebViewClient of each
     * page it starts, fetches it from the stand-in (posting the form, if any) with the cookies of the CookieManager,
     * keeps the cookies set, and follows redirects. Returns the page it ends at.
     */
    private static String load(Activity screen, String url, String form) {
        WebView view = webView(screen);
        WebViewClient client = shadowOf(view).getWebViewClient();
        CookieManager cookies = CookieManager.getInstance();
        try {
            // One pass per address; a redirect sets url and goes round again, and the page with no
            // Location header ends the loop.
            while (true) {
                // Every address, redirects included, is reported, since a screen may act on the
                // done address as soon as it starts.
                client.onPageStarted(view, url, null);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed here so each hop is reported to the client and has its
                // cookies stored.
                connection.setInstanceFollowRedirects(false);
                // the yahoo.com cookies, as a WebView sends them to every yahoo.com host
                String jar = cookies.getCookie(".yahoo.com");
                if (jar != null) {
                    connection.setRequestProperty("Cookie", jar);
                }
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes(UTF_8));
                    out.close();
                    // The form goes with the first request only; clearing it makes every redirect
                    // a GET.
                    form = null;
                }
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line's header key is null, which equalsIgnoreCase rejects, so
                    // only Set-Cookie headers are stored.
                    for (int i = 0; "Set-Cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
                        // Robolectric's jar files a cookie under the host it is set for and ignores its domain; filed
                        // under the done page's host, a domain=.yahoo.com cookie is found where a WebView finds it
                        cookies.setCookie(DONE, header.getValue().get(i));
                    }
                }
                String location = connection.getHeaderField("Location");
                if (location == null) {
                    // A final page must come back as 200.
                    assertEquals(200, connection.getResponseCode());
                    String page = new String(connection.getInputStream().readAllBytes(), UTF_8);
                    client.onPageFinished(view, url);
                    // idle runs the work onPageFinished posted, such as finishing the screen,
                    // before the page is returned.
                    idle();
                    return page;
                }
                url = location;
            }
        } catch (IOException e) {
            // Any I/O failure fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    private static String encode(String s) {
        try {
            // The catch covers UnsupportedEncodingException, a subclass of IOException, which
            // UTF-8 never triggers.
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String unescape(String html) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return html.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
