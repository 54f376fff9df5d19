/*
 * Renders a photo collage. Masks, each holding a picked photo, are painted onto an offscreen
 * layer, and their region outlines are erased there to form the gaps. That layer is composited
 * over a solid color into a second bitmap, which is drawn to screen and can be exported. The
 * expected call order is setImagesArrayList, then setMaskItem to size the bitmaps, then
 * setMaskArrayList. A touch is hit-tested against the registered regions to pick a mask, and drags
 * and pinches then move or scale that mask's photo.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.esafirm.imagepicker.model.Image;
import com.renlara.candycamera.LoadBitmap;

import java.io.File;
import java.util.ArrayList;

public class CollageView extends View {
    /**
     * Composite target holding the background color plus the mask layer; its bitmap is what
     * getFinalBitmap returns.
     */
    Canvas mainTransCanavas;
    Bitmap mainTransBitmap,pathBitmap;
    Mask mask;
    ArrayList<Mask> maskArrayList;
    Canvas pathCanvas;
    Paint pathpaint;
    ScaleGestureDetector scaleGestureDetector;
    boolean isMaskTouch=false;
    /**
     * x,y hold the last touch point used for drag deltas; mx,my hold the current move point.
     */
    float x, y, mx, my;
    int screenWidth, screenHeight;
    RegionClass regionClass;
    Context context;
    /**
     * Static, so every instance of this view shares one value.
     */
    static int maskWidth;
    float screenDensity = 1;
    int color = 0;
    ArrayList<Image> images;
    /**
     * Index of the touched mask in maskArrayList, or -1 when the touch hit no region.
     */
    int maskPosition = -1;
    float dx = 0, dy = 0;
    public CollageView(Context context) {
        super(context);
        init(context);
    }

    public CollageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        scaleGestureDetector = new ScaleGestureDetector(context,new ScaleGestureListener());
        maskArrayList = new ArrayList<>();
        regionClass = new RegionClass(context);
        pathpaint = new Paint();
        pathpaint.setStrokeWidth(10);
        pathpaint.setStyle(Paint.Style.STROKE);
        pathpaint.setAntiAlias(true);
        pathpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // strokes clear the pixels they cover, leaving the mask borders transparent
        screenDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setMaskItem(MaskItem maskItem){
        // Both bitmaps and the region bitmap share one size: screen width by screen width over the
        // ratio. A 600x800 item on a 1080-pixel-wide screen gives a ratio of 0.75 and a height of
        // 1440.
        float aspectRatio = 1f*maskItem.getWidth()/ maskItem.getHeight(); // aspect ratio is float
        maskWidth = maskItem.getWidth();
        mainTransBitmap = Bitmap.createBitmap(screenWidth,(int)(1f *screenWidth/aspectRatio), Bitmap.Config.ARGB_8888);
        mainTransCanavas = new Canvas(mainTransBitmap); // this first canvas which will paint bg color
        pathBitmap = Bitmap.createBitmap(screenWidth,(int)(1f *screenWidth/aspectRatio), Bitmap.Config.ARGB_8888);
        pathCanvas = new Canvas(pathBitmap); // second canvas where the masks are painted
        regionClass.createRegionBitmap(screenWidth,(int)(1f *screenWidth/aspectRatio));
        setMeasuredDimension(screenWidth,(int)(1f *screenWidth/aspectRatio));
        requestLayout();
        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                x= event.getX();
                y= event.getY();
                // The index from the region lookup is used directly on maskArrayList. This relies
                // on setMaskArrayList registering the regions in list order.
                maskPosition = regionClass.regionIdentifier(x,y);
                if(maskPosition != -1){
                    isMaskTouch = true;
                    mask = maskArrayList.get(maskPosition);
                } else {
                    isMaskTouch = false;
                    mask = null;
                }
                break;
            // getAction() is compared without masking, so this case matches only when the pointer
            // at index 0 lifts.
            case MotionEvent.ACTION_POINTER_UP:
                // The first finger lifted; the one that stays is where the drag goes on from.
                x = event.getX(1);
                y = event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                mx = event.getX();
                my = event.getY();
                if(isMaskTouch){
                    // The delta is measured from the last applied point, and x,y move only after
                    // it is applied. Each move event therefore shifts the photo by the distance
                    // since the previous one.
                    dx = mx-x;
                    dy = my - y;
                    if(mask != null){
                        mask.customImage.displacePhoto(dx,dy);
                        x =mx;
                        y = my;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * setImagesArrayList must have been called first, because images is read here. Masks beyond
     * the number of images get no photo. Each photo is decoded with half the screen size as its
     * sampling target.
     */
    public void setMaskArrayList(ArrayList<Mask> maskArrayList){
        this.maskArrayList = maskArrayList;
        int i=0;
        for(Mask mask:maskArrayList){ // give each mask the picked image at the same position
            if(i<images.size()){
                mask.setPhoto(LoadBitmap.decodeSampledBitmapFromUri(Uri.fromFile(new File(images.get(i).getPath())),screenWidth/2,screenHeight/2,context));
            }
            i++;
        }
        // Regions are registered in list order, so a region's index equals its mask's list index.
        for(Mask mask: maskArrayList){
            regionClass.setRegion(mask.getRegionPath());
        }
    }
    public void resetMaskArrayList(){
        // Clears the same list object the caller passed to setMaskArrayList.
        maskArrayList.clear();
        regionClass.resetPathArrayList();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setMaskItem the canvases don't exist, so clearing and compositing are skipped.
        if(mainTransCanavas != null){
            mainTransCanavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // erase the previous frame before drawing
            pathCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            mainTransCanavas.drawColor(color);
        }

        for(Mask mask: maskArrayList){
            mask.drawMask(pathCanvas, pathpaint);
            // With the CLEAR mode, the stroke erases a band of the stroke width along each
            // outline.
            pathCanvas.drawPath(mask.getRegionPath(),pathpaint); // the region outline is cleared to transparent
        }

        if(mainTransCanavas != null) {
            mainTransCanavas.drawBitmap(pathBitmap, 0, 0, null);
            // The composite is centred horizontally and aligned to the top; because it is
            // screen-width wide, the horizontal offset is 0.
            canvas.drawBitmap(mainTransBitmap, 0.5F * screenWidth - 0.5F * mainTransBitmap.getWidth(), 0, null);
        }
    }

    public void setImagesArrayList(ArrayList<Image> images){
        this.images = images;
    }
    public void setPathMargin(int margin){
        // margin / 2 is integer division done before scaling: a margin of 5 at density 3 gives 2 *
        // 3 = 6 pixels.
        pathpaint.setStrokeWidth(margin / 2 * screenDensity );
        invalidate();
    }
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }
    public Bitmap getFinalBitmap(){
        // Returns the live composite as of the last onDraw; it is null before setMaskItem and
        // after recycleBitmap.
        return mainTransBitmap;
    }
    public void recycleBitmap(){
        if(mainTransBitmap != null){
            mainTransBitmap.recycle();
            mainTransBitmap = null;
        }
        if(pathBitmap != null){
            pathBitmap.recycle();
        }
        System.gc();
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(mask != null){
                // The detector's factor is relative to the previous event, so scales compound: 1.5
                // applied to 1.8 gives 2.7, which becomes 2.
                mask.setPhotoScaleFactor(Math.min(mask.getPhotoScaleFactor()*detector.getScaleFactor(),2)); // scale the touched photo, at most 2x
            }
            return true;
        }
    }

}
