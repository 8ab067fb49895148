/*
 * Wraps content resolver calls on DBProvider's two URIs, each row keyed by channelId; the url
 * table keeps one row per channel through update-then-insert, while favourites are plain rows.
 */
package com.tv.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tv.db.DBProvider;

/**
 * The saved source of each channel (table channelurlsetting) and the favourite channels (table
 * favorite), both through DBProvider.
 */
public class ChannelDbHelper {

	/**
	 * The URL saved for the channel, or null when none is saved.
	 */
	public static String getChannelUrl(Context context, String channelId) {
		Cursor cursor = context.getContentResolver().query(DBProvider.channelUri, new String[] { "url" },
				"channelId=?", new String[] { channelId }, null);
		try {
			// Only the first matching row is read.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closing in finally releases the cursor even when reading it throws.
			cursor.close();
		}
	}

	/**
	 * Keeps one URL per channel: an existing row is updated, otherwise one is added.
	 */
	public static void saveChannelUrl(Context context, String channelId, String url) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("channelId", channelId);
		values.put("url", url);
		// update returns the number of rows changed; 0 means the channel had no row yet, so it is
		// inserted with the same values.
		if (resolver.update(DBProvider.channelUri, values, "channelId=?", new String[] { channelId }) == 0) {
			resolver.insert(DBProvider.channelUri, values);
		}
	}

	/**
	 * True when at least one favourite row has this id.
	 */
	public static boolean hasChannel(Context context, String channelId) {
		Cursor cursor = context.getContentResolver().query(DBProvider.favoriteUri, new String[] { "channelId" },
				"channelId=?", new String[] { channelId }, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts without checking hasChannel first; callers decide whether the channel is already a
	 * favourite.
	 */
	public static void addChannel(Context context, String channelId) {
		ContentValues values = new ContentValues();
		values.put("channelId", channelId);
		context.getContentResolver().insert(DBProvider.favoriteUri, values);
	}

	public static void removeChannel(Context context, String channelId) {
		// Deletes every favourite row with this id.
		context.getContentResolver().delete(DBProvider.favoriteUri, "channelId=?", new String[] { channelId });
	}
}
