/*
 * Holds twelve notification on/off flags as private booleans with is-getters and setters, so a new
 * Setting has every flag false. Unlike NotifySetting, it carries no user id or enable value. It
 * has no toString, equals or hashCode, so instances compare by identity.
 */
package com.gt.yahoo.auctions.pojo;

/**
 *         set user's notify setting
 */
public class Setting {
	/**
	 * Each flag's suffix matches one int code of NotifySetting, but no method here converts
	 * between them.
	 */
	private boolean notiNCC;
	private boolean notiNRA;
	private boolean notiNRR;
	private boolean notiNOB;
	private boolean notiNBI;
	private boolean notiNBC;
	private boolean notiNBM;
	private boolean notiNWL;
	private boolean notiNCN;
	private boolean notiNAN;
	private boolean notiNNW;
	private boolean notiNQA;

	/**
	 * The is prefix on a boolean getter gives the JavaBeans property name notiNCC, and the same
	 * holds for each flag.
	 */
	public boolean isNotiNCC() {
		return notiNCC;
	}
	public void setNotiNCC(boolean notiNCC) {
		this.notiNCC = notiNCC;
	}
	public boolean isNotiNRA() {
		return notiNRA;
	}
	public void setNotiNRA(boolean notiNRA) {
		this.notiNRA = notiNRA;
	}
	public boolean isNotiNRR() {
		return notiNRR;
	}
	public void setNotiNRR(boolean notiNRR) {
		this.notiNRR = notiNRR;
	}
	public boolean isNotiNOB() {
		return notiNOB;
	}
	public void setNotiNOB(boolean notiNOB) {
		this.notiNOB = notiNOB;
	}
	public boolean isNotiNBI() {
		return notiNBI;
	}
	public void setNotiNBI(boolean notiNBI) {
		this.notiNBI = notiNBI;
	}
	public boolean isNotiNBC() {
		return notiNBC;
	}
	public void setNotiNBC(boolean notiNBC) {
		this.notiNBC = notiNBC;
	}
	public boolean isNotiNBM() {
		return notiNBM;
	}
	public void setNotiNBM(boolean notiNBM) {
		this.notiNBM = notiNBM;
	}
	public boolean isNotiNWL() {
		return notiNWL;
	}
	public void setNotiNWL(boolean notiNWL) {
		this.notiNWL = notiNWL;
	}
	public boolean isNotiNCN() {
		return notiNCN;
	}
	public void setNotiNCN(boolean notiNCN) {
		this.notiNCN = notiNCN;
	}
	public boolean isNotiNAN() {
		return notiNAN;
	}
	public void setNotiNAN(boolean notiNAN) {
		this.notiNAN = notiNAN;
	}
	public boolean isNotiNNW() {
		return notiNNW;
	}
	public void setNotiNNW(boolean notiNNW) {
		this.notiNNW = notiNNW;
	}
	public boolean isNotiNQA() {
		return notiNQA;
	}
	public void setNotiNQA(boolean notiNQA) {
		this.notiNQA = notiNQA;
	}
}
