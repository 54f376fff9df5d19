/*
 * Checks the gallery editing screen under Robolectric. The screen asks for a photo as soon as it
 * starts and shows the picked photo. Each tap on the filter strip swaps in a newly filtered
 * bitmap, and the cam button hands the last bitmap to FinalScreen through its static finalBitmap
 * field. Helpers start the activity, read the bitmap in gpuImageView, tap a strip thumbnail, and
 * read a filter's fragment shader by reflection. Further tests cover a cancelled or unreadable
 * pick, FilterHelper's shaders and LoadBitmap's sampled decoding.
 */
package com.renlara.candycamera.selfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlara.candycamera.LoadBitmap;
import com.renlara.candycamera.R;
import com.renlara.candycamera.TestSupport;
import com.renlara.candycamera.pip.FinalScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the getPixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * A colour with distinct channels; the tests expect it to stay unchanged at the photo centre
     * after each filter.
     */
    private static final int RED = Color.rgb(200, 60, 30);

    /**
     * setup() runs create through resume, so the returned activity has already started its pick
     * request.
     */
    private static GalleryActivity start() {
        // As the selfie camera's gallery button opens it.
        return Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable fails the test with a
     * ClassCastException.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.gpuImageView)).getDrawable()).getBitmap();
    }

    /** Taps the thumbnail at position in the filter strip and gives the name it shows. */
    private static String tap(GalleryActivity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // A RecyclerView binds holders only for laid-out positions, so the strip is scrolled, then
        // measured and laid out at a fixed 320x100 before the holder is looked up.
        strip.scrollToPosition(position);
        strip.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 320, 100);
        ((ThumbAdapter.MyViewHolder) strip.findViewHolderForAdapterPosition(position)).thumb.performClick();
        // Read right after the click, so it holds the tapped filter's name.
        return ((TextView) activity.findViewById(R.id.show_filter_name)).getText().toString();
    }

    /**
     * Compares filters by their shader source through GPUImageFilter's private mFragmentShader
     * field; throws if that field is absent.
     */
    private static String shader(GPUImageFilter filter) throws Exception {
        Field field = GPUImageFilter.class.getDeclaredField("mFragmentShader");
        field.setAccessible(true);
        return (String) field.get(filter);
    }

    @Test
    public void pickedPhotoTakesFiltersAndGoesToFinalScreen() throws Exception {
        GalleryActivity activity = start();
        Uri photo = TestSupport.photo(activity, "selfie", 200, 150, RED);
        // Answers the pending request with the photo's uri; the returned request must be an
        // ACTION_PICK over external images.
        Intent request = TestSupport.answer(activity, new Intent().setData(photo));
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        Bitmap picked = shown(activity);
        // (100, 75) is the centre of the 200x150 photo.
        assertEquals(RED, picked.getPixel(100, 75));

        // Position 1 is Amaro; the tap must give a new bitmap object rather than change the shown
        // one, and the centre must stay RED.
        assertEquals("Amaro", tap(activity, 1));
        Bitmap amaro = shown(activity);
        assertNotSame(picked, amaro);
        assertEquals(RED, amaro.getPixel(100, 75));
        assertEquals("Lookup_2", tap(activity, 20));
        Bitmap lookup = shown(activity);
        assertNotSame(amaro, lookup);
        assertEquals(RED, lookup.getPixel(100, 75));

        // finalBitmap is static and lives across tests, so clearing it makes the assertSame prove
        // that this click set it.
        FinalScreen.finalBitmap = null;
        activity.findViewById(R.id.cam).performClick();
        assertEquals(FinalScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The bitmap handed over must be the shown object itself, and the gallery must stay open.
        assertSame(lookup, FinalScreen.finalBitmap);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledOrUnreadablePickClosesTheScreen() {
        GalleryActivity activity = start();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled reply with no data must close the screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        GalleryActivity unreadable = start();
        // The file under the cache dir is never written, so decoding fails and this screen must
        // close too.
        TestSupport.answer(unreadable, new Intent().setData(Uri.fromFile(new File(unreadable.getCacheDir(), "none.png"))));
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void filterHelperGivesEachNamedLookItsOwnFilter() throws Exception {
        GalleryActivity activity = start();
        // Position 0 is the pass-through shader.
        assertEquals(GPUImageFilter.NO_FILTER_FRAGMENT_SHADER, shader(FilterHelper.getFilter(activity, 0)));
        Set<String> shaders = new HashSet<>();
        for (int position = 0; position < 18; position++) {
            shaders.add(shader(FilterHelper.getFilter(activity, position)));
        }
        // Sources of positions 0 to 17 go into a set; a size of 18 means no two positions share a
        // shader.
        assertEquals(18, shaders.size());
        // InkWell: every output channel is the same mix of the input, so the picture is grey.
        assertTrue(shader(FilterHelper.getFilter(activity, 11)).contains(
                "mat3(0.2990, 0.5870, 0.1140, 0.2990, 0.5870, 0.1140, 0.2990, 0.5870, 0.1140)"));
    }

    @Test
    public void loadBitmapSamplesByTheShorterSide() throws Exception {
        GalleryActivity activity = start();
        // A 400x200 photo asked for at 400x100: only the height is too big, so it is halved once
        // to 200x100.
        Bitmap wide = LoadBitmap.decodeSampledBitmapFromUri(TestSupport.photo(activity, "wide", 400, 200, RED), 400, 100, activity);
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());
        // A 200x400 photo asked for at 50x400: the width needs a factor of 4, so 200/4 = 50.
        Bitmap tall = LoadBitmap.decodeSampledBitmapFromUri(TestSupport.photo(activity, "tall", 200, 400, RED), 50, 400, activity);
        assertEquals(50, tall.getWidth());
        // A 60x40 photo below the 400x400 request keeps its size and is never scaled up.
        Bitmap small = LoadBitmap.decodeSampledBitmapFromUri(TestSupport.photo(activity, "small", 60, 40, RED), 400, 400, activity);
        assertEquals(60, small.getWidth());
    }
}
