/*
 * Keeps a local SQLite record of downloads in one table holding id, date, name, url and an isDone
 * integer. The constructor opens the database right away, so the table is created through onCreate
 * on first use. saveVideo inserts one row per Video, and fetchData runs any query the caller
 * builds. The static getters hand out the table and column names so callers can write those
 * queries without repeating the strings.
 */
package co.ke.njengaelijah.fbvideosdownloader.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ke.njengaelijah.fbvideosdownloader.Models.Video;

public class DataBaseHelper extends SQLiteOpenHelper{
    /**
     * The schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * devices that already have the database.
     */
    private static final int DB_VERSION = 2;
    private static final String DBName = "app.db";
    private static final String DBMainTable = "downloads";
    private static final String Id = "id";
    private static final String Date = "date";
    private static final String url = "url";
    private static final String VideoName = "name";
    private static final String isDone = "isDone";

    public DataBaseHelper(Context context){
        super(context, DBName, null, DB_VERSION);
        // Opening a writable database here makes onCreate run when the helper is constructed, not
        // at the first insert or query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id because it is AUTOINCREMENT, and it never reuses the id of a deleted
        // row; isDone is an INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + DBMainTable + " ("
                + Id + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Date + " TEXT ,"
                + VideoName + " TEXT ,"
                + url + " TEXT ,"
                + isDone + " INTEGER "
                + ") ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Stores only date, name and url, so id is generated and isDone stays NULL in the new row;
     * insert returns -1 on failure, which becomes false here.
     */
    public boolean saveVideo(Video video) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put(Date, video.getDate());
        content.put(VideoName, video.getName());
        content.put(url, video.getUrl());
        long i = db.insert(DBMainTable, null,content);
        return i != -1;
    }

    /**
     * Passes sql to rawQuery with no bound arguments; the caller owns the returned Cursor and must
     * close it.
     */
    public Cursor fetchData(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(sql,null);
    }

    public static String getDBName() {
        return DBName;
    }

    public static String getDBMainTable() {
        return DBMainTable;
    }

    public static String getId() {
        return Id;
    }

    public static String getDate() {
        return Date;
    }

    public static String getUrl() {
        return url;
    }

    public static String getVideoName() {
        return VideoName;
    }

    public static String getIsDone() {
        return isDone;
    }
}
