/*
 * Collects static helpers used across the auction screens: price, percentage and time formatting,
 * screen size lookup, opening the item detail page, response and connectivity checks, seller
 * rating, and category tracking. Times passed to the time helpers are epoch seconds and are
 * multiplied by 1000 before use. setLoginParamsToHttpClient links a logged-in Account to
 * AuctionHttpClient's shared static cookies and also fills the YI13N cookie jar. The three
 * formatters are static and shared by all calls.
 */
package com.gt.yahoo.auctions.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.gt.common.Log;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.page.ItemDetailPage;
import com.gt.yahoo.auctions.page.MainPage;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.GoodsDetail;
import com.gt.yahoo.auctions.pojo.Seller;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AuctionsUtil {

	/**
	 * Two fixed decimals, used for both prices and percentages.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
	private static final SimpleDateFormat fullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Prepends the currency label from resources and a space, e.g. 12.5 becomes the label followed
	 * by " 12.50".
	 */
	public static String formatPrice(Context context, float price) {
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.hkd));
		sb.append(" ");
		sb.append(df.format(price));
		return sb.toString();
	}

	/**
	 * 37.456 becomes "37.46%"; the value is expected to be already scaled to 0–100, as
	 * getSellerRating returns it.
	 */
	public static String formatPercentage(float percentage) {
		StringBuilder sb = new StringBuilder();
		sb.append(df.format(percentage));
		sb.append("%");
		return sb.toString();
	}

	public static String formatBuyTime(long buyTime) {

		// Seconds are converted to milliseconds, then formatted in the device's default time zone
		// as a date plus hours and minutes.
		return fullSdf.format(buyTime * 1000);
	}
	
	/**
	 * Same seconds-to-milliseconds conversion as formatBuyTime, but only the date part is kept.
	 */
	public static String formatFailTime(long buyTime) {
		Log.i("buyTime", "  buyTime >>> 111 >>>> " + buyTime);
		buyTime *= 1000;
		Log.i("buyTime", "  buyTime >>> 222 >>>> " + buyTime);

		String str = sdf.format(buyTime);
		
		Log.i("buyTime", "  str >>> 222 >>>> " + str);
		return str;
	}

	public static String formatEndTime(Context context, long endTime) {
		// Remaining milliseconds until the end; the branches pick the two largest non-zero units.
		// With 90,061 seconds left the day branch gives 1 day 1 hour, with 3,700 seconds it gives
		// 1 hour 1 minute, and under 60 seconds the less-than-a-minute label is used.
		long distanceTime = endTime * 1000 - System.currentTimeMillis();
		long day = distanceTime / 1000 / 60 / 60 / 24;

		String time = "";

		if (distanceTime > 0) {
			if (day > 0) {
				long hour = distanceTime / 1000 / 60 / 60 % 24;
				time = day + context.getString(R.string.time_day) + " " + hour + context.getString(R.string.time_hour);
			} else {
				long hour = distanceTime / 1000 / 60 / 60;
				if (hour > 0) {
					long min = distanceTime / 1000 / 60 % 60;
					time = hour + context.getString(R.string.time_hour) + " " + min + context.getString(R.string.time_min);
				} else {
					long min = distanceTime / 1000 / 60;
					if (min > 0) {
						time = min + context.getString(R.string.time_min);
					} else {
						long sec = distanceTime / 1000;
						time = context.getString(R.string.less_than_min);
					}
				}
			}

		} else {
			// Zero or negative remaining time, meaning the end time has been reached or passed,
			// shows the ended label.
			time = context.getString(R.string.aucation_end);
		}

		return time;
	}

	public static int getScreenWidth(Context context) {
		// Without a context the width falls back to 320, and the height below falls back to 480.
		int w = 320;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			w = display.getWidth();
		}
		return w;
	}

	public static int getScreenHeight(Context context) {
		int h = 480;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			h = display.getHeight();
		}
		return h;
	}

	public static void showItemDetailPage(MainPage mainPage, String aid) {
		Bundle b = new Bundle();
		// The auction id is passed to the new layer in the bundle under the key "aid".
		b.putString("aid", aid);
		mainPage.toLayer(ItemDetailPage.class, b);
	}

	public static boolean isResponseSuccess(Response response) {
		// The literal comes first, so a null status gives false instead of throwing; only the
		// exact lowercase "success" counts.
		if ("success".equals(response.getStatus())) {
			return true;
		} else {
			return false;
		}
	}

	public static String getParamValue(String line) {
		// Returns everything after the first '=', so "a=b=c" gives "b=c"; with no '=' indexOf
		// returns -1 and the whole line comes back.
		int idx = line.indexOf("=");
		return line.substring(idx + 1);
	}

	public static void setLoginParamsToHttpClient(Account account) {
		// Set the account's cookies to Yi13N cookie jar
        Log.i("login", "AuctionsUtil::setLoginParamsToHttpClient - set YI13N cookie jar");
		// Only the Y and T cookies go into the tracking cookie jar; the B cookie and crumb go only
		// to the HTTP client.
		HashMap<String, String> cookiejar = new HashMap<String, String>();
        cookiejar.put("Y", account.getyCookie());
        cookiejar.put("T", account.gettCookie());
        YI13N.getInstance().setCookieJar(cookiejar);
        
        String tCookie = account.gettCookie();
		String yCookie = account.getyCookie();
		String bCookie = account.getbCookie();
		String crumb = account.getCrumb();

		// These statics are read when an AuctionHttpClient is constructed and on each request, so
		// clients built before this call carry no Cookie header.
		AuctionHttpClient.setTCookie(tCookie);
		AuctionHttpClient.setYCookie(yCookie);
		AuctionHttpClient.setBCookie(bCookie);
		AuctionHttpClient.setCrumb(crumb);
	}

	public static String getNoticTypeByCode(Context c, String statusCode) {
		if(statusCode == null) {
			return "";
		}
		if(statusCode.equals("ncc")) {
			return c.getString(R.string.notic_type_ncc);
		}
		else if(statusCode.equals("nra")) {
			return c.getString(R.string.notic_type_nra);
		}
		else if(statusCode.equals("nrr")) {
			return c.getString(R.string.notic_type_nrr);
		}
		else if(statusCode.equals("nob")) {
			return c.getString(R.string.notic_type_nob);
		}
		else if(statusCode.equals("nbi")) {
			return c.getString(R.string.notic_type_nbi);
		}
		else if(statusCode.equals("nbc")) {
			return c.getString(R.string.notic_type_nbc);
		}
		else if(statusCode.equals("nbm")) {
			return c.getString(R.string.notic_type_nbm);
		}
		else if(statusCode.equals("nwl")) {
			return c.getString(R.string.notic_type_nwl);
		}
		else if(statusCode.equals("ncn")) {
			return c.getString(R.string.notic_type_ncn);
		}
		else if(statusCode.equals("nan")) {
			return c.getString(R.string.notic_type_nan);
		}
		else if(statusCode.equals("nnw")) {
			return c.getString(R.string.notic_type_nnw);
		}
		else if(statusCode.equals("nqa")) {
			return c.getString(R.string.notic_type_nqa);
		}
		
		return "";
	}

	public static String formatAnswer(String str) {
		// replaceAll treats the pattern as a regular expression and matches case-sensitively, so
		// only uppercase <BR> becomes a newline.
		return str.replaceAll("<BR>", "\n");
	}
	
	public static float getSellerRating(Seller seller) {
		float f = 0f;
		// When both counts are zero the rating stays 0 instead of dividing 0 by 0; otherwise it is
		// the share of positives as a percentage, e.g. 9 positive and 1 negative give 90.0.
		if(seller.getRatingPos() != 0 || seller.getRatingNeg() != 0) {
			f = seller.getRatingPos() / ((float)seller.getRatingPos() + (float)seller.getRatingNeg());
			f = f * 100;
		}
		return f;
	}
	
	public static boolean isItemEnd(GoodsDetail goods) {
		long endtime = goods.getEndtime();
		
		Date currentTime = new Date();//现在的时间
		Date date = new Date(endtime * 1000);
		// True only once the current time is strictly after the end time, which is given in
		// seconds; at the exact end instant the result is still false.
		return currentTime.after(date);
		
	}
	
	//For tracking
	public static boolean trackingCategory(String yahooId, String cateid){
		// Category ids are matched as exact strings; a null or unlisted id returns false before
		// anything is recorded.
		int spaceId = 0;
		Log.i("track", " tracking id is >>>>>   " + cateid);
		if("27727".equals(cateid)){
			spaceId = SpaceId.Games;
		}
		else if("2092037988".equals(cateid)){
			spaceId = SpaceId.Mobile;
		}
		else if("24698".equals(cateid)){
			spaceId = SpaceId.Sports;
		}
		else if("20000".equals(cateid)){
			spaceId = SpaceId.Old;
		}
		else if("2092104697".equals(cateid)){
			spaceId = SpaceId.Car;
		}
		else if("26084".equals(cateid)){
			spaceId = SpaceId.Others;
		}
		else if("24198".equals(cateid)){
			spaceId = SpaceId.Live;
		}
		else if("23000".equals(cateid)){
			spaceId = SpaceId.Clothes;
		}
		else if("25464".equals(cateid)){
			spaceId = SpaceId.Toy;
		}
		else if("2092037183".equals(cateid)){
			spaceId = SpaceId.Travel;
		}
		else if("21600".equals(cateid)){
			spaceId = SpaceId.Book;
		}
		else if("42177".equals(cateid)){
			spaceId = SpaceId.Health;
		}
		else if("22896".equals(cateid)){
			spaceId = SpaceId.Office;
		}
		else if("23336".equals(cateid)){
			spaceId = SpaceId.Computer;
		}
		else if("23880".equals(cateid)){
			spaceId = SpaceId.AV;
		}
		else if("21596".equals(cateid)){
			spaceId = SpaceId.Music;
		}
		else if("23140".equals(cateid)){
			spaceId = SpaceId.Jewel;
		}
		else{
			return false;
		}

		// Each recognized category is reported to both tracking libraries with the same space id.
		Tracking.getInstance(yahooId).addTracking(spaceId, 0);
		YI13N.getInstance().logEvent(spaceId, null, new PageParams());

		return true;
	}

	public static boolean isConnect(Context context) {
		boolean state = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		Log.i("connectivity", " connectivity >>>>>>  " + cm);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {

				// A network that exists but is still connecting or disconnecting counts as not
				// connected; a missing manager or no active network also gives false.
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					state = true;
				}
			}
		}

		return state;
	}

}
