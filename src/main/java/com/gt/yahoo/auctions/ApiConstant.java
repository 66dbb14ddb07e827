/*
 * Endpoint URLs for the auction client. Most are formed by appending a versioned path to one
 * shared host prefix; the two login-token addresses are absolute URLs on a separate host.
 */
package com.gt.yahoo.auctions;

public class ApiConstant {

    /**
     * Fetching a token and logging in with it are separate endpoints on the login host rather than
     * the API prefix.
     */
    public static String GET_LOGIN_TOKEN = "https://login.yahoo.com/config/pwtoken_get";

    public static String LOGIN_API = "https://login.yahoo.com/config/pwtoken_login";

    /**
     * Every derived URL below is concatenated once, when the class is initialized. Assigning a new
     * value here later does not change them; each one must be reassigned too.
     */
    public static String URL_PRIFEX = "https://hk.api.auctions.yahoo.com";

    public static String HOT_API = URL_PRIFEX + "/v0/m/aucad";

    public static String CLOSING_API = URL_PRIFEX + "/v0/m/closing";

    public static String BOOKMARK_API = URL_PRIFEX + "/v0/m/bookmark";

    public static String LISTING_API = URL_PRIFEX + "/v0/m/listing";

    public static String CATEGORY_API = URL_PRIFEX + "/v0/m/category";

    public static String SEARCH_API = URL_PRIFEX + "/v0/m/search";

    public static String ABOUTME_API = URL_PRIFEX + "/v0/m/aboutme";

    public static String MYAUCTION_API = URL_PRIFEX + "/v0/m/myauction";

    public static String GOODSDETAIL_API = URL_PRIFEX + "/v0/m/item";

    public static String QANDA_API = URL_PRIFEX + "/v0/m/qanda";

    /**
     * Paths under the /config/ segment name actions, such as posting a question, adding or
     * deleting a bookmark, placing a bid, buying now, answering and saving preferences. Paths
     * without it name listings and lookups.
     */
    public static String SUBMIT_QUESTION_API = URL_PRIFEX + "/v0/m/config/question";

    public static String ADD_TO_BOOKMARK_API = URL_PRIFEX + "/v0/m/config/new/bookmark";

    public static String DELETE_BOOKMARK_API = URL_PRIFEX + "/v0/m/config/del/bookmark";

    public static String ADD_TO_MY_WATCHLIST_API = URL_PRIFEX + "/v0/m/config/new/watchlist";

    public static String SUBMIT_BIDDING_API = URL_PRIFEX + "/v0/m/config/placebid";

    public static String BUY_NOW_API = URL_PRIFEX + "/v0/m/config/buynow";

    public static String NOTIFICATION_LISTING = URL_PRIFEX + "/v0/m/notifications";

    public static String GETTING_CRUMB = URL_PRIFEX + "/v0/m/crumb";

    public static String UPDATE_ACCESS_TIME = URL_PRIFEX + "/v0/m/config/access";

    public static String RESPOND_QUESTION = URL_PRIFEX + "/v0/m/config/answer";

    public static String NOTIFICATION_PREFERENCES_SETTING = URL_PRIFEX + "/v0/m/config/notify";

    public static String NOTIFICATION_PREFERENCES_LISTING = URL_PRIFEX + "/v0/m/notify";

    public static String GET_VERSION_INFO = URL_PRIFEX + "/v0/m/manifest/android";
}
