/*
 * Robolectric tests for ImagePickerActivity's grid of effects. The grid holds 26 built-in cells
 * followed by one cell per filter_name entry. Each test taps a cell, picks "Take Photo" or "Choose
 * from Library" in the dialog, and answers the photo request. It then waits for FinalScreen to
 * start and samples the centre of FinalScreen.finalBitmap. Remote cells run through
 * AlgorithmServer, which tests start, set to fail at a chosen step, and stop after each test. A
 * content provider registered under the media store authority answers the camera path's scan call.
 */
package com.renlara.candycamera.paintlab;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.FinalScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import standin.AlgorithmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {
    /**
     * The inverted form of this colour, 255 minus each channel (223,191,63), is what the remote
     * filter test expects.
     */
    private static final int BLUE = Color.rgb(32, 64, 192);

    @Before
    public void setUp() {
        // finalBitmap is static, so without this reset a previous test's picture could satisfy the
        // assertions.
        FinalScreen.finalBitmap = null;
    }

    @After
    public void tearDown() {
        // Called after every test, including those that never started the server.
        AlgorithmServer.stop();
    }

    /** As the home screen's paint lab button opens it. */
    private static ImagePickerActivity start() {
        return Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)).setup().get();
    }

    /** Taps the grid cell at position, then the item of the "Pick Photo" dialog; gives the cell's name. */
    private static String pick(ImagePickerActivity activity, int position, String item) {
        // Scrolling alone does not bind rows without a layout pass. Measuring and laying out at
        // 480x800 by hand binds the holder, so findViewHolderForAdapterPosition finds it.
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        cell.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists "Take Photo" at index 0 and "Choose from Library" at index 1. The label
        // is checked before the click so a reordered list fails here.
        int index = item.equals("Take Photo") ? 0 : 1;
        assertEquals(item, dialog.getListView().getAdapter().getItem(index).toString());
        dialog.getListView().performItemClick(null, index, index);
        return ((TextView) cell.findViewById(R.id.cell_name)).getText().toString();
    }

    /**
     * Filter objects are new instances each time, so two filters are compared by their private
     * fragment shader source, read by reflection.
     */
    private static String shader(GPUImageFilter filter) throws Exception {
        Field field = GPUImageFilter.class.getDeclaredField("mFragmentShader");
        field.setAccessible(true);
        return (String) field.get(filter);
    }

    /** Whether FinalScreen is among the activities started since the last look. */
    private static boolean finalScreenStarted(Activity activity) {
        // Each getNextStartedActivity call removes one entry from the shadow's queue, so this
        // drains it. A later call sees only activities started after this one. Intents with no
        // component are skipped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(FinalScreen.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertOpensFinalScreenWith(Activity activity, int color) {
        TestSupport.idleUntil(() -> finalScreenStarted(activity));
        // The centre pixel is sampled so that edge effects of a filter do not matter.
        int pixel = FinalScreen.finalBitmap.getPixel(FinalScreen.finalBitmap.getWidth() / 2, FinalScreen.finalBitmap.getHeight() / 2);
        // JPEG on the way to and from the service moves a colour by a few steps.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) < 10
                && Math.abs(Color.green(pixel) - Color.green(color)) < 10 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 10);
    }

    @Test
    public void libraryPhotoAtPositionZeroGoesToFinalScreen() throws Exception {
        ImagePickerActivity activity = start();
        // The count of 26 built-in cells plus one per filter name, e.g. 26 + 3 = 29 if the array
        // had three names.
        assertEquals(26 + activity.getResources().getStringArray(R.array.filter_name).length,
                ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Sketch", pick(activity, 0, "Choose from Library"));
        Intent request = TestSupport.answer(activity, new Intent().setData(TestSupport.photo(activity, "lab", 120, 90, BLUE)));
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertOpensFinalScreenWith(activity, BLUE);
    }

    @Test
    public void positionTenUsesFilterHelperLookOne() throws Exception {
        ImagePickerActivity activity = start();
        assertEquals("Amaro", pick(activity, 10, "Choose from Library"));
        TestSupport.answer(activity, new Intent().setData(TestSupport.photo(activity, "lab", 120, 90, BLUE)));
        // Grid position 10, named Amaro, must build the same shader as FilterHelper look 1.
        assertEquals(shader(FilterHelper.getFilter(activity, 1)), shader(activity.mInstaFilter));
        assertOpensFinalScreenWith(activity, BLUE);
    }

    @Test
    public void remoteFilterGivesTheServicesPicture() throws Exception {
        AlgorithmServer.start();
        ImagePickerActivity activity = start();
        // Position 26 is the first cell after the built-in ones, so it carries filter_name[0] and
        // goes to the service.
        String name = pick(activity, 26, "Choose from Library");
        assertEquals(activity.getResources().getStringArray(R.array.filter_name)[0], name);
        TestSupport.answer(activity, new Intent().setData(TestSupport.photo(activity, "lab", 120, 90, BLUE)));
        assertOpensFinalScreenWith(activity, Color.rgb(255 - 32, 255 - 64, 255 - 192));
        // The progress dialog must be closed once the result screen opens.
        assertFalse(activity.processDialog.isShowing());
    }

    @Test
    public void remoteFilterStopsAtTheStepThatFails() throws Exception {
        AlgorithmServer.start();
        // Pairs of a failing HTTP method and the step text expected to remain shown; i += 2 walks
        // them as method, text.
        String[] steps = {"PUT", "Uploading Image", "POST", "Processing Image", "GET", "Downloading Image"};
        for (int i = 0; i < steps.length; i += 2) {
            AlgorithmServer.failing = steps[i];
            // A fresh activity for each failing step keeps one round's dialog and queue out of the
            // next.
            ImagePickerActivity activity = start();
            pick(activity, 26, "Choose from Library");
            TestSupport.answer(activity, new Intent().setData(TestSupport.photo(activity, "lab", 120, 90, BLUE)));
            // When the dialog closes, processText still names the step that was running, and no
            // result screen has started.
            TestSupport.idleUntil(() -> !activity.processDialog.isShowing());
            assertEquals(steps[i + 1], activity.processText.getText().toString());
            assertFalse(steps[i], finalScreenStarted(activity));
        }
    }

    /**
     * The device's media store, which the camera intent asks to scan its file:// output (arg is
     * the path); here the scanned file keeps its file Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void takePhotoHandsTheCameraAFileAndUsesItsShot() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the activity's media store calls to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ImagePickerActivity activity = start();
        pick(activity, 0, "Take Photo");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The test plays the camera: it writes a PNG to the EXTRA_OUTPUT path, then reports
        // RESULT_OK with null data. The activity must therefore read the file it named rather than
        // the result intent.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        shot.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertOpensFinalScreenWith(activity, BLUE);
    }

    @Test
    public void remoteFilterOfflineOnlySaysSo() throws Exception {
        ImagePickerActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the remote cell must only toast. It shows no progress dialog and
        // starts no result screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pick(activity, 26, "Choose from Library");
        TestSupport.answer(activity, new Intent().setData(TestSupport.photo(activity, "lab", 120, 90, BLUE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.processDialog.isShowing());
        assertFalse(finalScreenStarted(activity));
    }
}
