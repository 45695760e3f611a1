/*
 * Shows and records daily water intake. A seek bar sets today's count of 250 ml steps. Leaving
 * through the back image saves that count to preferences and to the hydration table, together with
 * a score against a daily goal that tbl_Contain gives for the body weight, and then opens
 * MainActivity. A line chart shows intake for one day by hour, or for the 8 or 30 days ending at
 * the chart date, next to a goal line. generateData builds the points and axes from the shared
 * date field and the checked radio button, and resetViewport fixes the visible range. The date
 * picker and the radio buttons update date and selecteddatechart, rebuild the chart and rewrite
 * the range label.
 */
package ixtatec.YOGo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * This activity is the click listener for the date label, which opens the date picker. Its own
 * SeekBar callbacks are empty because the bar gets a separate listener in onCreate. The
 * MPAndroidChart selection callbacks only log and toast a value, while touches on the hellocharts
 * chart go to ValueTouchListener.
 */
public class Hydration extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,OnChartValueSelectedListener {
    int[] converted;
    private LineChartView chart;
    private LineChartData data;
    private SeekBar mSeekBarX;
    private SeekBar mSeekBarY;
    SQLiteDatabase db;
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(1, 87, 89), Color.rgb(0, 148, 170), Color.rgb(0, 118, 127), Color.rgb(255, 128, 10)
    };
    String bandfirmwareversion="",yesterdaydate,todaydate,newstringdatefomatepp="",address="",named,latestvirsion="F_V0.0.11b";
    long date;
    /**
     * Daily goal in ml, as text read from tbl_Contain. resetViewport and the goal lines parse it
     * with Integer.parseInt, so it must hold whole-number text.
     */
    String goalmlgetdb="0";
    /**
     * Values for the back handler. waterval first holds the goal and is then overwritten with the
     * 0 to 10 score. todaywatervalue is the intake in ml.
     */
    float waterval,opswater,todaywater,watergoal,todaywatervalue;
    XAxis xAxis;
    YAxis leftAxis;
    TextView seekbarval,maxvaluechatr,GoalTextColor,GoalTextVal;
    SeekBar seekBar;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    RadioButton dayradio,weekradio,monthradio;
    ImageView ivback,updateimg,ivshare;
    Axis axisX;
    Axis axisY;
    private HydrationDBHelper databaseHelper;
    private TrendDBHelper trendDBHelper;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    /**
     * Set once in onCreate to today and passed to the picker. Activity.showDialog creates a
     * managed dialog only on the first call for an id, so later openings reuse that dialog, which
     * keeps the date picked last.
     */
    private int day,year,month;
    int typechart,sleepcountchart;
    private Calendar cal;

    private TextView selectdate,trendstofrom;
    public File imagePath;
    private DatePickerDialog fromDatePickerDialog;
    public SimpleDateFormat dateFormatter;
    /**
     * The chart date as text, held in two forms. It is dd/MM/yyyy after a pick in the date dialog,
     * and yyyy/MM/dd when filled with today or rewritten by the day branch of generateData. The
     * week and month handlers tell the two forms apart.
     */
    String selecteddatechart="",sleepat="",wokeup="";

    @Override
    public void onClick(View view) {
        // Only the date label registers this activity as its click listener, so every click that
        // arrives here opens the date dialog with id 0.
        showDialog(0);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so any id gets a date picker that starts at the day, month and year
        // fields. month is zero-based, as Calendar returns it.
        return new DatePickerDialog(this, datePickerListener, year, month, day);
    }

    /**
     * Runs when a date is picked. It sets date to local midnight of that day, rebuilds the chart
     * for the checked range and rewrites the range label to match.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

       	/*after date changed*/

        public void onDateSet(DatePicker view,
                              int selectedYear,
                              int selectedMonth,
                              int selectedDay) {

            // selectedMonth is zero-based, so one is added. Parts are not padded, so day 5 of the
            // third month is written as 5/3/ followed by the year, which the dd/MM/yyyy parser
            // below still reads.
            selectdate.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
            selecteddatechart = selectdate.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date egoto1 = format.parse(selecteddatechart);
                long timeInMillisecondsto1 = egoto1.getTime();
                String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                // The label is shown again in dd MMM yyyy form, while selecteddatechart keeps the
                // slash form that the handlers parse.
                selectdate.setText(dateto1);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            String dtStart = selecteddatechart;
            try {
                Date datenew = format.parse(dtStart);
                // date must be set before generateData, which builds every day, week and month
                // array backwards from it. If parsing fails, date keeps its previous value and the
                // chart is rebuilt for that value.
                date = datenew.getTime();
                System.out.println(datenew);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            generateData();
            if(dayradio.isChecked()){
                trendstofrom.setText("from 00:00 to 23:00 ");
            }else if(weekradio.isChecked()){
                SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
                String currentDateandTime = sdf3.format(new Date());
                if(selecteddatechart.equals(""))
                {
                    selecteddatechart=currentDateandTime.toString();
                }
                try {
                    Date datenew = format.parse(dtStart);
                    date = datenew.getTime();
                    System.out.println(datenew);
                    // The label starts 7 days before the picked date. This matches the 8 daily
                    // points of the week chart, which run from index 0, seven days back, to index
                    // 7 on the picked date.
                    String yesterdaydate = sdf3.format(date - (7L * 24 * 60 * 60 * 1000));


                    Date egoto1 = format.parse(selecteddatechart);
                    Date egofrom1 = format.parse(yesterdaydate);

                    long timeInMillisecondsto1 = egoto1.getTime();
                    long timeInMillisecondsfrom1 = egofrom1.getTime();

                    String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                    String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");
                    // The label runs from the earlier day to the picked day.
                    trendstofrom.setText("from " +datefrom1+ " to " + dateto1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else if(monthradio.isChecked()){
                SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
                String currentDateandTime = sdf3.format(new Date());
                if(selecteddatechart.equals(""))
                {
                    selecteddatechart=currentDateandTime.toString();
                }
                try {
                    Date datenew = format.parse(dtStart);
                    date = datenew.getTime();
                    System.out.println(datenew);
                    // The label starts 29 days back, as the month chart covers 30 days, from 29
                    // days back through the picked date.
                    String yesterdaydate = sdf3.format(date - (29L * 24 * 60 * 60 * 1000));


                    Date egoto1 = format.parse(selecteddatechart);
                    Date egofrom1 = format.parse(yesterdaydate);

                    long timeInMillisecondsto1 = egoto1.getTime();
                    long timeInMillisecondsfrom1 = egofrom1.getTime();

                    String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                    String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");
                    trendstofrom.setText("from " + datefrom1+ " to " + dateto1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Style flags that generateData applies to the intake line and the axes on each build. reset
     * puts them back to these values.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    /**
     * Reference position for the seek bar's 20-step limit. It is set when a touch starts and moves
     * with each accepted change.
     */
    int originalProgress;
    private boolean hasLabelForSelected = false;


    private boolean pointsHaveDifferentColor;
    private boolean hasGradientToTransparent = true;
    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 12;
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    /**
     * Goals read from the last profile row in onCreate.
     */
    int Stepgoal = 0,CaloriesGoal=0,Sleepgoal=0;
    String Endtimedb = "";
    String weight = "";
    int sleeptime;
    String sleeptimestart;
    private DatabaseHelper databaseHelperG;
    /**
     * Text lists that generateData rebuilds on each call. myarrayweek and myarraymonth hold
     * yyyy/MM/dd dates for the database queries, oldest first. The xaxis lists hold ddMMM labels
     * in the same order. myarrayday holds hour numbers for the day queries.
     */
    String[] myarrayday = new String[24];
    String[] myarrayweek = new String[8];
    String[] myarraymonth = new String[30];
    String[] myarraymonthaxis = new String[30];
    String[] myarrayminute = new String[60];
    String[] myarrayweekxaxis = new String[8];
    String[] myarraydayxaxis = new String[24];

    /**
     * Largest intake value in the current chart. Each generateData call resets and recomputes it,
     * and resetViewport reads it.
     */
    int max=0;
    int maxvalops=0;
    protected final int COLOR_CHART = Color.parseColor("#1f84eb");
    protected final int OPScolor = Color.parseColor("#4cb4c3");
    protected final int Whitecolor = Color.parseColor("#ffffff");
    protected final int OPSValcolor = Color.parseColor("#6E6E6E");
    protected final int Stresscolor = Color.parseColor("#ff669900");
    /**
     * Fatiguecolor is the color of the goal line.
     */
    protected final int Fatiguecolor = Color.parseColor("#ff8000");
    int sleeptotal = 0, totaltype = 0, deepsleeptoatl = 0, awaketotal = 0, lightsleeptotal = 0, remsleep = 0;
    int sleepcount = 0;
    String sleeptype = "";

    String dbdatechart = "", dbdatesleep = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hydration);

        try{
            // This call sits inside the try that covers all of onCreate. Any exception from here
            // down stops the rest of the setup and is only printed.
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

            prefrences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor=prefrences.edit();
            address = prefrences.getString("menblack", "");
            named = prefrences.getString("menwhite", "");

            seekBar=(SeekBar)findViewById(R.id.seekBar);
            seekbarval=(TextView)findViewById(R.id.seekbarval);
            ivback=(ImageView)findViewById(R.id.ivback);
            ivshare=(ImageView)findViewById(R.id.ivshare);
            ivshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // saveBitmap sets imagePath to null when writing fails, so the chooser opens
                    // only for a file that was written.
                    Bitmap bitmap = takeScreenshot();
                    saveBitmap(bitmap);
                    if (imagePath != null) {
                        shareIt();
                    }
                }
            });

            SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy/MM/dd");
            String currentDate = sdf4.format(new Date());
            String prefrencestodaydate = prefrences.getString("TodayDate", "");
            // The saved intake counts only if it was stored today, in the same yyyy/MM/dd form
            // that the back handler writes. On any other day the bar starts at 0 and the label is
            // not set here.
            if(prefrencestodaydate.equals(currentDate)){
                String todaywater = prefrences.getString("Todaywater", "");
                if(todaywater.equals("")||todaywater.equals(null))
                {
                    todaywater="0";
                }
                // The listener is attached only further down, so setting the progress here fires
                // no change callback, and the label is set directly on the next line.
                // Integer.parseInt needs whole-number text, and the back handler stores the
                // integer value of the label.
                seekBar.setProgress(Integer.parseInt(todaywater));
                seekbarval.setText(""+Integer.parseInt(todaywater));
            }else{
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A touch may move the bar by at most 20 steps at a time
                    if (fromUser) {
                        // For example, with originalProgress 4, a jump to 30 is undone back to 4,
                        // while a move to 20 is kept and becomes the new reference.
                        if (progress > originalProgress+20 || progress < originalProgress-20) {
                            // The snap-back's own change call sets the label to the kept value
                            seekBar.setProgress(originalProgress);
                            return;
                        }else{
                            // Each accepted move updates the reference, so a slow drag can travel
                            // more than 20 steps in total.
                            originalProgress=progress;
                        }
                    }
                    // The label is updated for every accepted change, so it always shows the
                    // bar's current progress.
                    seekbarval.setText(""+progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    originalProgress=seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            try {
                chart = (LineChartView) findViewById(R.id.chart);
                // Touches on chart points go to ValueTouchListener, which shows the point's value
                // in ml.
                chart.setOnValueTouchListener(new ValueTouchListener());
            } catch (Exception ex) {
                System.out.print(ex);
            }

            databaseHelperG = new DatabaseHelper(this);
            databaseHelper = new HydrationDBHelper(this);
            trendDBHelper = new TrendDBHelper(this);
            sleepdatabaseHelper = new SleepDeviceDBHelper(this);
            dayradio=(RadioButton)findViewById(R.id.dayradio);
            weekradio=(RadioButton)findViewById(R.id.weekradio);
            monthradio=(RadioButton)findViewById(R.id.monthradio);
            maxvaluechatr=(TextView)findViewById(R.id.maxvaluecahrt);
            GoalTextColor=(TextView)findViewById(R.id.GoalTextColor);
            GoalTextVal=(TextView)findViewById(R.id.GoalTextVal);

            trendstofrom = (TextView)findViewById(R.id.trendstofrom);
            selectdate = (TextView)findViewById(R.id.selectdate);


            cal = Calendar.getInstance();
            // Today's day, month and year seed the date picker.
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);

            selectdate.setOnClickListener(this);


            // date starts as the current time. If the parse below fails, date keeps this value for
            // the first chart build.
            date = System.currentTimeMillis();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
            todaydate = sdf1.format(date);
            selectdate.setText(todaydate);
            String dtStart = selecteddatechart;
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            try {
                Date datenew = format.parse(dtStart);
                date = datenew.getTime();
                System.out.println(datenew);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // generateData reads the radio buttons and the goal labels and sets the chart, so it
            // must run after all of them are found above.
            generateData();

            // Disable viewport recalculations.
            chart.setViewportCalculationEnabled(false);
            // This is the same blue as COLOR_CHART, given as a literal.
            chart.setBackgroundColor(Color.parseColor("#1f84eb"));
            // With viewport calculation turned off, the chart keeps the range that resetViewport
            // sets here instead of fitting the range to the data.
            resetViewport();
            StringBuffer stringBuffer =null;
            // The cursor is read to the end, so with several profile rows the last row's goals and
            // weight are kept. Columns 7 to 9 must hold whole numbers. Anything else throws and
            // ends onCreate through the outer catch.
            Cursor res = databaseHelperG.getData();
            // With no profile rows, none of the code below runs. The goal stays at its initial
            // value, and the back, day, week and month handlers are never attached.
            if (res.getCount() == 0) {
            }else{
                stringBuffer= new StringBuffer();
                while (res.moveToNext()) {
                    stringBuffer.append("id : " + res.getString(0));
                    Stepgoal = Integer.parseInt(res.getString(7));
                    Sleepgoal = Integer.parseInt(res.getString(8));
                    CaloriesGoal = Integer.parseInt(res.getString(9));
                    weight = res.getString(6).toString();
                    String scale = prefrences.getString("Scale", "").toString();
                    if (scale.equals("Imperial")) {
                        // Imperial weights are converted to kilograms by dividing by 2.2, as the
                        // other screens do, and rounded. For example, 160 lb becomes 73. The
                        // kilogram value selects the goal band in tbl_Contain.
                        weight = String.valueOf(Math.round(Double.parseDouble(weight) / 2.2));
                    }
                }
                // CREATE_IF_NECESSARY creates an empty database when none exists. The query below
                // needs a tbl_Contain table with id, minkg, maxkg and goal ml in columns 0 to 3.
                db = openOrCreateDatabase("NAVWater.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                // The goal row is the band whose minkg/maxkg range contains the weight. If several
                // rows match, the last one read wins. If none match, goalmlgetdb stays "0".
                Cursor resw = db.rawQuery("select * from tbl_Contain where minkg <="+ weight +" and maxkg >= "+weight, null);
                while (resw.moveToNext()) {
                    stringBuffer.append("id : " + resw.getString(0));
                    stringBuffer.append("minkg : " + resw.getString(1));
                    stringBuffer.append("maxkg : " + resw.getString(2));
                    stringBuffer.append("goalml : " + resw.getString(3));
                    goalmlgetdb = resw.getString(3).toString();
                }

                // Saving happens only when the user leaves through this image. The new count must
                // be at least today's stored count, so recorded intake can grow during a day but
                // not shrink.
                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy/MM/dd");
                        String currentDate = sdf4.format(new Date());
                        String prefrencestodaydate = prefrences.getString("TodayDate", "");
                        String todaywater="0";
                        if(prefrencestodaydate.equals(currentDate)){
                            todaywater = prefrences.getString("Todaywater", "");
                            if(todaywater.equals("")||todaywater.equals(null))
                            {
                                todaywater="0";
                            }
                        }
                        // The count comes from the label, not the bar, so it is whatever
                        // onProgressChanged or the restore in onCreate wrote last.
                        int intake=Integer.parseInt(String.valueOf(seekbarval.getText()));
                        String todaywaterval=String.valueOf(intake);
                        // An equal count also passes this test and still calls insertDeviceData.
                        if(Integer.parseInt(todaywater)<=intake){
                            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                            String currentDateandTime = sdf3.format(new Date());
                            editor.putString("Todaywater", todaywaterval);
                            // TodayDate is written in yyyy/MM/dd form, the form that onCreate and
                            // this handler compare against.
                            editor.putString("TodayDate", currentDateandTime.toString());
                            editor.commit();
                            // Each step of the bar stands for 250 ml
                            todaywatervalue = Float.valueOf(todaywaterval);
                            todaywatervalue = todaywatervalue * 250;
                            // The goal is the numeric string read from tbl_Contain, or "0" when
                            // no row matched the weight.
                            watergoal = Float.valueOf(goalmlgetdb);

                            waterval = Float.valueOf(goalmlgetdb);
                            // opswater is the percentage of the goal. For example, 4 steps give
                            // 1000 ml. With a 2000 ml goal that is 50 percent and a score of 5,
                            // and 2000 ml or more scores 10.
                            opswater = (todaywatervalue / waterval) * 100;
                            float opsvaluecalwater = 0.0f;
                            // When the goal is 0, this branch is always taken because intake is
                            // never negative. The score is then 10, and the ratio computed above
                            // is not stored.
                            if (todaywatervalue >= waterval) {
                                opsvaluecalwater = 10;
                                waterval = opsvaluecalwater;
                            } else {
                                opsvaluecalwater = (float) (opswater * 0.1);
                                waterval=opsvaluecalwater;
                            }
                            // The arguments are intake ml, goal ml and the score, each cut to an
                            // int. For example, 1500 of 2000 ml is 75 percent, so the score is
                            // 7.5, stored as 7.
                            databaseHelper.insertDeviceData((int) todaywatervalue,(int)watergoal,(int)waterval);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // startActivity is called without finish(), so this activity stays on
                            // the back stack.
                            startActivity(intent);
                        }else{
                            ViewDialogHydration alert = new ViewDialogHydration();
                            // Nothing is saved, and the screen stays open.
                            alert.showDialog(Hydration.this, "Cannot reduce\ncaptured water intake");
                        }
                    }
                });

                dayradio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The radio button is already checked when its click listener runs, so
                        // generateData builds the hourly chart for date.
                        generateData();


                        trendstofrom.setText("from 00:00 to 23:00 ");

                    }
                });
                weekradio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chart is built from date as it stands. The code below works date out
                        // again from selecteddatechart for the range label and for later builds.
                        generateData();


                        String dtStart = "";
                        SimpleDateFormat format = null;
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                        String currentDateandTime = sdf3.format(new Date());
                        if (selecteddatechart.equals("")) {
                            selecteddatechart = currentDateandTime.toString();
                        }
                        // A four-character first part means yyyy/MM/dd. Anything else is read as
                        // dd/MM/yyyy, the form the date picker writes.
                        String SQLiteDateFormate = selecteddatechart.split("/")[0];
                        if (SQLiteDateFormate.length() == 4) {
                            dtStart = selecteddatechart;
                            format = new SimpleDateFormat("yyyy/MM/dd");
                        } else {
                            dtStart = selecteddatechart;
                            format = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        try {
                            date = 0;
                            Date datenew = format.parse(dtStart);
                            // Formatting and then parsing again with yyyy/MM/dd drops the time of
                            // day, so date becomes local midnight of that day.
                            format = new SimpleDateFormat("yyyy/MM/dd");
                            String datenewp = sdf3.format(datenew);
                            datenew = format.parse(datenewp);
                            date = datenew.getTime();
                            System.out.println(datenew);


                            // generateData filled and reversed myarrayweek, so index 0 is seven
                            // days before its date and index 7 is that date. Index 0 fills the
                            // "from" part of the label.
                            if (myarrayweek.length > 0) {
                                try {
                                    Date egoto = format.parse(myarrayweek[0]);
                                    Date egofrom = format.parse(myarrayweek[7]);
                                    long timeInMillisecondsto = egoto.getTime();
                                    long timeInMillisecondsfrom = egofrom.getTime();
                                    String dateto = getDate(timeInMillisecondsto, "dd MMM yyyy");
                                    String datefrom = getDate(timeInMillisecondsfrom, "dd MMM yyyy");
                                    trendstofrom.setText("from " + dateto + " to " + datefrom);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

                monthradio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        generateData();
                        if(monthradio.isChecked()){
                            String dtStart = "";
                            SimpleDateFormat format = null;
                            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                            String currentDateandTime = sdf3.format(new Date());
                            if(selecteddatechart.equals(""))
                            {
                                selecteddatechart=currentDateandTime.toString();
                            }
                            String SQLiteDateFormate =selecteddatechart.split("/")[0];
                            if(SQLiteDateFormate.length()==4){
                                dtStart = selecteddatechart;
                                format = new SimpleDateFormat("yyyy/MM/dd");
                            }else{
                                dtStart=selecteddatechart;
                                format = new SimpleDateFormat("dd/MM/yyyy");
                            }
                            try {
                                Date datenew = format.parse(dtStart);
                                format = new SimpleDateFormat("yyyy/MM/dd");
                                String datenewp = sdf3.format(datenew);
                                datenew = format.parse(datenewp);
                                date = datenew.getTime();
                                System.out.println(datenew);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // myarraymonth runs from 29 days before date at index 0 to date at
                            // index 29, so the label spans the 30 days that were just built.
                            if (myarraymonth.length > 0) {
                                try {
                                    Date egoto = format.parse(myarraymonth[0]);
                                    Date egofrom = format.parse(myarraymonth[29]);
                                    long timeInMillisecondsto = egoto.getTime();
                                    long timeInMillisecondsfrom = egofrom.getTime();
                                    String dateto = getDate(timeInMillisecondsto, "dd MMM yyyy");
                                    String datefrom = getDate(timeInMillisecondsfrom, "dd MMM yyyy");
                                    trendstofrom.setText("from " + dateto + " to " + datefrom);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // The first range label follows whichever radio button is checked when onCreate
                // reaches this point.
                if(dayradio.isChecked()){
                    trendstofrom.setText("from 00:00 to 23:00 ");
                }else if(weekradio.isChecked()){
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());
                    if(selecteddatechart.equals(""))
                    {
                        selecteddatechart=currentDateandTime.toString();
                    }
                    try {
                        Date datenew = format.parse(dtStart);
                        date = datenew.getTime();
                        System.out.println(datenew);
                        String yesterdaydate = sdf3.format(date - (7L * 24 * 60 * 60 * 1000));
                        selecteddatechart=sdf3.format(new Date());


                        Date egoto1 = format.parse(selecteddatechart);
                        Date egofrom1 = format.parse(yesterdaydate);

                        long timeInMillisecondsto1 = egoto1.getTime();
                        long timeInMillisecondsfrom1 = egofrom1.getTime();

                        String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                        String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");
                        trendstofrom.setText("from " + datefrom1+ " to " + dateto1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if(monthradio.isChecked()){
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());
                    if(selecteddatechart.equals(""))
                    {
                        selecteddatechart=currentDateandTime.toString();
                    }
                    try {
                        Date datenew = format.parse(dtStart);
                        date = datenew.getTime();
                        System.out.println(datenew);
                        sdf3.format(date - (30L * 24 * 60 * 60 * 1000));

                        if (myarraymonth.length > 0) {
                            try {
                                Date egoto = format.parse(myarraymonth[0]);
                                Date egofrom = format.parse(myarraymonth[29]);
                                long timeInMillisecondsto = egoto.getTime();
                                long timeInMillisecondsfrom = egofrom.getTime();
                                String dateto = getDate(timeInMillisecondsto, "dd MMM yyyy");
                                String datefrom = getDate(timeInMillisecondsfrom, "dd MMM yyyy");
                                trendstofrom.setText("from " + dateto + " to " + datefrom);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception ex){
            System.out.print(ex);
        }
    }

    private SpannableString generateCenterSpannableText() {

        // The end index 16 equals the text length, so the whole text is enlarged 1.1 times.
        // setSpan throws IndexOutOfBoundsException when the end is past the text, so a new text
        // needs a matching index.
        SpannableString s = new SpannableString("Sleep in minutes");
        s.setSpan(new RelativeSizeSpan(1.1f), 0, 16, 0);
        return s;
    }
    private SpannableString generateCenterSpannableTextOne() {

        // The end index 13 covers the whole of this text.
        SpannableString s = new SpannableString("No Sleep Data");
        s.setSpan(new RelativeSizeSpan(1.1f), 0, 13, 0);
        return s;
    }

    /**
     * Restores the default chart settings.
     */
    private void reset() {
        numberOfLines = 1;

        hasAxes = true;
        hasAxesNames = true;
        hasLines = true;
        hasPoints = true;
        shape = ValueShape.CIRCLE;
        isFilled = true;
        hasLabels = false;
        isCubic = false;

        hasLabelForSelected = false;

        pointsHaveDifferentColor = false;

        // Only the selection flag is passed to the chart here. The other flags take effect when
        // generateData next builds lines from them.
        chart.setValueSelectionEnabled(hasLabelForSelected);

        resetViewport();
    }

    private void resetViewport() {
        // The copy starts from the chart's current maximum viewport, so left and right keep their
        // old values when no radio button is checked.
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom =0;
        float vat=0;
        v.top = 0;
        if(dayradio.isChecked()){
            // The day chart's top is the largest hourly value, so it is 0 when there is no data.
            v.top = max;
        }else{
            // Leave room above the goal line
            int vt = Integer.parseInt(goalmlgetdb) + 100;
            // Week and month keep 100 ml above the goal, unless intake goes higher. For example,
            // with a 2000 ml goal the top is 2500 when max is 2500, and 2100 when max is 1500.
            vat = vt;

            if(vat<max){
                vat=max;

            }
            v.top = vat;

        }

        if(dayradio.isChecked()){
            // The right edge is one past the last point index: hours 0 to 23, week points 0 to 7
            // and month points 0 to 29.
            v.left = 0;
            v.right = 24;
        }
        else if(weekradio.isChecked()) {
            v.left = 0;
            v.right = 8;
        }else if(monthradio.isChecked()){
            v.left = 0;
            v.right = 30;
        }
        // Both the maximum and the current viewport are set, so the whole range is shown at once.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    String dbdate="";

    int type = 0;
    int totalyval=0;
    String startsleepdate="";
    String sleeptimeend="";



    /**
     * Rebuilds the chart from date for the checked radio button. It refills the date lists
     * backwards from date and reads intake rows for each hour or day from databaseHelper, keeping
     * the largest value in max. It then sets the viewport and installs an intake line and a goal
     * line with matching x-axis labels. Each call starts from empty point lists.
     */
    private void generateData() {

        sleeptotal=0;
        deepsleeptoatl=0;
        remsleep=0;
        awaketotal=0;
        lightsleeptotal=0;
        sleepcount=0;
        dbdate = "";
        type = 0;
        startsleepdate="";
        sleeptimeend="";
        // The goal labels are hidden here, and only the week and month branches, which draw a goal
        // line, show them again.
        GoalTextColor.setVisibility(View.GONE);
        GoalTextVal.setVisibility(View.GONE);

        final List<PointValue> values = new ArrayList<PointValue>();

        this.chart.setVisibility(View.VISIBLE);


            final List<PointValue> values1 = new ArrayList<PointValue>();
            final List<Line> lines = new ArrayList<Line>();

            for (int z = 0; z < numberOfLines; ++z) {
                 totalyval=0;
                 SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());

                    SimpleDateFormat sdf3axis = new SimpleDateFormat("ddMMM");
                   // An empty selecteddatechart becomes today's yyyy/MM/dd text, a form the week
                   // and month handlers also accept.
                   if(selecteddatechart.equals(""))
                   {
                    selecteddatechart=currentDateandTime.toString();
                   }


                    for (int l = 0; l < 8; l++) {
                        // Whole days are subtracted from date, which keeps its time of day, and
                        // only the formatted day is stored. Until the reversal below, index l is l
                        // days back.
                        long date1 = date - (l * 24 * 60 * 60 * 1000L);
                        String yesterdaydate = sdf3.format(date1);
                        String yesterdaydatexaxis = sdf3axis.format(date1);
                        myarrayweekxaxis[l] = yesterdaydatexaxis;
                        myarrayweek[l] = yesterdaydate;
                    }
                    // Reversing through Arrays.asList reorders the arrays themselves. Index 0
                    // becomes seven days back and index 7 the day of date, so the days run oldest
                    // first along the x-axis.
                    Collections.reverse(Arrays.asList(myarrayweek));
                    Collections.reverse(Arrays.asList(myarrayweekxaxis));
                    for (int g = 0; g < 60; g++) {
                        myarrayminute[g] = String.valueOf(g);
                    }
                    for (int p = 0; p < 24; p++) {
                        myarrayday[p] = String.valueOf(p);
                        myarraydayxaxis[p] = String.valueOf(p);
                    }
                    // Only the hour list used for queries is reversed, so hours are read from 23
                    // down to 0. The axis list stays 0 to 23, and each point takes its x from its
                    // row, so the order does not change where points land.
                    Collections.reverse(Arrays.asList(myarrayday));
                    for (int k = 0; k < 30; k++) {
                        // 30 days are stored, from date at k equal to 0 back to 29 days before it,
                        // and then reversed like the week lists.
                        long newdate = k*24*60*60*1000L;
                        long date1 = date-newdate;
                        String yesterdaydate = sdf3.format(date1);
                        String yesterdaydateaxis = sdf3axis.format(date1);
                        myarraymonth[k] = yesterdaydate;
                        myarraymonthaxis[k] = yesterdaydateaxis;
                    }
                Collections.reverse(Arrays.asList(myarraymonth));
                Collections.reverse(Arrays.asList(myarraymonthaxis));
                    if(dayradio.isChecked()){
                        maxvalops=0;max=0;
                        values.clear();
                        chart.setLineChartData(null);
                        totalyval=0;
                        try{
                        for (int i = 0; i < myarrayday.length; i++) {
                            // In the day chart selecteddatechart is overwritten with date in
                            // yyyy/MM/dd form, and the row check below compares column 5 with it.
                            selecteddatechart = sdf3.format(date);
                            String newtime="";
                            // Hours are padded to two digits before the query, so 7 becomes "07".
                            if(String.valueOf(myarrayday[i]).length() == 1){
                                newtime = "0"+myarrayday[i];
                            }else{
                                newtime = String.valueOf(myarrayday[i]);
                            }
                            Cursor reswater = databaseHelper.getWaterDayData(selecteddatechart, newtime);
                            while (reswater.moveToNext()) {
                                String date = reswater.getString(5);
                                String synctime = reswater.getString(6);
                                // Only rows whose date column equals the chart day are plotted.
                                if (date.equals(selecteddatechart)) {
                                    int waterinml = reswater.getInt(2);
                                    long datecurrent = System.currentTimeMillis();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    String todaydate = sdf.format(datecurrent);
                                    if (date.equals(todaydate)) {
                                    }
                                    // totalyval ends up holding the last value read here, not a
                                    // sum.
                                    totalyval = waterinml;
                                    if (waterinml > max) {
                                        max = waterinml;
                                    }
                                    // x is the row's synctime read as a whole number. A value that
                                    // is not a whole number throws, and the catch around the hour
                                    // loop then skips the remaining hours but keeps the points
                                    // added so far.
                                    values.add(new PointValue(Integer.parseInt(synctime), waterinml));
                                }
                            }

                        }
                        }catch (Exception e){

                        }
                    }  else if(weekradio.isChecked()){
                        maxvalops=0;max=0;
                        chart.setVisibility(View.VISIBLE);
                        values.clear();
                        chart.setLineChartData(null);
                        totalyval=0;
                        GoalTextColor.setVisibility(View.VISIBLE);
                        GoalTextVal.setVisibility(View.VISIBLE);
                        // First pass builds the goal line, second pass the intake line
                        for (int r = 0; r < 2; ++r) {
                            try {
                                for (int i = 0; i < 8; i++) {
                                    // There is one query per day, oldest first. Each returned row
                                    // adds a point at that day's index, so a day with several rows
                                    // gets several points at the same x, and a day without rows
                                    // gets none in either line.
                                    Cursor resultset = databaseHelper.getWater(myarrayweek[i]);
                                while (resultset.moveToNext()) {
                                    int hour = i;
                                    int waterval = resultset.getInt(1);
                                    if(r==0){
                                        // Goal points are placed only on days that have rows, at
                                        // the goal value. A goal text that is not an integer
                                        // throws, and the catch ends this pass.
                                        values1.add(new PointValue(hour, Integer.parseInt(goalmlgetdb)));
                                    }else {
                                        // In the week chart totalyval sums the week's intake
                                        // values.
                                        totalyval = totalyval + waterval;

                                        if (waterval > max) {
                                            max = waterval;
                                        }
                                        values.add(new PointValue(hour, waterval));


                                    }

                                }}
                            }catch (Exception e){

                            }
                        }

                    }else if(monthradio.isChecked()){
                        maxvalops=0;max=0;
                        values.clear();
                        chart.setLineChartData(null);
                        totalyval=0;
                        GoalTextColor.setVisibility(View.VISIBLE);
                        GoalTextVal.setVisibility(View.VISIBLE);
                        maxvalops=0;max=0;
                        values.clear();
                        chart.setLineChartData(null);
                        totalyval=0;
                        try {
                            // First pass builds the intake line, second pass the goal line
                            for (int r = 0; r < 2; ++r) {
                                // Unlike the week branch, one try wraps both passes here, so an
                                // exception in the intake pass also skips the goal pass.
                                for (int i = 0; i < myarraymonth.length; i++) {
                                    Cursor resultset = databaseHelper.getWater(myarraymonth[i]);
                                    while (resultset.moveToNext()) {
                                        int hour = i;
                                        int waterval = resultset.getInt(1);
                                        if(r==1){
                                            values1.add(new PointValue(hour, Integer.parseInt(goalmlgetdb)));
                                        }else {
                                            if (waterval > max) {
                                                max = waterval;
                                            }
                                            values.add(new PointValue(hour, waterval));
                                        }
                                    }
                                }}}catch (Exception e){

                        }

                    }

                // The viewport is set once max is known for this build and before the lines are
                // installed.
                resetViewport();
                // The intake line is white and filled under its points, with the shape and flags
                // taken from the fields.
                Line line = new Line(values);
                line.setColor(Color.WHITE);
                line.setShape(shape);
                line.setCubic(isCubic);
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);

                if (pointsHaveDifferentColor){
                    line.setPointColor(ChartUtils.COLORS[(z + 1) % ChartUtils.COLORS.length]);
                }

                lines.add(line);


                // The goal line is drawn only as a line, without points, in Fatiguecolor. In the
                // day chart its point list is empty.
                Line line1 = new Line(values1);
                line1.setColor(Color.WHITE);
                line1.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line1.setHasLines(hasLines);
                line1.setHasPoints(false);
                line1.setColor(Fatiguecolor);

                if (pointsHaveDifferentColor){
                    line1.setPointColor(Fatiguecolor);
                }
                lines.add(line1);



        }


        // A new data object replaces the old one, so no points from the previous build remain.
        this.data = new LineChartData(lines);

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
      if(dayradio.isChecked()) {
            // maxvaluechatr shows max, the largest intake value in the range.
            maxvaluechatr.setText(""+max);

          final float step = 95f / (myarraydayxaxis.length-1);
          float aixsValuePos = 0f;

      for (int i = 0; i < myarraydayxaxis.length; ++i) {


              // Each hour label sits at x equal to its index, which matches the synctime x of the
              // day points.
              axisValues.add(new AxisValue(i).setLabel(myarraydayxaxis[i]));
              aixsValuePos += step;
              aixsValuePos = Math.min(95f, aixsValuePos);

      }
      }else if(weekradio.isChecked()) {
          maxvaluechatr.setText(""+max);
          // Labels are copied in the order left by the reversal, so index 0 is the oldest day, in
          // ddMMM form such as 05Mar.
          String[] xaxisweek = new String[8];
          for (int l = 0; l < xaxisweek.length; l++) {
              xaxisweek[l] = myarrayweekxaxis[l];
          }

          for (int i = 0; i < xaxisweek.length; ++i) {
              axisValues.add(new AxisValue(i).setLabel(xaxisweek[i]));
          }


      }else if(monthradio.isChecked()) {
          maxvaluechatr.setText(""+max);

          String[] xaxismonth = new String[30];
          for (int l = 0; l < xaxismonth.length; l++) {
              xaxismonth[l] = myarraymonthaxis[l];
          }
          for (int i = 0; i < xaxismonth.length; ++i) {
              axisValues.add(new AxisValue(i).setLabel(xaxismonth[i]));
          }
      }


        if(hasAxes) {
            axisX = new Axis(axisValues);
            axisY = new Axis().setHasLines(true);
            if(dayradio.isChecked()){
                // The label widths fit the label forms: two digits for hours and five characters
                // for the ddMMM week labels. Month labels allow 7.
                axisX.setMaxLabelChars(2);
            }else if(weekradio.isChecked()){
                axisX.setMaxLabelChars(5);
            }else if(monthradio.isChecked()){
                axisX.setMaxLabelChars(7);
            }

            if (hasAxesNames) {
                axisY.setName(" ");
            }
            this.data.setAxisXBottom(axisX);
            this.data.setAxisYLeft(axisY);
        } else {
            this.data.setAxisXBottom(null);
            this.data.setAxisYLeft(null);
        }


            // With a base value of negative infinity, hellocharts clamps the fill under the intake
            // line to the bottom edge of the chart area.
            this.data.setBaseValue(Float.NEGATIVE_INFINITY);
            chart.setLineChartData(this.data);


    }




    /**
     * Sets random target Y values on every point of the current chart data.
     */
    private void prepareDataAnimation() {


        for (Line line : data.getLines()) {
            for (PointValue value : line.getValues()) {
                // Each point keeps its own x and gets a random target y from 0 up to, but not
                // including, 1000.
                value.setTarget(value.getX(), (float) Math.random() * 1000);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        // The entry's value is logged under the tag "Entry selected" and shown in a short toast.
        Log.i("Entry selected", String.valueOf(e.getVal()));

        Toast.makeText(getApplicationContext(), ""+String.valueOf(e.getVal()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Formats the instant in the device's default time zone and locale, so the same milliseconds
     * can give different text on another device. Every call in this class passes dd MMM yyyy.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Splits total minutes into hours and minutes and pads each to two digits only when it has one
     * digit. For example, 125 gives "02:05" and 6000 gives "100:00".
     */
    public static String formatHoursAndMinutes(int totalMinutes) {
        String minutes = Integer.toString(totalMinutes % 60);
        if(minutes.length() == 1){
            minutes = "0"+minutes;
        }
        String myhours = Integer.toString(totalMinutes / 60);
        if(myhours.length() == 1){
            myhours = "0"+myhours;
        }

        return myhours+":" + minutes;
    }

    public Bitmap takeScreenshot() {

        // getRootView returns the topmost view of the window, so the capture covers the whole
        // window and not just this layout.
        View rootView = findViewById(android.R.id.content).getRootView();
        // Drawing caching stays enabled after this call, because nothing turns it off again.
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    public void saveBitmap(Bitmap bitmap) {
        // Each save overwrites the same file at the top of external storage.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();


        } catch (FileNotFoundException e) {
            // Either failure clears imagePath, and the share handler checks imagePath before
            // calling shareIt.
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
        // The file goes out as a file Uri with the generic image type, and the chooser lets the
        // user pick the receiving app.
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Receives touches on hellocharts points from the chart set up in onCreate.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

            // The point's value is cut at the first dot and shown as whole ml.
            String str_array[] = String.valueOf(value.getY()).split("\\.");
            try {
                // For example, a y value of 750.0 is shown as "750 ml".
                Toast.makeText(getApplicationContext(), str_array[0]+" ml", Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException nfe) {
                System.out.println("Could not parse " + nfe);
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }
}
