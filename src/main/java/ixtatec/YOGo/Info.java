/*
 * Shows the profile avatar and links to other info screens. onCreate reads two preference strings
 * and loads the profile's gender from DatabaseHelper. It then calls getImageBitmap, which needs
 * that gender to choose the female or male default picture whenever no saved photo is shown. The
 * back image and the two buttons each start another activity. takeScreenshot, saveBitmap and
 * shareIt form a capture, write and share chain that passes one File through imagePath, so
 * saveBitmap must run before shareIt.
 */
package ixtatec.YOGo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Info extends AppCompatActivity {

    Button btnaboutyou, btnaboutnavita;
    ImageView ivshare, ivback, ivprofilechose;
    TextView textView43, textView40, textView42, textView96, pqnval, pssbnval, bmlinval;
    Typeface face;
    String named, gender;

    String latestvirsion = "F_V0.0.11b";
    String bandfirmwareversion = "";
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    String address = "";
    private DatabaseHelper databaseHelperprofile;
    private BleDeviceManager mBleDeviceManager;
    public File imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        // Both keys fall back to an empty string when the preference has never been written.
        address = prefrences.getString("menblack", "");
        named = prefrences.getString("menwhite", "");

        databaseHelperprofile = new DatabaseHelper(Info.this);

        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

        textView43 = findViewById(R.id.textView43);
        textView43.setTypeface(face);

        textView40 = findViewById(R.id.textView40);
        textView40.setTypeface(face);

        textView42 = findViewById(R.id.textView42);
        textView42.setTypeface(face);

        btnaboutyou = findViewById(R.id.btnaboutyou);
        btnaboutnavita = findViewById(R.id.btnaboutnavita);
        ivprofilechose = findViewById(R.id.ivprofilechose);
        ivback = findViewById(R.id.ivback);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by starting Services as a new activity rather than finishing this one.
                Intent intent = new Intent(getApplicationContext(), Services.class);
                startActivity(intent);
            }
        });

        Cursor resprofile = null;
        try {
            resprofile = databaseHelperprofile.getData();
            // With no profile row yet, gender stays null and the default avatar is shown.
            StringBuffer stringBufferprofile = new StringBuffer();
            while (resprofile.moveToNext()) {
                stringBufferprofile.append("id : " + resprofile.getString(0));
                // Index 3 is GENDER in the profile table's column order; if several rows existed,
                // the last row's gender would win, but insertData keeps at most one.
                gender = resprofile.getString(3);
            }

        } catch (Exception ex) {
            // A read failure is only printed and leaves gender null, which later selects the male
            // picture.
            System.out.print(ex);
        } finally {
            if (resprofile != null) {
                resprofile.close();
            }
        }

        // Must come after the gender read above, because the avatar fallback depends on it.
        getImageBitmap(this, "profile", ".png");
        btnaboutyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Info_New.class);
                startActivity(intent);
            }
        });
        btnaboutnavita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), InfoOne.class);
                startActivity(intent);
            }
        });
    }


    public Bitmap getImageBitmap(Context context, String onlyOrderId, String imgExtension) {

        // The name is built as "profile" + "." + ".png", which gives profile..png in the app's
        // private files.
        String image_name = onlyOrderId + "." + imgExtension;

        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(image_name);

            b = BitmapFactory.decodeStream(fis);

            fis.close();
            // When PhotoRemove is "true", the gender default is shown even if the file decoded,
            // yet the decoded bitmap is still returned.
            if (prefrences.getString("PhotoRemove", "").toString().equals("true")) {
                // Only the exact text "Female" picks the female picture; null or any other value
                // picks the male one.
                if ("Female".equals(gender)) {
                    ivprofilechose.setImageResource(R.drawable.female);
                } else {
                    ivprofilechose.setImageResource(R.drawable.male);
                }
            } else {
                ivprofilechose.setImageBitmap(b);
            }


        } catch (Exception e) {
            // Fall back to the default avatar for the profile's gender
            if ("Female".equals(gender)) {
                ivprofilechose.setImageResource(R.drawable.female);
            } else {
                ivprofilechose.setImageResource(R.drawable.male);
            }
            // Resetting b makes any failed read, such as a missing file, return null.
            b = null;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        // Enabling the drawing cache makes getDrawingCache return a bitmap of the whole window's
        // current content.
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    public void saveBitmap(Bitmap bitmap) {
        // imagePath is set before the write, so it holds the path even when the write below fails,
        // since both exceptions are swallowed.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // Encodes as JPEG at quality 100 even though the file name ends in .png.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    private void shareIt() {
        // Relies on imagePath having been set by saveBitmap; the chooser lets the user pick the
        // app that receives the image as EXTRA_STREAM.
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
