/*
 * Holds one guide program, filled by EpgProgramParser, which appends its url elements in document
 * order.
 */
package com.tv.epg;

import java.util.ArrayList;
import java.util.List;

/**
 * A program of the guide: its start time "HH:MM", its title, and its look-back addresses.
 */
public class EpgProgram {
	private final String time;
	private final String title;
	private final List<String> urls = new ArrayList<String>();

	public EpgProgram(String time, String title) {
		this.time = time;
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	void addUrl(String url) {
		urls.add(url);
	}

	/**
	 * Throws when index is outside the URLs added; there is no empty fallback like
	 * Channel.getChannelUrlAt's.
	 */
	public String getUrl(int index) {
		return urls.get(index);
	}
}
