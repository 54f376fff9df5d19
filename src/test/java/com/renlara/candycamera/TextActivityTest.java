/*
 * Drives the text-and-sticker screen under Robolectric with native graphics, over a plain grey
 * collage put in OptionScreen.orgBitmap. Styling, deleting and flattening go through the real
 * views and are checked by counting pixels of exact colours. Hit tests are checked against points
 * worked out by hand, and multi-touch gestures are sent as raw events. Both shared static bitmaps
 * are cleared after each test, so no test sees another's picture.
 */
package com.renlara.candycamera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renlara.candycamera.pip.FinalScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    /**
     * Exact colours counted in snapshots: the collage fill, the black text and white background
     * swatches, and the colour expected in the first sticker.
     */
    static final int COLLAGE = 0xFF808080, TEXT = 0xFF000000, BACK = 0xFFFFFFFF, STICKER = 0xFFE53935;

    @After
    public void tearDown() {
        OptionScreen.orgBitmap = null;
        FinalScreen.finalBitmap = null;
    }

    /** Opens the screen the way GridActivity does, over a landscape collage as wide as the screen. */
    TextActivity open() {
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Five eighths of the width, so a 320-pixel-wide screen gives a 320x200 collage.
        Bitmap collage = Bitmap.createBitmap(width, width * 5 / 8, Bitmap.Config.ARGB_8888);
        collage.eraseColor(COLLAGE);
        OptionScreen.orgBitmap = collage;
        TextActivity activity = Robolectric.buildActivity(TextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextActivity.class))
                .setup().get();
        // Runs the work posted during setup, such as layout, before the test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tapRow(TextActivity activity, int recycler, int position, int view) {
        RecyclerView strip = activity.findViewById(recycler);
        // Children are the laid-out rows, so position matches the adapter only while the strip is
        // unscrolled; the assert makes a missing row fail cleanly.
        assertTrue(strip.getChildCount() > position);
        strip.getChildAt(position).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the screen: CustomTextView paints its items onto its overlay in onDraw. */
    static void frame(CustomTextView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only exact matches count, so blended edge pixels are ignored and the asserts ask for
        // more than zero.
        int n = 0;
        for (int p : pixels)
            if (p == color) n++;
        return n;
    }

    @Test
    public void textAndStickerAreStyledDeletedAndFlattened() {
        TextActivity activity = open();
        CustomTextView view = activity.findViewById(R.id.customTextView);
        EditText editText = activity.findViewById(R.id.editText);
        editText.setText("Hello");
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.commonInterfaceArrayList.size());
        TextProperties text = (TextProperties) view.commonInterfaceArrayList.get(0);

        // Text colour (black swatch), background colour (white swatch), size and font each re-snapshot it.
        tapRow(activity, R.id.text_color_recycler, 2, R.id.backgroundColor);
        assertTrue(count(text.getTextBitmap(), TEXT) > 0);
        tapRow(activity, R.id.back_color_recycler, 1, R.id.backgroundColor);
        assertTrue(count(text.getTextBitmap(), BACK) > 0);
        Bitmap styled = text.getTextBitmap();
        ((SeekBar) activity.findViewById(R.id.fontSizeSeek)).setProgress(30);
        // sameAs compares both size and pixels, so any change in the new snapshot makes it false.
        assertFalse(styled.sameAs(text.getTextBitmap()));
        Bitmap sized = text.getTextBitmap();
        tapRow(activity, R.id.font_recycler, 0, R.id.text);
        assertFalse(sized.sameAs(text.getTextBitmap()));

        tapRow(activity, R.id.sticker_recycler, 0, R.id.thumb);
        assertEquals(2, view.commonInterfaceArrayList.size());
        // Draws once so transBitmap holds the sticker before its pixels are counted.
        frame(view);
        assertTrue(count(view.transBitmap, STICKER) > 0);

        // A long press on the sticker (added last, so on top) and OK delete it.
        StickerInfo sticker = (StickerInfo) view.commonInterfaceArrayList.get(1);
        // Items live in picture coordinates; adding the picture's top offset in the view turns
        // them into touch coordinates.
        float top = view.mainImage.getCenterY() - view.mainImage.getBitmapHeight() * 0.5f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                sticker.getCenterX(), sticker.getCenterY() + top, 0));
        // No ACTION_UP is sent, so the finger stays down for a second, longer than the long-press
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.commonInterfaceArrayList.size());
        assertTrue(view.commonInterfaceArrayList.get(0) instanceof TextProperties);
        frame(view);

        activity.findViewById(R.id.done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        Bitmap result = FinalScreen.finalBitmap;
        // The flattened result keeps the collage's size, and text and its background survive in
        // it; a sticker count of zero shows the deleted sticker is not drawn.
        assertEquals(OptionScreen.orgBitmap.getWidth(), result.getWidth());
        assertEquals(OptionScreen.orgBitmap.getHeight(), result.getHeight());
        assertTrue(count(result, COLLAGE) > 0);
        assertTrue(count(result, TEXT) > 0);
        assertTrue(count(result, BACK) > 0);
        assertEquals(0, count(result, STICKER));
    }

    /** Touch points in screen coordinates for an item in overlay coordinates. */
    @Test
    public void hitTestFollowsRotationAndScale() {
        TextActivity activity = open();
        CustomTextView view = activity.findViewById(R.id.customTextView);
        float top = view.mainImage.getCenterY() - view.mainImage.getBitmapHeight() * 0.5f;

        // 200x50 text turned 30 degrees clockwise and doubled: 220 px along its long axis, 70
        // across it.
        TextProperties text = new TextProperties(150, 100, Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        text.angle = 30;
        text.setmScaleFactor(2);
        // Worked in the item's own axes, with the long axis along (cos 30, sin 30): (173, 100) is
        // about 200 along and 0 across, so inside; (173, -100) is 100 along but 173 across, so
        // outside.
        assertTrue(view.isTextTouch(150 + 173, 100 + top + 100, text));
        assertFalse(view.isTextTouch(150 + 173, 100 + top - 100, text));
        // (-30, 52) is 0 along and 60 across, so inside; (-40, 69) is 0 along and 80 across,
        // outside the 70.
        assertTrue(view.isTextTouch(150 - 30, 100 + top + 52, text));
        assertFalse(view.isTextTouch(150 - 40, 100 + top + 69, text));
        // The first point again without the top offset misses, so the hit depends on touches being
        // shifted by the picture's place in the view.
        assertFalse(view.isTextTouch(150 + 173, 100 + 100, text));

        // 100x100 sticker turned 45 degrees and doubled: 200 px each side along its own axes.
        StickerInfo sticker = new StickerInfo(150, 100, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.angle = 45;
        sticker.setmScaleFactor(2);
        // (270, 0) lies about 191 along each of the sticker's axes, inside 200; (190, 190) lies
        // 269 along one axis and 0 along the other, so outside.
        assertTrue(view.isStickerTouch(150 + 270, 100 + top, sticker));
        assertFalse(view.isStickerTouch(150 + 190, 100 + top + 190, sticker));
    }

    /**
     * Pointer-down with 1 in the pointer-index bits, so it means the second finger going down.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** A first finger at (x, y) and a second one moving away from it to the right. */
    static void pinch(CustomTextView view, float x, float y) {
        // Spreads the fingers from 200 to 500 pixels apart over three moves, then lifts the second
        // finger before the first.
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(view, SECOND_DOWN, x, y, x + 200, y);
        for (int d = 300; d <= 500; d += 100)
            TestSupport.touch(view, MotionEvent.ACTION_MOVE, x, y, x + d, y);
        TestSupport.touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 500, y);
        TestSupport.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void pinchTurnAndDragActOnTheTouchedItemOnly() {
        CustomTextView view = open().findViewById(R.id.customTextView);
        // Bars leave the view shorter than the display: the picture is centred in the view.
        view.getLayoutParams().height = 300;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // With height 300 the picture's centre sits at half of it.
        assertEquals(150, view.mainImage.getCenterY(), 0.5f);
        float left = view.mainImage.getCenterX() - view.mainImage.getBitmapWidth() * 0.5f;
        float top = view.mainImage.getCenterY() - view.mainImage.getBitmapHeight() * 0.5f;
        // Two 40x20 items one above the other, 100 pixels apart, so a pinch on one starts clear of
        // the other.
        TextProperties a = new TextProperties(60, 50, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        TextProperties b = new TextProperties(60, 150, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        view.commonInterfaceArrayList.add(a);
        view.commonInterfaceArrayList.add(b);
        // A pinch that starts on empty space scales nothing; the same pinch on each item scales both alike.
        pinch(view, left + 250, top + 100);
        assertEquals(1, a.getmScaleFactor(), 0);
        assertEquals(1, b.getmScaleFactor(), 0);
        pinch(view, left + 60, top + 50);
        pinch(view, left + 60, top + 150);
        assertTrue(a.getmScaleFactor() > 1);
        // The same gesture must give both items the same factor.
        assertEquals(a.getmScaleFactor(), b.getmScaleFactor(), 0.001f);
        // A second finger going from the item's left to above it turns it 90 degrees clockwise.
        float x = left + 60, y = top + 150;
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The second finger starts 100 pixels left of the item's centre and moves to 100 pixels
        // above it, which is a quarter turn.
        TestSupport.touch(view, SECOND_DOWN, x, y, x - 100, y);
        TestSupport.touch(view, MotionEvent.ACTION_MOVE, x, y, x, y - 100);
        assertEquals(90, b.angle, 0.5f);
        // The first finger lifts and the other drags on from where it is.
        TestSupport.touch(view, MotionEvent.ACTION_POINTER_UP, x, y, x, y - 100);
        // One finger is left, at (x, y - 100), and now moves 5 pixels right; the centre moves by
        // just those 5, from 60 to 65, with no jump from the lifted finger's place.
        TestSupport.touch(view, MotionEvent.ACTION_MOVE, x + 5, y - 100);
        assertEquals(65, b.getCenterX(), 0);
        assertEquals(150, b.getCenterY(), 0);
    }
}
