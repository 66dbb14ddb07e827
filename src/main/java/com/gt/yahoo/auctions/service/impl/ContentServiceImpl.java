/*
 * Wraps the auction server's HTTP APIs: each call builds an AuctionHttpClient for an ApiConstant
 * URL, adds request parameters, lets get or post write the response to a file from CacheUtil, then
 * parses that file with the shared AuctionParser. Most methods follow this path and then copy
 * paging fields into a generic Pager, so callers get one shape for bookmarks, listings, auction
 * tabs, questions and notifications. Each result depends on its cache file staying unchanged
 * between the request and the parse. login, logout and syncNotificationSettings chain several of
 * these calls and also set or clear the static cookie and crumb state on AuctionHttpClient.
 */
package com.gt.yahoo.auctions.service.impl;

import com.gt.common.Log;
import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.ApiConstant;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.parser.AuctionParser;
import com.gt.yahoo.auctions.parser.config.AboutMe;
import com.gt.yahoo.auctions.parser.config.BookmarkPager;
import com.gt.yahoo.auctions.parser.config.Closing;
import com.gt.yahoo.auctions.parser.config.Hot;
import com.gt.yahoo.auctions.parser.config.Listing;
import com.gt.yahoo.auctions.parser.config.MyAuction;
import com.gt.yahoo.auctions.parser.config.NotificationPager;
import com.gt.yahoo.auctions.parser.config.QuestionPager;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Bookmark;
import com.gt.yahoo.auctions.pojo.Category;
import com.gt.yahoo.auctions.pojo.Crumb;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.pojo.GoodsDetail;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.pojo.NotifySetting;
import com.gt.yahoo.auctions.pojo.Qanda;
import com.gt.yahoo.auctions.pojo.Question;
import com.gt.yahoo.auctions.pojo.SearchResult;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.pojo.Version;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.gt.yahoo.auctions.util.AuctionsUtil;
import com.gt.yahoo.auctions.util.CacheUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;

/**
 * ContentService implement
 *
 */
public class ContentServiceImpl implements ContentService {

    /**
     * One parser instance serves every method; it reads the response back from the cache file path
     * it is given, never from the HTTP call's return value.
     */
    private AuctionParser parser = new AuctionParser();
    //application cache path
    private CacheUtil cacheUtil;
    //device imei
    private String imei;
    /**
     * Passed to every AuctionHttpClient; it also supplies the Yahoo id for tracking, the Setting
     * object, saveSetting and a device id used by syncNotificationSettings.
     */
    private AuctionApplication application;

    /**
     * Only stores the collaborators; no request is sent until a service method is called.
     */
    public ContentServiceImpl(CacheUtil cacheUtil, String imei, AuctionApplication application) {
        this.cacheUtil = cacheUtil;
        this.imei = imei;
        this.application = application;
    }

    /**
     * hot list API
     *
     * @return
     */
    @Override
    public List<Goods> getHotList() throws ConnectionException, ErrorException {
        // The hot list request always carries adv=1 and is=s2; no caller input goes into it.
        String url = ApiConstant.HOT_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("adv", "1");
        httpClient.addParam("is", "s2");
        //response data cache file path
        String path = cacheUtil.getHotCachePath();
        // get stores the response body at path, and the parse on the next line reads that same
        // file, so these two steps must stay in this order and use the same path.
        httpClient.get(path);
        // Only the goods list of the parsed Hot object is returned; any other data it holds is
        // dropped here.
        Hot hot = parser.parserHot(path);
        Log.d("service.impl", " hot >>> " + hot.getGoodsList());
        return hot.getGoodsList();
    }

    /**
     * closing  list API
     *
     * @return
     */
    @Override
    public List<Goods> getClosingList() throws ConnectionException, ErrorException {
        // Same flow as getHotList, but with only is=s2 and a separate cache file, so the two lists
        // never read each other's response.
        String url = ApiConstant.CLOSING_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("is", "s2");
        String path = cacheUtil.getClosingCachePath();
        httpClient.get(path);
        Closing closing = parser.parserClosing(path);
        Log.d("service.impl", " closing >>> " + closing.getGoodsList());
        return closing.getGoodsList();
    }

    /**
     * bookmark api
     *
     * @param start
     * @param count
     */
    @Override
    public Pager<Bookmark> getBookmark(int start, int count) throws ConnectionException, ErrorException {
        // Start is 1-based: 0 or -5 becomes 1. Count is not checked and is sent exactly as given.
        if (start < 1) {
            start = 1;
        }
        String url = ApiConstant.BOOKMARK_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        httpClient.addParam("filter", "search,category");
        String path = cacheUtil.getBookmarkCachePath();
        httpClient.get(path);
        // The returned Pager takes start, count, sort mode and total from the server's reply, not
        // from the arguments, so the clamped start value here is only what was requested.
        BookmarkPager bookmarkPager = parser.parserBookmark(path);
        Log.d("service.impl", " bookmark >>> " + bookmarkPager);
        Pager<Bookmark> pager = new Pager<Bookmark>();
        pager.setStart(bookmarkPager.getStart());
        pager.setCount(bookmarkPager.getCount());
        pager.setSortMode(bookmarkPager.getSortMode());
        pager.setTotal(bookmarkPager.getTotal());
        pager.setList(bookmarkPager.getBookmarkList());
        return pager;
    }

    /**
     * listing API
     *
     * @param cateid
     * @param start
     * @param count
     * @param sortBy
     * @param sortMode
     */
    @Override
    public Pager<Goods> getGoodsByCatId(String cateid, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        // Same 1-based clamp as getBookmark; sort_by and sort_mode are passed through unchanged,
        // so valid values come from the caller.
        if (start < 1) {
            start = 1;
        }
        String url = ApiConstant.LISTING_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("cateid", cateid);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        httpClient.addParam("sort_by", sortBy);
        httpClient.addParam("sort_mode", sortMode);

        String path = cacheUtil.getListingCachePath();
        httpClient.get(path);
        Listing listing = parser.parserListing(path);
        // The Listing fields are copied into a Pager<Goods>, the same shape that myAuction returns
        // for the account tabs.
        Pager<Goods> pager = new Pager<Goods>();
        pager.setStart(listing.getStart());
        pager.setCount(listing.getCount());
        pager.setSortMode(listing.getSortMode());
        pager.setTotal(listing.getTotal());
        pager.setList(listing.getGoodsList());
        Log.d("service.impl", " listing >>> " + pager);
        return pager;
    }


    /**
     * overview category API
     *
     * @param cateid
     *
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Category getCategoryById(String cateid) throws ConnectionException, ErrorException {

        // A null id is sent as "0"; an empty string is not replaced and goes to the server as is.
        if (cateid == null) {
            cateid = "0";
        }

        // The parsed Category is returned directly, without the Pager copy used by the list
        // methods.
        String url = ApiConstant.CATEGORY_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("cateid", cateid);
        String path = cacheUtil.getCategoryCachePath();
        httpClient.get(path);
        Category category = parser.parserCategory(path);
        Log.d("service.impl", " category >>> " + category);
        return category;
    }

    /**
     * search API
     *
     * @param pattern
     * @param cateid
     * @param start
     * @param count
     * @param sortBy
     * @param sortMode
     * @param attribute
     * @param maxprice
     * @param minprice
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public SearchResult search(String pattern, String cateid, int start, int count, String sortBy, String sortMode,
                               List<String> attribute, String maxprice, String minprice, String uloc) throws ConnectionException, ErrorException {
        // add tracking item
        Tracking.getInstance(application.getYahooId()).addTracking(SpaceId.Search, 0);
        // Both tracking calls run before the request is built, so a search is counted even when
        // the request or the parse then throws.
        YI13N.getInstance().logEvent(SpaceId.Search,null,new PageParams());
        // Start is clamped to 1 only after tracking; count, price bounds and sort values pass
        // through unchanged.
        if (start < 1) {
            start = 1;
        }
        String url = ApiConstant.SEARCH_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);

        // Only pattern and uloc go through addParamEncode; every other search parameter uses
        // addParam.
        httpClient.addParamEncode("pattern", pattern);
        httpClient.addParam("cateid", cateid);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        httpClient.addParam("sort_by", sortBy);
        httpClient.addParam("sort_mode", sortMode);
        // The attribute list goes to the list overload of addParam, and uloc is sent under the
        // name uloc0.
        httpClient.addParam("attribute", attribute);
        httpClient.addParam("maxprice", maxprice);
        httpClient.addParam("minprice", minprice);
        httpClient.addParamEncode("uloc0", uloc);
        String path = cacheUtil.getSearchCachePath();
        httpClient.get(path);
        // The whole parsed SearchResult is returned, so paging data reaches the caller in the
        // parser's own type rather than a Pager.
        SearchResult searchResult = parser.parserSearch(path);
        Log.d("service.impl", " category >>> " + searchResult);
        return searchResult;
    }

    /**
     * about me api
     *
     * @param userId
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public String aboutMe(String userId) throws ConnectionException, ErrorException {
        // The profile is looked up by the given user id, and only the content string of the parsed
        // AboutMe is returned.
        String url = ApiConstant.ABOUTME_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("userid", userId);
        String path = cacheUtil.getAboutmeCachePath();
        httpClient.get(path);
        AboutMe aboutMe = parser.parserAboutMe(path);
        Log.d("service.impl", " aboutMe >>> " + aboutMe);
        return aboutMe.getContent();
    }


    /**
     * the watchlist , bidding, closed, lost, selling, sold, wining, is similarity , so create a privacy method by it;
     *
     * @param userId
     * @param tab
     * @param start
     * @param count
     * @param sortBy
     * @param sortMode
     * @param cachePath
     * @return
     * @throws ConnectionException
     * @throws ErrorException
     */
    private Pager<Goods> myAuction(String userId, String tab, int start, int count, String sortBy,
                                   String sortMode, String cachePath) throws ConnectionException, ErrorException {
        // Shared by the seven tab methods below. Each one passes its own tab constant and cache
        // path, so different tabs never overwrite each other's response file. Start is clamped to
        // 1 the same way as in the public list methods.
        if (start < 1) {
            start = 1;
        }
        String url = ApiConstant.MYAUCTION_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        // The user id is sent as uid here, while aboutMe sends it as userid.
        httpClient.addParam("uid", userId);
        httpClient.addParam("tab", tab);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        httpClient.addParam("sort_by", sortBy);
        httpClient.addParam("sort_mode", sortMode);
        // The caller-chosen cachePath is both the download target and the parse source.
        httpClient.get(cachePath);
        MyAuction myAuction = parser.parserMyAuction(cachePath);
        Log.d("service.impl", " myAuction >>> " + myAuction);
        Pager<Goods> pager = new Pager<Goods>();
        pager.setStart(myAuction.getStart());
        pager.setCount(myAuction.getCount());
        pager.setSortMode(myAuction.getSortMode());
        pager.setTotal(myAuction.getTotal());
        pager.setList(myAuction.getGoodsList());
        return pager;
    }

    /**
     * Each tab method only chooses a Constant tab value and a CacheUtil path and delegates to
     * myAuction, which does all of the paging and parsing.
     */
    @Override
    public Pager<Goods> watchlist(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException,
            ErrorException {
        String cachePath = cacheUtil.getWatchlistCachePath();
        return myAuction(userId, Constant.TAB_WATCHLIST, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation as watchlist, with the bidding tab and its own cache file.
     */
    @Override
    public Pager<Goods> bidding(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getBiddingCachePath();
        return myAuction(userId, Constant.TAB_BIDDING, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation, using the closed tab constant and its own cache path.
     */
    @Override
    public Pager<Goods> closed(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getClosedCachePath();
        return myAuction(userId, Constant.TAB_CLOSED, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation, using the lost tab constant and its own cache path.
     */
    @Override
    public Pager<Goods> lost(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getLostCachePath();
        return myAuction(userId, Constant.TAB_LOST, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation, using the selling tab constant and its own cache path.
     */
    @Override
    public Pager<Goods> selling(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getSellingCachePath();
        return myAuction(userId, Constant.TAB_SELLING, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation, using the sold tab constant and its own cache path.
     */
    @Override
    public Pager<Goods> sold(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getSoldCachePath();
        return myAuction(userId, Constant.TAB_SOLD, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * Same delegation, using Constant.TAB_WINING and the wining cache path.
     */
    @Override
    public Pager<Goods> wining(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
        String cachePath = cacheUtil.getWiningCachePath();
        return myAuction(userId, Constant.TAB_WINING, start, count, sortBy, sortMode, cachePath);
    }

    /**
     * goods detail API
     *
     * @param aid
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public GoodsDetail getGoodsDetail(String aid) throws ConnectionException, ErrorException {
        // The auction id is the only parameter; the parsed GoodsDetail is returned as the parser
        // built it.
        String url = ApiConstant.GOODSDETAIL_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);

        String path = cacheUtil.getGoodsDeatilCachePath();
        httpClient.get(path);
        GoodsDetail goodsDetail = parser.parserGoodsDetail(path);
        Log.d("service.impl", " goodsDetail >>> " + goodsDetail);
        return goodsDetail;
    }

    /**
     * Q and A API
     *
     * @param aid
     * @param start
     * @param count
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Qanda getQanda(String aid, int start, int count) throws ConnectionException, ErrorException {
        // Same 1-based clamp on start; questions are paged for one auction id.
        if (start < 1) {
            start = 1;
        }
        String url = ApiConstant.QANDA_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        String path = cacheUtil.getQandaCachePath();
        httpClient.get(path);
        // The parser returns its own Qanda type from the config package, which shares a simple
        // name with the imported pojo Qanda; hence the fully qualified name.
        com.gt.yahoo.auctions.parser.config.Qanda qandaP = parser.parserQanda(path);
        // The aid and seller flag are copied into the pojo Qanda, and the question paging fields
        // are rebuilt as a Pager<Question>, so callers never see the parser's types.
        Qanda qanda = new Qanda();
        qanda.setAid(qandaP.getAid());
        qanda.setSeller(qandaP.isSeller());
        QuestionPager questionPager = qandaP.getQuestionPager();
        Pager<Question> pager = new Pager<Question>();
        pager.setStart(questionPager.getStart());
        pager.setCount(questionPager.getCount());
        pager.setSortMode(questionPager.getSortMode());
        pager.setTotal(questionPager.getTotal());
        pager.setList(questionPager.getQuestionList());
        qanda.setQuestionPager(pager);

        Log.d("service.impl", " qanda >>> " + qanda);
        return qanda;
    }

    /**
     * submit question API
     *
     * @param aid
     * @param content
     * @return
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response submitQuestion(String aid, String content) throws ConnectionException, ErrorException {

        // A write request sent with post; the question text goes out under the parameter name
        // comment.
        String url = ApiConstant.SUBMIT_QUESTION_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);
        httpClient.addParam("comment", content);
        String path = cacheUtil.getSubmitQuestionCachePath();
        httpClient.post(path);
        // All write requests here return the generic Response parsed from their own cache file.
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " submitQuestion >>> " + response);
        return response;
    }

    /**
     * add current query yto bookmark
     *
     * @param srv
     * @param title
     * @param cateid
     * @param attribute
     * @param maxprice
     * @param minprice
     * @param pattern
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response addToBookmark(String srv, String title, String cateid,
                                  List<String> attribute, String maxprice, String minprice, String uloc, String pattern) throws ConnectionException,
            ErrorException {
        // Stores a search's criteria under a title. uloc is sent as uloc0, the same name search
        // uses, but here pattern and uloc go through plain addParam.
        String url = ApiConstant.ADD_TO_BOOKMARK_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("srv", srv);
        httpClient.addParam("title", title);
        httpClient.addParam("cateid", cateid);
        httpClient.addParam("attribute", attribute);
        httpClient.addParam("maxprice", maxprice);
        httpClient.addParam("minprice", minprice);
        httpClient.addParam("uloc0", uloc);
        httpClient.addParam("pattern", pattern);
        String path = cacheUtil.getAddToBookmarkCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " addToBookmark >>> " + response);
        return response;
    }


    /**
     * delete the bookmark
     *
     * @param title
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response deleteBookmark(String title) throws ConnectionException,
            ErrorException {
        // The bookmark is identified only by its title; no id is sent.
        String url = ApiConstant.DELETE_BOOKMARK_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("title", title);
        String path = cacheUtil.getDeleteBookmarkCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " deleteBookmark >>> " + response);
        return response;
    }

    /**
     * add goods to my watchlist
     *
     * @param aid
     * @param seller
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response addToMyWatchList(String aid, String seller) throws ConnectionException,
            ErrorException {
        // Both the auction id and the seller are sent when adding an item to the watchlist.
        String url = ApiConstant.ADD_TO_MY_WATCHLIST_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);
        httpClient.addParam("seller", seller);
        String path = cacheUtil.getAddToMyWatchListCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " addToMyWatchList >>> " + response);
        return response;
    }


    /**
     * submit bidding
     *
     * @param aid
     * @param bidPrice
     * @param bidType
     * @param quantity
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response submitBidding(String aid, String bidPrice, String bidType, int quantity)
            throws ConnectionException, ErrorException {
        // add tracking item
        Tracking.getInstance(application.getYahooId()).addTracking(SpaceId.Bidconfirm, 0);
        // A Bidconfirm event is logged before the bid is posted, so it is recorded even when the
        // post fails.
        YI13N.getInstance().logEvent(SpaceId.Bidconfirm,null,new PageParams());
        String url = ApiConstant.SUBMIT_BIDDING_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);
        // bid_price goes out as the caller's string, unchanged; quantity is an int.
        httpClient.addParam("bid_price", bidPrice);
        httpClient.addParam("bid_type", bidType);
        httpClient.addParam("quantity", quantity);
        String path = cacheUtil.getSubmitBiddingCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " submitBidding >>> " + response);
        return response;
    }


    /**
     * buy now for good detail page
     *
     * @param aid
     * @param bidPrice
     * @param quantity
     * @throws ConnectionException
     * @throws ErrorException
     */
    @Override
    public Response buyNow(String aid, String bidPrice, int quantity) throws ConnectionException, ErrorException {
        // Sends the same aid, bid_price and quantity fields as submitBidding, without bid_type, to
        // a separate endpoint and without any tracking.
        String url = ApiConstant.BUY_NOW_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("aid", aid);
        httpClient.addParam("bid_price", bidPrice);
        httpClient.addParam("quantity", quantity);
        String path = cacheUtil.getBuyNowCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " submitBidding >>> " + response);
        return response;
    }

    // synchronized: the notification check's thread and the notices pages share its cache file
    @Override
    public synchronized Pager<Notification> getNotification(String role, int start, int count)
            throws ConnectionException, ErrorException {
        // Unlike the other list methods, start is not clamped here and the request is a post with
        // format=xml.
        String url = ApiConstant.NOTIFICATION_LISTING;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("role", role);
        httpClient.addParam("start", start);
        httpClient.addParam("count", count);
        httpClient.addParam("format", "xml");
        String path = cacheUtil.getNotificationCachePath();
        httpClient.post(path);
        NotificationPager notificationPager = parser.parserNotification(path);
        // Sort mode is not copied, so the Pager keeps whatever default it has for that field.
        Pager<Notification> pager = new Pager<Notification>();
        pager.setCount(notificationPager.getCount());
        pager.setList(notificationPager.getNotificationList());
        pager.setStart(notificationPager.getStart());
        pager.setTotal(notificationPager.getTotal());
        Log.d("service.impl", " getNotification >>> " + pager);
        return pager;
    }

    @Override
    public Account signIn(String yId) throws ConnectionException {
        return null;
    }

    /**
     * Sends the token and fixed src and .rand values, then builds an Account from the returned
     * cookies. A null result means the Y, T or B cookie was missing, or the crumb step threw.
     */
    @Override
    public Account login(String username, String token) throws ConnectionException {
        Account account = null;
        String yCookie = null;
        String tCookie = null;
        String bCookie = null;
        String url = ApiConstant.LOGIN_API;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("src", Constant.LOGIN_SRC);
        httpClient.addParamEncode("token", token);
        httpClient.addParam(".rand", Constant.LOGIN_RAND);
        // Only the cookie header's length is logged, never its values.
        String cookies = httpClient.getCookies();
        Log.i("login", "cookies >>  " + (cookies != null ? cookies.length() : 0));
        // The cookie header is split on commas. Each entry is cut at its first ';' to drop
        // attributes, so "Y=abc; path=/" becomes "Y=abc"; an entry without one is taken whole.
        // Blank entries are skipped. If a name appears twice, the later entry wins.
        String[] splitCookies = cookies.split(",");
        for (int j = 0; j < splitCookies.length; j++) {
            String splitCookie = splitCookies[j];
            if (splitCookie == null || splitCookie.trim().length() == 0) {
                continue;
            }
            int semicolon = splitCookie.indexOf(';');
            String cookie = (semicolon >= 0 ? splitCookie.substring(0, semicolon) : splitCookie).trim();
            // An entry counts only if it begins with exactly Y=, T= or B= after trimming;
            // AuctionsUtil.getParamValue gets the whole entry, for example "Y=abc", and any other
            // cookies are ignored.
            if (cookie.startsWith("Y=")) {
                yCookie = AuctionsUtil.getParamValue(cookie);
            } else if (cookie.startsWith("T=")) {
                tCookie = AuctionsUtil.getParamValue(cookie);
            } else if (cookie.startsWith("B=")) {
                bCookie = AuctionsUtil.getParamValue(cookie);
            }
        }
        Log.i("login", " MainActivity yCookie >>  " + (yCookie != null));
        Log.i("login", " MainActivity tCookie >>  " + (tCookie != null));
        Log.i("login", " MainActivity bCookie >>  " + (bCookie != null));
        // All three cookies are required; if any is missing, no account is built, no crumb is
        // fetched and null is returned.
        if (yCookie != null && tCookie != null && bCookie != null) {
            account = new Account();
            account.setbCookie(bCookie);
            account.settCookie(tCookie);
            account.setyCookie(yCookie);
            account.setUserName(username);
            // The account's login values are applied before gettingCrumb runs, and gettingCrumb
            // creates its client only after this.
            AuctionsUtil.setLoginParamsToHttpClient(account);
            Crumb crumb = null;
            try {
                // A null crumb is allowed: the account is still returned, only without a crumb.
                crumb = gettingCrumb();
                if (crumb != null) {
                    account.setCrumb(crumb.getWssid());
                    // The crumb is kept both on the account and in the static client state that
                    // logout later clears.
                    AuctionHttpClient.setCrumb(crumb.getWssid());
                }
                // enable notifications, sync notification preferences and update access time in background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        syncNotificationSettings();
                    }
                }).start();
            } catch (Exception e) {
                // Any exception from the crumb request discards the account and calls logout,
                // which resets the static cookies and crumb that were just set.
                account = null;
                logout();
            }

        }
        return account;
    }

    /**
     * Enables notifications for this device, copies the twelve notification settings from the
     * server into Setting and updates the access time. Each step fails on its own; none throws.
     */
    @Override
    public void syncNotificationSettings() {
        // enable=1 with a null event list turns notifications on. A failure only prints its stack
        // trace, and the later steps still run.
        try {
            notificationPreferencesSetting(1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A server value of exactly 1 sets a flag to true; any other value, such as 0 or 2,
            // sets it to false.
            NotifySetting notifySetting = notificationPreferencesListing();
            Setting setting = application.getSetting();
            if (notifySetting.getNcc() == 1) {
                setting.setNotiNCC(true);
            } else {
                setting.setNotiNCC(false);
            }
            if (notifySetting.getNra() == 1) {
                setting.setNotiNRA(true);
            } else {
                setting.setNotiNRA(false);
            }
            if (notifySetting.getNrr() == 1) {
                setting.setNotiNRR(true);
            } else {
                setting.setNotiNRR(false);
            }
            if (notifySetting.getNob() == 1) {
                setting.setNotiNOB(true);
            } else {
                setting.setNotiNOB(false);
            }
            if (notifySetting.getNbi() == 1) {
                setting.setNotiNBI(true);
            } else {
                setting.setNotiNBI(false);
            }
            if (notifySetting.getNbc() == 1) {
                setting.setNotiNBC(true);
            } else {
                setting.setNotiNBC(false);
            }
            if (notifySetting.getNbm() == 1) {
                setting.setNotiNBM(true);
            } else {
                setting.setNotiNBM(false);
            }
            if (notifySetting.getNwl() == 1) {
                setting.setNotiNWL(true);
            } else {
                setting.setNotiNWL(false);
            }
            if (notifySetting.getNcn() == 1) {
                setting.setNotiNCN(true);
            } else {
                setting.setNotiNCN(false);
            }
            if (notifySetting.getNan() == 1) {
                setting.setNotiNAN(true);
            } else {
                setting.setNotiNAN(false);
            }
            if (notifySetting.getNnw() == 1) {
                setting.setNotiNNW(true);
            } else {
                setting.setNotiNNW(false);
            }
            if (notifySetting.getNqa() == 1) {
                setting.setNotiNQA(true);
            } else {
                setting.setNotiNQA(false);
            }
            // Saved once, after all flags are set; if the listing request throws, no flag changes
            // and nothing is saved.
            application.saveSetting(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The device id comes from application.getImei() here, while
            // notificationPreferencesSetting sends the imei field passed to the constructor.
            String imei = application.getImei();
            updateAccessTime(imei);
        } catch (Exception e) {
        }
    }

    @Override
    public String getToken(String username, String password) throws ConnectionException {
        // Stays empty when no response line starts with yhkauctions, so callers get "" rather than
        // null.
        String result = "";
        String url = ApiConstant.GET_LOGIN_TOKEN;
        AuctionHttpClient httpClient = new AuctionHttpClient(url, application);
        httpClient.addParam("src", Constant.LOGIN_SRC);
        httpClient.addParam("login", username);
        httpClient.addParam("passwd", password);
        httpClient.addParam(".rand", Constant.LOGIN_RAND);
        byte[] buffer = httpClient.getByte();
        // The body is decoded with the platform default charset and split on newlines. The first
        // matching line gives the text between its first and second '=', so "yhkauctions=abc=x"
        // yields "abc".
        String[] lines = new String(buffer).split("\n");
        for (String line : lines) {
            if (line.startsWith("yhkauctions")) {
                result = line.split("=")[1];
                break;
            }
        }
        return result;
    }

    @Override
    public void logout() {
        // Notifications are disabled first, while the cookies are still set; connection and server
        // errors are ignored so the clearing below always runs.
        try {
            notificationPreferencesSetting(0, null);
        } catch (ConnectionException e) {
        } catch (ErrorException e) {
        }
        // Clears the static cookie and crumb state that login set through AuctionsUtil and
        // AuctionHttpClient.setCrumb.
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setBCookie(null);
        AuctionHttpClient.setCrumb(null);
        //clear YI13N
        Log.i("login", "ContentServiceImpl::logout - clear YI13N cookie jar");
        // Pending YI13N events are flushed before the cookie jar is replaced with an empty map.
        YI13N.getInstance().flush();
        HashMap<String, String> cookiejar = new HashMap<String, String>();
        YI13N.getInstance().setCookieJar(cookiejar);
    }

    /**
     * gettingCrumb API
     */
    @Override
    public Crumb gettingCrumb() throws ConnectionException, ErrorException {
        // Asks for XML and parses a Crumb; login uses only its wssid.
        String url = ApiConstant.GETTING_CRUMB;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        httpClient.addParam("format", "xml");
        String path = cacheUtil.getCrumbCachePath();
        httpClient.get(path);
        Crumb crumb = parser.parserCrumb(path);
        Log.d("service.impl", " submitBidding >>> " + crumb);
        return crumb;
    }

    /**
     * update access time
     */
    @Override
    public void updateAccessTime(String deviceId)
            throws ConnectionException, ErrorException {
        // Reports this device as android with the given id. The body is read as bytes and only
        // logged, never parsed, so a server-side error reply does not throw here.
        String url = ApiConstant.UPDATE_ACCESS_TIME;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        httpClient.addParam("format", "xml");
        httpClient.addParam("di", deviceId);
        httpClient.addParam("type", "android");
        byte[] buffer = httpClient.getByte();
        String xml = null;
        // A null buffer is allowed; the log then shows null.
        if (buffer != null) {
            xml = new String(buffer);
        }
        Log.d("service.impl", " MainActivity updateAccessTime >>> " + xml);
    }

    /**
     * respond question
     */

    @Override
    public Response respondQuestion(String aid, String qid, String comment, String isSeller)
            throws ConnectionException, ErrorException {
        // isSeller is a string and is sent unchanged as is_seller; this post uses its own cache
        // file.
        String url = ApiConstant.RESPOND_QUESTION;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        httpClient.addParam("aid", aid);
        httpClient.addParam("qid", qid);
        httpClient.addParam("comment", comment);
        httpClient.addParam("is_seller", isSeller);
        String path = cacheUtil.getRespondQuestionCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " submitBidding >>> " + response);
        return response;
    }

    /**
     * setting notify
     */
    @Override
    public Response notificationPreferencesSetting(Integer enable, List<String> eventList) throws ConnectionException,
            ErrorException {
        // login paths pass 1 and logout passes 0, in both cases with a null event list. The device
        // id here is the constructor's imei field.
        String url = ApiConstant.NOTIFICATION_PREFERENCES_SETTING;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        httpClient.addParam("di", imei);
        httpClient.addParam("enable", enable);
        httpClient.addParam("type", "android");
        httpClient.addParam("event", eventList);
        String path = cacheUtil.getNotificationPreferencesSettingCachePath();
        httpClient.post(path);
        Response response = parser.parserResponse(path);
        Log.d("service.impl", " notificationPreferencesSetting >>> " + response);
        return response;
    }

    /**
     * notificationPreferencesListing
     */
    @Override
    public NotifySetting notificationPreferencesListing() throws ConnectionException,
            ErrorException {
        // Read by syncNotificationSettings, which turns each of the returned values into a boolean
        // in Setting.
        String url = ApiConstant.NOTIFICATION_PREFERENCES_LISTING;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        httpClient.addParam("type", "android");
        String path = cacheUtil.getNotificationPreferencesListingCachePath();
        httpClient.post(path);
        NotifySetting notifySetting = parser.parserNotificationPreferencesListing(path);
        Log.d("service.impl", " notificationPreferencesListing >>> " + notifySetting);
        return notifySetting;
    }

    /**
     * getVersionInfo
     */
    @Override
    public Version getVersionInfo() throws ConnectionException,
            ErrorException {
        // Sends no parameters; the parsed Version comes from a plain get.
        String url = ApiConstant.GET_VERSION_INFO;
        AuctionHttpClient httpClient = new AuctionHttpClient(url,
                application);
        String path = cacheUtil.getVersionInfoCachePath();
        httpClient.get(path);
        Version version = parser.parserGetVersionInfo(path);
        Log.d("service.impl", " getVersionInfo >>> " + version);
        return version;
    }
}
