/*
 * Runs a capture screen on CameraX. onViewCreated creates a single-thread executor and binds a
 * back-camera preview and an in-memory image capture to the fragment's lifecycle. A capture is
 * triggered by the button or by lifting a finger on the preview (200 ms later). It flashes an
 * overlay, builds a name from the two spinners, creates a MediaStore JPEG entry under DCIM and
 * captures the frame on the executor. On success the frame is rotated upright, written at JPEG
 * quality 90, and its file path is handed on the main thread to AppManager for saving and upload;
 * on failure the entry is deleted.
 */
package com.talmedor.mercz.merchandising.system.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraxFragment extends Fragment {
    private static final String DEBUG_TAG = "CameraxFragment";
    Spinner cambrand, camdesc;
    private PreviewView previewView;
    private ImageCapture imageCapture;
    /**
     * Runs the capture callbacks off the main thread; it is shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    private Context mContext;
    /**
     * Full-screen view briefly shown at each capture to give a visual flash.
     */
    private View flashOverlay;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camerax, container, false);

        mContext = getActivity();
        cambrand = view.findViewById(R.id.cambrand);
        camdesc = view.findViewById(R.id.camdesc);

        // As in the other camera screen, an empty preference yields a single blank spinner entry
        // rather than none.
        String[] cambrandarr = mContext.getSharedPreferences("client", Context.MODE_PRIVATE)
                .getString("cambrandarr", "")
                .split(",");
        String[] camdescadaparr = mContext.getSharedPreferences("client", Context.MODE_PRIVATE)
                .getString("camdescadap", "")
                .split(",");

        ArrayAdapter<CharSequence> cambrandAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, cambrandarr);
        ArrayAdapter<CharSequence> camdescAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, camdescadaparr);

        cambrandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        camdescAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cambrand.setAdapter(cambrandAdapter);
        camdesc.setAdapter(camdescAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.camxpreviewView);
        Button captureButton = view.findViewById(R.id.captureButton);
        // The executor is created before the capture listeners are attached, because takePhoto
        // passes it to takePicture.
        cameraExecutor = Executors.newSingleThreadExecutor();
        startCamera();
        flashOverlay = view.findViewById(R.id.flashOverlay);
        captureButton.setOnClickListener(v -> takePhoto());
        // Every touch is consumed, and only the finger lift starts a capture, after a 200 ms delay
        // on the main thread.
        previewView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    takePhoto();
                }, 200);
            }
            return true;
        });
    }

    private void startCamera() {
        // The listener runs on the main executor once the provider future completes, so get() here
        // returns without blocking.
        ProcessCameraProvider.getInstance(requireContext()).addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get();
                Preview preview = new Preview.Builder().build();
                // Favors capture speed, takes the display rotation at bind time, and picks the
                // supported size closest to 1920x1080, trying larger sizes before smaller ones.
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetRotation(mContext.getDisplay().getRotation())
                        .setResolutionSelector(new ResolutionSelector.Builder()
                                .setResolutionStrategy(new ResolutionStrategy(new Size(1920, 1080), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)).build())
                        .build();

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // Unbinding first keeps use cases from an earlier start from staying bound
                // alongside the new ones.
                cameraProvider.unbindAll();
                // Binding to the fragment ties camera open and close to its lifecycle, which is
                // why onStop and onPause do no camera work.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            } catch (Exception e) {
                // Any failure here is only logged, so the screen stays open without a working
                // preview.
                Log.e("CameraX", "Failed to start camera", e);
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }

    private void takePhoto() {
        // Show flash overlay
        flashOverlay.setVisibility(View.VISIBLE);
        flashOverlay.setAlpha(0.8f);
        flashOverlay.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> flashOverlay.setVisibility(View.GONE));
        // For example, selections "BrandA" and "Shelf" give "BrandA_Shelf", which AppManager
        // extends into the photo name with the "_bigcam" suffix.
        String fname = cambrand.getSelectedItem().toString() + "_" + camdesc.getSelectedItem().toString();
        String photoName = AppManager.getPhotoNameWithItemName(mContext, fname, "_bigcam");
        AppManager.getPhotoLocalPath(mContext, photoName);
        // "ADHOC" is used when no store is selected; otherwise the store's channel code becomes
        // the last folder of the relative path.
        String channelCode="ADHOC";
        if(AppManager.getInstance(mContext).getSelectedStore()!=null){
            channelCode=AppManager.getInstance(mContext).getSelectedStore().getChannelCode();
        }
        mContext.getFilesDir();
        // Each of the characters less-than, greater-than, colon, double quote, slash, pipe,
        // question mark and asterisk becomes an underscore, so "A/B" turns into "A_B" in the
        // display name.
        String sanitizedFileName = photoName.replaceAll("[<>:\"/\\|?*]", "_");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, sanitizedFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // With client id 7 and channel code "MT", for example, the image lands in
        // DCIM/merchandising_system/7/photos/MT.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/merchandising_system/" + AppManager.getInstance(mContext).getClientId() + "/photos/"+channelCode);

        // The entry is created before capture so a stream exists to write into; a null URI means
        // the provider refused the insert, and nothing is captured.
        Uri imageUri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (imageUri == null) {
            Log.e("CameraX", "Failed to create MediaStore entry");
            return;
        }

        try {
            // The stream is opened here and closed by whichever capture callback runs.
            OutputStream outputStream = requireContext().getContentResolver().openOutputStream(imageUri);
            if (outputStream == null) {
                Log.e("CameraX", "Failed to open output stream");
                return;
            }

            // Capturing to memory rather than straight to the file lets the frame be rotated
            // before it is written.
            imageCapture.takePicture(cameraExecutor, new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy image) {
                    Bitmap bitmap = imageToBitmap(image);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("CameraX", "Error closing output stream", e);
                    }


                    // Closing the proxy after conversion frees the frame's buffer for CameraX.
                    image.close();
                    Log.d("CameraX", "Photo saved to MediaStore: " + imageUri.toString());
                    String filePath = null;
                    // The DATA column holds the filesystem path of the new entry; if the query
                    // yields no row, the path passed on stays null.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = mContext.getContentResolver().query(imageUri, projection, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // Copied to a new variable because filePath is reassigned and so cannot be
                    // captured by the lambda.
                    String allpath=filePath;
                    // Posted to the main thread because the spinners are views; their selections
                    // are read when this runs, not when the capture started.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, allpath, null, fname,cambrand.getSelectedItem().toString(),camdesc.getSelectedItem().toString());
                    });

                    // imageUri is now saved in DCIM/merchandising_system
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    Log.e("CameraX", "Photo capture failed: " + exception.getMessage());
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("CameraX", "Error closing output stream", e);
                    }
                    // Removing the entry keeps an empty image out of the gallery after a failed
                    // capture.
                    mContext.getContentResolver().delete(imageUri, null, null);
                }
            });

        } catch (IOException e) {
            Log.e("CameraX", "Failed to open output stream", e);
            return;
        }
    }

    /**
     * Writes plane 0 as is, which for the JPEG data that ImageCapture returns in memory is the
     * whole compressed image. The proxy is closed in finally on both success and failure.
     */
    private void saveImageProxyAsJPG(ImageProxy imageProxy, File outputFile) {
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            outputStream.write(bytes);
        } catch (IOException e) {
            Log.e("CameraX", "Failed to save image", e);
        } finally {
            imageProxy.close();
        }
    }

    /**
     * Decodes the JPEG in plane 0 and rotates it by the degrees CameraX reports, so a 1920x1080
     * frame with a rotation of 90 becomes a 1080x1920 upright bitmap.
     */
    private Bitmap imageToBitmap(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix rotation = new Matrix();
        rotation.postRotate(image.getImageInfo().getRotationDegrees());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new work but lets callbacks already queued on the executor finish.
        cameraExecutor.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
