/*
 * Records breathing results (mind load, physical quality and sympathetic values) in a SQLite
 * table, stamping each row with the time it was saved. insertDeviceData writes one row per call,
 * getBreathing returns a cursor over all rows, and DeleteBreathingData empties the table.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bledemo.DateUtils;

public class BreathingDBHelper extends SQLiteOpenHelper {

    private static final String Database_Name="NavitasBreathingEE.db";
    private static final String Device_Table_Name="NavBreathingDBHelpernew";


    public BreathingDBHelper(Context context)
    {
        super(context, Database_Name, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CURRENT_TIMESTAMP default applies only when TodayDate is left out. insertDeviceData
        // always supplies its own value.
        db.execSQL("CREATE TABLE " +Device_Table_Name + "(ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",TodayDate DATETIME DEFAULT CURRENT_TIMESTAMP " +
                ",Todaymindload INTEGER," +
                "Todayphysicalquality INTEGER," +
                "Todaysympathatic INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);
    }
    public boolean insertDeviceData(Integer Todaymindload, Integer Todayphysicalquality,Integer Todaysympathatic)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        // This is local device time with slashes and a 24-hour clock. It differs from the
        // dash-separated UTC text that the column default would store.
        String time = DateUtils.getCurrentDate("yyyy/MM/dd HH:mm:ss");
        String hour=DateUtils.getCurrentDate("HH");
        String date=DateUtils.getCurrentDate("yyyy/MM/dd");
        contentValues.put("TodayDate", time);
        contentValues.put("Todaymindload", Todaymindload);
        contentValues.put("Todayphysicalquality", Todayphysicalquality);
        contentValues.put("Todaysympathatic", Todaysympathatic);
        // A result of -1 means the row was not written.
        long result=db.insert(Device_Table_Name,null,contentValues);
        if(result== -1)
            return false;
        else
            return  true;
    }

    public boolean DeleteBreathingData(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Returns true whenever execSQL completes, because a failing statement throws an exception
        // instead of producing a false result.
        db.execSQL("Delete from "+Device_Table_Name);
        return true;
    }

    public Cursor getBreathing()
    { SQLiteDatabase db=this.getWritableDatabase();
      // There is no ORDER BY, and the caller must close the returned cursor.
      Cursor res=db.rawQuery("select * from "+Device_Table_Name, null);
      return  res;
    }

}
