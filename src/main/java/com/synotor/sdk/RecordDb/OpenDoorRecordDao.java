/*
 * Stores, lists and deletes open-door records in opendoor_record_info, treating the devSn and
 * eventTime pair as a record's identity. Records are written with saveRecord and read back as
 * OpenDoorRecordDom lists, optionally only those whose uploadResult is 0. They are removed by pair
 * or all at once. Every instance uses the static helper set by the latest constructor.
 */
package com.synotor.sdk.RecordDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synotor.sdk.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorRecordDao {

    private static final String TAG = "OpenDoorRecordDao";
    public final static String TABLE_NAME = "opendoor_record_info";
    public static final String COLUMN_DEV_SN = "devSn";
    public static final String COLUMN_EVENT_TYPE = "eventType";
    public static final String COLUMN_TERMINAL_APPLY_TYPE = "terminalApplyType";
    public static final String COLUMN_TERMINAL_OS_TYPE = "terminalOsType";
    public static final String COLUMN_EVENTTIME = "eventTime";
    public static final String COLUMN_UPLOADRESULT = "uploadResult";
    public static final String COLUMN_EXPAND = "expand";

    /**
     * Static and reassigned by every constructor; getInstance returns one helper, so each
     * assignment stores the same object.
     */
    public static DMDatabaseHelper doorphoneHelper;

    public OpenDoorRecordDao(Context context) {
        doorphoneHelper = DMDatabaseHelper.getInstance(context);
    }

    /**
     * Reads the row at the cursor's current position by column name, so it works whatever column
     * order select * returns.
     */
    private OpenDoorRecordDom getRecordByCursor(Cursor cursor) {
        OpenDoorRecordDom model = new OpenDoorRecordDom();
        model.setDevSn(cursor.getString(cursor.getColumnIndex(COLUMN_DEV_SN)));
        model.setEventType(cursor.getInt(cursor.getColumnIndex(COLUMN_EVENT_TYPE)));
        model.setTerminalApplyType(cursor.getInt(cursor.getColumnIndex(COLUMN_TERMINAL_APPLY_TYPE)));
        model.setTerminalOsType(cursor.getInt(cursor.getColumnIndex(COLUMN_TERMINAL_OS_TYPE)));
        model.setEventTime(cursor.getString(cursor.getColumnIndex(COLUMN_EVENTTIME)));
        model.setUploadResult(cursor.getInt(cursor.getColumnIndex(COLUMN_UPLOADRESULT)));
        model.setExpand(cursor.getString(cursor.getColumnIndex(COLUMN_EXPAND)));
        return model;
    }

    /**
     * Inserts the record. When a row with the same devSn and eventTime already exists, it
     * overwrites every such row with all the given fields instead. Both values are bound as
     * selection arguments, so neither may be null.
     */
    public void saveRecord(OpenDoorRecordDom model) {

        long result;
        SQLiteDatabase db = doorphoneHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where "
                + COLUMN_DEV_SN + "=?" + " and "
                + COLUMN_EVENTTIME + " =?", new String[]{model.getDevSn(), model.getEventTime()});

        ContentValues values = new ContentValues();
        values.put(COLUMN_DEV_SN, model.getDevSn());
        values.put(COLUMN_EVENTTIME, model.getEventTime());
        values.put(COLUMN_EVENT_TYPE, model.getEventType());
        values.put(COLUMN_TERMINAL_APPLY_TYPE, model.getTerminalApplyType());
        values.put(COLUMN_TERMINAL_OS_TYPE, model.getTerminalOsType());
        values.put(COLUMN_UPLOADRESULT, model.getUploadResult());
        values.put(COLUMN_EXPAND, model.getExpand());

        if (cursor.getCount() <= 0) {
            result = db.insert(TABLE_NAME, null, values);
            SDKLog.debug("========insert to db:ret=" + result);
        } else if (cursor.moveToFirst()) {
            result = db.update(TABLE_NAME, values,
                    COLUMN_DEV_SN + "=?" + " and "
                            + COLUMN_EVENTTIME + " =?", new String[]{model.getDevSn(), model.getEventTime()});
            SDKLog.debug("========update to db:ret=" + result);
        }
        cursor.close();
    }

    /**
     * Rows come back in cursor order and stop at maxCount. For example, five unuploaded rows with
     * maxCount 3 give the first three, and a maxCount of 0 or less returns an empty list.
     */
    public List<OpenDoorRecordDom> getAllRecord(boolean justGetNotUploaded, int maxCount) {
        List<OpenDoorRecordDom> list = new ArrayList<OpenDoorRecordDom>();
        SQLiteDatabase db = doorphoneHelper.getReadableDatabase();
        int counter = 0;

        String search = "select * from " + TABLE_NAME;
        // With justGetNotUploaded true, the query becomes "select * from opendoor_record_info
        // where uploadResult=0"; otherwise every row is read.
        search = search.concat(justGetNotUploaded ? " where " + COLUMN_UPLOADRESULT + "=0" : "");

        Cursor cursor = db.rawQuery(search, new String[]{});
        if (cursor.getCount() == 0) {
            cursor.close();
            return list;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast() && counter < maxCount) {
                counter++;
                list.add(getRecordByCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }


    /**
     * Deletes the rows matching both devSn and eventTime and returns how many were removed, or -1
     * if the database is not open.
     */
    public int deleteTemplateByUserID(String devSn,String eventTime) {
        int ret = -1;
        SQLiteDatabase db = doorphoneHelper.getWritableDatabase();
        if (db.isOpen()) {
            ret = db.delete(TABLE_NAME,
                    COLUMN_DEV_SN + " = ?" + " and " + COLUMN_EVENTTIME + " = ?",
                    new String[]{devSn,eventTime});
        }
        SDKLog.debug("========delete Template from db by user ID: ret = " + ret);
        return ret;
    }

    public int deleteAllRecord() {
        int ret = -1;
        SQLiteDatabase db = doorphoneHelper.getWritableDatabase();
        if (db.isOpen()) {
            // An empty where clause applies no filter, so every row in the table is removed.
            ret = db.delete(TABLE_NAME,
                    "",
                    new String[]{});
        }
        return ret;
    }

}
