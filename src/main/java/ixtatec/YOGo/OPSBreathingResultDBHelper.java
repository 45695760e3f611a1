/*
 * Keeps a lookup table of text results, each keyed by a title and an inclusive numeric range, in
 * its own SQLite database file. insertData adds one band, and getData finds the bands for a title
 * that contain a given value. DeleteBreathingResultData clears every band but keeps the table.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OPSBreathingResultDBHelper extends SQLiteOpenHelper {


    private static final String Database_Name = "EgoOPSBreathingResult.db";
    private static final String Device_Table_Name = "OPSBreathingResult";

    public OPSBreathingResultDBHelper(Context context) {
        // Version 1. Raising it drops the table and creates it empty again.
        super(context, Database_Name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // insertData never writes syncdate, so rows it adds leave that column null.
        String cmd = "CREATE TABLE " + Device_Table_Name + "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT  " + "," +
                "syncdate" + "  TEXT " + "," +
                "title" + " TEXT " + "," +
                "rangefrom" + " int" + "," +
                "rangeto" + " int" + "," +
                "result" + " TEXT" +
                ")";

        db.execSQL(cmd);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);


    }

    public boolean insertData(String Title, int Fromrange, int Torange, String txtresult) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("title", Title);
        contentValues.put("rangefrom", Fromrange);
        contentValues.put("rangeto", Torange);
        contentValues.put("result", txtresult);

        // insert reports failure as -1 instead of throwing, and that becomes false.
        long result = db.insert(Device_Table_Name, null, contentValues);

        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public Cursor getData(String title, int range) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Both ends are inclusive. With bands 0 to 40 and 41 to 70 under one title, 40 matches
        // only the first band and 41 only the second, and overlapping bands return several rows.
        // SQLite column names ignore case, so Title resolves to the title column.
        Cursor res = db.rawQuery("select * from " + Device_Table_Name + " where rangefrom <= " + range + " and rangeto >= " + range + " and Title = ?", new String[]{title});
        return res;

    }


    public void DeleteBreathingResultData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from " + Device_Table_Name);


    }



}
