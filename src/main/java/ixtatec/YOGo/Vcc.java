/*
 * Collects a client code, saves it under clientcode in the default shared preferences and checks
 * it with the backend's ClientConnect call on a background task. The reply decides the outcome.
 * "N" or the network error text shows a toast. A reply with three or more ç-separated fields has
 * its third field stored as the pool id and that field's text before the first colon stored as the
 * region, then ProfileOne opens with the code. A missing network is reported at start-up by a
 * blocking dialog.
 */
package ixtatec.YOGo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

public class Vcc extends AppCompatActivity {
	EditText etvcc;
	TextView tv;
	Button submit;
	/**
	 * Written by AsyncCallWS on its background thread and read in onPostExecute on the UI thread.
	 */
	String displayText;
	ProgressBar pg;
	String editText="MFISOLS";
	Typeface face;
	private DatabaseHelper databaseHelper;
	SQLiteDatabase db;
	SharedPreferences prefrences;
	SharedPreferences.Editor editor;

	TextView textView152, textView65, textView66, textView67, textView86, textView101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcc);
		face = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-Light.otf");
		textView152 = (TextView)findViewById(R.id.textView152);
		textView152.setTypeface(face);

		databaseHelper = new DatabaseHelper(this);
		prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefrences.edit();

		tv = (TextView)findViewById(R.id.tv_result);
		tv.setTypeface(face);
		etvcc=(EditText)findViewById(R.id.etvcc);
		etvcc.setTypeface(face);
		etvcc.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		submit=(Button)findViewById(R.id.btnsubmit);
		submit.setTypeface(face);
		pg = (ProgressBar)findViewById(R.id.progressBar1);

		// Called for the dialog it shows when no network is active; submitting stays possible
		// either way.
		isNetworkAvailable();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is committed synchronously, before the request starts, so it is
				// stored even if the code later proves invalid.
				if((etvcc.getText().length()!=0)&&(etvcc.getText().toString()!="")){
					editText=etvcc.getText().toString();
					editor.putString("clientcode", editText);
					editor.commit();

					AsyncCallWS task = new AsyncCallWS();
					task.execute();
				}
			}
		});
	}


	/**
	 * Sends the user to the device home screen instead of returning to an earlier activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}


	/**
	 * Returns true only for an active, connected network. With none, it shows a dialog that back
	 * presses and outside touches cannot dismiss, and its OK starts a new Vcc so the check runs
	 * again.
	 */
	private boolean isNetworkAvailable() {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("An internet connection is required.");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							if(activeNetworkInfo == null){
								Intent i = new Intent(getApplicationContext(), Vcc.class);
								startActivity(i);
							}
						}
					});
			AlertDialog alert11 = builder.create();
			alert11.show();
		}
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? true : connected;
	}


	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			displayText = WebService.invokeHelloWorldWS(editText,"ClientConnect");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pg.setVisibility(View.INVISIBLE);
			// A reply that matches neither text and has fewer than three ç fields hits no branch,
			// so the user stays here and only the spinner is hidden.
			if (displayText.equals("N")) {
				Toast.makeText(getApplicationContext(), "Invalid client code", 0).show();
			} else if(displayText.equals("Error occured")){
				Toast.makeText(getApplicationContext(), "Could not reach the server. Please try again.", 0).show();
			} else if (displayText.split("ç").length > 2) {
				// Response fields are separated by 'ç'; the third one holds the Cognito pool id
				String awsCOGNITO_POOL_ID = displayText.split("ç")[2];
				// The region is the text before the first colon, e.g. a field r1:abc gives r1;
				// with no colon the whole field is used.
				String [] awsCOGNITO_POOL_REGION = awsCOGNITO_POOL_ID.split(":");
				String awsRegion = awsCOGNITO_POOL_REGION[0];
				editor.putString("awsCOGNITO_POOL_ID", awsCOGNITO_POOL_ID);
				editor.putString("awsRegion", awsRegion);
				editor.commit();

				// Finishing first keeps this screen off the back stack, so back from ProfileOne
				// does not return here.
				finish();
				Intent profile = new Intent(getApplicationContext(),ProfileOne.class);
				profile.putExtra("vcc",editText);
				startActivity(profile);
			}
		}
		protected void onPreExecute() {
			pg.setVisibility(View.VISIBLE);
		}
		protected void onProgressUpdate(Void... values) {
		}
	}
}
