/*
 * Tests the result screen that shows a captured or composed picture, which callers hand over by
 * putting it in the static FinalScreen.finalBitmap before the activity starts. A two-colour 40x30
 * picture lets each test check that the saved JPEG keeps its size and orientation, within a
 * per-channel tolerance for compression. The tests cover saving into the app's folder on external
 * storage and sharing that same file. They also cover the rating prompt on the first back after a
 * save, which is remembered by later screens, the store link's fallback to a web page, a missing
 * picture, a missing folder and a rewarded video that fails to load.
 */
package com.renlara.candycamera.pip;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renlara.candycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real pixels, so the saved JPEG can be decoded and sampled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalScreenTest {

    /** Opens the screen the way every feature does: the picture in finalBitmap, then start. */
    private static FinalScreen open(Bitmap picture) {
        // The static field is set before build, because the screen reads it while starting.
        FinalScreen.finalBitmap = picture;
        return Robolectric.buildActivity(FinalScreen.class).setup().get();
    }

    /** 40x30, red on the left half and blue on the right, so a flipped or shifted save shows. */
    private static Bitmap picture() {
        // eraseColor fills everything red, then columns 20..39 are set to blue.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++)
            for (int y = 0; y < 30; y++)
                picture.setPixel(x, y, Color.BLUE);
        return picture;
    }

    /**
     * The app's folder under external storage, named after the app; saves go directly into it.
     */
    private static File folder(FinalScreen screen) {
        return new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
    }

    private static void assertNear(int expected, int actual) {
        // JPEG compression shifts channel values, so each of red, green and blue may be off by up
        // to 11; alpha is not compared, and a failure reports the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void downloadSavesThePictureAsJpeg_whatsappSendsThatFile() {
        FinalScreen screen = open(picture());
        screen.findViewById(R.id.download).performClick();

        // One tap writes exactly one file into the folder.
        File[] saved = folder(screen).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(40, jpeg.getWidth());
        assertEquals(30, jpeg.getHeight());
        // Columns 5 and 35 lie well away from the seam at x 20, where JPEG blurs the two colours
        // together.
        assertNear(Color.RED, jpeg.getPixel(5, 15));
        assertNear(Color.BLUE, jpeg.getPixel(35, 15));

        // Sharing reuses the file already saved: the stream extra is that file's Uri, and the
        // folder still holds one file afterwards.
        screen.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(saved[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, folder(screen).listFiles().length);
    }

    @Test
    public void afterSaveFirstBackAsksForRating_secondLeaves_ratedAppIsNotAskedAgain() {
        FinalScreen screen = open(picture());
        // The rating prompt only comes after a picture has been saved in this screen.
        screen.findViewById(R.id.download).performClick();
        screen.findViewById(R.id.result_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, so the dismissal and the store launch have
        // happened by the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.renlara.candycamera"), store.getData());
        screen.findViewById(R.id.result_back).performClick();
        assertTrue(screen.isFinishing());

        // A new screen whose back leaves at once, with no new dialog appearing: the rating is
        // remembered beyond the first instance.
        FinalScreen next = open(picture());
        next.findViewById(R.id.download).performClick();
        next.findViewById(R.id.result_back).performClick();
        assertTrue(next.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void photoEditorButtonOpensTheStoreWebPageWhenNoStoreAppTakesIt() {
        FinalScreen screen = open(picture());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renlara.candycamera"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address resolves; checkActivities(true) makes starting an intent that
        // nothing handles throw, so the store-app link fails and the button falls back to the web
        // page.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.photoeditor).performClick();
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void withoutPictureTheScreenOpensAndSaysSo_nothingSaved_backLeaves() {
        // A null picture is allowed: the screen still opens and shows a toast instead of crashing.
        FinalScreen screen = open(null);
        assertEquals("Please Try Again No Image Found", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.download).performClick();
        // The folder exists but stays empty, so it is created on open even when no picture is
        // saved.
        assertEquals(0, folder(screen).listFiles().length);
        screen.findViewById(R.id.result_back).performClick();
        // With nothing saved there is no rating prompt, so one back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveIntoAMissingFolderSaysSo_theNextTapSaves() {
        FinalScreen screen = open(picture());
        // The folder exists and is still empty here, which is why delete succeeds.
        assertTrue(folder(screen).delete());
        screen.findViewById(R.id.download).performClick();
        assertEquals("Please Try Again Image Not Saved", ShadowToast.getTextOfLatestToast());

        // The screen does not create the folder again, so the test restores it before the next
        // tap.
        assertTrue(folder(screen).mkdirs());
        screen.findViewById(R.id.download).performClick();
        assertEquals(1, folder(screen).listFiles().length);
    }

    @Test
    public void videoThatFailsToLoadHidesTheWait() {
        FinalScreen screen = open(picture());
        screen.findViewById(R.id.video_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wait_layout).getVisibility());
        // The load-failure callback hides the wait layout whatever error code it is given.
        screen.onRewardedVideoAdFailedToLoad(3);
        assertEquals(View.GONE, screen.findViewById(R.id.wait_layout).getVisibility());
    }
}
