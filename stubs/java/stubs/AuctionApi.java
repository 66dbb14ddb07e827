/*
 * Stand-in server (stubs/): the auction API replacement behind https://hk.api.auctions.yahoo.com/v0/m/... and its
 * images (/img/). It answers every call of the client (ContentServiceImpl) in the XML its parser reads, computed
 * from its own data file stubs/auctions.xml: categories, items (sellers, prices, end times relative to the moment
 * the data is loaded, descriptions, images, quantities, bids, buy-now sales, questions) and users (watch lists,
 * saved searches, notification settings). The bids, buy-now sales and questions of the file are replayed through
 * the same rules as live calls. Items whose end time passes are settled: the high bidder wins.
 * Calls that need a user know it by the Y and T cookies that SignIn issued. A search location (uloc0) is an item's
 * location or a region of the data file holding it.
 * Notifications: to sellers nbi (a bid), nqa (a question), nbm (a buy-now sale), ncc (closed with a buyer),
 * nnw (closed without one); to buyers nob (outbid), nan (question answered), nbc (won or bought), ncn (not won).
 */
package stubs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

final class AuctionApi {

    static final String BASE = "https://" + StandIns.AUCTION_HOST;
    private static final List<String> NOTIFICATION_TYPES = Arrays.asList("ncc", "nra", "nrr", "nob", "nbi", "nbc", "nbm", "nwl", "ncn", "nan", "nnw", "nqa");
    private static final Map<String, String> SUBJECTS = Map.of("nbi", "New bid on your item", "nqa", "New question on your item",
            "nbm", "Your item was bought with buy-now", "ncc", "Your auction closed with a buyer", "nnw", "Your auction closed without a winner",
            "nob", "You have been outbid", "nan", "Your question was answered", "nbc", "You won this item", "ncn", "You did not win this item");

    SignIn signIn;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Cat> cats = new LinkedHashMap<String, Cat>();
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final List<Event> events = new ArrayList<Event>();
    /** A region (a search location, in lower case) and the item locations within it. */
    private final Map<String, List<String>> regions = new LinkedHashMap<String, List<String>>();
    private Element manifest;
    private int serial;

    static final class User {
        String id, password, guid, first, last, email, since, question, answer, code, phone, enable = "1";
        int pos, neg, neut;
        boolean store;
        final Set<String> watch = new LinkedHashSet<String>();
        final List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
        final Map<String, String> notify = new LinkedHashMap<String, String>();
    }

    private static final class Cat {
        String id, name;
        Cat parent;
        final List<Cat> subs = new ArrayList<Cat>();
    }

    private static final class Item {
        String aid, cate, seller, title, desc, location, condition, payment, flags;
        double startPrice, buy, inc, price;
        int qty, images;
        long starts, ends;
        boolean settled;
        final List<Bid> bids = new ArrayList<Bid>();
        final List<Sale> sales = new ArrayList<Sale>();
        final List<Question> questions = new ArrayList<Question>();

        Bid top() {
            Bid top = null;
            for (Bid b : bids) {
                if (top == null || b.max > top.max) {
                    top = b;
                }
            }
            return top;
        }

        Set<String> bidders() {
            Set<String> s = new LinkedHashSet<String>();
            for (Bid b : bids) {
                s.add(b.user);
            }
            return s;
        }

        Sale saleTo(String user) {
            Sale last = null;
            for (Sale s : sales) {
                if (user == null || s.user.equals(user)) {
                    last = s;
                }
            }
            return last;
        }
    }

    private static final class Bid {
        final String user;
        final double max;

        Bid(String user, double max) {
            this.user = user;
            this.max = max;
        }
    }

    private static final class Sale {
        final String user;
        final double price;
        final long time;

        Sale(String user, double price, long time) {
            this.user = user;
            this.price = price;
            this.time = time;
        }
    }

    private static final class Question {
        String id, user, text, answer;
        long time, answered;
    }

    private static final class Event {
        String id, user, role, type, aid, title;
        long time;
    }

    /** A failed envelope: message is the code the client reads, description the text it shows. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- data file -------------------------------------------------------------------------------------------

    synchronized void load() throws Exception {
        users.clear();
        cats.clear();
        items.clear();
        events.clear();
        regions.clear();
        serial = 0;
        long now = now();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(System.getProperty("stubs.data", "stubs/auctions.xml"))).getDocumentElement();
        manifest = children(root, "version").get(0);
        for (Element e : children(root, "user")) {
            User u = new User();
            u.id = e.getAttribute("id");
            u.password = e.getAttribute("password");
            u.guid = e.getAttribute("guid");
            u.first = e.getAttribute("first");
            u.last = e.getAttribute("last");
            u.email = e.getAttribute("email");
            u.since = e.getAttribute("since");
            u.pos = Integer.parseInt(e.getAttribute("pos"));
            u.neg = Integer.parseInt(e.getAttribute("neg"));
            u.neut = Integer.parseInt(e.getAttribute("neut"));
            u.store = "1".equals(e.getAttribute("store"));
            u.question = attr(e, "question");
            u.answer = attr(e, "answer");
            u.code = attr(e, "code");
            u.phone = attr(e, "phone");
            for (String aid : e.getAttribute("watch").split(",")) {
                if (!aid.isEmpty()) {
                    u.watch.add(aid);
                }
            }
            for (Element b : children(e, "bookmark")) {
                Map<String, String> m = new LinkedHashMap<String, String>();
                for (String f : new String[] {"title", "srv", "cateid", "pattern", "attribute", "maxprice", "minprice", "uloc0"}) {
                    m.put(f, b.getAttribute(f));
                }
                u.bookmarks.add(m);
            }
            for (String c : NOTIFICATION_TYPES) {
                u.notify.put(c, "1");
            }
            users.put(u.id, u);
        }
        for (Element e : children(root, "region")) {
            regions.put(e.getAttribute("name").toLowerCase(), Arrays.asList(e.getAttribute("places").split(",")));
        }
        Cat all = new Cat();
        all.id = "0";
        all.name = "All categories";
        cats.put(all.id, all);
        addCats(root, all);
        List<Object[]> replay = new ArrayList<Object[]>();
        for (Element e : children(root, "item")) {
            final Item it = new Item();
            it.aid = e.getAttribute("aid");
            it.cate = e.getAttribute("cate");
            it.seller = e.getAttribute("seller");
            it.title = e.getAttribute("title");
            it.location = e.getAttribute("location");
            it.condition = e.getAttribute("condition");
            it.payment = e.getAttribute("payment");
            it.flags = e.getAttribute("flags");
            it.startPrice = Double.parseDouble(e.getAttribute("start"));
            it.buy = Double.parseDouble(e.getAttribute("buy"));
            it.inc = Double.parseDouble(e.getAttribute("inc"));
            it.price = it.startPrice;
            it.qty = Integer.parseInt(e.getAttribute("qty"));
            it.images = Integer.parseInt(e.getAttribute("images"));
            it.starts = now + rel(e.getAttribute("starts"));
            it.ends = now + rel(e.getAttribute("ends"));
            it.desc = children(e, "desc").get(0).getTextContent().trim();
            items.put(it.aid, it);
            for (final Element a : children(e, null)) {
                if (!a.hasAttribute("at")) {
                    continue;
                }
                final long at = now + rel(a.getAttribute("at"));
                final User u = users.get(a.getAttribute("user"));
                if (a.getTagName().equals("bid")) {
                    replay.add(new Object[] {at, (Runnable) () -> bid(it, u, Double.parseDouble(a.getAttribute("price")), !"direct".equals(a.getAttribute("type")), 1, at)});
                } else if (a.getTagName().equals("buy")) {
                    replay.add(new Object[] {at, (Runnable) () -> buyNow(it, u, it.buy, Integer.parseInt(a.getAttribute("qty")), at)});
                } else if (a.getTagName().equals("question")) {
                    final Question[] asked = new Question[1];
                    replay.add(new Object[] {at, (Runnable) () -> asked[0] = ask(it, u, a.getTextContent().trim(), at)});
                    if (a.hasAttribute("answer")) {
                        final long answered = now + rel(a.getAttribute("answered"));
                        replay.add(new Object[] {answered, (Runnable) () -> answer(it, users.get(it.seller), asked[0], a.getAttribute("answer"), answered)});
                    }
                }
            }
        }
        replay.sort(Comparator.comparingLong(o -> (Long) o[0]));
        for (Object[] o : replay) {
            ((Runnable) o[1]).run();
        }
    }

    private void addCats(Element e, Cat parent) {
        for (Element c : children(e, "cate")) {
            Cat cat = new Cat();
            cat.id = c.getAttribute("id");
            cat.name = c.getAttribute("name");
            cat.parent = parent;
            parent.subs.add(cat);
            cats.put(cat.id, cat);
            addCats(c, cat);
        }
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** "-2d", "3h", "45m", "30s": seconds relative to now. */
    private static long rel(String s) {
        long unit = s.endsWith("d") ? 86400 : s.endsWith("h") ? 3600 : s.endsWith("m") ? 60 : 1;
        return Long.parseLong(s.replaceAll("[dhms]$", "")) * unit;
    }

    // ---- rules -----------------------------------------------------------------------------------------------

    private void check(Item it, User u, int qty, long t) {
        if (t < it.starts || t >= it.ends) {
            throw new Fail("BID_FAILED_PLEA", "This auction has ended.");
        }
        if (it.seller.equals(u.id)) {
            throw new Fail("BID_FAILED_PLEA_1", "Sellers cannot bid on or buy their own items.");
        }
        if (qty < 1 || qty > it.qty) {
            throw new Fail("BID_FAILED_PLEA_1", "Only " + it.qty + " available.");
        }
    }

    /** A proxy bid holds up to price and rises only as far as needed; a direct bid sets the price itself. */
    private void bid(Item it, User u, double price, boolean proxy, int qty, long t) {
        check(it, u, qty, t);
        Bid top = it.top();
        if (top == null && price < it.startPrice) {
            throw new Fail("BIDSTART", "The first bid must be at least " + money(it.startPrice) + ".");
        }
        if (top != null && price < it.price + it.inc) {
            throw new Fail("BIDINCR", "Bid at least " + money(it.price + it.inc) + ".");
        }
        if (top == null) {
            it.price = proxy ? it.startPrice : price;
        } else if (top.user.equals(u.id)) {
            it.price = proxy ? it.price : price;
        } else if (price > top.max) {
            it.price = proxy ? Math.min(price, top.max + it.inc) : price;
            event(top.user, "buyer", "nob", it, t);
        } else {
            it.price = Math.min(top.max, price + it.inc);
            event(u.id, "buyer", "nob", it, t);
        }
        it.bids.add(new Bid(u.id, price));
        event(it.seller, "seller", "nbi", it, t);
    }

    private void buyNow(Item it, User u, double price, int qty, long t) {
        check(it, u, qty, t);
        if (it.buy <= 0) {
            throw new Fail("NO_BUYNOW", "This item has no buy-now price.");
        }
        if (Math.abs(price - it.buy) > 0.001) {
            throw new Fail("INVALID_BUY_PRICE", "The buy-now price is " + money(it.buy) + ".");
        }
        for (int i = 0; i < qty; i++) {
            it.sales.add(new Sale(u.id, it.buy, t));
        }
        it.qty -= qty;
        event(u.id, "buyer", "nbc", it, t);
        event(it.seller, "seller", "nbm", it, t);
        if (it.qty == 0) {
            it.ends = t;
        }
    }

    private Question ask(Item it, User u, String text, long t) {
        if (t >= it.ends || it.seller.equals(u.id) || text == null) {
            throw new Fail("MB_CODE_FAILED_QUESTION", "Questions are for open items, from buyers, and need a text.");
        }
        Question q = new Question();
        q.id = String.valueOf(++serial);
        q.user = u.id;
        q.text = text;
        q.time = t;
        it.questions.add(0, q);
        event(it.seller, "seller", "nqa", it, t);
        return q;
    }

    private void answer(Item it, User u, Question q, String text, long t) {
        if (!it.seller.equals(u.id) || q == null || text == null) {
            throw new Fail("MB_CODE_FAILED_ANSWER", "Only the seller answers a question of the item, with a text.");
        }
        q.answer = text;
        q.answered = t;
        event(q.user, "buyer", "nan", it, t);
    }

    /** Items whose end time has passed: the high bidder wins one of what is left. */
    private void settle(long now) {
        for (Item it : items.values()) {
            if (it.settled || it.ends > now) {
                continue;
            }
            it.settled = true;
            Bid top = it.top();
            if (top != null && it.qty > 0) {
                it.sales.add(new Sale(top.user, it.price, it.ends));
                it.qty--;
                event(top.user, "buyer", "nbc", it, it.ends);
            }
            for (String bidder : it.bidders()) {
                if (it.saleTo(bidder) == null) {
                    event(bidder, "buyer", "ncn", it, it.ends);
                }
            }
            event(it.seller, "seller", it.sales.isEmpty() ? "nnw" : "ncc", it, it.ends);
        }
    }

    private void event(String user, String role, String type, Item it, long t) {
        Event e = new Event();
        e.id = String.valueOf(++serial);
        e.user = user;
        e.role = role;
        e.type = type;
        e.aid = it.aid;
        e.title = it.title;
        e.time = t;
        events.add(e);
    }

    // ---- calls -----------------------------------------------------------------------------------------------

    synchronized StandIns.Res handle(StandIns.Req q) throws Exception {
        if (q.path.startsWith("/img/")) {
            return StandIns.image(q.path);
        }
        long now = now();
        settle(now);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        try {
            String payload = answer(q, now);
            b.append("<status>success</status><code>0</code><message>MB_CODE_SUCCESS</message><description></description>").append(payload);
        } catch (Fail f) {
            b.append("<status>failed</status><code>1</code><message>").append(f.code).append("</message><description>")
                    .append(StandIns.esc(f.getMessage())).append("</description>");
        }
        return new StandIns.Res(200, "text/xml; charset=UTF-8", b.append("</response>").toString());
    }

    private String answer(StandIns.Req q, long now) {
        StringBuilder b = new StringBuilder();
        String path = q.path;
        Item it = items.get(q.p("aid"));
        if (path.equals("/v0/m/aucad") || path.equals("/v0/m/closing")) {
            boolean hot = path.endsWith("aucad");
            List<Item> l = new ArrayList<Item>();
            for (Item i : items.values()) {
                if (live(i, now) && (hot || i.ends - now <= 86400)) {
                    l.add(i);
                }
            }
            Comparator<Item> byEnd = Comparator.comparingLong(i -> i.ends);
            l.sort(hot ? Comparator.<Item>comparingInt(i -> -i.bids.size()).thenComparing(byEnd) : byEnd);
            for (Item i : l.subList(0, Math.min(l.size(), hot ? 10 : 20))) {
                goods(b, i, null);
            }
        } else if (path.equals("/v0/m/category")) {
            Cat c = cats.get(q.p("cateid") == null ? "0" : q.p("cateid"));
            if (c == null) {
                throw new Fail("MB_CODE_FAILED_CATEGORY", "No such category.");
            }
            el(b, "id", c.id);
            el(b, "cate_name", c.name);
            el(b, "parent_cateid", c.parent == null ? "" : c.parent.id);
            el(b, "is_leaf", c.subs.isEmpty() ? "1" : "0");
            b.append("<subcats>");
            for (Cat s : c.subs) {
                int total = 0;
                for (Item i : items.values()) {
                    total += live(i, now) && in(s, i) ? 1 : 0;
                }
                b.append("<cate>");
                el(b, "id", s.id);
                el(b, "total_items", total);
                el(b, "name", s.name);
                el(b, "parent_id", c.id);
                el(b, "is_leaf", s.subs.isEmpty() ? "1" : "0");
                b.append("</cate>");
            }
            b.append("</subcats>");
        } else if (path.equals("/v0/m/listing") || path.equals("/v0/m/search")) {
            boolean search = path.endsWith("search");
            Cat c = cats.get(q.p("cateid") == null ? "0" : q.p("cateid"));
            if (c == null && !search) {
                throw new Fail("MB_CODE_FAILED_CATEGORY", "No such category.");
            }
            String pattern = search ? q.p("pattern") : null, loc = search ? q.p("uloc0") : null;
            double min = search ? number(q.p("minprice"), 0) : 0, max = search ? number(q.p("maxprice"), Double.MAX_VALUE) : Double.MAX_VALUE;
            List<String> attributes = search ? q.all("attribute") : new ArrayList<String>();
            List<Item> l = new ArrayList<Item>();
            for (Item i : items.values()) {
                if (live(i, now) && c != null && in(c, i) && i.price >= min && i.price <= max && matches(i, pattern) && has(i, attributes, now)
                        && (loc == null || loc.equalsIgnoreCase(i.location) || regions.getOrDefault(loc.toLowerCase(), List.of()).contains(i.location))) {
                    l.add(i);
                }
            }
            if (search) {
                for (String f : new String[] {"pattern", "cateid", "minprice", "maxprice", "uloc0"}) {
                    el(b, f, q.p(f));
                }
                el(b, "attribute", String.join(",", attributes));
            } else {
                el(b, "cateid", c.id);
            }
            items(b, l, q, "asc", null);
        } else if (path.equals("/v0/m/item")) {
            if (it == null) {
                throw new Fail("MB_CODEFAILED_ITEM_PAGE", "This item does not exist.");
            }
            User seller = users.get(it.seller);
            User me = viewer(q);
            b.append("<seller_info>");
            el(b, "uid", seller.id);
            el(b, "rating", seller.pos - seller.neg);
            el(b, "rating_pos", seller.pos);
            el(b, "rating_neg", seller.neg);
            el(b, "rating_neut", seller.neut);
            b.append("</seller_info>");
            el(b, "is_seller", me == seller ? "1" : "0");
            el(b, "aid", it.aid);
            el(b, "cateid", it.cate);
            el(b, "title", it.title);
            b.append("<description><![CDATA[").append(it.desc).append("]]></description>");
            for (String size : new String[] {"s3", "s4"}) {
                b.append('<').append(size).append('>');
                for (int n = 1; n <= it.images; n++) {
                    b.append("<img>");
                    el(b, "id", n);
                    el(b, "link", BASE + "/img/" + it.aid + "-" + n + (size.equals("s4") ? "-s" : "") + ".png");
                    b.append("</img>");
                }
                b.append("</").append(size).append('>');
            }
            Bid top = it.top();
            List<String> winners = new ArrayList<String>();
            for (Sale s : it.sales) {
                if (!winners.contains(s.user)) {
                    winners.add(s.user);
                }
            }
            int answered = 0;
            for (Question x : it.questions) {
                answered += x.answer != null ? 1 : 0;
            }
            el(b, "starttime", it.starts);
            el(b, "endtime", it.ends);
            el(b, "quantity", it.qty);
            el(b, "location", it.location);
            el(b, "condition", it.condition);
            el(b, "payment", it.payment);
            el(b, "start_price", money(it.startPrice));
            el(b, "current_price", money(it.price));
            el(b, "hasbuy_price", money(it.buy));
            el(b, "bidders", it.bidders().size());
            el(b, "bid_count", it.bids.size());
            el(b, "current_winners", live(it, now) ? (top == null ? "" : top.user) : String.join(",", winners));
            el(b, "num_answered_qa", answered);
            el(b, "bid_inc", money(it.inc));
        } else if (path.equals("/v0/m/qanda")) {
            if (it == null) {
                throw new Fail("MB_CODEFAILED_ITEM_PAGE", "This item does not exist.");
            }
            int start = Math.max(1, (int) number(q.p("start"), 1)), count = count(q);
            el(b, "aid", it.aid);
            el(b, "is_seller", viewer(q) == users.get(it.seller) ? "1" : "0");
            b.append("<qa_list>");
            el(b, "total", it.questions.size());
            el(b, "count", count);
            el(b, "start", start);
            el(b, "sort_mode", "desc");
            int from = Math.min(it.questions.size(), (start - 1) * count);
            for (Question x : it.questions.subList(from, Math.min(it.questions.size(), from + count))) {
                b.append("<question>");
                el(b, "id", x.id);
                el(b, "time", x.time);
                el(b, "poster", x.user);
                el(b, "comment", x.text);
                el(b, "has_answer", x.answer != null ? "1" : "0");
                if (x.answer != null) {
                    b.append("<answer>");
                    el(b, "time", x.answered);
                    el(b, "comment", x.answer.replace("\n", "<BR>"));
                    b.append("</answer>");
                }
                b.append("</question>");
            }
            b.append("</qa_list>");
        } else if (path.equals("/v0/m/aboutme")) {
            User u = users.get(q.p("userid"));
            if (u == null) {
                throw new Fail("MB_CODE_FAILED_ABOUTME", "No such member.");
            }
            int onSale = 0;
            for (Item i : items.values()) {
                onSale += live(i, now) && i.seller.equals(u.id) ? 1 : 0;
            }
            int rated = u.pos + u.neg;
            b.append("<content><![CDATA[<h3>").append(StandIns.esc(u.id)).append(u.store ? " (store)" : "").append("</h3><p>Member since ")
                    .append(u.since, 0, 10).append("</p><p>Rating: ").append(u.pos - u.neg).append(" (+").append(u.pos).append(" / -").append(u.neg)
                    .append(", ").append(rated == 0 ? 0 : 100 * u.pos / rated).append("% positive)</p><p>Items on sale: ").append(onSale)
                    .append("</p>]]></content>");
        } else if (path.equals("/v0/m/manifest/android")) {
            b.append("<application>");
            for (String f : new String[] {"id", "version", "mandatory", "message", "url"}) {
                el(b, f, manifest.getAttribute(f));
            }
            b.append("</application>");
        } else if (path.equals("/v0/m/crumb")) {
            SignIn.Session s = signIn.session(q);
            if (s == null) {
                throw new Fail("MB_CODE_GENERAL_LOGIN_REQUIRED", "Please sign in.");
            }
            el(b, "wssid", s.crumb);
        } else {
            mine(b, q, path, it, me(q), now);
        }
        return b.toString();
    }

    /** The calls that need a signed-in user. */
    private void mine(StringBuilder b, StandIns.Req q, String path, Item it, User me, long now) {
        if (path.equals("/v0/m/myauction")) {
            String tab = q.p("tab");
            List<Item> l = new ArrayList<Item>();
            for (Item i : items.values()) {
                boolean mine = i.seller.equals(me.id), bid = i.bidders().contains(me.id), won = i.saleTo(me.id) != null;
                if ("watch".equals(tab) ? me.watch.contains(i.aid) : "bid".equals(tab) ? live(i, now) && bid
                        : "won".equals(tab) ? won : "lost".equals(tab) ? !live(i, now) && bid && !won
                        : "sell".equals(tab) ? live(i, now) && mine : "sold".equals(tab) ? mine && !i.sales.isEmpty()
                        : "unsold".equals(tab) && mine && !live(i, now) && i.sales.isEmpty()) {
                    l.add(i);
                }
            }
            items(b, l, q, Arrays.asList("won", "lost", "sold", "unsold").contains(tab) ? "desc" : "asc", "won".equals(tab) ? me.id : null);
        } else if (path.equals("/v0/m/bookmark")) {
            List<String> filter = q.all("filter");
            List<Map<String, String>> l = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : me.bookmarks) {
                if (filter.isEmpty() || filter.contains(m.get("srv"))) {
                    l.add(m);
                }
            }
            int start = Math.max(1, (int) number(q.p("start"), 1)), count = count(q), from = Math.min(l.size(), (start - 1) * count);
            b.append("<item_list total=\"").append(l.size()).append("\" count=\"").append(count).append("\" start=\"").append(start).append("\" sort_mode=\"asc\">");
            for (Map<String, String> m : l.subList(from, Math.min(l.size(), from + count))) {
                b.append("<item>");
                StringBuilder url = new StringBuilder(BASE + "/v0/m/search?");
                for (Map.Entry<String, String> f : m.entrySet()) {
                    el(b, f.getKey(), f.getValue());
                    if (!f.getKey().equals("title") && !f.getKey().equals("srv") && !f.getValue().isEmpty()) {
                        url.append(f.getKey()).append('=').append(java.net.URLEncoder.encode(f.getValue(), java.nio.charset.StandardCharsets.UTF_8)).append('&');
                    }
                }
                el(b, "url", url.substring(0, url.length() - 1));
                b.append("</item>");
            }
            b.append("</item_list>");
        } else if (path.equals("/v0/m/config/new/bookmark")) {
            String title = q.p("title"), srv = q.p("srv");
            boolean taken = false;
            for (Map<String, String> m : me.bookmarks) {
                taken |= m.get("title").equals(title);
            }
            if (title == null || taken || !("search".equals(srv) || "category".equals(srv))) {
                throw new Fail("MB_CODE_FAILED_NEW_BOOKMARK", "A saved search needs a new name.");
            }
            Map<String, String> m = new LinkedHashMap<String, String>();
            for (String f : new String[] {"title", "srv", "cateid", "pattern", "attribute", "maxprice", "minprice", "uloc0"}) {
                m.put(f, f.equals("attribute") ? String.join(",", q.all(f)) : q.p(f) == null ? "" : q.p(f));
            }
            me.bookmarks.add(0, m);
        } else if (path.equals("/v0/m/config/del/bookmark")) {
            if (!me.bookmarks.removeIf(m -> m.get("title").equals(q.p("title")))) {
                throw new Fail("MB_CODE_FAILED_DEL_BOOKMARK", "No saved search of that name.");
            }
        } else if (path.equals("/v0/m/notifications")) {
            List<Event> l = new ArrayList<Event>();
            for (Event e : events) {
                if (e.user.equals(me.id) && e.role.equalsIgnoreCase(q.p("role"))) {
                    l.add(e);
                }
            }
            l.sort(Comparator.<Event>comparingLong(e -> -e.time).thenComparing(e -> -Integer.parseInt(e.id)));
            int start = Math.max(1, (int) number(q.p("start"), 1)), count = count(q), from = Math.min(l.size(), (start - 1) * count);
            b.append("<event_list total=\"").append(l.size()).append("\" count=\"").append(count).append("\" start=\"").append(start).append("\" sort_mode=\"desc\">");
            for (Event e : l.subList(from, Math.min(l.size(), from + count))) {
                b.append("<event>");
                el(b, "event_id", e.id);
                el(b, "aid", e.aid);
                el(b, "create_time", e.time);
                el(b, "event_type", e.type);
                el(b, "sent", "1");
                el(b, "read", "0");
                el(b, "url", BASE + "/v0/m/item?aid=" + e.aid);
                el(b, "subject", SUBJECTS.get(e.type));
                el(b, "title", e.title);
                b.append("</event>");
            }
            b.append("</event_list>");
        } else if (path.equals("/v0/m/config/notify")) {
            if (q.p("enable") != null) {
                me.enable = q.p("enable");
            } else {
                List<String> on = q.all("event");
                for (String c : NOTIFICATION_TYPES) {
                    me.notify.put(c, on.contains(c) ? "1" : "0");
                }
            }
        } else if (path.equals("/v0/m/notify")) {
            el(b, "yuid", me.id);
            el(b, "enable", me.enable);
            for (Map.Entry<String, String> e : me.notify.entrySet()) {
                el(b, e.getKey(), e.getValue());
            }
        } else if (path.equals("/v0/m/config/access")) {
            el(b, "access_time", now);
        } else if (it == null) {
            throw new Fail(path.startsWith("/v0/m/config/") ? "MB_CODEFAILED_ITEM_PAGE" : "MB_CODE_UNKNOWN_CALL", "No such item or call.");
        } else if (path.equals("/v0/m/config/new/watchlist")) {
            me.watch.add(it.aid);
        } else if (path.equals("/v0/m/config/placebid")) {
            bid(it, me, number(q.p("bid_price"), 0), !"1001".equals(q.p("bid_type")), (int) number(q.p("quantity"), 1), now);
        } else if (path.equals("/v0/m/config/buynow")) {
            buyNow(it, me, number(q.p("bid_price"), 0), (int) number(q.p("quantity"), 1), now);
        } else if (path.equals("/v0/m/config/question")) {
            ask(it, me, q.p("comment"), now);
        } else if (path.equals("/v0/m/config/answer")) {
            Question question = null;
            for (Question candidate : it.questions) {
                question = candidate.id.equals(q.p("qid")) ? candidate : question;
            }
            answer(it, me, question, q.p("comment"), now);
        } else {
            throw new Fail("MB_CODE_UNKNOWN_CALL", "No such call.");
        }
    }

    private User viewer(StandIns.Req q) {
        SignIn.Session s = signIn.session(q);
        return s == null ? null : s.user;
    }

    /** The signed-in user; a crumb sent along must be the session's. */
    private User me(StandIns.Req q) {
        SignIn.Session s = signIn.session(q);
        if (s == null) {
            throw new Fail("MB_CODE_GENERAL_LOGIN_REQUIRED", "Please sign in.");
        }
        if (q.p(".crumb") != null && !q.p(".crumb").equals(s.crumb)) {
            throw new Fail("MB_CODE_GENERAL_CRUMB", "Your session has changed; please sign in again.");
        }
        return s.user;
    }

    private static boolean live(Item it, long now) {
        return it.starts <= now && now < it.ends;
    }

    private boolean in(Cat c, Item it) {
        for (Cat k = cats.get(it.cate); k != null; k = k.parent) {
            if (k == c) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Item it, String pattern) {
        for (String word : pattern == null ? new String[0] : pattern.toLowerCase().split("\\s+")) {
            if (!it.title.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    private boolean has(Item it, List<String> attributes, long now) {
        for (String a : attributes) {
            boolean ok = a.equals("haspic") ? it.images > 0 : a.equals("new") ? now - it.starts < 86400
                    : a.equals("hasbuyPrice") ? it.buy > 0 : a.equals("newitem") ? it.condition.equals("new")
                    : a.equals("useditem") ? it.condition.equals("used") : a.equals("storeitem") ? users.get(it.seller).store
                    : a.equals("onecentitem") ? it.startPrice <= 1 : a.equals("fixprice") ? it.buy > 0 && it.buy == it.startPrice
                    : Arrays.asList(it.flags.split(",")).contains(a);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Sorted (sort_by endtime|current_price|hasbuy_price, else endtime), paged (1-based start), with the paging attributes. */
    private void items(StringBuilder b, List<Item> l, StandIns.Req q, String defaultMode, String winner) {
        String by = q.p("sort_by"), mode = q.p("sort_mode");
        Comparator<Item> c = "current_price".equals(by) ? Comparator.comparingDouble(i -> i.price)
                : "hasbuy_price".equals(by) ? Comparator.comparingDouble(i -> i.buy) : Comparator.comparingLong(i -> i.ends);
        mode = "asc".equals(mode) || "desc".equals(mode) ? mode : defaultMode;
        c = c.thenComparing(i -> i.aid);
        l.sort("desc".equals(mode) ? c.reversed() : c);
        int start = Math.max(1, (int) number(q.p("start"), 1)), count = count(q), from = Math.min(l.size(), (start - 1) * count);
        b.append("<item_list total=\"").append(l.size()).append("\" count=\"").append(count).append("\" start=\"").append(start)
                .append("\" sort_mode=\"").append(mode).append("\">");
        for (Item i : l.subList(from, Math.min(l.size(), from + count))) {
            goods(b, i, winner);
        }
        b.append("</item_list>");
    }

    private void goods(StringBuilder b, Item it, String winner) {
        Bid top = it.top();
        Sale sale = it.saleTo(winner);
        b.append("<item>");
        el(b, "uid", it.seller);
        el(b, "aid", it.aid);
        el(b, "title", it.title);
        el(b, "image_url", it.images > 0 ? BASE + "/img/" + it.aid + "-1-s.png" : "");
        el(b, "current_price", money(it.price));
        el(b, "hasbuy_price", money(it.buy));
        el(b, "endtime", it.ends);
        el(b, "high_bidder", top == null ? "" : top.user);
        el(b, "win_price", sale == null ? "" : money(sale.price));
        el(b, "seller", it.seller);
        el(b, "win_date", sale == null ? "" : String.valueOf(sale.time));
        el(b, "buyer", sale == null ? "" : sale.user);
        b.append("</item>");
    }

    private static int count(StandIns.Req q) {
        int count = (int) number(q.p("count"), 20);
        return count < 1 ? 20 : count;
    }

    private static double number(String s, double otherwise) {
        try {
            return s == null ? otherwise : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static void el(StringBuilder b, String name, Object value) {
        b.append('<').append(name).append('>').append(value == null ? "" : StandIns.esc(String.valueOf(value))).append("</").append(name).append('>');
    }
}
