// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.core;

/**
 * Unlike CameraX, this carries no error code or message.
 */
public class ImageCaptureException extends Exception {
}
