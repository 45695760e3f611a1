/*
 * Stores step-sync records (date text, step count, distance, calories) in one SQLite table and
 * returns them as cursors. insertData adds one row per call, and its autoincrement ID grows with
 * each insert, so getLastStepData treats the highest ID as the newest record. DeleteStepData
 * clears every row.
 */
package ixtatec.YOGo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityLogS3 extends SQLiteOpenHelper {
private static final String Database_Name="NavitasStepS3DB.db";
private static final  String Device_Table_Name="ActivityLogS3";
    public ActivityLogS3(Context context) {
        super(context, Database_Name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // syncdate is plain text, so the newest record is found by the insertion-ordered ID rather
       // than by date.
       db.execSQL("CREATE TABLE " +Device_Table_Name + "( ID INTEGER primary key AUTOINCREMENT " +
               ", syncdate TEXT, step INTEGER, distance INTEGER, cal INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops all stored step rows and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + Device_Table_Name);
        onCreate(db);
    }
  public  boolean insertData(String strdate,int tostep,int todistance,int tocalories){
      SQLiteDatabase db=this.getWritableDatabase();
      ContentValues contentValues=new ContentValues();
      contentValues.put("syncdate",strdate);
      contentValues.put("step",tostep);
      contentValues.put("distance",todistance);
      contentValues.put("cal",tocalories);
      long result=0;
      try
      {
          result =db.insert(Device_Table_Name,null,contentValues);
      }
      catch (Exception ex){
          System.out.print(ex);
      }
      // SQLiteDatabase.insert returns -1 when the row was not written, otherwise the new row ID.
      if(result== -1)
          return false;
       else
          return  true;
  }
  public Cursor getStepData(){
      SQLiteDatabase db=this.getWritableDatabase();
      // Without ORDER BY, row order is whatever SQLite returns. The caller owns the cursor and
      // must close it.
      Cursor res=db.rawQuery("select * from "+Device_Table_Name + " " ,null);
      return  res;
  }

    public   Cursor getActStepData(){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor res=db.rawQuery("select * from "+Device_Table_Name +"",null);
     return  res;
    }
    public  Cursor getLastStepData(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Sorting by ID descending with LIMIT 1 yields the latest insert, or an empty cursor when
        // the table has no rows.
        Cursor res1=db.rawQuery("select * from "+Device_Table_Name+" order by  ID desc LIMIT 1",null);
        return  res1;
    }
    public void  DeleteStepData(){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("Delete from "+Device_Table_Name);
    }

}
