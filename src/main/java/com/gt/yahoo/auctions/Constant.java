/*
 * Holds fixed values shared across the app. They cover the preferences file name, notification
 * roles and type codes, bid types, sort fields and order, list tabs, page size, search service
 * names, item attributes and a set of location strings. Most are matched as exact strings, so
 * editing a value changes what every comparison against it matches.
 */
package com.gt.yahoo.auctions;

public class Constant {
    public static final String LOGIN_RAND = "1286592194l";
    public static final String LOGIN_SRC = "yhkauctions";
    /**
     * Names the SharedPreferences file that AuctionApplication uses for the token, username,
     * settings and prompt flags. Renaming it leaves earlier saved values behind in the old file.
     */
    public static final String PREFS_NAME = "YAHOO_AUCTIONS";

    /**
     * The two roles differ in case and AuctionApplication compares them with equals, so callers
     * must pass these constants rather than retyped text.
     */
    public static final String NOTIC_ROLE_BUYER = "buyer";
    public static final String NOTIC_ROLE_SELLER = "Seller";

    /**
     * Twelve type codes in three groups of four, each paired in the same order with a Key.noti*
     * preference and a Setting flag.
     */
    public static final String NOTIFICATION_TYPE_NCC = "ncc";
    public static final String NOTIFICATION_TYPE_NRA = "nra";
    public static final String NOTIFICATION_TYPE_NRR = "nrr";
    public static final String NOTIFICATION_TYPE_NOB = "nob";

    public static final String NOTIFICATION_TYPE_NBI = "nbi";
    public static final String NOTIFICATION_TYPE_NBC = "nbc";
    public static final String NOTIFICATION_TYPE_NBM = "nbm";
    public static final String NOTIFICATION_TYPE_NWL = "nwl";

    public static final String NOTIFICATION_TYPE_NCN = "ncn";
    public static final String NOTIFICATION_TYPE_NAN = "nan";
    public static final String NOTIFICATION_TYPE_NNW = "nnw";
    public static final String NOTIFICATION_TYPE_NQA = "nqa";


    /**
     * The codes are strings rather than numbers and must be compared with equals.
     */
    public static final String BID_TYPE_DIRECT_BID = "1001";
    public static final String BID_TYPE_AUTOMATIC_BID_TO_THIS_AMOUNT = "1000";

    /**
     * Sort fields paired with SORT_MODEL_ASC or SORT_MODEL_DESC for the order.
     */
    public static final String SORT_BY_CURRENT_PRICE = "current_price";
    public static final String SORT_BY_ENDTIME = "endtime";
    public static final String SORT_BY_HASBUY_PRICE = "hasbuy_price";

    public static final String SORT_MODEL_ASC = "asc";
    public static final String SORT_MODEL_DESC = "desc";
    public static final String TAB_WINING = "won";
    public static final String TAB_SELLING = "sell";
    public static final String TAB_BIDDING = "bid";
    public static final String TAB_WATCHLIST = "watch";
    public static final String TAB_CLOSED = "unsold";
    public static final String TAB_SOLD = "sold";
    public static final String TAB_LOST = "lost";
    /**
     * An int, unlike the string constants around it.
     */
    public static final int pageCount = 20;
    public static final String SRV_CATEGORY = "category";
    public static final String SRV_SEARCH = "search";
    // 搜索attributes

    public  static  final String ATTRIBUTE_NEWITEM="newitem";
    public  static  final String ATTRIBUTE_USEDITEM="useditem";
    public  static  final String ATTRIBUTE_ONECENTITEM="onecentitem";
    public  static  final String ATTRIBUTE_STOREITEM="storeitem";
    public  static  final String ATTRIBUTE_FREESHIPPING="freeshipping";
    public  static  final String ATTRIBUTE_HASPIC="haspic";
    public  static final String  ATTRIBUTE_HASBUYPRICE="hasbuyPrice";
    public  static final String  ATTRIBUTE_RESERVEPRICE="reservePrice";
    public  static final String  ATTRIBUTE_FIXPRICE="fixprice";
    public  static final String  ATTRIBUTE_NEW="new";

    /**
     * Location strings written as literal escapes. Keep them character for character, since equals
     * compares them exactly.
     */
    public static final String ULOC0_ENGLAND = "\ufffd^\ufffd\ufffd";
    public static final String ULOC0_UNITED_STATES = "\ufffd\ufffd\ufffd";
    public static final String ULOC0_HONG_KONG = "\ufffd\ufffd\ufffd\ufffd";
    public  static final  String ULOC0_TAIWAN="\ufffdx\ufffdW";
    public static final String ULOC0_AUSTRALIA = "\ufffdD\ufffdw";
    public static final String ULOC0_SINGAPORE = "\ufffds\ufffd[\ufffdY";
    public static final String ULOC0_CANADA = "\ufffd[\ufffd\ufffd\ufffdj";
    public static final String ULOC0_MALAYSIA = "\ufffd\ufffd\ufffd\u04e6\ufffd\ufffd";
    public static final String ULOC0_JAPAN = "\ufffd\u997b";
    public static final String ULOC0_MACAO = "\ufffdD\ufffd\ufffd";
    public static final String ULOC0_CHINA = "\ufffd\ufffd\ufffd\ufffd";

    public static final String ULOC0_OTHER = "\ufffd\ufffdL";
}
