/*
 * Opens the SQLite file "VelteBexSDK.db" at version 1 through one shared helper and creates the
 * open-door record table on first use; OpenDoorRecordDao gets its database from here.
 */
package com.synotor.sdk.RecordDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synotor.sdk.SDKLog;

public class DMDatabaseHelper extends SQLiteOpenHelper {
    private final static String TAG = "";
    private static final String DB_NAME = "VelteBexSDK.db";
    private static final int DATABASE_VERSION = 1;

    private static DMDatabaseHelper instance = null;
    /**
     * The table has no key, so OpenDoorRecordDao.saveRecord is what keeps one row per devSn and
     * eventTime pair.
     */
    private static final String CREATE_RECORD_TABLE =
            "create table if not exists opendoor_record_info( "
                    + "devSn TEXT, "
                    + "eventType INTEGER, "
                    + "terminalApplyType INTEGER, "
                    + "terminalOsType INTEGER, "
                    + "eventTime TEXT, "
                    + "uploadResult INTEGER, "
                    +"expand TEXT "
                    + "); ";

    private DMDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the application context is kept, so passing an Activity does not hold that Activity.
     * The first caller creates the single instance used for the rest of the process.
     */
    public static DMDatabaseHelper getInstance(Context context) {
        if (DMDatabaseHelper.instance == null) {
            DMDatabaseHelper.instance = new DMDatabaseHelper(context.getApplicationContext());
        }
        return DMDatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        SDKLog.debug("====db version: " + db.getVersion());
        db.execSQL(CREATE_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SDKLog.debug("db new Version" + Integer.toString(newVersion)
                + " old version: " + Integer.toString(oldVersion));

        switch (oldVersion) {
            default:
        }
        oldVersion++;
    }
}
