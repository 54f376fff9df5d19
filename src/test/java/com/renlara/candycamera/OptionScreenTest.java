/*
 * Builds the home screen under Robolectric, clicks each of its six buttons and checks which
 * activity each click asked to start. The two collage buttons open the same screen and are told
 * apart by the static OptionScreen.TYPE.
 */
package com.renlara.candycamera;

import android.content.Intent;

import com.renlara.candycamera.insta.EditorActivity;
import com.renlara.candycamera.paintlab.ImagePickerActivity;
import com.renlara.candycamera.photo_collage.GridActivity;
import com.renlara.candycamera.pip.CameraActivity;
import com.renlara.candycamera.selfie.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionScreenTest {

    /** Taps a button of the home screen and gives the screen it started (not launched here). */
    private static String open(OptionScreen home, int button) {
        home.findViewById(button).performClick();
        // Takes the oldest intent not yet read, so each call sees the one from its own click; if a
        // click starts nothing, this is null and the next line fails the test.
        Intent started = shadowOf(home).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreen_collageButtonsSetType() {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();

        assertEquals(MainActivity.class.getName(), open(home, R.id.selfie_camera));
        assertEquals(CameraActivity.class.getName(), open(home, R.id.pip_camera));
        assertEquals(EditorActivity.class.getName(), open(home, R.id.photo_editor));
        assertEquals(ImagePickerActivity.class.getName(), open(home, R.id.paint_lab));

        assertEquals(GridActivity.class.getName(), open(home, R.id.stylish_collage));
        // TYPE is read right after each collage click, so it holds the value that click set.
        assertEquals("stylish", OptionScreen.TYPE);
        assertEquals(GridActivity.class.getName(), open(home, R.id.classic_collage));
        assertEquals("classic", OptionScreen.TYPE);
    }
}
