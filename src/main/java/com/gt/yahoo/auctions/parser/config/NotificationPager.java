/*
 * Pages over notification events. The paging getters are overridden so that total, count, start
 * and sort_mode come from attributes of event_list rather than item_list. Each event_list/event
 * child is read as a config Notification.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

public class NotificationPager extends Pager {
	
	/**
	 * Mapped at field level. The list starts empty and is replaced only by setNotificationList.
	 */
	@XmlMapping(tagPath = "event_list/event", genericType="com.gt.yahoo.auctions.parser.config.Notification", type=XmlMapping.TYPE_COLLECTION)
	private List<com.gt.yahoo.auctions.pojo.Notification> notificationList = new ArrayList<com.gt.yahoo.auctions.pojo.Notification>();
	
	/**
	 * Without these overrides, the mappings inherited from Pager would point at item_list instead
	 * of event_list.
	 */
	@Override
	@XmlMapping(tagPath="event_list", attributeName="total")
	public Integer getTotal() {
		return total;
	}
	@Override
	@XmlMapping(tagPath="event_list", attributeName="count")
	public Integer getCount() {
		return count;
	}
	@Override
	@XmlMapping(tagPath="event_list", attributeName="start")
	public Integer getStart() {
		return start;
	}
	@Override
	@XmlMapping(tagPath="event_list", attributeName="sort_mode")
	public String getSortMode() {
		return sortMode;
	}
	
	public List<com.gt.yahoo.auctions.pojo.Notification> getNotificationList() {
		return notificationList;
	}
	public void setNotificationList(
			List<com.gt.yahoo.auctions.pojo.Notification> notificationList) {
		this.notificationList = notificationList;
	}
	
}
