/*
 * Maps a notification-settings record, with yuid as a string and thirteen short tags each as an
 * int, onto inherited fields through annotated overridden getters.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class NotifySetting extends com.gt.yahoo.auctions.pojo.NotifySetting {

	@Override
	@XmlMapping(tagPath="yuid")
	public String getYuid() {
		return yuid;
	}
	/**
	 * Each int getter is named after its tag and returns the inherited field of that name. Adding
	 * a setting means adding one more getter in this pattern, backed by a field in the parent
	 * class.
	 */
	@Override
	@XmlMapping(tagPath="enable")
	public int getEnable() {
		return enable;
	}
	@Override
	@XmlMapping(tagPath="ncc")
	public int getNcc() {
		return ncc;
	}
	@Override
	@XmlMapping(tagPath="nra")
	public int getNra() {
		return nra;
	}
	@Override
	@XmlMapping(tagPath="nrr")
	public int getNrr() {
		return nrr;
	}
	@Override
	@XmlMapping(tagPath="nob")
	public int getNob() {
		return nob;
	}
	@Override
	@XmlMapping(tagPath="nbi")
	public int getNbi() {
		return nbi;
	}
	@Override
	@XmlMapping(tagPath="nbc")
	public int getNbc() {
		return nbc;
	}
	@Override
	@XmlMapping(tagPath="nbm")
	public int getNbm() {
		return nbm;
	}
	@Override
	@XmlMapping(tagPath="nwl")
	public int getNwl() {
		return nwl;
	}
	@Override
	@XmlMapping(tagPath="ncn")
	public int getNcn() {
		return ncn;
	}
	@Override
	@XmlMapping(tagPath="nan")
	public int getNan() {
		return nan;
	}
	@Override
	@XmlMapping(tagPath="nnw")
	public int getNnw() {
		return nnw;
	}
	@Override
	@XmlMapping(tagPath="nqa")
	public int getNqa() {
		return nqa;
	}
	
}
