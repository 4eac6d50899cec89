// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    /**
     * Delivers one small blank JPEG frame as a back camera does in a portrait screen: the sensor's landscape frame,
     * to be turned 90 degrees.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        executor.execute(() -> {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ImageProxy.PlaneProxy plane = () -> ByteBuffer.wrap(jpeg.toByteArray());
            callback.onCaptureSuccess(new ImageProxy() {
                @Override
                public PlaneProxy[] getPlanes() {
                    return new PlaneProxy[] {plane};
                }

                @Override
                public ImageInfo getImageInfo() {
                    return () -> 90;
                }

                // Closing frees nothing here; in CameraX it releases the image's buffer.
                @Override
                public void close() {
                }
            });
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    /**
     * Each setter ignores its argument, unlike CameraX, where capture mode, target rotation and
     * resolution selector shape the pictures taken.
     */
    public static final class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
