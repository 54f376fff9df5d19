/*
 * Tests the gallery screen, which asks the system picker for a photo, shows it in a chosen frame's
 * box inside a CustomView, lets one finger move it and passes the composed picture to FinalScreen
 * on Done. The picked photo is a two-tone PNG in the cache folder, so pixel reads show where each
 * half landed. Frames are chosen through CameraActivityTest.tap. The composed picture comes from
 * drawing the view, so each check draws it first.
 */
package com.renlara.candycamera.pip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.robolectric.RobolectricTestRunner;

import com.renlara.candycamera.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode is needed for the decoded photo and the composed bitmap to hold real
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** 200x100: left half blue, right half green, so the box (cover-fit, centred) shows both. */
    private static Uri twoTone(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Green covers x 100..199, so the photo's middle column is where green starts.
        new Canvas(bitmap).drawRect(100, 0, 200, 100, green);
        File file = new File(activity.getCacheDir(), "twotone.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The screen draws the view once; the composed picture is the view's final bitmap. */
    private static Bitmap drawn(CustomView view) {
        // The canvas only triggers drawing; the composed result is read from the view, not from
        // this bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        return view.getFinalBitmap();
    }

    private static void drag(CustomView view, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // Three events at y 100 with one pointer: down at x0, a move to x1, then up at x1, each 10
        // ms after the last.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 100, 0));
    }

    @Test
    public void framesPickedPhotoMovesInBoxAndDoneGivesPicture() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // answer returns the request the screen started for a result and feeds back the photo's
        // Uri.
        Intent request = TestSupport.answer(activity, new Intent().setData(twoTone(activity)));
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());

        // The picked photo decodes asynchronously, and the frame and shape lists load on their
        // own, so all three are awaited together.
        TestSupport.idleUntil(() -> activity.customView.customImage != null
                && activity.effectItemArrayList.size() == 2 && activity.shapeArrayList.size() == 2);
        // frame/round has no source.png, so only the framed ones are listed
        List<String> frames = new ArrayList<>();
        for (EffectItem item : activity.effectItemArrayList)
            frames.add(item.getParentName());
        assertTrue(frames.toString(), frames.contains("frame/classic") && frames.contains("frame/duo"));

        CameraActivityTest.tap(activity.gallery_recycler_view, "frame/classic");
        TestSupport.idleUntil(() -> activity.customView.effectItem.getParentName().equals("frame/classic")
                && activity.customView.customImage.effectItem == activity.customView.effectItem);
        // classic: box 40..216 of a 256 mask on a 320 screen (x1.25); the photo is centred in it,
        // green from mask x 128; outside the box only the (blue) background shows
        Bitmap picture = drawn(activity.customView);
        // The box maps to screen 50..270; green starts at mask 128, which is screen 160, so 180 is
        // green, 140 is blue and 300, outside the box, shows the background.
        assertEquals(Color.GREEN, picture.getPixel(180, 160));
        assertEquals(Color.BLUE, picture.getPixel(140, 160));
        assertEquals(Color.BLUE, picture.getPixel(300, 160));
        // x 52 lies just inside the box's screen edge at 40 × 1.25 = 50 and shows a colour that
        // belongs to neither half of the photo.
        assertEquals(Color.rgb(0xe5, 0x39, 0x35), picture.getPixel(52, 160));

        // one finger 30 px right moves the photo (green now from mask x 158), 100 more would open
        // a gap at the box's left edge and is dropped
        drag(activity.customView, 100, 130);
        drag(activity.customView, 130, 230);
        // The first drag moves the centre from 128 to 158; the second is rejected as a whole
        // rather than clamped, so cx stays at 158.
        assertEquals(158f, activity.customView.customImage.cx, 0.01f);
        picture = drawn(activity.customView);
        // 158 × 1.25 = 197.5 on screen, so 190 is still blue and 205 is already green.
        assertEquals(Color.BLUE, picture.getPixel(190, 160));
        assertEquals(Color.GREEN, picture.getPixel(205, 160));

        CameraActivityTest.tap(activity.gallery_recycler_view, "frame/duo");
        TestSupport.idleUntil(() -> activity.customView.effectItem.getParentName().equals("frame/duo"));
        // Switching frames places the photo at the new box's left edge, duo's 24.
        assertEquals(24f, activity.customView.customImage.left, 0f);
        // Drawing composes the duo picture before Done hands it over.
        drawn(activity.customView);

        activity.findViewById(com.renlara.candycamera.R.id.pip_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        // duo: the right window shows the photo's green half, the overlay's bar lies between windows
        assertEquals(Color.GREEN, FinalScreen.finalBitmap.getPixel(225, 160));
        // Duo's windows are 24..124 and 132..232 in mask units, screen 155..165 between them, so x
        // 160 falls on the bar and 225 inside the right window.
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), FinalScreen.finalBitmap.getPixel(160, 160));
        assertEquals(Color.BLUE, FinalScreen.finalBitmap.getPixel(10, 10));
    }

    @Test
    public void cancelledPickClosesTheScreen() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling the picker, with no data, finishes the screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinchBeforeAPhotoIsPickedDoesNothing() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TestSupport.touch(activity.customView, MotionEvent.ACTION_DOWN, 60, 100);
        // A second pointer goes down at x 260; the move then spreads both fingers apart, which
        // would scale a photo if one were there.
        TestSupport.touch(activity.customView, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 100, 260, 100);
        TestSupport.touch(activity.customView, MotionEvent.ACTION_MOVE, 10, 100, 310, 100);
        assertNull(activity.customView.customImage);
    }
}
