/*
 * Pull-parses one EPG file into a list of programs, recording the epg element's channel attribute
 * in a static field that getChannelName reads.
 */
package com.tv.epg;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an EPG file of the form
 * {@code <epg channel="cctv1" date="2026-12-15"><program time="08:00" title="News"><url>t</url></program></epg>},
 * programs in order of their start.
 */
public class EpgProgramParser {

	/**
	 * Shared by all calls and not reset per file, so a file without an epg element leaves the
	 * previous channel in place.
	 */
	private static String channelName;

	/**
	 * The channel of the last file read.
	 */
	public static String getChannelName() {
		return channelName;
	}

	public static List<EpgProgram> readPrograms(String path) throws IOException {
		List<EpgProgram> programs = new ArrayList<EpgProgram>();
		InputStream in = new FileInputStream(path);
		try {
			XmlPullParser reader = Xml.newPullParser();
			reader.setInput(in, "UTF-8");
			// The program most recently opened; url elements attach to it, and any before the
			// first program are dropped.
			EpgProgram program = null;
			for (int event = reader.getEventType(); event != XmlPullParser.END_DOCUMENT; event = reader.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = reader.getName();
				if (tag.equals("epg")) {
					channelName = reader.getAttributeValue(null, "channel");
				} else if (tag.equals("program")) {
					program = new EpgProgram(reader.getAttributeValue(null, "time"), reader.getAttributeValue(null, "title"));
					programs.add(program);
				} else if (tag.equals("url") && program != null) {
					program.addUrl(reader.nextText());
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		return programs;
	}
}
