/*
 * Opens the existing SQLite file police3.db from the context's database directory, either
 * read-write or read-only, without localized collators; CREATE_IF_NECESSARY is not passed, so a
 * missing file fails to open.
 */
package com.ixriro.scanner911.data.sql.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {

    /**
     * Value that SQLiteDatabase insert and replace return when the row could not be written.
     */
    public static final int SQL_RESULT_FAILED = -1;

    public static String DB_FILE_NAME = "police3.db";

    public SQLiteDatabase getWritableDatabase(Context context){
        String dbPath = context.getDatabasePath(DB_FILE_NAME).getAbsolutePath();
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public SQLiteDatabase getReadableDatabase(Context context){
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DB_FILE_NAME).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    }

}
