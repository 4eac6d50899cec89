// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider sInstance = new ProcessCameraProvider();

    /** CameraX answers a ListenableFuture; the app only calls addListener and get. */
    public static InstanceFuture getInstance(Context context) {
        return new InstanceFuture();
    }

    public void unbindAll() {
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    }

    public static final class InstanceFuture {
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public ProcessCameraProvider get() {
            return sInstance;
        }
    }
}
