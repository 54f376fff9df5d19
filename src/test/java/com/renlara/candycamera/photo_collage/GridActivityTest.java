/*
 * Robolectric tests for GridActivity's photo collages, opened from OptionScreen's classic or
 * stylish button. open answers the activity's multi-select request with solid-colour photos, and
 * the controller field lets tearDown destroy the activity afterwards. frame advances the main
 * looper 50 ms so posted layout and drawing run. shot renders a view into a bitmap for pixel
 * checks. The long test walks through a layout switch, background colour and tile, margin, one-
 * and two-finger touch, and export to TextActivity through OptionScreen.orgBitmap.
 */
package com.renlara.candycamera.photo_collage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.renlara.candycamera.OptionScreen;
import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.TextActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {
    private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BLUE = 0xFF1E88E5;
    private ActivityController<GridActivity> controller;

    @After
    public void tearDown() {
        // controller stays null when a test fails before open assigns it, hence the check.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the collage the way the home screen does, then answers the picker with the photos. */
    private GridActivity open(int homeButton, int... colors) throws Exception {
        Activity home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        home.findViewById(homeButton).performClick();
        // The intent OptionScreen started is reused, so GridActivity gets the same extras as it
        // would on a device.
        controller = Robolectric.buildActivity(GridActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        GridActivity grid = controller.get();
        ClipData clip = null;
        // Each photo Uri goes into one ClipData. With a single photo only the data Uri is set, as
        // a picker returning one item would.
        for (int i = 0; i < colors.length; i++) {
            Uri uri = TestSupport.photo(grid, "p" + i, 100, 80, colors[i]);
            if (clip == null) clip = ClipData.newRawUri("photos", uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent data = new Intent();
        if (colors.length == 1) data.setData(clip.getItemAt(0).getUri());
        else data.setClipData(clip);
        Intent request = TestSupport.answer(grid, data);
        // The activity must have asked for multiple selection.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        return grid;
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static View item(RecyclerView list, int position, int id) {
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void classicCollageFromThreePhotosToTextScreen() throws Exception {
        final GridActivity grid = open(R.id.classic_collage, RED, GREEN, BLUE);
        final CollageView collage = grid.collageView;
        // Layouts load asynchronously, so the test waits for both the three layout items and the
        // three cells. Each path lies under classic/classic_3, the folder for three photos.
        TestSupport.idleUntil(() -> grid.classicItemArrayList.size() == 3 && collage.maskArrayList.size() == 3);
        for (MaskItem item : grid.classicItemArrayList) {
            assertTrue(item.getParentPath(), item.getParentPath().startsWith("classic/classic_3/"));
        }
        assertEquals(View.VISIBLE, grid.collage_recycler_View.getVisibility());
        frame();
        // The first layout: three columns on a square view as wide as the screen.
        int w = collage.getWidth();
        assertEquals(w, collage.getHeight());
        Bitmap bitmap = shot(collage);
        assertEquals(RED, bitmap.getPixel(w / 6, w / 2));
        assertEquals(GREEN, bitmap.getPixel(w / 2, w / 2));
        assertEquals(BLUE, bitmap.getPixel(5 * w / 6, w / 2));

        // Another layout: the old cells go at once, then its own cells (a top row, two below) come.
        item(grid.collage_recycler_View, 1, R.id.thumbview).performClick();
        assertTrue(collage.maskArrayList.isEmpty());
        assertEquals(0, shot(collage).getPixel(w / 6, w / 2));
        // A touch with no cells present must pick nothing and throw nothing.
        TestSupport.touch(collage, MotionEvent.ACTION_DOWN, w / 6f, w / 2f); // no cell there yet, so none is picked
        TestSupport.idleUntil(() -> collage.maskArrayList.size() == 3);
        frame();
        bitmap = shot(collage);
        // The new layout has one top cell spanning the width, red at both x w/6 and 5w/6, and two
        // cells below.
        assertEquals(RED, bitmap.getPixel(w / 6, w / 4));
        assertEquals(RED, bitmap.getPixel(5 * w / 6, w / 4));
        assertEquals(GREEN, bitmap.getPixel(w / 4, 3 * w / 4));
        assertEquals(BLUE, bitmap.getPixel(3 * w / 4, 3 * w / 4));
        // The border between the rows shows the background: none yet, then a colour swatch.
        assertEquals(0, bitmap.getPixel(w / 4, w / 2));
        grid.findViewById(R.id.background).performClick();
        item(grid.bg_color_recyclerview, 5, R.id.backgroundColor).performClick();
        assertEquals(0xFFD32F2F, shot(collage).getPixel(w / 4, w / 2));
        // A tiled background replaces the colour.
        item(grid.background_recycler, 2, R.id.thumb).performClick();
        frame();
        Bitmap tile = BitmapFactory.decodeResource(grid.getResources(), R.drawable.bg_3);
        // y lies 8 pixels above the border, inside the red top cell until the margin grows.
        int x = w / 4, y = w / 2 - 8;
        bitmap = shot(collage);
        assertEquals(tile.getPixel(x % tile.getWidth(), (w / 2) % tile.getHeight()), bitmap.getPixel(x, w / 2));
        assertEquals(RED, bitmap.getPixel(x, y));
        // The margin bar widens the border over pixels that showed the photo.
        grid.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, grid.seek_cont.getVisibility());
        // Margin 40 widens the border past y, so that pixel now shows the tile.
        grid.marginSeekBar.setProgress(40);
        assertEquals(tile.getPixel(x % tile.getWidth(), y % tile.getHeight()), shot(collage).getPixel(x, y));

        // A drag moves the touched photo only while it still covers its cell.
        Mask cell = collage.maskArrayList.get(1);
        float cx = cell.customImage.cx, topCx = collage.maskArrayList.get(0).customImage.cx;
        TestSupport.touch(collage, MotionEvent.ACTION_DOWN, w / 4f, 3 * w / 4f);
        TestSupport.touch(collage, MotionEvent.ACTION_MOVE, w / 4f + 5, 3 * w / 4f);
        assertEquals(cx + 5, cell.customImage.cx, 0.01f);
        TestSupport.touch(collage, MotionEvent.ACTION_MOVE, w / 4f + 5 + w / 2f, 3 * w / 4f);
        assertEquals(cx + 5, cell.customImage.cx, 0.01f);
        assertEquals(topCx, collage.maskArrayList.get(0).customImage.cx, 0.01f);
        // When the first of two fingers lifts, the other drags on from where it is.
        TestSupport.touch(collage, MotionEvent.ACTION_DOWN, w / 4f, 3 * w / 4f);
        // Second finger goes down 10 px to the right of the first.
        TestSupport.touch(collage, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                w / 4f, 3 * w / 4f, w / 4f + 10, 3 * w / 4f);
        // POINTER_UP with no index bits means pointer 0, the first finger, lifts, leaving the
        // finger at w/4+10.
        TestSupport.touch(collage, MotionEvent.ACTION_POINTER_UP, w / 4f, 3 * w / 4f, w / 4f + 10, 3 * w / 4f);
        // Moving to w/4+7 is a step of -3 from that finger, so cx goes from cx+5 to cx+2.
        TestSupport.touch(collage, MotionEvent.ACTION_MOVE, w / 4f + 7, 3 * w / 4f);
        assertEquals(cx + 2, cell.customImage.cx, 0.01f);
        bitmap = shot(collage);
        assertEquals(GREEN, bitmap.getPixel(w / 4, 3 * w / 4));
        assertEquals(BLUE, bitmap.getPixel(3 * w / 4, 3 * w / 4));

        // done opens TextActivity and leaves the rendered collage, w pixels wide, in
        // OptionScreen.orgBitmap.
        grid.findViewById(R.id.done).performClick();
        assertEquals(TextActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(w, OptionScreen.orgBitmap.getWidth());
        assertEquals(RED, OptionScreen.orgBitmap.getPixel(w / 6, w / 4));
        assertEquals(BLUE, OptionScreen.orgBitmap.getPixel(3 * w / 4, 3 * w / 4));
    }

    @Test
    public void onePhotoClosesTheScreen() throws Exception {
        // A single photo is refused: the screen finishes and a toast asks for more.
        GridActivity grid = open(R.id.classic_collage, RED);
        assertTrue(grid.isFinishing());
        assertEquals("Please select more than one Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylishListsStylishLayouts() throws Exception {
        final GridActivity grid = open(R.id.stylish_collage, RED, GREEN);
        TestSupport.idleUntil(() -> grid.stylishItemArrayList.size() == 2 && grid.collageView.maskArrayList.size() == 2);
        for (MaskItem item : grid.stylishItemArrayList) {
            assertTrue(item.getParentPath(), item.getParentPath().startsWith("stylish/stylish_2/"));
        }
        assertTrue(grid.classicItemArrayList.isEmpty());
        assertEquals(View.VISIBLE, grid.stylish_recycler_View.getVisibility());
        // 400 x 600 units: the view is half again as high as it is wide.
        frame();
        int w = grid.collageView.getWidth();
        // The one-pixel tolerance allows for rounding w * 1.5 to whole pixels.
        assertEquals(w * 1.5f, grid.collageView.getHeight(), 1f);
        Bitmap bitmap = shot(grid.collageView);
        // The red cell covers (w/2, w/2) and the green cell covers (w/2, w) further down.
        assertEquals(RED, bitmap.getPixel(w / 2, w / 2));
        assertEquals(GREEN, bitmap.getPixel(w / 2, w));
    }

    @Test
    public void aspectRatioViewFillsTheHeightWithAWideBackground() {
        AspectRatioView view = new AspectRatioView(RuntimeEnvironment.getApplication());
        view.setBackground(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // The 200x100 background is 2:1. The view fills the exact height of 400 and takes width
        // 400 * 2 = 800, more than the 300 it was offered.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(800, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
    }
}
