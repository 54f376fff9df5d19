// Stand-in for the GPU behind GPUImage (host: Robolectric): filtered pictures come back unfiltered.
package standin;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the GPU behind gpuimage-library (GL cannot run under Robolectric): a filtered
 * picture comes back as an unfiltered copy of the picture.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
