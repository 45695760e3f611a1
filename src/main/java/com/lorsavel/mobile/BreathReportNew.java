/*
 * Shows today's breathing results, which are read from default shared preferences. It stores them
 * as a new row through NewBreathingDBHelper, maps each score to a letter grade with a caption, and
 * fills explanatory text from a tips web service fetched in the background. Tapping a heading
 * shows that grade's caption and its cached HTML tip in the two text views below. When a network
 * is present, it exports every stored breathing row to a CSV in the cache directory, uploads the
 * file with TransferUtility and clears the table once the upload completes. The share icon and
 * the menu item both capture the screen to external storage and offer the image through a send
 * chooser.
 */
package com.lorsavel.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.CSVWriter;
import ixtatec.YOGo.DatabaseHelper;
import ixtatec.YOGo.FontsOverride;
import ixtatec.YOGo.MainActivity;
import ixtatec.YOGo.NewBreathingDBHelper;
import ixtatec.YOGo.OPSBreathingResultDBHelper;
import ixtatec.YOGo.Util;
import ixtatec.YOGo.WebService;
import ixtatec.tech.yogo.R;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class BreathReportNew extends AppCompatActivity {
    TextView textView123, textView95, textView82, textView96, textView99, tvdaalde, tvmeaning;
    Typeface face;
    TextView hrval;
    SharedPreferences.Editor editor;
    SharedPreferences prefrences;
    ImageView ivnext, ivback;
    private TransferUtility transferUtility;
    private NewBreathingDBHelper databaseHelper;
    TextView tvpqvalue, tvbmlivalue, tvpssbvalue;
    TextView pqnval, bmlinval, pssbnval;
    public File imagePath;
    /**
     * These hold raw preference strings read in onCreate. pq and tvbmil must parse as integers for
     * setup to continue past the database insert.
     */
    String vcc, hrv, stress, fatigue, pq, tvbmil;
    float tvpss;
    private OPSBreathingResultDBHelper opsBreathingResultDBHelper;
    private DatabaseHelper databaseHelperprofile;
    /**
     * These hold the grade captions built in onCreate. They are read later by the heading click
     * listeners and by AsyncCallWS.onPostExecute. username becomes the upload folder.
     */
    String weight, step, sleepg, pqstring, pssbstring, bmistring, username;
    TextView tvpq, tvbmli, tvpssb, tvinf;
    /**
     * Holds the tips service response. It is written on the background thread and read in
     * onPostExecute, which runs only after doInBackground returns.
     */
    String displayText = "";
    String editText;
    private boolean blockSeekBar = false;

    /**
     * Builds the whole report in one pass: fonts, preference values, database insert, grading,
     * heading listeners, and the optional export and upload.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breathing_report_yogo);
        // All setup after the layout sits in one try. Any exception, such as a non-numeric score
        // string, skips everything after it, including the listeners set further down; the catch
        // then says so and closes the report rather than leave it half built.
        try {

            face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

            textView123 = findViewById(R.id.textView123);
            textView123.setTypeface(face);
            textView95 = findViewById(R.id.textView109);
            textView95.setTypeface(face);
            textView82 = findViewById(R.id.textView104);
            textView82.setTypeface(face);
            textView96 = findViewById(R.id.textView90);
            textView96.setTypeface(face);
            textView99 = findViewById(R.id.textView99);
            textView99.setTypeface(face);
            tvdaalde = findViewById(R.id.tvdaalde);
            tvdaalde.setTypeface(face);
            tvmeaning = findViewById(R.id.tvmeaning);
            tvmeaning.setTypeface(face);
            hrval = findViewById(R.id.hrval);
            hrval.setTypeface(face);

            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();

            databaseHelper = new NewBreathingDBHelper(this);

            // The task starts before the scores are graded. Its onPostExecute runs on the main
            // thread only after onCreate returns, so pqstring is already set when it is read
            // there.
            AsyncCallWS task = new AsyncCallWS();
            task.execute();


            ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_line_breathing);
            ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_line_breathing);
            ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_line_breathing);
            /* Initializes TransferUtility. */
            transferUtility = Util.getTransferUtility(this);

            opsBreathingResultDBHelper = new OPSBreathingResultDBHelper(this);
            databaseHelperprofile = new DatabaseHelper(this);
            /** Read today's values from shared Preferences **/
            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();

            // The client code serves twice: lowercased, it is the bucket name for the upload, and
            // it is the key sent to the tips service.
            vcc = prefrences.getString("clientcode", "").toString();
            hrv = prefrences.getString("Todayhrv", "");
            stress = prefrences.getString("Todaystress", "");
            fatigue = prefrences.getString("Todayfatigue", "");
            pq = prefrences.getString("Todayphysicalquality", "");
            tvbmil = prefrences.getString("Todaymindload", "");
            // An absent value defaults to 0.0, which grades as P below.
            tvpss = prefrences.getFloat("Todaysympathatic", 0.0F);

            // Saves today's mind load, physical quality and sympathetic value as a row that
            // exportDB later includes in its CSV. An empty or non-numeric string makes
            // Integer.parseInt throw here.
            databaseHelper.insertDeviceData(Integer.parseInt(tvbmil), Integer.parseInt(pq), tvpss);

            hrval.setText(hrv);
            // ivback is bound to the share icon and acts as the share button.
            ivback = findViewById(R.id.ivshare);
            ivnext = findViewById(R.id.ivnext);
            // The next button closes this report and opens MainActivity.
            ivnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            });
            tvpqvalue = findViewById(R.id.tvpqvalue);
            tvpqvalue.setTypeface(face);
            tvbmlivalue = findViewById(R.id.tvbmlivalue);
            tvbmlivalue.setTypeface(face);
            tvpssbvalue = findViewById(R.id.tvpssbvalue);
            tvpssbvalue.setTypeface(face);
            Cursor resPQ = opsBreathingResultDBHelper.getData("PhyQuality", Integer.parseInt(pq));
            if (resPQ.getCount() != 0) {
                while (resPQ.moveToNext()) {
                    resPQ.getString(5).toString();
                }
            }
            // Physical quality bands are: up to 20 is P, 21–40 is N, 41–60 is M, 61–80 is G, and
            // anything above 80 is E. For example, 55 fails the first two tests and lands on M.
            int scorepq = Integer.parseInt(pq);
            if (scorepq <= 20) {
                tvpqvalue.setText("P");
                pqstring = "P - Poor body quality";
            } else if (scorepq >= 21 && scorepq <= 40) {
                tvpqvalue.setText("N");
                pqstring = "N - Needs to be worked on";
            } else if (scorepq >= 41 && scorepq <= 60) {
                tvpqvalue.setText("M");
                pqstring = "M - Moderate body quality";
            } else if (scorepq >= 61 && scorepq <= 80) {
                tvpqvalue.setText("G");
                pqstring = "G - Good body quality";
            } else {
                tvpqvalue.setText("E");
                pqstring = "E - Enviable body quality";
            }
            Cursor resMLI = opsBreathingResultDBHelper.getData("MindLoad", Integer.parseInt(tvbmil));
            if (resMLI.getCount() != 0) {
                while (resMLI.moveToNext()) {
                    resMLI.getString(5).toString();
                }
            }
            int scoretvbmil = Integer.parseInt(tvbmil);
            // Mind load bands are: up to 25 is L, 26–50 is I, 51–74 is H, and 75 or more is V. For
            // example, 74 reads H and 75 reads V.
            if (scoretvbmil <= 25) {
                tvbmlivalue.setText("L");
                bmistring = "L - Low";
            } else if (scoretvbmil >= 26 && scoretvbmil <= 50) {
                tvbmlivalue.setText("I");
                bmistring = "I - Intermediate";
            } else if (scoretvbmil >= 51 && scoretvbmil <= 74) {
                tvbmlivalue.setText("H");
                bmistring = "H - High";
            } else {
                tvbmlivalue.setText("V");
                bmistring = "V - Very High";
            }

            // Adjacent bands share their edges, so the earlier branch wins: 0.8 reads P, 1.6 reads
            // B and 4.0 reads S. For example, 1.2 lands on B and 4.5 falls through to E. The edges
            // are float literals, as the stored value is a float.
            float scoretvpss = tvpss;
            if (scoretvpss <= 0.8f) {
                tvpssbvalue.setText("P");
                pssbstring = "P - Parasympathetic";
            } else if (scoretvpss >= 0.8f && scoretvpss <= 1.6f) {
                tvpssbvalue.setText("B");
                pssbstring = "B - Balance";
            } else if (scoretvpss >= 1.6f && scoretvpss <= 4.0f) {
                tvpssbvalue.setText("S");
                pssbstring = "S - Sympathetic";
            } else {
                tvpssbvalue.setText("E");
                pssbstring = "E - Excessive sympathetic";
            }

            // The loop walks every profile row, so weight, step, sleepg and username end up with
            // the last row's values. The heading listeners, the export and the share button are
            // set up only when at least one profile row exists.
            Cursor resprofile = databaseHelperprofile.getData();
            if (resprofile.getCount() != 0) {
                StringBuffer stringBufferprofile = new StringBuffer();
                while (resprofile.moveToNext()) {
                    stringBufferprofile.append("id : " + resprofile.getString(0));
                    weight = resprofile.getString(6).toString();
                    step = resprofile.getString(7).toString();
                    sleepg = resprofile.getString(8).toString();
                    username = resprofile.getString(11).toString();
                }

                // Each heading tap pairs a grade caption with the tip HTML that AsyncCallWS cached
                // in preferences. Before the first successful fetch the tip key is empty, so only
                // the caption appears.
                textView95.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpannableString ss1 = new SpannableString(pqstring);
                        ss1.setSpan(new RelativeSizeSpan(2f), 0, pqstring.length(), 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, 0);
                        String tv1 = prefrences.getString("PhysicalQInfo", "").toString();
                        tvmeaning.setText(pqstring);
                        tvdaalde.setText(Html.fromHtml(tv1), TextView.BufferType.SPANNABLE);
                    }

                });
                textView82.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tv2 = prefrences.getString("BodyMLoadInfo", "").toString();
                        tvmeaning.setText(bmistring);
                        tvdaalde.setText(Html.fromHtml(tv2), TextView.BufferType.SPANNABLE);
                    }

                });
                textView96.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tv3 = prefrences.getString("ParaSympInfo", "").toString();
                        tvmeaning.setText(pssbstring);
                        tvdaalde.setText(Html.fromHtml(tv3), TextView.BufferType.SPANNABLE);
                    }

                });

                // The heart rate heading has no tip, so it shows a fixed caption and clears the
                // tip view.
                textView99.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvmeaning.setText("Average Heart Rate Beats Per Minute");
                        tvdaalde.setText("");
                    }

                });


                // The export runs synchronously on the main thread during onCreate. When offline,
                // isNetworkAvailable also shows a dialog and the export is skipped.
                if (isNetworkAvailable()) {
                    exportDB();
                }
                ivback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap = takeScreenshot();
                        saveBitmap(bitmap);
                        shareIt();

                    }
                });

            }
        } catch (Exception e) {
            Log.e("BreathReportNew", "report not built", e);
            Toast.makeText(getApplicationContext(), R.string.str_ecg_data_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activityshare, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share item runs the same capture-save-share sequence as the share icon, then still
     * defers to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            Bitmap bitmap = takeScreenshot();
            saveBitmap(bitmap);
            shareIt();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the drawing cache on the window's root view and returns that cached bitmap. The
     * bitmap belongs to the view, not to the caller.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Writes to one fixed name at the external storage root, so each share overwrites the previous
     * image. imagePath is set before the write is attempted.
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

        } catch (IOException e) {

        }
    }

    /**
     * Depends on saveBitmap having set imagePath first. It sends a file Uri to whichever app the
     * user picks in the chooser.
     */
    private void shareIt() {
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Returns false when there is no active network or it is not connected. With no network it
     * also shows a non-cancelable dialog whose OK only dismisses it, and the caller carries on. A
     * network that exists but is not connected returns false without any dialog.
     */
    private boolean isNetworkAvailable() {
        boolean is_connected = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final CharSequence[] items = {"Internet connection is required."};
            builder.setCancelable(false);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {


                }

            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });


            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            is_connected = false;
        }

        return is_connected;
    }

    /**
     * Writes every stored breathing row to a CSV named after the current minute. It uploads that
     * file under username/ in the bucket named by the lowercased client code.
     */
    private void exportDB() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmm");
        String dt = sdf1.format(date);
        String tim = sdf.format(date);

        File exportDir = getCacheDir();
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, "Breathing" + dt + ".csv");
        try {
            Cursor res1 = databaseHelper.getBreathing();
            // With an empty table, nothing is written, uploaded or deleted.
            if (res1.getCount() != 0) {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

                String arrStrColumn[] = {"TodayDate", "PhysicalQuality", "Sympatheticval",
                        "MindLoadval"};


                csvWrite.writeNext(arrStrColumn);
                while (res1.moveToNext()) {
                    // Cursor columns are reordered to match the header: 1 is the date, 3 is
                    // physical quality, 4 is the sympathetic value and 2 is mind load.
                    String arrStr[] = {res1.getString(1), res1.getString(3), res1.getString(4), res1.getString(2)};
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();

                // TransferUtility queues the upload and transfers it in the background, so this
                // call returns before the file is sent.
                Util.deleteWhenUploaded(transferUtility.upload(
                        vcc.toLowerCase(),
                        username+"/" + file.getName(),
                        file
                ), file, new Runnable() {
                    @Override
                    public void run() {
                        // Rows are deleted once the upload has completed, so a failed upload
                        // leaves them for the next export.
                        databaseHelper.DeleteBreathingData();
                    }
                });
            }
        } catch (Exception sqlEx) {
            // A failure before the upload leaves the table intact, so those rows are exported
            // again on the next run.
            Log.e("Breathing DATA", sqlEx.getMessage(), sqlEx);
        }
    }

    /**
     * Fetches the tip texts for the client code off the main thread and caches them in preferences
     * for the heading listeners.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            /** Read client code from shared Preferences **/
            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();

            vcc = prefrences.getString("clientcode", "").toString();

            /** Call Web Service **/
            displayText = WebService.invokeBreathingTipsWS(vcc, "BreathingTips");

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        @Override
        protected void onPostExecute(Void result) {
            if (displayText.equals("N")) {
                Toast.makeText(getApplicationContext(), "Invalid client code", Toast.LENGTH_SHORT).show();
            } else if (displayText.equals("Error occured")) {
            } else {
                String[] spy = displayText.split("\u00e7");
                String PhysicalQInfo = spy[0];
                String BodyMLoadInfo = spy[1];
                String ParaSympInfo = spy[2];

                editor.putString("PhysicalQInfo", PhysicalQInfo);
                editor.putString("BodyMLoadInfo", BodyMLoadInfo);
                editor.putString("ParaSympInfo", ParaSympInfo);
                editor.commit();
            }
            // Whatever the reply, the physical quality caption and its cached tip are shown as the
            // default selection.
            String tv1 = prefrences.getString("PhysicalQInfo", "").toString();

            tvmeaning.setText(pqstring);
            tvdaalde.setText(Html.fromHtml(tv1), TextView.BufferType.SPANNABLE);

        }
    }
}
