/*
 * Shows account and band details, checks a client code against a web service, and runs a Bluetooth
 * LE firmware update through the DFU library's DfuService. onCreate binds the views and starts the
 * background web call. It also reads the band address and name from shared preferences and
 * compares the saved band version with a fixed version string. Confirming the caution dialog
 * builds a DfuServiceInitiator from those values and from preference settings. Progress comes back
 * through mDfuProgressListener, which is registered only between onResume and onPause, so updates
 * sent while paused are not shown. Picker results go through onActivityResult, and content URIs
 * are resolved by a CursorLoader into onLoadFinished.
 */
package ixtatec.YOGo;

import android.app.ActivityManager;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.YOGo.DFU.DfuService;
import ixtatec.YOGo.DFU.fragment.UploadCancelFragment;
import ixtatec.YOGo.VikBLELib.BleDeviceManager;
import ixtatec.tech.yogo.R;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class InfoOne extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        UploadCancelFragment.CancelFragmentListener {
    /**
     * displayText holds the raw web service reply read in onPostExecute. displayText1name,
     * displayText1type and displayText1size are written to preferences just before an update
     * starts; displayText1size is set by updateFileInfo. username receives column 11 of the
     * profile rows.
     */
    String displayText, displayText1, displayText1path, displayText1name, displayText1type, displayText1size, username;
    Typeface face;
    TextView textViewfaq, textView25, caid, textView49, FAQLink, textView50, mpercentage, textView32, textView36, textView37, textView41, textView43, textView45, textView46, textViewfaqyogo;
    ImageView ivback;
    Button button2, Upfirmware;
    String url;
    Button Upbutton;
    private BleDeviceManager mBleDeviceManager;
    private String address, name;
    /**
     * Set by updateFileInfo when the file name's extension matches the expected type; cleared when
     * loading file details fails or the loader is reset.
     */
    private boolean mStatusOk;
    /**
     * Chooses how the update is started: TYPE_AUTO sends the bundled zip resource, any other value
     * sends the picked bin/hex file with an optional init file.
     */
    private int mFileType;
    private String mFilePath;
    private Uri mFileStreamUri;
    private String mInitFilePath;
    private Uri mInitFileStreamUri;
    /**
     * Type for the next picker. It is copied into mFileType only when a SELECT_FILE_REQ result
     * arrives, so a cancelled pick leaves the current type unchanged.
     */
    private int mFileTypeTmp;
    SharedPreferences prefrences;
    SharedPreferences.Editor editor;
    /**
     * Preference keys under which the device name and the chosen file's name, type and size are
     * saved right before the update starts.
     */
    private final static String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    private final static String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    private final static String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private final static String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";

    private ProgressBar mProgressBar;

    /**
     * Request codes that tell the two picker results apart in onActivityResult; SELECT_FILE_REQ is
     * also used as the loader id.
     */
    private final static int SELECT_FILE_REQ = 1;
    private final static int SELECT_INIT_FILE_REQ = 2;

    /**
     * Bundle key that carries the content URI from onActivityResult to onCreateLoader.
     */
    private final static String EXTRA_URI = "uri";

    // Request code for enabling Bluetooth
    private static final int ENABLE_BT_REQ = 0;
    private static final int PERMISSION_REQ = 25;
    private DatabaseHelper databaseHelperprofile;
    private String mAddress = "";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Compared by exact, case-sensitive equals with the saved "bandversion" preference, so any
     * other string counts as an update being available. That includes the empty default when no
     * version was ever saved.
     */
    String latestvirsion = "F_V0.0.11b";
    String bandfirmwareversion = "";

    /**
     * Each stage callback switches the bar to indeterminate and shows a status string. Only
     * onProgressChanged makes it determinate with a real percentage, so the bar spins between
     * stages and fills during the upload.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            mProgressBar.setIndeterminate(true);
            mpercentage.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            mProgressBar.setIndeterminate(true);
            mpercentage.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            mProgressBar.setIndeterminate(true);
            mpercentage.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            mProgressBar.setIndeterminate(true);
            mpercentage.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            mProgressBar.setIndeterminate(true);
            mpercentage.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Completion hides the upload, update and progress views so the update cannot be
            // started again from this screen. The success dialog and the notification cancel then
            // run 200 ms later.
            mpercentage.setText(R.string.dfu_status_completed);
            Upbutton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mpercentage.setVisibility(View.GONE);
            Upfirmware.setVisibility(View.GONE);
            textView25.setVisibility(View.GONE);
            // wait a bit before canceling the notification
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferCompleted();

                    // cancel the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Unlike completion, an abort leaves the update button visible so the user can try
            // again. After the delay, only a toast is shown.
            mpercentage.setText(R.string.dfu_status_aborted);
            // wait a bit before canceling the notification
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUploadCanceled();

                    // cancel the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // percent comes straight from the library and goes unchanged to both the bar and the
            // formatted label; for example, 42 sets progress 42 and the percentage text.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mpercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Errors only show a toast. The bar and label keep their last state, and the
            // notification is cancelled after the same 200 ms delay used by the other end states.
            showErrorMessage(message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }
    };

    /**
     * Builds a GET_CONTENT intent limited to openable documents. The MIME type depends on
     * mFileTypeTmp, not mFileType, because the type of the next pick is decided before the result
     * arrives.
     */
    private void openFileChooser() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // TYPE_AUTO asks for zip archives; any other type asks for a generic octet stream, which
        // covers bin and hex images.
        intent.setType(mFileTypeTmp == DfuService.TYPE_AUTO ? DfuService.MIME_TYPE_ZIP : DfuService.MIME_TYPE_OCTET_STREAM);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) != null) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoone);
        // One Roboto typeface from assets is applied to each text view, and FontsOverride swaps it
        // in for the default monospace font.
        face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");

        textView43 = (TextView) findViewById(R.id.textView43);
        textView43.setTypeface(face);
        mpercentage = (TextView) findViewById(R.id.mpercentage);
        mpercentage.setTypeface(face);
        textView37 = (TextView) findViewById(R.id.textView37);
        textView37.setTypeface(face);
        textView41 = (TextView) findViewById(R.id.textView41);
        textView41.setTypeface(face);
        textView45 = (TextView) findViewById(R.id.textView45);
        textView45.setTypeface(face);
        textView49 = (TextView) findViewById(R.id.textView49);
        textView49.setTypeface(face);
        textView50 = (TextView) findViewById(R.id.textView50);
        textView50.setTypeface(face);
        textView25 = (TextView) findViewById(R.id.textView25);
        textView25.setTypeface(face);
        textViewfaq = (TextView) findViewById(R.id.textViewfaq);
        textViewfaq.setTypeface(face);
        FAQLink = (TextView) findViewById(R.id.FAQLink);
        FAQLink.setTypeface(face);
        textView36 = (TextView) findViewById(R.id.textView36);
        textView36.setTypeface(face);
        textViewfaqyogo = (TextView) findViewById(R.id.textViewfaqyogo);
        textViewfaqyogo.setTypeface(face);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);


        // The client-code lookup starts before the Bluetooth checks, so it is launched even when
        // the activity finishes below for lack of BLE support.
        AsyncCallWS task = new AsyncCallWS();

        task.execute();

        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        // Shows the band firmware version saved in preferences, or nothing when none was saved.
        textView36.setText(prefrences.getString("bandversion", "").toString());
        textView49.setText("1.0.1");

        databaseHelperprofile = new DatabaseHelper(this);
        caid = (TextView) findViewById(R.id.caid);
        caid.setTypeface(face);


        ivback = (ImageView) findViewById(R.id.ivback);
        Upbutton = (Button) findViewById(R.id.Upbutton);
        Upfirmware = (Button) findViewById(R.id.UpfirmwareD);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        // A device without BLE leaves at once. The return skips every listener set below.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // With no adapter only a toast appears. Nothing in the else branch runs, so the update
        // button, the upload button and the link texts get no click handlers.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth disable", Toast.LENGTH_SHORT).show();

        } else {
            mBleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());

            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();
            address = prefrences.getString("menblack", "");// MAC address
            name = prefrences.getString("menwhite", ""); // device name
            mProgressBar.setVisibility(View.GONE);
            mpercentage.setVisibility(View.GONE);
            // Any state other than disconnected counts as connected here, including connecting. In
            // that case an outdated version shows an alert and reveals the update button.
            // textView25 keeps its layout visibility in that branch, while the disconnected branch
            // shows it without an alert.
            if (mBleDeviceManager.getDeviceConnectState() != BluetoothProfile.STATE_DISCONNECTED) {
                bandfirmwareversion = prefrences.getString("bandversion", "");
                if (latestvirsion.equals(bandfirmwareversion)) {
                    Upfirmware.setVisibility(View.GONE);
                    textView25.setVisibility(View.GONE);
                } else {
                    final CharSequence[] items1 = {"You have new firmware update available. Tap on the icon to proceed with the update"};
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder1.setItems(items1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                        }
                    });
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }

                    });
                    AlertDialog alert111 = builder1.create();
                    alert111.show();
                    Upfirmware.setVisibility(View.VISIBLE);
                }
            } else {
                bandfirmwareversion = prefrences.getString("bandversion", "");
                if (latestvirsion.equals(bandfirmwareversion)) {
                    Upfirmware.setVisibility(View.GONE);
                    textView25.setVisibility(View.GONE);
                } else {
                    Upfirmware.setVisibility(View.VISIBLE);
                    textView25.setVisibility(View.VISIBLE);
                }

            }
            // The caution dialog cannot be dismissed by tapping outside it, so the user must
            // choose OK or CANCEL.
            Upfirmware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CharSequence[] items = {
                            "This action will update your band firmware version aiming to improve the band performance and results. However, if stopped abruptly or not completed properly, it may affect the working of the band. To minimize error conditions, you are advised to ensure the following before undertaking the task to update the firmware:\n\n"
                                    + "1. Sustained, Active, Paired Bluetooth connection between the goBand and the YOGo App (Band and the Phone should be within 6m direct range).\n"
                                    + "2. Band is not in low battery stage.\n\nNote: On successful completion, the band would restart and get reinitialized thereby erasing existing goband data. Do sync goBand with Ego app before commencing on the update activity."
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(InfoOne.this, R.style.MyAlertDialogStylepp);
                    builder.setTitle("CAUTION");

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                        }
                    });

                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The BLE-enabled and internet checks only prompt or toast; they do
                            // not stop the flow. Whether the update starts depends only on the
                            // band's connection state.
                            isBLESupported();

                            if (!isBLEEnabled()) {
                                showBLEDialog();
                            }
                            if (!isConnectingToInternet()) {
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                            if (mBleDeviceManager.getDeviceConnectState() == BluetoothProfile.STATE_DISCONNECTED) {

                                Toast.makeText(getApplicationContext(), "Band Not Connected", Toast.LENGTH_LONG).show();
                            } else {

                                isDfuServiceRunning();
                                // These details are saved before the service starts, so they are
                                // already in preferences when the update begins.
                                editor.putString(PREFS_DEVICE_NAME, name);
                                editor.putString(PREFS_FILE_NAME, displayText1name);
                                editor.putString(PREFS_FILE_TYPE, displayText1type);
                                editor.putString(PREFS_FILE_SIZE, displayText1size);
                                editor.apply();

                                // Each setting has a default when it was never saved: bond not
                                // kept, DFU mode not assumed, and packet receipt notifications
                                // enabled only below Android M.
                                final boolean keepBond = prefrences.getBoolean("settings_keep_bond", false);
                                final boolean forceDfu = prefrences.getBoolean("settings_assume_dfu_mode", false);
                                final boolean enablePRNs = prefrences.getBoolean("settings_packet_receipt_notification_enabled", (Build.VERSION.SDK_INT < Build.VERSION_CODES.M));// PRNs are disabled on Android Marshmallow by default
                                // The packet count is stored as a string. "10" gives 10, while a
                                // non-numeric value such as "abc" falls back to 12.
                                String value = prefrences.getString("settings_number_of_packets", String.valueOf(12));
                                int numberOfPackets;
                                try {
                                    numberOfPackets = Integer.parseInt(value);
                                } catch (final NumberFormatException e) {
                                    numberOfPackets = 12;
                                }
                                showProgressBar();

                                // The target address and name are the values read from preferences
                                // in onCreate. The library's own notification is disabled, and the
                                // buttonless secure DFU option is turned on.
                                final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                                        .setDeviceName(name)
                                        .setKeepBond(keepBond)
                                        .setForceDfu(forceDfu)
                                        .setPacketsReceiptNotificationsEnabled(enablePRNs)
                                        .setPacketsReceiptNotificationsValue(numberOfPackets)
                                        .setDisableNotification(true)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

                                // With TYPE_AUTO the bundled raw zip resource is sent and any
                                // picked file is ignored. Otherwise the picked file is sent
                                // together with the init file, which is null when the user
                                // declined one.
                                if (mFileType == DfuService.TYPE_AUTO)
                                    starter.setZip(R.raw.a12_dfu_app_v11b);
                                else
                                    starter.setBinOrHex(mFileType, mFileStreamUri, mFilePath).setInitFile(mInitFileStreamUri, mInitFilePath);
                                // From here the upload runs in DfuService, and its progress
                                // returns through mDfuProgressListener.
                                starter.start(getApplicationContext(), DfuService.class);
                            }
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();

                }
            });
            Upbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloads-folder lookup runs before the chooser, so mFilePath and
                    // mFileStreamUri are set from displayText1name first.
                    openDownloadedFolder();
                    openFileChooser();
                }
            });

            // The loop overwrites username on each row, so the last row's column 11 wins. With no
            // rows username stays null, and "" + null puts the text "null" in caid.
            Cursor resprofile = databaseHelperprofile.getData();

            if (resprofile.getCount() != 0) {

                StringBuffer stringBufferprofile = new StringBuffer();
                while (resprofile.moveToNext()) {
                    stringBufferprofile.append("id : " + resprofile.getString(0));
                    username = resprofile.getString(11).toString();


                }
            }
            caid.setText("" + username);

            // Each link handler opens a fixed web address in the browser through ACTION_VIEW.
            textViewfaq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = prefrences.edit();
                    String url = prefrences.getString("FAQLink", "").toString();
                    url = "http://www.faq-partner.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            textView50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = prefrences.edit();
                    String url = prefrences.getString("FAQLink", "").toString();
                    url = "http://www.vendor.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            textViewfaqyogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = prefrences.edit();
                    String url = prefrences.getString("FAQLink", "").toString();
                    url = "http://203.0.113.10/yogo/faq.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, such as in airplane mode, it returns false.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register for DFU progress updates
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so the listener never holds on
        // to a paused activity.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }


    /**
     * Shown after a successful update. OK leads back to MainActivity, where the user reconnects
     * the band.
     */
    private void onTransferCompleted() {
        final CharSequence[] items1 = {"Firmware update completed successfully. Band has got reinitialized. Do reconnect the band and press on the sync button."};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder1.setItems(items1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(InfoOne.this, MainActivity.class);
                startActivity(intent);

            }

        });
        AlertDialog alert111 = builder1.create();
        alert111.show();

    }

    public void onUploadCanceled() {
        // Called from the delayed abort callback; it only shows a short toast.
        showToast(R.string.dfu_aborted);
    }

    /**
     * Formats the size into displayText1size and checks the extension against mFileType, not the
     * fileType argument. For example, "app.HEX" with a non-auto type matches "(?i)HEX|BIN". A name
     * with no extension yields an empty string and fails the match.
     */
    private void updateFileInfo(final String fileName, final long fileSize, final int fileType) {
        displayText1size = getString(R.string.dfu_file_size_text, fileSize);


        final String extension = mFileType == DfuService.TYPE_AUTO ? "(?i)ZIP" /* ignore case */ : "(?i)HEX|BIN" /* ignore case */;
        final boolean statusOk = mStatusOk = MimeTypeMap.getFileExtensionFromUrl(fileName).matches(extension);
        // Only a valid bin/hex file leads to the init-file question. No clears any earlier init
        // file; Yes opens a second picker whose result returns as SELECT_INIT_FILE_REQ.
        if (statusOk && fileType != DfuService.TYPE_AUTO) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dfu_file_init_title)
                    .setMessage(R.string.dfu_file_init_message)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            mInitFilePath = null;
                            mInitFileStreamUri = null;
                        }
                    })
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType(DfuService.MIME_TYPE_OCTET_STREAM);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, SELECT_INIT_FILE_REQ);
                        }
                    }).show();
        }
    }

    /**
     * Builds a URI from the external storage "downloads" folder and displayText1name. Nothing
     * changes when CheckForSDCard reports no card.
     */
    protected void openDownloadedFolder() {


        if (new CheckForSDCard().isSDCardPresent()) {

            //get the downloaded file from sd card
            File f = new File(Environment.getExternalStorageDirectory() + "/downloads");

            // Uri.parse takes everything before the first colon as the scheme, so this string has
            // scheme "content" and the content branch below runs.
            Uri uri = Uri.parse("content: " + f.getAbsolutePath() + "/" + displayText1name);
            Log.i("Firmware", String.valueOf(uri));
            Intent intt = new Intent(this, InfoOne.class);
            intt.setData(uri);
            // The URI is stored under "file", not EXTRA_STREAM, so the EXTRA_STREAM check below
            // never replaces mFileStreamUri.
            intt.putExtra("file", uri);
            if (uri.getScheme().equals("file")) {
                // the direct path to the file has been returned
                final String path = uri.getPath();
                final File file = new File(uri.toString());
                mFilePath = path;
                updateFileInfo(file.getName(), file.length(), mFileType);
            } else if (uri.getScheme().equals("content")) {

                // an Uri has been returned
                final String path = uri.getPath();
                final File file = new File(uri.toString());
                mFilePath = path;
                // mFileStreamUri becomes a URI built from the plain absolute path, with no scheme.
                uri = Uri.parse(f.getAbsolutePath() + "/" + displayText1name);
                mFileStreamUri = uri;
                final Bundle bundle = intt.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(Intent.EXTRA_STREAM))
                        mFileStreamUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                }
                updateFileInfo(displayText1name, f.length(), mFileType);
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Codes with no case here, such as ENABLE_BT_REQ from
        // showBLEDialog, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_FILE_REQ: {
                    // clear previous data
                    mFileType = mFileTypeTmp;
                    mFilePath = null;
                    mFileStreamUri = null;

                    // and read new one
                    final Uri uri = data.getData();
                    /*
                     * The URI returned from application may be in 'file' or 'content' schema. 'File' schema allows us to create a File object and read details from if directly.
                     * Data from 'Content' schema must be read by Content Provider. To do that we are using a Loader.
                     */
                    if (uri.getScheme().equals("file")) {
                        // the direct path to the file has been returned
                        final String path = uri.getPath();
                        final File file = new File(path);
                        mFilePath = path;

                        updateFileInfo(file.getName(), file.length(), mFileType);
                    } else if (uri.getScheme().equals("content")) {
                        // an Uri has been returned
                        mFileStreamUri = uri;
                        // if application returned Uri for streaming, use it
                        final Bundle extras = data.getExtras();
                        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM))
                            mFileStreamUri = extras.getParcelable(Intent.EXTRA_STREAM);

                        // file name and size must be obtained from Content Provider
                        final Bundle bundle = new Bundle();
                        bundle.putParcelable(EXTRA_URI, uri);

                        // restartLoader, rather than initLoader, makes a second pick with the same
                        // id query the new URI instead of reusing the earlier cursor.
                        getLoaderManager().restartLoader(SELECT_FILE_REQ, bundle, this);
                    }
                    break;
                }
                case SELECT_INIT_FILE_REQ: {
                    // clear previous data
                    mInitFilePath = null;
                    mInitFileStreamUri = null;

                    // and read new one
                    final Uri uri = data.getData();
                    /*
                     * The URI returned from application may be in 'file' or 'content' schema.
                     */
                    if (uri.getScheme().equals("file")) {
                        // the direct path to the file has been returned
                        mInitFilePath = uri.getPath();
                        // An init file from either scheme only updates the button text; it is not
                        // validated.
                        Upbutton.setText(R.string.dfu_file_status_ok_with_init);
                    } else if (uri.getScheme().equals("content")) {
                        // an Uri has been returned
                        mInitFileStreamUri = uri;
                        // if application returned Uri for streaming, use it
                        final Bundle extras = data.getExtras();
                        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM))
                            mInitFileStreamUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        Upbutton.setText(R.string.dfu_file_status_ok_with_init);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The URI arrives in the bundle built in onActivityResult under EXTRA_URI.
        final Uri uri = args.getParcelable(EXTRA_URI);
        return new CursorLoader(getApplicationContext(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // moveToNext on a fresh cursor moves to the first row, so only the first row is read. An
        // empty or null cursor takes the error branch instead.
        if (data != null && data.moveToNext()) {
            String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            final int fileSize = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE));
            String filePath = null;

            // The DATA column may be missing, giving -1. A path is taken only when present and
            // non-empty; otherwise mFilePath stays null and the upload relies on mFileStreamUri.
            final int dataIdx = data.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (dataIdx != -1)
                filePath = data.getString(dataIdx);
            if (!TextUtils.isEmpty(filePath))
                mFilePath = filePath;
            updateFileInfo(fileName, fileSize, mFileType);
        } else {
            // On failure both sources are cleared and the button shows the error text, so no stale
            // file is sent.
            mFilePath = null;
            mFileStreamUri = null;
            Upbutton.setText(R.string.dfu_file_status_error);
            mStatusOk = false;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // The cursor is no longer valid, so the file references taken from it are dropped.
        mFilePath = null;
        mFileStreamUri = null;
        mStatusOk = false;
    }

    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks for a running service whose class name equals DfuService; the first match returns
        // true.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    private void isBLESupported() {
        // Ends the activity when the device lacks BLE, after showing a toast.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.no_ble);
            finish();
        }
    }

    /**
     * Shows a message as a Toast notification.
     *
     * @param messageResId an resource id of the message to be shown
     */
    private void showToast(final int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a message as a Toast notification.
     *
     * @param message a message to be shown
     */
    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean isBLEEnabled() {
        final BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A missing adapter counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    private void showBLEDialog() {
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Asks the system to switch Bluetooth on.
        startActivityForResult(enableIntent, ENABLE_BT_REQ);
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mpercentage.setVisibility(View.VISIBLE);
        // Clearing the text keeps an old status from showing before the first progress callback
        // arrives.
        mpercentage.setText(null);
    }


    @Override
    public void onCancelUpload() {
        mProgressBar.setIndeterminate(true);
        Upbutton.setText(R.string.dfu_status_aborting);
        mpercentage.setText(null);

    }

    private void showErrorMessage(final String message) {
        // Prefixes the library's error message for the toast.
        showToast("Upload failed: " + message);
    }

    public String getPDFPath(Uri uri) {
        // Takes the document id from a DocumentsContract URI, parses it as a long and appends it
        // to the downloads content URI. The DATA column of the first row is returned. A
        // non-numeric id throws NumberFormatException, and an empty cursor fails in getString.
        final String PDFid = DocumentsContract.getDocumentId(uri);
        final Uri contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/"), Long.valueOf(PDFid));
        final String[] projection = {
                MediaStore.Files.FileColumns.DATA
        };
        final Cursor cursor = getContentResolver()
                .query(contentUri, projection, null, null, null);
        final int column_index = cursor.getColumnIndexOrThrow(projection[0]);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Sends the saved client code to the web service off the main thread. The reply goes into
     * displayText, which onPostExecute reads on the main thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefrences.edit();
            // An empty string is sent when no client code was saved.
            String vcc = prefrences.getString("clientcode", "").toString();

            displayText = WebService.invokeHelloWorldWS(vcc, "ClientConnect");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Replies are checked in order: "N" shows an invalid-code toast, "Error occured" is
            // ignored, and anything else is split into fields.
            if (displayText.equals("N")) {
                Toast.makeText(getApplicationContext(), "Invalid client code", Toast.LENGTH_SHORT).show();
            } else if (displayText.equals("Error occured")) {

            } else if (displayText.split("ç").length > 3) {
                // The reply is split on "ç" and the fourth field is stored as the FAQ link. A
                // reply with fewer fields changes nothing.
                String[] tokens = displayText.split("ç");
                String FAQLink = tokens[3];
                editor.putString("FAQLink", FAQLink);
                editor.commit();
                // Underlines the three link texts. textView50 and textViewfaqyogo get
                // textViewfaq's current flags plus underline, not their own.
                textViewfaq.setPaintFlags(textViewfaq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                textView50.setPaintFlags(textViewfaq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                textViewfaqyogo.setPaintFlags(textViewfaq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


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
