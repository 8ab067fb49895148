/*
 * Holds the app's channel and category data in static state and fills it from files: channel and
 * category XML, optionally in a 16-byte-header XOR-encoded form unwrapped by decodeStream, user
 * lists in text or XML form from two Diytvlist folders, favorites, and a preferences prefix.
 * loadCategoryXml rebuilds categories with a leading all-channels entry, and loadChannelXml
 * replaces allChannels and rebuilds the per-category map channelsByCategory. The diy loaders then
 * append categories and map entries. Because loadChannelXml clears the map, it has to run before
 * the diy loaders or their lists are lost. getChannels turns a category position into a channel
 * list, building the favorite and local lists on demand.
 */
package com.tv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * All state is static and shared by every caller, and the loaders replace or mutate it in place,
 * so callers see the result of whichever load ran last.
 */
public class ChannelRepository {
        /**
         * Currently playing channel
         */
        private static Channel currentChannel = null;
        /**
         * Values taken from the tvlist element's attributes: loadChannelListSimple stores label
         * (an empty string when absent) and isHide, and loadChannelXml stores autoDetect.
         */
        private static String listLabel = "", listHideFlag = "",
                        autoDetectFlag = "";
	/**
	 * All channels
	 */
	private static List<Channel> allChannels = null;

	/**
	 * Channel categories
	 */
	private static List<Category> categories = new ArrayList<Category>();
	/**
	 * Channels by category id
	 */
	private static HashMap<String, List<Channel>> channelsByCategory = new HashMap<String, List<Channel>>();
	/**
	 * Local channels
	 */
	private static List<Channel> localChannels = null;
	/**
	 * Channel id prefix used to pick the local channels
	 */
	private static String address = null;
	/**
	 * Position of the current channel in the channel list
	 */
	private static int currentIndex = 0;
	/**
	 * Position of the selected category in the category list
	 */
	private static int selectedCategoryIndex = 0;
        /**
         * Count of diy categories registered, numbered diy1 to diyN; buildFavoriteChannels walks
         * exactly that range. loadDiyTvLists resets it to zero, while loadDiyLists only adds to
         * it.
         */
        static int diyCount=0;
        /**
         * Reads the whole stream. If the first 12 bytes are 0..11 the data is
         * encoded: bytes 12-15 hold the size and the rest is XOR-ed with 0x6c.
         */
        public static InputStream decodeStream(InputStream inputStream, int bufferSize)
        {
                // Works in two reads: first exactly 16 header bytes, then the body in 1024-byte
                // chunks into a growing array. The input stream is left open for the caller to
                // close. Returns null when fewer than 16 bytes can be read or the header read
                // fails.
                InputStream newInputStream = null;
                byte[] buffer = new byte[16];
                int totalLength = 0;
                // Loops because read may return fewer bytes than asked; each pass asks only for
                // the part of the 16 bytes still missing.
                do {
                        int readLength = 0;
                        try {
                                readLength = inputStream.read(buffer, totalLength, buffer.length - totalLength);
                        } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                        }
                        // A stream shorter than 16 bytes ends here with null, so callers treat
                        // such files as unreadable.
                        if (readLength == -1) {
                                return null;
                        }
                        totalLength += readLength;
                } while (totalLength != 16);
                boolean needDecode = true;
                // The data counts as encoded only when byte j equals j for every j from 0 to 11;
                // any mismatch means plain data.
                for (int j = 0; j < 12; j++) {
                        if (((buffer[j]) & 0xFF) != j) {
                                needDecode = false;
                                break;
                        }
                }
                byte[] buffer2;
                if (needDecode) {

                        // Big-endian size from bytes 12 to 15, built as a long so a top byte of
                        // 0x80 or more does not turn negative; for example bytes 00 00 07 D0 give
                        // 2000.
                        long declaredSize = (((long) (buffer[12] & 0xFF) << 24)
                                        | ((buffer[13] & 0xFF) << 16)
                                        | ((buffer[14] & 0xFF) << 8) | ((buffer[15] & 0xFF)));
                        int remaining = 0;
                        try {
                                remaining = inputStream.available();
                        } catch (IOException e) {
                                remaining = 0;
                        }
                        // the declared size is only used when the stream can hold it;
                        // otherwise the buffer grows while reading
                        if (declaredSize <= remaining && declaredSize <= Integer.MAX_VALUE - 1028) {
                                // With a declared size of 2000 and at least 2000 bytes still
                                // available, the buffer becomes 3028 bytes.
                                bufferSize = (int) declaredSize + 1028;
                        }
                        Log.i("tag", "ldh :buffer1.size " + bufferSize);
                        buffer2 = new byte[bufferSize];
                        // Encoded data starts with nothing kept: the 16 header bytes are dropped
                        // and never XOR-ed.
                        totalLength = 0;
                } else {
                        buffer2 = new byte[bufferSize];
                        // Plain data keeps the 16 header bytes as the start of the content, and
                        // totalLength stays 16 so the body is appended after them.
                        for (int j = 0; j < 16; j++) {
                                buffer2[j] = buffer[j];
                        }
                }
                do {
                        int readLength = 0;
                        try {
                                // Each read asks for up to 1024 bytes; the growth check below
                                // keeps at least 1024 free bytes before the next read.
                                readLength = inputStream.read(buffer2, totalLength, 1024);
                        } catch (IOException e) {
                                e.printStackTrace();
                                readLength = -1;
                        }
                        // End of stream, or a read error mapped to -1, finishes the loop: encoded
                        // bytes are XOR-ed back in place and only the filled part is wrapped, so
                        // the stream length is totalLength, not the array size.
                        if (readLength == -1) {
                                if (needDecode) {
                                        for (int i = 0; i < totalLength; i++) {
                                                buffer2[i] ^= 0x6c;
                                        }
                                }
                                newInputStream = new ByteArrayInputStream(buffer2, 0, totalLength);
                                break;
                        } else {
                                totalLength += readLength;
                        }

                        // Doubles the array whenever fewer than 1024 bytes are free, copying the
                        // filled part; for example a 3028-byte array holding 2048 bytes has 980
                        // free and grows to 6056.
                        if (bufferSize - totalLength < 1024) {
                                bufferSize *= 2;
                                byte[] bufferNew = new byte[bufferSize];
                                for (int i = 0; i < totalLength; i++) {
                                        bufferNew[i] = buffer2[i];

                                }
                                buffer2 = bufferNew;
                        }

                } while (true);

                return newInputStream;
        }
        /**
	 * Returns the channel list of the category at the given index
	 * 
	 * @param index
	 *          category index
	 * @return
	 */
	
        public static List<Channel> getChannels(int index, Context context) {
                // Picks the list by the category's id or name. Id 9999 is the synthetic
                // all-channels entry; localProgram and favorlist are built from allChannels; any
                // other category is looked up in channelsByCategory by id. Returns null when no
                // categories are loaded or the id has no map entry.
                List<Channel> channels = null;
                Category categoryObject;

                if (categories.size() == 0) {
                        return null;
                }
                // An index past the end falls back to the first category instead of failing.
                if (index >= categories.size()) {
                        index = 0;
                }
                categoryObject = categories.get(index);
                if (categoryObject.getId().equals("9999")) {
                        channels = allChannels;
                } else if (categoryObject.getName().equals("localProgram")) {
                        // The cached local list is reused only when it exists and the stored
                        // address prefix is non-empty; otherwise it is rebuilt from preferences on
                        // every call.
                        if (localChannels != null && address != null && !address.equals("")) {

                        } else {
                                localChannels = loadLocalChannels(context);
                        }
                        channels = localChannels;
                } else if (categories.get(index).getName().equals("favorlist")) {
                        // Favorites are rebuilt on each call, so the list reflects whatever
                        // getFavoriteCodes returns at that moment.
                        channels = buildFavoriteChannels(context);
                } else {
                        channels = channelsByCategory.get(categories.get(index).getId());
                }
                return channels;
        }

	/**
	 * Sets the currently playing channel
	 * 
	 * @param channel
	 */
	public static void setCurrentChannel(Channel channel) {
		currentChannel = channel;
	}
         public static void saveOnlineCache(byte[] buffer,Context context)
        {
                // Applies the same 12-byte marker test as decodeStream but does not read the size
                // field. Encoded input loses its whole 16-byte header and the rest is XOR-ed;
                // plain input is copied unchanged.
                boolean needDecode = true;
                for (int j = 0; j < 12; j++) {
                        if (((buffer[j]) & 0xFF) != j) {
                        needDecode = false;
                                break;
                        }
                }
                byte[] data = null;
                if(needDecode){
                        // Example: a 116-byte encoded buffer yields 100 data bytes.
                        data = new byte[buffer.length - 16];
                        for(int i = 16;i<buffer.length;i++){
                                data[i-16] = buffer[i];
                        }
                }else {
                        data = new byte[buffer.length];
                        for(int i = 0;i<buffer.length;i++){
                                data[i] = buffer[i];
                        }
                }
                if (needDecode) {
                        for (int i = 0; i < data.length; i++) {
                                data[i] ^= 0x6c;
                        }
                }
                FileOutputStream output = null;
                try {
                        // The result always goes to onlineTemp.html in the app cache directory,
                        // replacing any earlier file; failures are only logged.
                        output = new FileOutputStream(context.getCacheDir()+"/onlineTemp.html");
                        output.write(data);
                        output.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        public static List<Channel> loadChannelXml(String path, int tvlistStart) throws IOException {
                // Returns null when the file is missing or shorter than a header. Otherwise it
                // parses tv entries into a new list and, as side effects, replaces allChannels,
                // rebuilds channelsByCategory and sets autoDetectFlag.
                List<Channel> list = null;
                InputStream in = null;
                File f = new File(path);
                if (!f.exists())
                        return list;
                Log.i("ReadXML ANA", "readmenuXML");
                in = new FileInputStream(path);
                // 50000 is only the starting buffer size; decodeStream grows it as needed.
                InputStream newInputStream = decodeStream(in,50000);
                if (newInputStream==null) {
                        in.close();
                        return list;
                }
                // decodeStream has already copied the file into memory, so the file can be closed
                // before parsing.
                in.close();
                XmlPullParser reader = Xml.newPullParser();
                List<Channel> localChannel_temp = new ArrayList<Channel>();
                boolean status_ok=false;
                try {
                        System.out.println("readTvLilstXML");
                        reader.setInput(newInputStream, "UTF-8");
                        int eventCode = reader.getEventType();
                        // Generated channel ids start at 1000 and count up for tv entries that
                        // carry no channelid.
                        int sn = 1000;
                        Channel channel = null;
                        // Clearing here also drops any diy lists already stored under diyN keys,
                        // so diy loading must come after this method.
                        channelsByCategory.clear();
                        // Parse until the end of the document
                        while (eventCode != XmlPullParser.END_DOCUMENT) {
                                switch (eventCode) {
                                case XmlPullParser.START_DOCUMENT:
                                        break;
                                case XmlPullParser.START_TAG:
                                        String tagName = reader.getName();
                                        if (tagName.equalsIgnoreCase("tvlist")) {
                                                autoDetectFlag = reader.getAttributeValue("", "autoDetect");
                                        }
                                        else if(tagName.equalsIgnoreCase("status")){
                                                // OR-ing keeps the flag set once any status element
                                                // reads ok, whatever later status elements say.
                                                status_ok=reader.nextText().equalsIgnoreCase("ok") || status_ok;
                                        }
                                        else if (tagName.equalsIgnoreCase("tv")) {
                                                // The id starts empty so the closing-tag step can
                                                // tell whether a channelid element was seen.
                                                channel = new Channel();
                                                channel.setChannelId("");
                                        }else if(channel!=null){
                                                if (tagName.equalsIgnoreCase("name")) {
                                                        String value=reader.nextText();
                                                        // The number is set when the name is read: the count
                                                        // of channels already accepted, plus tvlistStart,
                                                        // plus one, zero-padded to four digits. With
                                                        // tvlistStart 0 the first accepted channel is 0001.
                                                        // A rejected entry does not raise the count, so the
                                                        // next entry gets the same number.
                                                        channel.setChannelNum(String.format("%04d", localChannel_temp.size()+(tvlistStart)+ 1));
                                                        channel.setChannelName(value);
                                                } else if (tagName.equalsIgnoreCase("channelid")) {
                                                        channel.setChannelId(reader.nextText());
                                                } else if (tagName.equalsIgnoreCase("url")) {
                                                        // Each url entry adds one source label, an empty
                                                        // string when the tvsource attribute is absent,
                                                        // before its address is read.
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }

                                                        String url = reader.nextText();

                                                        if(url.startsWith("onlinediy://letv")){
                                                                if(DeviceInfo.getSdkVersion()>17){
                                                                }else {
                                                                        channel.addChannelUrl(url);
                                                                }
                                                        }else {
                                                                channel.addChannelUrl(url);
                                                        }
                                                        
                                                } else if (tagName.equalsIgnoreCase("urlrefer")) {
                                                        // urlrefer entries get the same source-label and SDK
                                                        // handling as url entries.
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }
                                                        String url = reader.nextText();

                                                        if(url.startsWith("onlinediy://letv")){
                                                                if(DeviceInfo.getSdkVersion()>17){
                                                                }else {
                                                                        channel.addChannelUrl(url);
                                                                }
                                                        }else {
                                                                channel.addChannelUrl(url);
                                                        }
                                                } else if (tagName.equalsIgnoreCase("urllink")) {
                                                        // urllink entries follow the same rules as url and
                                                        // urlrefer.
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }
                                                        
                                                        String url = reader.nextText();
                                                        if(url.startsWith("onlinediy://letv")){
                                                                if(DeviceInfo.getSdkVersion()>17){
                                                                }else {
                                                                        channel.addChannelUrl(url);
                                                                }
                                                        }else {
                                                                channel.addChannelUrl(url);
                                                        }
                                                } else if (tagName.equalsIgnoreCase("cateid")) {
                                                        // cateid may hold several category ids separated by
                                                        // |; it is split when the channel closes.
                                                        channel.setCateID(reader.nextText());
                                                }else if(tagName.equalsIgnoreCase("epgid")){
                                                        channel.setEpgID(reader.nextText());
                                                }
                                        }
                                        break;
                                case XmlPullParser.END_TAG:
                                        tagName = reader.getName();
                                        // A channel is finished at its closing tv tag. It gets a
                                        // generated id if none was given, and it is kept only if
                                        // its name is non-empty and its first address is
                                        // non-empty.
                                        if (tagName.equalsIgnoreCase("tv")&&channel!=null) {
                                                if(channel.getChannelId().equals(""))
                                                {
                                                        channel.setChannelId(String.format("%d", sn));
                                                        sn++;
                                                }
                                                boolean success=channel.getChannelName()!=null&&!channel.getChannelName().equals("");
                                                if(channel.getChannelUrlAt(0).equals("")){
                                                        success=false;
                                                }
                                                if(success){
                                                        localChannel_temp.add(channel);
                                                        // The channel is filed under every id in cateid; for
                                                        // example 3|7 puts the same Channel object in the
                                                        // lists for 3 and for 7.
                                                        String[] cateIDs = channel.getCateID().split("\\|");
                                                        for (int j = 0; j < cateIDs.length; j++) {
                                                                String cateid = cateIDs[j];
                                                                List<Channel> subList = channelsByCategory.get(cateid);
                                                                if (null == subList || subList.size() == 0) {
                                                                        subList = new ArrayList<Channel>();
                                                                        subList.add(channel);
                                                                        channelsByCategory.put(cateid, subList);
                                                                } else {
                                                                        subList.add(channel);
                                                                        channelsByCategory.put(cateid, subList);
                                                                }
                                                        }
                                                }
                                                // Resetting channel makes stray child tags between
                                                // tv elements be ignored.
                                                channel = null;
                                        }
                                        break;
                                default:
                                        break;
                                }           
                                eventCode = reader.next();
                        }
                } catch (Exception ex) {
                        Log.i("ReadXML ANA", "read TVList Exception");
                        ex.printStackTrace();
                }
                // allChannels is replaced even when the status check fails, so getChannels and the
                // favorite and local lists still see the parsed channels.
                allChannels = localChannel_temp;
                Log.i("ReadXML", "list.size=" + localChannel_temp.size());

                // Without an ok status the caller gets an empty list rather than null.
                if (status_ok) {
                        list = localChannel_temp;
                } else {
                        list = new ArrayList<Channel>();
                }

                return list;
        }
        public static List<Category> loadCategoryXml(String url,
                        String selectedCategory) throws IOException {
                // Returns null if the file is missing or unreadable, before categories is touched.
                // Otherwise it clears categories and rebuilds it from catogary elements, always
                // starting with a synthetic entry of id 9999 that getChannels maps to all
                // channels.
                List<Category> list = null;
                InputStream in = null;
                File f = new File(url);
                if (!f.exists())
                        return list;
                in = new FileInputStream(url);
                InputStream newInputStream = decodeStream(in,50000);
                if (newInputStream==null) {
                        in.close();
                        return list;
                }
                in.close();
                XmlPullParser reader = Xml.newPullParser();
                list = new LinkedList<Category>();
                categories.clear();
                Category c = new Category();
                c.setId("9999");
                c.setName("全部频道");
                list.add(c);
                try {
                        reader.setInput(newInputStream, "UTF-8");
                        int eventCode = reader.getEventType();
                        Category category = null;
                        
                        while (eventCode != XmlPullParser.END_DOCUMENT) {
                                switch (eventCode) {
                                case XmlPullParser.START_DOCUMENT:
                                        break;
                                case XmlPullParser.START_TAG:
                                        String tagName = reader.getName();
                                        // The outer catogarylist tag needs no action; each
                                        // catogary element starts a new category with an empty id.
                                        if (tagName.equalsIgnoreCase("catogarylist")) {
                                        } else if (null != list
                                                        && tagName.equalsIgnoreCase("catogary")) {
                                                category = new Category();
                                                category.setId("");
                                        } else if (category != null) {
                                                if (tagName.equalsIgnoreCase("id")) {
                                                        String temp = reader.nextText();
                                                        category.setId(temp);
                                                        // The selected position is the list size at the
                                                        // moment the id is read, which counts the synthetic
                                                        // first entry, so the first parsed category gets
                                                        // index 1.
                                                        if(temp.equals(selectedCategory)){
                                                                selectedCategoryIndex = list.size();
                                                        }
                                                } else if (tagName.equalsIgnoreCase("name")) {
                                                        String value=reader.nextText();
                                                        category.setName(value);
                                                }
                                        }
                                        break;
                                case XmlPullParser.END_TAG:
                                        tagName = reader.getName();
                                        if (tagName.equalsIgnoreCase("catogary")&&category!=null) {
                                                // Categories named lookback are never listed.
                                                if(!category.getName().equals("lookback")){
                                                        list.add(category);
                                                }
                                                category = null;
                                        }
                                        break;
                                }
                                eventCode = reader.next();
                        }
                } catch (Exception ex) {
                        System.out.println("readepgListXML Exception");
                        ex.printStackTrace();
                }
                if(list!=null){
                        // categories receives the same entries as the returned list; lookback
                        // entries were already left out above, so this filter repeats that rule.
                        for(int i=0;i<list.size();i++){
                                if(!list.get(i).getName().equals("lookback")){
                                        categories.add(list.get(i));
                                }
                        }
                }
                return list;
        }

        /**
	 * Builds the favorite channel list
	 * 
	 * @param context
	 * @return
	 */
	private static List<Channel> buildFavoriteChannels(Context context) {
		// Output follows the order of the favorite codes, not channel order. Each code adds at
		// most one channel from allChannels: the first one with that id.
		List<Channel> result = new ArrayList<Channel>();
		List<String> favorCode = FavoriteManager.getFavoriteCodes(context);
		for (int i = 0; i < favorCode.size(); i++) {
			// Requires allChannels to be non-null, so loadChannelXml must have run first.
			for (int j = 0; j < allChannels.size(); j++) {
				if (favorCode.get(i).equals(allChannels.get(j).getChannelId())) {
					result.add(allChannels.get(j));
					break;
				}
			}
		}
                // Codes are then matched again in every list from diy1 to diyN, so a code that
                // matches in the main list and in diy lists is added once per list.
                for(int k = 0; k<diyCount; k++){
                    List<Channel> diyChannelList = channelsByCategory.get("diy" + (k+1));
                    if(null == diyChannelList || diyChannelList.size() == 0)
                        continue;
                    
                    for (int i = 0; i < favorCode.size(); i++) {
                            for (int j = 0; j < diyChannelList.size(); j++) {
                                    if (favorCode.get(i).equals(diyChannelList.get(j).getChannelId())) {
                                            result.add(diyChannelList.get(j));
                                            break;
                                    }
                            }
                    }
                }
		return result;
	}
        public static List<Channel> loadChannelListSimple(String path, int tvlistStart) throws IOException {
                // Parses a tv list like loadChannelXml, but with no status check, no cateid or
                // epgid, no SDK filter, and no change to allChannels or channelsByCategory. It
                // returns the list and records the tvlist label and isHide attributes. Returns
                // null when the file is missing or unreadable, and an empty list when no entry
                // qualifies.
                List<Channel> list = null;
                InputStream in = null;
                File f = new File(path);
                if (!f.exists())
                        return list;
                Log.i("ReadXML ANA", "readmenuXML");
                in = new FileInputStream(path);
                InputStream newInputStream = decodeStream(in,50000);
                if (newInputStream==null) {
                        in.close();
                        return list;
                }
                in.close();
                XmlPullParser reader = Xml.newPullParser();
                list = new ArrayList<Channel>();
                try {
                        System.out.println("readTvLilstXML");
                        reader.setInput(newInputStream, "UTF-8");
                        int eventCode = reader.getEventType();
                        int sn = 1000;
                        Channel channel = null;
                        // Parse until the end of the document
                        while (eventCode != XmlPullParser.END_DOCUMENT) {
                                switch (eventCode) {
                                case XmlPullParser.START_DOCUMENT:
                                        break;
                                case XmlPullParser.START_TAG:
                                        String tagName = reader.getName();
                                        if (tagName.equalsIgnoreCase("tvlist")) {
                                                // loadDiyTvLists reads listLabel right after this
                                                // call to name the new category, so each parse
                                                // overwrites it. A missing label becomes an empty
                                                // string.
                                                listLabel = reader.getAttributeValue("", "label");
                                                listHideFlag = reader.getAttributeValue("", "isHide");
                                                if(listLabel==null){
                                                        listLabel = "";
                                                }
                                        }
                                        else if (tagName.equalsIgnoreCase("tv")) {
                                                channel = new Channel();
                                                channel.setChannelId("");
                                        }else if(channel!=null){
                                                if (tagName.equalsIgnoreCase("name")) {
                                                        String value=reader.nextText();
                                                        // Same numbering as loadChannelXml: accepted count
                                                        // plus tvlistStart plus one; with tvlistStart 2000
                                                        // the first channel is 2001.
                                                        channel.setChannelNum(String.format("%04d", list.size()+(tvlistStart)+ 1));
                                                        channel.setChannelName(value);
                                                } else if (tagName.equalsIgnoreCase("channelid")) {
                                                        channel.setChannelId(reader.nextText());
                                                } else if (tagName.equalsIgnoreCase("url")) {
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }
                                                        
                                                        String url = reader.nextText();

                                                        channel.addChannelUrl(url);
                                                } else if (tagName.equalsIgnoreCase("urlrefer")) {
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }
                                                        String url = reader.nextText();
                                                        channel.addChannelUrl(url);
                                                } else if (tagName.equalsIgnoreCase("urllink")) {
                                                        String tvsource = reader.getAttributeValue("", "tvsource");
                                                        if(tvsource==null){
                                                                channel.addSource("");
                                                        }else {
                                                                channel.addSource(tvsource);
                                                        }
                                                        
                                                        String url = reader.nextText();
                                                        channel.addChannelUrl(url);
                                                } 
                                        }
                                        break;
                                case XmlPullParser.END_TAG:
                                        tagName = reader.getName();
                                        // Same acceptance rule as loadChannelXml: a generated id
                                        // from 1000 up when none was given, and a non-empty name
                                        // and first address.
                                        if (tagName.equalsIgnoreCase("tv")&&channel!=null) {
                                                if(channel.getChannelId().equals(""))
                                                {
                                                        channel.setChannelId(String.format("%d", sn));
                                                        sn++;
                                                }
                                                boolean success=channel.getChannelName()!=null&&!channel.getChannelName().equals("");
                                                if(channel.getChannelUrlAt(0).equals("")){
                                                        success=false;
                                                }
                                                if(success){
                                                        list.add(channel);
                                                }
                                                channel = null;
                                        }
                                        break;
                                default:
                                        break;
                                
                                }           
                                eventCode = reader.next();
                        }
                } catch (Exception ex) {
                        Log.i("ReadXML ANA", "read TVList Exception");
                        ex.printStackTrace();
                }
                Log.i("ReadXML", "list.size=" + list.size());
                return list;
        }
        
	public static void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
	private static List<Channel> loadLocalChannels(Context context) {
		// Reads the address prefix from the tvOnline preferences into the shared address field. It
		// keeps every channel of allChannels whose id starts with that prefix; an empty prefix
		// yields an empty list. allChannels must be loaded when the prefix is non-empty.
		List<Channel> result = new ArrayList<Channel>();
		SharedPreferences settings = context.getSharedPreferences(
				"tvOnline", Context.MODE_PRIVATE);
		address = settings.getString("address", "");
		Log.d("", "address address:" + address);
		if(null != address && !address.equals("")) {
			for (int i = 0; i < allChannels.size(); i++) {
				// Prefix match: with address 12, ids 120 and 1234 match and 21 does not.
				if (allChannels.get(i).getChannelId().startsWith(address)) {
					result.add(allChannels.get(i));
				}
			}
		}
		return result;
	}

	public static List<Channel> readDiyChannelsFromTxt (String fileName, int tvlistStart)
	{
            // Reads a UTF-8 text file in which each line is a name, a comma, and one or more
            // addresses separated by #. Returns null when the file is missing or cannot be read.
            List<Channel> diyChannelsList = null;
        	File f = new File(fileName);
        	if(!f.exists())
        		return diyChannelsList;
        	String res="";  
        	try{  

        		 FileInputStream fin = new FileInputStream(f);  
        	  
        		 int length = fin.available();  
        	  
        		 byte [] buffer = new byte[length];  
        		 fin.read(buffer);     
        		 res = EncodingUtils.getString(buffer, "UTF-8");  
        	 
        		 fin.close();     
        	  }  
        	  catch(Exception e){  
        		  e.printStackTrace();  
        		  return diyChannelsList;  
        	  }  
        	  diyChannelsList = new ArrayList<Channel>();
        	  // Lines are split on \n only; a trailing \r stays and is stripped from the addresses
        	  // below.
        	  String[] split=res.split("\n");
        	for(int i=0;i<split.length;i++)
        	{
        		try{
        			Channel channel=new Channel();
        			// A line without a comma throws on tvInfo[1] and is skipped by the catch; text
        			// after a second comma is ignored.
        			String[] tvInfo=split[i].split(",");
                        channel.setChannelName(tvInfo[0]);
                        tvInfo = tvInfo[1].split("#");
                        for(int j=0;j<tvInfo.length;j++)
                        {
                                // The character class removes every newline, comma, NUL and
                                // carriage return from each address.
                                channel.addChannelUrl(tvInfo[j].replaceAll("[\n,\0,\r]", ""));
                        }
                        // Number and id are the same value: accepted count plus tvlistStart plus
                        // one. With tvlistStart 1000 the third accepted line gets 1003; skipped
                        // lines don't use up a number.
                        channel.setChannelNum(String.format("%04d", diyChannelsList.size()+(tvlistStart)+ 1));
                        channel.setChannelId(String.format("%04d", diyChannelsList.size()+(tvlistStart)+ 1));
                        diyChannelsList.add(channel);
        		}catch (Exception e) {
        			// skip malformed lines
        		}
        	}
        
        	Log.i("", "readDiyTvListFromTxt list.size="+diyChannelsList.size());
        	return diyChannelsList;
	}
	/**
	 * Sets the selected category index
	 * 
	 * @param index
	 */
	public static void setSelectedCategoryIndex(int index) {
		selectedCategoryIndex = index;
	}

	public static List<Channel> getAllChannels() {
		return allChannels;
	}

	public static List<Category> getCategories() {
		return categories;
	}

        /**
        * Load diy txt lists to categories/channelsByCategory from the /data/Diytvlist and /mnt/sdcard/Diytvlist directories
	 */
        public static void loadDiyLists(String selectedCategory) {
                // Adds text-file lists as diy categories, first from /data/Diytvlist and then from
                // /mnt/sdcard/Diytvlist, continuing from the current diyCount, which this method
                // does not reset.
                List<Channel> diyTvList = null;
                File folder = new File("/data/Diytvlist");
                if(folder.exists() && folder.isDirectory()) {
                        File[] allFile = folder.listFiles();
                        List<String> fileNameList = new ArrayList<String>();
                        for(int i=0; i<allFile.length; i++){
                                File file = allFile[i];
                                int len = file.getPath().length();
                                // Only regular files whose path ends in .txt are taken, in
                                // whatever order listFiles returns them.
                                if(file.isFile() &&file.getPath().substring(len-".txt".length()).equals(".txt")) {  
                                        fileNameList.add(file.getName());   
                                }  
                        }

                        // diyCount caps both folders together at nine lists. Each list's channel
                        // numbers start at its diy position times 1000, so diy2 numbers from 2001.
                        for(int i=0; i<fileNameList.size() && diyCount<9;i++)
                        {
                                diyTvList = readDiyChannelsFromTxt("/data/Diytvlist/" + fileNameList.get(i), (diyCount+1)*1000);
                                
                                // Missing or empty files are skipped without using a diy number.
                                if(null == diyTvList || 0 == diyTvList.size()) continue;
                                
                                Category category=new Category();
                                category.setId("diy"+(diyCount+1));
                                // The category name is the file name without .txt.
                                category.setName(fileNameList.get(i).substring(0, fileNameList.get(i).length()-".txt".length()));

                                // When the requested id matches, the selected index is the
                                // position the new category is about to take.
                                if(selectedCategory.equals("diy"+(diyCount+1))){
                                        selectedCategoryIndex = categories.size();
                                }
                                categories.add(category);
                                // The map entry is keyed by the category id, so getChannels finds
                                // it through its default branch.
                                channelsByCategory.put("diy"+(diyCount+1), diyTvList);
                                diyCount++;
                        }
                }
                
                folder = new File("/mnt/sdcard/Diytvlist");
                // A missing sdcard folder ends the method here; this method does not create it,
                // unlike loadDiyTvLists.
                if(!folder.exists() || !folder.isDirectory())
                        return;

                File[] allFile = folder.listFiles();
                List<String> fileNameList = new ArrayList<String>();
                for(int i=0; i<allFile.length; i++){
                        File file = allFile[i];
                        int len = file.getPath().length();
                        if(file.isFile() &&file.getPath().substring(len-".txt".length()).equals(".txt")) {  
                                fileNameList.add(file.getName());   
                        }  
                }

                // Same steps as for the /data folder, continuing the diy numbering from where it
                // stopped.
                for(int i=0; i<fileNameList.size() && diyCount<9;i++)
                {
                        diyTvList = readDiyChannelsFromTxt("/mnt/sdcard/Diytvlist/" + fileNameList.get(i), (diyCount+1)*1000);
                        
                        if(null == diyTvList || 0 == diyTvList.size()) continue;
                        
                        Category category=new Category();
                        category.setId("diy"+(diyCount+1));
                        category.setName(fileNameList.get(i).substring(0, fileNameList.get(i).length()-".txt".length()));

                        if(selectedCategory.equals("diy"+(diyCount+1))){
                                selectedCategoryIndex = categories.size();
                        }
                        categories.add(category);
                        channelsByCategory.put("diy"+(diyCount+1), diyTvList);
                        diyCount++;
                }
        }
        
	/**
	 * Returns the position of the current channel in the channel list
	 * 
	 * @return
	 */
	public static int getCurrentIndex() {
		return currentIndex;
	}

        /**
         * Load diy tvlist lists to categories/channelsByCategory
         */
        public static void loadDiyTvLists(String selectedCategory) {
                // XML counterpart of loadDiyLists. It resets diyCount, then loads tvlist1.xml,
                // tvlist2.xml and so on from /data/Diytvlist and then /mnt/sdcard/Diytvlist,
                // naming each category after that file's tvlist label.
                List<Channel> diyTvList = null;
                diyCount=0;
                File folder = new File("/data/Diytvlist");
                if(folder.exists()&&folder.isDirectory())
                {
                        // Files are tried in order, and the first missing, unreadable or empty one
                        // stops the folder (break, not skip). At most eight lists are taken over
                        // both folders.
                        for(int i=0;i<9&&diyCount<8;i++)
	                {
	                        try {
	                                // Each list starts its numbering at its diy position times
	                                // 1000; for example, the third list found numbers its channels
	                                // from 3001.
	                                diyTvList = loadChannelListSimple("/data/Diytvlist/tvlist"+(i+1)+".xml", (diyCount+1)*1000);
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                                diyTvList = null;
	                        }
	                        if(null == diyTvList || 0 == diyTvList.size()) break;
	                        Category category=new Category();
	                        category.setId("diy"+(diyCount+1));
	                        // listLabel still holds the label from the loadChannelListSimple call
	                        // just made, which is why the name is taken before the next load.
	                        category.setName(listLabel);
	                        if(selectedCategory.equals("diy"+(diyCount+1))){
	                                selectedCategoryIndex = categories.size();
	                        }
                                categories.add(category);
	                        channelsByCategory.put("diy"+(diyCount+1), diyTvList);
	                        diyCount++;
	                }
                }
                // The sdcard folder is created when missing, and a failure to create it is
                // ignored; the existence check below then decides.
                folder = new File("/mnt/sdcard/Diytvlist");
                try {
                	if (!folder.exists()){
                	    folder.mkdirs();
                	}
                	} catch (Exception e) {
				}
                if(folder.exists()&&folder.isDirectory()){
	                // File names restart at tvlist1.xml here while the diy numbering continues;
	                // for example, two lists in /data and one here give diy1, diy2 and diy3.
	                for(int i=0;i<9&&diyCount<8;i++)
	                {
	                        try {
	                                diyTvList = loadChannelListSimple("/mnt/sdcard/Diytvlist/tvlist"+(i+1)+".xml", (diyCount+1)*1000);
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                                diyTvList = null;
	                        }
	                        
	                        if(null == diyTvList || 0 == diyTvList.size()) break;
	                        
	                        Category category=new Category();
	                        category.setId("diy"+(diyCount+1));
	                        category.setName(listLabel);

	                        if(selectedCategory.equals("diy"+(diyCount+1))){
	                                selectedCategoryIndex = categories.size();
	                        }
	                        categories.add(category);
	                        channelsByCategory.put("diy"+(diyCount+1), diyTvList);
	                        diyCount++;
	                }
	            }
        }
	/**
	 * Returns the selected category index
	 * 
	 * @return
	 */
	public static int getSelectedCategoryIndex() {
		return selectedCategoryIndex;
	}

	public static Channel getCurrentChannel() {
		return currentChannel;
	}
       
}
