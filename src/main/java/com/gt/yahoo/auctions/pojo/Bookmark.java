/*
 * Holds one saved search as nine strings: a title, a URL and the search filters. toString,
 * hashCode and equals each cover all nine fields, so two bookmarks match only when all nine agree.
 * isEmpty judges emptiness from the title alone.
 */
package com.gt.yahoo.auctions.pojo;

public class Bookmark {

	protected String title;
	protected String url;
	protected String srv;
	protected String cateid;
	protected String pattern;
	protected String attribute;
	protected String masprice;
	protected String minprice;
	protected String uloc0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSrv() {
		return srv;
	}

	public void setSrv(String srv) {
		this.srv = srv;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getMasprice() {
		return masprice;
	}

	public void setMasprice(String masprice) {
		this.masprice = masprice;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getUloc0() {
		return uloc0;
	}

	public void setUloc0(String uloc0) {
		this.uloc0 = uloc0;
	}

	/**
	 * Lists the fields alphabetically rather than in declaration order; null fields print as null.
	 */
	@Override
	public String toString() {
		return "Bookmark [attribute=" + attribute + ", cateid=" + cateid
				+ ", masprice=" + masprice + ", minprice=" + minprice
				+ ", pattern=" + pattern + ", srv=" + srv + ", title=" + title
				+ ", uloc0=" + uloc0 + ", url=" + url + "]";
	}

	/**
	 * Folds the nine fields in a fixed order with multiplier 31, and a null field adds 0. Int
	 * arithmetic wraps, so an all-null bookmark hashes to 31^9 wrapped to an int, which is
	 * -196513505. Keep this field set in step with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attribute == null) ? 0 : attribute.hashCode());
		result = prime * result + ((cateid == null) ? 0 : cateid.hashCode());
		result = prime * result
				+ ((masprice == null) ? 0 : masprice.hashCode());
		result = prime * result
				+ ((minprice == null) ? 0 : minprice.hashCode());
		result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
		result = prime * result + ((srv == null) ? 0 : srv.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((uloc0 == null) ? 0 : uloc0.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Fields compare with String.equals, and a null field matches only a null field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class rather than using instanceof, so a subclass instance never
		// equals a plain Bookmark even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		Bookmark other = (Bookmark) obj;
		if (attribute == null) {
			if (other.attribute != null)
				return false;
		} else if (!attribute.equals(other.attribute))
			return false;
		if (cateid == null) {
			if (other.cateid != null)
				return false;
		} else if (!cateid.equals(other.cateid))
			return false;
		if (masprice == null) {
			if (other.masprice != null)
				return false;
		} else if (!masprice.equals(other.masprice))
			return false;
		if (minprice == null) {
			if (other.minprice != null)
				return false;
		} else if (!minprice.equals(other.minprice))
			return false;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		if (srv == null) {
			if (other.srv != null)
				return false;
		} else if (!srv.equals(other.srv))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (uloc0 == null) {
			if (other.uloc0 != null)
				return false;
		} else if (!uloc0.equals(other.uloc0))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		// Reached only after all nine fields have matched.
		return true;
	}
	
	/**
	 * True when title is null or the empty string. A title of one space counts as non-empty, and
	 * url and the filters are never consulted.
	 */
	public boolean isEmpty() {
		return this.title == null || "".equals(this.title);
	}
}
