/*
 * Lists the favourite channel ids by querying the same favorite table that ChannelDbHelper writes.
 */
package com.tv.model;

import android.content.Context;
import android.database.Cursor;

import com.tv.db.DBProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the favourite channels saved through ChannelDbHelper.
 */
public class FavoriteManager {

	/**
	 * The ids of the favourite channels, in the order they were added.
	 */
	public static List<String> getFavoriteCodes(Context context) {
		List<String> codes = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(DBProvider.favoriteUri, new String[] { "channelId" },
				null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				// Column 0 is channelId, the only column asked for; an empty table gives an empty
				// list, never null.
				codes.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return codes;
	}
}
