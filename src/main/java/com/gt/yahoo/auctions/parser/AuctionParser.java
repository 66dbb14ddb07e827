/*
 * Turns XML response strings from the auction service into typed beans, filling each freshly
 * created object through the inherited parseXmlToBean. Every typed parser first passes the
 * document to parserResponse, which fills a Response bean and throws ErrorException when its
 * status is "failed". Only after that check is the same string parsed a second time into the
 * requested bean. Callers therefore receive either a populated bean or an ErrorException carrying
 * the failed Response.
 */
package com.gt.yahoo.auctions.parser;

import com.gt.common.Log;
import com.gt.parser.XMLParser;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.parser.config.AboutMe;
import com.gt.yahoo.auctions.parser.config.BookmarkPager;
import com.gt.yahoo.auctions.parser.config.Category;
import com.gt.yahoo.auctions.parser.config.Closing;
import com.gt.yahoo.auctions.parser.config.Crumb;
import com.gt.yahoo.auctions.parser.config.GoodsDetail;
import com.gt.yahoo.auctions.parser.config.Hot;
import com.gt.yahoo.auctions.parser.config.Listing;
import com.gt.yahoo.auctions.parser.config.MyAuction;
import com.gt.yahoo.auctions.parser.config.NotificationPager;
import com.gt.yahoo.auctions.parser.config.NotifySetting;
import com.gt.yahoo.auctions.parser.config.Qanda;
import com.gt.yahoo.auctions.parser.config.Response;
import com.gt.yahoo.auctions.parser.config.SearchResult;
import com.gt.yahoo.auctions.parser.config.Version;

/*
 * 封装了所有的解析方法
 */
public class AuctionParser extends XMLParser {

	private static final String tag = "AuctionParser";

	/**
	 * Status check shared by every parser below: a null status, or any value other than exactly
	 * "failed", passes, so both "FAILED" and "ok" return the Response normally.
	 */
	public Response parserResponse(String doc) throws ErrorException {
		Response mResponse = new Response();

		parseXmlToBean(doc, mResponse);
		// Logs the whole Response through its toString on every call, including each typed parse.
		Log.i(tag, " response >>>  " + mResponse);
		if (mResponse.getStatus() != null
				&& "failed".equals(mResponse.getStatus())) {
			// The parsed Response travels inside the exception so callers can inspect it.
			throw new ErrorException(mResponse);
		}
		return mResponse;
	}

	/**
	 * 解析hot
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Hot parserHot(String doc) throws ErrorException {
		// Called only for its check: the returned Response is discarded, and a failed status stops
		// the method here before Hot is built.
		parserResponse(doc);

		Hot mHot = new Hot();
		parseXmlToBean(doc, mHot);

		return mHot;
	}

	/**
	 * 解析closing
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Closing parserClosing(String doc) throws ErrorException {
		parserResponse(doc);

		Closing mClosing = new Closing();
		parseXmlToBean(doc, mClosing);

		return mClosing;
	}

	/**
	 * 解析书签pager
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public BookmarkPager parserBookmark(String doc) throws ErrorException {
		// Same two passes over one string: the status check, then a fresh BookmarkPager filled
		// from the same document.
		parserResponse(doc);
		BookmarkPager mBookmarkPager = new BookmarkPager();
		parseXmlToBean(doc, mBookmarkPager);
		return mBookmarkPager;
	}

	/**
	 * 解析Listing
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Listing parserListing(String doc) throws ErrorException {
		parserResponse(doc);

		Listing mListing = new Listing();
		parseXmlToBean(doc, mListing);

		return mListing;
	}

	/**
	 * 解析category
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Category parserCategory(String doc) throws ErrorException {
		parserResponse(doc);

		Category mCategory = new Category();
		parseXmlToBean(doc, mCategory);

		return mCategory;
	}

	/**
	 * 解析search result
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public SearchResult parserSearch(String doc) throws ErrorException {
		parserResponse(doc);
		SearchResult mSearchResult = new SearchResult();
		parseXmlToBean(doc, mSearchResult);

		return mSearchResult;
	}

	/**
	 * 解析about me
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public AboutMe parserAboutMe(String doc) throws ErrorException {
		parserResponse(doc);

		AboutMe mAboutMe = new AboutMe();
		parseXmlToBean(doc, mAboutMe);

		return mAboutMe;
	}

	/**
	 * 解析my auction
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public MyAuction parserMyAuction(String doc) throws ErrorException {
		parserResponse(doc);

		MyAuction mMyAuction = new MyAuction();
		parseXmlToBean(doc, mMyAuction);

		return mMyAuction;
	}

	/**
	 * 解析 Goods Detail
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */

	public GoodsDetail parserGoodsDetail(String doc) throws ErrorException {
		parserResponse(doc);

		GoodsDetail mGoodsDetail = new GoodsDetail();
		parseXmlToBean(doc, mGoodsDetail);

		return mGoodsDetail;
	}

	/**
	 * 解析Qanda
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Qanda parserQanda(String doc) throws ErrorException {
		parserResponse(doc);

		Qanda mQanda = new Qanda();
		parseXmlToBean(doc, mQanda);

		return mQanda;
	}

	/**
	 * 解析消息通知
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public NotificationPager parserNotification(String doc)
			throws ErrorException {
		// The notification document is parsed twice, once as Response for the status check and
		// once into NotificationPager.
		parserResponse(doc);

		NotificationPager mNotificationPager = new NotificationPager();
		parseXmlToBean(doc, mNotificationPager);

		return mNotificationPager;
	}

	/**
	 * 解析面包屑对象
	 * 
	 * @param doc
	 * @return
	 * @throws ErrorException
	 */
	public Crumb parserCrumb(String doc) throws ErrorException {
		parserResponse(doc);

		Crumb crumb = new Crumb();
		parseXmlToBean(doc, crumb);

		return crumb;
	}

	/**
	 * Status check first, then a fresh NotifySetting filled from the same document.
	 */
	public NotifySetting parserNotificationPreferencesListing(String doc)
			throws ErrorException {
		parserResponse(doc);
		NotifySetting notifySetting = new NotifySetting();
		parseXmlToBean(doc, notifySetting);
		return notifySetting;
	}

	/**
	 * Follows the same pattern, so a "failed" status surfaces as ErrorException instead of
	 * returning a Version.
	 */
	public Version parserGetVersionInfo(String doc) throws ErrorException {
		parserResponse(doc);
		Version version = new Version();
		parseXmlToBean(doc, version);
		return version;
	}

}
