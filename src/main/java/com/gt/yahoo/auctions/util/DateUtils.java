/*
 * Formats an epoch time given in milliseconds with a caller-supplied SimpleDateFormat pattern.
 */
package com.gt.yahoo.auctions.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**************************************************
	 * Parse date by long to date format style.
	 *************************************************/
	public static String parseDateStringByDateLong(long dl, String formate) {
		String ds = "";
		try {
			Date d = new Date(dl);
			SimpleDateFormat sdf = new SimpleDateFormat(formate);
			ds = sdf.format(d);
		} catch (Exception r) {
			r.printStackTrace();
		}
		return ds;
	}

}
