/*
 * Immutable pair of names for a guide channel, built by EpgChannelParser.
 */
package com.tv.epg;

/**
 * A channel of the guide: the name the EPG host knows it by (the list's epgid) and the name it
 * shows.
 */
public class EpgChannel {
	private final String name;
	private final String displayName;

	public EpgChannel(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	/**
	 * May be null when the list entry had no name element.
	 */
	public String getDisplayName() {
		return displayName;
	}
}
