/*
 * Declares the remote calls the app uses to read and change auction data: signing in, the user's
 * My Auctions lists, notifications, item questions and answers, bids and purchases, saved
 * searches, category and search listings, item details, crumbs and notification preferences. Paged
 * calls take a page number and a size and return a Pager, while single actions return a Response.
 * Apart from the three sign-in calls, logout and syncNotificationSettings, every method may throw
 * ConnectionException for transport failures or ErrorException for errors reported in a reply.
 */
package com.gt.yahoo.auctions.service;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Bookmark;
import com.gt.yahoo.auctions.pojo.Category;
import com.gt.yahoo.auctions.pojo.Crumb;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.pojo.GoodsDetail;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.pojo.NotifySetting;
import com.gt.yahoo.auctions.pojo.Qanda;
import com.gt.yahoo.auctions.pojo.SearchResult;
import com.gt.yahoo.auctions.pojo.Version;

import java.util.List;

/**
 * 内容获取service
 */
public interface ContentService {

	/**
	 * Builds an Account from a cookie string; like login and getToken it declares only
	 * ConnectionException, so callers never receive an ErrorException from it.
	 */
	Account signIn(String cookie) throws ConnectionException;
	
	Account login(String username, String token) throws ConnectionException;

	/**
	 * Returns the token as a plain string, and takes the password only here among the sign-in
	 * calls.
	 */
	String getToken(String username, String password) throws ConnectionException;

	/**
	 * What a sign-in does once the cookies and crumb are set: enables notifications for the
	 * device, copies the notification settings into Setting and updates the access time.
	 */
	void syncNotificationSettings();

    /**
     * Declares no checked exceptions, so callers need no try block around it.
     */
    void logout();

	/**
	 * Get My Auctions info list
	 */
	Pager<Goods> selling(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException,
			ErrorException;

	/**
	 * Takes the same paging and sorting arguments as selling, and so do the other My Auctions
	 * lists below.
	 */
	Pager<Goods> bidding(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException,
			ErrorException;
	
	Pager<Goods> wining(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException,
			ErrorException;
	
	Pager<Goods> sold(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException, ErrorException;
	
	Pager<Goods> lost(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException, ErrorException;
	
	Pager<Goods> closed(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException,
			ErrorException;
	
	Pager<Goods> watchlist(String userId, int pageNo, int size, String sort, String orderby) throws ConnectionException, ErrorException;

    /**
     * NotificationTask calls this with "buyer" or "Seller", page 1 and Constant.pageCount, and
     * treats the create time of the first returned entry as the new threshold for that role.
     */
    Pager<Notification> getNotification(String sellerOrBuyer, int pageNo, int size) throws ConnectionException,
			ErrorException;

	Qanda getQanda(String itemId, int pageNo, int size) throws ConnectionException,
			ErrorException;

	Response respondQuestion(String itemId, String questionId, String answer,
			String isSeller) throws ConnectionException, ErrorException;

	Response submitQuestion(String itemId, String question)
			throws ConnectionException, ErrorException;

	/**
	 * The bid price travels as a string rather than a number, while the quantity is an int.
	 */
	Response submitBidding(String itemId, String bidPrice, String bidType,
			int quantity) throws ConnectionException, ErrorException;

	Response buyNow(String itemId, String bidPrice, int quantity)
			throws ConnectionException, ErrorException;

	Response addToMyWatchList(String itemId, String sellerId)
			throws ConnectionException, ErrorException;

	Pager<Bookmark> getBookmark(int pageNo, int pageSize)
			throws ConnectionException, ErrorException;

	Response deleteBookmark(String title) throws ConnectionException,
			ErrorException;

	/**
	 * Takes the same filter fields as search (category, attributes, price bounds, location and
	 * pattern), plus srv and a title, while deleteBookmark takes only a title.
	 */
	Response addToBookmark(String srv, String title, String cateid,
			List<String> attribute, String maxprice, String minprice, String uloc,
			String pattern) throws ConnectionException, ErrorException;

	Version getVersionInfo() throws ConnectionException, ErrorException;

	String aboutMe(String userId) throws ConnectionException, ErrorException;

	List<Goods> getClosingList() throws ConnectionException, ErrorException;

	List<Goods> getHotList() throws ConnectionException, ErrorException;

	Pager<Goods> getGoodsByCatId(String catId, int pageNo, int pageSize,
			String orderBy, String sortOrder) throws ConnectionException,
			ErrorException;

	/**
	 * Unlike the other listings, search pages by a start offset and a count rather than by a page
	 * number and size.
	 */
	SearchResult search(String pattern, String cateid, int start,
			int count, String sortBy, String sortMode,
			List<String> attribute, String maxprice, String minprice,
			String uloc) throws ConnectionException, ErrorException;

	Category getCategoryById(String catId) throws ConnectionException,
			ErrorException;

	GoodsDetail getGoodsDetail(String itemId) throws ConnectionException,
			ErrorException;

	Crumb gettingCrumb() throws ConnectionException, ErrorException;

	/**
	 * Takes a device id and returns nothing, so failures come back only as thrown exceptions.
	 */
	void updateAccessTime(String deviceId) throws ConnectionException,
			ErrorException;

	NotifySetting notificationPreferencesListing()
			throws ConnectionException, ErrorException;

	/**
	 * enable is a boxed Integer, so null is accepted at the type level.
	 */
	Response notificationPreferencesSetting(Integer enable,
			List<String> eventList) throws ConnectionException,
			ErrorException;

}
