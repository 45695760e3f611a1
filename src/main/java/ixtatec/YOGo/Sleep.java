/*
 * Shows a sleep summary screen. For the selected day it totals the rows from SleepDeviceDBHelper
 * that fall in an evening-to-morning window and splits them by type code into awake, light, deep
 * and remsleep minutes. It then fills the summary texts and a colored segmented bar, and stores
 * the night in a local table. A line chart plots per-day sleep minutes over the last 8 or 30 days
 * against a flat goal line. The field date drives both views: onCreate and the date picker set it,
 * then call getAllData before generateData, and both methods reset and reuse the same accumulator
 * fields, so that call order matters.
 */
package ixtatec.YOGo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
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
 * Only the date text registers this activity as its click listener. The seek-bar callbacks
 * required by the interface are left empty, because the bar only displays segments and takes no
 * input.
 */
public class Sleep extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {
    /**
     * Accumulators shared by getAllData and generateData. sleepcount holds the minutes of the last
     * row counted and type holds the last row's type code. Both methods zero these fields before
     * they scan the table.
     */
    private int sleepcount = 0;
    private int type=0;
    private int typechart=0;
    private int sleepcountchart=0;
    int sleepc=0;
    String dbdate = "";
    String sleeptype = "";
    String dbdatechart = "";
    /**
     * Per-night minute totals. sleeptotal holds all counted minutes, and the next four fields
     * split it by type code: 0 goes to awaketotal, 1 to lightsleeptotal, 2 to deepsleeptoatl and 3
     * to remsleep. generateData reuses sleeptotal as its per-day total, so after it runs the field
     * holds the newest chart day's value rather than getAllData's.
     */
    private int sleeptotal=0;
    private int totaltype=0;
    private int deepsleeptoatl=0;
    private int awaketotal=0;
    private int lightsleeptotal=0;
    private int remsleep;
    /**
     * sleeptimeend holds the timestamp string of the last counted morning row, and startsleepdate
     * holds the first counted row. getAllData treats an empty sleeptimeend as meaning that no
     * night was found for the selected day.
     */
    String sleeptimeend = "";
    String startsleepdate = "";

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(1, 87, 89), Color.rgb(0,148,170), Color.rgb(0,118, 127),Color.rgb(255,128,10)
    };

    /**
     * Filled in onCreate from the "menblack" preference, and named from "menwhite". Both default
     * to empty text when the key is absent.
     */
    String address = "";

    private BluetoothAdapter mBluetoothAdapter;
    private BleDeviceManager mBleDeviceManager;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    String named;
    /**
     * The chosen day as text, kept in one of two shapes. It is "yyyy/MM/dd" when generateData or a
     * radio handler fills it with today's date, and "d/M/yyyy" when the date picker sets it. The
     * radio handlers tell the shapes apart by the length of the first slash-separated part.
     */
    String selecteddatechart = "";
    private LineChartView chart;
    private LineChartData data;
    private OPSDBHelper databaseHelper;
    private DatabaseHelper databaseHelperprofile;
    private SleepDeviceDBHelper sleepdatabaseHelper;
    private CustomProgressBar seekbar;
    private TransferUtility transferUtility;
    private Calendar cal;
    private Calendar calender;
    int[] converted;
    SQLiteDatabase db;


    private  ProgressItem mProgressItem1;
    private ArrayList<ProgressItem> progressItem1List;

    private ProgressDialog mProgressDialog;
    private TextView trendstofrom;

    TextView maxvaluechatr,GoalTextColor,GoalTextVal;
    Axis axisX;
    Axis axisY;
    XAxis xAxis;
    YAxis leftAxis;

    private TrendDBHelper trendDBHelper;
    /**
     * Only one data series is built. generateData's outer loop runs numberOfLines times, and each
     * pass adds two lines: the sleep line and the goal line.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 12;

    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasGradientToTransparent = true;
    String weight;
    String username;
    int Stepgoal = 0;
    int CaloriesGoal = 0;
    int Sleepgoal = 0;
    Typeface face;
    private SeekBar mSeekBarX, mSeekBarY;
    RadioButton weekradio;
    private int year;
    private int month;
    private int day;
    private DatePickerDialog fromDatePickerDialog;
    public SimpleDateFormat dateFormatter;
    ImageView ivback;
    ImageView ivshare;
    ImageView ivsync;
    RadioButton dayradio, monthradio;
    TextView selectdate;
    String Endtimedb = "";
    String goalmlgetdb = "";
    /**
     * Day lists rebuilt by generateData. myarrayweek holds 8 "yyyy/MM/dd" dates and myarraymonth
     * holds 30, both ordered oldest to newest after reversal. The xaxis and axis twins hold the
     * same days as "ddMMM" labels. Their lengths match the 0..8 and 0..30 horizontal viewport set
     * in resetViewport.
     */
    String[] myarrayday = new String[24];
    String[] myarrayweek = new String[8];
    String[] myarraymonth = new String[30];
    String[] myarraymonthaxis = new String[30];
    String[] myarrayminute = new String[60];
    String[] myarrayweekxaxis = new String[8];
    String[] myarraydayxaxis = new String[24];
    String newstringdatefomatepp = "";
    int totalyval = 0;
    /**
     * Millisecond time of the selected day. getAllData derives today and yesterday from it, and
     * generateData counts the 8 or 30 chart days back from it.
     */
    long date;
    long datechart;
    long datecurrent;
    String latestvirsion = "F_V0.0.11b";
    String bandfirmwareversion = "";
    /**
     * max is the largest per-day total from the latest generateData run. resetViewport raises the
     * chart's top edge to it whenever it exceeds the goal line plus margin.
     */
    int max = 0;
    int maxvalops = 0;

    TextView sleephourshour, sleephours, tvremsleep, tvlightsleep, tvdeepsleep, tvawake, sleepat, wokeup;
    TextView tvremsleepminute, tvlightsleepminute, tvdeepsleepminute, tvawakeforminute;
    TextView tvcd;

    TextView textView120, textView114, textView87, textView91, textView103, textView108, textView134, textView140, textView122, textView125, textView127, textView129, textView133, textView135, textView137, textView139;
    TextView satoday;
    TextView shtoday;
    TextView wutoday;
    ImageView updateimg;
    TextView sleepgoalminute;
    TextView sleepgoalprofile;
    final protected int COLOR_CHART = Color.parseColor("#1f84eb");
    final protected int OPScolor = Color.parseColor("#4cb4c3");
    final protected int Whitecolor = Color.parseColor("#ffffff");
    final protected int OPSValcolor = Color.parseColor("#6E6E6E");
    final protected int Stresscolor = Color.parseColor("#ff669900");
    final protected int Fatiguecolor = Color.parseColor("#ff8000");

    private DatabaseHelper databaseHelperG;
    String height;
    String profilesleep;
    public File imagePath;
    private int sleeptime;

    String sleeptimestart;

    String dbdatesleep = "";

    /**
     * Any click routed here opens the managed date dialog with id 0. The date text is the only
     * view wired to this listener.
     */
    @Override
    public void onClick(View v) {
        showDialog(0);
    }

    /**
     * Called by showDialog the first time an id is requested. The year, month and day fields were
     * set to today in onCreate, so a fresh dialog starts on today's date.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(this, datePickerListener, year, month, day);
    }

    /**
     * Handles a picked date. It rebuilds the selected day, refreshes the nightly summary and the
     * trend chart, and then rewrites the range caption for the checked period.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // DatePicker months are zero-based, so one is added. Picking the fifth day of the
            // third month yields "5/3/yyyy". The dd/MM/yyyy parse below still accepts the
            // single-digit fields.
            selectdate.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);

            // selecteddatechart keeps the d/M/yyyy form, while the visible text is replaced with
            // "dd MMM yyyy" just below. The radio handlers later read this stored form, not the
            // visible text.
            selecteddatechart = selectdate.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                long timeInMillisecondsto = format.parse(selecteddatechart).getTime();
                date = timeInMillisecondsto;
                String dateto = getDate(timeInMillisecondsto, "dd MMM yyyy");
                selectdate.setText(dateto);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The bar is hidden and blanked before the refresh. getAllData only redraws the
            // segments when it finds a night, so a day without data is left with an empty bar
            // instead of the previous day's segments.
            seekbar.getThumb().mutate().setAlpha(0);
            initDataToSeekbarblank();
            // getAllData must run before generateData. It sets todaydate and yesterdaydate for
            // initDataToSeekbar, and generateData then overwrites those same fields while it walks
            // the chart days.
            getAllData();
            String dtStart = selecteddatechart;
            try {
                Date datenew = format.parse(dtStart);
                date = datenew.getTime();
                System.out.println(datenew);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            generateData();
            // The caption is built straight from date. For week the start is 7 days earlier, so
            // picking day D gives "from D-7 to D", both in "dd MMM yyyy" form.
            if (weekradio.isChecked()) {

                SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
                String currentDateandTime = sdf3.format(new Date());
                if (selecteddatechart.equals("")) {
                    selecteddatechart = currentDateandTime.toString();
                }
                try {
                    Date datenew = format.parse(dtStart);
                    date = datenew.getTime();
                    System.out.println(datenew);


                    // Seven days in milliseconds is 604,800,000, which still fits in an int, so no
                    // long suffix is needed here.
                    String yesterdaydate = sdf3.format(date - 7 * 24 * 60 * 60 * 1000);

                    Date egoto1 = format.parse(selecteddatechart);
                    Date egofrom1 = format.parse(yesterdaydate);

                    long timeInMillisecondsto1 = egoto1.getTime();
                    long timeInMillisecondsfrom1 = egofrom1.getTime();

                    String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                    String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");

                    trendstofrom.setText("from " + datefrom1 + " to " + dateto1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (monthradio.isChecked()) {

                SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
                String currentDateandTime = sdf3.format(new Date());
                if (selecteddatechart.equals("")) {
                    selecteddatechart = currentDateandTime.toString();
                }
                try {
                    Date datenew = format.parse(dtStart);
                    date = datenew.getTime();
                    System.out.println(datenew);


                    // Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647. The
                    // L suffix forces long arithmetic so the product does not wrap.
                    String yesterdaydate = sdf3.format(date - 30L * 24 * 60 * 60 * 1000);

                    Date egoto1 = format.parse(selecteddatechart);
                    Date egofrom1 = format.parse(yesterdaydate);

                    long timeInMillisecondsto1 = egoto1.getTime();
                    long timeInMillisecondsfrom1 = egofrom1.getTime();

                    String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                    String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");

                    trendstofrom.setText("from " + datefrom1 + " to " + dateto1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_yogo);
        // The sleep-row helper is created first because getAllData, called further down, reads
        // from it before the other helpers are built.
        sleepdatabaseHelper = new SleepDeviceDBHelper(this);


        transferUtility = Util.getTransferUtility(this);

        databaseHelperprofile = new DatabaseHelper(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Without BLE support the activity closes. When the adapter is null, only a toast is shown
        // and the rest of the setup below is skipped, including every view binding and the first
        // data load.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();
            } else {
                mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
                prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefrences.edit();
                address = prefrences.getString("menblack", "");
                named = prefrences.getString("menwhite", "");
                // The regular font is loaded from assets once and applied to each bound text view
                // below.
                face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                FontsOverride.setDefaultFont(Sleep.this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
                textView120 = (TextView) findViewById(R.id.textView120);

                textView120.setTypeface(face);
                textView114 = (TextView) findViewById(R.id.textView114);

                textView114.setTypeface(face);
                textView87 = (TextView) findViewById(R.id.textView87);
                textView87.setTypeface(face);
                textView103 = (TextView) findViewById(R.id.textView103);

                textView103.setTypeface(face);
                textView108 = (TextView) findViewById(R.id.textView108);

                textView108.setTypeface(face);
                textView134 = (TextView) findViewById(R.id.textView133);

                textView134.setTypeface(face);
                textView140 = (TextView) findViewById(R.id.textView135);
                textView140.setTypeface(face);
                textView122 = (TextView) findViewById(R.id.textView122);

                textView122.setTypeface(face);
                textView125 = (TextView) findViewById(R.id.textView125);
                textView125.setTypeface(face);
                textView127 = (TextView) findViewById(R.id.textView127);
                textView127.setTypeface(face);
                textView129 = (TextView) findViewById(R.id.textView129);

                textView129.setTypeface(face);
                textView133 = (TextView) findViewById(R.id.textView133);

                textView133.setTypeface(face);
                textView135 = (TextView) findViewById(R.id.textView135);

                textView135.setTypeface(face);
                textView137 = (TextView) findViewById(R.id.textView137);

                textView137.setTypeface(face);
                textView139 = (TextView) findViewById(R.id.textView139);

                textView139.setTypeface(face);
                selectdate = (TextView) findViewById(R.id.selectdate);
                selectdate.setTypeface(face);
                sleephourshour = (TextView) findViewById(R.id.sleephourshour);
                sleephourshour.setTypeface(face);

                sleepat = (TextView) findViewById(R.id.sleepat);

                sleepat.setTypeface(face);
                wokeup = (TextView) findViewById(R.id.wokeup);
                wokeup.setTypeface(face);

                sleephours = (TextView) findViewById(R.id.sleephours);

                sleephours.setTypeface(face);
                tvremsleep = (TextView) findViewById(R.id.tvremsleep);
                tvremsleep.setTypeface(face);
                tvdeepsleep = (TextView) findViewById(R.id.tvdeepsleep);
                tvdeepsleep.setTypeface(face);
                tvlightsleep = (TextView) findViewById(R.id.tvlightsleep);
                tvlightsleep.setTypeface(face);
                tvawake = (TextView) findViewById(R.id.tvawakefor);
                tvawake.setTypeface(face);
                tvdeepsleepminute = (TextView) findViewById(R.id.tvdeepsleepminute);
                tvdeepsleepminute.setTypeface(face);
                tvremsleepminute = (TextView) findViewById(R.id.tvremsleepminute);
                tvremsleepminute.setTypeface(face);
                tvlightsleepminute = (TextView) findViewById(R.id.tvlightsleepminute);
                tvlightsleepminute.setTypeface(face);
                tvawakeforminute = (TextView) findViewById(R.id.tvawakeforminute);
                tvawakeforminute.setTypeface(face);
                sleepgoalprofile = (TextView) findViewById(R.id.sleepgoalprofile);
                sleepgoalprofile.setTypeface(face);
                seekbar = (CustomProgressBar) findViewById(R.id.seekBar0);
                ivback = (ImageView) findViewById(R.id.ivback);
                ivshare = (ImageView) findViewById(R.id.ivshare);
                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Sleep.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                // saveBitmap must run before shareIt, because it sets imagePath, which shareIt
                // turns into the shared Uri.
                ivshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap = takeScreenshot();
                        saveBitmap(bitmap);
                        if (imagePath != null) {
                            shareIt();
                        }
                    }
                });
                selectdate = (TextView) findViewById(R.id.selectdate);

                // Today's date seeds both the picker defaults and date, so the first summary and
                // chart cover today.
                calender = Calendar.getInstance();
                day = calender.get(Calendar.DAY_OF_MONTH);
                month = calender.get(Calendar.MONTH);
                year = calender.get(Calendar.YEAR);

                selectdate.setOnClickListener(this);

                datechart = System.currentTimeMillis();

                date = datechart;
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                String todaydate = sdf.format(datechart);

                selectdate.setText(todaydate);
                // Profile rows are read through to the last one. Columns 5, 6, 8 and 11 give
                // height, weight, profilesleep and username, so the last row's values win.
                // getAllData later parses profilesleep as a whole number of hours, so it must be
                // numeric whenever a night is found; without a profile the goal is 0.
                Cursor resprofile = databaseHelperprofile.getData();
                if (resprofile.getCount() == 0) {
                    profilesleep = "0";
                    sleepgoalprofile.setText("00");
                }
                //using while loop get all the data of DB and gather into string buffer.
                else {
                    StringBuffer stringBufferprofile = new StringBuffer();
                    while (resprofile.moveToNext()) {
                        stringBufferprofile.append("id : " + resprofile.getString(0));
                        height = resprofile.getString(5).toString();
                        weight = resprofile.getString(6).toString();
                        profilesleep = resprofile.getString(8).toString();
                        username = resprofile.getString(11).toString();
                    }
                    // A leading zero is prepended to the goal: a goal of 8 shows as "08", and 10
                    // shows as "010".
                    sleepgoalprofile.setText("0" + profilesleep);
                }
                // The bar is blanked before the first getAllData call, so a day with no matching
                // rows shows an empty bar.
                seekbar.getThumb().mutate().setAlpha(0);
                initDataToSeekbarblank();
                getAllData();

                try {
                    chart = (LineChartView) findViewById(R.id.chart);
                    chart.setOnValueTouchListener(new ValueTouchListener());
                } catch (Exception ex) {
                    System.out.print(ex);
                }
                databaseHelperG = new DatabaseHelper(this);

                databaseHelper = new OPSDBHelper(this);
                trendDBHelper = new TrendDBHelper(this);
                sleepdatabaseHelper = new SleepDeviceDBHelper(this);

                weekradio = (RadioButton) findViewById(R.id.weekradio);
                monthradio = (RadioButton) findViewById(R.id.monthradio);
                maxvaluechatr = (TextView) findViewById(R.id.maxvaluecahrt);
                GoalTextColor = (TextView) findViewById(R.id.GoalTextColor);
                GoalTextVal = (TextView) findViewById(R.id.GoalTextVal);
                trendstofrom = (TextView) findViewById(R.id.trendstofrom);
                String dtStart = selecteddatechart;
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    Date datenew = format.parse(dtStart);
                    date = datenew.getTime();
                    System.out.println(datenew);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If the goal table is empty, onCreate returns here. The water lookup, the chart,
                // the radio listeners and the range caption are then never set up.
                Cursor res = databaseHelperG.getData();
                if (res.getCount() == 0) {
                    return;
                }
                //using while loop get all the data of DB and gather into string buffer.
                StringBuffer stringBuffer = new StringBuffer();
                while (res.moveToNext())
                {
                    stringBuffer.append("id : " + res.getString(0));
                    // Goals come from columns 7, 8 and 9. Sleepgoal is in hours and is multiplied
                    // by 60 wherever the chart uses it. Integer.parseInt throws if a column holds
                    // non-numeric text.
                    Stepgoal = Integer.parseInt(res.getString(7));
                    Sleepgoal = Integer.parseInt(res.getString(8));
                    CaloriesGoal = Integer.parseInt(res.getString(9));
                    weight = res.getString(6).toString();
                    String scale = prefrences.getString("Scale", "").toString();
                    // When the "Scale" preference is "Imperial", the weight is multiplied by 0.45
                    // and rounded before the range lookup. For example, 150 becomes 67.5, which
                    // rounds to 68.
                    if (scale.equals("Imperial")) {
                        int fv = 0;
                        double mulw = Double.parseDouble(weight);
                        double mul = mulw;
                        mul = mul * 0.45;
                        fv = (int) Math.round(mul);
                        weight = String.valueOf(fv);
                    }
                }
                // Looks up the tbl_Contain rows whose minkg..maxkg range holds the weight. If
                // several rows match, the last one's goalml is kept in goalmlgetdb.
                db = this.openOrCreateDatabase("NAVWater.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                Cursor resw = db.rawQuery("select * from tbl_Contain where minkg <= ? and maxkg >= ?", new String[] {weight, weight});
                while (resw.moveToNext()) {
                    stringBuffer.append("id : " + resw.getString(0));
                    stringBuffer.append("minkg : " + resw.getString(1));
                    stringBuffer.append("maxkg : " + resw.getString(2));
                    stringBuffer.append("goalml : " + resw.getString(3));
                    goalmlgetdb = resw.getString(3).toString();
                }
                // The chart data is filled before the viewport is set up.
                generateData();

                // With automatic viewport calculation turned off, resetViewport alone decides the
                // visible range, using the max found by generateData.
                chart.setViewportCalculationEnabled(false);
                chart.setBackgroundColor(COLOR_CHART);
                resetViewport();
                // Week handler. It rebuilds the chart first, then builds the caption from
                // myarrayweek: index 0 is the oldest of the 8 days and index 7 is the selected
                // day, so the text reads oldest to newest.
                weekradio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        generateData();
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                        String currentDateandTime = sdf3.format(new Date());
                        if (selecteddatechart.equals("")) {
                            selecteddatechart = currentDateandTime.toString();
                        }
                        String dtStart;
                        SimpleDateFormat format;
                        // The first slash-separated part tells the two stored forms apart. Four
                        // characters means "yyyy/MM/dd"; anything else is the picker's "d/M/yyyy".
                        String datecheckdfirst = selecteddatechart.split("/")[0];
                        if(datecheckdfirst.length()==4){
                            dtStart = selecteddatechart;
                            format = new SimpleDateFormat("yyyy/MM/dd");
                        }else{
                            dtStart = selecteddatechart;
                            format = new SimpleDateFormat("dd/MM/yyyy");
                        }
                        try {
                            Date datenew = format.parse(dtStart);
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
                            String datenewp=sdf3.format(datenew);
                            datenew = format1.parse(datenewp);
                            date = datenew.getTime();
                            System.out.println(datenew);
                            if (myarrayweek.length > 0) {
                                try {

                                    Date egoto = format1.parse(myarrayweek[0]);
                                    Date egofrom = format1.parse(myarrayweek[7]);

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

                // Month handler. It follows the week handler but builds the caption from
                // myarraymonth[0], the oldest of the 30 days, and myarraymonth[29], the selected
                // day.
                monthradio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        generateData();
                        if (monthradio.isChecked()) {
                            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                            String currentDateandTime = sdf3.format(new Date());
                            if (selecteddatechart.equals("")) {
                                selecteddatechart = currentDateandTime.toString();
                            }
                            String dtStart;
                            SimpleDateFormat format;
                            String datecheckdfirst = selecteddatechart.split("/")[0];
                            if(datecheckdfirst.length()==4){
                                dtStart = selecteddatechart;
                                format = new SimpleDateFormat("yyyy/MM/dd");
                            }else{
                                dtStart = selecteddatechart;
                                format = new SimpleDateFormat("dd/MM/yyyy");
                            }

                            try {
                                Date datenew = format.parse(dtStart);

                                format = new SimpleDateFormat("yyyy/MM/dd");
                                String datenewp=sdf3.format(datenew);
                                datenew = format.parse(datenewp);
                                date = datenew.getTime();
                                System.out.println(datenew);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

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
                // Sets the initial caption for whichever period radio is checked when the layout
                // is first shown.
                if (weekradio.isChecked()) {
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());
                    if (selecteddatechart.equals("")) {
                        selecteddatechart = currentDateandTime.toString();
                    }
                    String datecheckdfirst = selecteddatechart.split("/")[0];
                    if(datecheckdfirst.length()==4){
                        dtStart = selecteddatechart;
                        format = new SimpleDateFormat("yyyy/MM/dd");
                    }else{
                        dtStart = selecteddatechart;
                        format = new SimpleDateFormat("dd/MMM/yyyy");
                    }

                    try {
                        Date datenew = format.parse(dtStart);

                        date = datenew.getTime();
                        System.out.println(datenew);


                        String yesterdaydate = sdf3.format(date - 7 * 24 * 60 * 60 * 1000);
                        Date egoto1 = format.parse(selecteddatechart);
                        Date egofrom1 = format.parse(yesterdaydate);

                        long timeInMillisecondsto1 = egoto1.getTime();
                        long timeInMillisecondsfrom1 = egofrom1.getTime();

                        String dateto1 = getDate(timeInMillisecondsto1, "dd MMM yyyy");
                        String datefrom1 = getDate(timeInMillisecondsfrom1, "dd MMM yyyy");

                        trendstofrom.setText("from " + datefrom1 + " to " + dateto1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (monthradio.isChecked()) {
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDateandTime = sdf3.format(new Date());
                    if (selecteddatechart.equals("")) {
                        selecteddatechart = currentDateandTime.toString();
                    }

                    try {
                        Date datenew = format.parse(dtStart);

                        date = datenew.getTime();
                        System.out.println(datenew);


                        sdf3.format(date - 30L * 24 * 60 * 60 * 1000);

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
        }
    }


    /**
     * Builds the night summary for the selected day. A night is the rows dated the previous day at
     * hours 18 to 23, plus rows dated the selected day at hours 0 to 10. Each row's column 1
     * minutes go into sleeptotal and into the total for its column 3 type. The results fill the
     * texts, the segmented bar and a tbl_TodaySleep record.
     */
    public void getAllData() {
        sleeptotal=0;
        deepsleeptoatl=0;
        remsleep=0;
        awaketotal=0;
        lightsleeptotal=0;
        sleepcount=0;
        dbdate="";
        type=0;
        startsleepdate="";
        sleeptimeend="";

        // The selected time minus 86,400,000 ms gives the previous calendar day. Both resulting
        // strings are stored in fields that initDataToSeekbar reads later.
        long date1 = (date - 1 * 24 * 60 * 60 * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        todaydate = sdf.format((date));
        yesterdaydate = sdf1.format(date1);
        SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");

        String currentDateandTime = sdf3.format(new Date());
        StringBuffer stringBuff = new StringBuffer();
        Cursor resultset = sleepdatabaseHelper.getSleepData();
        if (resultset.getCount() != 0) {
            // tie starts at 1 and is bumped on the first counted row. sleepat and startsleepdate
            // therefore come from the first qualifying row the cursor returns.
            int tie = 1;
            while (resultset.moveToNext()) {

                // Column 2 is a timestamp string parsed with the legacy Date.parse. Its time of
                // day and calendar day are split out, and the first two characters of the "HH:mm"
                // text give the hour.
                dbdate = resultset.getString(2).toString();
                type=resultset.getInt(3);
                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                String starttimedb = formattime.format(Date.parse(dbdate));
                String startdatedb = formatdate.format(Date.parse(dbdate));
                String myTime = starttimedb;
                String Hora = myTime;
                int i = Integer.parseInt(Hora.substring(0, 2));
                // Evening rows count only when they are dated the previous day and start between
                // 18:00 and 23:59.
                if(startdatedb.equals(yesterdaydate)){
                    stringBuff.append("id : " + resultset.getString(0));
                    if (i >= 18 && i < 24) {
                        if(tie==1) {
                            String datefo = newformate.format(Date.parse(dbdate));
                            sleepat.setText(starttimedb);
                            startsleepdate = dbdate;
                            tie++;
                        }
                        sleepcount=resultset.getInt(1);
                        sleeptotal +=sleepcount;
                        if(type==0){
                            awaketotal+=sleepcount;
                        }
                        if(type==1){
                            lightsleeptotal+=sleepcount;
                        }
                        if(type==2){
                            deepsleeptoatl+=sleepcount;
                        }
                        if(type==3){
                            remsleep+=sleepcount;
                        }
                    }
                }else if(startdatedb.equals(todaydate)){
                    // Morning rows count when they are dated the selected day and start between
                    // 00:00 and 10:59. Each one also moves sleeptimeend forward, so it ends as the
                    // last morning row read. sleepat is taken from a morning row only when no
                    // evening row was counted.
                    if (i >= 00 && i <= 10) {
                        if (startsleepdate.equals("")) {
                            if(tie==1) {
                                String datefo = newformate.format(Date.parse(dbdate));
                                sleepat.setText(starttimedb);
                                startsleepdate = dbdate;
                                tie++;
                            }
                        }
                        sleepcount=resultset.getInt(1);
                        sleeptotal +=sleepcount;
                        sleeptimeend=resultset.getString(2).toString();
                        if(type==0){
                            awaketotal+=sleepcount;
                        }
                        if(type==1){
                            lightsleeptotal+=sleepcount;
                        }
                        if(type==2){
                            deepsleeptoatl+=sleepcount;
                        }
                        if(type==3){
                            remsleep+=sleepcount;
                        }
                    }
                }
            }
            // No morning row means no night: every text is reset to zeros, and the bar and the
            // database are left unchanged.
            if(sleeptimeend.equals("")){
                sleepat.setText("");
                wokeup.setText("");
                sleephours.setText("00");
                tvremsleep.setText("0");
                tvlightsleep.setText("0");
                tvawake.setText("0");
                tvdeepsleep.setText("0");
                tvdeepsleepminute.setText("0");
                tvremsleepminute.setText("0");
                tvlightsleepminute.setText("0");
                tvawakeforminute.setText("0");
                sleephourshour.setText("00");
            }else{
                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                String endtimedb = formattime.format(Date.parse(sleeptimeend));
                String enddatedb = formatdate.format(Date.parse(sleeptimeend));
                String strendtime=endtimedb;
                // Wake time is the last morning row's clock time plus sleepcount, the minutes of
                // the last counted row. A row at 07:30 with 15 minutes gives 7*60 + 15 + 30 = 465,
                // which is shown as 07:45.
                int hour = Integer.parseInt(strendtime.substring(0, 2));
                int minute = Integer.parseInt(strendtime.substring(3));
                int totalmin=hour*60;
                int totdalhour=totalmin+sleepcount;
                totdalhour+=minute;
                String subsleeptotal=String.valueOf(formatHoursAndMinutes(sleeptotal));
                subsleeptotal.substring(0, 2);
                subsleeptotal.substring(3,5);
                String datefo = newformate.format(Date.parse(sleeptimeend));
                wokeup.setText(String.valueOf(formatHoursAndMinutes(totdalhour)));
                String subsleephmtotal=String.valueOf(formatHoursAndMinutes(sleeptotal));
                // Substrings 0..2 and 3..5 assume a two-digit hour, which formatHoursAndMinutes
                // produces for totals under 6000 minutes. For example, 450 gives "07:30", split
                // into "07" and "30".
                String sleeph= subsleephmtotal.substring(0, 2);
                String sleepm=subsleephmtotal.substring(3,5);
                sleephourshour.setText(sleeph);
                sleephours.setText(sleepm);
                // Goal percentage. With profilesleep 8 the goal is 480 minutes, so a 420-minute
                // night gives 87.5, which is truncated to 87 in s.
                int profilesleep2=Integer.parseInt(profilesleep);
                profilesleep2 = profilesleep2 * 60;
                float persleep=(float) sleeptotal / profilesleep2 * 100;
                int s=(int)persleep;

                String subdeepsleeptoatl=String.valueOf(formatHoursAndMinutes(deepsleeptoatl));
                String subdeepsleeptoatl1= subdeepsleeptoatl.substring(0, 2);
                String subdeepsleeptoatl2=subdeepsleeptoatl.substring(3,5);
                String subremsleep=String.valueOf(formatHoursAndMinutes(remsleep));
                String subremsleep1= subremsleep.substring(0, 2);
                String subremsleep2=subremsleep.substring(3,5);
                String sublightsleeptotal=String.valueOf(formatHoursAndMinutes(lightsleeptotal));
                String sublightsleeptotal1= sublightsleeptotal.substring(0, 2);
                String sublightsleeptotal2=sublightsleeptotal.substring(3,5);
                String subawaketotal=String.valueOf(formatHoursAndMinutes(awaketotal));
                String subawaketotal1= subawaketotal.substring(0, 2);
                String subawaketotal2=subawaketotal.substring(3,5);
                tvdeepsleep.setText(subdeepsleeptoatl1);
                tvdeepsleepminute.setText(subdeepsleeptoatl2);
                tvremsleep.setText(subremsleep1);
                tvremsleepminute.setText(subremsleep2);
                tvlightsleep.setText(sublightsleeptotal1);
                tvlightsleepminute.setText(sublightsleeptotal2);
                tvawake.setText(subawaketotal1);
                tvawakeforminute.setText(subawaketotal2);
                // initDataToSeekbar divides each row by sleeptotal and reads todaydate and
                // yesterdaydate, so it is called only after the totals and day strings are final.
                seekbar.getThumb().mutate().setAlpha(0);
                initDataToSeekbar();

                long datecur1 = System.currentTimeMillis();
                SimpleDateFormat sdfcur = new SimpleDateFormat("yyyy MMM dd");
                String currentDateandTimecur = sdfcur.format((datecur1));
                // Stores the night as a tbl_TodaySleep row, creating the table on first use. ID is
                // generated and no other column is unique, so OR REPLACE has no conflict to act on;
                // the night's earlier row is deleted first. Any SQL error is caught and ignored.
                db = this.openOrCreateDatabase("NAVDBSleep.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                String sql;

                try {
                    //****Create Table tbl_TodaySleep
                    db.execSQL("CREATE TABLE IF NOT EXISTS tbl_TodaySleep (ID INTEGER primary key AUTOINCREMENT,sleepStart TEXT,sleepEnd TEXT,sleepHour INTEGER);");
                    db.execSQL("DELETE FROM tbl_TodaySleep WHERE sleepStart = ?", new Object[] {startsleepdate});
                    sql = "INSERT or replace INTO tbl_TodaySleep (sleepStart, sleepEnd, sleepHour) VALUES (?, ?, ?)";
                    db.execSQL(sql, new Object[] {startsleepdate, sleeptimeend, sleeptotal});
                } catch (Exception err) {

                }

            }
            resultset.close();
        } else {
            // An empty sleep table gives the same zeroed display as a day with no morning rows.
            sleepat.setText("");
            wokeup.setText("");
            sleephours.setText("00");
            tvremsleep.setText("0");
            tvlightsleep.setText("0");
            tvawake.setText("0");
            tvdeepsleep.setText("0");
            tvdeepsleepminute.setText("0");
            tvremsleepminute.setText("0");
            tvlightsleepminute.setText("0");
            tvawakeforminute.setText("0");
            sleephourshour.setText("00");
        }

    }

    /**
     * Turns minutes into zero-padded "HH:mm" text: 465 gives "07:45" and 5 gives "00:05". Hours
     * are not capped at 24, so 1500 gives "25:00". Totals of 6000 or more produce three hour
     * digits, which shifts the fixed substrings that callers take.
     */
    public static String formatHoursAndMinutes(int totalMinutes) {
        String minutes = Integer.toString(totalMinutes % 60);
        minutes = minutes.length() == 1 ? "0" + minutes: minutes;
        String myhours = Integer.toString(totalMinutes / 60);
        myhours = myhours.length() == 1 ? "0" + myhours: myhours;
        return myhours + ":" + minutes;
    }

    /**
     * Inflates the share menu. Its share item runs the same screenshot-and-share path as the share
     * icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //inflate menu
        getMenuInflater().inflate(R.menu.activityshare, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.share) {
            Bitmap bitmap = takeScreenshot();
            saveBitmap(bitmap);
            if (imagePath != null) {
                shareIt();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the drawing cache on the window's root view and returns the cached bitmap of what is
     * currently drawn, including the summary and the chart.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Writes the bitmap to screenshot.png in the external storage root, JPEG-encoded at quality
     * 100, and records the file in imagePath. Errors opening or writing the file are caught and
     * ignored.
     */
    public void saveBitmap(Bitmap bitmap) {
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        FileOutputStream fos;
        try {

            fos = new FileOutputStream(imagePath);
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

    /**
     * Offers the saved file through the system chooser to any app that accepts an ACTION_SEND
     * image.
     */
    private void shareIt() {
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Adds the column 1 minutes of every sleep row to sleepc, regardless of date or hour.
     */
    private void initsleeptime() {
        Cursor resultset = sleepdatabaseHelper.getSleepData();
        if (resultset.getCount() != 0) {
            while (resultset.moveToNext()) {

                sleepcountchart = resultset.getInt(1);
                sleepc +=sleepcountchart;
            }
        }
    }

    /**
     * Builds the bar segments. It adds one ProgressItem per row in the night window, sized as that
     * row's share of sleeptotal and colored by type code, so the segments appear in cursor order.
     * It needs todaydate, yesterdaydate and sleeptotal from getAllData.
     */
    private void initDataToSeekbar() {
        progressItem1List = new ArrayList<>();
        initsleeptime();
        Cursor resultset = sleepdatabaseHelper.getSleepData();
        if (resultset.getCount() != 0) {

            int sleepavg=0;
            while (resultset.moveToNext()) {

                dbdatechart = resultset.getString(2).toString();

                SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                String starttimedb = formattime.format(Date.parse(dbdatechart));
                String startdatedb = formatdate.format(Date.parse(dbdatechart));
                String myTime = starttimedb;
                String Hora = myTime;
                int hour = Integer.parseInt(Hora.substring(0, 2));
                // This window covers the selected day from 00:00 to 10:59, or the previous day
                // from 18:00: the same bounds getAllData uses for the totals.
                if((startdatedb.equals(todaydate)&&(hour >= 00 && hour <= 10))||(startdatedb.equals(yesterdaydate)&&(hour < 24&&hour>=18))){
                    typechart=resultset.getInt(3);
                    int sleepcot = resultset.getInt(1);
                    sleepavg+=sleepcot;
                    // Each segment is the row's share of the night as a percentage: a 30-minute
                    // row in a 480-minute night gives 6.25.
                    float sleepavgflo = (float) sleepcot / sleeptotal*100;
                        mProgressItem1 = new ProgressItem();
                        Log.i("Mainactivity",""+mProgressItem1.progressItemPercentage);
                        // Type codes 0 to 3 map to the awake, light, deep and rem colors. Any
                        // other code is drawn in the light color.
                        switch (typechart){
                            case 0:
                                mProgressItem1.color = R.color.awake;
                                mProgressItem1.progressItemPercentage = sleepavgflo;
                                break;
                            case 1:
                                mProgressItem1.color = R.color.light;
                                mProgressItem1.progressItemPercentage = sleepavgflo;
                                break;
                            case 2:
                                mProgressItem1.color = R.color.deep;
                                mProgressItem1.progressItemPercentage = sleepavgflo;
                                break;
                            case 3:
                                mProgressItem1.color = R.color.rem;
                                mProgressItem1.progressItemPercentage = sleepavgflo;
                                break;
                            default:
                                mProgressItem1.color = R.color.light;
                                mProgressItem1.progressItemPercentage = sleepavgflo;
                                break;
                        }
                        // add progressItem to list
                        progressItem1List.add(mProgressItem1);
                }
                // initData and invalidate run after every row, so the bar is repainted as the list
                // grows and ends up holding every matching row.
                seekbar.initData(progressItem1List);
                seekbar.invalidate();

            }
        }
    }


    /**
     * Replaces the segments with a single transparent item at 25 percent, which draws as an empty
     * bar.
     */
    private void initDataToSeekbarblank() {

        progressItem1List = new ArrayList<>();

        mProgressItem1 = new ProgressItem();
        mProgressItem1.color = R.color.transparent;
        mProgressItem1.progressItemPercentage = 25;
        // add mProgressItem to the list
        progressItem1List.add(mProgressItem1);
        seekbar.initData(progressItem1List);
        seekbar.invalidate();
    }


    /**
     * Formats a millisecond time in the default time zone with the given pattern. The captions use
     * "dd MMM yyyy", and generateData uses "yyyy/MM/dd" to normalise day strings.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * The span covers indices 0 to 16, the full length of "Sleep in minutes", so the whole text is
     * enlarged 1.1 times.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("Sleep in minutes");
        s.setSpan(new RelativeSizeSpan(1.1f), 0, 16, 0);

        return s;
    }

    /**
     * 13 is the length of "No Sleep Data", so the 1.1 times size covers the whole text.
     */
    private SpannableString generateCenterSpannableTextOne() {

        SpannableString s = new SpannableString("No Sleep Data");
        s.setSpan(new RelativeSizeSpan(1.1f), 0, 13, 0);

        return s;
    }


    /**
     * Restores the default chart settings and resets the viewport.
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

        // Point labels on touch follow hasLabelForSelected, so with the default of false, touching
        // a point labels nothing on the chart.
        chart.setValueSelectionEnabled(hasLabelForSelected);
        resetViewport();
    }

    /**
     * Sets a fixed visible window: bottom 0, and top the larger of the goal in minutes plus 50 and
     * max. With Sleepgoal 8 the top is 530, or 600 if a day reached 600. Horizontally it spans
     * 0..8 for week and 0..30 for month. If neither radio is checked, the horizontal range copied
     * from the maximum viewport is kept.
     */
    private void resetViewport() {
        // Height range from 0 to the larger of the sleep goal (plus margin) and the largest value
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        float Fmax=0;
        v.top = Fmax;
        Fmax=Sleepgoal*60+50;
        if((int) Fmax<max){
            Fmax=max;
        }
        v.top = Fmax;

        if (weekradio.isChecked()) {
            v.left = 0;
            v.right = 8;
        } else if (monthradio.isChecked()) {
            v.left = 0;
            v.right = 30;
        }

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }
    /**
     * Days in "yyyy/MM/dd" form. getAllData sets them from date; generateData reuses them for each
     * chart day and leaves them at the last day it processed.
     */
    String todaydate;
    String yesterdaydate;
    /**
     * Rebuilds the trend chart for the checked period. It fills the day lists counting back from
     * date. For each day it sums the minutes of rows dated the day before at hours 21 to 23 and
     * rows dated that day at hours 0 to 9, giving one point per day, plus a flat goal line at
     * Sleepgoal*60. It resets the shared accumulators, overwrites todaydate and yesterdaydate, and
     * updates max for resetViewport.
     */
    private void generateData() {
        int step = 0;
        sleeptotal=0;
        deepsleeptoatl=0;
        remsleep=0;
        awaketotal=0;
        lightsleeptotal=0;
        sleepcount=0;
        dbdate="";
        type=0;
        startsleepdate="";
        sleeptimeend="";
        List<PointValue> values = new ArrayList<PointValue>();
        chart.setVisibility(View.VISIBLE);
        List<PointValue> values1 = new ArrayList<PointValue>();
        List<Line> lines = new ArrayList<Line>();
        // numberOfLines is 1, so this loop runs once and produces exactly two lines.
        for (int z = 0; z < numberOfLines; ++z) {
            totalyval = 0;
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
            String currentDateandTime = sdf3.format(new Date());
            SimpleDateFormat sdf3axis=new SimpleDateFormat("ddMMM");
            String todaydateformate = sdf3.format(new Date());
            long date1sleep;
            SimpleDateFormat sdf1sleep;
            if (selecteddatechart.equals("")) {
                selecteddatechart = currentDateandTime.toString();
            }
            // Index 0 is date itself and index 7 is seven days back. The reverse below puts the
            // oldest day first, so myarrayweek[7] is the selected day. The int product reaches at
            // most 604,800,000 ms, which is within int range.
            for (int l = 0; l < 8; l++) {
                long calculatenewdate = l * 24 * 60 * 60 * 1000;
                long date1 = (date - calculatenewdate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
                String yesterdaydate = sdf1.format(date1);
                String yesterdaydatexaxis = sdf3axis.format(date1);
                myarrayweekxaxis[l] = yesterdaydatexaxis;
                myarrayweek[l] = yesterdaydate;
            }
            Collections.reverse(Arrays.asList(myarrayweek));
            Collections.reverse(Arrays.asList(myarrayweekxaxis));
            for (int g = 0; g < 60; g++) {
                myarrayminute[g] = String.valueOf(g);
            }
            for (int p = 0; p < 24; p++) {
                myarrayday[p] = String.valueOf(p);
                myarraydayxaxis[p] = String.valueOf(p);
            }
            Collections.reverse(Arrays.asList(myarrayday));
            // The L makes the product long: 29 days is 2,505,600,000 ms, which is beyond int
            // range.
            for (int k = 0; k < 30; k++) {
                long calculatenewdate = k * 24 * 60 * 60 * 1000L;
                long date1 = (date - calculatenewdate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
                String yesterdaydate = sdf1.format(date1);
                String yesterdaydateaxis = sdf3axis.format(date1);
                myarraymonth[k] = yesterdaydate;
                myarraymonthaxis[k] = yesterdaydateaxis;
            }

            Collections.reverse(Arrays.asList(myarraymonth));
            Collections.reverse(Arrays.asList(myarraymonthaxis));
            int valbyday = 0;
            // Week mode. Each gi pass walks all 8 days: the first pass adds goal points at x 0..7,
            // and the second adds the sleep totals at the same x positions.
            if (weekradio.isChecked()) {
                maxvalops = 0;
                max = 0;
                chart.setVisibility(View.VISIBLE);
                values.clear();
                chart.setLineChartData(null);
                totalyval = 0;

                chart.setVisibility(View.VISIBLE);
                GoalTextColor.setVisibility(View.VISIBLE);
                GoalTextVal.setVisibility(View.VISIBLE);
                values.clear();
                chart.setLineChartData(null);
                totalyval = 0;
                for (int gi = 0; gi < 2; ++gi) {
                    for (int i = 0; i < myarrayweek.length; ++i) {
                        if(gi==0){
                            values1.add(new PointValue(i , Sleepgoal * 60));
                        }else{
                            sleeptotal=0;
                            String newdate = myarrayweek[i];
                            SimpleDateFormat sdfsleep = new SimpleDateFormat("yyyy/MM/dd");
                            Date egoto = null;
                            try {

                                egoto = sdfsleep.parse(newdate);

                                long timeInMillisecondsto = egoto.getTime();

                                String dateto = getDate(timeInMillisecondsto, "yyyy/MM/dd");
                                todaydate = dateto;

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            // The previous day of each chart day, so each point is the night that
                            // ends on that day.
                            date1sleep = (egoto.getTime() - 1 * 24 * 60 * 60 * 1000);
                            sdf1sleep = new SimpleDateFormat("yyyy/MM/dd");
                            yesterdaydate = sdf1sleep.format(date1sleep);
                            SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy");
                            // The whole table is read once per chart day, which means 8 or 30 full
                            // scans per call.
                            Cursor resultsetsleep = sleepdatabaseHelper.getSleepDataDESC();
                            if (resultsetsleep.getCount() != 0) {
                                while (resultsetsleep.moveToNext()) {
                                    int tie = 1;

                                    dbdatesleep = resultsetsleep.getString(2).toString();
                                    SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                                    String starttimedb = formattime.format(Date.parse(dbdatesleep));
                                    String startdatedb = formatdate.format(Date.parse(dbdatesleep));
                                    String myTime = starttimedb;
                                    String Hora = myTime;
                                    int hour = Integer.parseInt(Hora.substring(0, 2));
                                    if(startdatedb.equals(yesterdaydate)){
                                        if (hour >= 21 && hour < 24) {
                                            if(tie==1) {
                                                String datefo = newformate.format(Date.parse(dbdatesleep));
                                                startsleepdate = dbdatesleep;
                                                tie++;
                                            }
                                            sleepcount=resultsetsleep.getInt(1);
                                            sleeptotal +=sleepcount;
                                        }
                                    }else if(startdatedb.equals(todaydate)){
                                        if (hour >= 00 && hour <= 9) {
                                            if (startsleepdate.equals("")) {
                                                if(tie==1) {
                                                    String datefo = newformate.format(Date.parse(dbdatesleep));
                                                    startsleepdate = dbdatesleep;
                                                    tie++;
                                                }
                                            }
                                            sleepcount=resultsetsleep.getInt(1);
                                            sleeptotal +=sleepcount;
                                        }
                                        // sleeptimeend is taken from any row dated the chart day,
                                        // whether or not it falls inside the 0..9 window.
                                        sleeptimeend=resultsetsleep.getString(2).toString();
                                    }
                                }
                            }
                            valbyday=i;
                            // step is the day's total in minutes. max and maxvalops track the
                            // highest day: totals of 420, 0 and 510 leave both at 510.
                            step = sleeptotal;
                            float val = (float) step;
                            totalyval += (int) val;
                            if ((int) val > max) {
                                max = (int) val;
                            }
                            if ((int) val > maxvalops) {
                                maxvalops = (int) val;
                            }
                            if (step == 0) {
                                values.add(new PointValue(valbyday, 0 ));
                            } else {
                                values.add(new PointValue(valbyday, step));
                            }
                        }
                    }
                }
            } else if (monthradio.isChecked()) {
                // Month mode follows week mode over 30 days, except that the sleep totals are
                // gathered in the first gi pass and the goal points in the second.
                maxvalops = 0;
                max = 0;
                values.clear();
                chart.setLineChartData(null);
                totalyval = 0;
                chart.setVisibility(View.VISIBLE);
                GoalTextColor.setVisibility(View.VISIBLE);
                GoalTextVal.setVisibility(View.VISIBLE);
                values.clear();
                chart.setLineChartData(null);
                totalyval = 0;
                for (int gi = 0; gi < 2; ++gi) {
                    for (int i = 0; i < myarraymonth.length; ++i) {
                        // gi equal to 1 is the goal pass here, so the sleeptotal left behind comes
                        // from the data pass and belongs to the newest day, index 29.
                        if(gi==1){
                            values1.add(new PointValue(i , Sleepgoal * 60));
                        }else{
                            sleeptotal=0;
                            String newdate = myarraymonth[i];
                            SimpleDateFormat sdfsleep = new SimpleDateFormat("yyyy/MM/dd");
                            Date egoto = null;
                            try {

                                egoto = sdfsleep.parse(newdate);

                                long timeInMillisecondsto = egoto.getTime();

                                String dateto = getDate(timeInMillisecondsto, "yyyy/MM/dd");
                                todaydate = dateto;

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            date1sleep = (egoto.getTime() - 1 * 24 * 60 * 60 * 1000);
                            sdf1sleep = new SimpleDateFormat("yyyy/MM/dd");
                            yesterdaydate = sdf1sleep.format(date1sleep);
                            SimpleDateFormat newformate = new SimpleDateFormat("dd MMM yyyy");
                            Cursor resultsetsleep = sleepdatabaseHelper.getSleepDataDESC();
                            if (resultsetsleep.getCount() != 0) {

                                while (resultsetsleep.moveToNext()) {
                                    int tie = 1;

                                    dbdatesleep = resultsetsleep.getString(2).toString();
                                    SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                                    SimpleDateFormat formatdate = new SimpleDateFormat("yyyy/MM/dd");
                                    String starttimedb = formattime.format(Date.parse(dbdatesleep));
                                    String startdatedb = formatdate.format(Date.parse(dbdatesleep));
                                    String myTime = starttimedb;
                                    String Hora = myTime;
                                    int hour = Integer.parseInt(Hora.substring(0, 2));
                                    if(startdatedb.equals(yesterdaydate)){
                                        if (hour >= 21 && hour < 24) {
                                            if(tie==1) {
                                                String datefo = newformate.format(Date.parse(dbdatesleep));
                                                startsleepdate = dbdatesleep;
                                                tie++;
                                            }
                                            sleepcount=resultsetsleep.getInt(1);
                                            sleeptotal +=sleepcount;
                                        }
                                    }else if(startdatedb.equals(todaydate)){
                                        if (hour >= 00 && hour <= 9) {
                                            if (startsleepdate.equals("")) {
                                                if(tie==1) {
                                                    String datefo = newformate.format(Date.parse(dbdatesleep));
                                                    startsleepdate = dbdatesleep;
                                                    tie++;
                                                }
                                            }
                                            sleepcount=resultsetsleep.getInt(1);
                                            sleeptotal +=sleepcount;
                                        }
                                        sleeptimeend=resultsetsleep.getString(2).toString();
                                    }
                                }
                            }
                            valbyday=i;
                            step = sleeptotal;
                            float val = (float) step;
                            totalyval += (int) val;
                            if ((int) val > max) {
                                max = (int) val;
                            }
                            if ((int) val > maxvalops) {
                                maxvalops = (int) val;
                            }
                            if(step==0){
                                values.add(new PointValue(valbyday, 0 ));
                            }else{
                                values.add(new PointValue(valbyday, step));
                            }

                        }
                    }
                }
            }
            // resetViewport reads max, so it must run after all the day totals are known.
            resetViewport();



            // The sleep line: white, filled, with circle points and a gradient fill down to
            // transparent.
            Line line = new Line(values);
            line.setColor(Color.WHITE);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(z + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);

            // The goal line: drawn in Fatiguecolor without points, with one value per day at
            // Sleepgoal*60, so it stays flat.
            Line line11 = new Line(values1);
            line11.setColor(Color.WHITE);
            line11.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line11.setHasLines(hasLines);
            line11.setHasPoints(false);
            line11.setColor(Fatiguecolor);
            if (pointsHaveDifferentColor) {
                line11.setPointColor(Fatiguecolor);
            }
            lines.add(line11);

        }

        data = new LineChartData(lines);
        List<AxisValue> axisValues = new ArrayList<>();
        if (weekradio.isChecked()) {
            // The label first shows the largest day in minutes. When the last counted row had a
            // positive count, it is replaced with sleeptotal, which then holds the newest day's
            // total, as "HHhMMm"; for example, 450 gives "07h30m".
            maxvaluechatr.setText(""+max);
            if (sleepcount > 0) {
                String subsleephmtotal=String.valueOf(formatHoursAndMinutes(sleeptotal));
                String sleeph= subsleephmtotal.substring(0, 2);
                String sleepm=subsleephmtotal.substring(3,5);
                maxvaluechatr.setText(sleeph + "h" + sleepm+ "m");
            }
            // Labels are the "ddMMM" day names, in the same oldest-first order as the points.
            String[] labels = new String[8];
            for (int k = 0; k < labels.length; k++) {
                labels[k] = myarrayweekxaxis[k];
            }
            for (int i = 0; i < labels.length; i++) {
                axisValues.add(new AxisValue(i).setLabel(labels[i]));
            }
        } else if (monthradio.isChecked()) {
            maxvaluechatr.setText(""+max);
            if (sleepcount > 0) {
                String subsleephmtotal=String.valueOf(formatHoursAndMinutes(sleeptotal));
                String sleeph= subsleephmtotal.substring(0, 2);
                String sleepm=subsleephmtotal.substring(3,5);
                maxvaluechatr.setText(sleeph + "h" + sleepm+ "m");
            }
            String[] labels = new String[30];
            for (int k = 0; k < labels.length; k++) {
                labels[k] = myarraymonthaxis[k];
            }
            for (int i = 0; i < labels.length; i++) {
                axisValues.add(new AxisValue(i).setLabel(labels[i]));
            }
        }


        if (hasAxes) {
            axisX = new Axis(axisValues);
            axisY = new Axis().setHasLines(true);
            if (weekradio.isChecked()) {
                // Label width limits are 5 characters for week and 7 for month.
                axisX.setMaxLabelChars(5);
            } else if (monthradio.isChecked()) {
                axisX.setMaxLabelChars(7);
            }
            if (hasAxesNames) {
                axisY.setName(" ");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // With a base value of negative infinity, the fill below the sleep line reaches the lower
        // edge of the chart instead of stopping at a fixed y value.
        data.setBaseValue(Float.NEGATIVE_INFINITY);


        chart.setLineChartData(data);
    }

    /**
     * Seek-bar callbacks do nothing, because the bar only displays segments.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Logs the selected entry's value and shows it in a short toast.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        Log.i("Entry selected", String.valueOf(e.getVal()));
        Toast.makeText(getApplicationContext(), "" + String.valueOf(e.getVal()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Back starts MainActivity rather than returning through the back stack, matching the back
     * icon.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }


    /**
     * Receives touches on chart points from either line and reports the touched value.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {



        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // Splits the point's value on dots and shows the part before the first dot,
            // followed by " minutes".
            String[] trendsselectedval = String.valueOf(value.getY()).split("\\.");
            try {
                Toast.makeText(getApplicationContext(), trendsselectedval[0] + " minutes", Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException nfe) {
                System.out.println("Could not parse " + nfe);

            }

        }

        @Override
        public void onValueDeselected() {

        }
    }
}
