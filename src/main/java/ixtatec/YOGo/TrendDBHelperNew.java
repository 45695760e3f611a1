/*
 * Keeps the same per-date, per-slot activity table as TrendDBHelper, but in its own database file
 * and under its own table name, so the two hold rows independently. Inserts, updates and reads key
 * on syncdate and synctime as they do there, and DeleteS3Data can empty this table. Every returned
 * cursor stays open for the caller to close.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrendDBHelperNew extends SQLiteOpenHelper {

    /**
     * This file is separate from TrendDBHelper's, so rows written here never appear in its
     * queries, and the reverse.
     */
    private static final String Database_Name = "NAVActivityLogENew.db";
    private static final String Device_Table_Name = "ActivityLogNew";

    public TrendDBHelperNew(Context context) {
        super(context, Database_Name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Slot values go into a TEXT-affinity column, so slot 12 is stored as '12' and matched by
        // binding String.valueOf(12).
        db.execSQL("CREATE TABLE " + Device_Table_Name + "(ID INTEGER primary key AUTOINCREMENT, syncdate TEXT, synctime TEXT, step INTEGER, distance INTEGER, cal INTEGER )");
    }

@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops this table with its rows and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);
    }

    public boolean insertData(String strdate, int strtime, int tostep, int todistance, int tocalories) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("syncdate", strdate);
        contentValues.put("synctime", strtime);
        contentValues.put("step", tostep);
        contentValues.put("distance", todistance);
        contentValues.put("cal", tocalories);

        long result = db.insert(Device_Table_Name, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public boolean updateData(int tostep, int todistance, int tocalories, String strdate, int strtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("step", tostep);
        contentValues.put("distance", todistance);
        contentValues.put("cal", tocalories);

        // Matches on both date and slot, so rows for other slots of the same date are left
        // untouched.
        long result = db.update(Device_Table_Name, contentValues, "syncdate = ? and synctime = ?", new String[]{strdate, String.valueOf(strtime)});
        if (result == -1)
            return false;
        else
            return true;
    }

    public Cursor getCountData(String strdate, int strtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns one row whose mycount is zero when the date and slot pair has no row yet.
        Cursor res = db.rawQuery("select count(*) as mycount from " + Device_Table_Name + " where syncdate =?" +
                " and synctime =?", new String[]{String.valueOf(strdate), String.valueOf(strtime)});

        return res;
    }

    public Cursor getDayData(String selecteddatechart, String myarrayday) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where syncdate = ? and " +
                "synctime = ?", new String[]{String.valueOf(selecteddatechart), String.valueOf(myarrayday)});

        return res;
    }

    public Cursor getWeekData(String myarrayweek) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sums step, distance and cal over every slot of one syncdate into a single row;
        // getMonthData runs the identical query.
        Cursor res = db.rawQuery("select sum(step) ,sum(distance) ,sum(cal) from " + Device_Table_Name + " where syncdate = ?", new String[]{String.valueOf(myarrayweek)});

        return res;
    }

    public Cursor getMonthData(String myarraymonth) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select sum(step) ,sum(distance) ,sum(cal) from " + Device_Table_Name + " where syncdate = ?", new String[]{String.valueOf(myarraymonth)});

        return res;
    }

    public Cursor getS3Data() {
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so row order is unspecified.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " ", null);
        return res;
    }

    public void DeleteS3Data() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row while keeping the table.
        db.execSQL("Delete from "+Device_Table_Name+"");
    }

}
