/*
 * Holds a string user id plus fourteen ints: an enable value and twelve notification codes. Each
 * int defaults to 0, and each setter stores any int as given with no range check. The twelve codes
 * share their suffixes with the boolean flags of Setting, but nothing in this class converts
 * between the two.
 */
package com.gt.yahoo.auctions.pojo;

/**
 * 
 *         set user's notify setting
 */
public class NotifySetting {
	/**
	 * yuid starts null and is the only field that is not an int.
	 */
	protected String yuid;
	/**
	 * enable is kept apart from the twelve codes, and the class does not tie its value to theirs.
	 */
	protected int enable;
	protected int ncc;
	protected int nra;
	protected int nrr;
	protected int nob;
	protected int nbi;
	protected int nbc;
	protected int nbm;
	protected int nwl;
	protected int ncn;
	protected int nan;
	protected int nnw;
	protected int nqa;
	
	public String getYuid() {
		return yuid;
	}
	public void setYuid(String yuid) {
		this.yuid = yuid;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public int getNcc() {
		return ncc;
	}
	public void setNcc(int ncc) {
		this.ncc = ncc;
	}
	public int getNra() {
		return nra;
	}
	public void setNra(int nra) {
		this.nra = nra;
	}
	public int getNrr() {
		return nrr;
	}
	public void setNrr(int nrr) {
		this.nrr = nrr;
	}
	public int getNob() {
		return nob;
	}
	public void setNob(int nob) {
		this.nob = nob;
	}
	public int getNbi() {
		return nbi;
	}
	public void setNbi(int nbi) {
		this.nbi = nbi;
	}
	public int getNbc() {
		return nbc;
	}
	public void setNbc(int nbc) {
		this.nbc = nbc;
	}
	public int getNbm() {
		return nbm;
	}
	public void setNbm(int nbm) {
		this.nbm = nbm;
	}
	public int getNwl() {
		return nwl;
	}
	public void setNwl(int nwl) {
		this.nwl = nwl;
	}
	public int getNcn() {
		return ncn;
	}
	public void setNcn(int ncn) {
		this.ncn = ncn;
	}
	public int getNan() {
		return nan;
	}
	public void setNan(int nan) {
		this.nan = nan;
	}
	public int getNnw() {
		return nnw;
	}
	public void setNnw(int nnw) {
		this.nnw = nnw;
	}
	public int getNqa() {
		return nqa;
	}
	public void setNqa(int nqa) {
		this.nqa = nqa;
	}
	/**
	 * Prints the fields in alphabetical order, with yuid last.
	 */
	@Override
	public String toString() {
		return "NotifySetting [enable=" + enable + ", nan=" + nan + ", nbc="
				+ nbc + ", nbi=" + nbi + ", nbm=" + nbm + ", ncc=" + ncc
				+ ", ncn=" + ncn + ", nnw=" + nnw + ", nob=" + nob + ", nqa="
				+ nqa + ", nra=" + nra + ", nrr=" + nrr + ", nwl=" + nwl
				+ ", yuid=" + yuid + "]";
	}
	
}
