/*
 * Shows today's steps, distance and calories, and a hellocharts line chart of step counts.
 * onCreate reads today's totals from RtDeviceDBHelper and the step goal from the profile, then
 * calls generateData. Each radio click calls generateData again, and it reads which radio is
 * checked. generateData queries TrendDBHelper per hour or per day and tracks the largest value in
 * max. It then sets a fixed viewport from max and Stepgoal, because automatic viewport calculation
 * is turned off.
 */
package ixtatec.YOGo;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ixtatec.tech.yogo.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Steps screen opened after an activity sync: today's steps, distance and calories from the
 * real-time record, and the step trend by hour (day), day (week) or day (month).
 */
public class ActivityActNew extends AppCompatActivity {

    private LineChartView chart;
    private LineChartData data;
    RadioButton dayradio, weekradio, monthradio;
    TextView tvsteps, tvdistance, tvcalories, trendstofrom;
    ImageView ivback;
    private TrendDBHelper trendDBHelper;
    private RtDeviceDBHelper rtdatabaseHelper;
    private DatabaseHelper databaseHelperprofile;
    /**
     * Taken from the last profile row; it stays 0 when there is no row or the value does not
     * parse, which puts the goal line on the x axis.
     */
    int Stepgoal = 0;
    /**
     * Largest step value plotted by the last generateData run; it sets the top of the viewport.
     */
    int max = 0;
    protected final int COLOR_CHART = Color.parseColor("#1f84eb");
    final protected int Fatiguecolor = Color.parseColor("#ff8000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_new);
        trendDBHelper = new TrendDBHelper(this);
        rtdatabaseHelper = new RtDeviceDBHelper(this);
        databaseHelperprofile = new DatabaseHelper(this);

        tvsteps = (TextView) findViewById(R.id.tvsteps);
        tvdistance = (TextView) findViewById(R.id.tvdistance);
        tvcalories = (TextView) findViewById(R.id.tvcalories);
        trendstofrom = (TextView) findViewById(R.id.trendstofrom);
        dayradio = (RadioButton) findViewById(R.id.dayradio);
        weekradio = (RadioButton) findViewById(R.id.weekradio);
        monthradio = (RadioButton) findViewById(R.id.monthradio);
        chart = (LineChartView) findViewById(R.id.chart);
        ivback = (ImageView) findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Dates are compared as "yyyy/MM/dd" strings, so any time of day on today's date matches.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateandTime = sdf3.format(new Date());
        int rtstepcount = 0, rtdistancecount = 0, rtcaloriescount = 0;
        // Only today's real-time record counts
        Cursor resrt = rtdatabaseHelper.getRtData();
        try {
            // If several rows fall on today the last one wins; if none do, all three values show
            // 0.
            while (resrt.moveToNext()) {
                String rtdbdate = resrt.getString(4).toString();
                // Date.parse reads the column 4 text; a row it cannot parse throws, and the catch
                // ends the loop with the values found so far.
                if (sdf3.format(new Date(Date.parse(rtdbdate))).equals(currentDateandTime)) {
                    rtstepcount = resrt.getInt(1);
                    rtdistancecount = resrt.getInt(2);
                    rtcaloriescount = resrt.getInt(3);
                }
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            resrt.close();
        }
        // Locale.US grouping, e.g. 12345 steps shows as "12,345".
        tvsteps.setText(NumberFormat.getNumberInstance(Locale.US).format(rtstepcount));
        tvdistance.setText(NumberFormat.getNumberInstance(Locale.US).format(rtdistancecount) + " m");
        tvcalories.setText(NumberFormat.getNumberInstance(Locale.US).format(rtcaloriescount) + " kcal");

        Cursor resprofile = databaseHelperprofile.getData();
        try {
            while (resprofile.moveToNext()) {
                // Column 7 of the profile holds the step goal; a parse failure leaves the value
                // from an earlier row.
                Stepgoal = Integer.parseInt(resprofile.getString(7));
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            resprofile.close();
        }

        // With calculation off, the viewport set at the end of generateData is kept instead of
        // being recomputed from the data.
        chart.setViewportCalculationEnabled(false);
        chart.setBackgroundColor(COLOR_CHART);
        // One listener serves all three radios, because generateData finds the period itself from
        // which radio is checked.
        View.OnClickListener periodListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateData();
            }
        };
        dayradio.setOnClickListener(periodListener);
        weekradio.setOnClickListener(periodListener);
        monthradio.setOnClickListener(periodListener);
        generateData();
    }

    /**
     * Day: steps per hour of today (24 points). Week and month: steps per day over the last 8 or
     * 30 days, oldest first, with a flat goal line.
     */
    private void generateData() {
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf3axis = new SimpleDateFormat("ddMMM");
        SimpleDateFormat sdfcaption = new SimpleDateFormat("dd MMM yyyy");
        long date = System.currentTimeMillis();
        List<PointValue> values = new ArrayList<PointValue>();
        List<PointValue> values1 = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // Reset so the previous period's peak does not stretch this period's viewport.
        max = 0;
        int count;
        // The day view draws no goal line, so values1 stays empty.
        if (dayradio.isChecked()) {
            count = 24;
            String today = sdf3.format(date);
            for (int i = 0; i < count; i++) {
                int step = 0;
                // Steps for hour i are the sum of column 3 over all rows returned, e.g. two rows
                // of 120 and 80 for hour 9 plot 200 at x = 9.
                Cursor res = trendDBHelper.getDayData(today, String.valueOf(i));
                while (res.moveToNext()) {
                    step = step + res.getInt(3);
                }
                res.close();
                if (step > max) {
                    max = step;
                }
                values.add(new PointValue(i, step));
                axisValues.add(new AxisValue(i).setLabel(String.valueOf(i)));
            }
            trendstofrom.setText("from 00:00 to 23:00");
        } else {
            // Week covers 8 days (today and the 7 before), month covers 30.
            count = weekradio.isChecked() ? 8 : 30;
            for (int i = 0; i < count; i++) {
                // Points run oldest first: with count 8, i = 0 is 7 days back and i = 7 is today,
                // each step being 86,400,000 ms.
                long date1 = date - (count - 1 - i) * 24 * 60 * 60 * 1000L;
                String day = sdf3.format(date1);
                Cursor res = weekradio.isChecked() ? trendDBHelper.getWeekData(day) : trendDBHelper.getMonthData(day);
                int step = 0;
                // Only the first column of the first row is used; a day with no row plots 0.
                if (res.moveToFirst()) {
                    step = res.getInt(0);
                }
                res.close();
                if (step > max) {
                    max = step;
                }
                values.add(new PointValue(i, step));
                values1.add(new PointValue(i, Stepgoal));
                axisValues.add(new AxisValue(i).setLabel(sdf3axis.format(date1)));
            }
            // Caption spans the first and last plotted days, e.g. the week view runs from 7 days
            // ago to today.
            trendstofrom.setText("from " + sdfcaption.format(date - (count - 1) * 24 * 60 * 60 * 1000L)
                    + " to " + sdfcaption.format(date));
        }

        List<Line> lines = new ArrayList<Line>();
        Line line = new Line(values);
        line.setColor(Color.WHITE);
        line.setShape(ValueShape.CIRCLE);
        line.setFilled(true);
        line.setHasLines(true);
        lines.add(line);
        // Only the week and month views fill values1, so only they get the goal line.
        if (!values1.isEmpty()) {
            Line line1 = new Line(values1);
            line1.setColor(Fatiguecolor);
            line1.setHasLines(true);
            line1.setHasPoints(false);
            lines.add(line1);
        }

        data = new LineChartData(lines);
        Axis axisX = new Axis(axisValues);
        // Hour labels need at most 2 characters, and "ddMMM" labels such as "05Mar" need 5.
        axisX.setMaxLabelChars(dayradio.isChecked() ? 2 : 5);
        Axis axisY = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

        // Room above the highest value and the goal line
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        // E.g. a week peak of 8000 with a goal of 10000 gives a top of 10100; the day view ignores
        // the goal because it has no goal line.
        v.top = (dayradio.isChecked() ? max : Math.max(max, Stepgoal)) + 100;
        v.left = 0;
        // Points sit at 0..count-1, so a right edge of count leaves one unit of space after the
        // last point, e.g. hours 0..23 on an axis to 24.
        v.right = count;
        chart.setMaximumViewport(v);
        // Setting both the maximum and the current viewport shows the whole range with no zoom.
        chart.setCurrentViewport(v);
    }
}
