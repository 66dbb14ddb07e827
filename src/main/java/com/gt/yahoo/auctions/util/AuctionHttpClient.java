/*
 * Wraps the base HTTP client for auction requests. Each instance sets fixed request headers when
 * it is constructed, and adds a Cookie header only if all three login cookies are present at that
 * moment. Every get or post first fills in the default query parameters and the crumb. Cookies and
 * crumb live in static fields shared by all instances and are filled by
 * AuctionsUtil.setLoginParamsToHttpClient, so they must be set before a client is constructed for
 * the Cookie header to appear. getCookies runs a GET and returns the raw Set-Cookie values.
 */
package com.gt.yahoo.auctions.util;

import android.content.Context;
import android.os.Build;

import com.gt.common.Log;
import com.gt.http.ConnectionException;
import com.gt.http.GTHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public class AuctionHttpClient extends GTHttpClient {

	/**
	 * Per-instance defaults, added to a request only when the caller has not already set a
	 * parameter of the same name.
	 */
	private Map<String, String> defaultParams = new HashMap<String, String>();
	/**
	 * Static, so one login state is shared by every client; each stays null until its setter is
	 * called.
	 */
	private static String yCookie;
	private static String tCookie;
	private static String bCookie;
	private static String crumb;

	public AuctionHttpClient(String url, Context context) {
		super(url, context);
		addHeaders();
		initDefaultParams();
	}

	public static void setYCookie(String cookie) {
		yCookie = cookie;
	}

	public static void setTCookie(String cookie) {
		tCookie = cookie;
	}

	public static void setBCookie(String cookie) {
		bCookie = cookie;
	}

	public static void setCrumb(String crumbValue) {
		crumb = crumbValue;
	}

	public static String getyCookie() {
		return yCookie;
	}

	public static String gettCookie() {
		return tCookie;
	}

	public static String getbCookie() {
		return bCookie;
	}

	private void initDefaultParams() {
		defaultParams.put("format", "xml");
		defaultParams.put("is", "s2");
	}

	private void addHeaders() {
		String model = "Product Model " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
		String ua = "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.10) Gecko/20100914 Firefox/3.6.10";
		Log.i(AuctionHttpClient.class.getSimpleName(), ua);
		addHeader("User-Agent", ua);
		addHeader("model", model);
		addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		addHeader("Accept-Encoding", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4");
		addHeader("Cache-Control", "max-age=0");
		addHeader("Connection:keep", "keep-alive");

		// Checked only on this constructor path, so setting cookies later does not affect clients
		// already built; if any of the three is null, no Cookie header is sent.
		if (yCookie != null && tCookie != null && bCookie != null) {
			addHeader("Cookie", "Y=" + yCookie + ";T=" + tCookie + ";B=" + bCookie + ";".trim());
		}
	}

	@Override
	public void get(String filePath) throws ConnectionException {
		// Defaults and crumb have to be in params before the base class builds and sends the
		// request.
		checkNAddDefaultParam();
		super.get(filePath);
	}

	@Override
	public void post(String filePath) throws ConnectionException {
		checkNAddDefaultParam();
		super.post(filePath);
	}

	private void checkNAddDefaultParam() {
		List<String> nameList = new ArrayList<String>();
		// params is the inherited parameter list; collecting its names first lets caller values
		// win, e.g. an explicit format parameter keeps its value and only is=s2 is added.
		for (NameValuePair pair : params) {
			String name = pair.getName();
			nameList.add(name);
		}

		Set<String> keySet = defaultParams.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			if (!nameList.contains(key)) {
				addParam(key, defaultParams.get(key));
			}
		}

		Log.i("param", "crumb >>> " + crumb);
		// The crumb is added on every call while it is non-null, without the name check applied to
		// the defaults.
		if (crumb != null) {
			addParam(".crumb", crumb);
		}
	}

	public String getCookies() throws ConnectionException {
		try {
			HttpResponse response = startGetConnection();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new ConnectionException();
			}

			StringBuffer output = new StringBuffer();
			
			// Each non-null Set-Cookie value is followed by a comma, so headers a=1 and b=2 give
			// "a=1,b=2," and a response with no such headers gives an empty string.
			Header[] headers = response.getHeaders("Set-Cookie");
			for (int i = 0; i < headers.length; i++) {
				Header h = headers[i];
				if (h != null) {
					String header = h.getValue();

					output.append(header);
					output.append(",");
				}
			}

			return output.toString();

		} catch (Exception e) {
			throw new ConnectionException();
		} finally {
			closeHttpClient();
		}

	}

}
