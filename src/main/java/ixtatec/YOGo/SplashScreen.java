/*
 * Shows a splash layout for three seconds, then routes the user based on a value read from the
 * local database helper at startup. When that value exists the user goes straight to MainActivity.
 * Otherwise a network connection is required, a fixed client code is saved in shared preferences,
 * and a background web service call checks it. A reply with more than two separator-delimited
 * parts has its third part stored as a pool ID and region before ProfileOne opens, and any other
 * reply leaves the user on this screen. The fields mail, editText, displayText and editor are
 * shared by onCreate, the delayed runnable and the async task.
 */
package ixtatec.YOGo;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {
   //Splash screen
    private static int SPLASH_TIME_OUT = 3000;
    String editText="YOGOFR";
    TextView textview;
    String displayText;
    SQLiteDatabase db;
    private DatabaseHelper databaseHelper;
    /**
     * mail stays null unless viewData finds at least one row, and a null mail is what sends
     * startup down the network and client-code path.
     */
    String vcc,mail;
    SharedPreferences.Editor editor;
    SharedPreferences prefrences;
    ActionBar actionbar;
    RelativeLayout layoutparams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        layoutparams= (RelativeLayout) findViewById(R.id.splashlayout);
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=prefrences.edit();
        vcc=prefrences.getString("clientcode","").toString();

        databaseHelper= new DatabaseHelper(this);
        // Must run before the delayed runnable is posted, because the runnable reads the mail
        // value that viewData sets.
        viewData();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if(mail== null){
                    if(!isNetworkAvailable())

                       {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                        builder.setMessage("An internet connection is required.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        // Pressing OK starts a new SplashScreen, which repeats the
                                        // three-second wait and the network check. This instance
                                        // is not finished.
                                        Intent intent = new Intent(getApplicationContext(),SplashScreen.class);

                                        startActivity(intent);
                                    }
                                });



                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    else{
                            editText= "YOGOFR";
                        editor.putString("clientcode",editText);
                        // commit writes synchronously, so the client code is stored before the web
                        // call starts.
                        editor.commit();
                        AsyncCallWS task = new AsyncCallWS();
                        //Call execute
                        task.execute();

                    }


               }
                else {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                }
            }

        }, SPLASH_TIME_OUT);
    }

    public void viewData(){
        Cursor res=databaseHelper.getData();
        // An empty result closes the cursor and leaves mail null.
        if(res.getCount()==0){
            res.close();
            return;
        }
        StringBuffer stringBuffer= new StringBuffer();
        while(res.moveToNext()){
            stringBuffer.append("id : "+res.getString(0));

            // When there are several rows, each pass overwrites mail, so the fifth column of the
            // last row wins.
            mail =res.getString(4).toString();
        }
        res.close();
    }

    public void ActionBarTitleGravity() {
    }

    //Handling back button
    @Override
    public void onBackPressed() {

        // Navigate to Home screen
        Toast.makeText(SplashScreen.this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After a 200 ms delay, the home intent sends the app to the background instead of
                // finishing this activity.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
            }
        }, 200);

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            // Runs off the main thread and stores the reply in displayText for onPostExecute,
            // which runs on the main thread.
            displayText=  WebService.invokeHelloWorldWS(editText, "ClientConnect");

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(displayText.equals("N")) {
                Toast.makeText(getApplicationContext(), "Invalid client code", Toast.LENGTH_SHORT).show();
            }else if(displayText.equals("Error occured"))
            {

            }
            else if(displayText.split("ç").length > 2) {
                  // Example: the reply xçyçr1:p splits into three parts, so the pool ID is r1:p
                  // and the region, the text before the first colon, is r1.
                  String awsCOGNITO_POOL_ID=displayText.split("ç")[2];
                String[] awsCOGNITO_POOL_REGION=awsCOGNITO_POOL_ID.split(":");
                String awsRegion=awsCOGNITO_POOL_REGION[0];
                editor.putString("awsCOGNITO_POOL_ID",awsCOGNITO_POOL_ID);
                editor.putString("awsRegion",awsRegion);
                editor.commit();
                // finish removes the splash screen from the back stack before ProfileOne starts
                // with the client code as the vcc extra.
                finish();
                Intent intent = new Intent(getApplicationContext(), ProfileOne.class);
                intent.putExtra("vcc", editText);

                startActivity(intent);
            }



        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
