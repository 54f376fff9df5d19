/*
 * Composes an editable square picture offscreen and shows it: a background (a blurred copy of
 * EditorActivity.secondBitmap, a default drawable, or a plain color), the user photo, an optional
 * shape overlay, then text stickers. onDraw rebuilds mainTransBitmap through drawBitmap on every
 * frame and then copies it to the view. Touches go to both gesture detectors and then to
 * onTouchEvent. ACTION_DOWN selects the topmost sticker under the finger, or else the photo. One
 * finger then moves the selection, a second finger rotates it about its center, a pinch scales it,
 * and a long press on a sticker offers to delete it.
 */
package com.renlara.candycamera.insta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.FinalScreen;

import java.util.ArrayList;

public class EditView extends View {
    /**
     * Offscreen target of width by width pixels, so the composite is square with the screen width
     * as its side; mainTransCanvas draws into it.
     */
    Bitmap mainTransBitmap;
    Canvas mainTransCanvas;
    Context context;
    int width;
    int height;
    BlurMaskFilter blurMaskFilter;
    /**
     * bg is drawn under the photo and shape sits above it; photo is the same object as
     * EditorActivity.orgBitmap, taken in init.
     */
    Bitmap bg, shape, photo,logo;
    Bitmap orgBitmap;
    private static final float BLUR_RADIUS = 12.5f;
    float shapeScale = 1;
    float photoScale = 1;
    float bgScale = 1;

    /**
     * Only this flag decides whether the shape overlay is drawn; setShape changes the bitmap but
     * not this flag.
     */
    boolean isShape = false;
    boolean isBg = true;
    int bg_color;
    /**
     * True only while a one-finger gesture that started on the photo is active; ACTION_UP clears
     * it.
     */
    boolean isImageTouch = false;
    ScaleGestureDetector mScaleGesture;
    float shift = 20;
    private GestureDetectorCompat mDetector;

    public EditView(Context context) {
        super(context);
        init(context);
    }

    public EditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Stickers in drawing order, so the last one is drawn on top; the touch search walks the list
     * from the end for the same reason.
     */
    ArrayList<TextBitmapProperties> textBitmapArrayList;
    /**
     * The selected sticker, set by addTextBitmap or by a hit in isTextBitmapTouch; move, rotate,
     * scale and delete act on it.
     */
    TextBitmapProperties textBitmapProperties;

    /**
     * Called by every constructor. It reads the photo and background sources from static fields of
     * EditorActivity, so those must be set before the view is inflated.
     */
    public void init(Context context) {
        textBitmapArrayList=new ArrayList<>();
        bg_color = Color.GRAY;
        shape = BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_1);
        photo = EditorActivity.orgBitmap;

        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        // Height is width on purpose: both cx and cy start at half the width, the center of the
        // square.
        mainTransBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        mainTransCanvas = new Canvas(mainTransBitmap);
        blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        orgBitmap = EditorActivity.secondBitmap;
        // The blurred second bitmap is the background when present, but the default drawable below
        // replaces it whenever no photo is loaded.
        if (orgBitmap != null)
            bg = blur(orgBitmap, BLUR_RADIUS);
        cx = mainTransBitmap.getWidth() * 0.5f;
        cy = mainTransBitmap.getWidth() * 0.5f;
        mScaleGesture = new ScaleGestureDetector(context, new ScaleListener());
        if (photo == null)
            bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.backg);

        float screenDensity=context.getResources().getDisplayMetrics().density;
        mDetector = new GestureDetectorCompat(context, new MyGestureListener());
        shift=6*screenDensity;
        calculateScalefacetor();
    }

    /**
     * Puts the photo back at the square's center, at its fit-to-square scale and unrotated, then
     * leaves the redraw to the caller.
     */
    public void resetPhoto() {
        cx = mainTransBitmap.getWidth() * 0.5f;
        cy = mainTransBitmap.getWidth() * 0.5f;
        calculateScalefacetor();
        angle=0;
    }

    /**
     * Each frame redraws every layer into the offscreen bitmap first, so what is shown and what
     * setFinalBitmap hands over are the same pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawBitmap();
        canvas.drawBitmap(mainTransBitmap, 0, 0, null);

        canvas.restore();
    }

    /**
     * Runs a RenderScript Gaussian blur from image into a new bitmap of the same size and returns
     * that bitmap; returns null for a null image.
     */
    public Bitmap blur(Bitmap image, float blurRadius) {
        if (image == null)
            return null;
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        // A RenderScript context is created for each call and destroyed before returning, so no
        // RenderScript state outlives a blur.
        final RenderScript renderScript = RenderScript.create(context);

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gausian blur filter
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // setRadius throws for radii outside (0, 25], including a radius of 0.
                // The catch then returns the unblurred copy, as it also does on API 16 and below.
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                theIntrinsic.setRadius(blurRadius);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
            } catch (Exception e) {
            }
        }
        // Frees the allocations and the context on every path, including after a failed blur.
        tmpIn.destroy();
        tmpOut.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Rebuilds the background blur at a new radius; nothing changes unless a photo is loaded.
     */
    public void setBlurMaskFilter(float blurRadius) {
        if (photo != null) {
            // A positive radius starts again from a fresh mutable copy of the second bitmap. A
            // radius of zero or less reuses the current orgBitmap and blurs it at that radius.
            if (blurRadius > 0)
                orgBitmap = EditorActivity.secondBitmap.copy(Bitmap.Config.ARGB_8888, true);
            bg = blur(orgBitmap, blurRadius);
            calculateScalefacetor();
        }
        invalidate();
    }

    /**
     * Hands over the composite object itself, so later drawBitmap calls change what FinalScreen
     * holds and recycleBitmap recycles it.
     */
    public void setFinalBitmap() {
        FinalScreen.finalBitmap = (mainTransBitmap);

    }

    /**
     * Releases the pixel memory of the five bitmaps this view holds and nulls each field so none
     * is recycled twice.
     */
    public void recycleBitmap() {
        if (mainTransBitmap != null) {
            mainTransBitmap.recycle();
            mainTransBitmap = null;
        }
        if (bg != null) {
            bg.recycle();
            bg = null;
        }
        if (shape != null) {
            shape.recycle();
            shape = null;
        }
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        if (orgBitmap != null) {
            orgBitmap.recycle();
            orgBitmap = null;
        }
    }

    /**
     * Decodes the shape resource and rescales it; the overlay still only shows when isShape is
     * true.
     */
    public void setShape(int resID) {
        shape = BitmapFactory.decodeResource(getResources(), resID);
        calculateScalefacetor();
        invalidate();
    }

    /**
     * Dropping bg leaves only the color fill in drawBitmap; a later setBlurMaskFilter call with a
     * photo loaded brings a blurred background back.
     */
    public void setBackground(int bg_color) {
        this.bg_color = bg_color;
        bg = null;
        invalidate();
    }

    /**
     * Recomputes the scale of each layer from the square's side. For a 1080 side and a 2000x1000
     * background, bgScale is first 1080/2000 = 0.54, which gives a height of 540. That is less
     * than 1080, so it becomes 1080/1000 = 1.08 and the background covers the square, cropped at
     * the right. shapeScale makes the shape's height equal the side.
     */
    public void calculateScalefacetor() {
        if (bg != null) {
            bgScale = width * 1.0f / bg.getWidth();
                if (width > bgScale * bg.getHeight())
                    bgScale = width * 1.0f / bg.getHeight();

        }
        if (shape != null)
            shapeScale = width * 1.0f / shape.getHeight();
        if (photo != null) {

                // The photo fits inside the square by its longer side: 3000x4000 gives 1080/4000 =
                // 0.27, or 810x1080.
                if (photo.getHeight() > photo.getWidth())
                    photoScale = (width * 1.0f) / photo.getHeight();
                else
                    photoScale = width * 1.0f / photo.getWidth();
        }
    }

    /**
     * Layers are painted in a fixed order: clear to transparent, color fill, background, photo,
     * shape, stickers. A later layer covers an earlier one.
     */
    public void drawBitmap() {
        mainTransCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainTransCanvas.drawColor(bg_color);
        if (bg != null) {
            mainTransCanvas.save();

                // The background is scaled about the top-left origin, so any cropping falls on the
                // right or bottom edge.
                mainTransCanvas.scale(bgScale, bgScale, 0, 0);
            mainTransCanvas.drawBitmap(bg, 0, 0, null);
            mainTransCanvas.restore();
        }
        if (photo != null) {
            mainTransCanvas.save();
            // Rotation and scale both pivot on (cx, cy), and the bitmap is offset by half its
            // size, so the photo's center stays at (cx, cy) at any angle or scale.
            mainTransCanvas.rotate(angle, cx, cy);
            mainTransCanvas.scale(photoScale, photoScale, cx, cy);
            mainTransCanvas.drawBitmap(photo, cx - (photo.getWidth() * 0.5f), cy - (photo.getHeight() * 0.5f), null);
            mainTransCanvas.restore();
        }
        if (isShape) {
            mainTransCanvas.save();
            mainTransCanvas.scale(shapeScale, shapeScale, 0, 0);
            mainTransCanvas.drawBitmap(shape, 0, 0, null);
            mainTransCanvas.restore();
        }
        if (photo != null) {
            mainTransCanvas.save();
            mainTransCanvas.restore();
        }

        // Each sticker uses the same pivot scheme as the photo, about its own center, angle and
        // scale.
        for(TextBitmapProperties textBitmapProperties: textBitmapArrayList){
            mainTransCanvas.save();
            mainTransCanvas.rotate(textBitmapProperties.getAngle(),textBitmapProperties.getCenterX(),textBitmapProperties.getCenterY());
            mainTransCanvas.scale(textBitmapProperties.getScaleFactor(),textBitmapProperties.getScaleFactor(),textBitmapProperties.getCenterX(),textBitmapProperties.getCenterY());
            mainTransCanvas.drawBitmap(textBitmapProperties.textBitmap,textBitmapProperties.getCenterX() - (textBitmapProperties.getBitmapWidth() * 0.5f), textBitmapProperties.getCenterY() - (textBitmapProperties.getBitmapHeight() * 0.5f), null);
            mainTransCanvas.restore();
        }
    }

    /**
     * (cx, cy) is the photo center in composite pixels; x and y hold the last finger position and
     * mx, my the current one. angle is the photo rotation in degrees.
     */
    float cx, cy;
    float x;
    float y;
    float mx;
    float my;
    boolean isTextBitmap = false;
    float dx;
    float dy;
    float angle=0;
    /**
     * Always returns true so the view keeps receiving the whole gesture. The detectors see every
     * event first, so pinch and long press work alongside the manual handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        this.mDetector.onTouchEvent(event);
        mScaleGesture.onTouchEvent(event);
        // Single-pointer events use the unmasked action, so only the first finger's down, move and
        // up reach this switch.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTextBitmap = false;
                    // With no photo yet, a tap also asks the activity to open the gallery; the hit
                    // tests below then skip the photo.
                    if (photo == null)
                        ((EditorActivity) context).addImageFromGallery();
                    x = event.getX();
                    y = event.getY();
                    // Searches from the top of the drawing order down and stops at the first hit,
                    // so a sticker takes priority over the photo beneath it. isTextBitmap stays
                    // set after the finger lifts, which the delete dialog relies on.
                    for(int i=textBitmapArrayList.size()-1;i>=0;i--){
                        textBitmapProperties=textBitmapArrayList.get(i);
                        if (isTextBitmapTouch(x, y,textBitmapProperties)) {
                            isTextBitmap = true;
                            break;
                        }
                    }
                    if (!isTextBitmap && photo != null)
                        isImageTouch = isImageTouch(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    isImageTouch = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() < 2) {
                        mx = event.getX();
                        my = event.getY();
                        // Moves by the difference from the previous sample and then updates the
                        // reference point. A move of 15 px right thus shifts cx by exactly 15.
                        if (isImageTouch) {
                            dx = mx - x;
                            dy = my - y;
                            cx += dx;
                            cy += dy;
                            x = mx;
                            y = my;
                            invalidate();
                        }
                        if (isTextBitmap) {
                            dx = mx - x;
                            dy = my - y;
                            textBitmapProperties.setCenterX(textBitmapProperties.getCenterX()+dx);
                            textBitmapProperties.setCenterY(textBitmapProperties.getCenterY()+dy);
                            x = mx;
                            y = my;
                            invalidate();
                        }
                    }
                    break;
            }
        }



        // Two-finger rotation always tracks pointer index 1 around the selection's own center, not
        // around the point between the fingers.
        if (event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // The second finger's starting angle is the reference, so the selection turns only
                // by how far that finger moves, not to the finger's absolute angle.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isImageTouch)
                        preAngle = rotationAngle(cx, cy, event.getX(1), event.getY(1));
                    if (isTextBitmap && textBitmapProperties!=null)
                        preAngleText = rotationAngle(textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY(), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays becomes the reference point for one-finger dragging.
                    x = event.getX(1 - event.getActionIndex());
                    y = event.getY(1 - event.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = event.getX(1);
                    my = event.getY(1);
                    if (isImageTouch)
                        setAngle(mx, my);
                    if (isTextBitmap)
                        setAngleText(mx, my);
                    break;
            }
        }
        return true;
    }

    /**
     * A new sticker is placed at the square's center and becomes the selection, but isTextBitmap
     * stays as it was until the next ACTION_DOWN.
     */
    public void addTextBitmap(Bitmap textBitmap){
        textBitmapProperties=new TextBitmapProperties(textBitmap, mainTransBitmap.getWidth() * 0.5f,  mainTransBitmap.getHeight() * 0.5f);
        textBitmapArrayList.add(textBitmapProperties);
        invalidate();
    }

    // A touched sticker becomes the selected one and is moved to the top of the drawing order.
    public boolean isTextBitmapTouch(float x, float y,TextBitmapProperties textBitmapProperties) {
        // The factor turns degrees into radians. The touch point is rotated by the negative
        // sticker angle about its center, so it can be tested against the sticker's unrotated,
        // scaled rectangle.
        double c = Math.cos(-textBitmapProperties.angle * 0.017453292519943295);
        double s = Math.sin(-textBitmapProperties.angle * 0.017453292519943295);
        float left = textBitmapProperties.getCenterX() - (textBitmapProperties.getBitmapWidth() * 0.5f*textBitmapProperties.getScaleFactor());
        float top = textBitmapProperties.getCenterY() - (textBitmapProperties.getBitmapHeight() * 0.5f*textBitmapProperties.getScaleFactor());
        float right = textBitmapProperties.getCenterX() + (textBitmapProperties.getBitmapWidth() * 0.5f*textBitmapProperties.getScaleFactor());
        float bottom = textBitmapProperties.getCenterY() + (textBitmapProperties.getBitmapHeight() * 0.5f*textBitmapProperties.getScaleFactor());
        double rotatedx = textBitmapProperties.getCenterX() + ((x - textBitmapProperties.getCenterX()) * c - (y - textBitmapProperties.getCenterY()) * s);
        double rotatedy = textBitmapProperties.getCenterY() + ((x - textBitmapProperties.getCenterX()) * s + (y - textBitmapProperties.getCenterY()) * c);
        // Strict comparisons, so a touch exactly on an edge counts as a miss.
        if ((left < rotatedx) && (rotatedx < right) && (rotatedy > top) && (rotatedy < bottom)){
            this.textBitmapProperties=textBitmapProperties;
            textBitmapArrayList.remove(textBitmapProperties);
            textBitmapArrayList.add(textBitmapProperties);
            return true;
        }
        else
            return false;
    }

/**
 * Tests a touch against the rotated photo in the same way. For example, at angle 90 (c = 0, s =
 * -1) and center (540, 540), the touch (540, 640) maps to (640, 540). The test then runs on that
 * point against the unrotated box of half-size photoWidth*photoScale/2 by
 * photoHeight*photoScale/2.
 */
public boolean isImageTouch(float x, float y) {
    double c = Math.cos(-angle * 0.017453292519943295);
    double s = Math.sin(-angle * 0.017453292519943295);
    float left = cx - (photo.getWidth() * 0.5f * photoScale);
    float top = cy - (photo.getHeight() * 0.5f * photoScale);
    float right = cx + (photo.getWidth() * 0.5f * photoScale);
    float bottom = cy + (photo.getHeight() * 0.5f * photoScale);
    double rotatedx = cx + ((x - cx) * c - (y - cy) * s);
    double rotatedy = cy + ((x - cx) * s + (y - cy) * c);
    if ((left < rotatedx) && (rotatedx < right) && (top < rotatedy) && (rotatedy < bottom))
        return true;
    else
        return false;
}
    double preAngle;
    double preAngleText;

    /**
     * Degrees in (-180, 180] of the vector from (x1, y1) to (x, y), here from the finger to the
     * center. Only differences between readings are used; a jump across the ±180 boundary adds a
     * whole turn, which draws the same.
     */
    public double rotationAngle(float x, float y, float x1, float y1) {
        return Math.toDegrees(Math.atan2(y - y1, x - x1));
    }

    /**
     * Adds the angle the finger swept since the last sample and stores the new reading, so
     * rotation builds up step by step.
     */
    public void setAngle(float x, float y) {
        double newAngle = rotationAngle(cx, cy, x, y);
        double da = newAngle - preAngle;
        angle += da;
        preAngle = (float) newAngle;
        invalidate();
    }

    /**
     * Same accumulation as setAngle, applied to the selected sticker with its own stored reference
     * angle.
     */
    public void setAngleText(float x, float y) {
        double newAngle = rotationAngle(textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY(), x, y);
        double da = newAngle - preAngleText;
        textBitmapProperties.setAngle(textBitmapProperties.angle+(float) da);
        preAngleText = (float) newAngle;
        invalidate();
    }
    /**
     * Opens a confirm dialog; on OK it removes the selected sticker, but only if a sticker was
     * still selected at that moment.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder dialog;

        dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        dialog.setTitle("Alert");
        dialog.setMessage("Do you delete text sticker");
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if(isTextBitmap){
                    textBitmapArrayList.remove(textBitmapProperties);

                    invalidate();
                }

            }
        }).show();

    }
    /**
     * Turns a long press into the delete dialog while a sticker is the selection.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";


        @Override
        public void onLongPress(MotionEvent e) {
            if(isTextBitmap)
                showDeleteDialog();
            super.onLongPress(e);
        }
    }
    /**
     * Multiplies the selection's scale by each step's factor, so scales compound: 0.27 growing by
     * 1.1 gives 0.297.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isImageTouch) {
                photoScale *= detector.getScaleFactor();
            }
            if (isTextBitmap) {
                textBitmapProperties.setScaleFactor(textBitmapProperties.getScaleFactor()*detector.getScaleFactor());
            }

            invalidate();
            return true;
        }
    }
}
