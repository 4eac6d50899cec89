/*
 * Runs a capture screen on the legacy camera view. On each resume it builds a fresh CameraView,
 * whose setup callback attaches it to the preview frame and starts the preview, and the capture
 * button asks that view for a picture. The captured JPEG bytes pass through a background task that
 * decodes them, saves the image under a name built from the two spinner selections, and then hands
 * the local path and selections to AppManager to save and upload. The spinner options come from
 * comma-separated strings in the "client" shared preferences. onStop stops the preview and
 * releases the camera, and onDestroy notifies the registered listener.
 */
package com.talmedor.mercz.merchandising.system.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.io.File;
import java.util.List;

public class CameraFragment extends Fragment {
    private final static String DEBUG_TAG = "CameraFragment";
    /**
     * Frame that holds the current CameraView at child index 0; its other children stay drawn
     * above it.
     */
    private FrameLayout mCameraPreview;
    /**
     * Replaced with a new instance on every onResume, because stopping the preview gives the
     * camera back and sets the old view's camera to null.
     */
    private CameraView mCameraView;
    private Context mContext;
    /**
     * Called only from onDestroy, so the owner learns when the camera screen is gone.
     */
    private CameraFragmentListener mCameraReleaseListener;
    Spinner cambrand;
    Spinner camdesc;
    LinearLayout imggallery;
    public interface CameraFragmentListener {
        public void onCameraFragmentDestroyed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        mContext = getActivity();
        // The listener returns true for every event, so touches on the fragment's root are
        // consumed there.
        view.setOnTouchListener(new FragmentOnTouchListener());
        Button captureBtn = view.findViewById(R.id.btn_capture);
        captureBtn.setOnClickListener(new FragmentOnClickListener());
        mCameraPreview = view.findViewById(R.id.camera_fragment_camera_layout);
        cambrand=view.findViewById(R.id.cambrand);
        camdesc=view.findViewById(R.id.camdesc);
        // Splitting on commas turns "A,B" into two entries; an empty preference still gives one
        // blank entry, so the spinner always has a selected item.
        String[] cambrandarr=mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("cambrandarr","").split(",");
        String[] camdescadaparr=mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("camdescadap","").split(",");
        ArrayAdapter<CharSequence> cambrandadap=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,cambrandarr);
        ArrayAdapter<CharSequence> camdescadap=new ArrayAdapter<CharSequence>(mContext,android.R.layout.simple_spinner_item,camdescadaparr);
        cambrandadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        camdescadap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cambrand.setAdapter(cambrandadap);
        camdesc.setAdapter(camdescadap);

        return view;
    }

    // MARK : Additional Functions

    public void setCameraReleaseListener(CameraFragmentListener listener){
        mCameraReleaseListener = listener;
    }

    /**
     * Runs once setup has finished and again after each capture is processed; it hides the
     * "camera_fragment" HUD that onCapturePreparing showed.
     */
    public void startCameraPreview(){
        mCameraView.startPreview();
        AppManager.hideProgressHud("camera_fragment");
    }

    /**
     * The view's stopPreview also releases the camera, so only a new CameraView built by
     * setupCameraView can preview again.
     */
    public void stopCameraPreview(){
        mCameraView.stopPreview();
    }

    /**
     * Setup the CameraView class. Remove old CameraView if it exists
     */
    public void setupCameraView(){
        // Without this removal the stale view would remain in the frame beside the new one, which
        // is added at index 0 when its setup finishes.
        if(null != mCameraView){
            mCameraPreview.removeView(mCameraView);
        }
        mCameraView = new CameraView(mContext);
        // Setting the listener is what starts the view's setup, which retries until a camera is
        // available and then calls onCameraFinishedSetup.
        mCameraView.setCapturePictureListener(new CaptureListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
        setupCameraView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
        // Releasing the camera here lets other apps use it while this screen is not visible.
        stopCameraPreview();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != mCameraReleaseListener) {
            mCameraReleaseListener.onCameraFragmentDestroyed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // MARK : Listeners
    private class FragmentOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    private class FragmentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the capture button has this listener, but the id check keeps other views from
            // triggering a capture.
            if (v.getId() == R.id.btn_capture) {
                Log.d(DEBUG_TAG,"Capture Image");
                mCameraView.takePicture();
            }
        }
    }

    private class CaptureListener implements CameraView.CapturePictureListener {
        @Override
        public void onCameraFinishedSetup() {
            // The view is attached only now, after the camera is held, and at index 0 so it sits
            // beneath the frame's other children.
            mCameraPreview.addView(mCameraView, 0);
            startCameraPreview();
            Log.d(DEBUG_TAG,"Started Camera Preview");
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG,"CapturePictureListener onCapturePreparing");
            AppManager.showProgressHud(mContext, getString(R.string.PROCESSING_IMAGE), true, false, null, true, "camera_fragment");
        }

        @Override
        public void onPictureCaptured(final byte[] imageData) {
            Log.d(DEBUG_TAG,"CapturePictureListener onPictureCaptured");
            // With no image bytes there is nothing to save, so the task is not started.
            if(null == imageData) {
                return;
            }
            new AsyncTask<Void, Void, String>() {
                String fname="";
                @Override
                protected void onPreExecute() {
                    // The spinners are read here on the UI thread, before the background work. For
                    // example, "BrandA" and "Shelf" give "BrandA_Shelf".
                    fname=cambrand.getSelectedItem().toString()+"_"+camdesc.getSelectedItem().toString();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Decodes the bytes, derives a file name with the "_bigcam" suffix, writes the
                    // bitmap to the local path and also to external storage under "photos". The
                    // name is returned even when the local save throws.
                    Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(imageData);
                    String photoName = AppManager.getPhotoNameWithItemName(mContext, fname,"_bigcam");
                    Log.i("test2",photoName);
                    String photoPath = AppManager.getPhotoLocalPath(mContext, photoName);
                    try {
                        AppManager.saveImageToPath(bitmap, photoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a failed local save the HUD is hidden here, but the external save and
                        // return still run.
                        AppManager.hideProgressHud("camera_fragment");
                    }
                    Log.i("dsajdasd",photoPath);
                    AppManager.saveImageToExternal(mContext,bitmap,"photos",photoName,null);
                    return photoName;
                }

                @Override
                protected void onPostExecute(String photoName) {
                    // The path is recomputed from the returned name, which AppManager turns into
                    // the same local path used in the background step.
                    String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
                    startCameraPreview();
                    // The hide is posted rather than called directly, so it runs on the main
                    // thread only after this method, including the upload call below, has
                    // returned.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.hideProgressHud("camera_fragment");
                        }
                    },1);
                   // fname comes from the moment of capture, but the last two arguments are read
                   // from the spinners again now, so they differ if the user changed a selection
                   // while the image was being saved.
                   AppManager.getInstance(mContext).saveAndUploadPhoto(mContext,photoSavedPath,null,fname,cambrand.getSelectedItem().toString(),camdesc.getSelectedItem().toString());

                }
            }.execute();
        }
    }
    /**
     * Collects every regular file under the directory depth-first into filesList. A null listing,
     * such as for a path that is not a directory, adds nothing.
     */
    private void listFiles(File directory, List<File> filesList) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    listFiles(file, filesList);
                } else {
                    filesList.add(file);
                }
            }
        }
    }
}
