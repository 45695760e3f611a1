/*
 * Builds a daily coaching screen with five rows (steps, water, sleep, stress and mood), each
 * showing a progress bar, a percentage and a tip chosen by gender. When a connected network is
 * found, onCreate starts AsyncCallWS, which downloads tip records, replaces the local tips table
 * and then calls getDataFromDb; otherwise getDataFromDb runs at once on the tips already stored.
 * getDataFromDb fills shared fields from the profile, today's step row, a weight-band water table,
 * the daily OPS entry and last night's sleep rows. It turns them into percentages, looks up a tip
 * for each and ends with texViewDataBind, which copies the fields into the views. The share button
 * captures the window, writes it to external storage and offers it through a send chooser.
 */
package ixtatec.YOGo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CoachTips extends AppCompatActivity {
    private OPSDBHelper databaseHelper;
    private RtDeviceDBHelper rtdatabaseHelper;
    private int rtstepcount = 0, rtdistancecount = 0, rtcaloriescount = 0;
    private DatabaseHelper databaseHelperprofile;
    /**
     * roundstepval and roundvalsleep hold the step and sleep percentages computed in getDataFromDb
     * and read, then capped, by texViewDataBind.
     */
    int Fromrange, Torange, roundstepval,roundvalsleep;
    String step, username, gender, dob, height, weight, calg, stepg, sleepg, Womenstep, Menstep,
            Womenwater, Menwater,
            Mensleep, Womensleep,
            Menstress, Womenstress,
            Menmood, Womenmood;

    ImageView ivback, ivshare;
    Typeface face;
     TextView tvstep, tvwater, tvstress, tvsleep, tvmood, tvsteppercent,
      tvwaterpercent, tvstresspercent, tvsleeppercent,
      tvmoodpercent, textView150;
    /**
     * watervalgoal is the day's water target from the weight band table; water, stress and mood
     * come from today's OPS row; roundwater is water as a percent of watervalgoal.
     */
    int watervalgoal = 0, water = 0, roundwater =0, stress = 0, mood = 0;
    ProgressBar progressBarStep, progressBarWater, progressBarSleep, progressBarStress, progressBarMood, pg;
    SQLiteDatabase db;
    /**
     * todaydate and yesterdaydate are yyyy/MM/dd strings that bound the overnight sleep window.
     */
    String name,todaydate,yesterdaydate;
    private CoachTipsDBHelper coachTipsDBHelper;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    /**
     * vcc is the client code sent to the tips service, and apiText carries the service reply from
     * the background thread to onPostExecute.
     */
    String vcc, back, apiText;

    /**
     * Records of the reply after splitting on '|', each a ';'-separated tip row.
     */
    String[] getTextFromApi;
    /**
     * Set by saveBitmap and read by shareIt; it is null when the screenshot could not be written.
     */
    public File imagePath;
    /**
     * startsleepdate keeps the first qualifying sleep timestamp, and sleeptimeend keeps the
     * timestamp of the last row dated today.
     */
    String dbdatesleep = "", startsleepdate = "", sleeptimeend = "",sleeptimestart, rtdbdate, rstringdatefomate;
    /**
     * Running sum of column 1 over the sleep rows inside the overnight window; it is compared with
     * the goal in hours times 60.
     */
    private int sleeptotal = 0;
    int sleepcount = 0;
    private SleepDeviceDBHelper sleepdatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_tips);
        pg = (ProgressBar) findViewById(R.id.progressBar1);

        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        // The client code falls back to an empty string when no code has been stored.
        vcc = prefrences.getString("clientcode", "").toString();
        back = prefrences.getString("CoachBack", "").toString();


        coachTipsDBHelper = new CoachTipsDBHelper((this));
        databaseHelperprofile = new DatabaseHelper((this));
        rtdatabaseHelper = new RtDeviceDBHelper((this));
        databaseHelper = new OPSDBHelper((this));
        sleepdatabaseHelper = new SleepDeviceDBHelper((this));

        // The light font is applied to every text row and percentage label below.
        face = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

        ivback = (ImageView) findViewById(R.id.ivback);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        tvstep = (TextView) findViewById(R.id.tvstep);
        tvstep.setTypeface(face);
        tvwater = (TextView) findViewById(R.id.tvwater);
        tvwater.setTypeface(face);
        tvstress = (TextView) findViewById(R.id.tvstress);
        tvstress.setTypeface(face);
        tvsleep = (TextView) findViewById(R.id.tvsleep);
        tvsleep.setTypeface(face);
        tvmood = (TextView) findViewById(R.id.tvmood);
        tvmood.setTypeface(face);
        textView150 = (TextView) findViewById(R.id.textView150);
        textView150.setTypeface(face);
        tvsteppercent = (TextView) findViewById(R.id.tvsteppercent);
        tvsteppercent.setTypeface(face);
        tvwaterpercent = (TextView) findViewById(R.id.tvwaterpercent);
        tvwaterpercent.setTypeface(face);
        tvstresspercent = (TextView) findViewById(R.id.tvstresspercent);
        tvstresspercent.setTypeface(face);
        tvsleeppercent = (TextView) findViewById(R.id.tvsleeppercent);
        tvsleeppercent.setTypeface(face);
        tvmoodpercent = (TextView) findViewById(R.id.tvmoodpercent);
        tvmoodpercent.setTypeface(face);
 
        progressBarStep = (ProgressBar) findViewById(R.id.progressBarStep);
        progressBarWater = (ProgressBar) findViewById(R.id.progressBarWater);
        progressBarStress = (ProgressBar) findViewById(R.id.progressBarStress);
        progressBarSleep = (ProgressBar) findViewById(R.id.progressBarSleep);
        progressBarMood = (ProgressBar) findViewById(R.id.progressBarMood);

      
        // With a connection, getDataFromDb runs later from onPostExecute, once the download has
        // finished; without one, it runs now on the tips from the last successful download.
        if (isNetworkAvailable() == true) {
			AsyncCallWS task = new AsyncCallWS();
			task.execute();
        }else{
        	
        	getDataFromDb();
        }
        
        
       

        // The back icon opens Services rather than finishing this activity.
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Services.class);
                startActivity(intent);
            }
        });

        ivshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture, save, then share; sharing is skipped when saveBitmap has cleared
                // imagePath.
                Bitmap bitmap = takeScreenshot();
                saveBitmap(bitmap);
                if (imagePath != null) {
                    shareIt();
                }
            }
        });
    }
    
    /**
     * Gathers every value the screen needs into fields, in a fixed order: profile first, because
     * the step goal, weight and sleep goal read here feed the later sections, then steps, water,
     * OPS and sleep, then the tip lookups, and finally texViewDataBind.
     */
    public void getDataFromDb()
    {

        // Profile columns read: 1 name, 2 birth date, 3 gender, 5 height, 6 weight, 7 step goal, 8
        // sleep goal in hours, 9 calorie goal, 11 user name; with several rows, the last one read
        // wins.
        Cursor resprofile = databaseHelperprofile.getData();
        if (resprofile.getCount() == 0)
        {
        	
        } else {
            StringBuffer stringBufferprofile = new StringBuffer();
            while (resprofile.moveToNext())
            {

                stringBufferprofile.append("id : " + resprofile.getString(0));
                name = resprofile.getString(1);
                gender = resprofile.getString(3);
                dob = resprofile.getString(2);
                height = resprofile.getString(5).toString();
                weight = resprofile.getString(6).toString();
                stepg = resprofile.getString(7).toString();
                sleepg = resprofile.getString(8).toString();
                username = resprofile.getString(11).toString();
                calg = resprofile.getString(9).toString();
                
                // convert imperial height/weight to metric
                final String scale = prefrences.getString("Scale", "").toString();
                if (scale.equals("Imperial"))
                {
                	// Converts inches to centimetres and pounds to kilograms, then rounds: 70 in
                	// becomes 177.8 cm, which is 178, and 154 lb becomes 70 kg.
                	double scaleheight = Double.parseDouble(height) * 2.54;
             		double scaleweight = Double.parseDouble(weight) / 2.2;
             		long roundscaleheight = Math.round(scaleheight);
             		long roundscaleweight = Math.round(scaleweight);
             		
             		height = String.valueOf(roundscaleheight);
             		weight = String.valueOf(roundscaleweight);
                }
            }}

    	
    	// Today as yyyy/MM/dd; each stored timestamp is reformatted the same way, so only the
    	// calendar date is compared.
    	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime = sdf3.format(new Date());

        ///Step Section
        /*RT Section Start*/

        Cursor resrt = rtdatabaseHelper.getRtData();

        StringBuffer rtstringBuffer = new StringBuffer();
        // Column 4 is the reading's timestamp; each row dated today overwrites the step, distance
        // and calorie counts, so the last matching row read supplies them.
        while (resrt.moveToNext()) {
            rtdbdate = resrt.getString(4).toString();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String convdate = format.format(Date.parse(rtdbdate));
            if (convdate.equals(currentDateandTime)) {
                rtstringBuffer.append("id : " + resrt.getString(0));
                rtdbdate = String.valueOf(resrt.getString(4).toString());
                SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy HH:mm");
                rstringdatefomate = newformate.format(Date.parse(rtdbdate));
                rtstepcount = resrt.getInt(1);

                rtdistancecount = resrt.getInt(2);
                rtcaloriescount = resrt.getInt(3);

            }
        }

        // Steps as a whole percent of the goal, truncated: 4500 steps against a 6000 goal gives
        // 75.0, so 75, and 4999 gives 83.31, so 83.
        int step = Integer.parseInt(stepg);
        float stepvalue = ((float) rtstepcount / (float) step) * 100;
        roundstepval = (int) (stepvalue);

        /*RT Section End*/

        //Water Section
        String goalmlgtdb = "0";

        // Water targets come from a separate database file opened by name, whose table tbl_Contain
        // maps a kilogram band (minkg to maxkg, inclusive) to a goal in ml in column 3.
        db = openOrCreateDatabase("NAVWater.db",

                SQLiteDatabase.CREATE_IF_NECESSARY, null);

        String selectQuery = "select * from tbl_Contain where minkg <=" + weight + " and maxkg >= " +
                weight;
        Cursor res = db.rawQuery(selectQuery, null);
        StringBuffer stringBuffer = new StringBuffer();
        // If more than one band contains the weight, the last row read sets the goal.
        while (res.moveToNext()) {

            stringBuffer.append("id : " + res.getString(0));

            stringBuffer.append("minkg : " + res.getString(1));
            stringBuffer.append("maxkg : " + res.getString(2));
            stringBuffer.append("goalml : " + res.getString(3));
            goalmlgtdb = res.getString(3).toString();


        }
        // A weight outside every band leaves the goal at 0.
        watervalgoal = Integer.parseInt(goalmlgtdb);

        // OPS section

        Cursor resultset = databaseHelper.getOPSData();
        SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime1 = sdf4.format(new Date());
        // Column 1 is the entry date, 2 water, 3 stress and 6 mood; every row either sets the
        // three values or zeroes them, so they stay set only when the last row read is dated
        // today.
        if (resultset.getCount() != 0) {
            while (resultset.moveToNext()) {
                String opseater = resultset.getString(1).toString();
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                String convdate = format.format(Date.parse(opseater));
                if (convdate.equals(currentDateandTime1)) {
                    water = resultset.getInt(2);
                    stress = resultset.getInt(3);
                    mood = resultset.getInt(6);


                } else {
                    water = 0;
                    stress = 0;
                    mood = 0;

                }
            }
        }

        // Water as a percent of the band goal, truncated: 2000 ml against a 2500 ml goal gives 80.
        float perwater = ((float) water / (float) watervalgoal) * 100;
        roundwater = (int) perwater;

          //sleep Section Code Start
        long datesleep = System.currentTimeMillis();
        // Yesterday is taken as exactly 86,400,000 ms (24 hours) before now.
        final long date1sleep = datesleep - 86400000;

        SimpleDateFormat sdfsleep = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1sleep = new SimpleDateFormat("yyyy/MM/dd");
        todaydate = sdfsleep.format(datesleep);
        yesterdaydate=sdf1sleep.format(date1sleep);

        SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy");


        Cursor resultsetsleep = sleepdatabaseHelper.getSleepData();

        if (resultsetsleep.getCount() == 0) {

        } else {

            // Column 2 is the start timestamp and column 1 the amount added to sleeptotal; rows
            // count when they start yesterday from 21:00 to 23:59 or today from 00:00 to 09:59.
            while (resultsetsleep.moveToNext()) {

                dbdatesleep = resultsetsleep.getString(2).toString();

                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                String starttimedb = formattime.format(Date.parse(dbdatesleep));
                String startdatedb = formatdate.format(Date.parse(dbdatesleep));

                String Hora = starttimedb;
                // The first two characters of the HH:mm text give the hour, so "22:15" yields 22.
                int hour = Integer.parseInt(Hora.substring(0, 2));

                if (startdatedb.equals(yesterdaydate)) {
                    int tie = 1;

                    if (hour >= 21 && hour < 24) {
                        if (tie == 1) {
                            newformate.format(Date.parse(dbdatesleep));

                            startsleepdate = dbdatesleep;
                            tie++;
                        }
                        sleepcount = resultsetsleep.getInt(1);
                        sleeptotal = sleeptotal + sleepcount;

                    }


                } else if (startdatedb.equals(todaydate)) {
                    int tie = 1;

                    if (hour >= 0 && hour <= 9) {

                        // A today row sets startsleepdate only when no row from yesterday evening
                        // has set it already.
                        if (startsleepdate.equals("")) {
                            if (tie == 1) {
                                newformate.format(Date.parse(dbdatesleep));

                                startsleepdate = dbdatesleep;
                                tie++;
                            }   }

                        sleepcount = resultsetsleep.getInt(1);
                        sleeptotal = sleeptotal + sleepcount;

                    }
                    // This runs for every row dated today, including those outside the morning
                    // hours, so it ends on the last such row read.
                    sleeptimeend = resultsetsleep.getString(2).toString();
                }
            }
        }
        // The goal in hours becomes minutes: an 8 hour goal gives 480, and a total of 420 gives
        // 87.5, truncated to 87.
        int sleepgoal = (Integer.parseInt(sleepg) * 60);
        float sleepg = ((float) (sleeptotal) / (float) (sleepgoal)) * 100;
        roundvalsleep = (int) (sleepg);



        ///coach tips db Start

        Cursor resCoach = coachTipsDBHelper.getData("Steps", roundstepval);
        if (resCoach.getCount() == 0) {

        } else {
            while (resCoach.moveToNext()) {
                Menstep = resCoach.getString(4).toString();
                Womenstep = resCoach.getString(5).toString();
            }
        }

        Cursor resCoachwater = coachTipsDBHelper.getData("Water", roundwater);
        if (resCoachwater.getCount() == 0) {

        } else {
            while (resCoachwater.moveToNext()) {
                Menwater = resCoachwater.getString(4).toString();
                Womenwater = resCoachwater.getString(5).toString();
            }
        }

        // Stress and mood are looked up by their stored values directly, not as percentages of a
        // goal.
        Cursor resCoachStress = coachTipsDBHelper.getData("Stress", stress);
        if (resCoachStress.getCount() == 0) {

        } else {
            while (resCoachStress.moveToNext()) {
                Menstress = resCoachStress.getString(4).toString();
                Womenstress = resCoachStress.getString(5).toString();
            }
        }

        Cursor resCoachSleep = coachTipsDBHelper.getData("Sleep", roundvalsleep);
        if (resCoachSleep.getCount() == 0) {

        } else {
            while (resCoachSleep.moveToNext()) {
                Mensleep = resCoachSleep.getString(4).toString();
                Womensleep = resCoachSleep.getString(5).toString();
            }
        }


        Cursor resCoachMood = coachTipsDBHelper.getData("Mood", mood);
        if (resCoachMood.getCount() == 0) {

        } else {
            while (resCoachMood.moveToNext()) {
                Menmood = resCoachMood.getString(4).toString();
                Womenmood = resCoachMood.getString(5).toString();
            }
        }


        texViewDataBind();
    	
    }

    /**
     * Copies tips and percentages into the views; any gender other than "Male" gets the women's
     * text.
     */
    public void texViewDataBind()
    {
    	
                if (gender.equals("Male")) {
                   tvstep.setText(Menstep);
                   tvwater.setText(Menwater);
                   tvsleep.setText(Mensleep);
                   tvstress.setText(Menstress);
                   tvmood.setText(Menmood);
                } else {
                    tvstep.setText(Womenstep);
                    tvwater.setText(Womenwater);
                    tvsleep.setText(Womensleep);
                    tvstress.setText(Womenstress);
                    tvmood.setText(Womenmood);
                }
                // The bar receives the uncapped value, and ProgressBar limits it to its own
                // maximum; the field is then capped so the label never reads above 100%, so 130
                // shows as "100%".
                progressBarStep.setProgress(roundstepval);
                if (roundstepval > 100) {
                	roundstepval = 100;
                }
                tvsteppercent.setText(roundstepval + "%");
                progressBarWater.setProgress(roundwater);
                if (roundwater > 100) {
                	roundwater = 100;
                }
                tvwaterpercent.setText(roundwater+ "%");
                progressBarSleep.setProgress(roundvalsleep);
                if (roundvalsleep > 100) {
                	roundvalsleep = 100;
                }
                tvsleeppercent.setText(roundvalsleep + "%");
                progressBarStress.setProgress(stress);
                if (stress > 100) {
                	stress = 100;
                }
                tvstresspercent.setText(stress + "%");
                progressBarMood.setProgress(mood);
                if (mood > 100) {
                	mood = 100;
                }
                tvmoodpercent.setText(mood + "%");
    	
    }
	
	// Fetches coach tips from the web service and stores them locally
	private class AsyncCallWS extends AsyncTask<String, Void, Void>{
	      /**
	       * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the
	       * spinner is shown before the service call and hidden after it.
	       */
	      protected void onPreExecute() {
        	pg.setVisibility(View.VISIBLE);
	      }
	      @Override
	      protected Void doInBackground(String... params) {
	    	  // The blocking service call runs off the UI thread; its reply is left in apiText for
	    	  // onPostExecute.
	    	  apiText = WebService.invokeCoachTipsWS(vcc, "GetCoachTips");
	         return null;
	     }

	@Override
          protected void onPostExecute(Void result) {
              pg.setVisibility(View.INVISIBLE);
              // A null reply becomes the text "null", which has no ';' fields, so reading arr[1]
              // below throws and the delete is rolled back.
              String str = String.valueOf(apiText);
              getTextFromApi = str.split("\\|");
				// Old tips are cleared before the new ones are inserted, in one transaction: an
				// error reply or a record that does not parse keeps the stored tips.
				SQLiteDatabase tipsdb = coachTipsDBHelper.getWritableDatabase();
				tipsdb.beginTransaction();
				try {
				coachTipsDBHelper.DeleteCoachData();

              // Each record reads Title;Fromrange;Torange;Men;Women, so "Steps;0;49;Walk more;Walk
              // more" becomes one row for step percentages 0 to 49; empty records, such as one
              // after a trailing '|', are skipped.
              for(int i =0; i<getTextFromApi.length;i++){
				  if(!getTextFromApi[i].equals(""))
				  {
					  String[] arr = getTextFromApi[i].split(";");
				    // The loop runs once and only checks that the title field is not empty.
				    for(int j =0; j<1;j++){
						if(!arr[j].equals("")) {
							coachTipsDBHelper.insertData(arr[0], Integer.parseInt(arr[1]), Integer.parseInt(arr[2]), arr[3], arr[4]);
						}
					}
			
				  }

              }
				tipsdb.setTransactionSuccessful();
				} catch (RuntimeException e) {
				} finally {
				tipsdb.endTransaction();
				}
        	// The screen is rebuilt from the stored tips, new or kept.
        	getDataFromDb();
 	   }
	     
	     @Override
          protected void onProgressUpdate(Void... values) {
	     }
	  }

    /**
     * Returns the root view's drawing cache, so the bitmap shows what is on screen when share is
     * tapped.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }
    public void saveBitmap(Bitmap bitmap) {
        // The path is fixed, so each share replaces the previous screenshot file.
        imagePath = new File(Environment.getExternalStorageDirectory()
                + "/screenshot.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // The bitmap is written as JPEG even though the file is named .png.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            imagePath = null;
        } catch (IOException e) {
            imagePath = null;
        }
        // A screenshot that could not be written is not shared.
        if (imagePath == null) {
            Toast.makeText(getApplicationContext(), "Could not save the screenshot", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareIt() {
        // Shares the saved file by its file Uri with any app that takes images.
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
	/**
	 * Returns true only when there is an active network that also reports itself connected; the
	 * network info is kept in a field so the dialog's button handler can check it again.
	 */
	private boolean isNetworkAvailable() {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {

			AlertDialog.Builder builder =
					new AlertDialog.Builder(this);
			builder.setMessage("Verify your internet connection to get Coach Tips.");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// After the dialog is dismissed, a missing network sends the user to
							// Info_New.
							if (activeNetworkInfo == null) {
								Intent intent = new Intent(getApplicationContext(), Info_New.class);
								startActivity(intent);
							}
						}
					});

			builder.create();


		}
		connected = activeNetworkInfo != null &&
				activeNetworkInfo.isConnected();
		return connected;
	}
	NetworkInfo activeNetworkInfo;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Services.class);
        startActivity(intent);
    }

}
