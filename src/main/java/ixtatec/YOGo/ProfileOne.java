/*
 * Shows a form prefilled from the stored profile row and from the Scale and LifeStyle prefs, and
 * lets the date of birth be picked from a dialog. On save it requires every field and a gender
 * before writing the row and then the prefs. onCreate loads the row into the fields and into
 * userid, membersince and the picker's year, month and day, which the picker callback and
 * saveProfile then share. When validation passes and insertData returns true, the prefs are
 * committed, MainActivity starts and this screen finishes. Any failure shows a toast and leaves
 * the form open.
 */
package ixtatec.YOGo;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Profile entry and edit: writes the single YOGOProfile row and the Scale and LifeStyle prefs.
 * Opened by SplashScreen on first run and by the dashboard's edit-profile icon.
 */
public class ProfileOne extends AppCompatActivity {

    EditText etname, etdob, etemail, etheight, etweight, etgoalstep, etgoalsleep, etgoalcal, etgoaldistance;
    RadioButton rbmale, rbfemale, rbmetric, rbimperial, rbsedentary, rbmoderate, rbactive;
    Button btnsave;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    /**
     * One helper both reads the profile row in onCreate and writes it in saveProfile.
     */
    private DatabaseHelper databaseHelperprofile;
    // Kept from the existing row when editing
    String userid = "", membersince = "";
    /**
     * The date the birth-date picker opens on. It starts as today, is replaced by a stored date of
     * birth, then by each pick. The month is zero-based, as Calendar and DatePicker use it.
     */
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_one);
        // The editor is taken once here but committed only after a successful save, so a failed or
        // abandoned edit leaves the prefs as they were.
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        databaseHelperprofile = new DatabaseHelper(this);

        etname = (EditText) findViewById(R.id.etname);
        etdob = (EditText) findViewById(R.id.etdob);
        etemail = (EditText) findViewById(R.id.etemail);
        etheight = (EditText) findViewById(R.id.etheight);
        etweight = (EditText) findViewById(R.id.etweight);
        etgoalstep = (EditText) findViewById(R.id.etgoalstep);
        etgoalsleep = (EditText) findViewById(R.id.etgoalsleep);
        etgoalcal = (EditText) findViewById(R.id.etgoalcal);
        etgoaldistance = (EditText) findViewById(R.id.etgoaldistance);
        rbmale = (RadioButton) findViewById(R.id.rbmale);
        rbfemale = (RadioButton) findViewById(R.id.rbfemale);
        rbmetric = (RadioButton) findViewById(R.id.rbmetric);
        rbimperial = (RadioButton) findViewById(R.id.rbimperial);
        rbsedentary = (RadioButton) findViewById(R.id.rbsedentary);
        rbmoderate = (RadioButton) findViewById(R.id.rbmoderate);
        rbactive = (RadioButton) findViewById(R.id.rbactive);
        btnsave = (Button) findViewById(R.id.btnsave);

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        // Prefill from the existing row when editing
        Cursor resprofile = databaseHelperprofile.getData();
        try {
            // With no row, as on first run, the loop never runs: the fields stay empty and userid
            // and membersince stay empty. With several rows, the last one's values win.
            while (resprofile.moveToNext()) {
                // Column indices follow insertData's argument order: 1 is name through 11, which
                // is user id, and 13 is member-since. Column 12 is not read, because the scale is
                // restored from prefs below.
                etname.setText(resprofile.getString(1));
                etdob.setText(resprofile.getString(2));
                // Only the exact strings saveProfile writes check a button. Any other value leaves
                // both unchecked, so validation forces a new choice.
                if ("Male".equals(resprofile.getString(3))) {
                    rbmale.setChecked(true);
                } else if ("Female".equals(resprofile.getString(3))) {
                    rbfemale.setChecked(true);
                }
                etemail.setText(resprofile.getString(4));
                etheight.setText(resprofile.getString(5));
                etweight.setText(resprofile.getString(6));
                etgoalstep.setText(resprofile.getString(7));
                etgoalsleep.setText(resprofile.getString(8));
                etgoalcal.setText(resprofile.getString(9));
                etgoaldistance.setText(resprofile.getString(10));
                // Kept so an edit reuses the existing user id and join date instead of deriving
                // new ones in saveProfile.
                userid = resprofile.getString(11);
                membersince = resprofile.getString(13);
                // DOB is stored as yyyy-M-d
                String[] dob = resprofile.getString(2).split("-");
                // For example, a month part of 5 becomes month 4 for the picker. A value of
                // another shape leaves today's date. A non-numeric part throws
                // NumberFormatException, which the catch below handles, keeping the fields already
                // filled.
                if (dob.length == 3) {
                    year = Integer.parseInt(dob[0]);
                    month = Integer.parseInt(dob[1]) - 1;
                    day = Integer.parseInt(dob[2]);
                }
            }
        } catch (Exception ex) {
            System.out.print(ex);
        } finally {
            // The cursor is closed whether the loop finished or threw.
            resprofile.close();
        }
        // Only Imperial, Moderately Active and Active are set from prefs. A missing or other value
        // leaves those groups as the layout sets them.
        if (prefrences.getString("Scale", "").equals("Imperial")) {
            rbimperial.setChecked(true);
        }
        String lifestyle = prefrences.getString("LifeStyle", "");
        if (lifestyle.equals("Moderately Active")) {
            rbmoderate.setChecked(true);
        } else if (lifestyle.equals("Active")) {
            rbactive.setChecked(true);
        }

        etdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the shared year, month and day. Its callback stores the pick
                // back, so reopening starts on the last choice.
                new DatePickerDialog(ProfileOne.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        // Written as year-month-day with the month made one-based and unpadded,
                        // the shape onCreate splits. For example, picker month 4 is written as 5.
                        etdob.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                    }
                }, year, month, day).show();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        // Only name and email are trimmed. The check below compares with the exact empty string.
        String name = etname.getText().toString().trim();
        String dob = etdob.getText().toString();
        String email = etemail.getText().toString().trim();
        String height = etheight.getText().toString();
        String weight = etweight.getText().toString();
        String goalstep = etgoalstep.getText().toString();
        String goalsleep = etgoalsleep.getText().toString();
        String goalcal = etgoalcal.getText().toString();
        String goaldistance = etgoaldistance.getText().toString();
        // All nine text fields must be non-empty and a gender chosen. Otherwise a toast shows and
        // nothing is written.
        if (name.equals("") || dob.equals("") || email.equals("") || height.equals("") || weight.equals("")
                || goalstep.equals("") || goalsleep.equals("") || goalcal.equals("") || goaldistance.equals("")
                || (!rbmale.isChecked() && !rbfemale.isChecked())) {
            Toast.makeText(getApplicationContext(), "Please fill in all the fields", Toast.LENGTH_SHORT).show();
            return;
        }
        // Validation guarantees one gender is checked, so not male means female.
        String gender = rbmale.isChecked() ? "Male" : "Female";
        String scale = rbimperial.isChecked() ? "Imperial" : "Metric";
        // Active wins over Moderately Active. With neither checked, the value is Sedentary, so
        // Metric and Sedentary are derived from their siblings rather than read.
        String lifestyle = rbactive.isChecked() ? "Active" : rbmoderate.isChecked() ? "Moderately Active" : "Sedentary";
        // A new profile has no user id yet: the email stands in for it
        if (userid == null || userid.equals("")) {
            userid = email;
        }
        if (membersince == null || membersince.equals("")) {
            // The first save stamps today as two-digit day, short month name and year in the
            // default locale. Later saves reuse the stored value.
            membersince = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        }
        // insertData replaces the single profile row
        if (!databaseHelperprofile.insertData(name, dob, gender, email, height, weight, goalstep, goalsleep,
                goalcal, goaldistance, userid, scale, membersince)) {
            // On failure the prefs stay untouched and the form stays open for another try.
            Toast.makeText(getApplicationContext(), "Profile not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Prefs are written only after the row is saved. commit is synchronous, so MainActivity
        // reads the new Scale and LifeStyle.
        editor.putString("Scale", scale);
        editor.putString("LifeStyle", lifestyle);
        editor.commit();
        Intent intent = new Intent(ProfileOne.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the form, so Back from MainActivity does not return to it.
        finish();
    }
}
