/*
 * Wraps the legacy android.hardware.Camera in a SurfaceView. Setting a capture listener starts
 * setup, which shows a HUD and polls every second until AppManager hands out a camera. It then
 * registers this view as the surface callback and tells the listener that setup has finished.
 * startPreview binds the camera to the surface and marks capture as available. takePicture
 * autofocuses, takes a JPEG and passes the bytes to the listener, using mAvailable to block a
 * second capture while one is in progress. stopPreview cancels any pending setup and returns the
 * camera to AppManager.
 */
package com.talmedor.mercz.merchandising.system.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final String DEBUG_TAG = "CameraView";

    public interface CapturePictureListener {
        void onCameraFinishedSetup();
        void onCapturePreparing();
        void onPictureCaptured(byte[] imageData);
    }

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * True only while a preview is running and no capture is in progress; cleared on surface
     * destroy, during surfaceChanged and while a picture is being taken.
     */
    private boolean mAvailable;
    /**
     * Records that startPreview succeeded, so surfaceChanged can restart the preview after
     * stopping it.
     */
    private boolean mIsRunning;
    private CapturePictureListener mCapturePictureListener = null;
    /**
     * Bound to the looper of the thread that constructs the view, so the setup retries run on that
     * thread.
     */
    private Handler mCameraHandler = new Handler();

    private final Runnable setupCameraHolder = new Runnable() {
        @Override
        public void run() {
            mCamera = AppManager.getCameraInstance();
            if(null == mCamera){
                Log.d(DEBUG_TAG, "GET CAMERA ");
                // The camera is still held elsewhere, so this runnable reposts itself and tries
                // again after 1000 ms until stopPreview removes it.
                mCameraHandler.postDelayed(this, 1000);
            } else {
                Log.d(DEBUG_TAG, "Setup Camera");
                // Install a SurfaceHolder.Callback so we get notified when the
                // underlying surface is created and destroyed.
                mHolder = getHolder();
                mHolder.addCallback(CameraView.this);
                // deprecated setting
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Drops any further queued copy of this runnable, for example from a second
                // setup() call, so the listener is not told twice.
                mCameraHandler.removeCallbacks(setupCameraHolder);
                if(null != mCapturePictureListener){
                    mCapturePictureListener.onCameraFinishedSetup();
                }
                // Hides the HUD that setup() showed under the same "setup_camera" tag.
                AppManager.hideProgressHud("setup_camera");
            }
        }
    };

    public CapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(CapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
        // Each call starts another setup pass and shows the HUD again, so the listener is set once
        // per view.
        setup();
    }

    public boolean isAvailable(){
        return mAvailable;
    }

    public void setAvailable(boolean available){
        mAvailable = available;
    }

    public CameraView(Context context){
        super(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(DEBUG_TAG,"surfaceCreated");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(DEBUG_TAG,"surfaceDestroyed");
        mAvailable = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(DEBUG_TAG,"surfaceChanged");
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Any exception from stopping, including when no preview is running, is swallowed so
            // the restart below can still proceed.
            mCamera.stopPreview();
            mAvailable = false;
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // The preview restarts only if it had been started before; otherwise it waits for the
        // listener's startPreview call.
        if(mIsRunning) {
            startPreview();
        }
    }

    private void setup() {
        AppManager.showProgressHud(getContext(), getResources().getString(R.string.SETUP_CAMERA), true, false, null, true, "setup_camera");
        mCameraHandler.post(setupCameraHolder);
    }

    public void takePicture(){
        if(!mAvailable) {
            return;
        }
        // Make sure camera is initialized and CapturePictureListener is valid
        if(null != mCamera && null != mCapturePictureListener) {
            mCapturePictureListener.onCapturePreparing();
            // Cleared before the capture begins, so further taps are ignored until the JPEG
            // callback sets it back to true.
            mAvailable = false;
            takeFocusedPicture();
        }
    }

    private void takeFocusedPicture(){
        // The focus result is ignored, so a picture is taken whether focusing succeeded or not.
        // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] imageData, Camera camera) {
                        mCapturePictureListener.onPictureCaptured(imageData);
                        // Availability returns only after the listener has handled the bytes.
                        mAvailable = true;
                    }
                });
            }
        });
    }

    public void startPreview(){
        if(null == mCamera){
            return;
        }

        try {
            // The surface is attached on every start because each new view has its own holder.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mAvailable = true;
            mIsRunning = true;
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "Error setting camera preview: " + e.getMessage());
            mAvailable = false;
            mIsRunning = false;
            e.printStackTrace();
        }
    }

    public void stopPreview(){
        // Cancels pending setup retries first, so a camera acquired after stopping is not kept by
        // a view that is going away.
        mCameraHandler.removeCallbacks(setupCameraHolder);
        if(null == mCamera){
            return;
        }
        mCamera.stopPreview();
        AppManager.releaseCameraInstance();
        // Once this is null, startPreview and takePicture do nothing until a new view is set up.
        mCamera = null;
    }
}
