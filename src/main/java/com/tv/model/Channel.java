/*
 * Mutable record of one channel, filled through its setters and add methods; sources and URLs grow
 * in the order they are added.
 */
package com.tv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the list: number, name, id, the '|'-separated ids of its categories, its epg id,
 * and its sources with their URLs.
 */
public class Channel {

	/**
	 * channelNum, channelName and epgID start as null, unlike channelId and cateID, which start
	 * empty.
	 */
	private String channelNum;
	private String channelName;
	private String channelId = "";
	private String cateID = "";
	private String epgID;
	/**
	 * sources and channelUrls are separate lists; nothing here ties an index in one to the same
	 * index in the other.
	 */
	private List<String> sources = new ArrayList<String>();
	private List<String> channelUrls = new ArrayList<String>();

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * "" for a channel listed in no category.
	 */
	public String getCateID() {
		return cateID;
	}

	public void setCateID(String cateID) {
		this.cateID = cateID;
	}

	public void setEpgID(String epgID) {
		this.epgID = epgID;
	}

	public void addSource(String source) {
		sources.add(source);
	}

	public void addChannelUrl(String url) {
		channelUrls.add(url);
	}

	/**
	 * Returns the live list, so changes by the caller show in the channel.
	 */
	public List<String> getChannelUrls() {
		return channelUrls;
	}

	/**
	 * "" when the channel has no URL at that index.
	 */
	public String getChannelUrlAt(int index) {
		// Example: with two URLs, index 2 or -1 gives "" rather than throwing.
		if (index < 0 || index >= channelUrls.size()) {
			return "";
		}
		return channelUrls.get(index);
	}
}
