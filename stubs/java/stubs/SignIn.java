/*
 * Stand-in server (stubs/): a plain sign-in stand-in (sign-in services are not rebuilt). It answers the account
 * library on login.yahoo.com (/auth/1.0/token, /auth/1.0/login, /auth/1.0/legacytoken and the second-login
 * send-code URLs it hands out), fb.member.yahoo.com (/mobile/1.0/status: no fallback) and yaccounts.query.yahoo.com
 * (the social.profile and yahoo.identity queries, profile images), and the legacy /config/pwtoken_get and
 * /config/pwtoken_login, against the users of stubs/auctions.xml. A user with a question and a code there gets the
 * second-login challenge. The Y, T and B cookies it issues open the sessions that AuctionApi accepts. It also serves
 * the web pages of the account screens on edit.yahoo.com and mlogin.yahoo.com (sign-up, upgrade, password recovery,
 * captcha, web sign-in) and their done page on mobileexchange.yahoo.com.
 */
package stubs;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignIn {

    private static final String SEND_CODE_URL = "https://login.yahoo.com/auth/1.0/sendcode?via=";

    private final AuctionApi api;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Challenge> challenges = new HashMap<String, Challenge>();
    private final Map<String, String> captchas = new HashMap<String, String>();

    static final class Session {
        final AuctionApi.User user;
        final String y = id(), t = id(), b = id(), ssl = id(), crumb = id().substring(0, 11);

        Session(AuctionApi.User user) {
            this.user = user;
        }
    }

    /**
     * A user's second-login challenge, kept across sign-ins until it is passed or used up: the codes (sent by email or
     * phone) and the secret question allow 3 wrong answers each.
     */
    private static final class Challenge {
        final AuctionApi.User user;
        int codeTries = 3, questionTries = 3, sends = 3;
        boolean passed;

        Challenge(AuctionApi.User user) {
            this.user = user;
        }
    }

    SignIn(AuctionApi api) {
        this.api = api;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized void clear() {
        sessions.clear();
        tokens.clear();
        challenges.clear();
        captchas.clear();
    }

    /** The session of the request's Y and T cookies, or null. */
    synchronized Session session(StandIns.Req q) {
        Session s = sessions.get(q.cookies.get("Y"));
        return s != null && s.t.equals(q.cookies.get("T")) ? s : null;
    }

    synchronized StandIns.Res handle(StandIns.Req q) throws Exception {
        String body = q.text(), slcc = q.headers.getFirst("X-Yahoo-SLCC");
        switch (q.path) {
            case "/auth/1.0/token":
                return token(body, slcc);
            case "/auth/1.0/legacytoken": {
                AuctionApi.User u = user(field(body, "login"));
                return u != null && u.id.equals(tokens.get(field(body, "token"))) ? issue(u) : result(1212);
            }
            case "/auth/1.0/login": {
                AuctionApi.User u = api.users.get(tokens.get(field(body, "token")));
                if (u == null) {
                    return result(100);
                }
                Session s = open(u);
                return json("{\"result\":0,\"cookies\":{\"Y\":\"" + s.y + "\",\"T\":\"" + s.t + "\",\"B\":\"" + s.b + "\",\"SSL\":\"" + s.ssl
                        + "\"},\"tcookieexp\":" + (AuctionApi.now() + 86400) + ",\"crumb\":\"" + s.crumb + "\"}");
            }
            case "/auth/1.0/sendcode": {
                Challenge c = slcc == null ? null : challenges.get(slcc);
                int via = "voice".equals(q.p("via")) ? 0 : "sms".equals(q.p("via")) ? 1 : 2;
                int status = c == null || c.passed ? 9976 : c.sends == 0 ? 9954 + via : --c.sends == 0 ? 9957 + via : new int[] {9982, 9983, 9985}[via];
                return json("{\"unlock_status\":" + status + "}");
            }
            case "/mobile/1.0/status":
                return json("{\"result\":\"OK\"}");
            case "/v1/console/yql":
                return profile(q);
            case "/config/pwtoken_get": {
                AuctionApi.User u = user(q.p("login"));
                if (u == null || !u.password.equals(q.p("passwd"))) {
                    return new StandIns.Res(200, "text/plain", "1212\nInvalid ID or password.\n");
                }
                if (u.question != null) {
                    return new StandIns.Res(200, "text/plain", "1240\nThis ID needs the second-login challenge.\n");
                }
                String token = id();
                tokens.put(token, u.id);
                return new StandIns.Res(200, "text/plain", "0\nyhkauctions=" + token + "\n");
            }
            case "/config/pwtoken_login": {
                AuctionApi.User u = api.users.get(tokens.get(q.p("token")));
                if (u == null) {
                    return new StandIns.Res(200, "text/plain", "100\nInvalid token.\n");
                }
                Session s = open(u);
                return new StandIns.Res(200, "text/plain", "0\n").header("Set-Cookie", "Y=" + s.y + "; path=/")
                        .header("Set-Cookie", "T=" + s.t + "; path=/").header("Set-Cookie", "B=" + s.b + "; path=/");
            }
            default:
                return q.path.startsWith("/img/") ? StandIns.image(q.path) : new StandIns.Res(404, "text/plain", "no such call");
        }
    }

    /** Password login (challenged users get 1240 and an X-Yahoo-SLCC), a challenge answer, or an SLCC exchange. */
    private StandIns.Res token(String body, String slcc) {
        String password = field(body, "passwd");
        if (password != null) {
            AuctionApi.User u = user(field(body, "login"));
            if (u == null || !u.password.equals(password)) {
                return result(u == null ? 1235 : 1212);
            }
            if (u.question == null) {
                return issue(u);
            }
            Challenge c = null;
            for (Challenge o : challenges.values()) {
                c = o.user == u && !o.passed ? o : c;
            }
            return challenge(c != null ? c : new Challenge(u));
        }
        Challenge c = slcc == null ? null : challenges.get(slcc);
        for (String kind : new String[] {"sanswer", "aea_code", "mobile_code"}) {
            String answer = field(body, kind);
            if (answer == null) {
                continue;
            }
            if (c == null || c.passed || !c.user.id.equalsIgnoreCase(field(body, "login"))) {
                return result(1242);
            }
            boolean question = kind.equals("sanswer");
            if (question ? answer.trim().equalsIgnoreCase(c.user.answer) : answer.trim().equals(c.user.code)) {
                c.passed = true;
                return issue(c.user);
            }
            if ((question ? c.questionTries : c.codeTries) == 0) {
                return result(1219);
            }
            challenges.remove(slcc);
            int left = question ? --c.questionTries : --c.codeTries;
            if (c.codeTries + c.questionTries == 0) {
                challenges.values().removeAll(Collections.singleton(c));
                return result(1241);
            }
            // once a kind of answer runs out, the challenge is sent again without it
            return left > 0 ? result(100).header("X-Yahoo-SLCC", slcc(c)) : challenge(c);
        }
        return c != null && c.passed ? issue(c.user) : result(1242);
    }

    /** A new SLCC for the challenge (or the web hand-off); the old ones stay valid until answered. */
    private String slcc(Challenge c) {
        String s = id();
        challenges.put(s, c);
        return s;
    }

    private StandIns.Res challenge(Challenge c) {
        AuctionApi.User u = c.user;
        return json("{\"result\":1240,\"alias\":" + quote(u.id) + ",\"login\":" + quote(u.id) + ",\"challenges\":{\"remainingSQuestionAttempts\":" + c.questionTries
                + ",\"remainingAeaAttempts\":" + c.codeTries + ",\"remainingMobileAttempts\":" + c.codeTries + ",\"squestion\":{\"value\":" + quote(u.question)
                + "},\"aeas\":[{\"value\":" + quote(u.email) + ",\"uri\":\"" + SEND_CODE_URL + "email\",\"remainingSendAttempts\":" + c.sends
                + "}],\"mobiles\":[{\"value\":" + quote(u.phone) + ",\"sms_uri\":\"" + SEND_CODE_URL + "sms\",\"voice_uri\":\"" + SEND_CODE_URL
                + "voice\",\"remainingSendAttempts\":" + c.sends + "}]}}").header("X-Yahoo-SLCC", slcc(c));
    }

    private StandIns.Res issue(AuctionApi.User u) {
        String token = id();
        tokens.put(token, u.id);
        return json("{\"result\":0,\"login\":" + quote(u.id) + ",\"token\":\"" + token + "\",\"alias\":" + quote(u.id) + "}");
    }

    private Session open(AuctionApi.User u) {
        Session s = new Session(u);
        sessions.put(s.y, s);
        return s;
    }

    /** social.profile of the cookies' user, or yahoo.identity of the quoted yid; an empty result otherwise. */
    private StandIns.Res profile(StandIns.Req q) {
        String query = q.p("q") == null ? "" : q.p("q");
        Matcher yid = Pattern.compile("yid='([^']*)'").matcher(query);
        AuctionApi.User u = query.contains("yahoo.identity") && yid.find() ? user(yid.group(1)) : null;
        if (u != null) {
            return json("{\"query\":{\"count\":1,\"results\":{\"identity\":{\"yid\":" + quote(u.id) + ",\"guid\":" + quote(u.guid) + "}}}}");
        }
        Session s = query.contains("social.profile") ? session(q) : null;
        if (s == null) {
            return json("{\"query\":{\"count\":0,\"results\":null}}");
        }
        u = s.user;
        return json("{\"query\":{\"count\":1,\"results\":{\"profile\":{\"guid\":" + quote(u.guid) + ",\"givenName\":" + quote(u.first)
                + ",\"familyName\":" + quote(u.last) + ",\"memberSince\":" + quote(u.since) + ",\"image\":{\"imageUrl\":\"https://"
                + StandIns.PROFILE_HOST + "/img/" + u.guid + ".png\",\"width\":320,\"height\":240},\"emails\":[{\"handle\":" + quote(u.email)
                + ",\"primary\":true}]}}}}");
    }

    /**
     * The web pages of the account screens and their done page (mobileexchange.yahoo.com). Each page is a form that
     * posts back to itself and then goes on to the ".done" (or "done") address it was opened with; its Cancel link goes
     * there at once. Desktop registration and the captcha end with a new B cookie; sign-up, upgrade and web sign-in
     * (also the third-party one, where the user's email is the login) hand the user to the app with an "slcc" that
     * token() exchanges; password recovery sets the new password. Not synchronized: users change under AuctionApi's
     * lock, taken before this one as AuctionApi does.
     */
    StandIns.Res page(StandIns.Req q) {
        String done = q.p(".done") != null ? q.p(".done") : q.p("done"), path = q.path;
        boolean posted = q.body.length > 0;
        if (q.host.equals("mobileexchange.yahoo.com")) {
            return form(q, "Done", "You can go back to the app.", null);
        }
        synchronized (api) {
            AuctionApi.User u = user(q.p("login"));
            if (path.equals("/registration") || path.equals("/progreg/signup")) {
                String login = q.p("login");
                if (!posted || u != null || login == null || !login.matches("[a-z0-9_]+") || q.p("passwd") == null || q.p("first") == null) {
                    return form(q, "Create an account", posted ? "Choose another ID, a password and your name." : "", null, "first", "last", "login", "passwd");
                }
                u = new AuctionApi.User();
                u.id = login;
                u.password = q.p("passwd");
                u.first = q.p("first");
                u.last = q.p("last");
                u.guid = "GUID" + id().substring(0, 8).toUpperCase();
                u.since = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
                api.users.put(u.id, u);
                return path.equals("/registration") ? done(done, null).header("Set-Cookie", "B=" + id() + "; domain=.yahoo.com; path=/") : done(done, handoff(u));
            } else if (path.equals("/progreg/upgrade")) {
                Session s = session(q);
                if (s == null) {
                    return form(q, "Upgrade your account", "Sign in first.", null);
                }
                if (!posted || q.p("phone") == null) {
                    return form(q, "Upgrade your account", s.user.id + ", add your mobile number.", null, "phone");
                }
                s.user.phone = q.p("phone");
                return done(done, handoff(s.user));
            } else if (path.equals("/mforgot")) {
                if (!posted || u == null || q.p("passwd") == null) {
                    return form(q, "Reset your password", posted ? "Enter your ID and a new password." : "", null, "login", "passwd");
                }
                u.password = q.p("passwd");
                return done(done, null);
            } else if (path.equals("/") && q.p("captcha") != null) {
                String word = posted ? captchas.remove(q.p("token")) : null;
                if (word == null || !word.equalsIgnoreCase(q.p("answer"))) {
                    String token = id();
                    captchas.put(token, token.substring(0, 5).toUpperCase());
                    return form(q, "Are you a person?", "Type the characters " + captchas.get(token) + " to go on.", token, "answer");
                }
                return done(done, null).header("Set-Cookie", "B=" + id() + "; domain=.yahoo.com; path=/");
            } else if (path.equals("/w/login") || path.equals("/w/login/openlogin")) {
                if (!posted || u == null || !u.password.equals(q.p("passwd"))) {
                    String title = q.p("idp_name") == null ? "Sign in" : "Sign in with " + q.p("idp_name");
                    return form(q, title, posted ? "Invalid ID or password." : "", null, "login", "passwd");
                }
                return done(done, handoff(u));
            }
        }
        return new StandIns.Res(404, "text/plain", "no such page");
    }

    /** An SLCC that hands the user to the app: token() exchanges it for a token as for a passed challenge. */
    private synchronized String handoff(AuctionApi.User u) {
        Challenge c = new Challenge(u);
        c.passed = true;
        return slcc(c);
    }

    /** A redirect to the done address, with the hand-off SLCC when there is one. */
    private static StandIns.Res done(String done, String slcc) {
        String to = slcc == null ? done : done.contains("slcc=") ? done.replaceFirst("slcc=[^&]*", "slcc=" + slcc)
                : done + (done.contains("?") ? "&" : "?") + "slcc=" + slcc;
        return new StandIns.Res(302, "text/plain", "").header("Location", to);
    }

    /** A page whose form posts the fields named back here, with the rest of the request's parameters (and a token) hidden. */
    private static StandIns.Res form(StandIns.Req q, String title, String text, String token, String... fields) {
        StringBuilder b = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + StandIns.esc(text) + "</p>");
        if (fields.length > 0) {
            List<String> shown = Arrays.asList(fields);
            b.append("<form method=\"post\" action=\"https://").append(q.host).append(q.path).append("\">");
            for (String name : q.params.keySet()) {
                if (!shown.contains(name) && !name.equals("token")) {
                    b.append("<input type=\"hidden\" name=\"").append(StandIns.esc(name)).append("\" value=\"").append(StandIns.esc(q.params.get(name).get(0))).append("\">");
                }
            }
            if (token != null) {
                b.append("<input type=\"hidden\" name=\"token\" value=\"").append(token).append("\">");
            }
            for (String name : fields) {
                b.append("<input name=\"").append(name).append("\" value=\"").append(StandIns.esc(q.p(name) == null || name.equals("passwd") ? "" : q.p(name))).append("\">");
            }
            b.append("<input type=\"submit\" value=\"OK\"></form>");
        }
        String done = q.p(".done") != null ? q.p(".done") : q.p("done");
        if (done != null) {
            b.append("<a href=\"").append(StandIns.esc(done)).append("\">Cancel</a>");
        }
        return new StandIns.Res(200, "text/html; charset=utf-8", b.append("</body></html>").toString());
    }

    private AuctionApi.User user(String login) {
        for (AuctionApi.User u : api.users.values()) {
            if (login != null && (u.id.equalsIgnoreCase(login.trim()) || login.trim().equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    private static StandIns.Res result(int code) {
        return json("{\"result\":" + code + "}");
    }

    private static StandIns.Res json(String s) {
        return new StandIns.Res(200, "application/json", s);
    }

    /** A string member of a JSON request body (the bodies are flat apart from "signals"). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
