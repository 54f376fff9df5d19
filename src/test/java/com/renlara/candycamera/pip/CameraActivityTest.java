/*
 * Robolectric tests drive the picture-in-picture camera screen end to end. They wait for its
 * background loading to list the asset frames and shapes, tap thumbs in its strips and press its
 * buttons, then read what its GL renderer draws through reflection on private fields. Several
 * tests set the static CameraActivity.path before a resume, which is how the store hands a pack
 * name to the screen, and expect the screen to clear it once the pack has loaded. Packs are built
 * on the emulated external storage, under the app's name and a .pip folder, by copying an asset
 * frame's files. The last test checks the texture coordinates that a frame effect computes for a
 * window, with no activity involved.
 */
package com.renlara.candycamera.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RobolectricTestRunner;

import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.render.Effect;
import com.renlara.candycamera.pip.render.MGPUImage;
import com.renlara.candycamera.pip.store.StoreActivity;
import com.renlara.candycamera.pip.utils.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels, so captured and drawn pictures can be
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * Reads a private field by name; getDeclaredField only looks at the runtime class itself, so a
     * field inherited from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The effect the renderer draws over the preview (frame, mask or source). */
    private static Effect drawn(CameraActivity activity, String which) throws Exception {
        // Goes through two private fields in turn: the activity's MGPUImage, then that image's
        // renderer, whose field named by which holds the effect.
        return (Effect) field(((MGPUImage) field(activity, "mGPUImage")).mRenderer, which);
    }

    /** Taps the strip's thumb of the effect in that folder. */
    static void tap(RecyclerView recycler, String parentName) {
        // Searches the adapter's own list, so the position found is the adapter position the
        // holder lookup needs.
        ThumbAdapter adapter = (ThumbAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.effectItemArrayList.size(); i++)
            if (adapter.effectItemArrayList.get(i).getParentName().equals(parentName)) {
                // A RecyclerView with no size has laid out no children and finds no holder, so it
                // is sized to a 320 x 72 strip first; the matching item must fit inside that width
                // to get a holder.
                recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
                recycler.layout(0, 0, 320, 72);
                ((ThumbAdapter.MyViewHolder) recycler.findViewHolderForAdapterPosition(i)).thumb.performClick();
                return;
            }
        // Fails the calling test when no listed effect has that folder name.
        throw new AssertionError(parentName + " not listed");
    }

    /**
     * Copies in 4 KB chunks until read returns -1; try-with-resources closes both streams even if
     * a copy fails.
     */
    private static void copyAsset(Context context, String asset, File to) throws Exception {
        try (InputStream in = context.getAssets().open(asset); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        }
    }

    @Test
    public void stripsFillEffectsDrawAndButtonsWork() throws Exception {
        // setup runs create, start and resume, so the loading tasks are already running.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Three asset frames and two shapes are listed, and the first frame is applied as the
        // effect without any tap.
        TestSupport.idleUntil(() -> activity.effectItemArrayList.size() == 3 && activity.shapeArrayList.size() == 2
                && activity.effectItem != null);
        assertEquals(3, activity.pip_thumb.getAdapter().getItemCount());
        assertEquals(2, activity.shape_thumb.getAdapter().getItemCount());
        // the first listed frame is the effect, drawn over the preview with its mask and windows
        assertEquals(activity.effectItemArrayList.get(0).getParentName(), activity.effectItem.getParentName());
        assertTrue(drawn(activity, "mMask").isMask);
        assertTrue(drawn(activity, "mFrame").isFrame);
        // front camera (id 1) first: the effects are mirrored, and not after switching to the back
        assertTrue(drawn(activity, "mFrame").fliphorizontal);

        // Tapping a thumb loads that folder's effect asynchronously, so the test waits until the
        // applied item changes.
        tap(activity.pip_thumb, "frame/duo");
        TestSupport.idleUntil(() -> activity.effectItem.getParentName().equals("frame/duo"));
        EffectItem duo = activity.effectItem;
        assertEquals("frame/duo/mask.png", duo.getMaskPath());
        assertEquals("frame/duo/source.png", duo.getSourcePath());
        // The duo box spans 24..232 across and 64..192 down, that is 208 x 128 in mask units.
        assertEquals(24f, duo.getLeft(), 0f);
        assertEquals(64f, duo.getTop(), 0f);
        assertEquals(232f, duo.getRight(), 0f);
        assertEquals(192f, duo.getBottom(), 0f);
        assertEquals(2, duo.getVertexListArrayList().size());
        EffectVertexInfo right = duo.getVertexListArrayList().get(1);
        // The right window ends at 132 + 100 = 232, the box's right edge, and its height of 128
        // equals 192 - 64.
        assertEquals(132f, right.getLeft(), 0f);
        assertEquals(100, right.getWidth());
        assertEquals(128, right.getHeight());
        // Duo has a source.png, so the renderer draws it as a bitmap effect over the preview.
        assertTrue(drawn(activity, "mSource").isBitmap);

        // Switching from the front camera to the back clears the mirroring on the effect that is
        // already applied.
        activity.findViewById(R.id.pip_switch_camera).performClick();
        assertFalse(drawn(activity, "mFrame").fliphorizontal);

        // The shape button swaps which strip is shown; back then swaps it back instead of leaving
        // the screen.
        activity.findViewById(R.id.shape).performClick();
        assertTrue(activity.shape_thumb.isShown());
        assertFalse(activity.pip_thumb.isShown());
        activity.onBackPressed();
        assertFalse(activity.shape_thumb.isShown());
        assertTrue(activity.pip_thumb.isShown());
        assertFalse(activity.isFinishing());

        // the shutter takes the next drawn frame, effects included
        FinalScreen.finalBitmap = null;
        // finalBitmap was cleared just before, so a non-null value afterwards can only come from
        // this capture.
        activity.findViewById(R.id.pip_capture).performClick();
        ((GLSurfaceView) activity.findViewById(R.id.glSurfaceView)).requestRender();
        // The capture finishes on a later frame, so the test idles until the result screen has
        // been started.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(FinalScreen.finalBitmap);
        // Launching the result screen tears down the GL image.
        assertFalse(MGPUImage.isCreated);

        // getNextStartedActivity consumes each intent, so every button's launch is checked on its
        // own.
        activity.findViewById(R.id.pip_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.more_btn).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packNamedByStoreLoadsFromDeviceAndMissingPackKeepsEffect() throws Exception {
        // The controller is kept so pause and resume can be replayed to simulate returning from
        // the store.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // Same place the store unzips into: external storage, then the app name, then .pip and the
        // pack name.
        File pack = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name) + "/.pip/mypack");
        assertTrue(pack.mkdirs());
        for (String name : new String[]{"thumb.png", "mask.png", "source.png", "effect.json"})
            copyAsset(activity, "frame/classic/" + name, new File(pack, name));
        TestSupport.idleUntil(() -> activity.effectItem != null);

        // A static field, so it is read on the next resume.
        CameraActivity.path = "mypack";
        controller.pause().resume();
        // A device pack is named by its absolute folder path, not by its asset folder.
        TestSupport.idleUntil(() -> activity.effectItem.getParentName().equals(pack.getAbsolutePath()));
        EffectItem item = activity.effectItem;
        assertTrue(item.isFromDevice());
        assertTrue(item.isHasSource());
        assertEquals(pack.getAbsolutePath() + "/mask.png", item.getMaskPath());
        // Classic's box runs from 40 to 216, so its one window is 216 - 40 = 176 wide.
        assertEquals(40f, item.getLeft(), 0f);
        assertEquals(216f, item.getBottom(), 0f);
        assertEquals(1, item.getVertexListArrayList().size());
        assertEquals(176, item.getVertexListArrayList().get(0).getWidth());
        // The name is cleared after loading, so a later resume does not load the pack again.
        assertNull(CameraActivity.path);
        // the device pack is listed after the assets' frames
        TestSupport.idleUntil(() -> activity.effectItemArrayList.size() == 4);
        assertEquals(pack.getAbsolutePath(), activity.effectItemArrayList.get(3).getParentName());

        // a pack whose folder can't be read: the user is told, the effect stays
        CameraActivity.path = "missing";
        // The load fails on a background thread and reports through a toast, which is why the test
        // idles for it.
        controller.pause().resume();
        TestSupport.idleUntil(() -> "Please download Again".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(item, activity.effectItem);
    }

    @Test
    public void backCameraOnlyDeviceOpensItUnmirroredAtAPreviewSizeForTheScreen() throws Exception {
        // Replaces the default cameras with a single one whose default CameraInfo faces back.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing back
        // The test holds on to these parameters and later reads from them the preview size the
        // activity chose.
        Camera.Parameters parameters = Camera.open(0).getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        for (int width : new int[]{176, 240, 320, 640})
            shadowOf(parameters).addSupportedPreviewSize(width, width * 3 / 4);
        // Only create runs here, so the camera is not opened yet and the helper can be swapped
        // first.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
        // as on a device, a camera id that isn't there fails to open
        Field helper = CameraActivity.class.getDeclaredField("mCameraHelper");
        helper.setAccessible(true);
        helper.set(controller.get(), new CameraHelper(controller.get()) {
            @Override
            public Camera openCamera(int id) {
                if (id < 0 || id >= getNumberOfCameras())
                    throw new RuntimeException("Fail to connect to camera service");
                return super.openCamera(id);
            }
        });
        // With one camera only id 0 opens; the activity staying open shows it did not ask for the
        // front camera's id 1.
        CameraActivity activity = controller.start().resume().get();
        assertFalse(activity.isFinishing());
        assertFalse(activity.flipHorizontal);
        // Of the widths 176, 240, 320 and 640 (each with a 4:3 height), the activity picks 320.
        assertEquals(320, parameters.getPreviewSize().width);
    }

    @Test
    public void beforeAnyEffectHasLoaded_switchAndAFailedPackLoadKeepTheScreen() {
        // The path is set after create but before start and resume, which is when it is read.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
        // back from the store with a pack whose folder can't be read
        CameraActivity.path = "missing";
        // The effects are not awaited, so both the switch and the failed load run while effectItem
        // is still null.
        CameraActivity activity = controller.start().resume().get();
        activity.findViewById(R.id.pip_switch_camera).performClick();
        TestSupport.idleUntil(() -> "Please download Again".equals(ShadowToast.getTextOfLatestToast()));
        // The failed pack sets no effect, and the switch does not need one.
        assertNull(activity.effectItem);
    }

    @Test
    public void packFolderThatIsAFileStillListsTheFrames() throws Exception {
        // Uses the application context because no activity exists yet.
        File folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // A plain file named .pip stands where the pack folder belongs, so listing device packs
        // finds no folder.
        assertTrue(folder.mkdirs() && new File(folder, ".pip").createNewFile());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The frame list comes from this task, so its finishing means listing is complete.
        TestSupport.idleUntil(() -> activity.loadEffectItemAsync.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, activity.effectItemArrayList.size());
        // a task whose work throws ends cancelled (on a device the app crashes)
        assertFalse(activity.loadEffectItemAsync.isCancelled());
    }

    @Test
    public void frameWindowShowsTheCameraPicturesCentreAtTheWindowsShape() throws Exception {
        // A frame effect made on its own; its bitmap is the camera picture, 640 x 480.
        Effect frame = new Effect();
        frame.isFrame = true;
        frame.setBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // a 500 x 700 window: the picture's 640 side takes the 700, so 457 of its 480 rows are shown
        frame.loadGLTextureFrame(500, 700);
        // The private texture buffer holds interleaved (u, v) pairs, so indices 4 and 5 are the
        // third vertex.
        Field texture = Effect.class.getDeclaredField("mTextureBuffer");
        texture.setAccessible(true);
        FloatBuffer uv = (FloatBuffer) texture.get(frame);
        // u = 0 means the width is not cropped; v = (480 - 457.14) / 2 / 480 ≈ 0.0238, so the
        // 22.86 hidden rows are split evenly between top and bottom.
        assertEquals(0f, uv.get(4), 1e-4f);
        assertEquals((480 - 500 * 640f / 700) / 2 / 480, uv.get(5), 1e-4f);
    }
}
