/*
 * Shows three explanatory texts, read as HTML from the default shared preferences, in scrollable
 * views. The back icon opens the breathing report screen. The share icon runs three steps in
 * order: it captures the window as a bitmap, writes it to a fixed file in external storage, and,
 * only if that write succeeded, sends the file through a share chooser. The system back key leaves
 * the app for the home screen.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import com.lorsavel.mobile.BreathReportNew;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BreathingTips extends AppCompatActivity {
    TextView tvpq;
    TextView tvbmli;
    TextView tvpsy;
    ImageView ivback;
    ImageView ivshare;
    ProgressBar pg;
    Typeface face;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;

    /**
     * saveBitmap sets this to the written file, or to null when writing failed. The share click
     * reads it right after saving to decide whether to share.
     */
    public File imagePath ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathing_tips);
        face= Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
        tvpq=(TextView)findViewById(R.id.tvpq);
        tvpq.setTypeface(face);
        tvbmli=(TextView)findViewById(R.id.tvbmli);
        tvbmli.setTypeface(face);
        tvpsy=(TextView)findViewById(R.id.tvpsy);
        tvpsy.setTypeface(face);
        ivback=(ImageView)findViewById(R.id.ivback);
        ivshare=(ImageView)findViewById(R.id.ivshare);
        pg=(ProgressBar)findViewById(R.id.progressBar1);

         prefrences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         editor=prefrences.edit();

        // A missing key gives an empty string, so the matching view shows no text.
        String tv1=prefrences.getString("PhysicalQInfo","").toString();
        String tv2=prefrences.getString("BodyMLoadInfo","").toString();
        String tv3=prefrences.getString("ParaSympInfo","").toString();

        // Html.fromHtml turns markup in the stored text into styled spans, so tags render as
        // formatting instead of appearing as raw text.
        tvpq.setText(Html.fromHtml(tv1), TextView.BufferType.SPANNABLE);
        tvbmli.setText(Html.fromHtml(tv2), TextView.BufferType.SPANNABLE);
        tvpsy.setText(Html.fromHtml(tv3), TextView.BufferType.SPANNABLE);

        // Each view gets its own movement method, so long text scrolls inside its own box.
        tvpq.setMovementMethod(new ScrollingMovementMethod());
        tvbmli.setMovementMethod(new ScrollingMovementMethod());
        tvpsy.setMovementMethod(new ScrollingMovementMethod());
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it stays beneath the report screen.
                Intent intent1=new Intent(getApplicationContext(), BreathReportNew.class);
                BreathingTips.this.startActivity(intent1);
            }
        });
        ivshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmScreen = takeScreenshot();
                saveBitmap(bmScreen);
                if (imagePath != null) {
                    shareIt();
                }
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // Back closes this screen and then brings the home screen forward, so the user lands on
        // the launcher.
        finish();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);

    }

    public Bitmap takeScreenshot() {
        View v=findViewById(android.R.id.content).getRootView();
        // Enabling the drawing cache lets getDrawingCache return a bitmap of what the root view
        // currently shows.
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    public void saveBitmap(Bitmap bitmap){
         // Every share writes to the same path at the external storage root, overwriting the
         // previous capture.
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

    private void shareIt() {
        // This is a file Uri for the saved capture. ACTION_SEND with EXTRA_STREAM hands it to
        // whichever app the user picks in the chooser.
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }
}
