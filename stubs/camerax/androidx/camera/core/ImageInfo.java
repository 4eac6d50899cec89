// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
