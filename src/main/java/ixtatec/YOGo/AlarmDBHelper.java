/*
 * Keeps one alarm time, as an hour and a minute, in its own SQLite database. insertAlarmData
 * replaces whatever was stored. getAlarmData returns a cursor over the table, which holds a single
 * row after a successful save.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDBHelper extends SQLiteOpenHelper {

    private static final String Database_Name="NavitasAlarm.db";
    private static final  String Alarm_Table_Name="Navalarm";
    public AlarmDBHelper(Context context) {
        super(context, Database_Name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " +Alarm_Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",Hour int ,Minute int " +
                ")");    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version change discards the saved alarm.
        db.execSQL("DROP TABLE IF EXISTS " + Alarm_Table_Name);
        onCreate(db);
    }

    public boolean insertAlarmData(int hour,int minute) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Hour",hour);
        contentValues.put("Minute", minute);
        // Clearing the table first makes each save replace the old alarm instead of adding a row.
        // For example, saving 7:30 and then 6:45 leaves only 6:45, so a reader of getAlarmData
        // sees one time.
        db.execSQL("Delete from " + Alarm_Table_Name);
        long result = db.insert(Alarm_Table_Name, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public Cursor getAlarmData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + Alarm_Table_Name, null);
        return res;
    }
}
