/*
 * Runs DBProvider through the application's ContentResolver, covering insert, bulk insert, update,
 * delete and a batch on the channel and favourite tables. After each group of steps it reads rows
 * back to see what was left. The urls helper flattens the channel table into one string of
 * channelId=url pairs, so one assertion checks the whole table.
 */
package com.tv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tv.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBProviderTest extends AppTest {

	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	static ContentValues row(String channelId, String url) {
		ContentValues values = new ContentValues();
		values.put("channelId", channelId);
		if (url != null) {
			values.put("url", url);
		}
		return values;
	}

	String urls(String order) {
		StringBuilder all = new StringBuilder();
		// Columns are requested by name in this order, so index 0 is channelId and index 1 is url.
		try (Cursor cursor = resolver.query(DBProvider.channelUri, new String[] { "channelId", "url" }, null, null, order)) {
			while (cursor.moveToNext()) {
				all.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
			}
		}
		// trim drops the space appended after the last pair.
		return all.toString().trim();
	}

	@Test
	public void bothTablesThroughTheResolver() throws Exception {
		assertNotNull(resolver.insert(DBProvider.channelUri, row("cctv1", "http://a/1")));
		// A channel row needs a url; without one the provider returns null instead of a Uri.
		assertNull("a row without url is refused", resolver.insert(DBProvider.channelUri, row("cctv2", null)));
		assertEquals(2, resolver.bulkInsert(DBProvider.channelUri, new ContentValues[] { row("cctv2", "http://b/1"), row("cctv5", "http://c/1") }));
		// The URI with *7 appended still reaches the channel table, and the selection limits the
		// update to the one cctv2 row.
		assertEquals(1, resolver.update(Uri.parse(DBProvider.channelUri + "*7"), row("cctv2", "http://b/2"), "channelId=?", new String[] { "cctv2" }));
		assertEquals("cctv1=http://a/1 cctv2=http://b/2 cctv5=http://c/1", urls("channelId"));
		assertEquals(1, resolver.delete(DBProvider.channelUri, "channelId=?", new String[] { "cctv5" }));

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newInsert(DBProvider.favoriteUri).withValues(row("hunan", null)).build());
		batch.add(ContentProviderOperation.newInsert(DBProvider.favoriteUri).withValues(row("cctv1", null)).build());
		batch.add(ContentProviderOperation.newDelete(DBProvider.channelUri).withSelection("channelId=?", new String[] { "cctv1" }).build());
		// The authority must match the one behind DBProvider's URIs; all three operations return a
		// result.
		assertEquals(3, resolver.applyBatch("com.nonametv.dbprovider", batch).length);
		assertEquals("cctv2=http://b/2", urls(null));
		// Ordering by rowid gives insertion order, so hunan comes first.
		try (Cursor favourites = resolver.query(DBProvider.favoriteUri, null, null, null, "rowid")) {
			assertEquals(2, favourites.getCount());
			favourites.moveToFirst();
			assertEquals("hunan", favourites.getString(0));
		}
	}
}
