/*
 * Opens the SQLite file "tv.db" at schema version 1 through one process-wide helper, and on first
 * open creates two tables: channelurlsetting, holding a channelId and a url per row, and favorite,
 * holding a channelId per row. Callers share the helper through getInstance. onUpgrade is empty,
 * so raising the version leaves existing tables as they are.
 */
package com.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper
{
    private Context context = null;
    
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        Log.d("DBHelper", "new DBHelper");
        this.context = context;
    }
    
    private static DBHelper instance = null;
    
    /**
     * Synchronized so that two threads racing on the first call cannot both construct a helper.
     * Later calls ignore their context argument and return the first helper.
     */
    public static synchronized DBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBHelper(context, "tv.db", null, 1);
        }
        
        return instance;
    }
    
    /*block table schema begin*/
    
    private static String createChannelTableSql = "CREATE TABLE if not exists channelurlsetting (channelId TEXT NOT NULL,url TEXT NOT NULL );";

    private static String createFavoriteTableSql = "CREATE TABLE if not exists favorite (channelId TEXT NOT NULL );";
    
    /*block table schema end*/

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d("DBHelper", "db onCreate");
        db.execSQL(createChannelTableSql);
        db.execSQL(createFavoriteTableSql);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        
    }
}
