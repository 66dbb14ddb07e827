/*
 * Turns a notice status code into its localized label from string resources; the same mapping also
 * exists in AuctionsUtil.getNoticTypeByCode.
 */
package com.gt.yahoo.auctions.util;

import android.content.Context;

import com.gt.yahoo.auctions.R;

public class AuctionUtil {

	/**
	 * Matching is exact and case-sensitive; a null code or any code outside the twelve listed,
	 * such as "NCC", yields an empty string rather than an error.
	 */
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

	
}
