/*
 * Exposes the two DBHelper tables through a content provider under the authority
 * com.nonametv.dbprovider, with one path per table. Each write method removes any "*" suffix from
 * the URI, maps the path to a table name with the UriMatcher, runs the SQLite call on the shared
 * writable database, and notifies observers of the table URI with a number appended. query
 * registers the caller's URI on the returned cursor so that those notifications reach it.
 * applyBatch and bulkInsert run their writes inside one SQLite transaction.
 */
package com.tv.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class DBProvider extends ContentProvider
{
    /**
     * These are the public URIs callers use for each table, and every notification URI built by
     * the write methods starts from one of them.
     */
    public static Uri channelUri = Uri.parse("content://com.nonametv.dbprovider/channelurlsetting");
    public static Uri favoriteUri = Uri.parse("content://com.nonametv.dbprovider/favorite");
    
    private DBHelper dbHelper;
    
    private static final int URI_CHANNELURL = 1;
    private static final int URI_FAVORITE = 2;
    /**
     * Only the two exact paths are registered. Any other path, including one with an extra id
     * segment, matches as NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher.addURI("com.nonametv.dbprovider", "channelurlsetting", URI_CHANNELURL);
        uriMatcher.addURI("com.nonametv.dbprovider", "favorite", URI_FAVORITE);
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String uriStart = uri.toString();
        int index = uriStart.indexOf("*");
        // 去掉 "*" 及其后的部分再匹配
        if (uriStart.contains("*"))
        {
            uriStart = uriStart.substring(0, index);
            uri = Uri.parse(uriStart);
        }
        
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        Uri deleteUri = null;
        String table = "";
        switch (uriType)
        {
            case URI_CHANNELURL:
                table = "channelurlsetting";
                deleteUri = channelUri;
                break;
            case URI_FAVORITE:
                table = "favorite";
                deleteUri = favoriteUri;
                 break;
            default:
                Log.e("DBProvide", "ERROR URI while delete, " + uri);
                break;
        }
        
        // A null selection deletes every row of the table.
        int count = wdb.delete(table, selection, selectionArgs);
        if (count > 0)
        {
            // The appended number is the count of deleted rows, not a row id. For example,
            // deleting 3 favorites notifies .../favorite/3.
            Uri changedUri = ContentUris.withAppendedId(deleteUri, count);
            getContext().getContentResolver().notifyChange(changedUri, null);
        }
        return count;
    }
    
    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        String uriStart = uri.toString();
        int index = uriStart.indexOf("*");
        if (uriStart.contains("*"))
        {
            uriStart = uriStart.substring(0, index);
            uri = Uri.parse(uriStart);
        }
        
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        String table = "";
        Uri insertUri = null;
        switch (uriType)
        {
            case URI_CHANNELURL:
                table = "channelurlsetting";
                insertUri = channelUri;
                break;
            case URI_FAVORITE:
                table = "favorite";
                insertUri = favoriteUri;
                break;
            default:
                Log.e("DBProvide", "ERROR URI while insert, " + uri);
                break;
        }
        
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure. Only a positive id
        // produces a notification and a returned URI, so callers receive null when the insert
        // fails.
        long returnId = wdb.insert(table, null, values);
        if (returnId > 0)
        {
            insertUri = ContentUris.withAppendedId(insertUri, returnId);
            getContext().getContentResolver().notifyChange(insertUri, null);
        }
        else
        {
            insertUri = null;
        }
        return insertUri;
    }
    
    @Override
    public boolean onCreate()
    {
        Log.d("DBProvide", "-onCreate-");
        // Opening the writable database here runs DBHelper.onCreate, so both tables exist before
        // the first request arrives.
        dbHelper = DBHelper.getInstance(getContext());
        dbHelper.getWritableDatabase();
        return dbHelper != null;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Unlike the write methods, query matches the URI exactly as given, without removing a "*"
        // suffix.
        SQLiteDatabase rdb = dbHelper.getReadableDatabase();
        int uriType = uriMatcher.match(uri);
        String table = "";
        switch (uriType)
        {
            case URI_CHANNELURL:
                table = "channelurlsetting";
                break;
            case URI_FAVORITE:
                table = "favorite";
                break;
            default:
                Log.e("DBProvide", "unknow url to query" + uri.toString());
                break;
         }
        Cursor cursor = rdb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the caller's URI lets the cursor receive the notifyChange calls made by
        // insert, update, delete and bulkInsert.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String uriStart = uri.toString();
        int index = uriStart.indexOf("*");
        if (uriStart.contains("*"))
        {
            uriStart = uriStart.substring(0, index);
            uri = Uri.parse(uriStart);
        }   
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        String table = "";
        Uri updateUri = null;
        switch (uriType)
        {
            case URI_CHANNELURL:
                table = "channelurlsetting";
                updateUri = channelUri;
                break;
            case URI_FAVORITE:
                table = "favorite";
                updateUri = favoriteUri;
                break;
            default:
                Log.e("DBProvide", "ERROR URI while update" + uri.toString());
                break;
        }
        
        int count = wdb.update(table, values, selection, selectionArgs);
        if (count > 0)
        {
            // As in delete, the appended number is the count of updated rows.
            Uri changedUri = ContentUris.withAppendedId(updateUri, count);
            getContext().getContentResolver().notifyChange(changedUri, null);
        }
        return count;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        
        // The helper hands back the same database object, so the insert, update and delete calls
        // made by super.applyBatch run inside this transaction. The transaction is marked
        // successful only if every operation returns; otherwise endTransaction in the finally
        // block rolls it back.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        
        try
        {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            db.endTransaction();
        }
        
    }
    
    @Override
    public void attachInfo(Context context, ProviderInfo info)
    {
        
        super.attachInfo(context, info);
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.d("DBProvide", "-bulkInsert-");
        String uriStart = uri.toString();
        int index = uriStart.indexOf("*");
        if (uriStart.contains("*"))
        {
            uriStart = uriStart.substring(0, index);
            uri = Uri.parse(uriStart);
        }
        
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        String table = "";
        Uri notifyUri = null;
        switch (uriType)
        {
            case URI_CHANNELURL:
                table = "channelurlsetting";
                notifyUri = channelUri;
                break;
            case URI_FAVORITE:
                table = "favorite";
                notifyUri = favoriteUri;
                break;
            default:
                notifyUri = null;
                Log.e("DBProvide", "ERROR URI while insert, " + uri);
                break;
        }
        
        // result is set to values.length before the loop, so that is the value returned. id keeps
        // the rowid of the last insert, narrowed through int.
        int result = 0;
        long id = 0;
        wdb.beginTransaction();
        try
        {
            result = values.length;
            for (int i = 0; i < result; i++)
            {
                ContentValues value = values[i];
                id = (int) wdb.insert(table, null, value);
            }
            wdb.setTransactionSuccessful();
        }
        finally
        {
            wdb.endTransaction();
        }
        if (result > 0){
            // For example, 3 rows whose last rowid is 12 notify .../favorite/12. The URI as
            // passed, after stripping, is then notified as well.
            notifyUri = ContentUris.withAppendedId(notifyUri, id);
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
