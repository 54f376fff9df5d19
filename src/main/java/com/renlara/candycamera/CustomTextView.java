/*
 * Shows a background under text and sticker overlays that one finger drags, a second finger
 * rotates and a pinch resizes. The overlay list order is the drawing order, and overlay centres
 * are in the coordinates of a transparent layer the size of the scaled background. Each draw
 * clears that layer, paints every overlay into it with its own rotation and scale, and lays it
 * over the background at the same top-left corner. A touch-down picks the topmost overlay under
 * the finger and moves it last; later gestures act on it. getFinalBitmap merges background and
 * layer.
 */
package com.renlara.candycamera;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomTextView extends View{
    ScaleGestureDetector mScaleGesture;
    /**
     * Current text item, set when one is added and by each hit test; the drag, rotate and restyle
     * code for text all act on it.
     */
    TextProperties textProperties;
    /**
     * Last scale product computed in onScale; each item keeps its own factor, so this only mirrors
     * the latest one.
     */
    float mScaleFactor = 1.0f;
    /**
     * Background width divided by height, used to keep its shape when it is scaled to the screen
     * width.
     */
    float bitmapAspectRatio = 1.0f;
    /**
     * Display sizes in pixels; screenWidth is both the background's scaled width and the x centre
     * given to new items.
     */
    int screenWidth;
    int screenHeight;
    Context context;
    /**
     * True when the last touch-down hit a text item; at most one of this and isStickerTouch is
     * set, because the hit test stops at the first hit.
     */
    boolean isTextTouch = false;
    GestureDetector mGestureDetector;
    ArrayList<TextView> textViewArrayList;
    /**
     * Overlay items in drawing order; the last entry is painted on top and is the first one the
     * hit test examines.
     */
    ArrayList<CommonInterface> commonInterfaceArrayList;
    /**
     * Holds the scaled background; its centre minus half its bitmap size gives the top-left corner
     * that maps layer coordinates to view coordinates.
     */
    TextProperties mainImage;
    Bitmap backgroundBitmap;
    /**
     * Set by the font size and typeface updates so that addText restyles the current text item;
     * the next touch-down clears it.
     */
    boolean isUpdate = false;
    Canvas newCanvas;
    /**
     * Layer in which onDraw repaints every overlay on each frame, and which getFinalBitmap reads.
     */
    Bitmap  transBitmap;
    StickerInfo stickerInfo;
    /**
     * Overlay selected by the last touch-down, or null when nothing was hit; pinch and delete act
     * on it.
     */
    CommonInterface commonInterface;
    boolean isStickerTouch = false;
    /**
     * Last angle, in degrees, of the second finger around the text item's centre; each rotation
     * step adds only the change since this value.
     */
    double   preAngle;
    /**
     * The sticker's own baseline angle, kept apart from preAngle so text and sticker rotations
     * don't share one.
     */
    double stickerpreAngle = 0;
    /**
     * x and y hold the last touch point in view coordinates, and each move's delta is measured
     * from it.
     */
    float x,y,mx,my,dx,dy;
    boolean isDeleteAreaTouch;
    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        mScaleGesture  = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
        textViewArrayList = new ArrayList<>();
        commonInterfaceArrayList = new ArrayList<>();
       // These are the sizes of the whole display, not of this view.
       screenHeight = context.getResources().
                getDisplayMetrics().heightPixels;


        screenWidth = context.getResources().
                getDisplayMetrics().widthPixels;
        if(OptionScreen.orgBitmap != null) {
            bitmapAspectRatio = OptionScreen.orgBitmap.getWidth() * 1.0f/OptionScreen.orgBitmap.getHeight();
            // Scaled to exactly the screen width: a 4000x3000 picture on a 1080-pixel-wide screen
            // gives an aspect of 1.333 and a 1080x810 bitmap.
            backgroundBitmap = Bitmap.createScaledBitmap(OptionScreen.orgBitmap, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);
            // The layer has the background's size, so pixel (0,0) of both coincide when they are
            // drawn at the same corner.
            transBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),
                    backgroundBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

        }
        // The background starts centred on the display; onSizeChanged centres it in the view,
        // which bars or toolbars can make shorter than the display.
        mainImage = new TextProperties(screenWidth * 0.5f,screenHeight *0.5f,backgroundBitmap);
        // Everything drawn through newCanvas lands in transBitmap.
        newCanvas = new Canvas(transBitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the vertical centre follows the view; the horizontal centre stays at half the
        // screen width.
        mainImage.setCenterY(h * 0.5f);
    }

    public void setMainImage(Bitmap backgroundBitmap){
    // The guard checks OptionScreen.orgBitmap, but the bitmap that is scaled is the argument.
    if(OptionScreen.orgBitmap != null) {
        bitmapAspectRatio = backgroundBitmap.getWidth() * 1.0f / backgroundBitmap.getHeight();
         Bitmap b= Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);
         // A blank layer of the new size replaces the old one. Overlays are repainted from the
         // list on the next draw, so none are lost, but their centres keep their old coordinates.
         transBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
         newCanvas = new Canvas(transBitmap);
         // mainImage's centre isn't moved, so a new bitmap size shifts the top-left corner that
         // both layers are drawn at.
         mainImage.setTextBitmap(b);
         invalidate();
     }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The background is centred on mainImage's centre, and the layer below reuses the same
        // top-left so overlay pixels line up with it.
        canvas.drawBitmap(mainImage.getTextBitmap(),
                mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f,
                mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f,
                null);
        canvas.restore();
        // CLEAR mode empties the layer to transparent whatever the colour, so the last frame's
        // overlays don't linger.
        newCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        for (CommonInterface anInterface : commonInterfaceArrayList) {
            newCanvas.save();
            // Rotate and then scale, both about the item's centre. The save and restore around
            // each item keep one item's transform off the next, and positive angles turn clockwise
            // on screen.
            newCanvas.rotate(anInterface.getAngle(),
                    anInterface.getCenterX(),
                    anInterface.getCenterY());
            newCanvas.scale(anInterface.getmScaleFactor(),
                    anInterface.getmScaleFactor(),
                    anInterface.getCenterX(),
                    anInterface.getCenterY());
            // Drawn at its unscaled size, centred on its centre; the scale above enlarges it about
            // that point.
            newCanvas.drawBitmap(anInterface.getBitmap(),
                    anInterface.getCenterX() - anInterface.getBitmap().getWidth() * 0.5f,
                    anInterface.getCenterY() - anInterface.getBitmap().getHeight() * 0.5f,
                    null);

            newCanvas.restore();
        }
        // The layer is drawn last, at the background's top-left, so overlays appear over the
        // picture.
        canvas.drawBitmap(transBitmap,
                mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f,
                mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f,
                null);

    }

    public void showDeleteDialog()
    {
        // Asks for confirmation; Ok removes whichever overlay is selected at that moment, provided
        // a text or sticker hit is still flagged.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you delete text sticker");
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
             if(isTextTouch || isStickerTouch){
                 if(commonInterface != null) {
                     commonInterfaceArrayList.remove(commonInterface);
                 }
                 invalidate();
             }
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, whatever the pointer count: the gesture detector
        // for long press and the scale detector for pinch.
        mGestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        mScaleGesture.onTouchEvent(event);
        // Only exactly one or two pointers are handled here; with three or more, only the
        // detectors act.
        if (pointerCount == 1) {
            // With one pointer the action carries no pointer index, so it can be compared
            // unmasked.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    if (commonInterface != null) {
                        checkDeleteButton(commonInterface);
                    }
                    isTextTouch = false;
                    isStickerTouch = false;
                    // Clearing isUpdate here means the next addText creates a new text item again.
                    isUpdate =false;
                    // The point is in view coordinates; the hit tests shift item centres by the
                    // background's corner to match.
                    checkisTouch(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = event.getX();
                    my = event.getY();
                    if (commonInterface != null) {
                        isDeleteAreaTouch = checkDeleteButton(commonInterface);
                    }
                    if (isTextTouch) {
                        // Only the delta since the last event is added: a drag from (100,200) to
                        // (110,195) moves the item by (10,-5). A delta is the same in view and
                        // layer coordinates, so no offset is needed.
                        dx = mx - x;
                        dy = my - y;
                        textProperties.setCenterX(textProperties.getCenterX() + dx);
                        textProperties.setCenterY(textProperties.getCenterY() + dy);
                        // Moving the reference point forward keeps the next move from adding the
                        // same distance again.
                        x = mx;
                        y = my;
                        invalidate();
                    }

                    if (isStickerTouch) {
                        dx = mx - x;
                        dy = my - y;
                        stickerInfo.setCenterX(stickerInfo.getCenterX() + dx);
                        stickerInfo.setCenterY(stickerInfo.getCenterY() + dy);
                        x = mx;
                        y = my;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(isDeleteAreaTouch){

                        commonInterfaceArrayList.remove(commonInterface);
                        isDeleteAreaTouch = false;
                        invalidate();
                    }
                    break;
            }
        }
        else if (pointerCount == 2) {
            // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
            // for either finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(isTextTouch){
                        // The second pointer's starting angle around the item's centre is stored
                        // so that later moves add only the change.
                        preAngle = rotationAngle(textProperties.getCenterX()
                                , textProperties.getCenterY()
                                , event.getX(1)
                                , event.getY(1));
                    }
                    if(isStickerTouch){
                        stickerpreAngle = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(), event.getX(1),event.getY(1));
                    } break;

                // During this event the pointer count still includes the lifting finger, which is
                // why it lands in the two-pointer branch.
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays is where the next one-finger drag starts from.
                    x = event.getX(1 - event.getActionIndex());
                    // With pointers at indices 0 and 1, lifting 0 reads 1, and lifting 1 reads 0.
                    y = event.getY(1 - event.getActionIndex());
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(isTextTouch){
                        // Rotation follows pointer index 1 around the item's centre; the first
                        // finger's position isn't used here.
                        setAngle(event.getX(1),event.getY(1));
                    }
                    if(isStickerTouch){
                        setStickerAngle(event.getX(1),event.getY(1));
                    }
                    invalidate();
                    break;
            }
        }
        // Consuming every event keeps the view receiving the rest of each gesture.
        return true;
    }
    /**
     * While isUpdate is false, each call adds a new text item at the picture's centre, and it only
     * redraws when a bitmap was given. After a font size or typeface update has set isUpdate, the
     * call instead replaces the current text item's bitmap with a snapshot of the EditText's
     * drawing cache and redraws.
     */
    public void addText(EditText textView,Bitmap textBitmap){
        if(!isUpdate) {
            textProperties = new TextProperties(screenWidth * 0.5f, mainImage.getBitmapHeight() * 0.5f, textBitmap);
            // The EditText's text, its default text colour and its size in pixels are stored with
            // the bitmap.
            textProperties.setText(textView.getText().toString());
            textProperties.setTextColor(textView.getTextColors().getDefaultColor());
            textProperties.setTextSize(textView.getTextSize());
            // Appended last, so it is drawn on top. It also becomes textProperties, so restyling
            // targets it until a hit test reassigns that field.
            commonInterfaceArrayList.add(textProperties);

            if (textBitmap != null) {

                invalidate();
            }
            }
            else {
                // Takes the EditText's current look, including a size or typeface just applied, as
                // the item's new bitmap.
                Bitmap b = Bitmap.createBitmap(textView.getDrawingCache());
                if(textProperties != null) {
                    textProperties.setTextBitmap(b);
                    invalidate();
                }
            }
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true marks a double tap as handled, with no further action.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press fires after the ACTION_DOWN handling has run, so the hit flags describe
            // the pressed point.
            if(isTextTouch || isStickerTouch) showDeleteDialog();

            super.onLongPress(e);
        }


    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The touched item's own factor accumulates across its pinches, so each item keeps its
            // scale. A pinch of 2.0 followed by one of 1.5 gives 3.0.
            if (commonInterface != null) {
                mScaleFactor = commonInterface.getmScaleFactor() * detector.getScaleFactor();
                commonInterface.setmScaleFactor(mScaleFactor);
            }
            invalidate();
            // Returning true tells the detector the step was used, so the next factor is measured
            // from this span.
            return true;
        }

    }


    /**
     * Tests a view-coordinate point against the item's rotated, scaled box plus a 20-pixel margin.
     * The item's centre is moved into view coordinates by adding the background's top-left corner.
     * The point is then rotated by minus the item's angle about that centre, which undoes the
     * item's rotation, so an axis-aligned box test is enough.
     */
    public boolean isTextTouch(float x, float y, TextProperties textProperties) {
        double c = Math.cos(-textProperties.angle * (Math.PI/180));
        double s = Math.sin(-textProperties.angle * (Math.PI/180));
        // Each half-size is half the bitmap size times the item's scale, plus 20: a 200x100 bitmap
        // at scale 1.5 gives 170 by 95.
        float left = textProperties.getCenterX() - (20f + ( (textProperties.getBitmapWidth() * 0.5f) * textProperties.getmScaleFactor()) ) + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float right = textProperties.getCenterX() + (20f + ( (textProperties.getBitmapWidth() * 0.5f) * textProperties.getmScaleFactor() ) ) + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float top = textProperties.getCenterY() - (20f + ((textProperties.getBitmapHeight() * 0.5f) * textProperties.getmScaleFactor())) + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        float bottom = textProperties.getCenterY() + (20f + ((textProperties.getBitmapHeight() * 0.5f) * textProperties.getmScaleFactor()) ) + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        // At angle 90, c is 0 and s is -1, so a touch 50 pixels right of the centre maps to 50
        // pixels above it, which is inside the 95-pixel half-height.
        double rotatedx = textProperties.getCenterX() +  mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f + (x - (textProperties.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f)) * c - (y - (textProperties.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f)) * s;
        double rotatedy = textProperties.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f + (x - (textProperties.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f)) * s + (y - (textProperties.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f)) * c;
       // The strict comparisons make a point exactly on the edge a miss.
       return left < rotatedx &&  rotatedx < right && top < rotatedy && rotatedy < bottom;
    }

    /**
     * Returns degrees in [-180, 180] for the vector from the point to the centre, and atan2 takes
     * y first. The centre is in overlay coordinates and is shifted by the background's top-left
     * corner to meet the point, which is in view coordinates. When the finger crosses the wrap
     * line, the value jumps by about 360, which draws the same orientation.
     */
    public double rotationAngle(float cx, float cy, float x, float y){
       double angle = Math.atan2(cy + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f - y, cx + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f - x);
       return Math.toDegrees(angle);
    }
    /**
     * Adds the change in the finger's angle since the last call to the text item's angle, then
     * stores the new reading; going from 30 to 45 degrees turns the item by 15. The atan2 angle
     * grows as the finger circles clockwise on screen, which matches canvas rotation, so the item
     * turns with the finger.
     */
    public void setAngle(float x, float y){
        double newAngle = rotationAngle(textProperties.getCenterX(), textProperties.getCenterY(), x,y);
        double da = newAngle - preAngle;
        textProperties.angle = textProperties.angle + (float) da;
        preAngle = (float) newAngle;
    }
    /**
     * Same as setAngle, but for the sticker and against its own stored reading.
     */
    public void setStickerAngle(float x, float y){
        double newAngle = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(), x,y);
        double da = newAngle - stickerpreAngle;
        stickerInfo.angle = stickerInfo.angle + (float) da;
        stickerpreAngle = (float) newAngle;
    }

    // Finds the topmost touched item and moves it to the top of the drawing order.
    public void checkisTouch(float x, float y){
        // Iterates from the end because later items are painted over earlier ones. If nothing is
        // hit, commonInterface is cleared, so a pinch that follows scales no item.
        for (int i = commonInterfaceArrayList.size()-1; i >=0 ; --i) {
            commonInterface = commonInterfaceArrayList.get(i);
            if (commonInterfaceArrayList.get(i) instanceof TextProperties) {
                // textProperties and stickerInfo keep the last item of their type that was
                // examined, even a missed one, and the restyle methods act on that text item.
                textProperties = (TextProperties) commonInterfaceArrayList.get(i);
                isTextTouch = isTextTouch(x, y, textProperties);
            }
            else {
                // Any item that isn't TextProperties is cast to StickerInfo.
                stickerInfo = (StickerInfo) commonInterfaceArrayList.get(i);
                isStickerTouch = isStickerTouch(x,y,stickerInfo);
            }
                // The flag for this item's type was just recomputed, and the other flag is still
                // false, since any earlier hit would have stopped the loop.
                if (isTextTouch || isStickerTouch) {
                    // Moving the hit item last puts it on top: [A, B, C] with B hit becomes [A, C,
                    // B].
                    commonInterfaceArrayList.remove(commonInterface);
                    commonInterfaceArrayList.add(commonInterface);
                    break;
            }

        }
        if (!isTextTouch && !isStickerTouch) {
            commonInterface = null;
        }

    }
      /**
       * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
       * IllegalArgumentException on an unknown string, before anything is changed.
       */
      public void updateBackgroundColor(EditText e ,String  color){
              // The EditText is restyled first so that the snapshot taken from its drawing cache
              // shows the new background.
              e.setBackgroundColor(Color.parseColor(color));
              if(textProperties != null) {
                  Bitmap bitmap = Bitmap.createBitmap(e.getDrawingCache());
                  textProperties.setTextBitmap(bitmap);
                  textProperties.setBackgroundColor(Color.parseColor(color));
                  invalidate();
              }
      }
    /**
     * Same as the String version, for a colour already in int form.
     */
    public void updateBackgroundColor(EditText e ,int  color){
        e.setBackgroundColor(color);
        if(textProperties != null) {
            Bitmap bitmap = Bitmap.createBitmap(e.getDrawingCache());
            textProperties.setTextBitmap(bitmap);
            textProperties.setBackgroundColor(color);
            invalidate();
        }
    }
    /**
     * Restyles the EditText's text colour, then copies its look into the current text item;
     * parseColor throws on an unknown string before any change.
     */
    public void updateTextColor( EditText editText, String color){
              editText.setTextColor(Color.parseColor(color));
                if(textProperties != null) {
                    Bitmap bitmap = Bitmap.createBitmap(editText.getDrawingCache());
                    textProperties.setTextBitmap(bitmap);
                    textProperties.setTextColor(Color.parseColor(color));
                    if(bitmap != null){
                        invalidate();
                    }
                }
    }
    public void updateTextColor( EditText editText, int color){
        editText.setTextColor(color);
        if(textProperties != null) {
            Bitmap bitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bitmap);
            textProperties.setTextColor(color);
            if(bitmap != null){
                invalidate();
            }
        }
    }

    /**
     * Setting isUpdate makes the next addText call replace the current text item's bitmap instead
     * of adding a new item.
     */
    public void updateFontSize(int fontSize, EditText editText){
        isUpdate = true;
        // TextView.setTextSize(float) takes scaled pixels, so fontSize is in sp.
        editText.setTextSize(fontSize);
        if(textProperties != null) {
            Bitmap bitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bitmap);
            textProperties.setTextSize(fontSize);
            if(bitmap != null){
                invalidate();
            }
        }
    }
    public void updateFontType(Typeface typeface, EditText editText){
        // As in updateFontSize, this makes the next addText restyle the current text item rather
        // than add one.
        isUpdate = true;
        editText.setTypeface(typeface);
        if(textProperties != null) {
            Bitmap bitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bitmap);
            textProperties.setTypeface(typeface);
            if(bitmap != null){
                invalidate();
            }
        }
    }

    /**
     * Merges background and layer at the background's scaled size, for example 1080x810, and not
     * at the original picture's size.
     */
    public Bitmap getFinalBitmap(){
        Bitmap   bitmap = Bitmap.createBitmap(mainImage.getTextBitmap().getWidth(),
                mainImage.getTextBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.drawBitmap(mainImage.getTextBitmap(),
                0,
                0,null);
        // Both are drawn at (0,0) because they share one pixel grid. The layer holds what the last
        // onDraw painted, so changes not yet drawn are absent.
        canvas.drawBitmap(transBitmap,
                0,
                0,null);
        canvas.restore();
        return bitmap;
    }
    /**
     * Same test as isTextTouch but with a 100-pixel margin: an 80x80 sticker at scale 1 accepts
     * points up to 140 pixels from its centre along each unrotated axis.
     */
    public boolean isStickerTouch(float x, float y, StickerInfo stickerInfo) {
        double c = Math.cos(-stickerInfo.angle * (Math.PI/180));
        double s = Math.sin(-stickerInfo.angle * (Math.PI/180));
        float left = stickerInfo.getCenterX() - (100f + ( (stickerInfo.getBitmapWidth() * 0.5f) * stickerInfo.getmScaleFactor()) ) + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float right = stickerInfo.getCenterX() + (100f + ( (stickerInfo.getBitmapWidth() * 0.5f) * stickerInfo.getmScaleFactor() ) ) + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float top = stickerInfo.getCenterY() - (100f + ((stickerInfo.getBitmapHeight() * 0.5f) * stickerInfo.getmScaleFactor())) + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        float bottom = stickerInfo.getCenterY() + (100f + ((stickerInfo.getBitmapHeight() * 0.5f) * stickerInfo.getmScaleFactor()) ) + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        double rotatedx = stickerInfo.getCenterX() +  mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f + (x - (stickerInfo.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f)) * c - (y - (stickerInfo.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f)) * s;
        double rotatedy = stickerInfo.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f + (x - (stickerInfo.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f)) * s + (y - (stickerInfo.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f)) * c;

        return left < rotatedx &&  rotatedx < right && top < rotatedy && rotatedy < bottom;
    }

    public void addSticker(int stickerId){
    // The argument is used as a drawable resource id, and the new sticker starts at the picture's
    // centre.
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),stickerId);
    stickerInfo = new StickerInfo(screenWidth*0.5f, mainImage.getBitmapHeight()*0.5f, bitmap);
    // Appended last, so it is drawn above every existing item.
    commonInterfaceArrayList.add(stickerInfo);
    invalidate();
    }
    // Delete area detection is disabled; the corner position is computed but never reported as hit.
    public boolean checkDeleteButton(CommonInterface commonInterface){
       float deleteX = commonInterface.getCenterX() + commonInterface.getBitmap().getWidth()*0.5f;
        float deleteY = commonInterface.getCenterY() + commonInterface.getBitmap().getHeight()*0.5f;
    return false;
    }


}
