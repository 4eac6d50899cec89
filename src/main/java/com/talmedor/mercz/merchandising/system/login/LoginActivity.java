/*
 * Runs the login screen for the merchandising app. On creation it registers a download-complete
 * receiver, requests any missing camera and storage permissions, restores the last username and
 * the previously chosen client into a spinner, and, if a location permission is held, asks for a
 * single GPS fix. Before each login, preview or upload, setclient maps the spinner label to a
 * client key and API base URL in the "client" SharedPreferences. Submit logs in for today's date
 * and preview logs in for a picked date, and both open StoreActivity on success. The update button
 * enqueues an APK download and keeps its file name in dfname, and the receiver uses that name to
 * open the package installer.
 */
package com.talmedor.mercz.merchandising.system.login;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.talmedor.mercz.merchandising.system.BuildConfig;
import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.mercz.merchandising.system.common.ProcessLogView;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The login screen. It keeps the selected client in the "client" preferences and passes login work
 * to AppManager through LoginListener callbacks.
 */
public class LoginActivity extends NoActionBarAndPortraitActivity {
    // request code used for runtime permission requests
    private static final int REQUEST_APP_PERMISSION = 13;

    /**
     * The receiver checks this flag. While it is false, every download-complete broadcast tries to
     * open the installer for the file named by dfname.
     */
    boolean intins = false;
    /**
     * Holds the file name of the most recently enqueued APK, relative to the public Download
     * directory. DownloadFileFromURL sets it on its background thread. It stays empty until an
     * update is started.
     */
    String dfname = "";
    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts to every
     * ACTION_DOWNLOAD_COMPLETE it receives, not only to the id enqueued here. That id is only
     * logged.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intents) {
            Log.i("ddd", intents.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) + "");

            if(!intins){
                try {
                    // The path itself is discarded. If the external files dir is unavailable,
                    // requireNonNull throws, and the catch below swallows the error, so no install
                    // prompt appears.
                    Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
                    // To be safe, you should check that the SDCard is mounted
                    // using Environment.getExternalStorageState() before doing this.

                    File file = new File(Environment.getExternalStorageDirectory().toString()+"/Download/" + dfname);

                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    // Wraps the downloaded file in a content URI under the authority
                    // "<package>.provider". FileProvider throws if the file is outside the paths
                    // configured for that provider, and the catch handles that.
                    Uri apkURI = FileProvider.getUriForFile(LoginActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    promptInstall.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    // Lists the activities that can handle the APK view intent. The loop below
                    // issues one URI grant per match.
                    final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(promptInstall, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(getApplicationContext().getPackageName() + ".provider", apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // setFlags replaces any earlier flags. The read/write grant flags let
                    // whichever installer handles the intent open the content URI. NEW_TASK and
                    // CLEAR_TOP control how the installer's task is started.
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(promptInstall);
                } catch (Exception e) {
                    // Any failure, such as a missing file, a provider mismatch or no handler, ends
                    // here with only a stack trace. No install prompt appears.
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * The client chooser, filled from R.array.client_array. Its selected text is the team label
     * that setclient maps to a client key and that submit checks for location needs.
     */
    Spinner clientspin;
    /**
     * Checks against the application context. Only PERMISSION_GRANTED counts as held.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects only the permissions not yet held and requests them in a single system dialog with
     * REQUEST_APP_PERMISSION. When all are held, no request is made. This list has no fine
     * location, so onRequestPermissionsResult never calls submit in response to it.
     */
    public void askForMultiplePermissions() {
        String cameraPermissin = Manifest.permission.CAMERA;
        String readExternalStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String writeExternalStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        List<String> permissionList = new ArrayList<>();

        if (!hasPermission(cameraPermissin)) {
            permissionList.add(cameraPermissin);
        }

        if (!hasPermission(readExternalStoragePermission)) {
            permissionList.add(readExternalStoragePermission);
        }

        if (!hasPermission(writeExternalStoragePermission)) {
            permissionList.add(writeExternalStoragePermission);
        }

        if(!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[0]);

            ActivityCompat.requestPermissions(this, permissions, REQUEST_APP_PERMISSION);
        }


    }

    /**
     * Works like askForMultiplePermissions but adds fine and coarse location. If fine location is
     * in the request and gets granted, onRequestPermissionsResult calls submit.
     */
    public void askForMultiplePermissions2() {
        Log.i("Dsadsada","unb ");
        String cameraPermissin = Manifest.permission.CAMERA;
        String readExternalStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String writeExternalStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String finelocation = Manifest.permission.ACCESS_FINE_LOCATION;
        String colocation = Manifest.permission.ACCESS_COARSE_LOCATION;

        List<String> permissionList = new ArrayList<>();

        if (!hasPermission(cameraPermissin)) {
            permissionList.add(cameraPermissin);
        }

        if (!hasPermission(readExternalStoragePermission)) {
            permissionList.add(readExternalStoragePermission);
        }

        if (!hasPermission(writeExternalStoragePermission)) {
            permissionList.add(writeExternalStoragePermission);
        }


        if (!hasPermission(finelocation)) {
            permissionList.add(finelocation);
        }
        if (!hasPermission(colocation)) {
            permissionList.add(colocation);
        }

    // An empty list means everything is already granted, so no dialog is shown.
    if(!permissionList.isEmpty())
    {
        String[] permissions = permissionList.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_APP_PERMISSION);
    }
    }

    /**
     * The log tag for lifecycle and submit tracing in this activity.
     */
    private final String DEBUG_TAG = "LoginActivity";

    /**
     * Bound in onCreate. onResume and onPause forward to it, so it must be non-null before the
     * first resume.
     */
    private ProcessLogView mProcessLogView;

    /**
     * The callback handed to AppManager.login. Both call sites open StoreActivity and finish when
     * loginSuccess is true, and show the LOGIN_FAILED toast otherwise.
     */
    public interface LoginListener {
        public void onLoginCompleted(boolean loginSuccess);
    }

    @Override
    protected void onCreate(Bundle aSavedState) {
        // Registering the receiver this early keeps it active for the whole lifetime of the
        // activity. The matching unregister is in onDestroy.
        super.onCreate(aSavedState);

        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setContentView(R.layout.activity_login);

        String verCode = "";
        try {
            // The package info result is unused. The visible version comes from
            // BuildConfig.buildTime, prefixed with "v". Any exception, including a missing
            // appvertxt view, only skips the label.
            getPackageManager().getPackageInfo(getPackageName(), 0);
            verCode = BuildConfig.buildTime;
            TextView appvt = findViewById(R.id.appvertxt);
            appvt.setText("v"+verCode);

        } catch (Exception E) {

            E.printStackTrace();
        }
        // Runs on every creation. Already-granted permissions are filtered out, so the dialog
        // appears only while something is still missing.
        askForMultiplePermissions();
        EditText editText = findViewById(R.id.login_password_text);
        editText.setOnEditorActionListener(new LoginOnEditActionListener());

        editText = findViewById(R.id.login_username_text);
        // Pre-fills the username with the last name AppManager stored.
        String lastLoginName = AppManager.getInstance(this).getLastLoginName();
        editText.setText(lastLoginName);
        if(!lastLoginName.isEmpty()) {
        }

        Button loginButton = findViewById(R.id.login_submit);
        loginButton.setOnClickListener(new LoginOnClickListener());

        Button previewButton = findViewById(R.id.login_preview);
        previewButton.setOnClickListener(new LoginOnClickListener());

        Button cleardataButton = findViewById(R.id.clear_data);
        cleardataButton.setOnClickListener(new LoginOnClickListener());

        Button uploaddataButton = findViewById(R.id.uploaddata);
        uploaddataButton.setOnClickListener(new LoginOnClickListener());

        Button updatebutton = findViewById(R.id.update_app);
        updatebutton.setOnClickListener(new LoginOnClickListener());

        clientspin = findViewById(R.id.clientspin);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.client_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clientspin.setAdapter(adapter);

        // This chain is the inverse of setclient: the stored client key picks the spinner label it
        // came from. Each branch reads the preference again. An empty or unmatched key leaves team
        // empty.
        String team = "";
        if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("darlie")) {
            team = "Team d";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("fonterra")) {
            team = "Team f";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("ms2")) {
            team = "Team m";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("pernod2")) {
            team = "Team p";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("gsk")) {
            team = "Team g";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("unilever")) {
            team = "Team u";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("rb")) {
            team = "Team r";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("meadjohnson")) {
            team = "Team om";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("abbott")) {
            team = "Team ab";

        } else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("clorox")) {
            team = "Team c";

        }else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("friso")) {
            team = "FSN";

        }else if (getSharedPreferences("client", MODE_PRIVATE).getString("client", "").equals("friesland")) {
            team = "FCD";

        }


        // Replaces the adapter set just above with one of the same contents. getPosition returns
        // -1 when the label is not in client_array, for example when no client has been stored
        // yet.
        ArrayAdapter<CharSequence> adaptersp = ArrayAdapter.createFromResource(this,
                R.array.client_array, android.R.layout.simple_spinner_item);
        adaptersp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clientspin.setAdapter(adaptersp);
        int spinnerPosition = adaptersp.getPosition(team);
        clientspin.setSelection(spinnerPosition);
// initialize process log view
        mProcessLogView = findViewById(R.id.task_process_login);



        // The single fix is requested only when fine or coarse location is held. Without either,
        // only a log line is written.
        if (ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED)
        {
            Log.i("nopermiss", "login");
        }
        else {
            // Acquire a reference to the system Location Manager
            LocationManager lm = (LocationManager)
                    this.getSystemService(Context.LOCATION_SERVICE);
            // The fix is delivered as a broadcast with action "my_location_update", limited to
            // this package. FLAG_MUTABLE lets the system add the location extras to the
            // PendingIntent.
            Intent intent = new Intent("my_location_update").setPackage(getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);

            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, pi);
        }
    }

    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");

        super.onStart();

    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");

        super.onDestroy();

        // unregisterReceiver
        try {
            // unregisterReceiver throws if the receiver is not registered. The catch keeps
            // destruction from failing in that case.
            this.unregisterReceiver(this.onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");

        super.onResume();

        // resume process log view
        this.mProcessLogView.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");

        super.onPause();

        // pause process log view
        this.mProcessLogView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle aSaveInstanceState) {
        super.onSaveInstanceState(aSaveInstanceState);
    }

    /**
     * Back does not close the screen directly. Only the positive button calls finish, and the
     * negative button with a null listener just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        aBuilder.setMessage(R.string.COMMON_CONFIRM_EXIT);
        aBuilder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.finish();
            }
        });
        aBuilder.setNegativeButton(R.string.COMMON_CANCEL, null);
        aBuilder.show();
    }

    /**
     * Runs login for today's date. For the "FCD" and "FSN" labels it first needs both location
     * permissions. If either is missing, it requests them and returns. onRequestPermissionsResult
     * calls submit again once fine location is granted. setclient runs before AppManager.login, so
     * the client key and API URL are stored before the call.
     */
    private void submit() {
        Log.d(DEBUG_TAG, "submit");
        Log.i("testin","chk1");
        if(clientspin.getSelectedItem().toString().equals("FCD") || clientspin.getSelectedItem().toString().equals("FSN")) {

            Log.i("testin","chk2");
            List<String> permissionList = new ArrayList<>();

            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Returning here means the login waits for the permission result and does not proceed
            // without location.
            if (!permissionList.isEmpty()) {
                String[] permissions = permissionList.toArray(new String[0]);
                ActivityCompat.requestPermissions(this, permissions, REQUEST_APP_PERMISSION);
                return;
            }
            Log.i("testin","chk3");
        }
        Log.i("testin","chk5");

        setclient();

        // Today's date in the default time zone, formatted as a four-digit year, then two-digit
        // month and day, joined with dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(new Date());

        EditText editText = findViewById(R.id.login_username_text);
        String email = editText.getText().toString();

        editText = findViewById(R.id.login_password_text);
        String password = editText.getText().toString();

        // Passes false and today's date. The preview path calls the same method with true and the
        // picked date.
        AppManager.getInstance(this).login(email, password, new LoginListener() {
            public void onLoginCompleted(boolean loginSuccess) {
                if (loginSuccess) {
                    Intent intent = new Intent(LoginActivity.this, StoreActivity.class);
                    LoginActivity.this.startActivity(intent);

                    LoginActivity.this.finish();
                }
                else {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
                }
            }
        }, false, currentDate);
    }

    /**
     * Opens a date picker set to today. Calendar.MONTH is zero-based, which is what
     * DatePickerDialog expects. The chosen date goes to LoginOnDateSetListener.
     */
    private void attachDatePicker() {
        Calendar c = Calendar.getInstance();
        // set time in mill seconds
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new LoginOnDateSetListener(), year, month, day);
        dialog.show();
    }

    /**
     * Maps the spinner label to a client key and stores it with an API base URL built from that
     * key. Some labels get http and the rest https. An unmatched label stores an empty key. apply
     * updates the in-memory preferences immediately and writes to disk in the background, so a
     * later read in the same process sees the new values.
     */
    private void setclient(){
        SharedPreferences sharedPreferences = getSharedPreferences("client", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String team = "";
        if (clientspin.getSelectedItem().toString().equals("Team d")) {
            team = "darlie";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team m")) {
            team = "ms2";
            editor.putString("api", "http://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team p")) {
            team = "pernod2";
            editor.putString("api", "http://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team f")) {
            team = "fonterra";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team g")) {
            team = "gsk";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team u")) {
            team = "unilever";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team r")) {
            team = "rb";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team om")) {
            team = "meadjohnson";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team ab")) {
            team = "abbott";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("Team c")) {
            team = "clorox";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("FSN")) {
            team = "friso";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else if (clientspin.getSelectedItem().toString().equals("FCD")) {
            team = "friesland";
            editor.putString("api", "https://" + team + ".backend.example/");
        } else {
            editor.putString("api", "http://" + team + ".backend.example/");
        }
        editor.putString("client", team);
        editor.apply();

        Log.i("testchk0",clientspin.getSelectedItem().toString());
    }

    /**
     * Deletes two local databases, clears the package-named preferences and the client
     * preferences, then deletes each entry directly under the app files directory.
     */
    private void cleardata() {
        Context context=getApplicationContext();
        String packageName = context.getPackageName();
        context.deleteDatabase(packageName+".db");
        context.deleteDatabase("beyondzmerchandising3.db");
        // commit writes synchronously, while the client preferences below use the asynchronous
        // apply.
        context.getSharedPreferences(packageName, 0).edit().clear().commit();
        SharedPreferences pfs=getSharedPreferences("client", MODE_PRIVATE);
        SharedPreferences.Editor editor=pfs.edit();
        editor.clear();
        editor.apply();
        File cache=context.getFilesDir();
        File[] files=cache.listFiles();
        for (File file: files) {
            file.delete();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12345 with a result code equal to REQUEST_APP_PERMISSION re-runs
        // submit. Every result still reaches super afterwards.
        switch (requestCode) {
            case 12345:
                switch (resultCode) {
                    case REQUEST_APP_PERMISSION:
                    Log.i("testin", "chked");
                    submit();
                    break;
                default:
                    break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans the request for fine location and calls submit only if it was granted, stopping at the
     * first match. For example, with [FINE, COARSE] and [GRANTED, DENIED], submit runs once. A
     * denial does nothing, so the user must tap login again. A cancelled request arrives with
     * empty arrays and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_APP_PERMISSION:

                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            submit();
                        }
                        break;
                    }
                }
                break;
        }
    }
    /**
     * One instance is attached to each button. The view id selects the action.
     */
    private class LoginOnClickListener implements View.OnClickListener {
        public void onClick(View aView) {

            switch (aView.getId()) {
                case R.id.login_submit:
                    LoginActivity.this.submit();
                    break;
                case R.id.login_preview:
                    // The client is stored before the picker opens. The actual login happens later
                    // in LoginOnDateSetListener.
                    LoginActivity.this.setclient();
                    LoginActivity.this.attachDatePicker();
                    break;

                case R.id.clear_data:
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle("Clear data");
                    builder.setMessage("Confirm clear data?");
                    builder.setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                                        // Wipes all data of this app, and the system stops the app
                                        // as part of it. Any exception is only printed.
                                        am.clearApplicationUserData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    builder.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;

                case R.id.uploaddata:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(LoginActivity.this);
                    builder2.setCancelable(true);
                    builder2.setTitle("Upload data");
                    builder2.setMessage("Confirm Upload data?");
                    builder2.setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Stores the selected client before the upload starts, as
                                    // submit does before logging in.
                                    LoginActivity.this.setclient();
                                    AppManager.getInstance(LoginActivity.this).loadAndUploadAllPendingTasks();
                                }
                            });

                    builder2.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AlertDialog dialog2 = builder2.create();
                    dialog2.show();

                    break;
                case R.id.update_app:
                    // Starts the AsyncTask, which only enqueues the APK download. Installation
                    // follows from the onComplete receiver.
                    new DownloadFileFromURL().execute("https://nas.backend.example/ota/files/androidmer.apk");
                    break;
            }
        }
    }

    private class LoginOnEditActionListener implements TextView.OnEditorActionListener {
        /**
         * Any editor action from the password field submits. Returning false leaves the default
         * action handling, such as closing the keyboard, in place.
         */
        public boolean onEditorAction(TextView aView, int aActionId, KeyEvent aEvent) {
            if (aView.getId() == R.id.login_password_text) {
                LoginActivity.this.submit();
            }

            return false;
        }
    }

    /**
     * Runs login for the picked date instead of today. The flag passed to AppManager.login is true
     * here.
     */
    private class LoginOnDateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth) {
            Log.d(DEBUG_TAG, "YEAR: " + aYear + " MONTH: " + (aMonthOfYear + 1) + " DAY: " + aDayOfMonth);

            EditText editText = findViewById(R.id.login_username_text);
            String email = editText.getText().toString();

            editText = findViewById(R.id.login_password_text);
            String password = editText.getText().toString();

            // The month arrives zero-based, so it is incremented and padded. Index 0 becomes "01",
            // and day 7 becomes "07", giving year-MM-dd to match submit's format.
            AppManager.getInstance(LoginActivity.this).login(email, password, new LoginListener() {
                public void onLoginCompleted(boolean loginSuccess) {
                    if (loginSuccess) {
                        Intent intent = new Intent(LoginActivity.this, StoreActivity.class);
                        LoginActivity.this.startActivity(intent);

                        LoginActivity.this.finish();
                    }
                    else {
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
                    }
                }
            }, true, aYear + "-" + String.format(Locale.getDefault(), "%02d", (aMonthOfYear + 1)) + "-" + String.format(Locale.getDefault(), "%02d", aDayOfMonth));
        }
    }

    /**
     * Shows a spinner dialog on the UI thread, enqueues the download with DownloadManager in the
     * background, and hides the dialog after that. The dialog covers only the enqueue step, not
     * the transfer. Completion is handled by the onComplete receiver.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        ProgressDialog progDailog = new ProgressDialog(LoginActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            // Cancelable, so the user can dismiss it. That does not cancel the enqueue.
            progDailog.show();
        }

        /**
         * Enqueue the file download with DownloadManager in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Only validates the string. A malformed URL throws here and falls into the catch
                // before anything is enqueued.
                new URL(f_url[0]);
                Log.i("dddds",f_url[0]);
                // The name is "merchapp" plus a 14-digit timestamp and ".apk". hh is the 12-hour
                // clock, so two requests in the same second, or exactly twelve hours apart, get
                // the same name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
                String fileName = "merchapp"+dateFormat.format(new Date())+".apk";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(f_url[0]));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setTitle(fileName);
                // Set before enqueue, so the receiver finds the name when the completion broadcast
                // arrives. This value is written on the worker thread and read on the main thread.
                dfname = fileName;
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                manager.enqueue(request);


            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progDailog.setProgress(Integer.parseInt(progress[0]));

        }

        /**
         * After completing background task
         * Hide the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread once enqueueing has finished or failed, usually long before
            // the download itself completes.
            progDailog.hide();
        }

    }
}
