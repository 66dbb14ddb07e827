/*
 * Stand-in server (stubs/): a plain sign-in stand-in (sign-in services are not rebuilt). It answers the account
 * library on login.yahoo.com (/auth/1.0/token, /auth/1.0/login, /auth/1.0/legacytoken and the second-login
 * send-code URLs it hands out), fb.member.yahoo.com (/mobile/1.0/status: no fallback) and yaccounts.query.yahoo.com
 * (the social.profile and yahoo.identity queries, profile images), and the legacy /config/pwtoken_get and
 * /config/pwtoken_login, against the users of stubs/auctions.xml. A user with a question and a code there gets the
 * second-login challenge. The Y, T and B cookies it issues open the sessions that AuctionApi accepts.
 */
package stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignIn {

    private static final String LOGIN = "https://login.yahoo.com/auth/1.0/sendcode?via=";

    private final AuctionApi api;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Challenge> challenges = new HashMap<String, Challenge>();

    static final class Session {
        final AuctionApi.User user;
        final String y = id(), t = id(), b = id(), ssl = id(), crumb = id().substring(0, 11);

        Session(AuctionApi.User user) {
            this.user = user;
        }
    }

    private static final class Challenge {
        final AuctionApi.User user;
        int tries = 3, sends = 3;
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
                        + "\"},\"tcookieexp\":" + (AuctionApi.now() + 86400) + "}");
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
            String s = id();
            challenges.put(s, new Challenge(u));
            return challenge(u, challenges.get(s)).header("X-Yahoo-SLCC", s);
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
            if (kind.equals("sanswer") ? answer.trim().equalsIgnoreCase(c.user.answer) : answer.trim().equals(c.user.code)) {
                c.passed = true;
                return issue(c.user);
            }
            challenges.remove(slcc);
            if (--c.tries == 0) {
                return result(1241);
            }
            String s = id();
            challenges.put(s, c);
            return result(100).header("X-Yahoo-SLCC", s);
        }
        return c != null && c.passed ? issue(c.user) : result(1242);
    }

    private StandIns.Res challenge(AuctionApi.User u, Challenge c) {
        return json("{\"result\":1240,\"alias\":" + quote(u.id) + ",\"login\":" + quote(u.id) + ",\"challenges\":{\"remainingSQuestionAttempts\":" + c.tries
                + ",\"remainingAeaAttempts\":" + c.tries + ",\"remainingMobileAttempts\":" + c.tries + ",\"squestion\":{\"value\":" + quote(u.question)
                + "},\"aeas\":[{\"value\":" + quote(u.email) + ",\"uri\":\"" + LOGIN + "email\",\"remainingSendAttempts\":" + c.sends
                + "}],\"mobiles\":[{\"value\":" + quote(u.phone) + ",\"sms_uri\":\"" + LOGIN + "sms\",\"voice_uri\":\"" + LOGIN
                + "voice\",\"remainingSendAttempts\":" + c.sends + "}]}}");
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

    private AuctionApi.User user(String login) {
        for (AuctionApi.User u : api.users.values()) {
            if (login != null && (u.id.equalsIgnoreCase(login.trim()) || u.email.equalsIgnoreCase(login.trim()))) {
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
