package ixtatec.YOGo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixtatec.tech.yogo.R;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.concurrent.TimeUnit;

/**
 * Runs two circular timers: a one-minute countdown and a breathing cycle that counts up for 8
 * seconds and down for 6 seconds.
 */
public class CircleTimer extends AppCompatActivity {

    protected final int COLOR_BLUE = Color.parseColor("#AA1D76D2");
    protected final int COLOR_PINK = Color.parseColor("#AAFF4081");
    protected final int COLOR_YELLOW = Color.parseColor("#AAFFC107");
    protected final int COLOR_GREEN = Color.parseColor("#AA07CC07");
    protected final int COLOR_EDGE = Color.parseColor("#22000000");
    protected final int COLOR_BACK = Color.parseColor("#22888888");
    protected final int COLOR_NEUTRAL = Color.parseColor("#FF999999");

    DecoView arcView,arcViewdistance,arcViewcalories;
    private int mSeries1Index;
    private int mSeries1Indexdist;
    private int mSeries1Indexcal;

    private String mProgress;

    /**
     * mRotateAngle, mTotalAngle and the color constants are not used by this class's methods.
     */
    private final int mRotateAngle[] = {0, 180, 180, 0, 270};
    private final int mTotalAngle[] = {360, 360, 320, 260, 360};

    protected final int COLOR_STEP=Color.parseColor("#ff0000");

    private ProgressBar progressBarCircle,progressBarCirclebig;
    private EditText editTextMinute;
    private TextView textViewTime,textViewTimebig;
    private ImageView imageViewReset;
    private ImageView imageViewStartStop;
    private CountDownTimer countDownTimer,countDownTimerbig;
    /**
     * Both durations start at one minute; setTimerValues later cuts the small timer to 6000 ms.
     */
    private long timeCountInMilliSeconds = 1 * 60000;
    private long timeCountInMilliSecondsbig = 1 * 60000;


    private enum TimerStatusbig {
        STARTED,
        STOPPED
    }
    private TimerStatusbig timerStatusbig = TimerStatusbig.STOPPED;
    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathing_new);
        progressBarCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
        progressBarCirclebig=(ProgressBar)findViewById(R.id.progressBarCirclebig);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewTimebig=(TextView)findViewById(R.id.textViewTimebig);

        // Both timers start as soon as the screen opens, with no user action.
        startStop();
        startStopbig();
    }
    @Override
    protected void onDestroy() {
        // Leaving the screen ends both timers, so the breathing cycle does not restart behind it.
        stopCountDownTimer();
        stopCountDownTimerbig();
        super.onDestroy();
    }
    private void reset() {
        stopCountDownTimer();
        startCountDownTimer();
    }
    private void resetbig() {
        stopCountDownTimerbig();
        startCountDownTimerbig();
    }
    private void startStop() {
        if (timerStatus == TimerStatus.STOPPED) {


            // call to initialize the timer values
            setTimerValues();
            // call to initialize the progress bar values
            setProgressBarValues();
            // change the timer status to started
            timerStatus = TimerStatus.STARTED;
            // call to start the count up timer
            startCountDownTimerup();

        } else {


            // change the timer status to stopped
            timerStatus = TimerStatus.STOPPED;

            // call to stop the timer
            stopCountDownTimer();
        }

    }
    private void startStopbig() {
        if (timerStatusbig == TimerStatusbig.STOPPED) {


            // call to initialize the timer values
            setTimerValuesbig();
            // call to initialize the progress bar values
            setProgressBarValuesbig();
            // change the timer status to started
            timerStatusbig = TimerStatusbig.STARTED;
            // call to start the count down timer
            startCountDownTimerbig();
        } else {


            // change the timer status to stopped
            timerStatusbig = TimerStatusbig.STOPPED;

            // call to stop the timer
            stopCountDownTimerbig();
        }

    }

    /**
     * method to initialize the values for count down timer
     */
    private void setTimerValues() {
        // 60000/10 gives 6000 ms, so the small bar's maximum is 6.
        timeCountInMilliSeconds = 60000/10;
    }
    /**
     * method to initialize the values for count down timer
     */
    private void setTimerValuesbig() {
        timeCountInMilliSecondsbig = 1 * 60000;
    }

    /**
     * method to start count down timer
     */
    private void startCountDownTimerbig() {
        // A 1 ms tick interval is capped by the main thread, so onTick fires as fast as the UI
        // allows.
        countDownTimerbig = new CountDownTimer(timeCountInMilliSecondsbig, 1) {

            @Override
            public void onTick(long millisUntilFinished) {

                textViewTimebig.setText(hmsTimeFormatter(millisUntilFinished));

                // Shows whole seconds left out of a maximum of 60.
                progressBarCirclebig.setProgress((int) (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {

                timerStatusbig = TimerStatusbig.STOPPED;

            }

        }.start();

    }
    /**
     * Count-up tick counter; -1 makes the first tick show 0.
     */
    int i = -1;
    private void startCountDownTimer() {
        // counts down 6 seconds, then switches back to counting up
        countDownTimer = new CountDownTimer(6000, 1) {

            @Override
            public void onTick(long millisUntilFinished) {

                textViewTime.setText(hmsTimeFormatter(millisUntilFinished));

                // Counts the bar down from 6 to 0 in whole seconds.
                progressBarCircle.setProgress((int) (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {

                // Resetting here makes the next count-up begin at zero.
                i = -1;
                startCountDownTimerup();

            }
        }.start();
    }

    private void startCountDownTimerup() {
        // counts up one second per tick for 8 seconds, then counts down again
        countDownTimer = new CountDownTimer(8000, 1000) {
            public void onTick(long millisUntilFinished) {
                i++;
                textViewTime.setText(hmsTimeFormatter(i * 1000));
                // One step per second; the bar's maximum is 6, so it stays full for the last
                // seconds.
                progressBarCircle.setProgress(i);
            }

            public void onFinish() {
                i = -1;
                // reset cancels this timer and starts the 6 s countdown, so the up and down phases
                // alternate without end.
                reset();
            }
        }.start();




    }

    /**
     * method to stop count down timer
     */
    private void stopCountDownTimer() {
       // Throws if no timer has been created yet.
       countDownTimer.cancel();
    }

    private void stopCountDownTimerbig() {
        countDownTimerbig.cancel();
    }

    /**
     * method to set circular progress bar values
     */
    private void setProgressBarValues() {

        // Casts before dividing; fine while the value fits in an int.
        progressBarCircle.setMax((int) timeCountInMilliSeconds / 1000);
        progressBarCircle.setProgress((int) timeCountInMilliSeconds / 1000);

    }
    /**
     * method to set circular progress bar values
     */
    private void setProgressBarValuesbig() {

        progressBarCirclebig.setMax((int) timeCountInMilliSecondsbig / 1000);
        progressBarCirclebig.setProgress((int) timeCountInMilliSecondsbig / 1000);

    }

    /**
     * method to convert millisecond to time format
     *
     * @return HH:mm:ss time formatted string
     */
    private String hmsTimeFormatter(long milliSeconds) {

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));

        return hms;
    }

    /**
     * Adds a 2 s animated arc event to a DecoView series; nothing calls it.
     */
    private void addAnimation(final DecoView arcView, final int series, float startvalue, int delay, String steplabel, String label, final String format, int colorstep, final boolean asd) {

        DecoEvent.ExecuteEventListener eventListener = new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent event) {

                mProgress = format;

            }

            @Override
            public void onEventEnd(DecoEvent event) {

                if (asd) {
                }
            }
        };


        arcView.addEvent(new DecoEvent.Builder(startvalue)
                .setIndex(series)
                .setDelay(delay)
                .setDuration(2000)
                .setListener(eventListener)
                .setColor(colorstep)
                .build());
    }
}
