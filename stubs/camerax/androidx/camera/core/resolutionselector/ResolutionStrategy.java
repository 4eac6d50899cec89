// Stand-in for CameraX (a camera is a device): only what the app calls.
package androidx.camera.core.resolutionselector;

import android.util.Size;

public final class ResolutionStrategy {
    public static final int FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER = 1;

    /**
     * Ignores both arguments, unlike CameraX, which keeps them.
     */
    public ResolutionStrategy(Size boundSize, int fallbackRule) {
    }
}
