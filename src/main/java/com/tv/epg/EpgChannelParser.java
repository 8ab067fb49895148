/*
 * Decodes the channel list file through ChannelRepository.decodeStream and walks it with a pull
 * parser, holding the name and epgid of the current tv entry until that entry closes.
 */
package com.tv.epg;

import android.util.Xml;

import com.tv.model.ChannelRepository;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the guide's channels from the channel list file, plain or encoded as ChannelRepository
 * reads it: each tv entry with an epgid.
 */
public class EpgChannelParser {

	/**
	 * The channels with an epgid, in list order; none when the file can't be read.
	 */
	public static List<EpgChannel> readChannelList(String path) {
		List<EpgChannel> channels = new ArrayList<EpgChannel>();
		try {
			FileInputStream file = new FileInputStream(path);
			InputStream in = ChannelRepository.decodeStream(file, 50000);
			file.close();
			XmlPullParser reader = Xml.newPullParser();
			reader.setInput(in, "UTF-8");
			String name = null;
			String epgId = null;
			for (int event = reader.getEventType(); event != XmlPullParser.END_DOCUMENT; event = reader.next()) {
				String tag = reader.getName();
				// Each tv start clears both fields, so values never carry over from the previous
				// entry.
				if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase("tv")) {
					name = null;
					epgId = null;
				} else if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase("name")) {
					// nextText moves the parser to the element's end tag, so the loop's next call
					// continues after it.
					name = reader.nextText();
				} else if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase("epgid")) {
					epgId = reader.nextText();
				} else if (event == XmlPullParser.END_TAG && tag.equalsIgnoreCase("tv") && epgId != null
						&& !epgId.equals("")) {
					channels.add(new EpgChannel(epgId, name));
				}
			}
		} catch (Exception e) {
			// the zero bytes that follow the decoded list end the parse here
			e.printStackTrace();
		}
		return channels;
	}
}
