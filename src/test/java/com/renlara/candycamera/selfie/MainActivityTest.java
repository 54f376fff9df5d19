/*
 * Drives the selfie camera screen under Robolectric with native graphics, building a fresh
 * MainActivity for each test after clearing FinalScreen's static bitmap. Tests cover the 31-item
 * filter strip and its name label, and the beauty seek bar setting the GPUImageBeautyFilter level.
 * They also check the front/back camera switch with its rotation and flip, and a shutter press
 * that waits for a drawn frame before opening FinalScreen. The gallery and editor buttons and the
 * rate dialog are checked through shadow intents, with reflection reading private filter fields.
 */
package com.renlara.candycamera.selfie;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.AdScreen;
import com.renlara.candycamera.pip.FinalScreen;
import com.renlara.candycamera.pip.render.MGPUImageRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageBeautyFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Rebuilt before every test by start().
     */
    private MainActivity activity;

    @Before
    public void start() {
        // finalBitmap is static, so a bitmap left by an earlier test would break the null checks
        // below.
        FinalScreen.finalBitmap = null;
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /**
     * Pops the next started intent and gives its class name, or null when none was started; each
     * call consumes one.
     */
    private String nextStarted() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void stripHoldsTheFiltersAndATapShowsItsName_beautyBarSetsTheLevel() throws Exception {
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // 31 thumbnails, so positions run from 0 to 30.
        assertEquals(31, strip.getAdapter().getItemCount());
        strip.scrollToPosition(30);
        // The scroll is only requested; the holder for position 30 stays null until a layout pass
        // binds it, so the test idles until it exists.
        TestSupport.idleUntil(() -> strip.findViewHolderForAdapterPosition(30) != null);
        ((ThumbAdapter.MyViewHolder) strip.findViewHolderForAdapterPosition(30)).thumb.performClick();
        TextView name = activity.findViewById(R.id.show_filter_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Lookup_12", name.getText().toString());
        // previousPosition records the last tapped strip position.
        assertEquals(30, activity.previousPosition);

        SeekBar bar = activity.findViewById(R.id.filterseekbar);
        bar.setProgress(80);
        // The level is applied from the listener's onStopTrackingTouch, which is called directly
        // here as a finger release would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Field level = GPUImageBeautyFilter.class.getDeclaredField("mBeautyLevel");
        level.setAccessible(true);
        // Progress 80 must become mBeautyLevel 0.8, that is, progress divided by 100.
        assertEquals(0.8f, level.getFloat(activity.beautyFilter), 1e-6f);
        // Setting the beauty level leaves the selected filter position as it was.
        assertEquals(30, activity.previousPosition);
    }

    @Test
    public void startsOnTheFrontCameraMirrored_switchOpensTheBackCamera() {
        MGPUImageRenderer renderer = activity.mGPUImage.mRenderer;
        // The screen must open camera id 1 first, the front camera in this test's terms.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_270, renderer.getRotation());
        // setRotationCamera turns the screen's horizontal mirror into a flip of the unturned picture
        assertTrue(renderer.isFlippedVertically());

        // One switch opens camera 0 with rotation 90 and no flip.
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_90, renderer.getRotation());
        assertFalse(renderer.isFlippedVertically());

        // A second switch returns to camera 1, so the button toggles.
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shutterThenOneDrawnFrameOpensFinalScreenWithThePicture() {
        activity.findViewById(R.id.cam).performClick();
        // Even with the main looper idle, the shutter alone starts nothing; the picture comes from
        // the next drawn frame.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        activity.glSurfaceView.requestRender();
        // Rendering runs on the GL thread, so the test idles until a started activity appears
        // instead of idling once.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalScreen.class.getName(), nextStarted());
        // The captured frame has the surface view's size.
        assertEquals(activity.glSurfaceView.getWidth(), FinalScreen.finalBitmap.getWidth());
        assertEquals(activity.glSurfaceView.getHeight(), FinalScreen.finalBitmap.getHeight());

        // A further frame starts no second FinalScreen, so capture happens only once per shutter
        // press.
        activity.glSurfaceView.requestRender();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void galleryOpens_editorGetsThePickedPhotoAndItsAnswerOpensFinalScreen() throws Exception {
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted());

        Uri photo = TestSupport.photo(activity, "picked", 40, 30, Color.RED);
        activity.findViewById(R.id.editor).performClick();
        // The editor button first asks for a photo; answering with the 40x30 photo leads to a
        // second request.
        assertEquals(Intent.ACTION_PICK, TestSupport.answer(activity, new Intent().setData(photo)).getAction());
        // Peeked rather than popped, so the later answer goes to this ACTION_EDIT request with
        // code EDITOR.
        ShadowActivity.IntentForResult edit = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(photo, edit.intent.getData());
        assertEquals(activity.EDITOR, edit.requestCode);
        // Nothing is handed over before the editor answers.
        assertNull(FinalScreen.finalBitmap);

        // Even an editor answer without data opens FinalScreen with the picked photo: 40 wide, red
        // at its centre (20, 15).
        TestSupport.answer(activity, new Intent());
        assertEquals(FinalScreen.class.getName(), nextStarted());
        assertEquals(40, FinalScreen.finalBitmap.getWidth());
        assertEquals(Color.RED, FinalScreen.finalBitmap.getPixel(20, 15));
    }

    @Test
    public void rateFiveStarOpensTheStorePageAndRemembersTheRating() {
        activity.rateTheApp();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is opened through a market: uri.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // A new AdScreen reads the rating back, so the rating is kept beyond this activity.
        assertTrue(new AdScreen(activity).isAppRated());
        assertTrue(activity.isFinishing());
    }
}
