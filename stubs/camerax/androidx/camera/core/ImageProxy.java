// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {
    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
