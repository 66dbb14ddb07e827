/*
 * Annotates each overridden getter of an event record with its tag, and NotificationPager reads
 * each event element as this class.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Notification extends com.gt.yahoo.auctions.pojo.Notification {
	
	@Override
	@XmlMapping(tagPath="event_id")
	public String getEventId() {
		return eventId;
	}
	@Override
	@XmlMapping(tagPath="aid")
	public String getAid() {
		return aid;
	}
	/**
	 * create_time maps to a long. The other eight getters, sent and read included, return strings,
	 * so those values stay text rather than booleans.
	 */
	@Override
	@XmlMapping(tagPath="create_time")
	public long getCreateTime() {
		return createTime;
	}
	@Override
	@XmlMapping(tagPath="event_type")
	public String getEventType() {
		return eventType;
	}
	@Override
	@XmlMapping(tagPath="sent")
	public String getSent() {
		return sent;
	}
	@Override
	@XmlMapping(tagPath="read")
	public String getRead() {
		return read;
	}
	@Override
	@XmlMapping(tagPath="url")
	public String getUrl() {
		return url;
	}
	@Override
	@XmlMapping(tagPath="subject")
	public String getSubject() {
		return subject;
	}
	@Override
	@XmlMapping(tagPath="title")
	public String getTitle() {
		return title;
	}
}
