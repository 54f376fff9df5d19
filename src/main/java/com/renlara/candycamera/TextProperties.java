/*
 * Holds one text item's snapshot and placement. The placement accessors mirror StickerInfo's, so
 * both kinds of item can be moved, turned and scaled the same way. getBitmap and getTextBitmap
 * return the same field.
 */
package com.renlara.candycamera;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * A text item on the collage: a snapshot bitmap of the styled text plus the style it was made
 * with. Position, rotation in degrees and scale (1 at the start) work as for a sticker.
 */
public class TextProperties implements CommonInterface {
    float centerX, centerY;
    public float angle = 0;
    float mScaleFactor = 1.0f;
    Bitmap textBitmap;
    String text;
    int textColor;
    float textSize;
    int backgroundColor;
    Typeface typeface;

    public TextProperties(float centerX, float centerY, Bitmap textBitmap) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.textBitmap = textBitmap;
    }

    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getAngle() { return angle; }
    public float getmScaleFactor() { return mScaleFactor; }
    public Bitmap getBitmap() { return textBitmap; }
    public void setCenterX(float centerX) { this.centerX = centerX; }
    public void setCenterY(float centerY) { this.centerY = centerY; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setmScaleFactor(float mScaleFactor) { this.mScaleFactor = mScaleFactor; }

    public Bitmap getTextBitmap() { return textBitmap; }
    /**
     * Replacing the snapshot keeps centre, angle and scale, so a restyled item stays where it was.
     */
    public void setTextBitmap(Bitmap textBitmap) { this.textBitmap = textBitmap; }
    public int getBitmapWidth() { return textBitmap.getWidth(); }
    public int getBitmapHeight() { return textBitmap.getHeight(); }

    /**
     * Setting these changes no picture; a new style only shows once a new snapshot is stored with
     * setTextBitmap.
     */
    public void setText(String text) { this.text = text; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
}
