/*
 * Lets the drawing view handle text and sticker overlays alike. It reads each overlay's centre,
 * angle, scale and bitmap to draw it, and sets its scale on a pinch.
 */
package com.renlara.candycamera;

import android.graphics.Bitmap;

public interface CommonInterface {
    public float getCenterX     ();
    public float getCenterY     ();
    public float getAngle       ();
    public float getmScaleFactor();
    public Bitmap  getBitmap        ();
    public void setCenterX     (float centerX);
    public void setCenterY     (float centerY);
    public void setAngle       (float angle);
    public void setmScaleFactor(float mScaleFactor);
}
