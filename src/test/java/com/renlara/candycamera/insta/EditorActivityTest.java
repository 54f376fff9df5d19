/*
 * Robolectric tests that drive EditorActivity through its buttons and touch events, then check
 * EditView's fields and the pixels it draws. openWithPhoto builds a fresh editor and answers its
 * gallery request with a 200x100 BLUE photo. tap, drag and pixel then act on that editor: tap
 * waits for list rows to bind, drag sends one-finger gestures, and pixel redraws before sampling.
 * EditorActivity keeps its bitmaps in static fields, which live as long as the test JVM, so they
 * are cleared before every test. The last step of the main test hands the drawn picture to
 * FinalScreen through that class's static field.
 */
package com.renlara.candycamera.insta;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.FinalScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives Bitmap and Canvas real pixel storage, so exact colour reads after a draw
 * mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * The alpha byte is FF, so this value matches getPixel results exactly and can be compared
     * with assertEquals.
     */
    private static final int BLUE = 0xFF1E40C0;

    /**
     * Static fields outlive a destroyed activity within one JVM, so leaving them set would let one
     * test see the previous test's photo.
     */
    @Before
    public void freshProcess() {
        EditorActivity.orgBitmap = null;
        EditorActivity.secondBitmap = null;
    }

    /** The editor as the home screen starts it, with a 200x100 photo picked: on the 320 px canvas it covers y 80..240. */
    private static ActivityController<EditorActivity> openWithPhoto() throws Exception {
        // The 200x100 size gives a scale of 320 / 200 = 1.6 to fill the width, so the height
        // becomes 160, centred on 160.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup();
        EditorActivity activity = controller.get();
        // The click makes the activity ask for a picture, and TestSupport.answer replies to that
        // request; the assertion checks that it was a gallery pick.
        activity.findViewById(R.id.gallery_btn).performClick();
        Uri photo = TestSupport.photo(activity, "wide", 200, 100, BLUE);
        assertEquals(Intent.ACTION_PICK, TestSupport.answer(activity, new Intent().setData(photo)).getAction());
        return controller;
    }

    /**
     * The throwaway 320x320 canvas only triggers draw; the colour is read from mainTransBitmap,
     * which that draw refreshes, so shape, colour or sticker changes show up.
     */
    private static int pixel(EditView view, int x, int y) {
        view.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        return view.mainTransBitmap.getPixel(x, y);
    }

    /**
     * A RecyclerView binds its rows during a later layout pass, and
     * findViewHolderForAdapterPosition returns null until then, so the helper waits before
     * clicking the child view.
     */
    private static void tap(EditorActivity activity, int list, int position, int child) {
        RecyclerView recycler = activity.findViewById(list);
        TestSupport.idleUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(child).performClick();
    }

    /**
     * UP is sent at the end point, so the whole shift comes from the single MOVE; a drag adds
     * exactly dx and dy to whatever it moves.
     */
    private static void drag(EditView view, float x, float y, float dx, float dy) {
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        TestSupport.touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void picksShapesColoursFiltersAddsTextAndHandsThePictureToFinalScreen() throws Exception {
        // An editor with no photo must only show a toast on done and start no other screen.
        EditorActivity empty = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
        empty.findViewById(R.id.done).performClick();
        assertEquals("Pick Image From Gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        EditorActivity activity = openWithPhoto().get();
        EditView editView = activity.findViewById(R.id.editView);
        assertEquals(200, editView.photo.getWidth());
        // Point (160,160) lies inside the photo band y 80..240; (5,5) lies above it, where only
        // the background shows.
        assertEquals(BLUE, pixel(editView, 160, 160));
        // the background is the (here unblurred) copy of the photo
        assertEquals(BLUE, pixel(editView, 5, 5));

        // Shape list position 1 masks the photo, so the centre takes the shape's colour.
        activity.findViewById(R.id.layout).performClick();
        tap(activity, R.id.shape_recycler, 1, R.id.thumb);
        assertEquals(0xFFE53935, pixel(editView, 160, 160)); // shaped_06, a red disc

        // A solid swatch replaces the photo-copy background, so the corner turns that colour and
        // the blur controls are hidden.
        activity.findViewById(R.id.bg).performClick();
        tap(activity, R.id.bg_recycler, 4, R.id.backgroundColor);
        assertEquals(0xFFEF5350, pixel(editView, 5, 5));
        assertEquals(View.GONE, activity.findViewById(R.id.blur_container).getVisibility());

        // The old reference shows that filtering yields a new bitmap. A uniform BLUE photo keeps
        // its colour at its centre (100,50) under filter 2.
        Bitmap unfiltered = editView.photo;
        activity.findViewById(R.id.filter).performClick();
        tap(activity, R.id.filter_recycler, 2, R.id.thumb);
        assertNotSame(unfiltered, editView.photo);
        assertEquals(BLUE, editView.photo.getPixel(100, 50));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // Back recycler position 1 gives the sticker's background and font recycler position 2
        // gives its text colour. The wait lets the text view finish its pending layout before
        // donetext turns it into a bitmap.
        activity.findViewById(R.id.addtext).performClick();
        ((EditText) activity.findViewById(R.id.edit_Text)).setText("Hi");
        tap(activity, R.id.back_recycler, 1, R.id.colorView);       // white
        tap(activity, R.id.font_color_recycler, 2, R.id.colorView); // black
        TestSupport.idleUntil(() -> !activity.findViewById(R.id.textView).isLayoutRequested());
        activity.findViewById(R.id.donetext).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.addtextLayout).getVisibility());
        // The one new sticker is centred on the 320 px canvas at 160,160.
        assertEquals(1, editView.textBitmapArrayList.size());
        TextBitmapProperties sticker = editView.textBitmapArrayList.get(0);
        assertEquals(160f, sticker.getCenterX(), 0);
        assertEquals(160f, sticker.getCenterY(), 0);
        // left is the sticker's left edge. Two pixels to the right is still background, so it
        // reads white.
        int left = 160 - sticker.getBitmapWidth() / 2;
        assertEquals(Color.WHITE, pixel(editView, left + 2, 160));
        // Glyph position is unknown, so the whole sticker width along row 160 is scanned for any
        // black pixel.
        boolean black = false;
        for (int x = left; x < left + sticker.getBitmapWidth(); x++)
            black |= editView.mainTransBitmap.getPixel(x, 160) == Color.BLACK;
        assertTrue("text drawn in black", black);

        // assertSame shows FinalScreen receives the very bitmap EditView draws into, and its
        // corner still has the chosen swatch colour.
        activity.findViewById(R.id.done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        assertSame(editView.mainTransBitmap, FinalScreen.finalBitmap);
        assertEquals(0xFFEF5350, FinalScreen.finalBitmap.getPixel(5, 5));
    }

    @Test
    public void dragsThePhotoOnlyWhereItsRotatedBoxIsHit() throws Exception {
        // The photo covers y 80..240 on the canvas, so a press at y 60 misses it and cx stays 160.
        EditView editView = openWithPhoto().get().findViewById(R.id.editView);
        drag(editView, 160, 60, 10, 10); // above the photo
        assertEquals(160f, editView.cx, 0);
        // Turned 90 degrees, the 320x160 box becomes 160 wide and 320 tall, so (160,60) now hits
        // it and the 10,10 drag moves the centre to 170,170.
        editView.angle = 90;             // upright now: x 80..240, y 0..320
        drag(editView, 160, 60, 10, 10);
        assertEquals(170f, editView.cx, 0);
        assertEquals(170f, editView.cy, 0);
    }

    @Test
    public void afterATwoFingerPanTheFingerLeftDownDragsOnFromWhereItIs() throws Exception {
        EditView editView = openWithPhoto().get().findViewById(R.id.editView);
        // Pointer 0 goes down at 160,160 and pointer 1 at 160,200. Coordinates are passed as one
        // x,y pair per pointer.
        TestSupport.touch(editView, MotionEvent.ACTION_DOWN, 160, 160);
        TestSupport.touch(editView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 160, 160, 200);
        // Both fingers move 40 to the right together.
        TestSupport.touch(editView, MotionEvent.ACTION_MOVE, 200, 160, 200, 200);
        // The shifted flag marks pointer index 1 as the one lifting, which leaves pointer 0 at
        // 200,160.
        TestSupport.touch(editView, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 160, 200, 200);
        // From 200,160 to 210,165 is a step of 10, 5. The centre ending at 170,165 shows the drag
        // resumes from the remaining finger's current point, with the two-finger step leaving the
        // centre where it was.
        TestSupport.touch(editView, MotionEvent.ACTION_MOVE, 210, 165);
        assertEquals(170f, editView.cx, 0);
        assertEquals(165f, editView.cy, 0);
    }

    @Test
    public void dragsTheTopmostStickerUnderTheFingerByItsRotatedBox() throws Exception {
        EditView editView = openWithPhoto().get().findViewById(R.id.editView);
        // A 100x20 sticker centred at 160,160 has an unrotated box of x 110..210, y 150..170.
        editView.addTextBitmap(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        TextBitmapProperties upright = editView.textBitmapProperties;
        upright.setAngle(90);            // x 150..170, y 110..210
        // (200,160) is outside the turned box, so the touch falls through to the photo, which
        // covers y 80..240.
        drag(editView, 200, 160, 10, 10); // inside the unrotated box only: moves the photo under it
        assertEquals(160f, upright.getCenterX(), 0);
        assertEquals(170f, editView.cx, 0);
        // (160,200) lies in the turned box, so only the sticker moves, to 170,170.
        drag(editView, 160, 200, 10, 10);
        assertEquals(170f, upright.getCenterX(), 0);
        assertEquals(170f, upright.getCenterY(), 0);
        assertEquals(170f, editView.cx, 0);

        // The new flat sticker sits at x 110..210, y 150..170, overlapping the upright one near
        // (165,165).
        editView.addTextBitmap(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        TextBitmapProperties flat = editView.textBitmapProperties;
        // When stickers overlap, the one later in the list is treated as on top, so flat moves by
        // -5 to 155.
        drag(editView, 165, 165, -5, -5); // both overlap here: the later one moves
        assertEquals(155f, flat.getCenterX(), 0);
        assertEquals(170f, upright.getCenterX(), 0);
        // Flat now spans y 145..165 and upright spans y 120..220, so only upright contains
        // (170,205). Touching it moves it to the list's end, index 1, where it is drawn last.
        drag(editView, 170, 205, 0, 10); // only the upright one is here: it comes to the top
        assertEquals(180f, upright.getCenterY(), 0);
        assertSame(upright, editView.textBitmapArrayList.get(1));
    }

    @Test
    public void secondFingerTurnsAndPinchesTheTouchedSticker_longPressDeletesIt() throws Exception {
        EditView editView = openWithPhoto().get().findViewById(R.id.editView);
        editView.addTextBitmap(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        TextBitmapProperties sticker = editView.textBitmapProperties;
        TestSupport.touch(editView, MotionEvent.ACTION_DOWN, 160, 160);
        // Pointer 1 starts 200 below pointer 0.
        TestSupport.touch(editView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 160, 160, 360);
        // The pinch baseline is taken here, when the fingers are 300 apart on a straight-down
        // line.
        TestSupport.touch(editView, MotionEvent.ACTION_MOVE, 160, 160, 160, 460);  // fingers 300 apart: the pinch starts
        // The finger vector swings from (0, 300) to (-400, 0), a quarter turn, and the distance
        // grows from 300 to 400.
        TestSupport.touch(editView, MotionEvent.ACTION_MOVE, 160, 160, -240, 160); // a quarter turn, 400 apart
        TestSupport.touch(editView, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 160, -240, 160);
        TestSupport.touch(editView, MotionEvent.ACTION_UP, 160, 160);
        assertEquals(90f, sticker.getAngle(), 0.01);
        // The scale is 400 / 300 = 4/3.
        assertEquals(4 / 3f, sticker.getScaleFactor(), 0.01);
        assertEquals(0f, editView.angle, 0); // the photo under it stays

        // At 90 degrees and 4/3 scale the sticker covers about x 146.7..173.3 and y 93.3..226.7.
        // The unturned grown box would only reach y 146.7..173.3, so it would miss y 215.
        TestSupport.touch(editView, MotionEvent.ACTION_DOWN, 170, 215); // inside the turned, grown box only
        // Holding the finger down for a second counts as a long press and opens the delete dialog.
        // The positive button confirms, and idle runs the removal that is posted afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editView.textBitmapArrayList.isEmpty());
    }

    @Test
    public void reopeningTheEditorAfterLeavingItStartsWithoutThePhoto() throws Exception {
        ActivityController<EditorActivity> first = openWithPhoto();
        // The first editor goes through its whole teardown before the second one is built in the
        // same test.
        first.pause().stop().destroy();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
        EditView editView = activity.findViewById(R.id.editView);
        assertNull(editView.photo);
        // Drawing with a null photo must fall back to the placeholder rather than reuse a bitmap
        // from the destroyed editor.
        pixel(editView, 5, 5); // draws the placeholder, not a recycled bitmap
        activity.findViewById(R.id.done).performClick();
        assertEquals("Pick Image From Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryJpegTurnedByItsExifShowsUpright() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
        // 200x100 pixels whose left column is red; EXIF 6 says to turn it 90 degrees clockwise.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The blue body and 20 red columns on the left make the rotation visible: after a
        // clockwise quarter turn the red edge becomes the top row.
        bitmap.eraseColor(BLUE);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 20; x++)
                bitmap.setPixel(x, y, Color.RED);
        File file = new File(activity.getCacheDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // ExifInterface rewrites the JPEG in place. The bytes are read only after saveAttributes,
        // so they carry the orientation tag.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The content Uri is served from the in-memory bytes, the way a gallery provider would
        // serve them.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));

        activity.findViewById(R.id.gallery_btn).performClick();
        TestSupport.answer(activity, new Intent().setData(uri));
        Bitmap photo = ((EditView) activity.findViewById(R.id.editView)).photo;
        // A quarter turn swaps the sizes, so 200x100 becomes 100x200.
        assertEquals(100, photo.getWidth());
        assertEquals(200, photo.getHeight());
        // Samples at x 0, 33, 66 and 99 use loose channel thresholds, because JPEG shifts colours.
        // The top row must be red and the bottom row, once the right edge, must be blue.
        for (int x = 0; x < 100; x += 33) {
            assertTrue(Integer.toHexString(photo.getPixel(x, 0)), Color.red(photo.getPixel(x, 0)) > 200);
            assertTrue(Integer.toHexString(photo.getPixel(x, 199)), Color.blue(photo.getPixel(x, 199)) > 150);
        }
    }
}
