/*
 * Tests the pack store against a local catalogue server, started before and stopped after each
 * test, which serves three packs whose thumbs have known colours. A test opens the store, waits
 * until every row and thumb is shown, then taps a row's button. A download fetches and unzips the
 * pack into the app's .pip folder and turns the dialog's label to Apply; tapping that label sets
 * the static CameraActivity.path to the pack name and closes the store. Other tests cover names
 * and zip entries that contain .., a response sent without a length, a failed download and the
 * rebinding of a reused row.
 */
package com.renlara.candycamera.pip.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.CatalogueServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreActivityTest {
    /**
     * Rows appear in this order, and COLOURS holds each row's thumb colour at the same index.
     */
    private static final String[] PACKS = {"forest", "ocean", "sunset"};
    private static final int[] COLOURS = {0xFF2E7D32, 0xFF1565C0, 0xFFF57C00};
    private File appDir;

    @Before
    public void startServer() throws Exception {
        appDir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        CatalogueServer.start();
        // The path is static and survives between tests, so it is cleared before each one.
        CameraActivity.path = null;
    }

    @After
    public void stopServer() {
        CatalogueServer.stop();
    }

    @Test
    public void listsDownloadsAndAppliesAPack() throws Exception {
        StoreActivity store = openStore();
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        for (int i = 0; i < PACKS.length; i++) {
            assertEquals(PACKS[i], store.rowItemArrayList.get(i).getName());
            assertEquals("Download", text(grid, i, R.id.row_text));
            ImageView thumb = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbview);
            assertClose(COLOURS[i], pixel(thumb.getDrawable()));
        }

        // Row 1 is ocean; its button starts the download and shows the progress dialog.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download_button).performClick();
        TextView progress = store.dialog.findViewById(R.id.text_view);
        // The label turns to Apply only after unzipping ends, so the files can be compared right
        // after.
        TestSupport.idleUntil(() -> "Apply".contentEquals(progress.getText()));
        assertTrue(store.dialog.isShowing());
        assertEquals(100, store.dialogProgress.getProgress());
        File pack = new File("stubs/host/standin/packs/ocean");
        // Every served file of the pack must appear under .pip/ocean byte for byte.
        for (String name : pack.list()) {
            assertArrayEquals(name, Files.readAllBytes(new File(pack, name).toPath()),
                    Files.readAllBytes(new File(appDir, ".pip/ocean/" + name).toPath()));
        }

        // A user taps the word "Apply": a touch through the dialog's window at the label's centre.
        int[] at = new int[2];
        // The position is taken within the dialog's own window, which is where dispatchTouchEvent
        // expects its coordinates.
        progress.getLocationInWindow(at);
        float x = at[0] + progress.getWidth() / 2f, y = at[1] + progress.getHeight() / 2f;
        assertTrue(progress.getWidth() > 0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            store.dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Idling runs the work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ocean", CameraActivity.path);
        assertTrue(store.isFinishing());

        // Opened again, the downloaded pack says "Try Now" and goes straight back.
        CameraActivity.path = null;
        StoreActivity again = openStore();
        RecyclerView grid2 = again.findViewById(R.id.store_recycler);
        assertEquals("Download", text(grid2, 0, R.id.row_text));
        assertEquals("Try Now", text(grid2, 1, R.id.row_text));
        // A pack that is already downloaded is applied directly, with no download and no dialog.
        grid2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download_button).performClick();
        assertEquals("ocean", CameraActivity.path);
        assertTrue(again.isFinishing());
        assertFalse(again.dialog.isShowing());
    }

    @Test
    public void dotDotInNameOrEntryWritesNothingOutsidePip() throws Exception {
        StoreActivity store = openStore();
        RowItem item = new RowItem();
        // The name climbs out of .pip, so a folder made from it would land beside .pip in the app
        // folder.
        item.setName("../escaped");
        item.setSourcePath("http://127.0.0.1:8765/pip/ocean.zip");
        item.setThumbPath("http://127.0.0.1:8765/pip/ocean/thumb.png");
        store.onRowItemLoaded(item);
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        // The added row becomes position 3, after the three served packs, once the grid lays it
        // out.
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.download_button).performClick();
        // rowItem is set when the download ends, whether or not it succeeded.
        TestSupport.idleUntil(() -> store.rowItem == item);
        // The app folder still holds only .pip, so nothing was written next to it.
        assertArrayEquals(new String[]{".pip"}, appDir.list());

        File zip = new File(appDir, ".pip/bad.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("inside.txt"));
            out.write(2);
        }
        // Resolved against .pip/, "../outside.txt" would land in the app folder itself; only
        // inside.txt is written.
        new DownloadAynscTask(item, store, store).unzip(zip.getPath(), appDir + "/.pip/");
        assertTrue(new File(appDir, ".pip/inside.txt").exists());
        assertArrayEquals(new String[]{".pip"}, appDir.list());
    }

    @Test
    public void packSentWithoutLengthIsUnpacked() throws Exception {
        StoreActivity store = openStore();
        // Set after the store has opened, so only the pack download is sent without a length.
        CatalogueServer.withoutLength = true;
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.download_button).performClick();
        TestSupport.idleUntil(() -> store.rowItem != null);
        // The pack unzips even though its size is unknown in advance.
        assertTrue(new File(appDir, ".pip/sunset/source.png").exists());
        assertEquals("Apply", store.progress_text.getText().toString());
    }

    @Test
    public void failedDownloadIsNeitherAppliedNorCountedAsDownloaded() throws Exception {
        StoreActivity store = openStore();
        // With the server stopped, the download fails to connect.
        CatalogueServer.stop();
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_button).performClick();
        TestSupport.idleUntil(() -> store.rowItem != null);
        assertFalse("Apply".contentEquals(store.progress_text.getText()));
        // Nothing counts as downloaded, so the row would still offer Download.
        assertFalse(new LoadRowItemAsync(store, store).isDownloaded("forest"));
    }

    @Test
    public void reusedRowOfADownloadedPackShowsDownload() {
        // Created before the store opens, so the ocean row shows Try Now from the start.
        new File(appDir, ".pip/ocean").mkdirs();
        StoreActivity store = openStore();
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        StoreRowItemAdapter.MyViewHolder holder = (StoreRowItemAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals("Try Now", holder.textView.getText().toString());
        // Rebinding ocean's holder to forest's position must reset the label, not keep Try Now.
        store.storeRowItemAdapter.onBindViewHolder(holder, 0);
        assertEquals("Download", holder.textView.getText().toString());
    }

    private StoreActivity openStore() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)).setup().get();
        RecyclerView grid = store.findViewById(R.id.store_recycler);
        // Glide outlives a test here: a thumb still loading when one ends would never arrive.
        TestSupport.idleUntil(() -> grid.getChildCount() == PACKS.length && thumbsShown(grid));
        return store;
    }

    private static boolean thumbsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row whose thumb has no drawable yet is still loading.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbview)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Glide decodes to RGB 565, so each channel may be a little off. */
    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 compare blue, green and red; alpha is skipped, and each channel
            // may differ by up to 15.
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 16);
        }
    }

    private static int pixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 96);
        // The drawable is drawn at 96 x 96 and one pixel near its corner, (2, 2), is returned.
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }
}
