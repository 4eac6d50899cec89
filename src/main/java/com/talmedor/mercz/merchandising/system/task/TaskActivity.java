/*
 * Hosts the task screen for one store passed in through the launching intent: a header that
 * switches between task and camera modes, a tab header that lists the registered services and runs
 * an inline camera preview, and a content area that shows one service fragment at a time. Picking
 * a service section maps its numeric id to a fragment, which replaces the current one through the
 * fragment back stack. Photo requests from CRP, OSD, MI and planogram rows store the target row
 * and image view in shared fields and fire the tab header camera; the capture callback then routes
 * the bytes back to the matching fragment. Resume and pause pair up the inline preview, a single
 * GPS fix request, the process log and a local broadcast receiver, and a force-logout broadcast or
 * a back press in task mode finishes the activity with a result code.
 */
package com.talmedor.mercz.merchandising.system.task;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.camera.CameraFragment;
import com.talmedor.mercz.merchandising.system.camera.CameraView;
import com.talmedor.mercz.merchandising.system.camera.CameraxFragment;
import com.talmedor.mercz.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.mercz.merchandising.system.common.ProcessLogView;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.common_model.RegisteredService;
import com.talmedor.mercz.merchandising.system.crp.CRPFragment;
import com.talmedor.mercz.merchandising.system.crp.CRPListData;
import com.talmedor.mercz.merchandising.system.item_price.ItemPriceFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.mi.MICheckData;
import com.talmedor.mercz.merchandising.system.mi.MIFragment;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckFragment;
import com.talmedor.mercz.merchandising.system.osd.OSDFragment;
import com.talmedor.mercz.merchandising.system.osd.OSDListData;
import com.talmedor.mercz.merchandising.system.planogram.PlanogramData;
import com.talmedor.mercz.merchandising.system.planogram.PlanogramFragment;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4Fragment;
import com.talmedor.mercz.merchandising.system.soh.sohFragment;
import com.talmedor.mercz.merchandising.system.store.StoreListData;
import com.talmedor.mercz.merchandising.system.testerform.testerformFragment;
import com.talmedor.mercz.merchandising.system.vis.VISFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TaskActivity extends NoActionBarAndPortraitActivity {

    private final String DEBUG_TAG = "TaskActivity";

    /**
     * Its mode decides what back does: TASK leaves the activity, CAMERA closes the full-screen
     * camera.
     */
    private TaskHeader mTaskHeader;
    private TaskTabHeader mTaskTabHeader;
    private StoreListData mStore = null;
    /**
     * At most one of the two camera fields is meant to be non-null, and only while a full-screen
     * camera fragment is shown; onResume, onStop and removeCameraFragment branch on whether they
     * are null.
     */
    private CameraFragment mCameraFragment = null;
    private CameraxFragment mCameraxFragment = null;
    /**
     * The service fragment now in task_content, or null when none is attached; search, finish-all
     * and PDF requests from the tab header are forwarded to it.
     */
    private TaskFragment mTaskFragment = null;
    private ProcessLogView mProcessLogView;

    /**
     * Result codes passed to setResult by backToStorePage, so the caller can tell a normal exit
     * from a forced logout.
     */
    public static final int STORE_TASK_RESULT_CODE_DONE = 101;
    public static final int STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT = 102;
    /**
     * Extra key under which the caller must put the parcelable store.
     */
    public static final String SELECTED_STORE = "selected_store";

    /** Reference : Photo processing data */
    WeakReference<ImageView> mProcessingImageView = null;
    /**
     * Set together with mProcessingImageView by the cell capture listeners just before
     * takePicture; the runtime type of this object picks which fragment gets the captured bytes in
     * onPictureCaptured.
     */
    Object mProcessingData = null;


    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // The launching intent must carry extras: getExtras() returns null without them and this
        // line then throws.
        mStore = getIntent().getExtras().getParcelable(SELECTED_STORE);

        mTaskHeader = findViewById(R.id.task_header);
        mTaskHeader.setTaskHeaderListener(new CustomTaskHeaderListener());

        mTaskTabHeader = findViewById(R.id.task_tab_header);
        mTaskTabHeader.setTaskHeaderListener(new CustomTaskTabHeaderListener());
        mTaskTabHeader.setCaptureListener(new CustomCaptureListener());

        // Setup registered services
        ArrayList<RegisteredService> registeredServices = AppManager.getInstance(this).getRegisteredServices();
        // Each registered service becomes a section block; tapping one comes back through
        // CustomTaskTabHeaderListener.onServiceSectionSelected with that service's id.
        mTaskTabHeader.setupSectionBlocksWithRegisteredServices(registeredServices);

        // Setup process log
        mProcessLogView = findViewById(R.id.task_process_log);


    }

    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();

    }

    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();

        // When the legacy camera fragment is showing, attachCameraFragment has already stopped the
        // inline preview, so it is only stopped here in the other case.
        if (mCameraFragment == null) {
            mTaskTabHeader.stopCameraPreview();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected  void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();

        // The inline camera is rebuilt on every resume unless a full-screen camera fragment holds
        // the camera; in that case it is rebuilt later, by the fragment's destroy callback or by
        // removeCameraFragment.
        if (mCameraFragment == null && mCameraxFragment == null) {
            mTaskTabHeader.setupCameraView();
        }

        // Handle Location services
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
               != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // With neither fine nor coarse location granted, no location is requested and only a
            // log line is written.
            Log.i("nopermiss","task");
        }else {
            LocationManager mlocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            // FLAG_MUTABLE lets the location service add the fix as an extra to this broadcast
            // intent, and setPackage keeps the broadcast inside this app.
            PendingIntent mylocationUpdateIntent = PendingIntent.getBroadcast(this, 0, new Intent("my_location_update").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
            // requestSingleUpdate delivers one GPS fix through the pending intent and then stops,
            // so a fresh fix is asked for on each resume.
            mlocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER ,mylocationUpdateIntent);

        }


        mProcessLogView.onResume();

        //Handle Forclose
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.INTENT_GET_UPDATE));
        filter.addAction(getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        // Registered on every resume and removed in onPause, so force-logout broadcasts are only
        // handled while this screen is in the foreground.
        LocalBroadcastManager.getInstance(TaskActivity.this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        mProcessLogView.onPause();
        // Must match the registration in onResume; LocalBroadcastManager would otherwise keep a
        // reference to this receiver after the activity leaves the foreground.
        LocalBroadcastManager.getInstance(TaskActivity.this).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so system back never pops the fragment back stack by
        // itself; it takes the same path as the header back button.
        handleBackAction();
    }

    public void hideKeyboard() {
        // Hide system keyboard
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus; then only the tab header's own
        // keyboard hiding runs.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mTaskTabHeader.hideKeyboard();
    }

    public void handleBackAction() {
        // In TASK mode back leaves with STORE_TASK_RESULT_CODE_DONE; in CAMERA mode it closes the
        // camera and stays; any other mode does nothing.
        if (mTaskHeader.getMode() == TaskHeader.HeaderMode.TASK) {
            backToStorePage(STORE_TASK_RESULT_CODE_DONE);
        } else if (mTaskHeader.getMode() == TaskHeader.HeaderMode.CAMERA) {
            removeCameraFragment();
            // removeCameraFragment returns early without touching the header when neither camera
            // field is set, so this call still makes sure the header leaves camera mode.
            mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
        }
    }

    /** Capture a picture with the tab header camera */
    public void takePicture() {
        // The result arrives later through CustomCaptureListener.onPictureCaptured, which reads
        // the row stored in mProcessingData.
        mTaskTabHeader.takePicture();
    }

    /** 1st Service - OOS Check **/
    public void attachOOSCheckFragment() {
        // Every attach method first pops the current service fragment, so task_content and the
        // back stack hold at most one service fragment at a time.
        removeCurrentFragment();
        mTaskFragment = new OOSCheckFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Arguments are enter, exit, pop-enter and pop-exit: the new fragment fades in, and fades
        // out when popBackStack later removes it.
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        // Adding to the back stack is what lets removeCurrentFragment take the fragment away with
        // a single popBackStack.
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 15th Service - soh **/
    public void attachsohFragment() {
        removeCurrentFragment();
        mTaskFragment = new sohFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    /** 13th Service - tester form **/
    public void attachtesterformFragment() {
        removeCurrentFragment();
        mTaskFragment = new testerformFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 8th Service - MI Check **/
    public void attachMICheckFragment() {
        removeCurrentFragment();
        MIFragment newFragment = new MIFragment();
        // MI rows get a capture listener so they can ask the shared tab header camera for a photo;
        // OOS, PSP, VIS, SOH, tester form and item price fragments get none.
        newFragment.setCapturePictureListener(new MICellCapturePictureListener());
        mTaskFragment = newFragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 3rd Service - PSP **/
    public void attachPSP4Fragment() {
        removeCurrentFragment();
        mTaskFragment = new PSP4Fragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 4th Service - CRP **/
    public void attachCRPFragment() {
        removeCurrentFragment();
        CRPFragment newFragment = new CRPFragment();
        // Same capture wiring as MI, with CRP rows delivering CRPListData.
        newFragment.setCapturePictureListener(new CRPCellCapturePictureListener());
        mTaskFragment = newFragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 5th Service - OSD **/
    public void attachOSDFragment() {
        removeCurrentFragment();
        OSDFragment newFragment = new OSDFragment();
        // Same capture wiring, with OSD rows delivering OSDListData; OSD is also the only fragment
        // that handles the PDF request.
        newFragment.setCapturePictureListener(new OSDCellCapturePictureListener());
        mTaskFragment = newFragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 11th Service - Planogram **/
    public void attachPlanogramFragment() {
        removeCurrentFragment();
        PlanogramFragment newFragment = new PlanogramFragment();
        // Same capture wiring, with planogram rows delivering PlanogramData.
        newFragment.setCapturePictureListener(new PlanogramCellCapturePictureListener());
        mTaskFragment = newFragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 12th Service - VIS **/
    public void attachVISFragment() {
        removeCurrentFragment();
        mTaskFragment = new VISFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** 10th Service - Item Price **/
    public void attachItemPriceFragment() {
        removeCurrentFragment();
        ItemPriceFragment newFragment = new ItemPriceFragment();
        mTaskFragment = newFragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** Remove Current Fragment **/
    public void removeCurrentFragment() {
        // With no service fragment recorded nothing is popped, so the back stack, which may hold a
        // camera entry, stays untouched.
        if (mTaskFragment == null) {
            return;
        }

        hideKeyboard();

        // popBackStack removes the most recent back stack entry asynchronously; this is the
        // service fragment only as long as no camera fragment was added after it.
        getSupportFragmentManager().popBackStack();
        mTaskFragment = null;
    }


    /** Attach Camera Fragment **/
    public void attachCameraFragment() {
        hideKeyboard();
        mTaskTabHeader.stopCameraPreview();

        mCameraFragment = new CameraFragment();
        // For this camera variant the inline camera is rebuilt only when the fragment reports its
        // destruction, which is why removeCameraFragment skips setupCameraView when only
        // mCameraFragment is set.
        mCameraFragment.setCameraReleaseListener(new CameraFragment.CameraFragmentListener(){
            @Override
            public void onCameraFragmentDestroyed() {
                mTaskTabHeader.setupCameraView();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        // Camera fragments go into task_main_frame, covering the whole main area instead of only
        // task_content.
        ft.add(R.id.task_main_frame, mCameraFragment);
        ft.addToBackStack(null);
        ft.commit();

        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.CAMERA);
    }

    public void attachCameraFragmentx() {
        hideKeyboard();
        mTaskTabHeader.stopCameraPreview();

        // The CameraX fragment has no release listener, so removeCameraFragment rebuilds the
        // inline camera itself when this field is set.
        mCameraxFragment = new CameraxFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_main_frame, mCameraxFragment);
        ft.addToBackStack(null);
        ft.commit();

        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.CAMERA);
    }


    /** Remove Camera Fragment **/
    public void removeCameraFragment() {

        if (mCameraxFragment == null && mCameraFragment == null) {
            return;
        }

        // Pops the camera entry that attachCameraFragment or attachCameraFragmentx pushed; both
        // fields are then cleared, whichever was set.
        getSupportFragmentManager().popBackStack();
        if (mCameraxFragment != null) {
            mTaskTabHeader.setupCameraView();
        }
        mCameraxFragment = null;
        mCameraFragment = null;


        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
    }


    /** Go back to Main Page */
    public void backToStorePage(int result_code) {
        // Make selected store as null
        AppManager.getInstance(this).updateSelectedStore(null);

        // For example, a back press in task mode passes 101 and a force-logout broadcast passes
        // 102.
        setResult(result_code);
        finish();
    }


    private class CustomTaskHeaderListener implements TaskHeader.TaskHeaderListener {

        @Override
        public void onBackPressed() {
            handleBackAction();
        }

        @Override
        public void onCameraPressedx() {
            attachCameraFragmentx();
        }

        @Override
        public void onCameraPressed() {
            attachCameraFragment();
        }
    }

    private class CustomTaskTabHeaderListener implements TaskTabHeader.TaskTabHeaderListener {
        @Override
        public void onSearchTextChanged(String keyword) {
            // Needs a service fragment to be attached; with mTaskFragment null this call throws a
            // NullPointerException.
            mTaskFragment.filterDataWithKeyword(keyword);
        }

        @Override
        public void onRequestedToFinishAllTasks() {
            mTaskFragment.requestToFinishAllTasks();
        }

        @Override
        public void onRequestedToViewPDF() {
            // Only the OSD fragment has PDFs; for any other fragment the request is dropped.
            if (mTaskFragment instanceof OSDFragment) {
                Log.d(DEBUG_TAG, "Prepare to View OSD PDF");
                OSDFragment osdFragment = (OSDFragment) mTaskFragment;
                osdFragment.requestToViewOSDPdfs();
            }
        }

        @Override
        public void onServiceSectionSelected(int serviceId) {

            // For example, id 4 pops the current fragment and attaches CRPFragment; id 2 only
            // logs, and ids with no case, such as 6, 7, 9 or 14, do nothing.
            switch (serviceId) {
                case 2:
                    Log.d(DEBUG_TAG, "OOS Quantity");
                    break;
                case 1:
                    Log.d(DEBUG_TAG, "OOS Check");
                    attachOOSCheckFragment();
                    break;
                case 8:
                    attachMICheckFragment();
                    break;
                case 3:
                    Log.d(DEBUG_TAG, "PSP");
                    attachPSP4Fragment();
                    break;
                case 4:
                    Log.d(DEBUG_TAG, "CRP");
                    attachCRPFragment();
                    break;
                case 5:
                    Log.d(DEBUG_TAG, "OSD");
                    attachOSDFragment();
                    break;
                case 12:
                    attachVISFragment();
                    break;
                case 11:
                    attachPlanogramFragment();
                    break;
                case 10:
                    Log.d(DEBUG_TAG, "LAST ITEM PRICE");
                    attachItemPriceFragment();
                    break;
                case 15:
                    attachsohFragment();
                    break;
                case 13:
                    attachtesterformFragment();
                    break;
            }
        }
    }

    private class CustomCaptureListener implements CameraView.CapturePictureListener {
        @Override
        public void onCameraFinishedSetup() {
            // Called once the camera is ready: the view is put into the header first and only then
            // is the preview started.
            mTaskTabHeader.attachCameraView();
            mTaskTabHeader.startCamreaPreview();
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG, "CapturePictureListener onCapturePreparing");
        }

        @Override
        public void onPictureCaptured(byte[] byteArray) {
            Log.d(DEBUG_TAG, "CapturePictureListener onPictureCaptured");

            // The type check decides the target: if a CRP row made the last request,
            // mProcessingData is a CRPListData and mTaskFragment is cast to CRPFragment. The cast
            // assumes the service shown has not changed since the request, and the image view
            // passed on is null if it has already been garbage collected.
            if (mProcessingData instanceof CRPListData) {
                // CRP Service
                CRPFragment crpFragment = (CRPFragment) mTaskFragment;
                crpFragment.photoDidCapture(byteArray, (CRPListData)mProcessingData, mProcessingImageView.get());
            }
            else if (mProcessingData instanceof OSDListData) {
                // OSD Service
                OSDFragment osdFragment = (OSDFragment) mTaskFragment;
                osdFragment.photoDidCapture(byteArray, (OSDListData)mProcessingData, mProcessingImageView.get());

            } else if (mProcessingData instanceof MICheckData) {
                // MI Service
                MIFragment miFragment = (MIFragment) mTaskFragment;
                miFragment.photoDidCapture(byteArray, (MICheckData)mProcessingData, mProcessingImageView.get());
            } else if (mProcessingData instanceof PlanogramData) {
                PlanogramFragment planoFragment = (PlanogramFragment) mTaskFragment;
                planoFragment.photoDidCapture(byteArray, (PlanogramData)mProcessingData, mProcessingImageView.get());
            }

            // The preview is restarted after each capture, whatever the data type, so the next row
            // can take a photo.
            mTaskTabHeader.startCamreaPreview();
        }
    }

    private class CustomTaskFragmentListener implements TaskFragment.TaskFragmentListener {

        @Override
        public void onTaskFragmentDidFinishedLoading() {
            // Clears the section's loading state once the attached fragment reports that its data
            // has loaded.
            mTaskTabHeader.setSectionLoading(false);
        }

        @Override
        public void onRequestToHideKeyboard() {
            hideKeyboard();
        }
    }

    private class MICellCapturePictureListener implements MIFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageview, MICheckData micheckData) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");

            // Shows a processing HUD tagged "task_activity" while the shutter runs; the call
            // returns before the photo is taken.
            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");

            // A weak reference keeps the pending request from holding the row's image view alive
            // if the list or fragment goes away first.
            mProcessingImageView = new WeakReference<ImageView>(imageview);
            // Overwrites any earlier pending request, so a capture result always goes to the most
            // recent row that asked.
            mProcessingData = micheckData;
            takePicture();
        }
    }
    private class CRPCellCapturePictureListener implements CRPFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageview, CRPListData crpListData) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");

            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");

            mProcessingImageView = new WeakReference<ImageView>(imageview);
            mProcessingData = crpListData;
            takePicture();
        }
    }

    private class OSDCellCapturePictureListener implements OSDFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageview, OSDListData osdData) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");

            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");

            mProcessingImageView = new WeakReference<ImageView>(imageview);
            mProcessingData = osdData;
            takePicture();
        }
    }

    private class PlanogramCellCapturePictureListener implements PlanogramFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageview, PlanogramData planogramData) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");

            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");

            mProcessingImageView = new WeakReference<ImageView>(imageview);
            mProcessingData = planogramData;
            takePicture();
        }
    }

    /**
     * Created with the activity and registered only between onResume and onPause.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the force-logout action leads to an exit; the update action that is also in the
            // filter is received but ignored here.
            if (getResources().getString(R.string.INTENT_FORCE_LOGOUT).equals(action)) {
                backToStorePage(STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT);
            }
        }
    };

}
