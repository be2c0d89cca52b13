/*
 * Creates the SQLite schema for locally stored chat messages: the first time the named database is
 * opened, onCreate runs the single CREATE TABLE statement. The caller chooses the database name,
 * cursor factory and version, so VERSION is only a value that callers may pass. onUpgrade only
 * logs, so raising the version leaves the existing table and its rows as they were.
 */
package com.brariria.imjczvat.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MsgListDBHelper extends SQLiteOpenHelper{  
	
    private static final String TAG = "TestSQLite";  
  
    public final static int VERSION = 1;  
  
    //序号，用户ID,房间ID，时间戳，群组名，内容，昵称，头像，类型，是否已读
    private final String CREATE_TABLE = "create table chat_room_table" +  
                                        "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                        "userid integer," +
                                        "groupid integer," +
                                        "groupname varchar(20)," +
                                        "content varchar(500)," +
                                        "timeline integer," +
                                        "showtime boolean," +
                                        "avatar varchar(100)," +
                                        "username varchar(20), " +
                                        "endtime integer," +
                                        "type varchar(20)," +
                                        "unread boolean," +
                                        "sendOk boolean," +
                                        "isWebImg boolean," +
                                        "src varchar(100)" +
                                        ")";
  
    /**
     * Passes all four arguments straight to SQLiteOpenHelper; the database is not opened until a
     * readable or writable database is first requested.
     */
    public MsgListDBHelper(Context context, String name,  
            SQLiteDatabase.CursorFactory factory, int version) {  
        super(context, name, factory, version);  
    }  
      
    @Override  
    public void onCreate(SQLiteDatabase db) {  
        Log.i(TAG, "create Database------------->");  
        // The id column is AUTOINCREMENT, so row ids are not reused after deletes; SQLite stores
        // the boolean columns as integers.
        db.execSQL(CREATE_TABLE);  
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        Log.i(TAG, "update Database------------->");  
    }  
}
