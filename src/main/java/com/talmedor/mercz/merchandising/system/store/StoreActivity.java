/*
 * Shows the logged-in user's stores for the viewing date in an expandable list, filters them by
 * the search box, and opens the task screen for a tapped store. loadStore fetches the data off the
 * main thread and hands it to updateWithStores, which creates the adapter once and then reapplies
 * the current search text, so fresh data keeps the user's filter. The header listener, the back
 * button and the camera helpers share mCameraFragment and mCameraxFragment with the fragment back
 * stack to switch between store and camera modes. Local broadcasts, registered only between
 * onResume and onPause, either reload the list or return to login, and a force-logout result from
 * the task screen also returns to login.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.camera.CameraFragment;
import com.talmedor.mercz.merchandising.system.camera.CameraxFragment;
import com.talmedor.mercz.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.mercz.merchandising.system.common.ProcessLogView;
import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import java.util.ArrayList;

/**
 * Each lifecycle hook forwards to the matching AppManager handler, so that singleton sees every
 * start, resume, pause and stop of this screen.
 */
public class StoreActivity extends NoActionBarAndPortraitActivity {

    private final String DEBUG_TAG = "StoreActivity";

    private ExpandableListView mStoreListView;
    private EditText mStoreSearch;
    private StoreHeader mStoreHeader;
    private StoreListAdapter mStoreListAdapter;
    private ProcessLogView mProcessLogView;

    /**
     * Set while a camera fragment is shown; removeCameraFragment treats both being null as no
     * camera open and clears both after popping the back stack.
     */
    private CameraFragment mCameraFragment;
    private CameraxFragment mCameraxFragment;

    /**
     * Tags the TaskActivity launch so onActivityResult can ignore results that come from any other
     * request.
     */
    private final int STORE_TASK_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        mStoreHeader = findViewById(R.id.store_header);
        // The header's logout, back and camera buttons are routed through
        // CustomStoreHeaderListener to the methods below.
        mStoreHeader.setStoreHeaderListener(new CustomStoreHeaderListener());
        mStoreSearch = findViewById(R.id.store_search);
        mStoreSearch.addTextChangedListener(new SearchTextWatcher());
        mStoreListView = findViewById(R.id.store_list);
        mStoreListView.setOnChildClickListener(new StoreListChildClickListener());
        mProcessLogView = findViewById(R.id.store_process_log);

        // Applied after setContentView, so the store screen hides the status bar for as long as
        // this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
        // The load is asynchronous, so AppManager is notified while the list may still be loading.
        loadStore();
        AppManager.getInstance(this).handleOnStart();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        // AppManager is told before super.onStop runs.
        AppManager.getInstance(this).handleOnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();

        // loadStore starts a new background task on each call, so each call here shows the
        // progress HUD and queries the stores again.
        loadStore();
        AppManager.getInstance(this).handleOnResume();
        mProcessLogView.onResume();

        // The receiver is registered here and unregistered in onPause, so list updates and forced
        // logouts are acted on only while this screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.INTENT_GET_UPDATE));
        intentFilter.addAction(getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, intentFilter);

        // Both permissions must be missing to skip this block; with either fine or coarse access
        // granted, the last GPS fix is read.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                     Log.i("noper","store");
        } else {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Returns null when the GPS provider has no fix yet; the coordinates are only written
            // to the log.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                Log.i("123testinside",lat+"1");
                Log.i("123testinside",lng+"2");
            }
            else{
                Log.i("123test","no");
            }
        }

        loadStore();
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        mProcessLogView.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mBroadcastReceiver);
        AppManager.getInstance(this).handleOnPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While a camera fragment is on the back stack, back closes it instead of offering to
        // exit.
        if(getSupportFragmentManager().getBackStackEntryCount()>0){
            removeCameraFragment();
            return;
        }

        // Only the confirm button finishes the activity; cancel just closes the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertBuilder.setMessage(R.string.COMMON_CONFIRM_EXIT);
        alertBuilder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alertBuilder.setNegativeButton(R.string.COMMON_CANCEL, null);
        alertBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(DEBUG_TAG, "onActivityResult");
        // Any return from the task screen reloads the list, and only the force-logout result code
        // goes on to the login page.
        if(requestCode == STORE_TASK_REQUEST_CODE){
            loadStore();
            switch (resultCode){
                case TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT:
                    backToLoginPage();
                    break;
            }
        }
    }

    /**
     * Hiding the keyboard needs the focused view's window token, so nothing happens when no view
     * has focus.
     */
    public void hideKeyboard(){
        View focusedView = getCurrentFocus();
        if(focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void loadStore(){
        Log.i("yes","11");
        // The progress HUD is shown and hidden under the "store_activity" key, and both
        // onPostExecute and onCancelled hide it so it never stays up after the task ends.
        new AsyncTask<Void, Void, ArrayList<StoreListData>>(){
            @Override
            protected void onPreExecute() {
                AppManager.showProgressHud(StoreActivity.this,
                        getString(R.string.LOADING), true, false, null, true,
                        "store_activity");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<StoreListData> doInBackground(Void... voids) {
                // The query runs in the background with the user id and viewing date held by
                // AppManager, so changing either and calling loadStore shows the matching stores.
                int userId = AppManager.getInstance(StoreActivity.this).getUserId();
                String date = AppManager.getInstance(StoreActivity.this).getViewingDate();
                return DataManager.getInstance(StoreActivity.this)
                        .getStores(userId, date);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("store_activity");
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<StoreListData> storeListDataArray) {
                AppManager.hideProgressHud("store_activity");
                updateWithStores(storeListDataArray);
            }
        }.execute();
    }

    public void updateWithStores(ArrayList<StoreListData> storeListDataArray){
        Log.i("djsaijdioasi",""+storeListDataArray.size()+"dd");
        // An empty result returns early and leaves the previously loaded rows on screen.
        if(mStoreListView == null || storeListDataArray.size() == 0){
            return;
        }

        // The adapter is created on the first non-empty result and then reused, so later loads
        // only swap its data set.
        if(mStoreListAdapter == null){
            mStoreListAdapter = new StoreListAdapter(this, storeListDataArray);
            mStoreListView.setAdapter(mStoreListAdapter);
        }

        mStoreListAdapter.updateDataSet(storeListDataArray);

        // Reapplying the search box text keeps the visible rows filtered after a reload; for
        // example, typing a store code and then getting an update still shows only the matching
        // stores.
        String searchText = mStoreSearch.getText().toString();
        filterStoreWithKeyword(searchText);
    }

    public void filterStoreWithKeyword(String searchText){
        // The text watcher can fire before the first non-empty load has created the adapter, so
        // the filter is skipped until then.
        if(searchText == null || mStoreListAdapter == null){
            return;
        }

        mStoreListAdapter.updateDisplayWithKeyword(searchText);
    }

    /**
     * The new fragment is added over store_content and pushed onto the back stack, so either the
     * back button or removeCameraFragment pops it; the header switches to camera mode to match.
     */
    public void attachCameraFragment(){
        hideKeyboard();
        mCameraFragment = new CameraFragment();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTx = fragMgr.beginTransaction();
        // Fades in on enter and fades out when the entry is popped; the two zeros mean no
        // animation for the exit and pop-enter steps.
        fragTx.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        fragTx.add(R.id.store_content, mCameraFragment);
        fragTx.addToBackStack(null);
        fragTx.commit();
        mStoreHeader.switchHeaderMode(StoreHeader.HeaderMode.CAMERA);
    }

    /**
     * Pops one back stack entry only when a camera fragment reference is held, then clears both
     * references and restores the store header.
     */
    public void removeCameraFragment(){
        if(mCameraFragment == null && mCameraxFragment == null){
            return;
        }
        FragmentManager fragMgr = getSupportFragmentManager();
        fragMgr.popBackStack();
        mCameraFragment = null;
        mCameraxFragment = null;
        mStoreHeader.switchHeaderMode(StoreHeader.HeaderMode.STORE);
    }

    /**
     * Finishing after starting LoginActivity keeps the store list off the task stack, so back from
     * login does not return here.
     */
    public void backToLoginPage(){
        hideKeyboard();
        Intent intent = new Intent(StoreActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private class CustomStoreHeaderListener implements StoreHeader.StoreHeaderListener{
        @Override
        public void onLogoutPressed() {
            Log.d(DEBUG_TAG, "Logout");
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(StoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            alertBuilder.setMessage(R.string.COMMON_CONFIRM_LOGOUT);
            alertBuilder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Logout runs before navigation and only when the user confirms.
                    AppManager.getInstance(StoreActivity.this).logout();
                    backToLoginPage();
                }
            });
            alertBuilder.setNegativeButton(R.string.COMMON_CANCEL, null);
            AlertDialog alertDialog = alertBuilder.show();
            // The message and button views are looked up after show(), because the dialog builds
            // them when it is shown; the text sizes are in scaled pixels.
            final TextView message = alertDialog.findViewById(android.R.id.message);
            message.setTextSize(30);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(22);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(22);
        }

        @Override
        public void onBackPressed() {
            Log.d(DEBUG_TAG, "Back");
            removeCameraFragment();
        }

        @Override
        public void onCameraPressed() {
            Log.d(DEBUG_TAG, "Camera");
            attachCameraFragment();
        }
    }

    private class StoreListChildClickListener implements  ExpandableListView.OnChildClickListener{
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            Log.i("Dsadsa","Dasdsa");
            // When either location permission is granted, one GPS update is requested, delivered
            // as a broadcast limited to this app's package; opening the store goes ahead whether
            // or not it is requested.
            if (ActivityCompat.checkSelfPermission(StoreActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(StoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("nopermiss","storein");
            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Intent intent = new Intent("my_location_update").setPackage(getPackageName());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(StoreActivity.this,0,intent,PendingIntent.FLAG_MUTABLE);
                lm.requestSingleUpdate(LocationManager.GPS_PROVIDER,pendingIntent);
            }
            // A null child makes the method return false, so the click counts as unhandled and no
            // task screen opens.
            Log.i("Dsadsa","Dasdsa2");    StoreListData selectedStore = (StoreListData) mStoreListAdapter.getChild(groupPosition, childPosition);
            if(selectedStore == null) {
                return false;
            }

            Log.d(DEBUG_TAG, "onChildClick, Store Code: " + selectedStore.getStoreCode());
            hideKeyboard();

            // The store is recorded in AppManager and also passed as an extra, and it is launched
            // for a result so onActivityResult reloads the list on return.
            AppManager.getInstance(StoreActivity.this)
                    .updateSelectedStore(selectedStore);

            Intent intent = new Intent(StoreActivity.this, TaskActivity.class);
            intent.putExtra(TaskActivity.SELECTED_STORE, selectedStore);
            startActivityForResult(intent,STORE_TASK_REQUEST_CODE);

            return true;
        }
    }

    private class SearchTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Filters with the full current text on every change, so deleting characters widens
            // the list again.
            filterStoreWithKeyword(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The action is compared with the string resources; any other action only writes the log line.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DEBUG_TAG, "Get Update Finisehd");
            final String action = intent.getAction();
            if (getResources().getString(R.string.INTENT_GET_UPDATE).equals(action)) {
                loadStore();
            }else if(getResources().getString(R.string.INTENT_FORCE_LOGOUT).equals(action)){
                backToLoginPage();
            }
        }
    };
}
