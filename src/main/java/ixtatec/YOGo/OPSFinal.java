/*
 * Gathers the day's results on one screen and saves them once. The test values, the heart-age
 * band, water glasses and mood are read as strings from the default SharedPreferences. Steps come
 * from today's real-time row, sleep minutes from last night's sleep rows, and the goals from the
 * profile row plus the NAVWater.db weight table. score turns five parts into 0..10 each, and their
 * doubled sum is stored with the raw values through OPSDBHelper. Done opens MainActivity and
 * closes this screen.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ixtatec.tech.yogo.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day's result after the ECG test: the test values and the water and mood left by WaterGlass,
 * with today's steps and last night's sleep; stored as one OPS row.
 */
public class OPSFinal extends AppCompatActivity {

    TextView tvhr, tvstress, tvfatigue, tvmindload, tvphysical, tvheartage, tvwater, tvmood, tvsteps, tvsleep;
    Button btndone;
    SharedPreferences prefrences;
    private OPSDBHelper databaseHelper;
    private RtDeviceDBHelper rtdatabaseHelper;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    private DatabaseHelper databaseHelperprofile;
    // Heart-age bands 1..5 of the ECG analysis, in years
    private static final int[] HEART_AGES = {18, 30, 50, 60, 70};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opsfinal);
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        databaseHelper = new OPSDBHelper(this);
        rtdatabaseHelper = new RtDeviceDBHelper(this);
        sleepdatabaseHelper = new SleepDeviceDBHelper(this);
        databaseHelperprofile = new DatabaseHelper(this);

        tvhr = (TextView) findViewById(R.id.tvhr);
        tvstress = (TextView) findViewById(R.id.tvstress);
        tvfatigue = (TextView) findViewById(R.id.tvfatigue);
        tvmindload = (TextView) findViewById(R.id.tvmindload);
        tvphysical = (TextView) findViewById(R.id.tvphysical);
        tvheartage = (TextView) findViewById(R.id.tvheartage);
        tvwater = (TextView) findViewById(R.id.tvwater);
        tvmood = (TextView) findViewById(R.id.tvmood);
        tvsteps = (TextView) findViewById(R.id.tvsteps);
        tvsleep = (TextView) findViewById(R.id.tvsleep);
        btndone = (Button) findViewById(R.id.btndone);

        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime = sdf3.format(new Date());

        // prefInt returns 0 for a missing key or a value that is not a whole number.
        int hr = prefInt("Todayhrv");
        int stress = prefInt("Todaystress");
        int fatigue = prefInt("Todayfatigue");
        int mindload = prefInt("Todaymindload");
        int physicalquality = prefInt("Todayphysicalquality");
        int heartageband = prefInt("TodayHeartAge");
        // E.g. band 3 maps to 50 years; a band of 0 or anything outside 1..5 falls back to 18.
        int heartage = heartageband >= 1 && heartageband <= 5 ? HEART_AGES[heartageband - 1] : HEART_AGES[0];
        // Water is counted in glasses of 250 ml, and only when it was logged today
        int glasses = prefrences.getString("TodayDate", "").equals(currentDateandTime) ? prefInt("Todaywater") : 0;
        // E.g. 6 glasses give 1500 ml.
        int waterml = glasses * 250;
        int mood = prefInt("Todaymood");

        // Today's steps from the real-time record
        int rtstepcount = 0;
        Cursor resrt = rtdatabaseHelper.getRtData();
        try {
            while (resrt.moveToNext()) {
                String rtdbdate = resrt.getString(4).toString();
                // A row whose date text Date.parse cannot read throws, and the catch stops the
                // scan of later rows.
                if (sdf3.format(Date.parse(rtdbdate)).equals(currentDateandTime)) {
                    rtstepcount = resrt.getInt(1);
                }
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            resrt.close();
        }

        // Last night: yesterday from 21:00, today until 09:59
        int sleeptotal = 0;
        // 86400000 ms is 24 hours back, giving yesterday's date string.
        String yesterdaydate = sdf3.format(System.currentTimeMillis() - 86400000);
        Cursor resultsetsleep = sleepdatabaseHelper.getSleepData();
        try {
            while (resultsetsleep.moveToNext()) {
                // Column 2 holds the start time; column 1 is summed as minutes, the same unit as
                // sleepgoal.
                String dbdatesleep = resultsetsleep.getString(2).toString();
                String dtStart = sdf3.format(Date.parse(dbdatesleep));
                int hora = Integer.parseInt(new SimpleDateFormat("HH").format(Date.parse(dbdatesleep)));
                // E.g. rows starting yesterday at 22:30 and today at 09:45 count; rows starting
                // yesterday at 20:59 or today at 10:05 do not.
                if ((dtStart.equals(yesterdaydate) && hora >= 21) || (dtStart.equals(currentDateandTime) && hora <= 9)) {
                    sleeptotal = sleeptotal + resultsetsleep.getInt(1);
                }
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            resultsetsleep.close();
        }

        // Goals: steps and sleep hours from the profile, water from the weight table
        int stepgoal = 0, sleepgoal = 0, watergoal = 0;
        String weight = "";
        Cursor resprofile = databaseHelperprofile.getData();
        try {
            while (resprofile.moveToNext()) {
                stepgoal = Integer.parseInt(resprofile.getString(7));
                // Column 8 holds the goal in hours, converted to minutes, e.g. 8 becomes 480.
                sleepgoal = Integer.parseInt(resprofile.getString(8)) * 60;
                weight = resprofile.getString(6).toString();
                // An imperial weight is divided by 2.2 and rounded for the kg lookup, e.g. 154
                // becomes 70.
                if (prefrences.getString("Scale", "").equals("Imperial")) {
                    weight = String.valueOf(Math.round(Double.parseDouble(weight) / 2.2));
                }
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            resprofile.close();
        }
        try {
            SQLiteDatabase db = openOrCreateDatabase("NAVWater.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
            // Column 3 of the last row whose kg range holds the weight is the water goal; with no
            // match it stays 0, and water then scores 0.
            Cursor res = db.rawQuery("select * from tbl_Contain where minkg <= ? and maxkg >= ?", new String[]{weight, weight});
            while (res.moveToNext()) {
                watergoal = Integer.parseInt(res.getString(3));
            }
            res.close();
            db.close();
        } catch (Exception ex) {
            System.out.print(ex);
        }

        tvhr.setText(hr + " bpm");
        tvstress.setText(stress + "%");
        tvfatigue.setText(fatigue + "%");
        tvmindload.setText(mindload + "%");
        tvphysical.setText(physicalquality + "%");
        tvheartage.setText(heartage + " years");
        tvwater.setText(waterml + " ml");
        tvmood.setText(moodText(mood));
        tvsteps.setText(NumberFormat.getNumberInstance(Locale.US).format(rtstepcount));
        // If formatHoursAndMinutes gives "7:30", the text shows "7h 30m".
        tvsleep.setText(Sleep.formatHoursAndMinutes(sleeptotal).replace(":", "h ") + "m");

        // Only on first creation, so a recreated activity does not store a second row for the same
        // result.
        if (savedInstanceState == null) {
            // Each part scores 0..10 as in Hydration (percent of goal x 0.1, capped at 10); the
            // overall value is their sum doubled, 0..100.
            int opswater = score(waterml, watergoal);
            int opsstep = score(rtstepcount, stepgoal);
            int opssleep = score(sleeptotal, sleepgoal);
            int opsmood = score(mood, 100);
            // Stress is inverted, so low stress scores high, e.g. 30 % stress gives 70 of 100,
            // which scores 7.
            int opsstress = score(100 - stress, 100);
            // E.g. part scores of 10, 7, 8, 6 and 7 sum to 38, stored as 76.
            int opsval = (opswater + opsstep + opssleep + opsmood + opsstress) * 2;
            databaseHelper.insertDeviceData(waterml, stress, sleeptotal, rtstepcount, mood,
                    stepgoal, watergoal, sleepgoal, opsval,
                    opswater, opsstep, opssleep, opsmood, opsstress, hr, fatigue, physicalquality, heartage);
        }

        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OPSFinal.this, MainActivity.class);
                startActivity(intent);
                // Finishing means Back from MainActivity does not return to this screen or store
                // its row again.
                finish();
            }
        });
    }

    private int prefInt(String key) {
        try {
            return Integer.parseInt(prefrences.getString(key, "0"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static int score(int value, int goal) {
        // A zero or negative goal or value scores 0, which also avoids dividing by zero.
        if (goal <= 0 || value <= 0) {
            return 0;
        }
        if (value >= goal) {
            return 10;
        }
        // Truncates toward zero, e.g. 6500 of 10000 steps is 65 %, times 0.1 is 6.5, scored 6.
        return (int) ((float) value / goal * 100 * 0.1);
    }

    // Mood values set by WaterGlass
    private static String moodText(int mood) {
        // Only exactly 20, 40, 60 or 80 have a text; any other value, including the default 0,
        // shows "-".
        switch (mood) {
            case 20:
                return "I DON'T FEEL VERY ENERGETIC";
            case 40:
                return "I FEEL ALIVE AND VITAL";
            case 60:
                return "I HAVE ENERGY AND SPIRIT";
            case 80:
                return "I FEEL ENERGIZED";
            default:
                return "-";
        }
    }
}
